/*
 * Holds one level record that parse decodes from a big-endian byte array. A fixed header of counts
 * and ids comes first, then screen ids, spawn entries and extra positions, each sized by those
 * counts. ResourceLoader.loadLevel sets levelIndex before calling parse. For id 0 it keeps a
 * LevelData with default fields and null arrays.
 */
package app.data.parse;

public final class LevelData {
	public int levelIndex = 0;
	public byte screenCount = 0;
	public byte layerIndex = 0;
	public int terrainId = 0;
	public int waypointsId = 0;
	public byte spawnCount = 0;
	private byte extraCount = 0;
	public int[] screenIds = null;
	public int[] spawnIds = null;
	private byte[] spawnFlags = null;
	public short[][] spawnPositions = null;
	public short[][] extraPositions = null;

	/**
	 * Big-endian layout: 12-byte header, then 4 bytes per entry, 11 per spawn (id, flag byte,
	 * three shorts) and 6 per extra position. 2 screenIds, 1 spawn and 1 extra take 12+8+11+6 = 37
	 * bytes.
	 */
	public final void parse(byte[] rawData) {
		// offset only moves forward, so the reads below must follow the file's byte order exactly.
		// A file shorter than its counts imply throws ArrayIndexOutOfBoundsException.
		int offset = 0;
		this.screenCount = rawData[offset++];
		this.layerIndex = rawData[offset++];
		// Ints are built high byte first, and only the top byte keeps its sign, so bytes FF FF FF
		// FE give -2.
		this.terrainId = ((rawData[offset++] << 24) | ((rawData[offset++] << 16) & 0xFF0000)
				| ((rawData[offset++] << 8) & 0xFF00) | (rawData[offset++] & 0xFF));
		this.waypointsId = ((rawData[offset++] << 24) | ((rawData[offset++] << 16) & 0xFF0000)
				| ((rawData[offset++] << 8) & 0xFF00) | (rawData[offset++] & 0xFF));
		// Counts are signed bytes, so above 127 they read as negative and their arrays stay null.
		// layerIndex is stored but sizes no array.
		this.spawnCount = rawData[offset++];
		this.extraCount = rawData[offset++];
		if (this.screenCount > 0) {
			this.screenIds = new int[this.screenCount];
			for (int i = 0; i < this.screenCount; ++i) {
				this.screenIds[i] = (rawData[offset++] << 24) | ((rawData[offset++] << 16) & 0xFF0000)
						| ((rawData[offset++] << 8) & 0xFF00) | (rawData[offset++] & 0xFF);
			}
		}
		if (this.spawnCount > 0) {
			this.spawnIds = new int[this.spawnCount];
			this.spawnFlags = new byte[this.spawnCount];
			this.spawnPositions = new short[this.spawnCount][3];
			for (int i = 0; i < this.spawnCount; ++i) {
				this.spawnIds[i] = (rawData[offset++] << 24) | ((rawData[offset++] << 16) & 0xFF0000)
						| ((rawData[offset++] << 8) & 0xFF00) | (rawData[offset++] & 0xFF);
				this.spawnFlags[i] = rawData[offset++];

				// The (short) cast keeps the low 16 bits, so bytes 80 00 read as -32768 and 01 00
				// as 256.
				this.spawnPositions[i][0] = (short) ((rawData[offset++] << 8) & 0xFF00 | (rawData[offset++] & 0xFF));
				this.spawnPositions[i][1] = (short) ((rawData[offset++] << 8) & 0xFF00 | (rawData[offset++] & 0xFF));
				this.spawnPositions[i][2] = (short) ((rawData[offset++] << 8) & 0xFF00 | (rawData[offset++] & 0xFF));
			}
		}
		// extraCount is private, so outside this class the number of extras shows only as
		// extraPositions.length. extraPositions stays null when the count is zero or negative.
		if (this.extraCount > 0) {
			this.extraPositions = new short[this.extraCount][3];
			for (int i = 0; i < this.extraCount; ++i) {
				this.extraPositions[i][0] = (short) ((rawData[offset++] << 8) & 0xFF00 | (rawData[offset++] & 0xFF));
				this.extraPositions[i][1] = (short) ((rawData[offset++] << 8) & 0xFF00 | (rawData[offset++] & 0xFF));
				this.extraPositions[i][2] = (short) ((rawData[offset++] << 8) & 0xFF00 | (rawData[offset++] & 0xFF));
			}
		}
	}
}
