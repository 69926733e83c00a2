/*
 * A screen-level Actor that holds child Actors, keeps one of them selected and moves the selection
 * with the direction keys. The constructor runs the loadResources hook, loads the image named by
 * imageId, then selects the first visible child whose kind is not 3. Each onUpdate updates the
 * children and lets selectNextTarget record a pending move in selected and previousSelection.
 * clearSelection then swaps the active flags. Static helpers scale coordinates from a 176 by 208
 * design size to the current screen size.
 */
package app.stage;

import app.data.parse.ResourceLoader;
import app.engine.FrameTimer;
import app.engine.KeyInput;
import app.game.MainCanvas;
import app.scene.node.ListNode;

import javax.microedition.lcdui.Image;

public class Stage extends Actor {
  public int imageId = 0;
  public int spawnCount = 0;
  public int depth = 0;
  public Image image = null;
  public int scrollSpeed = 2;
  public int backgroundColor = 6388428;
  public int foregroundColor = 14540253;
  private static int designWidth = 176;
  private static int designHeight = 208;
  public static int screenWidth = 128;
  public static int screenHeight = 128;
  public static int logicalWidth = 128;
  public static int logicalHeight = 128;
  public static int[] palette = new int[78];
  public static int centerX;
  public static int centerY;
  protected boolean autoPaint;
  public static boolean paused;

  /**
   * Multiplying before dividing loses less to integer division; with screenWidth 240, scaleX(100)
   * is 24000 / 176 = 136.
   */
  public static int scaleX(int value) {
    return value * screenWidth / designWidth;
  }

  public static int scaleY(int value) {
    return value * screenHeight / designHeight;
  }

  public static void initScreen() {
    // Screen and logical sizes both become 240 by 320, so the centering offsets computed below
    // come out as 0.
    screenWidth = logicalWidth = 240;
    screenHeight = logicalHeight = 320;
    int[] values = new int[]{220, 116, 30, 28, 152, 0, 48, 48, 120, 60, 33, 34, 202, 0, 48, 48, 124, 94, 29, 31, 153, 48, 48, 48, 192, 116, 28, 28, 202, 48, 48, 48, 154, 121, 9, 9, 0, 0, 80, 60, 165, 121, 9, 9, 0, 0, 60, 74, 154, 132, 9, 9, 81, 0, 70, 60, 165, 132, 9, 9, 0, 60, 59, 68, 154, 105, 13, 13, 168, 105, 6, 6, 59, 59, 174, 96, 76, 20};
    palette = values;
    // Subtraction binds tighter than the shift, so this is half the logical-minus-screen
    // difference; logical 260 and screen 240 would give 10.
    centerX = logicalWidth - screenWidth >> 1;
    centerY = logicalHeight - screenHeight >> 1;
  }

  public Stage() {
    this.autoPaint = true;
    this.kind = (byte) 1;
    this.width = screenWidth;
    this.height = screenHeight;
    // An override called from here runs before the subclass constructor body and its field
    // initializers. What it sets, such as imageId, is read just below.
    this.loadResources();
    if (this.imageId != 0) {
      this.image = ResourceLoader.loadImage(this.imageId, 1);
    }

    // previousSelection is set to the same node as selected, so the first clearSelection activates
    // the initial child.
    if (this.children.getSize() > 0) {
      Actor child = null;

      for (ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
        if ((child = (Actor) node.payload).kind == 3) {
          continue;
        }

        if (child.visible) {
          this.selected = node;
          this.previousSelection = node;
          break;
        }
      }
    }

    // With nothing selectable, onUpdate skips selectNextTarget unless ignoresSelection is cleared
    // later.
    if (this.selected == null) {
      this.ignoresSelection = true;
    }

  }

  public void loadResources() {
  }

  public void activate() {
  }

  public void deactivate() {
  }

  public void cancelSelection() {
    // Forwards the cancel to the selected child; with no selection nothing happens.
    if (this.selected != null) {
      ((Actor) this.selected.payload).cancelSelection();
    }

  }

  public void draw() {
  }

  public void dispose() {
    Actor child = null;

    // Every child is disposed before this stage's image is released.
    for (ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
      (child = (Actor) node.payload).dispose();
    }

    // Zeroing imageId after the release means a second dispose does not release the image again.
    if (this.imageId != 0) {
      ResourceLoader.releaseImage(this.imageId);
      this.imageId = 0;
      this.image = null;
    }

  }

  /**
   * Order: children update, then input moves the selection unless a child holds the input
   * (ignoresSelection), then clearSelection swaps the active flags.
   */
  public void onUpdate() {
    if (this.visible) {
      Actor child = null;

      for (ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
        (child = (Actor) node.payload).onUpdate();
      }

      if (!this.ignoresSelection) {
        this.selectNextTarget();
      }
      // This runs even when selection input was skipped, so a pending previousSelection is
      // resolved here.
      this.clearSelection();
    }
  }

  public final void paint() {
    if (this.visible) {
      // autoPaint decides whether the stage draws itself through Renderer; either way, the
      // children are painted afterwards in list order.
      if (this.autoPaint) {
        super.paint();
      }

      Actor child = null;

      for (ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
        (child = (Actor) node.payload).paint();
      }

    }
  }

  public void clearSelection() {
    // The old child is deactivated before the new one is activated. When both are the same node,
    // as after the constructor, the child ends up active.
    if (this.previousSelection != null) {
      ((Actor) this.previousSelection.payload).deactivate();
      ((Actor) this.selected.payload).activate();
      this.previousSelection = null;
    }

  }

  /**
   * Swaps the active flags at once rather than through previousSelection. An actor that is not a
   * visible child of kind other than 3 leaves the selection unchanged.
   */
  public final void selectActor(Actor actor) {
    if (this.children.getSize() > 0) {
      Actor child = null;

      for (ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
        if ((child = (Actor) node.payload).kind == 3) {
          continue;
        }

        if (!child.visible) {
          continue;
        }

        if (child != actor) {
          continue;
        }

        if (node != this.selected) {
          ((Actor) this.selected.payload).deactivate();
          ((Actor) node.payload).activate();
          this.selected = node;
        }

        return;
      }

    }
  }

  /**
   * Returns the first child in list order that is a CounterItem, or null when there is none.
   */
  public final CounterItem findFirstHeadingNode(int key) {
    CounterItem found = null;

    for (ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
      if (node.payload instanceof CounterItem) {
        found = (CounterItem) node.payload;
        break;
      }
    }

    return found;
  }

  // Moves the selection to the nearest visible child in the pressed direction.
  protected void selectNextTarget() {
    // The input timestamp is refreshed on every call, whether or not a key is down.
    Actor.lastInput = FrameTimer.elapsedTotal;
    // Only one direction is handled per call, checked in the order up, down, left, right, then
    // fire.
    if ((MainCanvas.pressedKeys & KeyInput.bitUp) != 0) {
      if (this.selected != null) {
        Actor current = null;
        Actor candidate = null;
        int edge = (current = (Actor) this.selected.payload).posY;
        int fromX = current.posX + (current.width >> 1);
        int fromY = current.posY + (current.height >> 1);
        int toX = 0;
        int toY = 0;
        int distance = 0;
        // The squared centre distance must be below 40000, that is, closer than 200 units. A
        // candidate 150 across and 100 down scores 22500 + 10000 = 32500 and qualifies. On a tie
        // the earlier child wins, because the test is strict.
        int best = 40000;
        ListNode nearest = this.selected;

        for (ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
          if (node != nearest) {
            if ((candidate = (Actor) node.payload).kind == 3) {
              continue;
            }

            if (!candidate.visible) {
              continue;
            }

            // Up keeps only children lying wholly above. With a current top of 100, a child at
            // posY 60 with height 40 has its bottom at 100 and is skipped.
            if (candidate.posY + candidate.height >= edge) {
              continue;
            }

            toX = candidate.posX + (candidate.width >> 1);
            toY = candidate.posY + (candidate.height >> 1);
            distance = (toX - fromX) * (toX - fromX) + (toY - fromY) * (toY - fromY);
            if (best > distance) {
              best = distance;
              nearest = node;
            }
          }
        }

        // Only the pending change is recorded here; clearSelection swaps the active flags later.
        if (nearest != this.selected) {
          this.previousSelection = this.selected;
          this.selected = nearest;
        }
      }
    } else if ((MainCanvas.pressedKeys & KeyInput.bitDown) != 0) {
      if (this.selected != null) {
        Actor current = null;
        Actor candidate = null;
        int edge = (current = (Actor) this.selected.payload).posY + current.height;
        int fromX = current.posX + (current.width >> 1);
        int fromY = current.posY + (current.height >> 1);
        int toX = 0;
        int toY = 0;
        int distance = 0;
        int best = 40000;
        ListNode nearest = this.selected;

        for (ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
          if (node != nearest) {
            if ((candidate = (Actor) node.payload).kind == 3) {
              continue;
            }

            if (!candidate.visible) {
              continue;
            }

            // Down keeps only children whose top lies below the current child's bottom edge.
            if (edge >= candidate.posY) {
              continue;
            }

            toX = candidate.posX + (candidate.width >> 1);
            toY = candidate.posY + (candidate.height >> 1);
            distance = (toX - fromX) * (toX - fromX) + (toY - fromY) * (toY - fromY);
            if (best > distance) {
              best = distance;
              nearest = node;
            }
          }
        }

        if (nearest != this.selected) {
          this.previousSelection = this.selected;
          this.selected = nearest;
        }
      }
    } else if ((MainCanvas.pressedKeys & KeyInput.bitLeft) != 0) {
      if (this.selected != null) {
        Actor current = null;
        Actor candidate = null;
        int edge = (current = (Actor) this.selected.payload).posX;
        int fromX = current.posX + (current.width >> 1);
        int fromY = current.posY + (current.height >> 1);
        int toX = 0;
        int toY = 0;
        int distance = 0;
        int best = 40000;
        ListNode nearest = this.selected;

        for (ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
          if (node != nearest) {
            if ((candidate = (Actor) node.payload).kind == 3) {
              continue;
            }

            if (!candidate.visible) {
              continue;
            }

            // Left keeps only children whose right edge lies left of the current child's left
            // edge.
            if (candidate.posX + candidate.width >= edge) {
              continue;
            }

            toX = candidate.posX + (candidate.width >> 1);
            toY = candidate.posY + (candidate.height >> 1);
            distance = (toX - fromX) * (toX - fromX) + (toY - fromY) * (toY - fromY);
            if (best > distance) {
              best = distance;
              nearest = node;
            }
          }
        }

        if (nearest != this.selected) {
          this.previousSelection = this.selected;
          this.selected = nearest;
        }
      }
    } else if ((MainCanvas.pressedKeys & KeyInput.bitRight) != 0) {
      if (this.selected != null) {
        Actor current = null;
        Actor candidate = null;
        int edge = (current = (Actor) this.selected.payload).posX + current.width;
        int fromX = current.posX + (current.width >> 1);
        int fromY = current.posY + (current.height >> 1);
        int toX = 0;
        int toY = 0;
        int distance = 0;
        int best = 40000;
        ListNode nearest = this.selected;

        for (ListNode node = this.children.next; !this.children.isSentinel(node); node = node.next) {
          if (node != nearest) {
            if ((candidate = (Actor) node.payload).kind == 3) {
              continue;
            }

            if (!candidate.visible) {
              continue;
            }

            // Right keeps only children whose left edge lies right of the current child's right
            // edge.
            if (edge >= candidate.posX) {
              continue;
            }

            toX = candidate.posX + (candidate.width >> 1);
            toY = candidate.posY + (candidate.height >> 1);
            distance = (toX - fromX) * (toX - fromX) + (toY - fromY) * (toY - fromY);
            if (best > distance) {
              best = distance;
              nearest = node;
            }
          }
        }

        if (nearest != this.selected) {
          this.previousSelection = this.selected;
          this.selected = nearest;
        }
      }
    } else if ((MainCanvas.pressedKeys & KeyInput.bitFire) != 0) {
      // Fire cancels the selection inside the selected child instead of moving it.
      this.cancelSelection();
    }

    // render then handles the soft keys for this frame.
    this.render();
  }

  static {
    // At class load the sizes still hold their 128 defaults, so both offsets start at 0 until
    // initScreen runs.
    centerX = logicalWidth - screenWidth >> 1;
    centerY = logicalHeight - screenHeight >> 1;
    paused = false;
  }
}
