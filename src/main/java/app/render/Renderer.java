/*
 * Renders each frame through one MIDP Graphics taken from the main canvas when the renderer is
 * built. Screens register through the static addLayer and removeLayer: a screen whose posX is 4
 * becomes the single overlay, and any other screen adds its TiledLayer to a shared LayerManager.
 * drawElement paints one actor at a time, offset by the KeyInput margins: menu items with fills,
 * label and scrolled text rows, stage panels, and counter bars. flush paints the layer stack, then
 * sorts and draws the UI entities, then attaches the overlay. The layer and overlay state is
 * static and shared by all instances, while graphics and fonts belong to each instance.
 */
package app.render;

import app.game.MainCanvas;
import app.stage.Actor;
import app.stage.CounterItem;
import app.stage.MenuItem;
import app.stage.Stage;
import app.scene.node.ListNode;
import app.scene.node.NodeListHead;
import app.engine.KeyInput;
import app.engine.UiManager;
import app.screen.Screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Rendering helper around the MIDP <code>Graphics</code> object.
 *
 * <p>Keeps the current drawing target, a shared layer stack of screen layers, an optional
 * overlay screen, and draws the individual UI elements.</p>
 */
public final class Renderer
{
    /**
     * The active renderer instance.
     */
    public static Renderer instance = null;

    /**
     * Current graphics target retrieved from the main canvas.
     */
    private Graphics graphics;

    /**
     * Cached default UI font.
     */
    private Font defaultFont = null;

    /**
     * Currently selected font.
     */
    private Font currentFont = null;

    /**
     * Shared layer stack painted on every flush.
     */
    private static LayerManager layers = new LayerManager();

    /**
     * Optional overlay screen attached to the renderer.
     */
    private static Screen overlay = null;

    /**
     * Creates the renderer and initializes shared UI state.
     */
    public Renderer()
    {
        // Graphics is captured once here and every later draw and flush uses this reference, so a
        // Renderer has to be created after MainCanvas can supply screen graphics.
        this.graphics = MainCanvas.getScreenGraphics();

        // initDefaultFont runs before getDefaultFont so the cached font is the initialized one;
        // currentFont starts equal to it and is the font later baseline measurements use.
        UiManager.initDefaultFont();

        this.defaultFont = UiManager.getDefaultFont();
        this.currentFont = this.defaultFont;

        this.graphics.setFont(this.currentFont);

        // layers is static, so each new Renderer resets the shared view window to KeyInput's
        // screen size.
        layers.setViewWindow(0, 0, KeyInput.screenWidth, KeyInput.screenHeight);
    }

    /**
     * Returns the active graphics object.
     *
     * @return the current graphics target
     */
    public final Object getGraphics()
    {
        // The return type is Object, so callers such as DebugOverlay cast it back to Graphics.
        return this.graphics;
    }

    /**
     * Adds a screen layer.
     *
     * @param screen the screen to add
     */
    public static void addLayer(Screen screen)
    {
        TiledLayer layer;

        if (screen == null)
        {
            return;
        }

        // A screen with posX 4 is not layered: it replaces whatever overlay was set before, and
        // flush attaches it after everything else.
        if (screen.posX == 4)
        {
            overlay = screen;
            return;
        }

        // getData must return a TiledLayer or null, and null adds nothing. LayerManager.insert at
        // index 0 puts the layer above those already present and first removes it if it is already
        // in the stack, so adding it again moves it to the top.
        if ((layer = (TiledLayer) screen.getData()) != null)
        {
            layers.insert(layer, 0);
        }
    }

    /**
     * Removes a screen layer.
     *
     * @param screen the screen to remove
     */
    public static void removeLayer(Screen screen)
    {
        TiledLayer layer;

        if (screen == null) return;

        // The overlay is cleared only when this screen holds it.
        if (screen.posX == 4)
        {
            if (overlay == screen)
            {
                overlay = null;
            }
            return;
        }

        // This mirrors the cast in addLayer, so the same screen removes the same TiledLayer it
        // added.
        if ((layer = (TiledLayer) screen.getData()) != null)
        {
            layers.remove(layer);
        }
    }

    /**
     * Draws a single actor element.
     *
     * <p>Menu items, stages (kind 1) and counter bars (kind 2) are drawn; other kinds are ignored.</p>
     *
     * @param actor the element to render
     */
    public final void drawElement(Actor actor)
    {
        int saveColor;
        int drawX, drawY;
        int width, height, border;

        Stage stage;
        CounterItem counterItem;

        // Menu items are matched by type before the kind switch, so a MenuItem is drawn here
        // whatever its kind.
        if (actor instanceof MenuItem)
        {
            MenuItem menuItem = (MenuItem) actor;

            if (menuItem == null) return;

            saveColor = this.graphics.getColor();

            // Element coordinates are shifted by the KeyInput margins, the same offset flush gives
            // the layer stack.
            drawX = menuItem.getX() + KeyInput.marginX;
            drawY = menuItem.getY() + KeyInput.marginY;

            width = menuItem.getWidth();
            height = menuItem.getHeight();

            border = menuItem.spacing;

            // An icon replaces both fills: drawRegion copies a width-by-height area from
            // offsetX2/offsetY2 of the icon with no transform and anchors it top-left (20).
            if (menuItem.icon != null)
            {
                this.graphics.drawRegion(
                    menuItem.icon,
                    menuItem.offsetX2,
                    menuItem.offsetY2,
                    width,
                    height,
                    0,
                    drawX,
                    drawY,
                    20
                );
            }
            else
            {
                // A color of -1 skips that step. focusColor fills the rectangle inset by spacing
                // on each side, so a 40x20 item with spacing 2 gets a 36x16 fill at (drawX+2,
                // drawY+2). activeColor only sets the current color.
                if (menuItem.normalColor != -1)
                {
                    this.graphics.setColor(menuItem.normalColor);
                    this.graphics.fillRect(drawX, drawY, width, height);
                }

                if (menuItem.focusColor != -1)
                {
                    this.graphics.setColor(menuItem.focusColor);
                    this.graphics.fillRect(
                        drawX + border,
                        drawY + border,
                        width - (border << 1),
                        height - (border << 1)
                    );
                }

                if (menuItem.activeColor != -1)
                {
                    this.graphics.setColor(menuItem.activeColor);
                }
            }

            if (menuItem.label != null)
            {
                // currentFont follows the item's font and falls back to the default, so the
                // baseline read below measures the font meant for this label.
                UiManager.setFont(menuItem.font);

                if (menuItem.font != null)
                {
                    this.currentFont = menuItem.font;
                }
                else
                {
                    this.currentFont = UiManager.getDefaultFont();
                }

                this.graphics.setColor(menuItem.color);

                int textX = 0;
                int textY = 0;
                int anchor = 0;

                // The baseline position serves as the text height. The formula centres the text
                // vertically and adds 1 when the baseline is odd: height 20 and baseline 13 give
                // (20-13)>>1 = 3 plus 1, so the text starts at drawY+4. Anchors 20, 17 and 24 are
                // TOP|LEFT, TOP|HCENTER and TOP|RIGHT. Any other anchor value leaves the label at
                // (0,0) with anchor 0, which MIDP treats as TOP|LEFT.
                int fontHeight = this.currentFont.getBaselinePosition();

                if (menuItem.anchor == 1)
                {
                    textX = drawX + border;
                    textY =
                        drawY
                            + ((height - fontHeight) >> 1)
                            + (fontHeight - ((fontHeight >> 1) << 1));
                    anchor = 20;
                }
                else if (menuItem.anchor == 2)
                {
                    textX = drawX + (width >> 1);
                    textY =
                        drawY
                            + ((height - fontHeight) >> 1)
                            + (fontHeight - ((fontHeight >> 1) << 1));
                    anchor = 17;
                }
                else if (menuItem.anchor == 3)
                {
                    textX = drawX + width - border;
                    textY =
                        drawY
                            + ((height - fontHeight) >> 1)
                            + (fontHeight - ((fontHeight >> 1) << 1));
                    anchor = 24;
                }

                int clipAnchor = 0;

                this.graphics.drawString(menuItem.label, textX, textY, anchor);
            }

            // Rows are drawn downward from the inner top edge at rowHeight spacing, starting at
            // entry scrollIndex, and each payload must be a String. Drawing stops once a row's top
            // reaches lineLimit, so only rows that fit above the bottom border appear: drawY 0,
            // height 60, spacing 2 and rowHeight 12 give lineLimit 46 and rows at 2, 14, 26 and
            // 38.
            if (menuItem.lines != null && !menuItem.lines.isEmpty())
            {
                this.graphics.setColor(menuItem.color);

                NodeListHead list = menuItem.lines;

                ListNode iter = list.next;

                int index = -1;

                int lineX = drawX + border + 2;
                int lineY = drawY + border;
                int lineLimit = drawY + height - border - menuItem.rowHeight;

                for (; !list.isSentinel(iter); iter = iter.next)
                {
                    index++;

                    // skip lines scrolled out above the visible area
                    if (index < menuItem.scrollIndex)
                    {
                        continue;
                    }

                    if (lineY >= lineLimit)
                    {
                        break;
                    }

                    String content = (String) iter.payload;

                    this.graphics.drawString(content, lineX, lineY, 20);

                    lineY += menuItem.rowHeight;
                }
            }

            // When Actor.totalCreated is exactly 3, two triangles are drawn at x =
            // Stage.logicalWidth - 6, without the margin offset. One narrows to a point at y 2 and
            // the other narrows to a point at logicalHeight - 2, and each is 9 pixels wide at its
            // base. The item's activeColor is overwritten with 0x4050C0 and keeps that value after
            // the call.
            if (Actor.totalCreated == 3)
            {
                menuItem.activeColor = 0x4050C0;

                this.graphics.setColor(menuItem.activeColor);

                drawX = Stage.logicalWidth - 6;
                drawY = 0;

                this.graphics.drawLine(drawX, drawY + 2, drawX, drawY + 2);

                this.graphics.drawLine(drawX - 1, drawY + 3, drawX + 1, drawY + 3);

                this.graphics.drawLine(drawX - 2, drawY + 4, drawX + 2, drawY + 4);

                this.graphics.drawLine(drawX - 3, drawY + 5, drawX + 3, drawY + 5);

                this.graphics.drawLine(drawX - 4, drawY + 6, drawX + 4, drawY + 6);

                drawX = Stage.logicalWidth - 6;
                drawY = Stage.logicalHeight - 2;

                this.graphics.drawLine(drawX - 4, drawY - 4, drawX + 4, drawY - 4);

                this.graphics.drawLine(drawX - 3, drawY - 3, drawX + 3, drawY - 3);

                this.graphics.drawLine(drawX - 2, drawY - 2, drawX + 2, drawY - 2);

                this.graphics.drawLine(drawX - 1, drawY - 1, drawX + 1, drawY - 1);

                this.graphics.drawLine(drawX, drawY, drawX, drawY);

                // Only this branch restores the color saved at entry; on other menu-item paths the
                // last color set stays on graphics.
                this.graphics.setColor(saveColor);
            }

            return;
        }

        // Other actors are dispatched by kind, and the cast in each case must match the actor's
        // class or a ClassCastException is thrown.
        switch (actor.kind)
        {
            case 1:
                if ((stage = (Stage) actor) == null) return;

                saveColor = this.graphics.getColor();

                drawX = stage.getX() + KeyInput.marginX;
                drawY = stage.getY() + KeyInput.marginY;

                width = stage.getWidth();
                height = stage.getHeight();

                // scrollSpeed serves as the inset of the foreground fill, as spacing does for menu
                // items. An image, drawn from its top-left corner and cropped to the stage size,
                // replaces both fills.
                border = stage.scrollSpeed;

                if (stage.image != null)
                {
                    this.graphics.drawRegion(
                        stage.image,
                        0,
                        0,
                        width,
                        height,
                        0,
                        drawX,
                        drawY,
                        20
                    );
                }
                else
                {
                    if (stage.backgroundColor != -1)
                    {
                        this.graphics.setColor(stage.backgroundColor);
                        this.graphics.fillRect(drawX, drawY, width, height);
                    }

                    if (stage.foregroundColor != -1)
                    {
                        this.graphics.setColor(stage.foregroundColor);
                        this.graphics.fillRect(
                            drawX + border,
                            drawY + border,
                            width - (border << 1),
                            height - (border << 1)
                        );
                    }
                }

                this.graphics.setColor(saveColor);

                return;

            case 2:
                if ((counterItem = (CounterItem) actor) == null) return;

                saveColor = this.graphics.getColor();

                drawX = counterItem.getX() + KeyInput.marginX;
                drawY = counterItem.getY() + KeyInput.marginY;

                width = counterItem.getWidth();
                height = counterItem.getHeight();

                // style is the frame inset: normalColor fills the whole rectangle, frameColor
                // fills the inner rectangle, and barColor fills the left part of the inner
                // rectangle.
                border = counterItem.style;

                this.graphics.setColor(counterItem.normalColor);

                this.graphics.fillRect(drawX, drawY, width, height);

                this.graphics.setColor(counterItem.frameColor);

                this.graphics.fillRect(
                    drawX + border,
                    drawY + border,
                    width - (border << 1),
                    height - (border << 1)
                );

                this.graphics.setColor(counterItem.barColor);

                int innerWidth = width - (border << 1);
                // The fill width is proportional to value/maxValue and capped at the inner width.
                // With width 50, style 2, value 30 and maxValue 60 it is 46*30/60 = 23, while
                // value 90 would give 69, capped to 46. A maxValue of 0 throws
                // ArithmeticException.
                int fillWidth = innerWidth * counterItem.value / counterItem.maxValue;

                if (fillWidth > innerWidth)
                {
                    fillWidth = innerWidth;
                }

                this.graphics.fillRect(
                    drawX + border,
                    drawY + border,
                    fillWidth,
                    height - (border << 1)
                );

                if (counterItem.label != null)
                {
                    this.graphics.setColor(counterItem.highlightColor);

                    int textX = 0;
                    int textY = 0;

                    // The label is centred on the bar with TOP|HCENTER (17) using the same
                    // vertical formula. It is measured with currentFont, which is whatever font
                    // the last menu label set, or the default font.
                    int fontHeight = this.currentFont.getBaselinePosition();

                    this.graphics.drawString(
                        counterItem.label,
                        drawX + (width >> 1),
                        drawY
                            + ((height - fontHeight) >> 1)
                            + (fontHeight - ((fontHeight >> 1) << 1)),
                        17
                    );
                }

                this.graphics.setColor(saveColor);

                return;

            default:
                return;
        }
    }

    /**
     * Paints the layer stack, then the UI screens, then the overlay screen if one is set.
     */
    public final void flush()
    {
        // Paint order fixes stacking: the layer stack at the margin offset first, then entities
        // sorted and drawn over it, then the overlay's attach last.
        layers.paint(this.graphics, KeyInput.marginX, KeyInput.marginY);

        UiManager.sortEntities();
        UiManager.drawEntities();

        if (overlay != null)
        {
            overlay.attach();
        }
    }
}
