/*
 * Loads a sprite sheet and its image into an int pixel array that a MapRenderer samples to draw
 * the map into its ScreenBuffer. onKey loads, update releases the sheet and drops the renderer,
 * onEvent renders a frame, and each attach after the first presents the buffer, so rendering and
 * presenting come from separate calls.
 */
package app.tile2;

import javax.microedition.lcdui.Image;

import app.data.parse.ResourceLoader;
import app.data.parse.SpriteSheetHeader;
import app.render.Renderer;
import app.render2.MapRenderer;
import app.screen.Screen;

public final class ImageSprite extends Screen {
  public SpriteSheetHeader sprite;

  public int[] pixels = null;
  public int width = 0;
  
  private MapRenderer scene = null;
  
  private boolean loaded = false;
  
  public ImageSprite() {
    super();

    this.posX = 4;
    
    this.scene = new MapRenderer();
    this.scene.setMap(this);
  }
    
  public final void onKey(int keyId) {
    if(this.sprite != null) {
      update();
    }

    // update() drops the renderer, so a sheet loaded after it gets a new one.
    if(this.scene == null) {
      this.scene = new MapRenderer();
      this.scene.setMap(this);
    }
    
    this.sprite = ResourceLoader.loadSheet(keyId, 1);
    
    if(this.sprite == null) {
      return;
    }
    
    int spriteLen = 0;
    Image image = (Image)null;

    if((image = ResourceLoader.loadImage(this.sprite.imageId, 1)) == null) {
     return;
    }
    
    // mapWidth and mapHeight are the map size in pixels, tile size times tile count, which
    // MapRenderer centres on the world origin.
    this.mapWidth = this.sprite.tileWidth * this.sprite.columns;
    this.mapHeight  = this.sprite.tileHeight * this.sprite.rows;
    
    this.width = image.getWidth();
    spriteLen = image.getHeight();
    
    // The whole image is copied, so pixels stay usable after the image is released; MapRenderer
    // indexes it with width as the row stride.
    this.pixels = new int[this.width * spriteLen];
    image.getRGB(this.pixels, 0, this.width,0, 0, this.width, spriteLen);
    
    ResourceLoader.releaseImage(this.sprite.imageId);
  }
  
  public final void update() {
    if(this.sprite == null) {
      return;
    }
    
    ResourceLoader.releaseSheet(this.sprite.resourceId);
    this.sprite = null;
    this.pixels = null;
    Renderer.removeLayer(this);
    
    MapRenderer.instance = null;
    this.scene = null;
    // The next attach() registers the sprite again.
    this.loaded = false;
  }
  
  public final void onUpdate() {
    ;
  }
  
  public final void attach() {
    if(this.loaded == false) {
      super.attach();
      this.loaded = true;
    } else {
      // Later calls only copy the last frame that render() drew in onEvent to the screen.
      this.scene.buffer.present();
    }
  }

  public final void onPointer(int offsetX, int offsetY) {
    ;
  }

  public final void onEvent(int vec) {
    this.scene.render();
  }

}
