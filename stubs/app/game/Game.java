package app.game;

/**
 * Stand-in for the outside billing service's per-level hook, which GameController calls before
 * each level load. Like the other missing app.game classes it belongs to that service; with no
 * service there is nothing to reset.
 */
public final class Game {
    public static void reset() {
    }
}
