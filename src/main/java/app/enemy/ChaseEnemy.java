/*
 * Runs an enemy sprite through idle, alert and escape states whose ids double as animation track
 * ids. onReady builds one track per state and switches to escape. onUpdate moves idle to alert
 * once the idle animation has played out, and alert to escape after more than 1800 accumulated
 * frame-delta units. A racer collision returns it to idle. Each change goes through transitionTo,
 * which runs exitState and enterState only when the player lands on a different track.
 */
package app.enemy;

import app.anim.AnimationPlayer;
import app.anim.FrameTrack;
import app.engine.FrameTimer;
import app.sprite.MovingSprite;
import app.sprite.ResourceSprite;

public final class ChaseEnemy extends ResourceSprite {

    // States

    private static byte stateCounter = 1;
    /**
     * Post-increment makes these 1, 2 and 3 in declaration order; reordering the lines changes the
     * ids shared with the tracks built in onReady.
     */
    private static final byte STATE_IDLE   = stateCounter++;
    private static final byte STATE_ALERT  = stateCounter++;
    private static final byte STATE_ESCAPE = stateCounter++;


    // Animation frames
    private static final int FRAME_IDLE   = 0;

    private ChaseEnemy self = null;
    /**
     * 0 matches none of the states, so onUpdate runs no state logic until onReady sets a real
     * state.
     */
    private int state = 0;
    private int animFrame = 0;
    private boolean escaping = false;
    private int alertTicks = 0;

    public ChaseEnemy() {
        self = this;
    }

    public void setup() {
        kind = 5;
        register(1);
        initVectors((byte) 2);
        setDefaultSize(32, 32, 0);
        setHitRadius(20480);
    }

    protected void onLoaded() {
        effect.setOnce(2);
        effect.setSpeed(60);
        animator.disable();
    }

    public void onUpdate() {
        if (image == null) {
            return;
        }
        visible = true;
        if (state == STATE_IDLE) {
            // Leave the idle state once its animation has played through
            if (effect.getFrameIndex() + 1 >= effect.getFrameCount()) {
                transitionTo(STATE_ALERT);
            }
        } else if (state == STATE_ALERT) {
            alertTicks += FrameTimer.frameDelta;
            // alertTicks is reset to 0 in enterState, so this counts only the time spent in the
            // current alert phase.
            if (alertTicks > 1800) {
                transitionTo(STATE_ESCAPE);
            }
        }
        checkCollisions();
        animator.updateAll();
        if (escaping) visible = false;

    }

    protected void onReady() {
        image = new AnimationPlayer();

        FrameTrack idleTrack = new FrameTrack(STATE_IDLE, 1);
        idleTrack.put(2, STATE_ALERT);
        image.addTrack(idleTrack);

        FrameTrack alertTrack = new FrameTrack(STATE_ALERT, 1);
        alertTrack.put(3, STATE_ESCAPE);
        image.addTrack(alertTrack);

        FrameTrack escapeTrack = new FrameTrack(STATE_ESCAPE, 1);
        escapeTrack.put(1, STATE_IDLE);
        image.addTrack(escapeTrack);

        // Runs exit logic for the player's initial track before switching, so escaping is cleared
        // if that id is the escape state.
        exitState(image.getCurrentId());
        image.switchTrack(STATE_ESCAPE);
        // state is read back from the player rather than taken from the requested id, so
        // enterState follows whatever track switchTrack actually selected.
        state = image.getCurrentId();
        enterState(state);

    }

    public void handleAction(int eventCode) {
    }

    /** Ignored. */
    public void onCollide(MovingSprite other, int tag) {
    }

    /** Shows the current animation frame unless escaping. */
    public void onFrame() {
        if (state == STATE_ESCAPE) return;
        scaleByDistance();
        effect.selectSequence(animFrame);
        this.flipped = effect.isFlagged();
    }

    /** Returns to the idle state and passes this enemy to the racer. */
    public void onRacerCollide(Racer player) {
        transitionTo(STATE_IDLE);
        if (player != null) {
            player.placeAhead(this, 1, 200);
        }
    }

    /** Hands this enemy to the sprite pool. */
    public void draw() {
        SpritePool.instance.release(self);
    }

    private void enterState(int newState) {
        if (newState == STATE_IDLE) {
            state = STATE_IDLE;
            animFrame = FRAME_IDLE;
            effect.selectSequence(animFrame);
            this.flipped = effect.isFlagged();
        } else if (newState == STATE_ALERT) {
            state = STATE_ALERT;
            animFrame = 1;
            effect.selectSequence(animFrame);
            this.flipped = effect.isFlagged();
            alertTicks = 0;
        } else if (newState == STATE_ESCAPE) {
            state = STATE_ESCAPE;
            // Escape hands the enemy back to the pool; the flag hides it at the end of onUpdate,
            // and exitState clears it when leaving escape.
            SpritePool.instance.release(self);
            escaping = true;
        }
    }

    private void exitState(int oldState) {
        if (oldState == STATE_ESCAPE) {
            escaping = false;
        }
    }

    /**
     * image.transitionTo returns the track it ends on; when that equals the previous one, neither
     * exit nor enter logic runs, so alertTicks is not reset and the pool release is not repeated.
     */
    private void transitionTo(int targetState) {
        int prevState = image.getCurrentId();
        state = image.transitionTo(targetState);
        if (state != prevState) {
            exitState(prevState);
            enterState(state);
        }
    }
}
