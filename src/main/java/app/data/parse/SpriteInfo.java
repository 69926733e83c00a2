/*
 * Field holder that ResourceLoader.loadSprite fills from ten .sid bytes.
 */
package app.data.parse;

public final class SpriteInfo {
	public int spriteIndex = 0;

	public short originX = 0;
	public short originY = 0;
	public byte screenType = 0;
	public byte speed = 1;
	public int sheetId = 0;
}
