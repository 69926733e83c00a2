package app.game;

import app.engine.KeyInput;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside billing service's purchase dialog. It never sells anything: it draws a
 * plain panel and answers unpaid, so it never hands the race back (no action 2). Fire or the left
 * soft key lead to the race-mode choice (action 3), the right soft key to the main menu (12).
 */
public final class PurchaseDialog {
    /** What MainCanvas does next: 0 keeps the dialog up, 3 enters play, 12 the menu. */
    public static int action = 0;
    private static int width;
    private static int height;

    public PurchaseDialog(int height, int width, MIDlet midlet, String firstCode, String secondCode, String price) {
        PurchaseDialog.height = height;
        PurchaseDialog.width = width;
        action = 0;
    }

    public final void handleInput(int keys) {
        action = 0;
        if ((keys & (KeyInput.bitFire | KeyInput.bitSoftLeft)) != 0) {
            action = 3;
        } else if ((keys & KeyInput.bitSoftRight) != 0) {
            action = 12;
        }
    }

    public static void draw(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.setFont(Font.getDefaultFont());
        int y = 40;
        String[] lines = {"Billing stand-in", "Full game: not bought", "", "FIRE / left soft:", "race modes", "right soft: main menu"};
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], 10, y, Graphics.TOP | Graphics.LEFT);
            y += 20;
        }
    }
}
