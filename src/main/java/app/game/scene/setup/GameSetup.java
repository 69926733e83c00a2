package app.game.scene.setup;

import app.engine.FrameTimer;

/**
 * First step of the static init: makes the frame timer instance, which seeds its history.
 */
public final class GameSetup {
    public final void load() {
        new FrameTimer();
    }
}
