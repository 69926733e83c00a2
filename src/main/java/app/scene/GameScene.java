/*
 * A scene built on BaseScene whose static init prepares game-wide state. It loads GameSetup, then
 * registers key input, an asset factory, a renderer, a terrain layer, a camera, a camera tracker
 * and a debug overlay in their static slots. Each object is constructed before its slot is
 * checked, so one is built even when the slot is already filled.
 */
package app.scene;

import app.game.engine.BaseScene;
import app.asset.Assets;
import app.camera.Camera;
import app.camera.CameraTracker;
import app.debug.DebugOverlay;
import app.render.Renderer;
import app.engine.KeyInput;
import app.tile.TerrainLayer;
import app.factory.SceneFactory;
import app.view.HighlightView;
import app.game.scene.setup.GameSetup;

import javax.microedition.lcdui.Display;

import unnamed.KTMIDlet;

public final class GameScene
        extends BaseScene {

    public GameScene(KTMIDlet midlet, Display display) {
        super(midlet, display);

    }

    // Creates the shared singletons; an already registered instance is kept.
    public static void init() {
        GameSetup setup = new GameSetup();
        setup.load();
        KeyInput keyInput = new KeyInput();
        // Set on every call, unlike the instances, which are kept once registered.
        KeyInput.platform = 1;
        if (KeyInput.instance == null) {
            KeyInput.instance = keyInput;
        }
        SceneFactory factory = new SceneFactory();
        if (Assets.instance == null) {
            Assets.instance = factory;
        }
        Renderer renderer = new Renderer();
        if (Renderer.instance == null) {
            Renderer.instance = renderer;
        }
        TerrainLayer terrain = new TerrainLayer(1);
        if (TerrainLayer.instance == null) {
            TerrainLayer.instance = terrain;
        }
        Camera camera = new Camera(true);
        if (Camera.current == null) {
            Camera.current = camera;
        }
        CameraTracker tracker = new CameraTracker(2);
        // Bound to the camera built here, which is the registered one only when Camera.current was
        // empty.
        tracker.setCamera(camera);
        if (CameraTracker.instance == null) {
            CameraTracker.instance = tracker;
        }
        HighlightView overlay = new HighlightView();
        if (DebugOverlay.instance == null) {
            DebugOverlay.instance = overlay;
        }
    }
}
