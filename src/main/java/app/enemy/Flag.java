package app.enemy;

import app.sprite.MovingSprite;
import app.sprite.ResourceSprite;
import app.anim.AnimationPlayer;
import app.anim.FrameTrack;

public final class Flag
        extends ResourceSprite {

    /**
     * Post-increment gives STATE_B the value 1 and leaves STATE_A at 2.
     */
    private static byte STATE_A = 1;
    private static byte STATE_B = STATE_A++;
    private int timer = 0;
    private int frame = 0;

    public Flag () {
    }


    public final void update2() {
        // Counter 11 with collision mask 1. Collisions are checked, but onCollide does nothing.
        counter = 11;
        register(1);
        initVectors((byte) 2);
        setDefaultSize(32, 32, 0);
        setSpeed(16384);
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
     * A single track with no transitions, so the sprite never leaves STATE_B. timer holds the
     * track id.
     */
    protected final void onReady() {
        image = new AnimationPlayer();
        FrameTrack track = new FrameTrack(STATE_B, 0);
        image.addTrack(track);
        image.switchTrack(STATE_B);
        timer = image.getCurrentId();
        if (timer == STATE_B) {
            Flag owner = this;
            owner.timer = STATE_B;
            owner.frame = 0;
            owner.effect.selectSequence(0);
            owner.flipped = owner.effect.isFlagged();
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
