package game.sprite;

import app.data.parse.AnimationTable;
import app.data.parse.ResourceLoader;
import app.engine.FrameTimer;

/**
 * Animation-backed implementation of <code>Sprite</code>.
 */
public final class AnimatedSprite extends Sprite
{
    private AnimationTable frames;

    /**
     * Loads animation data through the shared animation loader.
     *
     * @param resId resource id of the animation bundle
     */
    public final void loadFrames(int resId)
    {
        if (this.frames != null)
        {
            // The previous bundle is handed back to the loader before it is replaced.
            release();
        }

        this.frames = ResourceLoader.loadAnim(resId, 1);
    }

    /**
     * Releases animation data and clears the local reference.
     */
    public final void release()
    {
        if (this.frames != null)
        {
            ResourceLoader.releaseAnim(this.frames.resourceId);
            this.frames = null;
        }
    }

    /**
     * Advances the active animation sequence by one tick.
     */
    protected final void advance()
    {
        // Mode 1 holds on the last frame. Any other mode wraps to frame 0.
        if (this.loopMode == 1 && this.frameIndex + 1 >= this.frameCount)
        {
            return;
        }

        this.tickAccumulator += FrameTimer.frameDelta;

        // The comparison is strict and the remainder carries over, so at most one frame advances
        // per tick. Example: threshold 50 and delta 30 advance on the second tick with 10 left.
        if (this.tickAccumulator > this.frameThreshold)
        {
            this.tickAccumulator -= this.frameThreshold;

            this.frameIndex++;

            if (this.frameIndex == this.frameCount)
            {
                this.frameIndex = 0;
            }
        }
    }

    /**
     * Selects the active animation sequence by index.
     *
     * @param index sequence index
     */
    public final void selectSequence(int index)
    {
        // Frames must be loaded. Re-selecting the current sequence keeps the frame position.
        if (index >= 0 && index < this.frames.animations.length)
        {
            if (index == this.sequence)
            {
                return;
            }

            this.sequence = index;
            this.frameCount = this.frames.animations[this.sequence][1].length;
            this.frameIndex = 0;
        }
        else if (this.sequence == -1)
        {
            this.sequence = 0;
        }
    }

    /**
     * Sets the current animation frame index.
     *
     * @param value frame index value
     */
    public final void setFrame(int value)
    {
        if (this.frameIndex == value)
        {
            return;
        }

        // There is no range check here; getFrameValue needs 0 <= value < frameCount.
        this.frameIndex = value;
    }

    /**
     * Reads the current frame value from the active sequence.
     *
     * @return frame value from the sequence metadata
     */
    public final int getFrameValue()
    {
        // Entry [1] of a sequence holds its per-frame values.
        return this.frames.animations[this.sequence][1][this.frameIndex];
    }

    /**
     * Checks whether the active sequence has its flag set.
     *
     * @return <code>true</code> if the first entry of the sequence metadata is 1
     */
    public final boolean isFlagged()
    {
        boolean result = false;

        // The flag is the first value of entry [0] of the active sequence.
        if (this.frames.animations[this.sequence][0][0] == 1)
        {
            result = true;
        }

        return result;
    }
}
