/*
 * Keeps the game clock: each update() call measures the wall time since the previous call, caps it
 * at 100 ms, stores it in a 16-entry ring and, with smoothing on, publishes the ring's average as
 * frameDelta and adds it to elapsedTotal. The same call counts calls per roughly one-second window
 * for getFps and copies KeyInput's key bits and states, timing in milliseconds how long the key
 * states have stayed unchanged.
 */
package app.engine;

public final class FrameTimer {
    public static int frameDelta = 0;
    public static long elapsedTotal = 0L;
    private static long frameCount = 0L;
    private static int lastKeyStates = 0;
    public static int keyStates = 0;
    public static int keyBits = 0;
    public static int idleKeyFrames = 0;
    private static long idleTime = 0L;
    private static long[] frameTimes = new long[16];
    private static int frameIndex = 0;
    private static boolean paused = false;
    private static long pending = 0L;
    private static long lastTime = System.currentTimeMillis();
    private static long now = 0L;
    private static long delta = 0L;
    private static long windowTime = 0L;
    private static long windowFrames = 0L;
    private static long fps = 0L;
    private static boolean smoothing = true;
    private static long averageDelta = 10L;

    public FrameTimer() {
        // Seeds the ring with 20 ms; if left at 0, one 40 ms frame would average to 40/16 = 2.
        for (int i = 0; i < 16; frameTimes[i++] = 20L) {
        }
    }

    public static void update() {
        now = System.currentTimeMillis();
        delta = now - lastTime;
        lastTime = now;
        if (delta > 100L) {
            delta = 100L;
        }

        frameTimes[frameIndex] = delta;
        ++frameIndex;
        if (frameIndex >= 16) {
            frameIndex = 0;
        }

        windowTime += delta;
        windowFrames += 1L;
        // Subtracting 1000 instead of zeroing carries the overshoot into the next window.
        if (windowTime > 1000L) {
            windowTime -= 1000L;
            fps = windowFrames;
            windowFrames = 0L;
        }

        if (smoothing) {
            averageDelta = 0L;

            for (int i = 0; i < 16; ++i) {
                averageDelta += frameTimes[i];
            }

            delta = averageDelta / 16L;
        }

        // A ring sum under 16, such as sixteen 0 ms deltas, averages to 0, so 1 is used instead.
        if (delta == 0L) {
            delta = 1L;
        }

        frameDelta = (int) delta;
        elapsedTotal += frameDelta;
        frameCount += 1L;
        keyBits = KeyInput.getKeyBits();
        keyStates = KeyInput.getKeyStates();
        if (lastKeyStates != keyStates) {
            lastKeyStates = keyStates;
            idleKeyFrames = 0;
        } else {
            idleKeyFrames += frameDelta;
        }

        if (keyStates <= 0) {
            idleTime += frameDelta;
        } else {
            idleTime = 0L;
        }

    }

    public static long getFps() {
        return fps;
    }
}
