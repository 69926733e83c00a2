package app.render2;

import app.camera.Camera;
import app.engine.KeyInput;
import app.math.MathUtil;
import app.math.Vec3;
import app.tile2.ImageSprite;

/**
 * Casts the camera's view rectangle onto the ground plane and samples the map image once per
 * buffer pixel. The corner and edge vectors are reused, so no vectors are allocated per frame.
 */
public final class MapRenderer {
  public static final int TILE_PX = 32;
  
  public static final int FP_SHIFT = 11;
  
  public static final int VIEW_W = 160;
  
  public static MapRenderer instance = null;
  
  private ImageSprite map = null;
  private Camera viewport = null;
  
  public ScreenBuffer buffer = null;
  
  private Vec3 cornerTopLeft = new Vec3(true);
  private Vec3 cornerTopRight = new Vec3(true);
  private Vec3 cornerBottomLeft = new Vec3(true);
  private Vec3 cornerBottomRight = new Vec3(true);
  
  private Vec3 screenTopLeft = new Vec3(true);
  private Vec3 screenTopRight = new Vec3(true);
  private Vec3 screenBottomLeft = new Vec3(true);
  private Vec3 screenBottomRight = new Vec3(true);

  private Vec3 leftEdge = new Vec3(true);
  private Vec3 rightEdge = new Vec3(true);

  public Vec3 rowStart = new Vec3(true);
  public Vec3 rowEnd = new Vec3(true);
  
  public Vec3 nextRowStart = new Vec3(true);
  public Vec3 nextRowEnd = new Vec3(true);

  private Vec3 leftPixel = new Vec3(true);
  private Vec3 rightPixel = new Vec3(true);
  
  private boolean firstFrame = true;
  
  public MapRenderer() {
    this.viewport = Camera.current;

    this.buffer = new ScreenBuffer();
    this.buffer.allocate(KeyInput.screenWidth, VIEW_W);

    // Arguments are width>>3, height>>3 and height>>4; a 240x160 buffer gives 30, 20 and 10.
    this.viewport.setTarget(this.buffer.width >> 3, this.buffer.height >> 3, this.buffer.height >> 3 >> 1);
    
    int halfWidth  = this.viewport.scaledX >> 1;
    int halfHeight = this.viewport.scaledY >> 1;
    int distance   = this.viewport.scaledZ;
    
    // These are the corners of a rectangle centred on the view axis at depth scaledZ, with the top
    // edge at +halfHeight. render() transforms them by viewMatrix each frame.
    this.cornerTopLeft.set(-halfWidth,  halfHeight, distance);
    this.cornerTopRight.set(halfWidth,  halfHeight, distance);
    this.cornerBottomLeft.set(-halfWidth, -halfHeight, distance);
    this.cornerBottomRight.set(halfWidth, -halfHeight, distance);

    MapRenderer.instance = this;
  }

  public final void setMap(ImageSprite map) {
    this.map = map;
  }
  
  /**
   * Renderizador de mapa 3D.
   * Calcula a projeção de campo visual em um sistema de coordenadas e converte para pixels.
   * <p>
   * <h1>Funcionamento do sistema</h1>
   * Projeta linhas em um sistema de 3 dimensões. Preenche cada pixel com a respectiva pixelização.
   * A partir de quatro pontos fixos, calcula-se linhas entre eles e preenche cada ponto projetado
   * fixo na referida memória de pixels.
   */
  public final void render() {
    // Projeta os quatro cantos do frustum da câmera na tela.
    viewport.viewMatrix.transform(this.cornerTopLeft,this. screenTopLeft);
    this.viewport.viewMatrix.transform(this.cornerTopRight,this. screenTopRight);
    this.viewport.viewMatrix.transform(this.cornerBottomLeft,this. screenBottomLeft);
    this.viewport.viewMatrix.transform(this.cornerBottomRight,this. screenBottomRight);

    if(this.map != null && this.viewport != null) {  
      // Esquerda e direita a cada linha
      int leftStepX  = (this.screenBottomLeft.x - this.screenTopLeft.x) / this.buffer.height;
      // Integer division truncates toward zero, so the stepped edges can stop short of the bottom
      // corners.
      int leftStepY  = (this.screenBottomLeft.y - this.screenTopLeft.y) / this.buffer.height;
      int leftStepZ  = (this.screenBottomLeft.z - this.screenTopLeft.z) / this.buffer.height;
  
      int rightStepX = (this.screenBottomRight.x - this.screenTopRight.x) / this.buffer.height;
      int rightStepY = (this.screenBottomRight.y - this.screenTopRight.y) / this.buffer.height;
      int rightStepZ = (this.screenBottomRight.z - this.screenTopRight.z) / this.buffer.height;
      
      this.leftEdge.copyFrom(this.screenTopLeft);
      this.rightEdge.copyFrom(this.screenTopRight);
      
      // Primeira linha a ser preenchida na memória de pixels.
      this.leftPixel.x = this.leftEdge.x + MathUtil.multiplyFixed(this.leftEdge.y, MathUtil.divideFixed((this.leftEdge.x - this.viewport.position.x),(this.viewport.position.y - this.leftEdge.y)));
      this.leftPixel.z = this.leftEdge.z + MathUtil.multiplyFixed(this.leftEdge.y, MathUtil.divideFixed((this.leftEdge.z - this.viewport.position.z),(this.viewport.position.y - this.leftEdge.y)));
      
      this.rowStart.copyFrom(this.leftPixel);
      
      // Same projection as the left edge: the point where the line from viewport.position through
      // the edge point meets the plane y = 0, or (e.x*p.y - e.y*p.x) / (p.y - e.y). It requires
      // position.y to differ from the edge's y.
      this.rightPixel.x = this.rightEdge.x + MathUtil.multiplyFixed(this.rightEdge.y, MathUtil.divideFixed((this.rightEdge.x - this.viewport.position.x),(this.viewport.position.y - this.rightEdge.y)));
      this.rightPixel.z = this.rightEdge.z + MathUtil.multiplyFixed(this.rightEdge.y, MathUtil.divideFixed((this.rightEdge.z - this.viewport.position.z),(this.viewport.position.y - this.rightEdge.y)));
     
      this.rowEnd.copyFrom(this.rightPixel);
      
      // Deltas de X ou Z a incrementar na tela.
      int stepScreenX = (this.rightPixel.x - this.leftPixel.x) / this.buffer.width;
      // This is the per-pixel step along the row, truncated like the edge steps. It is recomputed
      // for each row from that row's projected ends.
      int stepScreenZ = (this.rightPixel.z - this.leftPixel.z) / this.buffer.width;
      
      int globalX = this.leftPixel.x;
      int globalZ = this.leftPixel.z;
      
      int mapZ = 0;
      int mapX = 0;
      
      int drawnY = 0;
      
      // Escreve como pixel as cores dependendo dos blocos mapeados por X e Z.
      int index = 0;
      // Half the map size in pixels, because the map is centred on the world origin. A 512 pixel
      // wide map gives halfWidth 256 and accepts x from -256 to 255.
      int halfWidth = this.map.mapWidth >> 1;
      int halfHeight = this.map.mapHeight >> 1;
     
      for(int worldY = 0; worldY < this.buffer.height; worldY++) {
        for(int worldX = 0; worldX < this.buffer.width; worldX++) {
          // World coordinates carry FP_SHIFT fraction bits, so 4096 >> 11 is map pixel 2. The
          // arithmetic shift floors negatives: -1 becomes -1.
          mapX = (globalX >> FP_SHIFT);
          mapZ = (globalZ >> FP_SHIFT);
                 
          boolean insideX = ((-halfWidth <= mapX) && (mapX < halfWidth));
          boolean insideZ = ((-halfHeight <= mapZ) && (mapZ < halfHeight));
    
          if(insideX && insideZ) {
            int localX = mapX + halfWidth;
            int localY = mapZ + halfHeight;
            // Flips Z into image rows, so the lowest inside Z reads the bottom row. With mapHeight
            // 320, localY 0 gives row 319.
            drawnY = this.map.mapHeight - localY - 1;
            
            // >> 5 divides by TILE_PX. The cell table is row-major, with sprite.columns cells per
            // row.
            int xMapCellIndex = localX >> 5;
            int yMapCellIndex = drawnY >> 5; 
            
            int tableIndex = (yMapCellIndex * this.map.sprite.columns) + xMapCellIndex;

            // ISSO NÃO É UMA REFERÊNCIA A UMA TABELA EM UM MAPA, É UM ÍNDICE A UMA REFERÊNCIA de imagem.
            int spriteIndex  = this.map.sprite.cells[tableIndex];

            // Tiles sit side by side in one image strip, each TILE_PX wide. Cell values are
            // 1-based, so value 3 starts at column 64.
            int localIndex = ((drawnY % TILE_PX) * this.map.width) + ((spriteIndex - 1) << 5) + (localX % TILE_PX);
            
            this.buffer.pixels[index++] = this.map.pixels[localIndex];
          } else {
            // Fora do mapa: usa o primeiro pixel da imagem.
            this.buffer.pixels[index++] = this.map.pixels[0];
          }
    
          // Afasta ou aproxima o processamento da textura.
          globalX += stepScreenX; 
          // Both sums keep the fraction bits, so sub-pixel steps still accumulate across the row.
          globalZ += stepScreenZ;
        }
    
        // On the last row this keeps the row ends and leaves before the edges advance. In total
        // exactly width*height pixels are written, matching the buffer.
        if((worldY + 1) == this.buffer.height) {
          this.nextRowStart.copyFrom(this.leftPixel);
          this.nextRowEnd.copyFrom(this.rightPixel); 
          break;
        }
      
        this.leftEdge.x += leftStepX;
        this.leftEdge.y += leftStepY;
        this.leftEdge.z += leftStepZ;
        
        this.rightEdge.x += rightStepX;
        this.rightEdge.y += rightStepY;
        this.rightEdge.z += rightStepZ;
        
        this.leftPixel.x = this.leftEdge.x + MathUtil.multiplyFixed(this.leftEdge.y, MathUtil.divideFixed((this.leftEdge.x - this.viewport.position.x),(this.viewport.position.y - this.leftEdge.y)));
        this.leftPixel.z = this.leftEdge.z + MathUtil.multiplyFixed(this.leftEdge.y, MathUtil.divideFixed((this.leftEdge.z - this.viewport.position.z),(this.viewport.position.y - this.leftEdge.y)));
       
        this.rightPixel.x = this.rightEdge.x + MathUtil.multiplyFixed(this.rightEdge.y, MathUtil.divideFixed((this.rightEdge.x - this.viewport.position.x),(this.viewport.position.y - this.rightEdge.y)));
        this.rightPixel.z = this.rightEdge.z + MathUtil.multiplyFixed(this.rightEdge.y, MathUtil.divideFixed((this.rightEdge.z - this.viewport.position.z),(this.viewport.position.y - this.rightEdge.y)));
        
        stepScreenX = (this.rightPixel.x - this.leftPixel.x) / this.buffer.width;
        stepScreenZ = (this.rightPixel.z - this.leftPixel.z) / this.buffer.width;
        
        globalX = this.leftPixel.x;
        globalZ = this.leftPixel.z;
      }
    }
    
    if(this.firstFrame) {
      this.firstFrame = false;
    }
  }
    
}
