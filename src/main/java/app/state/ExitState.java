package app.state;

import app.anim.TrackListener;

/**
 * Exit state. Unloads the current level when it is left.
 * Transitions to {@link GameController#playState} via event 2
 * or {@link GameController#syncState} via event 4.
 */
final class ExitState extends TrackListener {

    /**
     * Creates the exit state listener.
     */
    public ExitState() {
    }

    /**
     * Called when the exit track becomes active. Does nothing.
     */
    @Override
    public final void enter() {
    }

    /**
     * Handles state machine events.
     *
     * @param event the event identifier
     */
    @Override
    public final void handleEvent(int event) {
    }

    /**
     * Per-frame update for the exit state. Does nothing.
     */
    @Override
    public final void update() {
    }

    /**
     * Called when the exit track is deactivated: unloads the current level.
     */
    @Override
    public final void exit() {
        // unloadCurrent returns at once when no level is loaded. Transitions out of this state
        // come from the exit track's table, not from handleEvent.
        LevelManager.unloadCurrent();
    }
}
