/*
 * Keeps one sprite, created through respawn, that rests hidden in HURT. After restart moves it to
 * IDLE, it plays sequence 0 once and drops back to HURT when the sequence ends. The two tracks
 * built in onReady link IDLE and HURT to each other. fired works as the visibility switch:
 * entering HURT sets it and leaving HURT clears it. release hides the sprite while it is set and
 * pins its screen position to the camera target's.
 */
package app.enemy;

import app.sprite.MovingSprite;
import app.sprite.ResourceSprite;
import app.anim.AnimationPlayer;
import app.anim.FrameTrack;
import app.asset.Assets;
import app.engine.UiManager;

public final class Player2
        extends ResourceSprite {

    /**
     * Set by respawn, replaced on each call, and left null when Assets has no kind-13 sprite.
     */
    public static Player2 instance = null;

    private static byte phaseCounter = 1;
    private static final byte STATE_IDLE = phaseCounter++;
    private static final byte STATE_HURT = phaseCounter++;
    private int state = 0;
    private int hitTimer = 0;
    private boolean fired = false;

    public Player2 () {
    }


    public final void setup() {
        // Kind 13 is the same id respawn requests from Assets.
        kind = 13;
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
        if (state == STATE_IDLE) {
            // With a 4-frame sequence, reaching index 3 (3 + 1 >= 4) sends the sprite back to
            // HURT.
            if (effect.getFrameIndex() + 1 >= effect.getFrameCount()) {
                setState(2);
            }
        }
        animator.updateAll();
    }

    /**
     * Hidden while fired is set, which happens on entry to HURT. Takes the camera target sprite's
     * screen position before the base release.
     */
    public final void release() {
        visible = !fired;
        if (UiManager.cameraTarget != null) {
            screenX = ((ResourceSprite) UiManager.cameraTarget).screenX;
            screenY = ((ResourceSprite) UiManager.cameraTarget).screenY;
        }
        super.release();
    }

    protected final void onReady() {
        image = new AnimationPlayer();
        FrameTrack track = new FrameTrack(STATE_IDLE, 1);
        track.put(2, STATE_HURT);
        image.addTrack(track);
        track = new FrameTrack(STATE_HURT, 1);
        track.put(1, STATE_IDLE);
        image.addTrack(track);
        // Runs the exit step for the player's initial track first, so fired is cleared only if
        // that track was HURT. Entering HURT then sets it and the sprite starts hidden.
        exitState(image.getCurrentId());
        image.switchTrack(STATE_HURT);
        state = image.getCurrentId();
        enterState(state);
    }

    public final void handleAction(int flags) {
    }

    public final void onCollide(MovingSprite other, int direction) {
    }

    /**
     * Forces HURT, attaches to the camera target and resets the position.
     */
    public final void draw() {
        setState(2);
        setParent(UiManager.cameraTarget);
        setPosition(0, 0, 0);
    }

    public final void restart() {
        setState(1);
    }

    public static void respawn() {
        if (instance != null) {
            // The previous instance gets one more update() and is dropped before the new sprite is
            // fetched.
            instance.update();
            instance = null;
        }
        instance = (Player2) Assets.instance.getSprite(13);
        if (instance == null) {
            return;
        }
        instance.objectId = 1633907563;
        instance.layer = 1;
        instance.handleEvent(instance.objectId);
    }

    private void enterState(int newState) {
        if (newState == STATE_IDLE) {
            state = STATE_IDLE;
            hitTimer = 0;
            effect.selectSequence(0);
            flipped = effect.isFlagged();
            return;
        }
        if (newState == STATE_HURT) {
            state = STATE_HURT;
            fired = true;
        }
    }

    private void exitState(int oldState) {
        if (oldState == STATE_HURT) {
            fired = false;
        }
    }

    private void setState(int newState) {
        int oldState = image.getCurrentId();
        state = image.transitionTo(newState);
        if (state != oldState) {
            // Exit runs before entry: moving from HURT to IDLE clears fired, then selects sequence
            // 0.
            exitState(oldState);
            enterState(state);
        }
    }
}
