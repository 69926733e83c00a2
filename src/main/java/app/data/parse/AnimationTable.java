/*
 * Decodes a packed animation table from a byte array into `animations`. Each entry holds a
 * seven-value property array at index 0 and an expanded frame list at index 1. Every field is read
 * in order through one cursor, so where each field sits depends on all the fields before it.
 */
package app.data.parse;

public final class AnimationTable {
   public int resourceId = 0;
   private byte animationCount = 0;
   public int[][][] animations = null;

   public final void parse(byte[] data) {
      int pos = 1;
      this.animationCount = data[0];
      this.animations = new int[this.animationCount][2][];

      for(int animation = 0; animation < this.animationCount; ++animation) {
         byte frameCount = data[pos++];
         // Big-endian 16-bit value; masking each byte stops sign extension, so bytes 0x01,0x02
         // give 258.
         short baseFrame = (short)((data[pos++] << 8 & '\uff00') + (data[pos++] & 255));
         byte runCount = data[pos++];
         this.animations[animation][0] = new int[7];
         // The runs below must fill at most frameCount slots in total, or the write runs past the
         // end of the array.
         this.animations[animation][1] = new int[frameCount];
         int[] properties = this.animations[animation][0];
         properties[0] = data[pos++];
         properties[1] = data[pos++];
         properties[2] = data[pos++];
         properties[3] = data[pos++];
         properties[4] = data[pos++];
         properties[5] = data[pos++];
         properties[6] = data[pos++];
         int[] frames = this.animations[animation][1];
         int filled = 0;

         // frames are stored as runs: an offset from baseFrame and how many times it repeats
         for(int run = 0; run < runCount; ++run) {
            // The offset is read unsigned, so baseFrame 100 with offset byte 0xFF gives 355.
            // runLength is signed, so a byte above 127 is negative and the run adds no frames.
            int frameId = baseFrame + (data[pos++] & 255);
            byte runLength = data[pos++];

            for(int n = 0; n < runLength; ++n) {
               frames[filled++] = frameId;
            }
         }
      }

   }
}
