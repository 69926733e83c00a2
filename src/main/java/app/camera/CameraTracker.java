/*
 * Keeps a Camera following a MovingEntity, so setCamera and setTarget come first. Placement and
 * update return early without a camera, and update reads the target's headingStep. In the mode
 * used, each placement rebuilds the camera's view matrix from a fixed offset, the target's heading
 * and its x and z position, then derives the projection matrix and camera position from it. update
 * also passes the target's heading step to each UiManager layer and lets the entities run
 * afterUpdate.
 */
package app.camera;

import app.engine.KeyInput;
import app.engine.UiManager;
import app.entity.MovingEntity;
import app.math.Matrix;
import app.math.Vec3;
import app.state.LoaderThread;

public final class CameraTracker {
  private int mode = 0;
  public static CameraTracker instance = null;
  private Camera camera = null;
  private MovingEntity target = null;
  private int halfWidth = 0;
  private int halfHeight = 0;
  private int verticalPadding = 0;
  private int leftPadding = 0;
  private int rightPadding = 0;
  private Matrix offsetMatrix = null;

  // The argument is ignored; mode 2 is always used.
  public CameraTracker(int requestedMode) {
    this.halfWidth = KeyInput.screenWidth >> 1;
    this.halfHeight = KeyInput.screenHeight >> 1;
        this.mode = (byte) 2;
    if (this.mode == 1) {
      this.verticalPadding = 80;
      this.leftPadding = 50;
      this.rightPadding = 50;
    }

  }

  public final void setCamera(Camera camera) {
    this.camera = camera;
  }

  public final void setTarget(MovingEntity target) {
    if (target == null) {
      return;
    } else {
      this.target = target;
      // The target is also stored in UiManager.cameraTarget, and the camera is placed on it at
      // once.
      UiManager.cameraTarget = this.target;
      this.clampToTarget();
    }
  }

  public final void setDistance(int distance) {
    this.offsetMatrix = new Matrix();
    // Distance is shifted left 11 bits into fixed point, so 20 becomes a translation of -40960
    // along z, followed by a tilt of 46 about x.
    this.offsetMatrix.translate(0, 0, -(distance << 11));
    this.offsetMatrix.rotateX(46);
  }

  public final void update() {
    this.clampToTarget();
    if (this.mode == 1) {
      if (this.camera == null) {
        return;
      }
      int offsetX = this.camera.position.x - this.halfWidth;
      int offsetY = this.camera.position.y - this.halfHeight;

      for (int layer = UiManager.layerCount - 1; layer >= 0 && UiManager.layers[layer] != null; --layer) {
        UiManager.layers[layer].onPointer(offsetX, offsetY);
      }
    } else if (this.mode == 2) {
      if (this.camera == null) {
        return;
      }

      MovingEntity followed = this.target;
      // Layers are visited from the highest index down, and the walk stops at the first null slot.
      for (int layer = UiManager.layerCount - 1; layer >= 0 && UiManager.layers[layer] != null; --layer) {
        UiManager.layers[layer].onEvent(followed.headingStep);
      }

      // At most 40 entities get afterUpdate, and the walk stops at the first empty slot.
      for (int screen = 0; screen < 40 && UiManager.entities[screen] != null; ++screen) {
        UiManager.entities[screen].afterUpdate();
      }

      // Resetting the step means each heading change reaches the layers only once.
      followed.headingStep = 0;
    }

  }

  private void clampToTarget() {
    if (this.mode == 1) {
      if (this.camera == null || this.target == null) {
        return;
      }

      int dx = 0;
      int dy = 0;
      int targetX = this.target.position.x;
      int targetY = this.target.position.y;
      int left = this.camera.position.x - this.halfWidth;
      int right = this.camera.position.x + this.halfWidth;
      int speed;
      int gap;
      if (targetX < left + this.leftPadding) {
        dx = targetX - (left + this.leftPadding);
        this.camera.translate(dx, 0, 0);
      } else if (targetX > right - this.rightPadding) {
        dx = targetX - (right - this.rightPadding);
        this.camera.translate(dx, 0, 0);
      } else if ((speed = this.target.motion.getSpeed()) > 0) {
        if ((gap = right - targetX) < this.rightPadding) {
          dx = this.rightPadding - gap;
        }
      } else if (speed < 0 && (gap = targetX - left) < this.leftPadding) {
        dx = gap - this.leftPadding;
      }

      int viewBottom = this.camera.position.y + this.halfHeight;
      int distance;
      if ((distance = viewBottom - targetY) < this.verticalPadding) {
        dy = this.verticalPadding - distance;
      } else if (distance > this.verticalPadding) {
        dy = this.verticalPadding - distance;
      }

      this.camera.translate(dx, dy, 0);
      if (LoaderThread.progress > 0) {
        if (this.camera.position.y < this.halfHeight) {
          this.camera.position.y = this.halfHeight;
        }

        int newBottom;
        if ((newBottom = this.camera.position.y + this.halfHeight) >= LoaderThread.progress) {
          this.camera.position.y = LoaderThread.progress - 1 - this.halfHeight;
        }
      }

    } else {
      if (this.mode == 2) {
        if (this.camera == null || this.target == null) {
          return;
        }

        // A missing offset is created lazily with distance 20.
        if (this.offsetMatrix == null) {
          this.setDistance(20);
        }

        MovingEntity followed = this.target;
        // The target's heading value drives the camera's yaw.
        this.camera.yaw = followed.heading;
        // The view matrix is built in this order: offset, yaw about y, then the target's x and z.
        // y is passed as 0, so the target's height is not followed.
        this.camera.viewMatrix.copyFrom(this.offsetMatrix);
        this.camera.viewMatrix.rotateY(this.camera.yaw);
        int x = this.target.position.x;
        int z = this.target.position.z;
        this.camera.viewMatrix.translate(x, 0, z);
        // The projection matrix receives the inverse of the view matrix, and the camera position
        // is a new Vec3 carried through the view matrix.
        this.camera.projectionMatrix.invert(this.camera.viewMatrix);
        Vec3 origin = new Vec3(true);
        this.camera.viewMatrix.transform(origin, this.camera.position);
      }

    }
  }
}
