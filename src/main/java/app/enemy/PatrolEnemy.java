/*
 * A pooled enemy that, once attachTo starts it, follows the shared waypoint path and latches onto
 * the racer ahead. Its AnimationPlayer tracks allow patrol to move to chase or dead, chase to
 * dead, and dead back to patrol. onReady starts it in dead. Patrol moves at speed 180, steering
 * between the current pair of waypoints, and requests chase after 5000 frameDelta. Chase stands
 * still and requests dead after 800. Entering dead detaches the sprite from its parent, returns
 * its SpritePool slot and sets done, which hides it.
 */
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

public final class PatrolEnemy
        extends ResourceSprite {

    /**
     * The same object as this, kept so enterState and draw can hand the sprite to the pool.
     */
    private PatrolEnemy self = null;

    private static byte stateCounter = 1;
    private static final byte STATE_PATROL = stateCounter++;
    private static final byte STATE_CHASE = stateCounter++;
    private static final byte STATE_DEAD = stateCounter++;
    private int state = 0;

    private static byte FRAME_PATROL = 0;
    private static byte FRAME_CHASE = 1;

    private int frame = 0;

    /**
     * TO_PATROL, TO_CHASE and TO_DEAD are used as setState requests. Through the tracks in
     * onReady they mean PATROL, CHASE and DEAD.
     */
    private static byte TO_PATROL = 1;
    private static byte TO_CHASE = 2;

    private static byte TO_DEAD = 3;
    private int moveSpeed = 0;
    private short waypointA = 0;
    private short waypointB = 1;
    /**
     * Rows from LoaderThread.waypoints. Columns 0 and 1 are x and z, column 2 is squared into the
     * switching tolerance, and column 3 is the heading used on that leg.
     */
    private short[][] path = null;
    /**
     * Waypoint coordinates shifted left by 11 to match the fixed-point scale of position.
     */
    private Vec3 fromPoint = new Vec3(true);
    private Vec3 toPoint = new Vec3(true);

    public Racer target = null;

    /**
     * True from entering dead until leaving it; onUpdate hides the sprite while it is set.
     */
    public boolean done = false;

    private int stateTime = 0;

    public PatrolEnemy() {
        new Ticker();
        this.self = this;
    }


    public final void setup() {
        // Kind 3 is what SpritePool.acquire(2) searches for.
        kind = 3;
        register(1);
        initVectors((byte) 2);
        setDefaultSize(32, 32, 0);
        setHitRadius(61440);
    }

    protected final void onLoaded() {
        effect.setOnce(2);
        effect.setSpeed(100);
        animator.disable();
    }

    protected final void onReady() {
        image = new AnimationPlayer();
        FrameTrack track = new FrameTrack(STATE_PATROL, 2);
        track.put(TO_CHASE, STATE_CHASE);
        track.put(TO_DEAD, STATE_DEAD);
        image.addTrack(track);
        track = new FrameTrack(STATE_CHASE, 1);
        track.put(TO_DEAD, STATE_DEAD);
        image.addTrack(track);
        track = new FrameTrack(STATE_DEAD, 1);
        track.put(TO_PATROL, STATE_PATROL);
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
        // Fixed-point movement, 11 fractional bits.
        int cosV = moveSpeed * MathUtil.sin(heading);
        // moveSpeed scales the velocity: dx takes sin and dz takes cos of heading. With a sin result of
        // 1024, 180 * 1024 >> 11 = 90.
        int sinV = moveSpeed * MathUtil.cos(heading);
        int dx = cosV >> 11;
        int dz = sinV >> 11;
        motion.setSpeed(dx);
        motion.setSlide(dz);
        move();
        if (state == STATE_PATROL) {
            // setState does not leave this block, so after the switch to chase the steering below
            // still runs once during this update.
            stateTime = stateTime + FrameTimer.frameDelta;
            if (stateTime > 5000) {
                setState(TO_CHASE);
            }
            // path is null after dead; this reloads it for the current waypoint indices when
            // attachTo has not set it.
            if (path == null) {
                path = LoaderThread.waypoints.points;
                fromPoint.x = path[waypointA][0] << 11;
                fromPoint.z = path[waypointA][1] << 11;
                toPoint.x = path[waypointB][0] << 11;
                toPoint.z = path[waypointB][1] << 11;
            }
            long aLenSq = 0;
            long bLenSq = 0;
            long dAx = 0;
            long dAz = 0;
            long dBx = 0;
            long dBz = 0;
            dAx = position.x - fromPoint.x;
            dAz = position.z - fromPoint.z;
            // Squares keep 11 fractional bits: dAx of 3 << 11 = 6144 gives 6144 * 6144 >> 11 =
            // 18432, which is 9 << 11.
            aLenSq = ((dAx * dAx) >> 11) + ((dAz * dAz) >> 11);
            dBx = position.x - toPoint.x;
            dBz = position.z - toPoint.z;
            bLenSq = ((dBx * dBx) >> 11) + ((dBz * dBz) >> 11);
            long tolerance = (long) (path[waypointA][2] * path[waypointA][2]) << 11;
            // Advance to the next waypoint pair once closer to the target point than to the start.
            if (aLenSq > bLenSq + tolerance) {
                // Both indices step together and wrap: with 4 rows, A = 2 and B = 3 become 3 and
                // 0.
                waypointA = (short) (waypointA + 1);
                waypointB = (short) (waypointB + 1);
                if (waypointA >= path.length) {
                    waypointA = 0;
                }
                if (waypointB >= path.length) {
                    waypointB = 0;
                }
                fromPoint.x = path[waypointA][0] << 11;
                fromPoint.z = path[waypointA][1] << 11;
                toPoint.x = path[waypointB][0] << 11;
                toPoint.z = path[waypointB][1] << 11;
            }
            heading = path[waypointA][3];
            // Only the sign of edgeSide matters. The leg's heading is nudged by 10 one way or the
            // other, or kept when the sign is zero.
            long side = MovingSprite.edgeSide(fromPoint, toPoint, position);
            if (side < 0) {
                heading -= 10;
            } else {
                if (side > 0) {
                    heading += 10;
                }
            }
        } else {
            if (state == STATE_CHASE) {
                stateTime = stateTime + FrameTimer.frameDelta;
                if (stateTime > 800) {
                    setState(TO_DEAD);
                }
            }
        }
        checkCollisions();
        animator.updateAll();
        // done overrides the visible flag set at the top of the update.
        if (done) {
            visible = false;
        }
    }

    public final void handleAction(int flags) {
    }

    public final void onCollide(MovingSprite other, int direction) {
        switch (other.kind) {
            case 1:
                // Only contact with the chosen target counts. The enemy becomes its child, takes
                // its x and z, and requests chase when the target is at height 0; only the patrol
                // track maps that request.
                if (target != null && target == other) {
                    setParent((Group) other);
                    other.addChild(this);
                    position.x = other.position.x;
                    position.z = other.position.z;
                    if (other == UiManager.cameraTarget) {
                        SoundManager.instance.playBulletSfx();
                    }
                    if (target.position.y == 0) {
                        setState(TO_CHASE);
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

    public final void attachTo(Racer useAsBase, short waypointA, short waypointB) {
        // Without a racer ahead, nothing is set and no state change is requested.
        target = useAsBase.getRacerAhead();
        if (target == null) {
            return;
        }
        // Places the enemy ahead of the base racer on x and z, offset by 10 times the sine and
        // cosine of that racer's heading.
        position.x = useAsBase.position.x + 10 * MathUtil.sin(useAsBase.heading);
        position.z = useAsBase.position.z + 10 * MathUtil.cos(useAsBase.heading);

        heading = useAsBase.heading;
        this.waypointA = waypointA;
        this.waypointB = waypointB;
        path = LoaderThread.waypoints.points;
        fromPoint.x = path[this.waypointA][0] << 11;
        fromPoint.z = path[this.waypointA][1] << 11;
        toPoint.x = path[this.waypointB][0] << 11;
        toPoint.z = path[this.waypointB][1] << 11;
        // Request 1 appears only in the dead track's table, where it leads to patrol.
        setState(TO_PATROL);
    }

    public final void draw() {
        // Frees the pool slot first; entering dead releases again, which only clears the same bit.
        SpritePool.instance.release(this.self);
        setState(TO_DEAD);
    }

    private void enterState(int newState) {
        if (newState == STATE_PATROL) {
            state = STATE_PATROL;
            frame = FRAME_PATROL;
            effect.selectSequence(frame);
            flipped = effect.isFlagged();
            moveSpeed = 180;
            stateTime = 0;
            return;
        }
        if (newState == STATE_CHASE) {
            state = STATE_CHASE;
            frame = FRAME_CHASE;
            effect.selectSequence(frame);
            flipped = effect.isFlagged();
            moveSpeed = 0;
            stateTime = 0;
            return;
        }
        // Requires SpritePool.instance to exist, since dead hands the sprite back to the pool,
        // which also zeroes its position.
        if (newState == STATE_DEAD) {
            state = STATE_DEAD;
            target = null;
            path = null;
            Group parent = (ResourceSprite) self.getParent();
            if (parent != null) {
                parent.removeChild(self);
            }
            SpritePool.instance.release(self);
            done = true;
            moveSpeed = 0;
        }
    }

    private void exitState(int oldState) {
        if (oldState == STATE_DEAD) {
            done = false;
        }
    }

    private void setState(int newState) {
        int oldState = image.getCurrentId();
        state = image.transitionTo(newState);
        // Only a real change runs exit and entry, so repeating a request does not reset stateTime
        // or moveSpeed.
        if (state != oldState) {
            exitState(oldState);
            enterState(state);
        }
    }
}
