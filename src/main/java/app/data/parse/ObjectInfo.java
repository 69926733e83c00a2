/*
 * Field holder that ResourceLoader.loadObject fills from an .aid resource.
 */
package app.data.parse;

public final class ObjectInfo {
	public int objectIndex = 0;
	public short type = 0;
	public int parentId = 0;
	public int placementId = 0;
	public int pixelDataId = 0;
	public int animationId = 0;
}
