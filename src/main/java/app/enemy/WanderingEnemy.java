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
    private static byte stateCounter = 1;

    /**
     * Post-increment gives this id the value 1 and moves the counter to 2. The track created and
     * switched to in onReady both use this id, so they always match.
     */
    private static final byte STATE_IDLE = stateCounter++;

    private int state = 0;
    private int frame = 0;

    /** Sets up the sprite's type, facing, frame size and flags. */
    public void setup() {
        kind = 9;
        register(1);
        initVectors((byte) 2);
        setDefaultSize(32, 32, 0);
        setHitRadius(16384);
    }

    /** Configures the frame animation and starts the animator. */
    protected void onLoaded() {
        effect.setOnce(2);
        effect.setSpeed(120);
        animator.disable();
    }

    /** Per-frame update: check collisions, animate. */
    public void onUpdate() {
        // image is set in onReady; while it is still null, nothing is made visible, collided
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
        FrameTrack idleTrack = new FrameTrack(STATE_IDLE, 0);

        image.addTrack(idleTrack);

        image.switchTrack(STATE_IDLE);
        this.state = image.getCurrentId();
        // Sequence 0 is shown only if switchTrack actually left the player on this track.
        if (this.state == STATE_IDLE) {
            this.state = STATE_IDLE;
            this.frame = 0;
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
