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
     * States 1 to 4 are FLY, DIVE, RISE and HOVER, numbered in declaration order.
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


    public final void update2() {
        counter = 2;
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

    /**
     * The tracks form one cycle, FLY to DIVE (2) to RISE (3) to HOVER (4) and back to FLY (1), and
     * each lists only the next state. The sprite starts in FLY.
     */
    protected final void onReady() {
        image = new AnimationPlayer();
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
        state = image.getCurrentId();
        enterState(state);
    }

    public final void onUpdate() {
        if (this.image == null) {
            return;
        }
        visible = true;
        Bird bird = this;
        // FLY and RISE end on the effect's last frame. DIVE waits for a collision. HOVER ends once
        // more than 3000 of accumulated frameDelta has passed.
        if (state == STATE_FLY) {
            if (bird.effect.getFrameIndex() + 1 >= bird.effect.getFrameCount()) {
                bird.setState(2);
            }
        } else if (bird.state != STATE_DIVE) {
            if (bird.state == STATE_RISE) {
                if (bird.effect.getFrameIndex() + 1 >= bird.effect.getFrameCount()) {
                    bird.setState(4);
                }
            } else if (bird.state == STATE_HOVER) {
                bird.elapsed += FrameTimer.frameDelta;
                if (bird.elapsed > 3000) {
                    bird.setState(1);
                }
            }
        }
        checkCollisions();
        animator.updateAll();
    }

    public final void handleAction(int flags) {
    }

    /**
     * Any counter-1 sprite hit while diving is cast to Racer. The sound plays only when that
     * sprite is the current screen.
     */
    public final void onCollide(MovingSprite other, int direction) {
        switch (other.counter) {
            case 1:
                if (state == STATE_DIVE) {
                    if (other == UiManager.currentScreen) {
                        SoundManager.instance.playBoxSfx();
                    }
                    setState(3);
                    ((Racer) other).pickAction();
                }
                break;
        }
    }

    public final void onFrame() {
        // HOVER keeps the sprite hidden and skips the frame update.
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
            Bird bird = this;
            bird.state = STATE_FLY;
            bird.frame = 0;
            bird.effect.selectSequence(bird.frame);
            bird.flipped = bird.effect.isFlagged();
            return;
        }
        if (newState == STATE_DIVE) {
            Bird bird2 = this;
            bird2.state = STATE_DIVE;
            bird2.frame = 1;
            bird2.effect.selectSequence(bird2.frame);
            bird2.flipped = bird2.effect.isFlagged();
            return;
        }
        if (newState == STATE_RISE) {
            Bird bird3 = this;
            bird3.state = STATE_RISE;
            bird3.frame = 2;
            bird3.effect.selectSequence(bird3.frame);
            bird3.flipped = bird3.effect.isFlagged();
            return;
        }
        // HOVER sets no frame. It hides the sprite and restarts the timer that onUpdate checks.
        if (newState == STATE_HOVER) {
            Bird bird4 = this;
            bird4.state = STATE_HOVER;
            bird4.visible = false;
            bird4.elapsed = 0;
        }
    }

    /**
     * Bird has no exit hook. Only the new state's entry runs, and only on a real change.
     */
    private void setState(int newState) {
        int oldState = image.getCurrentId();
        state = image.transitionTo(newState);
        if (state != oldState) {
            enterState(state);
        }
    }
}
