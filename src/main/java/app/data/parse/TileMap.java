package app.data.parse;

/**
 * Big-endian layout: 4-byte next and previous map ids, row and column counts, 4-byte level and object
 * ids, then row-major cell bytes. 2 rows by 3 columns take 10+8+12+6 = 36 bytes.
 */
public final class TileMap {
	public int mapId = 0;
	public int nextMapId = 0;
	public int previousMapId = 0;
	private byte rowCount = 0;
	public byte colCount = 0;
	public int[] levelIds = null;
	public int[] objectIds = null;
	public byte[][] cells = null; // rowCount x colCount cell values

	public final void parse(byte[] rawData) {
		int position = 0;

		// Parse next map id (4 bytes)
		this.nextMapId = ((rawData[position++] << 24) | ((rawData[position++] << 16) & 0xFF0000)
				| ((rawData[position++] << 8) & 0xFF00) | (rawData[position++] & 0xFF));

		// Parse previousMapId (4 bytes)
		this.previousMapId = ((rawData[position++] << 24) | ((rawData[position++] << 16) & 0xFF0000)
				| ((rawData[position++] << 8) & 0xFF00) | (rawData[position++] & 0xFF));

		// Parse row and column counts
		this.rowCount = rawData[position++];
		// Counts are signed bytes; above 127 they read as negative and their arrays stay null, as
		// does cells unless both are positive.
		this.colCount = rawData[position++];

		// Parse level ids, one per row
		if (this.rowCount > 0) {
			this.levelIds = new int[this.rowCount];
			for (int i = 0; i < this.rowCount; i++) {
				this.levelIds[i] = (rawData[position++] << 24) | ((rawData[position++] << 16) & 0xFF0000)
						| ((rawData[position++] << 8) & 0xFF00) | (rawData[position++] & 0xFF);
			}
		}

		// Parse object ids, one per column
		if (this.colCount > 0) {
			this.objectIds = new int[this.colCount];
			for (int i = 0; i < this.colCount; i++) {
				this.objectIds[i] = (rawData[position++] << 24) | ((rawData[position++] << 16) & 0xFF0000)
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
