package app.data.parse;

/**
 * Filled by ResourceLoader.loadTileInfo from 7 bytes: flags, then three big-endian shorts.
 */
public final class TileInfo {
	public int infoId = 0;
	public byte flags = 0;
	public short sizeX = 0;
	public short sizeY = 0;
	public short sizeZ = 0;
}
