package app.game.engine;

import app.game.MainCanvas;

import javax.microedition.lcdui.Display;

import unnamed.KTMIDlet;

/**
 * Base of the game controller: keeps the midlet and display and creates the main canvas, which
 * the static init of the subclass needs (KeyInput and Renderer read it).
 */
public abstract class BaseScene {
    protected KTMIDlet midlet;
    protected Display display;

    public BaseScene(KTMIDlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        new MainCanvas(midlet, display);
    }

    /**
     * Called once by the midlet after the static init; the canvas starts the game on its first
     * paint, so nothing more is needed here.
     */
    public void setup() {
    }
}
