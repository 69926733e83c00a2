/*
 * Decodes one big-endian record whose first byte picks its shape: a table of 16-bit pairs or a
 * grid of byte frames. After that byte come a 2-byte total count and a column count.
 * ResourceLoader.loadTerrain sets animationId and then calls parse on freshly read bytes.
 */
package app.data.parse;

public final class AnimationData {
	public int animationId = 0;
	public byte columnCount = 0;
	public byte[][] frames = null;
	public short[][] segments = null;
	private byte mode = 0;	// 1: segment pairs, 2: byte frame table
	private short totalCount = 0;

	public final void parse(byte[] rawData) {
		int offset = 0;
		this.mode = rawData[offset++];
		this.totalCount = (short) ((rawData[offset++] << 8 & 0xFF00) + (rawData[offset++] & 0xFF));
		this.columnCount = rawData[offset++];
		if (this.mode == 1) {
			this.segments = new short[this.totalCount][2];
			for (int i = 0; i < this.totalCount; ++i) {
				this.segments[i][0] = (short) ((rawData[offset++] << 8 & 0xFF00) + (rawData[offset++] & 0xFF));
				this.segments[i][1] = (short) ((rawData[offset++] << 8 & 0xFF00) + (rawData[offset++] & 0xFF));
			}
		} else if (this.mode == 2) {
			// Integer division drops any remainder: a total of 10 with 4 columns gives 2 rows, so
			// only 8 bytes are read. A column count of 0 throws ArithmeticException.
			int rows = this.totalCount / this.columnCount;
			byte cols = this.columnCount;
			this.frames = new byte[rows][cols];
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					this.frames[row][col] = rawData[offset++];
				}
			}
		}
	}
}
