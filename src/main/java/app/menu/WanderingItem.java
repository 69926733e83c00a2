/*
 * Menu item that drifts in a randomly chosen direction. Roughly every 100 time units it moves a
 * fixed step along its angle; if that step would leave the allowed rectangle, it stays put and
 * picks a new random angle instead.
 */
package app.menu;

import app.engine.FrameTimer;
import app.math.MathUtil;
import app.stage.MenuItem;

// Moves in a random direction and picks a new one when it would leave its area
class WanderingItem extends MenuItem {
    private long stepAccumulator = 0L;
    /**
     * The starting heading comes from MathUtil.randomBelow(360) and is passed to MathUtil's cos
     * and sin.
     */
    private int angle = MathUtil.randomBelow(360);

    public WanderingItem() {
        super(3);
    }

    @Override
    public final void onUpdate() {
        this.stepAccumulator += (long) FrameTimer.frameDelta;
        int curX = super.posX;
        int curY = super.posY;
        if (this.stepAccumulator > 100L) {
            // The trig result is multiplied by 5 and shifted right by 11 bits to get the integer
            // pixel step for each axis.
            int newX = curX + (5 * MathUtil.cos(this.angle) >> 11);
            int newY = curY + (5 * MathUtil.sin(this.angle) >> 11);
            // The allowed region is x from 0 up to but not including 163, and y strictly between
            // 15 and 180. A rejected move costs one step interval, and the new angle is tried on
            // the next step.
            if (newX >= 0 && newX < 163 && newY > 15 && newY < 180) {
                super.posX = newX;
                super.posY = newY;
            } else {
                this.angle = MathUtil.randomBelow(360);
            }
            // Subtracting keeps the leftover time, so steps follow the elapsed time.
            this.stepAccumulator -= 100L;
        }
    }
}
