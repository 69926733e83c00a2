/*
 * A counter item labelled as loading, placed and sized through the stage's scaling helpers from
 * fixed base coordinates.
 */
package app.screen2;

import app.stage.CounterItem;
import app.stage.Stage;

final class LoadingScreen extends CounterItem {

    public final void initialize() {
        this.label = "Loading...";
        this.posX = Stage.scaleX(38);
        this.posY = Stage.scaleY(150);
        this.width = Stage.scaleX(100);
        this.height = Stage.scaleY(16);
    }
}
