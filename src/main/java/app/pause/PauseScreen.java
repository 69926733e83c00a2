package app.pause;

/**
 * Base for screens that show a "press the center key to continue" hint.
 */
public abstract class PauseScreen
{
    /**
     * Hint text asking the player to press the center key to continue.
     */
    public static String pauseText = null;

    /**
     * Prepares the hint text that will be displayed.
     */
    public static void show()
    {
        // Assigned on each show(), so the shared text stays null until the first call.
        pauseText = "\u6309\u4e2d\u952e\u7ee7\u7eed";
    }
}
