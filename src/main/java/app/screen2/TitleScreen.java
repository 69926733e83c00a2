/*
 * A singleton stage whose resource load turns off automatic painting and adds a single loading
 * item as its child.
 */
package app.screen2;

import app.stage.Stage;

public final class TitleScreen extends Stage {

    private static TitleScreen instance;

    public static TitleScreen getInstance() {
        if (instance == null) {
            instance = new TitleScreen();
        }
        return instance;
    }

    public final void loadResources() {
        this.autoPaint = false;
        this.addChild(new LoadingScreen());
    }
}
