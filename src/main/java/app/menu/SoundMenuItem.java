package app.menu;

import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;

/**
 * Text list shown by the sound list scene.
 */
final class SoundMenuItem extends MenuItem {

   SoundMenuItem( final SoundListScene parent, final int rows ) {

      super( 6 );

   }

   /**
    * Activates the list and makes its parent ignore selection.
    */
   public final void activate() {

      // While active, the list takes the selection and its parent scene ignores it. deactivate
      // reverses both flags.
      this.active = true;
      this.ignoresSelection = false;

      ( ( Actor ) this.getParent() )
         .setIgnoresSelection( true );
   }

   /**
    * Deactivates the list and lets its parent take selection again.
    */
   public final void deactivate() {

      this.active = false;
      this.ignoresSelection = true;

      ( ( Actor ) this.getParent() )
         .setIgnoresSelection( false );

   }

   /**
    * Does nothing.
    */
   public final void cancelSelection(){

   }

   /**
    * Leaving resets the scroll position for the next visit.
    */
   public final void draw(){

      // reset scroll index
      this.scrollIndex = 0;
      // Undoes the 3 that OptionsScene sets before opening this list.
      Actor.totalCreated = 0;

      // Return to the options scene
      MenuManager.setCurrent( OptionsScene.getInstance() );

   }

}
