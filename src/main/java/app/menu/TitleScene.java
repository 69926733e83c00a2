package app.menu;

import app.audio.SoundManager;
import app.engine.ByteFlags;
import app.engine.FrameTimer;
import app.engine.KeyInput;
import app.asset.Assets;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.Stage;
import app.state.GameController;

/**
 * Scene showing a single message label; the select key leaves it.
 */
public final class TitleScene extends Stage {

   private static TitleScene instance;

   private MenuItem exitButton;

   /**
    * Constructs a new TitleScene with default parameters
    */
   private TitleScene() {

      // selectNextTarget returns early while this flag is set, so it starts cleared.
      this.ignoresSelection = false;

   }

   /**
    * Obtains a reference to the unique instance,
    * constructing it if necessary.
    */
   public static TitleScene getInstance() {

      if ( instance == null ) {

         instance  =
            new TitleScene();
      }

      return instance;

   }

   /**
    * Loads resources and initializes actor properties.
    */
   public final void loadResources() {

      this.foregroundColor = 0x000000;
      this.backgroundColor = 0x000000;

      this.exitButton =
         new MenuItem( 3 );
      this.exitButton.initFont( 32, 1, 16 );
      this.exitButton.label = Assets.exitLabel;
      this.exitButton.color = 0xff0000;
      this.exitButton.focusColor = -1;
      this.exitButton.normalColor = -1;

      // x is 41 px left of the screen center, e.g. 79 on a 240 px wide screen.
      this.exitButton.setLocation(this.screenWidth / 2 - 41, this.scaleY(70));

      this.addChild(this.exitButton);

   }

   /**
    * Clears the key state, stops the music and plays the fail sound.
    */
   public final void activate() {
      GameController.clearKeys(
         2,
            2);
      // Silence current music stream
      SoundManager.instance.stopMusic();


      // This sound keeps playing until the select key stops it in selectNextTarget.
      SoundManager.instance.playFailSfx();


   }

   /**
    * Releases the scene and its unique instance.
    */
   public final void dispose() {

      super.dispose();
      TitleScene.instance = null;

   }

   protected final void selectNextTarget() {

      if ( this.ignoresSelection ) {
         return;
      }

      // Input is ignored until Actor.threshold ms have passed since Actor.lastInput. That
      // timestamp is shared by all actors and is updated even when no key is pressed.
      if ( ( FrameTimer.elapsedTotal - Actor.lastInput ) < Actor.threshold ) {
         return;
      }else {
         Actor.lastInput = FrameTimer.elapsedTotal;
      }
      int keys = FrameTimer.keyStates;

      // Capture and handle key press action
      if (  ( keys & KeyInput.gameKeyE ) != 0 ) {

         // The fail sound is stopped before the state change.
         SoundManager.instance.stopFailSfx();
         GameController
            .setState(ByteFlags.marker);


      }

   }

}
