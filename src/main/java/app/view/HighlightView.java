/*
 * A DebugOverlay set to red whose drawStats draws nothing.
 */
package app.view;

import app.debug.DebugOverlay;

public final class HighlightView extends DebugOverlay
{
	public HighlightView()
	{
		super();
		this.setColor(0xFF0000);
	}
	
	public final void drawStats()
	{
	}
}
