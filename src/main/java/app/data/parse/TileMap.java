package app.data.parse;

/**
 * Big-endian layout: 4-byte size, 4-byte checksum, row and column counts, 4-byte row and column
 * values, then row-major cell bytes. 2 rows by 3 columns take 10+8+12+6 = 36 bytes.
 */
public final class TileMap {
	public int mapId = 0;
	public int totalSize = 0;
	public int checksum = 0;
	private byte rowCount = 0;
	public byte colCount = 0;
	public int[] rowValues = null;
	public int[] colValues = null;
	public byte[][] cells = null; // rowCount x colCount cell values

	public final void parse(byte[] rawData) {
		int position = 0;

		// Parse total size (4 bytes)
		this.totalSize = ((rawData[position++] << 24) | ((rawData[position++] << 16) & 0xFF0000)
				| ((rawData[position++] << 8) & 0xFF00) | (rawData[position++] & 0xFF));

		// Parse checksum (4 bytes)
		this.checksum = ((rawData[position++] << 24) | ((rawData[position++] << 16) & 0xFF0000)
				| ((rawData[position++] << 8) & 0xFF00) | (rawData[position++] & 0xFF));

		// Parse row and column counts
		this.rowCount = rawData[position++];
		// Counts are signed bytes; above 127 they read as negative and their arrays stay null, as
		// does cells unless both are positive.
		this.colCount = rawData[position++];

		// Parse row values
		if (this.rowCount > 0) {
			this.rowValues = new int[this.rowCount];
			for (int i = 0; i < this.rowCount; i++) {
				this.rowValues[i] = (rawData[position++] << 24) | ((rawData[position++] << 16) & 0xFF0000)
						| ((rawData[position++] << 8) & 0xFF00) | (rawData[position++] & 0xFF);
			}
		}

		// Parse column values
		if (this.colCount > 0) {
			this.colValues = new int[this.colCount];
			for (int i = 0; i < this.colCount; i++) {
				this.colValues[i] = (rawData[position++] << 24) | ((rawData[position++] << 16) & 0xFF0000)
						| ((rawData[position++] << 8) & 0xFF00) | (rawData[position++] & 0xFF);
			}
		}

		// Parse cells (2D array)
		if (this.rowCount > 0 && this.colCount > 0) {
			this.cells = new byte[this.rowCount][this.colCount];
			for (int row = 0; row < this.rowCount; row++) {
				for (int col = 0; col < this.colCount; col++) {
					this.cells[row][col] = rawData[position++];
				}
			}
		}
	}
}
