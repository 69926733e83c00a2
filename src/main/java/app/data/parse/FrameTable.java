/*
 * Parses a point table whose first byte is a format code. Only format 1 is read: a big-endian
 * point count, then five big-endian 16-bit values per point. For any other format `points` stays
 * null.
 */
package app.data.parse;

public final class FrameTable {
   public int resourceId = 0;
   private byte format = 0;
   private short pointCount = (short)0;
   public short[][] points = null;

   public final void parse(byte[] data) {
      this.format = data[0];
      if(this.format == 1) {
         this.pointCount = (short)(data[1] << 8 & '\uff00' | data[2] & 255);
         this.points = new short[this.pointCount][5];
         int pos = 3;

         for(int point = 0; point < this.pointCount; ++point) {
            // The short cast makes values signed, so bytes 0xFF,0xFE give -2 and not 65534.
            this.points[point][0] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
            this.points[point][1] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
            this.points[point][2] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
            this.points[point][3] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
            this.points[point][4] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
         }
      }

   }
}
