package app.menu;

import app.data.parse.SpriteSheetHeader;
import app.enemy.Racer;
import app.engine.UiManager;
import app.entity.MovingEntity;
import app.stage.CounterItem;
import app.state.LevelManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

/** Race-mode choice, car choice and track choice, through to the race loaded on that track. */
public class RaceChoiceTest {
    @Test
    public void modeThenCarThenTrackStartsThatRaceWithTheCarsInTheirStartPlaces() {
        start();
        go(FIRE, TitleScreen.class);
        assertEquals("[Race modes][FIRE: choose  right soft: back]", labels());
        go(SOFT_RIGHT, GameScene.class);
        go(FIRE, TitleScreen.class);
        // Mode 2: the car choice with no track choice; back leads to the mode choice again.
        press(RIGHT);
        go(FIRE, MainMenu.class);
        assertEquals(2, Racer.raceMode);
        go(SOFT_RIGHT, TitleScreen.class);
        // Mode 3: the car choice, then the track choice.
        press(DOWN);
        go(FIRE, MainMenu.class);
        assertEquals(3, Racer.raceMode);
        press(RIGHT);
        assertTrue(labels().indexOf("[Car 2]") >= 0);
        go(FIRE, MainMenuScene.class);
        assertEquals(1633890354, Racer.playerKind);
        // Back from the track choice: the car choice starts again on the first car.
        go(SOFT_RIGHT, MainMenu.class);
        press(RIGHT);
        go(FIRE, MainMenuScene.class);
        press(RIGHT);
        assertTrue(labels().indexOf("[Track 2]") >= 0);
        press(FIRE);
        awaitScreen(DashboardScreen.class, 10000);
        // The loading screen is a singleton that keeps its bar after the load, however fast it was.
        CounterItem bar = app.screen2.TitleScreen.getInstance().findFirstHeadingNode(0);
        assertEquals(bar.maxValue, bar.value);
        assertEquals(1, LevelManager.levelIndex);
        assertEquals(1836068914, Racer.raceKind);
        // The map's cells put car k at the level's k-th extra position, x and z in pixels.
        int[][] starts = {{-192, -50}, {-192, -90}, {-192, -130}, {-192, -170}};
        for (int k = 0; k < 4; k++) {
            MovingEntity car = UiManager.entities[k];
            assertEquals(1633890353 + k, car.objectId);
            assertEquals(starts[k][0], car.position.x >> 11);
            assertEquals(starts[k][1], car.position.z >> 11);
        }
        assertSame(UiManager.findEntity(1633890354), UiManager.cameraTarget);
    }

    @Test
    public void aSheetKeepsEscapedCellsAndLayerListsOverAByteLong() {
        // Two-byte cells: FFFF escapes the cell, whose value is the next two bytes.
        SpriteSheetHeader sheet = new SpriteSheetHeader();
        sheet.parse(new byte[] {0, 0, 0, 1, 0, 32, 0, 32, 0, 2, 0, 1, 0, 1, 2, -1, -1, 0, 5, 0, 7, 0, 1, 0, 3});
        assertEquals(5, sheet.cells[0]);
        assertEquals(7, sheet.cells[1]);
        assertEquals(3, sheet.animatedTiles[0][0]);
        // One-byte cells: a layer list of 128 entries.
        byte[] data = new byte[18 + 128];
        data[9] = 1;
        data[11] = 1;
        data[13] = 1;
        data[14] = 1;
        data[16] = (byte) 128;
        data[17 + 127] = 9;
        sheet.parse(data);
        assertEquals(128, sheet.animatedTiles[0].length);
        assertEquals(9, sheet.animatedTiles[0][127]);
    }
}
