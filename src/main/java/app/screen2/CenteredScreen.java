/*
 * A singleton stage that, on its first update, centers its image on the screen from the image size
 * and the screen size, then runs the base stage update.
 */
package app.screen2;

import app.engine.KeyInput;
import app.stage.Stage;

public final class CenteredScreen extends Stage {

    private static CenteredScreen instance;

    public final void loadResources() {
        this.imageId = 1819240303;
    }

    public static CenteredScreen getInstance() {
        if (instance == null) {
            instance = new CenteredScreen();
        }
        return instance;
    }

    // Set until the image has been centered on the screen once
    private boolean needsCentering;

    public CenteredScreen() {
        this.needsCentering = true;
    }

    public final void onUpdate() {
        // The flag is cleared even when the image is still null, so an image that arrives after
        // the first update is never centered.
        if (this.needsCentering) {
            if (this.image != null) {
                this.width = this.image.getWidth();
                this.height = this.image.getHeight();
                int w = KeyInput.screenWidth;
                int h = KeyInput.screenHeight;
                // Subtraction binds before the shift, so this is half the free space. For example,
                // screen width 240 and image width 200 give posX 20.
                this.posX = w - this.width >> 1;
                this.posY = h - this.height >> 1;
            }
            this.needsCentering = false;
        }
        super.onUpdate();
    }
}
