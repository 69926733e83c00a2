package app.game;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside billing service's start-up hook: there is no service to reach, so
 * nothing is set up.
 */
public final class GameBootstrap {
    public GameBootstrap(MIDlet midlet, GameCanvas canvas) {
    }
}
