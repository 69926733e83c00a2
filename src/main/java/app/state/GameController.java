package app.state;

import app.anim.AnimationPlayer;
import app.anim.FrameTrack;
import app.debug.DebugOverlay;
import app.engine.FrameTimer;
import app.game.Game;
import app.game.MainCanvas;
import app.stage.CounterItem;
import app.stage.MenuManager;

/**
 * Master controller for the game's state machine. Coordinates
 * state transitions, manages the {@link AnimationPlayer},
 * and holds static references to games data and currently active state objects.
 */
public final class GameController {

    /** The animation player used as the state machine driver. */
    public static AnimationPlayer stateMachine;

    /** Counter-based byte for allocating unique state IDs. */
    private static byte stateCounter;

    // --- state IDs ---
    /** State ID for the idle state. */
    private static final byte idleState;

    /** State ID for the active gameplay state. */
    private static final byte playState;

    /** State ID for the options state. */
    private static final byte optionsState;

    /** State ID for the render synchronization state. */
    private static final byte syncState;

    /** State ID for the exit state. */
    private static final byte exitState;

    /** Static initializer: starts the loader thread and allocates sequential state IDs. */
    static {
        // Initializing this class starts the loader thread.
        new LoaderThread();
        stateMachine = null;
        // IDs come out as idle 1, play 2, options 3, sync 4, exit 5. The same numbers serve as
        // event values in the track tables, so transitionTo(3) from the play track leads to
        // options.
        stateCounter = 1;
        stateCounter = (byte) (stateCounter + 1);
        idleState = 1;
        playState = stateCounter++;
        optionsState = stateCounter++;
        syncState = stateCounter++;
        exitState = stateCounter++;
        // These fields are declared below without initializers, so the values set here are kept.
        pendingFlags = 0;
        pressedFlags = 0;
        currentTask = null;
        requestedState = 0;
        requestedArg = 0;
    }

    /** Bitmask of flags that are currently set (pending actions). */
    private static int pendingFlags;

    /** Second flag bitmask, tested by {@link #isPressed(int)}. */
    private static int pressedFlags;

    /** Counter representing the current loading or task progress. */
    public static CounterItem currentTask;

    /** The next state ID requested by external code. */
    protected static int requestedState;

    /** The argument passed along with {@link #requestedState}. */
    protected static int requestedArg;

    /**
     * Sets a flag bit on the specified type's flag word.
     *
     * @param type 1 sets the pressed flags, 2 the pending flags; other values are ignored
     * @param bit  the flag bit to set
     */
    public static void setFlag(int type, int bit) {
        switch (type) {
            case 1: {
                // Type 1 is the pressed word, type 2 the pending word; the break and the return
                // have the same effect.
                pressedFlags |= bit;
                break;
            }
            case 2: {
                pendingFlags |= bit;
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Clears bit 2 from the pending flags.
     *
     * @param type ignored
     * @param bit  ignored
     */
    public static void clearKeys(int type, int bit) {
        // Pending bit 2 enables SyncState's node and camera update; clearing it stops only that.
        pendingFlags &= ~2;
    }

    /**
     * Transitions the state machine to the given state ID.
     *
     * @param stateId the target state ID
     */
    public static void setState(int stateId) {
        stateMachine.transitionTo(stateId);
    }

    /**
     * Sets the next state to start and initiates the transition.
     *
     * @param requestedState the target state ID after initialization
     * @param arg            an optional argument for the state
     */
    public static void startState(int requestedState, int arg) {
        // Stored before the transition so OptionsState.enter can read them; event 3 leads to
        // options only from the play and sync tracks.
        GameController.requestedState = requestedState;
        requestedArg = arg;
        Game.reset();
        stateMachine.transitionTo(3);
    }

    /**
     * Switches the state machine to the play track.
     */
    public static void enterMenu() {
        stateMachine.switchTrack(playState);
    }

    /**
     * Switches the state machine to the play track and selects
     * the slot-6 menu stage.
     */
    public static void enterPlay() {
        stateMachine.switchTrack(playState);
        MenuManager.selectSlot(6);
    }

    /**
     * Initializes all game state tracks, builds the idle/play/
     * options/sync/exit transition chains, and switches to the
     * idle track.
     */
    public static void initStates() {
        stateMachine = new AnimationPlayer();
        FrameTrack idleTrack;
        FrameTrack playTrack;
        FrameTrack optionsTrack;
        FrameTrack syncTrack;
        FrameTrack exitTrack;
        (idleTrack = new FrameTrack(idleState, 1)).put(2, playState);
        idleTrack.setListener(new IdleState());
        stateMachine.addTrack(idleTrack);
        (playTrack = new FrameTrack(playState, 2)).put(3, optionsState);
        playTrack.put(1, idleState);
        playTrack.setListener(new PlayState());
        stateMachine.addTrack(playTrack);
        (optionsTrack = new FrameTrack(optionsState, 1)).put(4, syncState);
        optionsTrack.setListener(new OptionsState());
        stateMachine.addTrack(optionsTrack);
        (syncTrack = new FrameTrack(syncState, 3)).put(2, playState);
        syncTrack.put(5, exitState);
        syncTrack.put(3, optionsState);
        syncTrack.setListener(new SyncState());
        stateMachine.addTrack(syncTrack);
        (exitTrack = new FrameTrack(exitState, 2)).put(2, playState);
        exitTrack.put(4, syncState);
        exitTrack.setListener(new ExitState());
        stateMachine.addTrack(exitTrack);
        // Switching last, once every track is registered, makes idle the starting state.
        stateMachine.switchTrack(idleState);
    }

    /**
     * Resets the debug overlay, updates frame timing, clears the screen,
     * calls updateCurrent() on the state machine, and draws debug stats.
     */
    public static void runFrame() {
        if (DebugOverlay.instance != null) {
            DebugOverlay.instance.reset();
        }
        // Frame time is updated before the states run, so Ticker and IdleState read this frame's
        // frameDelta.
        FrameTimer.update();
        MainCanvas.clearScreen();
        stateMachine.updateCurrent();
        // Stats are drawn after the states so they appear over the frame.
        if (DebugOverlay.instance != null) {
            DebugOverlay.instance.drawStats();
        }
    }

    /**
     * Clears all pending flags.
     *
     * @param ignored ignored parameter
     * @return always 0
     */
    static int clearPending(int ignored) {
        pendingFlags = 0;
        return 0;
    }

    /**
     * Clears all pressed flags.
     *
     * @param ignored ignored parameter
     * @return always 0
     */
    static int clearPressed(int ignored) {
        pressedFlags = 0;
        return 0;
    }

    /**
     * Checks whether a pending flag bit is set.
     *
     * @param flag the flag bit to test
     * @return true if the flag is set
     */
    static boolean isPending(int flag) {
        // True when any bit of the mask is set; 3 tests bits 1 and 2 together.
        if ((pendingFlags & flag) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether a pressed flag bit is set.
     *
     * @param flag the flag bit to test
     * @return true if the flag is set
     */
    static boolean isPressed(int flag) {
        if ((pressedFlags & flag) == 0) {
            return false;
        }
        return true;
    }
}
