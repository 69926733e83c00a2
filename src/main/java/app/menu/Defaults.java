package app.menu;

import app.stage.Stage;

public final class Defaults extends Config
{
	public final void initialize()
	{
		// Both indices start at -1, below any array index.
		magic = 0x6D6E7569;
		colorA = Stage.palette[68];
		colorB = Stage.palette[69];
		colorC = Stage.palette[70];
		colorD = Stage.palette[71];
		activeIndex = -1;
		selectedIndex = -1;
	}
}
