package app.game;

/**
 * Stand-in for the outside billing service's game state: it always answers unpaid, so the full
 * game is never running and the race stays behind the trial check.
 */
public final class GameState {
    public static boolean isRunning = false;

    public static void update() {
    }
}
