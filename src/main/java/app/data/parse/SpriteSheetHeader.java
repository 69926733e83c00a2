/*
 * Parses a tile-map header: image id, tile size, grid columns and rows, animated tile count and
 * value size. One cell per grid position follows, then the animated tile lists. Values are 2-byte
 * big-endian when valueSize is 2 and single signed bytes when it is 1. Any other size leaves every
 * cell 0 and `animatedTiles` null.
 */
package app.data.parse;

public final class SpriteSheetHeader {
   public int resourceId = 0;
   public int imageId = 0;
   public short tileWidth = (short)0;
   public short tileHeight = (short)0;
   public short columns = (short)0;
   public short rows = (short)0;
   public short animatedTileCount = (short)0;
   private byte valueSize = 0;
   private short cellCount = (short)0;
   public short[] cells = null;
   public short[][] animatedTiles = null;

   public final void parse(byte[] data) {
      this.imageId = data[0] << 24 | data[1] << 16 & 16711680 | data[2] << 8 & '\uff00' | data[3] & 255;
      this.tileWidth = (short)(data[4] << 8 & '\uff00' | data[5] & 255);
      this.tileHeight = (short)(data[6] << 8 & '\uff00' | data[7] & 255);
      this.columns = (short)(data[8] << 8 & '\uff00' | data[9] & 255);
      this.rows = (short)(data[10] << 8 & '\uff00' | data[11] & 255);
      this.animatedTileCount = (short)(data[12] << 8 & '\uff00' | data[13] & 255);
      this.valueSize = data[14];
      // The result is cast to short, so columns * rows above 32767 wraps.
      this.cellCount = (short)(this.columns * this.rows);
      int pos = 15;
      this.cells = new short[this.cellCount];
      // valueSize tells whether the following entries are stored as 2-byte or 1-byte values
      if(this.valueSize == 2) {
         for(int cell = 0; cell < this.cellCount; ++cell) {
            this.cells[cell] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
            // A cell of -1 acts as an escape, and the next two bytes give a negative value. For
            // example, bytes 0xFF,0xF0 give 65520 - 65536 = -16.
            if(this.cells[cell] == -1) {
               this.cells[cell] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255) - 65536);
            }
         }

         this.animatedTiles = new short[this.animatedTileCount][];

         for(int layer = 0; layer < this.animatedTileCount; ++layer) {
            // The list length is unsigned, from 0 to 65535.
            int count = (data[pos++] << 8 & '\uff00') + (data[pos++] & 255);
            this.animatedTiles[layer] = new short[count];
            short[] entries = this.animatedTiles[layer];

            for(int n = 0; n < count; ++n) {
               entries[n] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
            }
         }
      } else if(this.valueSize == 1) {
         for(int cell = 0; cell < this.cellCount; ++cell) {
            this.cells[cell] = (short)data[pos++];
            if(this.cells[cell] == -1) {
               // In 1-byte form the escape negates the next signed byte, so 5 gives -5.
               this.cells[cell] = (short)(-data[pos++]);
            }
         }

         this.animatedTiles = new short[this.animatedTileCount][];

         for(int layer = 0; layer < this.animatedTileCount; ++layer) {
            // The length is unsigned, up to 255, but the entries below are signed bytes, so 0xFF
            // becomes -1.
            int count = data[pos++] & 255;
            this.animatedTiles[layer] = new short[count];
            short[] entries = this.animatedTiles[layer];

            for(int n = 0; n < count; ++n) {
               entries[n] = (short)data[pos++];
            }
         }
      }

   }
}
