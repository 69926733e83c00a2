/*
 * Moves a menu item up and down one pixel at a time while it is active. Each update adds the frame
 * delta to a running total, and each time that total passes 130 the item takes one step. The
 * direction flips at two pixels above or below the base position captured in the constructor or in
 * resetBaseY.
 */
package app.menu;

import app.engine.FrameTimer;
import app.stage.MenuItem;

// Bobs up and down by two pixels around its base position while active
final class BobbingItem extends MenuItem {
    private boolean movingDown = true;
    private long timeAccumulator = 0L;
    private int baseY;

    public BobbingItem(TitleScreen titleScreen) {
        super(4);
        // The base is taken from wherever the superclass constructor left posY, so the bobbing
        // range is centred on that starting height.
        this.baseY = super.posY;
    }

    @Override
    public final void activate() {
        super.active = true;
    }

    @Override
    public final void deactivate() {
        super.active = false;
    }

    @Override
    public final void onUpdate() {
        if (super.active) {
            this.timeAccumulator += (long) FrameTimer.frameDelta;
            // Only one step is taken per update, however large the total has grown; any surplus
            // carries over to later updates.
            if (this.timeAccumulator > 130L) {
                if (this.movingDown) {
                    super.posY++;
                    // Example with baseY 100: moving down gives 101 then 102, which flips
                    // direction; moving up then gives 101, 100, 99, 98, which flips it back, so
                    // posY stays within 98 to 102.
                    if (super.posY >= this.baseY + 2) {
                        this.movingDown = false;
                    }
                } else {
                    super.posY--;
                    if (super.posY <= this.baseY - 2) {
                        this.movingDown = true;
                    }
                }
                // Subtracting instead of zeroing keeps the leftover time, so the step rate follows
                // the real elapsed time rather than the frame rate.
                this.timeAccumulator -= 130L;
            }
        }
    }

    /**
     * Call this after the item is moved, so the bobbing range follows its new position.
     */
    public final void resetBaseY() {
        this.baseY = super.posY;
    }
}
