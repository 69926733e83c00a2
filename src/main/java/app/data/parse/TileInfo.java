/*
 * Field holder that ResourceLoader.loadTileInfo fills from seven .aad bytes.
 */
package app.data.parse;

public final class TileInfo {
	public int infoId = 0;
	public byte flags = 0;
	public short x = 0;
	public short y = 0;
	public short z = 0;
}
