/*
 * Help-scene item that passes the ignoresSelection flag back and forth between itself and its
 * parent actor. Its draw call zeroes the scroll index and the created counter, then switches to
 * the game scene; dispose also releases the help scene's instance.
 */
package app.menu;

import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;

// Item of the help scene; while active its parent ignores selection, going back returns to the game scene
final class HelpItem extends MenuItem {
    HelpItem(HelpScene helpScene, int index) {
        super(6);
    }

    @Override
    public final void activate() {
        super.active = true;
        // Activation makes this item selectable and its parent not; deactivate reverses both, so
        // the two calls must stay paired.
        super.ignoresSelection = false;
        ((Actor) this.getParent()).setIgnoresSelection(true);
    }

    @Override
    public final void deactivate() {
        super.active = false;
        super.ignoresSelection = true;
        ((Actor) this.getParent()).setIgnoresSelection(false);
    }

    @Override
    public final void cancelSelection() {
    }

    @Override
    public final void draw() {
        // Both counters are zeroed before the switch, so the game scene starts with scrollIndex
        // and Actor.totalCreated at 0.
        scrollIndex = 0;
        Actor.totalCreated = 0;
        MenuManager.setCurrent(GameScene.getInstance());
    }

    @Override
    public final void dispose() {
        super.dispose();
        // Releasing the help scene here means a later request for it gets a fresh instance.
        HelpScene.releaseInstance(null);
    }
}
