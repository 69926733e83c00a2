/*
 * Runs a sprite through a repeating cycle of fly, dive, rise and hover. Its AnimationPlayer
 * tracks, built in onReady, decide where each setState request leads. onUpdate drives the timed
 * exits: fly and rise end when the effect sequence reaches its last frame, and hover ends once
 * more than 3000 frameDelta has accumulated. Dive has no timed exit and ends only in onCollide,
 * when a kind-1 sprite is hit. enterState picks effect sequence 0, 1 or 2 for fly, dive and rise,
 * and hides the sprite for hover.
 */
package app.enemy;

import app.sprite.MovingSprite;
import app.sprite.ResourceSprite;
import app.anim.AnimationPlayer;
import app.anim.FrameTrack;
import app.engine.FrameTimer;
import app.engine.UiManager;
import app.audio.SoundManager;

public final class Bird
        extends ResourceSprite {

    /**
     * Post-increment numbers the states 1 to 4 in declaration order, so the literals 1 to 4 passed
     * to setState are these track ids.
     */
    private static byte stateCounter = 1;
    private static final byte STATE_FLY = stateCounter++;
    private static final byte STATE_DIVE = stateCounter++;
    private static final byte STATE_RISE = stateCounter++;
    private static final byte STATE_HOVER = stateCounter++;
    private int state = 0;
    private int frame = 0;
    private int elapsed = 0;

    public Bird () {
    }


    public final void setup() {
        kind = 2;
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

    protected final void onReady() {
        image = new AnimationPlayer();
        // The four tracks chain request 2 to dive, 3 to rise, 4 to hover and 1 back to fly, with
        // one request per track.
        FrameTrack track = new FrameTrack(STATE_FLY, 1);
        track.put(2, STATE_DIVE);
        image.addTrack(track);
        track = new FrameTrack(STATE_DIVE, 1);
        track.put(3, STATE_RISE);
        image.addTrack(track);
        track = new FrameTrack(STATE_RISE, 1);
        track.put(4, STATE_HOVER);
        image.addTrack(track);
        track = new FrameTrack(STATE_HOVER, 1);
        track.put(1, STATE_FLY);
        image.addTrack(track);
        image.switchTrack(STATE_FLY);
        // Reads the id back from the player, so state matches whatever switchTrack actually
        // selected before enterState runs.
        state = image.getCurrentId();
        enterState(state);
    }

    public final void onUpdate() {
        if (this.image == null) {
            return;
        }
        visible = true;
        if (state == STATE_FLY) {
            // The transition fires on the last frame rather than after it: with 6 frames, index 5
            // gives 5 + 1 >= 6.
            if (effect.getFrameIndex() + 1 >= effect.getFrameCount()) {
                setState(2);
            }
        } else if (state != STATE_DIVE) {
            if (state == STATE_RISE) {
                if (effect.getFrameIndex() + 1 >= effect.getFrameCount()) {
                    setState(4);
                }
            } else if (state == STATE_HOVER) {
                elapsed += FrameTimer.frameDelta;
                // With a frameDelta of 50 per update, the sixty-first hovering update brings
                // elapsed to 3050 and returns the bird to fly.
                if (elapsed > 3000) {
                    setState(1);
                }
            }
        }
        checkCollisions();
        animator.updateAll();
    }

    public final void handleAction(int flags) {
    }

    /**
     * Any kind-1 sprite hit while diving is cast to Racer. The sound plays only when that
     * sprite is the camera target.
     */
    public final void onCollide(MovingSprite other, int direction) {
        switch (other.kind) {
            case 1:
                if (state == STATE_DIVE) {
                    if (other == UiManager.cameraTarget) {
                        SoundManager.instance.playBoxSfx();
                    }
                    setState(3);
                    ((Racer) other).pickAction();
                }
                break;
        }
    }

    public final void onFrame() {
        // Hover skips scaling and sequence selection and clears visible, which onUpdate sets back
        // to true on its next call.
        if (state == STATE_HOVER) {
            visible = false;
            return;
        }
        scaleByDistance();
        effect.selectSequence(frame);
        flipped = effect.isFlagged();
    }

    private void enterState(int newState) {
        if (newState == STATE_FLY) {
            state = STATE_FLY;
            frame = 0;
            effect.selectSequence(frame);
            flipped = effect.isFlagged();
            return;
        }
        if (newState == STATE_DIVE) {
            state = STATE_DIVE;
            frame = 1;
            effect.selectSequence(frame);
            flipped = effect.isFlagged();
            return;
        }
        if (newState == STATE_RISE) {
            state = STATE_RISE;
            frame = 2;
            effect.selectSequence(frame);
            flipped = effect.isFlagged();
            return;
        }
        if (newState == STATE_HOVER) {
            state = STATE_HOVER;
            visible = false;
            elapsed = 0;
        }
    }

    /**
     * enterState runs only when the id returned by transitionTo differs from the id before the
     * call, so a request that leaves the track unchanged resets nothing.
     */
    private void setState(int newState) {
        int oldState = image.getCurrentId();
        state = image.transitionTo(newState);
        if (state != oldState) {
            enterState(state);
        }
    }
}
