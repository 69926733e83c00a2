package app.data.parse;

/**
 * Filled by ResourceLoader.loadObject from a resource of at least 22 bytes.
 */
public final class ObjectInfo {
	public int objectIndex = 0;
	public short flags = 0;
	public int baseX = 0;
	public int baseY = 0;
	public int extentX = 0;
	public int extentY = 0;
}
