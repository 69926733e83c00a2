package app.tile2;

import javax.microedition.lcdui.game.Layer;

public final class ScrollingTileLayer extends TiledSprite {
  
  /**
   * Starting at -2 makes the first pointer or event call redraw unless it lands on -2.
   */
  private int cellX = -2;
  private int cellY = -2;
  
  public ScrollingTileLayer() {
    this.posX = 2;
  }
  
  public final void onPointer(int x, int y) {
    if(this.layer == null) {
      return;
    }
    
    // Division truncates toward zero, so pointer moves inside one speed step cause no redraw.
    final int offsetX = x / this.speed;
    final int offsetY = y / this.speed;
    
    if((offsetX == this.cellX) && (offsetY == this.cellY)) {
      return;
    }
    
    this.cellX = offsetX;
    this.cellY = offsetY;
    
    updateView(this.cellX, this.cellY);
  }
  
  public final void onEvent(int vec) {
    final int diffX = this.cellX + vec;
    // Events only scroll horizontally. A vec of 0 with cellY already 0 returns early.
    final int diffY = 0;

    if((diffX == this.cellX) && (diffY == this.cellY)) {
      return;
    }
    
    this.cellX = diffX;
    this.cellY = diffY;
		
    updateView(this.cellX, this.cellY);
  }
  
  /**
   * Updates the tile layer to the new position and recalculates the visible portion.
   *
   * @param deltaX the new X coordinate.
   * @param deltaY the new Y coordinate.
   **/
  private void updateView(int deltaX, int deltaY) 
	{
		// Splits the position into whole tiles and an in-tile remainder: 70 with originX 32 gives
		// tile 2 and offset 6, while -10 gives tile 0 and offset -10.
		int tileXParent = deltaX / this.sprite.tileWidth;
		int tileYParent = deltaY / this.sprite.tileHeight;
    final int offsetX = deltaX - (tileXParent * this.sprite.tileWidth);
    final int offsetY = deltaY - (tileYParent * this.sprite.tileHeight);
		
		((Layer)this.layer).setPosition(this.layerX,this. layerY);
		((Layer)this.layer).move(-offsetX, -offsetY);
		
		int sumBlankY  = 0;
		int drawnX   = 0;
		int drawnBlankX = -1;

		for(drawnX = 0; drawnX < this.columns; drawnX++) 
		{
			// Wraps the column into 0..sprite.columns-1, so the map repeats horizontally.
			while(tileXParent < 0) 
		  {
			  tileXParent += this.sprite.columns;
			}
			
			while(tileXParent >= this.sprite.columns) 
		  {
			  tileXParent -= this.sprite.columns;
			}
			
			int cellIndex = tileXParent;  
			int tableLength = drawnX;
			for(int drawnY = 0; drawnY < this.rows; drawnY++) 
		  {
				// Se a linha estiver antes do bloco ativo, ignora.
		    if(drawnY < 0) {
		      this.layer.setCell(tableLength, drawnY, 0);
		      continue;
		    // Se a linha atual for maior que o limite de linhas preenchidas
		    } else if(drawnY > 3) {
		      // Only rows 0 to 3 take cells from the table; the rest are cleared.
		      this.layer.setCell(tableLength, drawnY, 0);
		      continue;
		    }
		    
		    // A tabela pode "cortar" todo o primeiro bloco ou qualquer outro
		    int tmpSlotCount = this.sprite.cells[cellIndex];
		    
		    // Guarda a última linha vazia para a devida aplicação do Y
		    if((tmpSlotCount == 0) && (drawnBlankX < drawnY)) {
		      drawnBlankX = drawnY;
		    }
		    
		    // Correção de índice de 8 bits.
		    if(tmpSlotCount < -64) {
		      // Values from -64 to -1 pass through as animated tile indices. Lower values are read
		      // as unsigned bytes, so -100 becomes 156.
		      tmpSlotCount &= 0xFF;
		    }
		    
		    this.layer.setCell(tableLength, drawnY, tmpSlotCount);
		    cellIndex += this.sprite.columns;
		  }
		  
		  tileXParent++;
		}
		
		// The last blank row fixes the vertical base. With rows 4, blank row 1 and tileHeight 16 this
		// adds 32; with no blank row it adds rows*tileHeight.
		this.baseY = scrollY + ((this.rows - (drawnBlankX + 1)) * this.sprite.tileHeight);
		this.baseY -= offsetY;
	}
  
}
