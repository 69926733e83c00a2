/*
 * A menu entry whose kind, set in the constructor, picks its size and behavior. Kind 5 is a number
 * edited with up and down, and kind 6 is a scrollable list of text lines. onUpdate reads
 * MainCanvas.pressedKeys, and fire calls cancelSelection, which moves selection between this item
 * and its parent. The icon is loaded through ResourceLoader's image cache and released by dispose.
 */
package app.stage;

import app.data.parse.ResourceLoader;
import app.engine.FrameTimer;
import app.engine.KeyInput;
import app.engine.UiManager;
import app.game.MainCanvas;
import app.scene.node.NodeListHead;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class MenuItem extends Actor {
	public String label = null;	// Text label of the menu item
	public int color = 0;	// Color of the menu item when active
	public int anchor = 2;
	public Font font = null;	// Font of the menu item
	public int iconId = 0x0;
	public int offsetX2 = 0;
	public int offsetY2 = 0;
	public Image icon = null;	// Icon image of the menu item
	public int spacing = 2;
	public int normalColor = 0x617ACC;
	public int focusColor = 0xDDDDDD;
	private boolean toggled = false;
	public int activeColor = 0xFFFFFFFF;
	public NodeListHead lines;
	public int scrollIndex = 0;
	public int rowHeight = 15;
	private int fontHeight = 0;
	private int counter = 0;

	public MenuItem(int itemType) {
		this.kind = (byte) itemType;
		if (this.kind == 3) {
			this.width = 80;
			this.height = 12;
		} else if (this.kind == 4) {
			this.width = 80;
			this.height = 12;
		} else if (this.kind == 5) {
			this.width = 40;
			this.height = 16;
			this.ignoresSelection = true;
			this.label = "0";
		} else if (this.kind == 6) {
			this.width = 100;
			this.height = 60;
			this.ignoresSelection = true;
			this.activeColor = 0x617ACC;
		}
		this.initialize();
		// initialize runs first, so a subclass that sets iconId there gets its icon loaded here.
		// With the default id 0, setIcon loads nothing.
		this.setIcon(this.iconId);
	}

	public void initialize() {
	}

	public void draw() {
	}

	public void onUpdate() {
		if (this.kind == 5) {
			this.lastInput = FrameTimer.elapsedTotal;
			// Only one key acts per call, checked in the order up, down, fire.
			if ((MainCanvas.pressedKeys & KeyInput.bitUp) != 0) {
				this.counter++;
				this.label = String.valueOf(this.counter);
			} else if ((MainCanvas.pressedKeys & KeyInput.bitDown) != 0) {
				this.counter--;
				this.label = String.valueOf(this.counter);
			} else if ((MainCanvas.pressedKeys & KeyInput.bitFire) != 0) {
				this.cancelSelection();
			}
			return;
		}
		if (this.kind == 6) {
			this.lastInput = FrameTimer.elapsedTotal;
			if ((MainCanvas.pressedKeys & KeyInput.bitUp) != 0) {
				this.scrollIndex--;
				if (this.scrollIndex < 0) {
					this.scrollIndex = 0;
				}
			} else if ((MainCanvas.pressedKeys & KeyInput.bitDown) != 0 && this.lines != null) {
				this.scrollIndex++;
				// Stop scrolling once the last rows fit into the visible area
				if (this.scrollIndex + 1 >= this.lines.getSize() - (Stage.logicalHeight << 3) / 10
						/ (this.fontHeight + this.rowHeight)) {
					// Example: logicalHeight 320 gives (320<<3)/10 = 256 pixels, and fontHeight 12
					// plus rowHeight 15 fits 256/27 = 9 rows. A list of 20 lines then caps
					// scrollIndex at 20-9-1 = 10.
					this.scrollIndex = this.lines.getSize() - (Stage.logicalHeight << 3) / 10
							/ (this.fontHeight + this.rowHeight) - 1;
					// A list that fits on the screen does not scroll.
					if (this.scrollIndex < 0) {
						this.scrollIndex = 0;
					}
				}
			} else if ((MainCanvas.pressedKeys & KeyInput.bitFire) != 0) {
				this.cancelSelection();
			}
			this.render();
		}
	}

	/**
	 * Releases the cached image only when one was set, and resets iconId so a second dispose
	 * releases nothing.
	 */
	public void dispose() {
		if (this.iconId != 0) {
			ResourceLoader.releaseImage(this.iconId);
			this.iconId = 0;
			this.icon = null;
		}
	}

	/**
	 * The first call enters editing: the item stops ignoring selection and the parent starts to.
	 * The second call reverses both. The parent must be an Actor.
	 */
	public void cancelSelection() {
		if (this.kind == 5) {
			if (!this.toggled) {
				this.toggled = true;
				this.color = 0xFF;
				this.ignoresSelection = false;
				((Actor) this.getParent()).setIgnoresSelection(true);
			} else {
				this.toggled = false;
				this.color = 0xFF0000;
				this.ignoresSelection = true;
				((Actor) this.getParent()).setIgnoresSelection(false);
			}
		} else if (this.kind == 6) {
			if (!this.toggled) {
				this.toggled = true;
				this.activeColor = 0xFF0000;
				this.ignoresSelection = false;
				((Actor) this.getParent()).setIgnoresSelection(true);
			} else {
				this.toggled = false;
				this.activeColor = 0x617ACC;
				this.ignoresSelection = true;
				((Actor) this.getParent()).setIgnoresSelection(false);
			}
		}
	}

	public void activate() {
		this.active = true;
		this.color = 0xFF0000;
	}

	public void deactivate() {
		this.active = false;
		this.color = 0;
	}

	public final void initFont(int alignMode, int facePosture, int pixelSize) {
		this.font = UiManager.getFont(32, facePosture, pixelSize);
		// fontHeight is 0 until this runs, so until then the kind 6 scroll limit counts rows by
		// rowHeight alone.
		this.fontHeight = this.font.getHeight();
	}

	public final void setIcon(int iconId) {
		if (iconId == 0) {
			return;
		}
		// The same id with a loaded icon returns early, avoiding a second loadImage. A different
		// id first releases the old image through dispose.
		if (this.icon != null) {
			if (this.iconId == iconId) {
				return;
			}
			this.dispose();
		}
		this.iconId = iconId;
		this.icon = ResourceLoader.loadImage(this.iconId, 1);
	}

	public final void setOffsets(byte[] data) {
		// data needs at least four bytes. They are signed, so a stored 200 reads as -56.
		this.offsetX2 = data[0];
		this.offsetY2 = data[1];
		this.width = data[2];
		this.height = data[3];
	}

	public final void addLine(String line) {
		// The list is made when the first line is added. onUpdate skips scrolling down while it is
		// null.
		if (this.lines == null) {
			this.lines = new NodeListHead();
		}
		this.lines.append(line);
	}
}
