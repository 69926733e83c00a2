/*
 * Decodes 4-bit paletted tiles from a sprite sheet. `parse` reads the sheet width, tile size,
 * palette and packed pixel bytes, and picks the shared mask table for tile size 32 or 40.
 * `decode`, which needs `parse` first, copies one tile into `pixels`, keeping only the rows and
 * columns whose bit is set in the chosen mask entries. It can then mirror the result horizontally.
 */
package app.data.parse;

public final class PixelDecoder {
   public int resourceId = 0;
   private short sheetWidth = (short)0;
   public short tileSize = (short)0;
   private byte paletteSize = 0;
   private int dataLength = 0;
   private int[] palette = null;
   private byte[] pixelData = null;
   private byte tileWidth = 0;
   private byte tileHeight = 0;
   private byte halfWidth = 0;
   private byte halfHeight = 0;
   public int[] pixels = null;
   private short rowBytes = (short)0;
   private static int[] masks32 = null;
   private static int[] masks40 = null;
   private int[] rowMasks = null;
   private int[] columnMasks = null;

   public final void parse(byte[] data) {
      this.sheetWidth = (short)(data[0] << 8 & '\uff00' | data[1] & 255);
      this.tileSize = (short)(data[2] << 8 & '\uff00' | data[3] & 255);
      this.paletteSize = data[4];
      // 32-bit big-endian length. The top byte needs no mask because shifting by 24 already drops
      // its sign-extended bits.
      this.dataLength = data[5] << 24 | data[6] << 16 & 16711680 | data[7] << 8 & '\uff00' | data[8] & 255;
      int pos = 9;
      if(this.paletteSize > 0) {
         this.palette = new int[this.paletteSize];

         for(int n = 0; n < this.paletteSize; ++n) {
            // Each palette entry packs three bytes into a 24-bit value.
            this.palette[n] = data[pos++] << 16 & 16711680 | data[pos++] << 8 & '\uff00' | data[pos++] & 255;
         }

         // the first palette entry is always forced to 0
         this.palette[0] = 0;
      }

      if(this.dataLength > 0) {
         this.pixelData = new byte[this.dataLength];

         for(int n = 0; n < this.dataLength; ++n) {
            this.pixelData[n] = data[pos++];
         }
      }

      // The tile is square. The byte cast means tile sizes above 127 wrap, while 32 and 40 are
      // kept as they are. For size 32, `pixels` gets 1024 slots.
      this.tileWidth = (byte)this.tileSize;
      this.tileHeight = (byte)this.tileSize;
      this.halfWidth = (byte)(this.tileWidth >> 1);
      this.halfHeight = (byte)(this.tileHeight >> 1);
      this.pixels = new int[this.tileWidth * this.tileHeight];
      // two 4-bit pixels per byte
      this.rowBytes = (short)(this.sheetWidth >> 1);
      // entry k of a mask table has k bits set and picks which half-tile lines are kept
      if(this.tileSize == 32) {
         // The tables are static and built only on first use, then shared by every decoder with
         // the same tile size. With any other tile size the mask fields are not set here.
         if(masks32 == null) {
            masks32 = new int[17];
            masks32[1] = 256;
            masks32[2] = 1056;
            masks32[3] = 4368;
            masks32[4] = 4680;
            masks32[5] = 9508;
            masks32[6] = 10836;
            masks32[7] = 21844;
            masks32[8] = 21930;
            masks32[9] = 23386;
            masks32[10] = 28086;
            masks32[11] = 28534;
            masks32[12] = 31710;
            masks32[13] = 32638;
            masks32[14] = 32766;
            masks32[15] = 65534;
            masks32[16] = 65535;
         }

         this.rowMasks = masks32;
         this.columnMasks = masks32;
      } else if(this.tileSize == 40) {
         if(masks40 == null) {
            masks40 = new int[21];
            masks40[1] = 1024;
            masks40[2] = 8256;
            masks40[3] = 33824;
            masks40[4] = 69904;
            masks40[5] = 74824;
            masks40[6] = 149796;
            masks40[7] = 169124;
            masks40[8] = 174420;
            masks40[9] = 349524;
            masks40[10] = 349866;
            masks40[11] = 372074;
            masks40[12] = 374490;
            masks40[13] = 449974;
            masks40[14] = 454518;
            masks40[15] = 507374;
            masks40[16] = 516030;
            masks40[17] = 523774;
            masks40[18] = 524286;
            masks40[19] = 1048574;
            masks40[20] = 1048575;
         }

         this.rowMasks = masks40;
         this.columnMasks = masks40;
      }

   }

   /**
    * The tile starts at byte tileIndex * tileWidth/2, so tiles lie side by side along the sheet
    * rows. Row r is kept when bit (r mod halfHeight) of rowMasks[width>>1] is set. Column c is
    * kept when bit (c mod halfWidth) of columnMasks[height>>1] is set. Kept pixels are packed
    * densely from index 0. For example, with tile size 32 and width 16, entry 8 has 8 bits and
    * keeps 8 lines in each half, so 16 rows in all.
    */
   public final void decode(int tileIndex, int width, int height, boolean mirror) {
      int rowMaskIndex = width >> 1;
      int columnMaskIndex = height >> 1;
      int offset = tileIndex * (this.tileWidth >> 1);
      int out = 0;

      for(int row = 0; row < this.tileHeight; ++row) {
         int rowBit = row >= this.halfHeight ? row - this.halfHeight : row;
         if((this.rowMasks[rowMaskIndex] & 1 << rowBit) == 0) {
            // A skipped row still advances offset by one full sheet row, so it stays aligned with
            // the next row.
            offset += this.rowBytes;
         } else {
            for(int column = 0; column < this.tileWidth; ++column) {
               int columnBit = column >= this.halfWidth ? column - this.halfWidth : column;
               if((this.columnMasks[columnMaskIndex] & 1 << columnBit) != 0) {
                  int colorIndex;
                  // odd columns use the high nibble of the byte
                  if((column & 1) == 1) {
                     colorIndex = this.pixelData[offset] >> 4 & 15;
                  } else {
                     colorIndex = this.pixelData[offset] & 15;
                  }

                  // Palette index 0 always maps to 0, because `parse` forces that entry.
                  this.pixels[out++] = this.palette[colorIndex];
               }

               // Offset advances after every odd column, kept or not, since two columns share one
               // byte.
               if((column & 1) == 1) {
                  ++offset;
               }
            }

            // This skips the rest of the sheet row so offset lands at the same tile one line
            // lower. For example, sheet width 256 gives rowBytes 128, and a 32-wide tile then
            // skips 128 - 16 = 112 bytes.
            offset += this.rowBytes - (this.tileWidth >> 1);
         }
      }

      // Treats the output as height lines of width pixels and reverses each line in place by
      // swapping from both ends. With an odd width the middle pixel stays put.
      if(mirror) {
         int half = width >> 1;

         for(int line = 0; line < height; ++line) {
            int left = line * width;
            int right = left + width - 1;

            for(int n = 0; n < half; ++n) {
               int swap = this.pixels[left];
               this.pixels[left] = this.pixels[right];
               this.pixels[right] = swap;
               ++left;
               --right;
            }
         }
      }

   }
}
