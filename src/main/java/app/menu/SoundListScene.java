package app.menu;

import app.asset.Assets;
import app.stage.MenuItem;
import app.stage.Stage;

/**
 * Scene listing the sound titles.
 */
final class SoundListScene extends Stage {


   /**
    * Single shared instance, cleared by dispose.
    */
   private static SoundListScene instance;

   private MenuItem menuList;

   private MenuItem footerLogo;

   private MenuItem headerBar;

   /**
    * Constructs a new SoundListScene with default parameters
    */
   private SoundListScene(){

   }

   /**
    * Obtains a reference to the unique instance,
    * constructing it if necessary.
    */
   public static SoundListScene getInstance() {

      if (  instance == null ){

         instance = new SoundListScene();

      }

      return instance;

   }

   /**
    * Loads resources and initializes actor properties.
    */
   public final void loadResources(){

      // Reserve slots for text addition to container
      this.menuList =
         new SoundMenuItem( this, 6 );
      // Rows are 25 px apart with no extra spacing.
      this.menuList.rowHeight = 25;
      this.menuList.setSize(this.screenWidth, this.screenHeight);
      this.menuList.spacing = 0;
      this.menuList.normalColor = -1;
      this.menuList.focusColor = 0xF5AE0F;

      // Leading blank line
      this.menuList.addLine("");

      // Add the sound titles
      for ( int l = 0; l < Assets.soundTitles.length; l++ ) {

         // The blank first line shifts the titles down, so title i lands in row i + 1.
         this.menuList.addLine( Assets.soundTitles[l] );

      }

      addChild(this.menuList);

      // Header bar
      this.headerBar = new MenuItem( 3 );
      this.headerBar.setLocation( 0, 0);
      // A fixed 10 px strip. Normal and focus colors are the same, so it looks the same with or
      // without focus.
      this.headerBar.setSize( this.screenWidth, 10);
      this.headerBar.normalColor = 0xF5AE0F;
      this.headerBar.focusColor = 0xF5AE0F;

      addChild(this.headerBar);

      this.footerLogo =
         new MenuItem( 3 );

      // The footer fills the bottom tenth of the screen, e.g. y 216 and 24 px tall on a 240 px
      // screen.
      this.footerLogo.setLocation( 0, this.screenHeight * 9 / 10 );
      this.footerLogo.setSize( this.screenWidth, this.screenHeight / 10 );
      this.footerLogo.label = Assets.footerText;
      this.footerLogo.normalColor = -1;
      this.footerLogo.focusColor = -1;
      this.footerLogo.anchor = 1;
      this.footerLogo.color = 0xCC3300;

      addChild( this.footerLogo );

   }

   /**
    * Called from OptionsScene.dispose. Clearing the instance makes the next getInstance build a
    * new scene.
    */
   public final void dispose() {

      super.dispose();

      instance = null;

   }

}
