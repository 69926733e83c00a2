package game.sprite;

import app.sprite.MovingSprite;

/**
 * Base abstraction for sprite playback.
 */
public abstract class Sprite
{
    /**
     * 1 holds the last frame; setOnce switches to 2, which wraps.
     */
    protected int loopMode = 1;

    /**
     * The accumulated FrameTimer.frameDelta must exceed this before a frame advances.
     */
    protected int frameThreshold = 50;

    protected int speed = 0;

    protected int tickAccumulator = 0;

    /**
     * -1 means no sequence has been selected yet.
     */
    protected int sequence = -1;

    protected int frameCount = 0;

    protected int frameIndex = 0;

    protected MovingSprite frameSet = null;

    public final void setOnce(int flag)
    {
        this.loopMode = 2;
    }

    public final void setSpeed(int speed)
    {
        // Sets both fields; SpriteGroup relies on this and restores speed afterwards.
        this.frameThreshold = speed;
        this.speed = speed;
    }

    /**
     * Loads sprite frame data.
     *
     * @param resId resource id
     */
    public abstract void loadFrames(int resId);

    /**
     * Releases loaded sprite frames.
     */
    public abstract void release();

    /**
     * Advances the current animation.
     */
    protected abstract void advance();

    /**
     * Selects a sequence by index.
     *
     * @param index sequence index
     */
    public abstract void selectSequence(int index);

    public final int getFrameCount()
    {
        return this.frameCount;
    }

    /**
     * Sets the current frame.
     *
     * @param index frame index
     */
    public abstract void setFrame(int index);

    public final int getFrameIndex()
    {
        return this.frameIndex;
    }

    /**
     * Reads the current frame value.
     *
     * @return frame value
     */
    public abstract int getFrameValue();

    /**
     * Returns whether the current sequence has its flag set.
     *
     * @return flag state
     */
    public abstract boolean isFlagged();

    public final void setFrameSet(MovingSprite frameSet)
    {
        // A null set is ignored and the previous one is kept.
        if (frameSet == null)
        {
            return;
        }

        this.frameSet = frameSet;
    }
}
