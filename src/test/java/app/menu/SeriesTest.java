package app.menu;

import app.enemy.Racer;
import app.engine.UiManager;
import app.state.LevelManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

/** Mode 2, a series: the first race's result is saved as the record and fire leads on. */
public class SeriesTest {
    @Test
    public void theFirstRaceOfASeriesSavesTheRecordAndFireLeadsOn() throws Exception {
        start();
        paid();
        go(FIRE, TitleScreen.class);
        press(RIGHT);
        go(FIRE, MainMenu.class);
        press(FIRE); // the first car, whose series starts on the first track
        awaitScreen(DashboardScreen.class, 10000);
        assertEquals(2, Racer.raceMode);
        assertEquals(0, LevelManager.levelIndex);
        final Racer me = (Racer) UiManager.cameraTarget;
        final boolean[] dialog = {false};
        drive("the player finishes", 90000, new Condition() {
            public boolean holds() {
                dialog[0] |= app.game.MainCanvas.currentState == 9;
                return me.finished;
            }
        });
        awaitScreen(ResultScreen.class, 3000);
        assertFalse(dialog[0]);
        boolean last = true;
        for (int i = 0; i < 4; i++) {
            Racer other = (Racer) UiManager.entities[i];
            last &= other == me || other.elapsed <= me.elapsed;
        }
        int score = me.totalScore;
        int time = me.elapsed;
        assertTrue(score >= 5000);
        hold(FIRE, 300);
        // Leaving the results saves the best score and this track's time in record 1.
        await("the records saved", 3000, new Condition() {
            public boolean holds() {
                return !(current() instanceof ResultScreen);
            }
        });
        RecordStore store = RecordStore.openRecordStore("GameRecord", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals(score, in.readInt());
        assertEquals(time, in.readInt());
        store.closeRecordStore();
        if (last) {
            // The last car's series ends: the fail screen, whose fire leads to the main menu.
            awaitScreen(TitleScene.class, 3000);
            hold(FIRE, 300);
            awaitScreen(GameScene.class, 5000);
        } else {
            awaitScreen(DashboardScreen.class, 10000);
            assertEquals(1, LevelManager.levelIndex);
            // The same car starts the next race with no best-lap bonus from the first.
            assertEquals(0, field(Racer.class, me, "bestLapBonus"));
        }
    }
}
