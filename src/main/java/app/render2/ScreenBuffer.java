/*
 * Holds a width-by-height int pixel array that other code fills, and copies it to the Graphics
 * taken from Renderer.instance when the buffer is built; allocate() must run first, otherwise
 * present() does nothing.
 */
package app.render2;

import javax.microedition.lcdui.Graphics;

import app.engine.KeyInput;
import app.render.Renderer;

public final class ScreenBuffer {
  public static ScreenBuffer instance = null;
  
  public int width = 0;
  public int height = 0;
  
  public int[] pixels = null;
  
  private Graphics sink = null;

  public ScreenBuffer() {
    if(sink == null) {
      this.sink = (Graphics)Renderer.instance.getGraphics();
    }
    
    // The static instance always points to the most recently constructed buffer.
    instance = this;
  }
  
  public final void allocate(int width, int height) {
    this.width = width;
    this.height = height;
    this.pixels = new int[this.width * this.height];
  }
  
  public final void present() {
    if(this.sink == null) {
      return;
    }
    
    if(this.pixels == null) {
      return;
    }
    
    int destinationX = KeyInput.marginX;
    // Bottom-aligns the block, so its last row sits 8 pixels above KeyInput.marginY +
    // KeyInput.screenHeight.
    int destinationY = KeyInput.marginY + KeyInput.screenHeight - this.height - 8;
    
    // Scan length equals width, so rows are packed with no padding, and alpha is ignored, so every
    // pixel is drawn opaque.
    this.sink.drawRGB(this.pixels, 0,this. width,                        destinationX,     destinationY,           this.width,    this.height,     false);
  }

}
