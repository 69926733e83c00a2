package app.engine;

/**
 * Smooth tick-based movement calculator.
 * Converts logical speed/turn/slide values into per-frame deltas
 * by accumulating elapsed time and applying step intervals.
 */
public final class Ticker {

    /** Per-frame delta produced by the speed value. */
    public int deltaX;

    /** Per-frame delta produced by the turn value. */
    public int deltaY;

    /** Per-frame delta produced by the slide value. */
    public int deltaZ;

    // --- internal state ---
    private int speed;
    private int turn;
    private int slide;

    private int stepX;
    private int stepY;
    private int stepZ;

    private int accumX = 0;
    private int accumY = 0;
    private int accumZ = 0;

    private int zoomValue;
    private int tiltValue;
    private int tick;

    private int stepW;
    private int stepZoom;
    private int stepTilt;

    private int accumZoom;
    private int accumTilt;
    private int dirtyFlags;

    /**
     * Creates a new ticker with all values set to zero.
     */
    public Ticker() {
        this.speed = 0;
        this.turn = 0;
        this.slide = 0;
        this.stepX = 0;
        this.stepY = 0;
        this.stepZ = 0;
        this.zoomValue = 0;
        this.tiltValue = 0;
        this.tick = 0;
        this.stepW = 0;
        this.stepZoom = 0;
        this.stepTilt = 0;
        this.accumZoom = 0;
        this.accumTilt = 0;
        this.dirtyFlags = 0;
        this.deltaX = 0;
        this.deltaY = 0;
        this.deltaZ = 0;
    }

    /**
     * Sets the speed, clamped to [-1000, 1000].
     * The sign gives the direction of the steps; zero stops.
     *
     * @param value target speed
     */
    public final void setSpeed(int value) {
        // The check compares the raw argument with the stored, already clamped value, so repeating
        // an out-of-range value such as 1500 clamps and recomputes again with the same result.
        if (this.speed == value) {
            return;
        }
        this.speed = value;
        if (this.speed > 0) {
            // Clamping keeps the divisor at most 1000, so stepX stays between 1 and 1000 and every
            // loop pass in advance() subtracts a positive amount.
            if (this.speed > 1000) {
                this.speed = 1000;
            }
            // stepX is the frame time per unit step, truncated: speed 250 gives 4, speed 300 gives
            // 3, so the real rate is about 333 steps per 1000 time units.
            this.stepX = 1000 / this.speed;
        } else if (this.speed < 0) {
            if (this.speed < -1000) {
                this.speed = -1000;
            }
            // Only the magnitude sets the step; the sign of speed picks the direction in
            // advance().
            this.stepX = 1000 / (-this.speed);
        } else {
            this.stepX = 0;
        }
    }

    /**
     * Sets the turning rate, clamped to [-1000, 1000].
     * The sign gives the direction of the steps; zero stops turning.
     *
     * @param value target turn rate
     */
    public final void setTurn(int value) {
        if (this.turn == value) {
            return;
        }
        this.turn = value;
        if (this.turn > 0) {
            if (this.turn > 1000) {
                this.turn = 1000;
            }
            this.stepY = 1000 / this.turn;
        } else if (this.turn < 0) {
            if (this.turn < -1000) {
                this.turn = -1000;
            }
            this.stepY = 1000 / (-this.turn);
        } else {
            this.stepY = 0;
        }
    }

    /**
     * Sets the sliding (strafing) rate, clamped to [-1000, 1000].
     * The sign gives the direction of the steps; zero stops sliding.
     *
     * @param value target slide rate
     */
    public final void setSlide(int value) {
        if (this.slide == value) {
            return;
        }
        this.slide = value;
        if (this.slide > 0) {
            if (this.slide > 1000) {
                this.slide = 1000;
            }
            this.stepZ = 1000 / this.slide;
        } else if (this.slide < 0) {
            if (this.slide < -1000) {
                this.slide = -1000;
            }
            this.stepZ = 1000 / (-this.slide);
        } else {
            this.stepZ = 0;
        }
    }

    /**
     * Returns the currently set speed.
     *
     * @return current speed value
     */
    public final int getSpeed() {
        return this.speed;
    }

    /**
     * Sets the rate at which the speed changes during {@link #advance()},
     * clamped to [-1000, 1000] so that its step stays at least 1.
     *
     * @param value target zoom rate
     */
    public final void setZoom(int value) {
        if (this.zoomValue == value) {
            return;
        }
        this.zoomValue = value;
        if (this.zoomValue > 0) {
            if (this.zoomValue > 1000) {
                this.zoomValue = 1000;
            }
            this.stepZoom = 1000 / this.zoomValue;
        } else if (this.zoomValue < 0) {
            if (this.zoomValue < -1000) {
                this.zoomValue = -1000;
            }
            this.stepZoom = 1000 / (-this.zoomValue);
        } else {
            this.stepZoom = 0;
        }
    }

    /**
     * Sets the rate at which the turn value changes during {@link #advance()},
     * clamped to [-1000, 1000] so that its step stays at least 1.
     *
     * @param value target tilt rate
     */
    public final void setTilt(int value) {
        if (this.tiltValue == value) {
            return;
        }
        this.tiltValue = value;
        if (this.tiltValue > 0) {
            if (this.tiltValue > 1000) {
                this.tiltValue = 1000;
            }
            this.stepTilt = 1000 / this.tiltValue;
        } else if (this.tiltValue < 0) {
            if (this.tiltValue < -1000) {
                this.tiltValue = -1000;
            }
            this.stepTilt = 1000 / (-this.tiltValue);
        } else {
            this.stepTilt = 0;
        }
    }

    /**
     * Clears the dirty flag when {@code flag} is non-zero;
     * otherwise does nothing.
     *
     * @param flag condition that must be non-zero for the reset to occur
     */
    public final void resetSlide(int flag) {
        if (flag == 0) {
            return;
        }
        this.dirtyFlags = 0;
    }

    /**
     * Computes this frame's deltas from the elapsed frame time.
     * The zoom and tilt rates first adjust the speed and turn values,
     * then speed, turn and slide are converted into whole steps.
     */
    public final void advance() {
        int zoomSteps;

        // Deltas are per frame and restart at zero; the accumulators keep their remainders across
        // frames.
        this.deltaX = 0;
        this.deltaY = 0;
        this.deltaZ = 0;

        // Zoom runs before the speed block so a speed change already shows in this frame's deltaX.
        if (this.zoomValue != 0) {
            zoomSteps = 0;
            this.accumZoom += FrameTimer.frameDelta;
            // Strict comparison: with a step of 4, an accumulator of exactly 4 yields no step this
            // frame and is carried.
            while (this.accumZoom > this.stepZoom) {
                if (this.zoomValue > 0) {
                    zoomSteps++;
                } else {
                    zoomSteps--;
                }
                this.accumZoom -= this.stepZoom;
            }
            if (zoomSteps != 0) {
                // Going through setSpeed clamps the new speed and recomputes stepX.
                this.setSpeed(this.speed + zoomSteps);
            }
        }

        if (this.speed != 0) {
            // accumX is never reset, so after a stop the next nonzero speed starts from the
            // leftover. Example: stepX 4 and frameDelta 10 give 10, 6, 2, so deltaX is 2 and 2 is
            // carried.
            this.accumX += FrameTimer.frameDelta;
            while (this.accumX > this.stepX) {
                if (this.speed > 0) {
                    this.deltaX++;
                } else {
                    this.deltaX--;
                }
                this.accumX -= this.stepX;
            }
        }

        // Tilt adjusts turn before the turn block, in the same way zoom adjusts speed.
        if (this.tiltValue != 0) {
            // zoomSteps is reused here for the tilt count and must start again from zero.
            zoomSteps = 0;
            this.accumTilt += FrameTimer.frameDelta;
            while (this.accumTilt > this.stepTilt) {
                if (this.tiltValue > 0) {
                    zoomSteps++;
                } else {
                    zoomSteps--;
                }
                this.accumTilt -= this.stepTilt;
            }
            if (zoomSteps != 0) {
                this.setTurn(this.turn + zoomSteps);
            }
        }

        if (this.turn != 0) {
            this.accumY += FrameTimer.frameDelta;
            while (this.accumY > this.stepY) {
                if (this.turn > 0) {
                    this.deltaY++;
                } else {
                    this.deltaY--;
                }
                this.accumY -= this.stepY;
            }
        }

        if (this.slide != 0) {
            this.accumZ += FrameTimer.frameDelta;
            while (this.accumZ > this.stepZ) {
                if (this.slide > 0) {
                    this.deltaZ++;
                } else {
                    this.deltaZ--;
                }
                this.accumZ -= this.stepZ;
            }
        }
    }
}
