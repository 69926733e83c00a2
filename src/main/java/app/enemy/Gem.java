package app.enemy;

import app.sprite.MovingSprite;
import app.sprite.ResourceSprite;
import app.anim.AnimationPlayer;
import app.anim.FrameTrack;

public final class Gem
        extends ResourceSprite {

    /**
     * Post-increment gives STATE_IDLE the value 1 and leaves stateCounter at 2.
     */
    private static byte stateCounter = 1;
    private static byte STATE_IDLE = stateCounter++;
    private int state = 0;
    private int frame = 0;

    public Gem () {
    }


    public final void setup() {
        // Kind 12 with collision mask 1. Collisions are checked, but onCollide does nothing.
        kind = 12;
        register(1);
        initVectors((byte) 2);
        setDefaultSize(32, 32, 0);
        setHitRadius(16384);
    }

    protected final void onLoaded() {
        effect.setOnce(2);
        effect.setSpeed(120);
        animator.disable();
    }

    public final void onUpdate() {
        if (this.image == null) {
            return;
        }
        visible = true;
        checkCollisions();
        animator.updateAll();
    }

    /**
     * A single track with no transitions, so the sprite never leaves STATE_IDLE. state holds the
     * track id.
     */
    protected final void onReady() {
        image = new AnimationPlayer();
        FrameTrack track = new FrameTrack(STATE_IDLE, 0);
        image.addTrack(track);
        image.switchTrack(STATE_IDLE);
        state = image.getCurrentId();
        if (state == STATE_IDLE) {
            state = STATE_IDLE;
            frame = 0;
            effect.selectSequence(0);
            flipped = effect.isFlagged();
        }
    }

    public final void handleAction(int flags) {
    }

    public final void onCollide(MovingSprite other, int direction) {
    }

    public final void onFrame() {
        // The frame is pinned to 0 on every frame.
        scaleByDistance();
        effect.selectSequence(0);
        flipped = effect.isFlagged();
    }
}
