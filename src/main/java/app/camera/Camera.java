/*
 * Holds the view state that CameraTracker writes: position, yaw, the view and projection matrices,
 * and a target kept both raw and shifted into fixed point. The static current field gives callers
 * one shared camera.
 */
package app.camera;

import app.engine.KeyInput;
import app.math.Matrix;
import app.math.Vec3;

public final class Camera {
  public static Camera current = null;
  private boolean fixedPoint = false;
  public Vec3 position = null;
  private int targetX = 0;
  private int targetY = 0;
  private int targetZ = 0;
  public int scaledX = 0;
  public int scaledY = 0;
  public int scaledZ = 0;
  public int yaw = 0;
  public Matrix viewMatrix = null;
  public Matrix projectionMatrix = null;

  // The argument is ignored; the camera always uses fixed-point mode.
  public Camera(boolean fixed) {
    fixedPoint = true;
    if (this.fixedPoint) {
      this.position = new Vec3(true);
      this.viewMatrix = new Matrix();
      this.projectionMatrix = new Matrix();
    } else {
      this.position = new Vec3(false);
      this.targetX = KeyInput.screenWidth;
      this.targetY = KeyInput.screenHeight;
      this.position.x = KeyInput.screenWidth >> 1;
      this.position.y = KeyInput.screenHeight >> 1;
    }

  }

  public final void translate(int dx, int dy, int dz) {
    // translate changes only the position, never the target or the scaled values.
    this.position.x += dx;
    this.position.y += dy;
    // the z offset is not applied
    this.position.z = this.position.z;
  }

  public final void setTarget(int x, int y, int z) {
    this.targetX = x;
    this.targetY = y;
    this.targetZ = z;
    if (this.fixedPoint) {
      // Shifting left 11 bits multiplies by 2048, so a target x of 3 is stored as 6144 in scaledX.
      this.scaledX = this.targetX << 11;
      this.scaledY = this.targetY << 11;
      this.scaledZ = this.targetZ << 11;
      return;
    }
  }
}
