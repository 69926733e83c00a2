package app.debug;

import app.game.MainCanvas;
import app.render.Renderer;
import app.engine.FrameTimer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;

/**
 * Lightweight debug overlay for runtime diagnostics.
 */
public class DebugOverlay
{
    /**
     * Shared singleton instance.
     */
    public static DebugOverlay instance = null;

    /**
     * Graphics target used for drawing.
     */
    private Graphics graphics = null;

    /**
     * Current vertical draw position.
     */
    private int lineY = 0;

    /**
     * Current debug text color.
     */
    private int color = 0xFF0000;

    /**
     * Smallest free memory seen so far.
     */
    private long minFreeMemory = 1024L * 1024L;

    /**
     * Optional extra debug text drawn after the stats.
     */
    private String extraText = null;

    /**
     * Resets the overlay state for the next frame.
     */
    public final void reset()
    {
        this.lineY = 0;
        this.extraText = null;
    }

    /**
     * Sets the debug text color.
     *
     * @param color RGB color value
     */
    public final void setColor(int color)
    {
        // Applies to lines drawn afterwards; the previous graphics color is restored after each
        // line.
        this.color = color;
    }

    /**
     * Draws one debug line and advances the vertical cursor.
     *
     * @param text the text to display
     */
    private void drawLine(String text)
    {
        // Renderer.instance must exist before the first line is drawn. The graphics object is
        // cached after that.
        int y = 0;

        if (this.graphics == null)
        {
            this.graphics = (Graphics) Renderer.instance.getGraphics();
        }

        int saveColor = this.graphics.getColor();

        this.graphics.setColor(this.color);

        // Lines stack downward 11 pixels apart from y 0, so reset must run each frame or the text
        // walks off screen.
        this.graphics.drawString(text, 0, this.lineY, 20);

        this.graphics.setColor(saveColor);

        this.lineY += 11;
    }

    /**
     * Appends additional text to be shown in the overlay.
     *
     * @param text text fragment to append
     */
    public final void appendText(String text)
    {
        if (this.extraText == null)
        {
            this.extraText = text;
            return;
        }

        // Fragments are joined with no separator.
        this.extraText = new StringBuffer().append(this.extraText).append(text).toString();
    }

    /**
     * Shows an exception as a modal alert.
     *
     * @param e the exception to display
     */
    public final void showException(Exception e)
    {
        String text = null;

        if (e.getMessage() == null)
        {
            text = e.getClass().getName();
        }
        else
        {
            // The class name and message are joined with no separator.
            text = new StringBuffer().append(e.getClass().getName()).append(e.getMessage()).toString();
        }

        MainCanvas.requestRepaint();

        Alert alert = new Alert("Exception");

        // The alert closes after 5000 ms and returns to the main canvas.
        alert.setTimeout(5000);
        alert.setString(text);

        MainCanvas.getDisplay().setCurrent(alert, MainCanvas.getCanvas());

        return;
    }

    /**
     * Draws runtime statistics in the overlay.
     */
    public void drawStats()
    {
        long freeMemory = Runtime.getRuntime().freeMemory();

        if (this.minFreeMemory > freeMemory)
        {
            this.minFreeMemory = freeMemory;
        }

        drawLine(String.valueOf(Runtime.getRuntime().totalMemory()));
        drawLine(
            new StringBuffer()
                .append(String.valueOf(freeMemory))
                .append("(")
                .append(String.valueOf(this.minFreeMemory))
                .append(")")
                .toString()
        );
        drawLine(
            new StringBuffer()
                .append("FPS : ")
                .append(String.valueOf(FrameTimer.getFps()))
                .toString()
        );

        if (this.extraText != null)
        {
            drawLine(this.extraText);
        }
    }
}
