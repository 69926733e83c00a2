package app.menu;

import app.asset.Assets;
import app.stage.MenuItem;
import app.stage.Stage;

/**
 * Scene listing the help texts.
 */
final class HelpScene extends Stage {

   /**
    * Single shared instance, cleared by releaseInstance.
    */
   private static HelpScene instance;

   private MenuItem helpList;

   private MenuItem footerLogo;

   /**
    * Constructs a new HelpScene with default parameters
    */
   private HelpScene(){

   }

   /**
    * Obtains a reference to the unique instance,
    * constructing it if necessary.
    */
   public static HelpScene getInstance() {

      if (  instance == null ){

         instance = new HelpScene();

      }

      return instance;

   }

   /**
    * Loads resources and initializes actor properties.
    */
   public final void loadResources(){

      // Reserve slots for text addition to container
      this.helpList =
         new HelpItem( this, 6 );
      // The scene takes the full screen size first, because the list below is sized from width and
      // height.
      this.width = this.screenWidth;
      this.height = this.screenHeight;
      this.helpList.rowHeight = 25;
      this.helpList.setSize(this.width, this.height);
      this.helpList.spacing = 0;
      this.helpList.normalColor = -1;
      this.helpList.focusColor = 0xF5AE0F;

      // Leading blank line
      this.helpList.addLine("");

      // Add the help lines
      for ( int l = 0; l < Assets.helpTexts.length; l++ ) {

         // The blank first line shifts the text down, so help text i lands in row i + 1.
         this.helpList.addLine( Assets.helpTexts[l] );

      }

      addChild(this.helpList);

      this.footerLogo =
         new MenuItem( 3 );

      // The footer fills the bottom tenth of the screen. With a 240 px screen height it starts at
      // y 216 and is 24 px tall.
      this.footerLogo.setLocation( 0, this.screenHeight * 9 / 10 );
      this.footerLogo.setSize( this.screenWidth, this.screenHeight / 10 );
      this.footerLogo.label = Assets.footerText;
      this.footerLogo.normalColor = -1;
      this.footerLogo.focusColor = 0xF5AE0F;
      this.footerLogo.anchor = 1;
      this.footerLogo.color = 0xCC3300;

      addChild( this.footerLogo );

   }

   /**
    * Clears the unique instance; always returns null.
    */
   static HelpScene releaseInstance( final HelpScene scene ){

      // The argument is not read. Returning null lets a caller clear its own reference in the same
      // assignment.
      instance = null;

      return null;

   }

}
