package app.state;

import app.anim.TrackListener;
import app.data.parse.ResourceLoader;
import app.stage.MenuManager;
import app.stage.Stage;

/**
 * Options state. Ticks the stage in slot 3 and redraws it,
 * and starts the requested level load on entry.
 * Transitions to {@link GameController#syncState} via event 4.
 */
final class OptionsState extends TrackListener {

    /**
     * Creates the options state listener.
     */
    public OptionsState() {
    }

    /**
     * Called when the options track becomes active:
     * clears flags, selects slot 3, finds the first heading node,
     * and initiates the requested level load.
     */
    @Override
    public final void enter() {
        GameController.clearPending(0);
        GameController.clearPressed(0);

        GameController.setFlag(2, 1);
        GameController.setFlag(1, 1);
        MenuManager.selectSlot(3);

        Stage stage;
        // currentTask is set before any load request because the loader thread reports progress
        // through it and fires event 6 only while it is non-null.
        if ((stage = (Stage) MenuManager.getSlot(3)) != null) {
            GameController.currentTask = stage.findFirstHeadingNode(0);
        }

        // requestedState 0 loads from the current map by requestedArg: 0 the entry at the current
        // level index, -1 the previous, -2 the next; any other argument posts nothing.
        if (GameController.requestedState == 0) {
            if (GameController.requestedArg == 0) {
                LoaderThread.requestLoad();
            } else if (GameController.requestedArg == -1) {
                LoaderThread.requestPrevious();
            } else if (GameController.requestedArg == -2) {
                LoaderThread.requestNext();
            }
        } else if (GameController.requestedState == -1) {
            // These return without loading while paused or with no level loaded; any other
            // requestedState is a map id for startLevel.
            LevelManager.loadNextLevel();
        } else if (GameController.requestedState == -2) {
            LevelManager.loadPreviousLevel();
        } else {
            LevelManager.startLevel(GameController.requestedState);
        }
    }

    /**
     * Handles state machine events:
     * event 6 transitions to sync state.
     *
     * @param event the event identifier
     */
    @Override
    public final void handleEvent(int event) {
        switch (event) {
            case 6: {
                // Event 6 comes from the loader thread when a load finishes; 4 is the event the
                // options track maps to the sync state.
                GameController.stateMachine.transitionTo(4);
                break;
            }
        }
    }

    /**
     * Per-frame update for the options state:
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
     * Called when the options track is deactivated:
     * releases slot 3 and collects garbage.
     */
    @Override
    public final void exit() {
        MenuManager.releaseSlot(3);
        ResourceLoader.collectGarbage();
    }
}
