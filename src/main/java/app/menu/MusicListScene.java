package app.menu;

import app.asset.Assets;
import app.stage.MenuItem;
import app.stage.Stage;

/**
 * Scene listing the music titles.
 */
final class MusicListScene extends Stage {


   /**
    * Single shared instance, cleared by dispose.
    */
   private static MusicListScene instance;

   private MenuItem menuList;

   private MenuItem footerLogo;

   private MenuItem headerBar;

   /**
    * Constructs a new MusicListScene with default parameters
    */
   private MusicListScene(){

   }

   /**
    * Obtains a reference to the unique instance,
    * constructing it if necessary.
    */
   public static MusicListScene getInstance() {

      if (  instance == null ){

         instance = new MusicListScene();

      }

      return instance;

   }

   /**
    * Loads resources and initializes actor properties.
    */
   public final void loadResources(){

      // Reserve slots for text addition to container
      this.menuList =
         new MusicMenuItem( this, 6 );
      // Rows are 25 px apart with no extra spacing.
      this.menuList.rowHeight = 25;
      this.menuList.setSize(this.screenWidth, this.screenHeight);
      this.menuList.spacing = 0;
      this.menuList.normalColor = -1;
      this.menuList.focusColor = 0xF5AE0F;

      // Leading blank line
      this.menuList.addLine("");

      // Add the music titles
      for ( int l = 0; l < Assets.musicTitles.length; l++ ) {

         // The blank first line shifts the titles down, so title i lands in row i + 1.
         this.menuList.addLine( Assets.musicTitles[l] );

      }

      addChild(this.menuList);

      this.footerLogo =
         new MenuItem( 3 );

      // The footer fills the bottom tenth of the screen, e.g. y 216 and 24 px tall on a 240 px
      // screen.
      this.footerLogo.setLocation( 0, this.screenHeight * 9 / 10 );
      this.footerLogo.setSize( this.screenWidth, this.screenHeight / 10 );
      this.footerLogo.label = Assets.footerText;
      this.footerLogo.anchor = 1;
      this.footerLogo.normalColor = -1;
      this.footerLogo.focusColor = 0xF5AE0F;
      this.footerLogo.color = 0xCC3300;

      addChild( this.footerLogo );

      // Header bar
      this.headerBar = new MenuItem( 3 );
      this.headerBar.setLocation( 0, 0);
      // A fixed 10 px strip. Normal and focus colors are the same, so it looks the same with or
      // without focus.
      this.headerBar.setSize( this.screenWidth, 10);
      this.headerBar.normalColor = 0xF5AE0F;
      this.headerBar.focusColor = 0xF5AE0F;

      addChild(this.headerBar);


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
