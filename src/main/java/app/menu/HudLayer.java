package app.menu;

import app.stage.Stage;

/**
 * HUD item whose offsets and size come from palette entries 64 to 67.
 */
public final class HudLayer extends WanderingItem {

    public void initialize() {
        // Same icon id as the first, third and fourth title entries.
        iconId = 1835955561;
        // Palette entries 64 to 67 are read in the order x offset, y offset, width, height.
        offsetX2 = Stage.palette[64];
        offsetY2 = Stage.palette[65];
        width = Stage.palette[66];
        height = Stage.palette[67];
        normalColor = 0xFFFFFFFF;
        focusColor = 0xFFFFFFFF;
    }
}
