package app.entity;

import app.engine.Ticker;
import app.engine.UiManager;
import app.math.Vec3;
import app.scene.node.Group;
import app.screen.Screen;

/**
 * Base for entities that move in 3D. Each one gets a motion Ticker and is added to UiManager as a
 * layer when it is constructed.
 */
public abstract class MovingEntity extends Group {
  public int flags = 0;
  public byte mode = 0;
  public int objectId = 0;
  public int kind = 0;
  public byte layer = 0;

  public Vec3 position = null;
  public Vec3 velocity = null;
  public Vec3 acceleration = null;

  public long cameraDistance = 0L;
  public long targetDistance = 0L;
  public Ticker motion = null;

  public int heading = 0;
  public int headingStep = 0;

  protected MovingEntity() {
    this.motion = new Ticker();
    UiManager.addEntity(this);
  }

  /**
   * Flags accumulate by OR. Flag 1 also adds this entity to UiManager.updatingEntities, at most
   * once, and is silently skipped when the list already holds 40 entries.
   */
  protected final void register(int flag) {
    this.flags |= flag;
    if (flag == 1) {
      if (UiManager.updatingCount >= 40) {
        return;
      }
      int index;
      for (index = 0; index < UiManager.updatingCount && UiManager.updatingEntities[index] != this; ++index) {
      }
      if (index == UiManager.updatingCount) {
        UiManager.updatingEntities[UiManager.updatingCount++] = this;
      }
    }
  }

  // The argument is ignored; mode 2 is always used.
  protected final void initVectors(byte requestedMode) {
        this.mode = (byte) 2;
    if (this.mode == 1) {
      this.position = new Vec3(false);
      this.velocity = new Vec3(false);
      this.acceleration = new Vec3(false);
    } else if (this.mode == 2) {
      this.position = new Vec3(true);
      this.velocity = new Vec3(true);
      this.acceleration = new Vec3(true);
    }
  }

  /**
   * Call initVectors first. When the parent is a MovingEntity but not a Screen, the given
   * coordinates are offsets and get the parent's position added.
   */
  public final void setPosition(int x, int y, int z) {
    this.position.x = x;
    this.position.y = y;
    this.position.z = z;
    if (this.parent != null && !(this.parent instanceof Screen) && this.parent instanceof MovingEntity) {
      MovingEntity parentEntity = (MovingEntity) this.parent;
      this.position.x += parentEntity.position.x;
      this.position.y += parentEntity.position.y;
      this.position.z += parentEntity.position.z;
    }

  }

  public abstract void handleEvent(int event);

  public abstract void update();

  public abstract void onUpdate();

  public abstract void release();

  public abstract void handleAction(int action);

  public abstract void draw();

  public abstract void afterUpdate();
}
