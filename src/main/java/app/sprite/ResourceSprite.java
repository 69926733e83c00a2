/*
 * A sprite whose data comes from numbered resources. handleEvent loads an object record and its
 * pixel decoder, and, when their ids are nonzero, an animation, a placement and a parent, then
 * calls onLoaded and onReady. update releases each loaded piece through the loader, or clears it,
 * and nulls its field, so the sprite can be loaded again; handleEvent calls it itself when object
 * data is already held. release draws the current frame into the shared screen buffer at the
 * screen position that afterUpdate computed, and scaleByDistance resizes the sprite from
 * targetDistance.
 */
package app.sprite;

import app.data.parse.ObjectInfo;
import app.data.parse.PixelDecoder;
import app.data.parse.ResourceLoader;
import app.data.parse.TileInfo;
import app.engine.KeyInput;
import app.engine.UiManager;
import app.entity.MovingEntity;
import app.render2.ScreenBuffer;
import game.sprite.AnimatedSprite;
import game.sprite.Sprite;
import game.sprite.SpriteGroup;
import game.sprite.SpriteLink;

public abstract class ResourceSprite extends MovingSprite {

    private ObjectInfo spriteData = null;
    private TileInfo frameData = null;
    /**
     * The decoder's pixels array and tileSize are read by release and scaleByDistance, so both
     * need a completed load.
     */
    protected PixelDecoder frameSet = null;
    protected boolean flipped = false;
    protected SpriteGroup animator = null;
    /**
     * The link wraps effect and is attached to animator. update detaches the link and clears the
     * group.
     */
    private SpriteLink animatorPlayer = null;
    protected Sprite effect = null;

    public abstract void setup();

    protected abstract void onLoaded();

    /**
     * Releases any previous load first. A missing object or control returns early, and then
     * onLoaded and onReady are not called. An index of 0 in animationId, placementId or parentId means that
     * part is absent.
     */
    public final void handleEvent(int objectIndex) {
        ObjectInfo objectInfo;
        if ((objectInfo = this.spriteData) != null) {
            update();
        }
        this.spriteData = (objectInfo = ResourceLoader.loadObject(objectIndex, 1));
        if (objectInfo == null) {
            return;
        }
        int controlIndex = this.spriteData.pixelDataId;
        this.frameSet = ResourceLoader.loadPixels(controlIndex, 1);
        if (this.frameSet == null) {
            return;
        }
        controlIndex = this.spriteData.animationId;
        if (controlIndex != 0) {
            this.effect = new AnimatedSprite();
            if (this.effect == null) {
                return;
            }
            this.effect.loadFrames(controlIndex);
            // Hands this sprite to the animation.
            this.effect.setFrameSet(this);
            this.animator = new SpriteGroup();
            if (this.animator == null) {
                return;
            }
            this.animatorPlayer = new SpriteLink(this.effect);
            if (this.animatorPlayer == null) {
                return;
            }
            this.animatorPlayer.attachTo(this.animator);
        }
        controlIndex = this.spriteData.placementId;
        if (controlIndex != 0) {
            this.frameData = ResourceLoader.loadTileInfo(controlIndex, 1);
            if (this.frameData != null) {
                // A placement flag of 1 marks the sprite inactive and makes it the camera
                // tracker's target.
                if (this.frameData.flags == 1) {
                    this.active = false;
                    register(this);
                }
                // Only mode 2 sprites take the placement coordinates, which are converted from
                // whole units to fixed point. For example, x 3 becomes 6144.
                if (this.mode == 2) {
                    this.setPosition(this.frameData.x << 11, this.frameData.y << 11,
                            this.frameData.z << 11);
                }
            }
        }
        controlIndex = this.spriteData.parentId;
        if (controlIndex != 0) {
            MovingEntity screen = UiManager.findEntity(controlIndex);
            if (screen != null) {
                this.setParent(screen);
                this.setPosition(this.position.x, this.position.y, this.position.z);
            }
        }
        // onLoaded always runs before onReady.
        this.onLoaded();
        this.onReady();
    }

    /**
     * Every piece is checked for null and then nulled, so calling this twice, or after a partial
     * load, releases each piece at most once. The image player in the base class is released
     * first.
     */
    public final void update() {
        super.update();
        ObjectInfo spriteData;
        if ((spriteData = this.spriteData) != null) {
            ResourceLoader.releaseObject(spriteData.objectIndex);
            this.spriteData = null;
        }
        TileInfo frameData;
        if ((frameData = this.frameData) != null) {
            ResourceLoader.releaseTileInfo(frameData.infoId);
            this.frameData = null;
        }
        PixelDecoder frameSet;
        if ((frameSet = this.frameSet) != null) {
            ResourceLoader.releasePixels(frameSet.resourceId);
            this.frameSet = null;
        }
        SpriteGroup animator;
        if ((animator = this.animator) != null) {
            animator.clear();
            this.animator = null;
        }
        SpriteLink animatorPlayer;
        if ((animatorPlayer = this.animatorPlayer) != null) {
            animatorPlayer.detach();
            this.animatorPlayer = null;
        }
        Sprite effect;
        if ((effect = this.effect) != null) {
            this.effect.release();
            this.effect = null;
        }
    }

    public abstract void onUpdate();

    // Decodes the current frame and copies its non-transparent pixels into the screen buffer
    public void release() {
        if (this.visible) {
            ScreenBuffer screenBuffer;
            // effect and frameSet must both be set, which needs a load with a nonzero animationId.
            int frame = this.effect.getFrameValue();
            PixelDecoder frameSet = this.frameSet;
            frameSet.decode(frame, this.width, this.height, this.flipped);
            if ((screenBuffer = ScreenBuffer.instance) != null) {
                // This removes the gap that afterUpdate added between the buffer and the bottom of
                // the screen, which turns screenY back into a buffer row, and then lifts the
                // sprite by its y position.
                this.screenY -= KeyInput.screenHeight - screenBuffer.height;
                this.screenY -= this.position.y;
                int[] decoded = this.frameSet.pixels;
                int[] screenPixels = screenBuffer.pixels;
                int length = screenPixels.length;
                // Decoded pixels are in rows of width entries, so pixels must hold at least width
                // times height values. Pixels equal to 0 are transparent.
                for (int i = 0; i < this.height; i++) {
                    for (int j = 0; j < this.width; j++) {
                        int k = i * this.width + j;
                        if (decoded[k] != 0) {
                            int l = (this.screenY + i) * screenBuffer.width + this.screenX + j;
                            // Pixels outside the buffer, or past its left or right edge, are skipped.
                            if (l >= 0 && l < length && this.screenX + j >= 0 && this.screenX + j < screenBuffer.width) {
                                screenPixels[l] = decoded[k];
                            }
                        }
                    }
                }
            }
        }
    }

    public void draw() {
    }

    protected abstract void onReady();

    public abstract void handleAction(int value);

    public abstract void onCollide(MovingSprite other, int hitSide);

    // Shrinks the sprite with its distance to the camera target; hides it when too far away
    protected void scaleByDistance() {
        // 165888 is 81 << 11. Each band n*n shrinks the sprite by 2n, capped at n = 18. For
        // example, targetDistance = 100 * 165888 gives distance 100 and base - 20. A distance of 900 or
        // more hides the sprite.
        int distance = (int) (this.targetDistance / 165888L);
        // The base size comes from the loaded decoder, so frameSet must be set.
        short baseSize = this.frameSet.tileSize;
        // The hide check comes before any band, so a hidden sprite keeps its last size.
        if (distance >= 30 * 30) {
            this.visible = false;
            return;
        }
        int size;
        if (distance >= 18 * 18) {
            size = baseSize - 2 * 18;
        } else if (distance >= 17 * 17) {
            size = baseSize - 2 * 17;
        } else if (distance >= 16 * 16) {
            size = baseSize - 2 * 16;
        } else if (distance >= 15 * 15) {
            size = baseSize - 2 * 15;
        } else if (distance >= 14 * 14) {
            size = baseSize - 2 * 14;
        } else if (distance >= 13 * 13) {
            size = baseSize - 2 * 13;
        } else if (distance >= 12 * 12) {
            size = baseSize - 2 * 12;
        } else if (distance >= 11 * 11) {
            size = baseSize - 2 * 11;
        } else if (distance >= 10 * 10) {
            size = baseSize - 2 * 10;
        } else if (distance >= 9 * 9) {
            size = baseSize - 2 * 9;
        } else if (distance >= 8 * 8) {
            size = baseSize - 2 * 8;
        } else if (distance >= 7 * 7) {
            size = baseSize - 2 * 7;
        } else if (distance >= 6 * 6) {
            size = baseSize - 2 * 6;
        } else if (distance >= 5 * 5) {
            size = baseSize - 2 * 5;
        } else if (distance >= 4 * 4) {
            size = baseSize - 2 * 4;
        } else if (distance >= 3 * 3) {
            size = baseSize - 2 * 3;
        } else if (distance >= 2 * 2) {
            size = baseSize - 2 * 2;
        } else if (distance >= 1) {
            size = baseSize - 2 * 1;
        } else {
            size = baseSize;
        }
        // Sizes are floored at 4. For example, tileSize 20 at distance 400 falls in the 18 band
        // and gives -16, which becomes 4.
        if (size < 4) {
            size = 4;
        }
        this.width = size;
        this.height = size;
    }
}
