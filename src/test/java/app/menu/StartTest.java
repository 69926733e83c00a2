package app.menu;

import app.engine.FrameTimer;
import app.stage.MenuManager;

import org.junit.Test;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {
    @Test
    public void splashThenMainMenuAfterTwoSecondsOfFrameTime() {
        long started = System.currentTimeMillis();
        GameRunner.start();
        // IdleState leaves the splash once more than 2000 ms of frame time have passed, and frame
        // time follows the clock.
        assertTrue(FrameTimer.elapsedTotal > 2000);
        assertTrue(System.currentTimeMillis() - started > 1800);
        assertSame(MenuManager.getSlot(4), GameRunner.current());
    }
}
