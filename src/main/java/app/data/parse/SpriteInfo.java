package app.data.parse;

/**
 * Filled by ResourceLoader.loadSprite from the first 10 bytes of its resource.
 */
public final class SpriteInfo {
	public int spriteIndex = 0;

	public short originX = 0;
	public short originY = 0;
	public byte frameCount = 0;
	public byte frameRate = 1;
	public int dataSize = 0;
}
