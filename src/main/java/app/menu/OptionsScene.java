/*
 * Builds an options screen with three text buttons between header and footer bars, and routes the
 * select action to a matching list scene. cancelSelection swaps the current scene for the sound,
 * music or help list; the sound and music list items return here through their own draw. draw
 * switches to the game scene, and dispose tears this scene down together with the three list
 * scenes.
 */
package app.menu;

import app.asset.Assets;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;
import app.stage.Stage;

/**
 * Options scene with the sound, music and help buttons.
 */
public final class OptionsScene extends Stage {

   /**
    * Cached scene for getInstance; cleared in dispose.
    */
   private static OptionsScene instance;

   private MenuItem bottomLogoBar;

   private MenuItem soundButton;

   private MenuItem musicButton;

   private MenuItem helpButton;

   private MenuItem headerBar;

   private MenuItem footerBar;

   /**
    * Constructs a new OptionsScene with default parameters
    */
   private OptionsScene(){

   }

   /**
    * Obtains a reference to the unique instance,
    * constructing it if necessary.
    */
   public static OptionsScene getInstance() {

      if (  instance == null ){

         instance = new OptionsScene();

      }

      return instance;

   }

   /**
    * Loads resources and initializes actor properties.
    */
   public final void loadResources(){

      // The scene itself covers the whole screen from the origin.
      this.posX = 0;
      this.posY = 0;
      this.width = this.screenWidth;
      this.height = this.screenHeight;
      this.backgroundColor = 0xF5AE0F;
      this.foregroundColor = -1;

      // Header decoration
      this.headerBar = new MenuItem( 3 );
      this.headerBar.focusColor = 0xFCD036;
      this.headerBar.normalColor = -1;
      this.headerBar.setLocation( 0, 0 );
      // A tenth of the screen height, rounded down by integer division: a 208-pixel screen gives a
      // 20-pixel bar.
      this.headerBar.setSize( this.screenWidth, this.screenHeight / 10 );

      addChild( this.headerBar );

      // Footer decoration
      this.footerBar = new MenuItem( 3 );
      this.footerBar.focusColor = 0xFCD036;
      this.footerBar.normalColor = -1;
      // Nine tenths of the height, multiplied before dividing: 208 gives 1872 / 10 = 187.
      this.footerBar.setLocation( 0, this.screenHeight * 9 / 10 );
      this.footerBar.setSize( this.screenWidth, this.screenHeight / 10 );

      addChild( this.footerBar );

      this.soundButton = new MenuItem( 4 );
      this.soundButton.initFont( 32, 0, 0 );
      this.soundButton.label = Assets.soundLabel;
      this.soundButton.normalColor = -1;
      this.soundButton.focusColor = -1;

      this.soundButton.setLocation( scaleX( 48 ), scaleY( 60 ) );

      addChild(this.soundButton);

      // Music option item
      this.musicButton =
         new MenuItem( 4 );
      this.musicButton.initFont( 32, 0, 0 );
      this.musicButton.label = Assets.musicLabel;
      this.musicButton.normalColor = -1;
      this.musicButton.focusColor = -1;

      // Unlike the other two buttons, this y is half the raw screen height rather than a scaled
      // value.
      this.musicButton.setLocation( scaleX( 48 ), this.screenHeight / 2 );

      addChild(this.musicButton);

      this.helpButton =
         new MenuItem( 4 );
      this.helpButton.initFont( 32, 0, 0 );
      this.helpButton.label = Assets.helpLabel;
      this.helpButton.normalColor = -1;
      this.helpButton.focusColor = -1;

      this.helpButton.setLocation( scaleX( 48 ), scaleY( 148 ) );

      addChild(this.helpButton);

      this.bottomLogoBar =
         new MenuItem( 3 );

      // Shares the footer bar's y, so the footer text sits over that bar; its size is scaled
      // rather than taken from the screen.
      this.bottomLogoBar.setLocation( 0, this.screenHeight * 9 / 10 );
      this.bottomLogoBar.setSize( this.scaleX( 176 ), this.scaleY( 20 ) );
      this.bottomLogoBar.label = Assets.footerText;

      this.bottomLogoBar.anchor = 1;

      this.bottomLogoBar.normalColor = -1;
      this.bottomLogoBar.focusColor = -1;

      this.bottomLogoBar.color = 0xCC3300;

      addChild( this.bottomLogoBar );

   }

   /**
    * Opens the list scene belonging to the selected button.
    */
   public final void cancelSelection(){
      // Check selection is available
      if (  this.selected != null ) {
         // Only these three buttons react; a selection outside them leaves the scene unchanged.
         final Actor selectedItem =
            ( Actor ) this.selected.payload;
         if (  selectedItem == this.soundButton ) {
            // Set before switching to the sound and music lists but not the help list;
            // SoundMenuItem and MusicMenuItem set it back to 0 in their draw before returning
            // here.
            Actor.totalCreated = 3;

            MenuManager.setCurrent( SoundListScene.getInstance() );

         }else if (  selectedItem == this.musicButton ) {
            Actor.totalCreated = 3;

            MenuManager.setCurrent( MusicListScene.getInstance() );

         }else if (  selectedItem == this.helpButton ) {

            MenuManager.setCurrent( HelpListScene.getInstance() );

         }

      }

   }

   /**
    * Switches to the game scene.
    */
   public final void draw(){

      // Only makes the GameScene singleton current; nothing is painted here.
      MenuManager.setCurrent( GameScene.getInstance() );

   }

   public final void dispose() {

      super.dispose();

      // Cleared before the list scenes are disposed, so a later getInstance builds a new options
      // scene.
      instance = null;

      // Release the list scenes
      SoundListScene.getInstance().dispose();

      // getInstance constructs a list scene that does not exist yet, so each list is created if
      // needed and then disposed; each list's dispose nulls its own cached instance.
      MusicListScene.getInstance().dispose();

      HelpListScene.getInstance().dispose();

   }

}
