package app.state;

import app.anim.TrackListener;
import app.data.parse.ResourceLoader;
import app.stage.MenuManager;

/**
 * Active gameplay state. Ticks the current menu stage
 * and redraws it. Uses menu slot 4.
 */
final class PlayState extends TrackListener {

    /**
     * Creates the play state listener.
     */
    public PlayState() {
    }

    /**
     * Called when the play track becomes active:
     * clears flags, selects slot 4 and unloads the current level.
     */
    @Override
    public final void enter() {
        // Both flag words are cleared first so only the bits set below stay active; bit 1 of each
        // enables the tick and redraw in update().
        GameController.clearPending(0);
        GameController.clearPressed(0);

        GameController.setFlag(2, 1);
        GameController.setFlag(1, 1);
        MenuManager.selectSlot(4);
        // Entering play tears down any loaded level; with none loaded this does nothing.
        LevelManager.unloadCurrent();
    }

    /**
     * Handles state machine events. Currently a no-op.
     *
     * @param event the event identifier
     */
    @Override
    public final void handleEvent(int event) {
    }

    /**
     * Per-frame update for the play state:
     * ticks the current stage and redraws it.
     */
    @Override
    public final void update() {
        if (GameController.isPending(1)) {
            MenuManager.tickCurrent();
        }

        if (GameController.isPressed(1)) {
            MenuManager.redrawCurrent();
        }
    }

    /**
     * Called when the play track is deactivated:
     * releases slots 4 and 6 and collects garbage.
     */
    @Override
    public final void exit() {
        MenuManager.releaseSlot(4);
        // Slot 6 holds the race-mode screen that releasing slot 4 disposed; it is built again on
        // its next request.
        MenuManager.releaseSlot(6);
        // Collected after releasing the slots so the released stages can be reclaimed.
        ResourceLoader.collectGarbage();
    }
}
