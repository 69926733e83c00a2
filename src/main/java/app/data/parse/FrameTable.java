package app.data.parse;

public final class FrameTable {
   public int reserved = 0;
   private byte format = 0;
   private short frameCount = (short)0;
   public short[][] frames = null;

   public final void parse(byte[] data) {
      this.format = data[0];
      if(this.format == 1) {
         this.frameCount = (short)(data[1] << 8 & '\uff00' | data[2] & 255);
         this.frames = new short[this.frameCount][5];
         int pos = 3;

         for(int frame = 0; frame < this.frameCount; ++frame) {
            this.frames[frame][0] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
            this.frames[frame][1] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
            this.frames[frame][2] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
            this.frames[frame][3] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
            this.frames[frame][4] = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
         }
      }

   }
}
