package app.state;

import app.anim.TrackListener;
import app.data.parse.ResourceLoader;
import app.engine.FrameTimer;
import app.stage.MenuManager;

/**
 * Idle state. After a timeout, fires event 2 on the state machine.
 * Ticks the menu stage (slot 2) and redraws it.
 */
final class IdleState extends TrackListener {

    /** Elapsed idle time, accumulated from frame deltas. */
    private int idleTicks;

    /**
     * Creates the idle state listener.
     */
    public IdleState() {
        this.idleTicks = 0;
    }

    /**
     * Called when the idle track becomes active:
     * clears flags, selects slot 2, and resets the idle counter.
     */
    @Override
    public final void enter() {
        GameController.clearPending(0);
        GameController.clearPressed(0);

        GameController.setFlag(2, 1);
        GameController.setFlag(1, 1);
        MenuManager.selectSlot(2);
        this.idleTicks = 0;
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
     * Per-frame update: increments the idle counter and fires event 2
     * once it passes the threshold. Also ticks the menu stage.
     */
    @Override
    public final void update() {
        // Checked before this frame's delta is added, so event 2 fires on the frame after the
        // total passes 2000, and again each frame until the state is left. The idle track maps
        // event 2 to play.
        if (this.idleTicks > 2000) {
            GameController.stateMachine.transitionTo(2);
        }

        // Normally true only on the first update after enter(); the returned slot is not used.
        if (this.idleTicks == 0) {
            MenuManager.getSlot(4);
        }

        // Counts elapsed frame time, not frames.
        this.idleTicks = this.idleTicks + FrameTimer.frameDelta;

        if (GameController.isPending(1)) {
            MenuManager.tickCurrent();
        }

        if (GameController.isPressed(1)) {
            MenuManager.redrawCurrent();
        }
    }

    /**
     * Called when the idle track is deactivated:
     * releases slot 2 and collects garbage.
     */
    @Override
    public final void exit() {
        MenuManager.releaseSlot(2);
        ResourceLoader.collectGarbage();
    }
}
