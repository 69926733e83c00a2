package app.state;

import app.anim.TrackListener;
import app.camera.CameraTracker;
import app.debug.DebugOverlay;
import app.render.Renderer;
import app.stage.MenuManager;
import app.stage.Stage;

/**
 * Render synchronization state. Updates the node pool and camera,
 * flushes the renderer and ticks the current menu stage.
 * Transitions to {@link GameController#playState} via event 2,
 * {@link GameController#exitState} via event 5,
 * or {@link GameController#optionsState} via event 3.
 */
final class SyncState extends TrackListener {

    /**
     * Creates the sync state listener.
     */
    public SyncState() {
    }

    /**
     * Called when the sync track becomes active:
     * sets flags and makes the stage in slot 5 current.
     */
    @Override
    public final void enter() {
        GameController.clearPending(0);
        GameController.clearPressed(0);
        // Unlike the other states, bit 2 is set in both words as well as bit 1, enabling all four
        // blocks in update().
        GameController.setFlag(2, 2);
        GameController.setFlag(2, 1);
        GameController.setFlag(1, 2);
        GameController.setFlag(1, 1);

        Stage stage;
        // When slot 5 is empty, the current stage is left as it was.
        if ((stage = (Stage) MenuManager.getSlot(5)) != null) {
            MenuManager.setCurrent(stage);
        }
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
     * Per-frame update for the sync state:
     * updates the node pool and camera, flushes the renderer,
     * and ticks and redraws the current stage.
     */
    @Override
    public final void update() {
        // clearKeys clears pending bit 2, which turns off this node and camera update while the
        // stage tick and redraw keep running.
        if (GameController.isPending(2)) {
            try {
                NodePool.clearAll();
            } catch (RuntimeException ex) {
                RuntimeException error = ex;
                ex.printStackTrace();
                DebugOverlay.instance.showException(error);
            }
            CameraTracker.instance.update();
        }

        if (GameController.isPressed(2)) {
            Renderer.instance.flush();
        }

        if (GameController.isPending(1)) {
            MenuManager.tickCurrent();
        }

        if (GameController.isPressed(1)) {
            MenuManager.redrawCurrent();
        }
    }

    /**
     * Called when the sync track is deactivated. Does nothing.
     */
    @Override
    public final void exit() {
    }
}
