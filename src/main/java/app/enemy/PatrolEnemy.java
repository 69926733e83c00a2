package app.enemy;

import app.sprite.MovingSprite;
import app.sprite.ResourceSprite;
import app.anim.AnimationPlayer;
import app.anim.FrameTrack;
import app.math.MathUtil;
import app.math.Vec3;
import app.scene.node.Group;
import app.state.LoaderThread;
import app.engine.FrameTimer;
import app.engine.Ticker;
import app.engine.UiManager;
import app.audio.SoundManager;

/**
 * Pooled enemy that follows consecutive waypoint pairs of the world path, and is attached to a
 * target Racer.
 */
public final class PatrolEnemy
        extends ResourceSprite {

    /**
     * Kept so that pool release and detaching from the parent can pass this sprite.
     */
    private PatrolEnemy self = null;

    /**
     * Post-increment numbers PATROL 1, CHASE 2 and DEAD 3.
     */
    private static byte STATE_ANY = 1;
    private static final byte STATE_PATROL = STATE_ANY++;
    private static final byte STATE_CHASE = STATE_ANY++;
    private static final byte STATE_DEAD = STATE_ANY++;
    private int state = 0;

    private static byte FLAG_A = 0;
    private static byte FLAG_B = 1;

    private int frame = 0;

    /**
     * SPEED_SLOW, SPEED_FAST and SPEED_TURN are used as setState requests. Through the tracks in
     * getTop they mean PATROL, CHASE and DEAD.
     */
    private static byte SPEED_SLOW = 1;
    private static byte SPEED_FAST = 2;

    private static byte SPEED_TURN = 3;
    private int angle = 0;
    private short waypointA = 0;
    private short waypointB = 1;
    private short[][] path = null;
    private Vec3 fromPoint = new Vec3(true);
    private Vec3 toPoint = new Vec3(true);

    public Racer target = null;

    public boolean done = false;

    private int stateTime = 0;

    public PatrolEnemy() {
        new Ticker();
        this.self = this;
    }


    public final void update2() {
        // Counter 3 is what SpritePool.acquire(2) searches for.
        counter = 3;
        register(1);
        initVectors((byte) 2);
        setDefaultSize(32, 32, 0);
        setSpeed(61440);
    }

    protected final void onLoaded() {
        effect.setOnce(2);
        effect.setSpeed(100);
        animator.disable();
    }

    /**
     * PATROL may go to CHASE or DEAD, CHASE only to DEAD, and DEAD only to PATROL. Starting in
     * DEAD runs its entry, which frees the pool slot and sets done.
     */
    protected final void onReady() {
        image = new AnimationPlayer();
        FrameTrack track = new FrameTrack(STATE_PATROL, 2);
        track.put(SPEED_FAST, STATE_CHASE);
        track.put(SPEED_TURN, STATE_DEAD);
        image.addTrack(track);
        track = new FrameTrack(STATE_CHASE, 1);
        track.put(SPEED_TURN, STATE_DEAD);
        image.addTrack(track);
        track = new FrameTrack(STATE_DEAD, 1);
        track.put(SPEED_SLOW, STATE_PATROL);
        image.addTrack(track);
        exitState(image.getCurrentId());
        image.switchTrack(STATE_DEAD);
        state = image.getCurrentId();
        enterState(state);
    }

    public final void onUpdate() {
        if (this.image == null) {
            return;
        }
        visible = true;
        PatrolEnemy enemy = this;
        // Fixed-point movement, 11 fractional bits.
        int cosV = enemy.angle * MathUtil.sin(enemy.damage);
        // angle scales the velocity: dx takes sin and dz takes cos of damage. With a sin result of
        // 1024, 180 * 1024 >> 11 = 90.
        int sinV = enemy.angle * MathUtil.cos(enemy.damage);
        int dx = cosV >> 11;
        int dz = sinV >> 11;
        enemy.heading.setSpeed(dx);
        enemy.heading.setSlide(dz);
        move();
        enemy = this;
        if (enemy.state == STATE_PATROL) {
            PatrolEnemy patroller = enemy;
            // After more than 5000 of frameDelta in PATROL, CHASE is requested.
            patroller.stateTime = patroller.stateTime + FrameTimer.frameDelta;
            if (patroller.stateTime > 5000) {
                patroller.setState(SPEED_FAST);
            }
            PatrolEnemy enemyCtx = patroller;
            // The path is read lazily after DEAD has cleared it. Row columns 0 and 1 are x and z,
            // moved to 11-bit fixed point by << 11.
            if (enemyCtx.path == null) {
                enemyCtx.path = LoaderThread.world.frames;
                enemyCtx.fromPoint.x = enemyCtx.path[enemyCtx.waypointA][0] << 11;
                enemyCtx.fromPoint.z = enemyCtx.path[enemyCtx.waypointA][1] << 11;
                enemyCtx.toPoint.x = enemyCtx.path[enemyCtx.waypointB][0] << 11;
                enemyCtx.toPoint.z = enemyCtx.path[enemyCtx.waypointB][1] << 11;
            }
            long aLenSq = 0;
            long bLenSq = 0;
            long dAx = 0;
            long dAz = 0;
            long dBx = 0;
            long dBz = 0;
            dAx = enemyCtx.position.x - enemyCtx.fromPoint.x;
            dAz = enemyCtx.position.z - enemyCtx.fromPoint.z;
            // Products are taken in long because coordinates are already scaled by 2048. 100 units
            // is 204800, and its square, about 4.2e10, exceeds int. Each product is shifted back
            // to keep 11 fractional bits.
            aLenSq = ((dAx * dAx) >> 11) + ((dAz * dAz) >> 11);
            dBx = enemyCtx.position.x - enemyCtx.toPoint.x;
            dBz = enemyCtx.position.z - enemyCtx.toPoint.z;
            bLenSq = ((dBx * dBx) >> 11) + ((dBz * dBz) >> 11);
            // Column 2, squared, is scaled to match aLenSq. For example 4 gives 16 << 11 = 32768.
            long tolerance = (long) (enemyCtx.path[enemyCtx.waypointA][2] * enemyCtx.path[enemyCtx.waypointA][2]) << 11;
            // Advance to the next waypoint pair once closer to the target point than to the start.
            if (aLenSq > bLenSq + tolerance) {
                // Both indices wrap to 0 on their own, so the last pair is (last row, row 0).
                enemyCtx.waypointA = (short) (enemyCtx.waypointA + 1);
                enemyCtx.waypointB = (short) (enemyCtx.waypointB + 1);
                if (enemyCtx.waypointA >= enemyCtx.path.length) {
                    enemyCtx.waypointA = 0;
                }
                if (enemyCtx.waypointB >= enemyCtx.path.length) {
                    enemyCtx.waypointB = 0;
                }
                enemyCtx.fromPoint.x = enemyCtx.path[enemyCtx.waypointA][0] << 11;
                enemyCtx.fromPoint.z = enemyCtx.path[enemyCtx.waypointA][1] << 11;
                enemyCtx.toPoint.x = enemyCtx.path[enemyCtx.waypointB][0] << 11;
                enemyCtx.toPoint.z = enemyCtx.path[enemyCtx.waypointB][1] << 11;
            }
            PatrolEnemy slime = enemyCtx;
            // The heading resets to the waypoint's column 3 every frame and is nudged by 10
            // according to the side of the segment. Exactly on the line there is no nudge.
            slime.damage = slime.path[slime.waypointA][3];
            long side = MovingSprite.edgeSide(slime.fromPoint, slime.toPoint, slime.position);
            if (side < 0) {
                slime.damage -= 10;
            } else {
                if (side > 0) {
                    slime.damage += 10;
                }
            }
        } else {
            if (enemy.state == STATE_CHASE) {
                PatrolEnemy enemyPtr = enemy;
                enemyPtr.stateTime = enemyPtr.stateTime + FrameTimer.frameDelta;
                // CHASE lasts just over 800 of frameDelta, then DEAD is requested.
                if (enemyPtr.stateTime > 800) {
                    enemyPtr.setState(SPEED_TURN);
                }
            }
        }
        checkCollisions();
        animator.updateAll();
        // done hides the sprite after the update, even though visible was set to true above.
        if (done) {
            visible = false;
        }
    }

    public final void handleAction(int flags) {
    }

    public final void onCollide(MovingSprite other, int direction) {
        switch (other.counter) {
            case 1:
                // Only the attached target counts. The enemy is reparented under it and snapped to
                // its x and z. CHASE is requested only while the target's y is 0.
                if (target != null && target == other) {
                    setParent((Group) other);
                    other.addChild(this);
                    position.x = other.position.x;
                    position.z = other.position.z;
                    if (other == UiManager.currentScreen) {
                        SoundManager.instance.playBulletSfx();
                    }
                    if (target.position.y == 0) {
                        setState(SPEED_FAST);
                    }
                }
                break;
        }
    }

    public final void onFrame() {
        if (state == STATE_DEAD) {
            visible = false;
            return;
        }
        scaleByDistance();
        effect.selectSequence(frame);
        flipped = effect.isFlagged();
    }

    /**
     * The target is useAsBase's previous Racer, not useAsBase itself. When that is null, nothing
     * else changes.
     */
    public final void attachTo(Racer useAsBase, short waypointA, short waypointB) {
        target = useAsBase.getRacerAhead();
        if (target == null) {
            return;
        }
        // Placed 10 sin and cos steps along the racer's heading. Then PATROL is requested, which
        // only the DEAD track accepts.
        position.x = useAsBase.position.x + 10 * MathUtil.sin(useAsBase.damage);
        position.z = useAsBase.position.z + 10 * MathUtil.cos(useAsBase.damage);

        damage = useAsBase.damage;
        this.waypointA = waypointA;
        this.waypointB = waypointB;
        path = LoaderThread.world.frames;
        fromPoint.x = path[this.waypointA][0] << 11;
        fromPoint.z = path[this.waypointA][1] << 11;
        toPoint.x = path[this.waypointB][0] << 11;
        toPoint.z = path[this.waypointB][1] << 11;
        setState(SPEED_SLOW);
    }

    /**
     * Frees the slot, then requests DEAD, whose entry releases again. Clearing an already clear
     * bit changes nothing.
     */
    public final void draw() {
        SpritePool.instance.release(this.self);
        setState(SPEED_TURN);
    }

    private void enterState(int newState) {
        if (newState == STATE_PATROL) {
            PatrolEnemy p = this;
            p.state = STATE_PATROL;
            p.frame = 0;
            p.effect.selectSequence(p.frame);
            p.flipped = p.effect.isFlagged();
            p.angle = 180;
            p.stateTime = 0;
            return;
        }
        if (newState == STATE_CHASE) {
            PatrolEnemy p2 = this;
            p2.state = STATE_CHASE;
            p2.frame = FLAG_B;
            p2.effect.selectSequence(p2.frame);
            p2.flipped = p2.effect.isFlagged();
            p2.angle = 0;
            p2.stateTime = 0;
            return;
        }
        // Drops target and path, detaches from any parent, frees the pool slot and sets done so
        // that onUpdate hides the sprite.
        if (newState == STATE_DEAD) {
            PatrolEnemy p3 = this;
            p3.state = STATE_DEAD;
            p3.target = null;
            p3.path = null;
            Group parent = (ResourceSprite) p3.self.getParent();
            if (parent != null) {
                parent.removeChild(p3.self);
            }
            SpritePool.instance.release(p3.self);
            p3.done = true;
            p3.angle = 0;
        }
    }

    private void exitState(int oldState) {
        // Leaving DEAD clears done, so the sprite shows again.
        if (oldState == STATE_DEAD) {
            PatrolEnemy p = this;
            p.done = false;
        }
    }

    private void setState(int newState) {
        int oldState = image.getCurrentId();
        state = image.transitionTo(newState);
        if (state != oldState) {
            exitState(oldState);
            enterState(state);
        }
    }
}
