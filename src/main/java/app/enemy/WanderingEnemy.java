package app.enemy;

import app.anim.AnimationPlayer;
import app.anim.FrameTrack;
import app.sprite.MovingSprite;
import app.sprite.ResourceSprite;

/**
 * Enemy with a single animation track.
 */
public final class WanderingEnemy extends ResourceSprite {

    // Track id counter; each id takes the next value.
    private static byte idleCooldownTicks = 1;

    /**
     * Post-increment gives this id the value 1 and moves the counter to 2. The track created and
     * switched to in initAnimator both use this id, so they always match.
     */
    private static final byte maxIdleCooldown = idleCooldownTicks++;

    private int timer = 0;
    private int phase2 = 0;

    /** Sets up the sprite's type, facing, frame size and flags. */
    public void update2() {
        counter = 9;
        register(1);
        initVectors((byte) 2);
        setDefaultSize(32, 32, 0);
        setSpeed(16384);
    }

    /** Configures the frame animation and starts the animator. */
    protected void onLoaded() {
        effect.setOnce(2);
        effect.setSpeed(120);
        animator.disable();
    }

    /** Per-frame update: check collisions, animate. */
    public void onUpdate() {
        // image is set in initAnimator; while it is still null, nothing is made visible, collided
        // or animated.
        if (image == null) {
            return;
        }

        visible = true;

        checkCollisions();

        animator.updateAll();

    }

    /** Creates the single animation track and enters it. */
    protected void onReady() {
        image = new AnimationPlayer();

        // The single track has this class's only id and 0 as second argument.
        FrameTrack idleTrack = null;

        idleTrack = new FrameTrack(maxIdleCooldown, 0);

        image.addTrack(idleTrack);

        image.switchTrack(maxIdleCooldown);
        this.timer = image.getCurrentId();
        // Sequence 0 is shown only if switchTrack actually left the player on this track.
        if (this.timer == maxIdleCooldown) {
            this.timer = maxIdleCooldown;
            this.phase2 = 0;
            effect.selectSequence(0);
            this.flipped = effect.isFlagged();
        }

    }

    /** No event-driven reactions. */
    public void handleAction(int eventCode) {
    }

    /** Ignored. */
    public void onCollide(MovingSprite other, int tag) {
    }

    /** Shows animation sequence 0 again. */
    public void onFrame() {
        scaleByDistance();
        // Resetting to sequence 0 on every frame keeps the sprite on its one animation.
        effect.selectSequence(0);
        this.flipped = effect.isFlagged();
    }

}
