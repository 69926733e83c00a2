/*
 * A base for moving entities that adds a size, a hit radius, a screen position and an image
 * player. A subclass can call move each frame to apply its motion with optional terrain collision,
 * and checkCollisions to test against sprites later in the update list and report the side hit to
 * both. afterUpdate culls the sprite against the map's visible quad, records its squared distances
 * to the camera and the camera target, and projects its position to screen pixels. Positions are
 * fixed point with 11 fraction bits. frontPoint and projected are scratch vectors that afterUpdate
 * reuses on each call.
 */
package app.sprite;

import app.anim.AnimationPlayer;
import app.camera.Camera;
import app.camera.CameraTracker;
import app.engine.KeyInput;
import app.engine.UiManager;
import app.entity.MovingEntity;
import app.math.MathUtil;
import app.math.Vec3;
import app.render2.MapRenderer;
import app.render2.ScreenBuffer;
import app.tile.TerrainLayer;

public abstract class MovingSprite extends MovingEntity {

    /**
     * afterUpdate only clears this flag, when the sprite is culled; drawing in subclasses reads
     * it.
     */
    protected boolean visible = true;
    protected boolean active = true;
    protected int width = 0;
    protected int height = 0;
    private int hitRadius = 0;
    protected AnimationPlayer image = null;
    public int screenX = 0;
    public int screenY = 0;
    /**
     * Equals 20 << 11, and is added to the projected depth before the perspective divide in
     * afterUpdate.
     */
    private int depthOffset = 40960;
    private Vec3 frontPoint = new Vec3(true);
    private Vec3 projected = new Vec3(true);

    public abstract void setup();

    /**
     * Stops the image player's tracks and drops it; subclasses that override this call it first.
     */
    public void update() {
        if (this.image != null) {
            this.image.clearTracks();
            this.image = null;
        }
    }

    public final void setDefaultSize(int baseX, int baseY, int baseZ) {
        this.width = 32;
        this.height = 32;
    }

    public final void setHitRadius(int value) {
        this.hitRadius = value;
    }

    /**
     * Horizontal center minus half the width. For example, x 100 and width 32 give 84.
     */
    private int getLeft() {
        return this.position.x - (this.width >> 1);
    }

    private int getTop() {
        return this.position.y + this.height;
    }

    /**
     * Uses z plus height, and serves as the vertical bound in hit-side checks when the other
     * sprite is in mode 2.
     */
    private int getBottom() {
        return this.position.z + this.height;
    }

    public abstract void onCollide(MovingSprite other, int hitSide);

    // Tests this sprite against every sprite updated after it and notifies both sides of a hit
    protected final void checkCollisions() {
        MovingSprite source = null;
        boolean foundSelf = false;
        int i = 0;
        // Sprites up to and including this one are skipped, so each pair is tested once, by
        // whichever sprite comes first in the list. Every non-null entry must be a MovingSprite,
        // or the cast throws ClassCastException.
        while (i < UiManager.updatingCount) {
            MovingSprite target;
            if ((target = (MovingSprite) UiManager.updatingEntities[i]) != null) {
                if (!foundSelf) {
                    if (target == this) {
                        foundSelf = true;
                    }
                } else {
                    boolean hit = false;
                    source = target;
                    // The test type is chosen by this sprite's mode. Mode 1 compares boxes on x
                    // and y, with x spanning the center plus or minus half the width and y
                    // spanning position.y up to position.y plus height. The comparisons are
                    // strict, so boxes that only touch still count as a hit. Any mode other than 1
                    // or 2 never hits.
                    if (mode == 1) {
                        MovingSprite a = source;
                        MovingSprite b = this;
                        if (b.position.y > a.position.y + a.height) {
                            hit = false;
                        } else if (b.position.y + b.height < a.position.y) {
                            hit = false;
                        } else if (b.position.x + (b.width >> 1) < a.position.x - (a.width >> 1)) {
                            hit = false;
                        } else if (b.position.x - (b.width >> 1) > a.position.x + (a.width >> 1)) {
                            hit = false;
                        } else {
                            hit = true;
                        }
                    } else if (mode == 2) {
                        MovingSprite a = source;
                        MovingSprite b = this;
                        int dx = b.position.x - a.position.x;
                        int dy = b.position.y - a.position.y;
                        int dz = b.position.z - a.position.z;
                        int px = dx;
                        int py = dy;
                        int pz = dz;
                        int dot = MathUtil.multiplyFixed((long) px, (long) px)
                                + MathUtil.multiplyFixed((long) py, (long) py)
                                + MathUtil.multiplyFixed((long) pz, (long) pz);
                        int limit = b.hitRadius + a.hitRadius;
                        int limitSq = MathUtil.multiplyFixed((long) limit, (long) limit);
                        if (dot > limitSq) {
                            hit = false;
                        } else {
                            hit = true;
                        }
                    }
                    if (hit) {
                        MovingSprite a = source;
                        MovingSprite b = this;
                        int aLeft = 0;
                        int aTop = 0;
                        int aRight = 0;
                        int aBottom = 0;
                        int bLeft = 0;
                        int bTop = 0;
                        int bRight = 0;
                        int bBottom = 0;
                        // The bounds use the other sprite's mode, which may differ from the mode
                        // used for the test. If that mode is neither 1 nor 2, all bounds stay 0,
                        // both centers are equal, and the side ends up as 4.
                        if (a.mode == 1) {
                            aLeft = a.getLeft();
                            aTop = a.getTop();
                            aRight = a.width;
                            aBottom = a.height;
                            bLeft = b.getLeft();
                            bTop = b.getTop();
                            bRight = b.width;
                            bBottom = b.height;
                        } else if (a.mode == 2) {
                            aLeft = a.getLeft();
                            aTop = a.getBottom();
                            aRight = a.width;
                            aBottom = a.height;
                            bLeft = b.getLeft();
                            bTop = b.getBottom();
                            bRight = b.width;
                            bBottom = b.height;
                        }
                        // Precedence makes each value (start + size) >> 1. For example, left 84
                        // and width 32 give ax 58.
                        int ax = aLeft + aRight >> 1;
                        int ay = aTop + aBottom >> 1;
                        int bx = bLeft + bRight >> 1;
                        int by = bTop + bBottom >> 1;
                        // 4 means a lies toward larger x than b, 3 toward smaller x, 1 toward
                        // larger y and 2 toward smaller y. The axis with the larger gap wins, and
                        // a tie goes to the horizontal side. For example, a at (10, 2) and b at
                        // (0, 0) give 4. The four branches cover every ordering, so the side is
                        // always 1 to 4.
                        int hitSide = 0;
                        if (ax >= bx && ay >= by) {
                            hitSide = (ax - bx) >= (ay - by) ? 4 : 1;
                        } else if (ax <= bx && ay >= by) {
                            hitSide = (bx - ax) >= (ay - by) ? 3 : 1;
                        } else if (ax <= bx && ay <= by) {
                            hitSide = (bx - ax) >= (by - ay) ? 3 : 2;
                        } else if (ax >= bx && ay <= by) {
                            hitSide = (ax - bx) >= (by - ay) ? 4 : 2;
                        }
                        // The other sprite is notified before this one.
                        a.onCollide(b, hitSide);
                        // The other sprite sees the opposite side
                        int bHitSide = 0;
                        if (hitSide == 1) {
                            bHitSide = 2;
                        } else if (hitSide == 2) {
                            bHitSide = 1;
                        } else if (hitSide == 3) {
                            bHitSide = 4;
                        } else if (hitSide == 4) {
                            bHitSide = 3;
                        }
                        b.onCollide(a, bHitSide);
                    }
                }
            }
            i++;
        }
    }

    /**
     * Accumulates an angle kept strictly between -360 and 360. For example, 350 + 20 gives 10.
     * headingStep keeps only the last step.
     */
    protected final void turn(int step) {
        headingStep = step;
        heading += step;
        while (heading >= 360) {
            heading -= 360;
        }
        while (heading <= -360) {
            heading += 360;
        }
    }

    /**
     * The step starts from the x, y and z fields and adds the motion deltas for this frame. In
     * mode 2 the deltas are in whole units and are shifted into fixed point, so a delta of 1
     * becomes 2048. translate gets the final step minus that base, which is the delta after any
     * change made by terrain collision.
     */
    protected final void move() {
        velocity.x = x;
        velocity.y = y;
        velocity.z = z;
        // The motion must advance before its deltas are read, or the step would use the previous
        // frame's deltas.
        motion.advance();
        if (mode == 2) {
            velocity.x += motion.deltaX << 11;
            velocity.y += motion.deltaY << 11;
            velocity.z += motion.deltaZ << 11;
        } else {
            velocity.x += motion.deltaX;
            velocity.y += motion.deltaY;
            velocity.z += motion.deltaZ;
        }
        acceleration.x = velocity.x;
        acceleration.y = velocity.y;
        acceleration.z = velocity.z;
        // Terrain collision runs after the step is built and before it is applied, so any change
        // it makes to acceleration is what moves the position.
        if ((flags & 2) != 0 && TerrainLayer.instance != null) {
            TerrainLayer.instance.applyCollision(this);
        }
        position.x += acceleration.x;
        position.y += acceleration.y;
        position.z += acceleration.z;
        translate(
                acceleration.x - x,
                acceleration.y - y,
                acceleration.z - z);
    }

    // Culls the sprite against the visible map area, updates its distances and projects it to the screen
    public final void afterUpdate() {
        MapRenderer mapRenderer;
        // If the renderer, the camera or the buffer is missing, visibility, distances and screen
        // coordinates all keep their previous values.
        if ((mapRenderer = MapRenderer.instance) == null) {
            return;
        }
        Camera camera;
        if ((camera = Camera.current) == null) {
            return;
        }
        ScreenBuffer screenBuffer;
        if ((screenBuffer = ScreenBuffer.instance) == null) {
            return;
        }
        int a;
        // Radius is half the height in fixed point. For example, height 32 gives 16 << 11. The
        // front point is pushed out along the angle in heading.
        int radius = (a = this.height >> 1) << 11;
        int offsetX = radius * MathUtil.sin(this.heading) >> 11;
        int offsetZ = radius * MathUtil.cos(this.heading) >> 11;
        this.frontPoint.x = this.position.x;
        this.frontPoint.z = this.position.z;
        this.frontPoint.x += offsetX;
        this.frontPoint.z += offsetZ;
        // The front point must lie on the non-negative side of each of the four edges, taken in
        // the order rowEnd, rowStart, nextRowStart, nextRowEnd and back to rowEnd. A point exactly
        // on an edge passes. A culled sprite returns before its distances and screen position are
        // updated.
        long p0 = edgeSide(mapRenderer.rowEnd, mapRenderer.rowStart, this.frontPoint);
        if (p0 < 0) {
            this.visible = false;
            return;
        } else {
            p0 = edgeSide(mapRenderer.rowStart, mapRenderer.nextRowStart, this.frontPoint);
            if (p0 < 0) {
                this.visible = false;
                return;
            } else {
                p0 = edgeSide(mapRenderer.nextRowStart, mapRenderer.nextRowEnd, this.frontPoint);
                if (p0 < 0) {
                    this.visible = false;
                    return;
                } else {
                    p0 = edgeSide(mapRenderer.nextRowEnd, mapRenderer.rowEnd, this.frontPoint);
                    if (p0 < 0) {
                        this.visible = false;
                        return;
                    } else {
                        long dx = (long) this.position.x - camera.position.x;
                        long dz = (long) this.position.z - camera.position.z;
                        // The squared distance is kept in fixed point. For example, dx 3 << 11 and
                        // dz 4 << 11 give 25 << 11, which is 51200.
                        long distSquared = (dx * dx >> 11) + (dz * dz >> 11);
                        this.cameraDistance = distSquared;
                        UiManager.sortNeeded = true;
                        // targetDistance is updated and onFrame called only while a camera target
                        // exists.
                        if (UiManager.cameraTarget != null) {
                            dx = (long) this.position.x - UiManager.cameraTarget.position.x;
                            dz = (long) this.position.z - UiManager.cameraTarget.position.z;
                            long startSquared = (dx * dx >> 11) + (dz * dz >> 11);
                            this.targetDistance = startSquared;
                            onFrame();
                        }
                        // After the transform, 1024, half of one 1 << 11 unit, is added to x and
                        // y.
                        camera.projectionMatrix.transform(this.position, this.projected);
                        this.projected.x += 1024;
                        this.projected.y += 1024;
                        long scaleX = 0L;
                        long scaleY = 0L;
                        // This is the perspective factor. A projected z equal to minus depthOffset
                        // makes the divisor zero, and the division throws ArithmeticException.
                        long z = ((long) camera.scaledZ << 11) / (long) (this.projected.z + this.depthOffset);
                        scaleX = this.projected.x * z;
                        scaleX >>= 11;
                        scaleY = this.projected.y * z;
                        scaleY >>= 11;
                        long trX = 0L;
                        long bkUi = 0L;
                        long camUis = 0L;
                        // The view x is shifted by half the view width, divided by that width and
                        // scaled to buffer pixels. For example, scaleX 0 with scaledX 200 and
                        // buffer width 240 gives (100 << 11) / 200 * 240 >> 11, which is 120, the
                        // buffer's middle.
                        trX = scaleX + (long) (camera.scaledX >> 1);
                        bkUi = trX << 11;
                        bkUi /= (long) camera.scaledX;
                        bkUi *= (long) screenBuffer.width;
                        // The sign is reversed so that a larger projected y gives a smaller row,
                        // nearer the top of the buffer.
                        camUis = (long) (camera.scaledY >> 1) - scaleY;
                        camUis <<= 11;
                        camUis /= (long) camera.scaledY;
                        camUis *= (long) screenBuffer.height;
                        this.screenX = (int) (bkUi >> 11);
                        this.screenY = (int) (camUis >> 11);
                        // The sprite is centered on its x. Its bottom is placed at the projected
                        // row, moved down by the gap between the screen height and the buffer
                        // height. Drawing in the subclass removes that gap again.
                        this.screenX -= this.width >> 1;
                        this.screenY = KeyInput.screenHeight - screenBuffer.height + this.screenY - this.height;
                        this.screenY -= 2;
                    }
                }
            }
        }
    }

    public void onFrame() {
    }

    /**
     * Makes the sprite the target of the shared camera tracker. ResourceSprite calls this when a
     * placement's flags equal 1.
     */
    protected static void register(MovingSprite sprite) {
        CameraTracker.instance.setTarget(sprite);
    }

    // Signed side of point relative to the edge origin -> target (fixed point, 11 fraction bits)
    public static long edgeSide(Vec3 origin, Vec3 target, Vec3 point) {
        long result = 0;
        int dx1 = point.x - origin.x;
        int dz1 = point.z - origin.z;
        int dx2 = target.x - origin.x;
        int dz2 = target.z - origin.z;
        long p0 = 0L;
        long p1 = 0L;
        p0 = (long) dz1;
        p0 *= (long) dx2;
        p0 >>= 11;
        p1 = (long) dx1;
        p1 *= (long) dz2;
        p1 >>= 11;
        result = p0 - p1;
        return result;
    }
}
