/*
 * Loads a sprite sheet and its image by key into a MIDP TiledLayer sized a few columns wider than
 * the screen, and releases both again in update. setScrollY must follow a successful onKey, since
 * it reads the layer and sheet; it shifts the layer and stores the result in layerX and layerY for
 * subclasses to restart from.
 */
package app.tile2;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.TiledLayer;

import app.data.parse.ResourceLoader;
import app.data.parse.SpriteSheetHeader;
import app.engine.KeyInput;
import app.render.Renderer;
import app.screen.Screen;

/**
 * Provides functionality for a tiled sprite that can be animated and
 * positioned on screen.
 * 
 * Each subclass decides how event vectors are interpreted and how the
 * sprite reacts to pointer input.
 */
public abstract class TiledSprite extends Screen {
  protected SpriteSheetHeader sprite;
  private Image image;
  protected TiledLayer layer;
  
  protected int columns = 0;
  protected int rows = 0;

  protected int layerX = 0;
  protected int layerY = 0;
  public int baseY = 0;
  
  private boolean initialized = false;

  /**
   * Handles a key identifier by loading the corresponding sprite data and
   * creating the tiled layer used for rendering.
   */
  public final void onKey(int keyId) {
    if (this.sprite != null) {
      update();
    }
    
    this.sprite = ResourceLoader.loadSheet(keyId, 1);
    
    if (this.sprite == null) {
      return;
    }
    
    this.image = ResourceLoader.loadImage(this.sprite.imageId, 1);
    
    if (this.image == null) {
      return;
    }
    
    // Adds three columns to the tiles that fit across the screen: a 176-pixel screen with 16-pixel
    // tiles gives 176/16 + 3 = 14, then capped at the sheet's column count.
    this.columns = (KeyInput.screenWidth / this.sprite.tileWidth) + 1 + 2;
    this.rows = this.sprite.rows;
    
    if (this.columns > this.sprite.columns) {
      this.columns = this.sprite.columns;
    }
    
    this.layer = new TiledLayer(this.columns, this.rows, this.image,
        this.sprite.tileWidth, this.sprite.tileHeight);
    
    if (this.layer == null) {
      return;
    }

    // createAnimatedTile hands out indices -1, -2 and so on in call order; the first entry of each
    // animatedTiles row is the tile it starts showing.
    for (int idx = 0; idx < this.sprite.animatedTileCount; ++idx) {
      this.layer.createAnimatedTile(this.sprite.animatedTiles[idx][0]);
    }
    
    // Taken from the layer, so mapWidth spans only the capped visible columns, not the whole
    // sheet.
    this.mapWidth = this.layer.getColumns() * this.sprite.tileWidth;
    this.mapHeight = this.layer.getRows() * this.sprite.tileHeight;
  }
  
  public final void update() {
    if (this.sprite == null) {
      return;
    }
    
    ResourceLoader.releaseImage(this.sprite.imageId);
    this.image = null;

    ResourceLoader.releaseSheet(this.sprite.resourceId);
    this.sprite = null;

    Renderer.removeLayer(this);
    this.layer = null;
    // Cleared so the next attach registers the screen again after removeLayer.
    this.initialized = false;
  }
  
  public final void onUpdate() {
  }
  
  public final void attach() {
    if (this.initialized == false) {
      super.attach();
      this.initialized = true;
    }
  }
  
  public final void setScrollY(int offset, int top) {
    super.setScrollY(offset, top);
    
    // Layer.move is relative, so each call shifts the layer further from where it already is; the
    // net move is one tile left, down by fitted, then up by scrollY.
    int layerHeight = this.layer.getHeight();
    int fitted = KeyInput.distanceFromHeight(layerHeight);
    
    ((Layer)this.layer).move(-this.sprite.tileWidth, fitted);
    ((Layer)this.layer).move(0, -this.scrollY);
    
    this.layerX = ((Layer)this.layer).getX();
    this.layerY = ((Layer)this.layer).getY();
  }
  
  public final Object getData() {
    return this.layer;
  }
  
  public abstract void onPointer(int deltaX, int deltaY);
  
  public abstract void onEvent(int vec);
}
