/*
 * Fills in a WanderingItem with a fixed icon id, plus offsets and size taken from Stage.palette
 * entries 68 to 71.
 */
package app.menu;

import app.stage.Stage;

public final class Defaults extends WanderingItem
{
	public final void initialize()
	{
		// Both colours are -1.
		iconId = 0x6D6E7569;
		offsetX2 = Stage.palette[68];
		offsetY2 = Stage.palette[69];
		width = Stage.palette[70];
		height = Stage.palette[71];
		normalColor = -1;
		focusColor = -1;
	}
}
