/*
 * Keeps one pop-up sprite, created through spawnBonus, that rests hidden in DONE. It plays
 * sequence 0 or 1 once when onSignal asks for A or B, then returns to DONE by itself. The tracks
 * built in onReady only link A and B to DONE, and DONE back to A or B. collected works as the
 * visibility switch: entering DONE sets it and leaving DONE clears it. release hides the sprite
 * while it is set and pins its screen position to the camera target's. draw forces DONE and
 * reattaches the sprite to the camera target.
 */
package app.enemy;

import app.sprite.MovingSprite;
import app.sprite.ResourceSprite;
import app.anim.AnimationPlayer;
import app.anim.FrameTrack;
import app.asset.Assets;
import app.engine.UiManager;

public final class Bonus
        extends ResourceSprite {

    /**
     * Set by spawnBonus, replaced on each call, and left null when Assets has no kind-14 sprite.
     */
    public static Bonus instance = null;

    private static byte phaseCounter = 1;
    private static final byte STATE_A = phaseCounter++;
    private static final byte STATE_B = phaseCounter++;
    private static final byte STATE_DONE = phaseCounter++;
    private int state = 0;
    private int frame = 0;
    private boolean collected = false;

    public Bonus () {
    }


    public final void setup() {
        // Kind 14 is the id spawnBonus requests from Assets.
        kind = 14;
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
        if (state == STATE_A) {
            if (effect.getFrameIndex() + 1 >= effect.getFrameCount()) {
                setState(3);
            }
        } else if (state == STATE_B) {
            if (effect.getFrameIndex() + 1 >= effect.getFrameCount()) {
                setState(3);
            }
        }
        animator.updateAll();
    }

    /**
     * Hidden while collected is set, which happens on entry to DONE. Takes the camera target
     * sprite's screen position before the base release.
     */
    public final void release() {
        visible = !collected;
        if (UiManager.cameraTarget != null) {
            screenX = ((ResourceSprite) UiManager.cameraTarget).screenX;
            screenY = ((ResourceSprite) UiManager.cameraTarget).screenY;
        }
        super.release();
    }

    protected final void onReady() {
        image = new AnimationPlayer();
        FrameTrack track = new FrameTrack(STATE_A, 1);
        track.put(3, STATE_DONE);
        image.addTrack(track);
        track = new FrameTrack(STATE_B, 1);
        track.put(3, STATE_DONE);
        image.addTrack(track);
        track = new FrameTrack(STATE_DONE, 2);
        track.put(1, STATE_A);
        track.put(2, STATE_B);
        image.addTrack(track);
        // Runs the exit step for the player's initial track before switching to DONE, so collected
        // is cleared only if that track was DONE. Entering DONE then sets it, so the sprite starts
        // hidden.
        exitState(image.getCurrentId());
        image.switchTrack(STATE_DONE);
        state = image.getCurrentId();
        enterState(state);
    }

    public final void handleAction(int flags) {
    }

    public final void onCollide(MovingSprite other, int direction) {
    }

    /**
     * Forces DONE, attaches to the camera target and resets the position.
     */
    public final void draw() {
        setState(3);
        setParent(UiManager.cameraTarget);
        setPosition(0, 0, 0);
    }

    public final void onSignal(int signal) {
        if (signal == 1) {
            setState(1);
        } else if (signal == 2) {
            setState(2);
        }
    }

    public static void spawnBonus() {
        // The previous instance gets one more update() and is dropped before a new sprite is
        // fetched.
        if (instance != null) {
            instance.update();
            instance = null;
        }
        instance = (Bonus) Assets.instance.getSprite(14);
        if (instance == null) {
            return;
        }
        instance.objectId = 1633908596;
        instance.layer = 1;
        instance.handleEvent(instance.objectId);
    }

    private void enterState(int newState) {
        if (newState == STATE_A) {
            state = STATE_A;
            frame = 0;
            effect.selectSequence(frame);
            // Rewinding to frame 0 makes the completion check in onUpdate wait for a full pass
            // through the sequence.
            effect.setFrame(0);
            flipped = effect.isFlagged();
            return;
        }
        if (newState == STATE_B) {
            state = STATE_B;
            frame = 1;
            effect.selectSequence(frame);
            effect.setFrame(0);
            flipped = effect.isFlagged();
            return;
        }
        if (newState == STATE_DONE) {
            state = STATE_DONE;
            collected = true;
        }
    }

    private void exitState(int oldState) {
        if (oldState == STATE_DONE) {
            collected = false;
        }
    }

    private void setState(int newState) {
        int oldState = image.getCurrentId();
        state = image.transitionTo(newState);
        if (state != oldState) {
            // Exit runs before entry, so moving from DONE to A first clears collected and then
            // selects the sequence.
            exitState(oldState);
            enterState(state);
        }
    }
}
