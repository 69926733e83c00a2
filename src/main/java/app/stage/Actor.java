/*
 * Base for screen elements held in a Group tree. Each carries a position, size, visibility and
 * active flag, paints itself through Renderer when visible, and maps soft-key presses to
 * FrameTimer.keyBits during render. The static lastInput and threshold are shared by all
 * instances, and Stage updates lastInput when it reads input.
 */
package app.stage;

import app.engine.FrameTimer;
import app.engine.KeyInput;
import app.game.MainCanvas;
import app.render.Renderer;
import app.scene.node.Group;
import app.scene.node.ListNode;

public abstract class Actor extends Group {
  public byte kind = 0;
  protected ListNode previousSelection = null;
  protected ListNode selected = null;
  protected static long lastInput = 0L;
  protected static int threshold = 200;
  protected int posX = 0;
  protected int posY = 0;
  protected int width = 0;
  protected int height = 0;
  protected boolean active = false;
  protected boolean visible = true;
  protected boolean ignoresSelection;
  public static int totalCreated = 0;
  public static int totalDestroyed = 0;

  public final void setLocation(int x, int y) {
    this.posX = x;
    this.posY = y;
  }

  public final int getX() {
    return this.posX;
  }

  public final int getY() {
    return this.posY;
  }

  public final void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }

  public final void addChild(Actor child) {
    if (child == null) {
      return;
    } else {
      Group parent;
      // A parentless child is attached here and shifted by this actor's position, so a parent at
      // (10, 20) turns a child at (5, 5) into (15, 25). A child that already has a parent is
      // handed to that parent instead.
      if ((parent = child.getParent()) == null) {
        this.addChild((Group) child);
        child.setParent(this);
        child.posX += this.posX;
        child.posY += this.posY;
      } else {
        parent.addChild(child);
      }

    }
  }

  public final void removeChild(Actor child) {
    if (child == null) {
      return;
    } else {
      Group parent;
      // As in addChild, a child with a parent is removed through that parent, and its position is
      // not shifted back.
      if ((parent = child.getParent()) == null) {
        this.removeChild((Group) child);
      } else {
        parent.removeChild(child);
      }

    }
  }

  public void activate() {
    this.active = true;
  }

  public void deactivate() {
    this.active = false;
  }

  public void cancelSelection() {
  }

  public abstract void dispose();

  public abstract void onUpdate();

  public void draw() {
  }

  public void paint() {
    if (this.visible) {
      Renderer.instance.drawElement(this);
    }

  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public final void setIgnoresSelection(boolean ignoresSelection) {
    this.ignoresSelection = ignoresSelection;
  }

  public final void render() {
    // Soft right wins when both soft keys are down, and only soft right calls draw. keyBits is
    // cleared after either branch, so it holds a value only while draw runs.
    if ((MainCanvas.pressedKeys & KeyInput.bitSoftRight) != 0) {
      FrameTimer.keyBits = KeyInput.bitSoftRight;
      this.draw();
    } else if ((MainCanvas.pressedKeys & KeyInput.bitSoftLeft) != 0) {
      FrameTimer.keyBits = KeyInput.bitSoftLeft;
    }

    FrameTimer.keyBits = 0;
  }
}
