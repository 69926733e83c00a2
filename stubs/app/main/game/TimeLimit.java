package app.main.game;

/**
 * Stand-in for the outside billing service's trial counter: unpaid, nothing is ever bought, so
 * used stays below limit and advance() changes nothing.
 */
public final class TimeLimit {
    public static int used = 0;
    public static int limit = 1;

    public static void advance() {
    }
}
