package app.menu;

import app.enemy.Racer;
import app.engine.UiManager;
import app.game.MainCanvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

/** A single race, driven by the keys, from the countdown to the results and back to the menu. */
public class RaceTest {
    @Test
    public void aPaidSingleRaceRunsToTheResultsRankedByTime() {
        start();
        // Paid, so that the race may run past the trial's 30 s with no dialog.
        paid();
        toSingleRace();
        assertEquals(1, Racer.raceMode);
        final Racer me = (Racer) UiManager.cameraTarget;
        assertEquals(Racer.playerKind, me.objectId);
        // The countdown: nobody moves until it runs out.
        int startZ = me.position.z;
        assertTrue("countdown " + Racer.timeLeft, Racer.timeLeft > 0);
        await("the countdown", 3000, new Condition() {
            public boolean holds() {
                return Racer.timeLeft < 0;
            }
        });
        assertEquals(startZ, me.position.z);
        // The keys steer the car: right turns it clockwise.
        int heading = me.heading;
        hold(RIGHT, 100);
        assertTrue(me.heading > heading);
        // A car hit from behind takes the other car's speed less 40, and keeps it after the hit.
        final Racer hit = (Racer) UiManager.entities[me == UiManager.entities[0] ? 1 : 0];
        await("the second car's speed", 3000, new Condition() {
            public boolean holds() {
                return hit.speed > 60;
            }
        });
        Racer other = (Racer) UiManager.entities[me == UiManager.entities[3] ? 2 : 3];
        other.speed = 0;
        hit.onCollide(other, 1);
        sleep(200);
        assertTrue("speed " + hit.speed, hit.speed < 40);
        final boolean[] dialog = {false};
        drive("the player finishes", 90000, new Condition() {
            public boolean holds() {
                dialog[0] |= MainCanvas.currentState == 9;
                return me.finished;
            }
        });
        awaitScreen(ResultScreen.class, 3000);
        assertFalse(dialog[0]);
        assertEquals(30, me.pointsScored);
        // Every car drove the course; the results list the four times in rising order.
        String times = labels().replaceAll("\\[(Results|Car \\d|[^\\]]*[^\\x00-\\x7f][^\\]]*)\\]", "");
        assertEquals(times, 4, times.split("\\]").length);
        String[] each = times.substring(1, times.length() - 1).split("\\]\\[");
        for (int i = 1; i < 4; i++) {
            assertTrue(times, each[i - 1].compareTo(each[i]) <= 0);
        }
        for (int i = 0; i < 4; i++) {
            assertTrue(Racer.racers[i].pointsScored > 0);
        }
        // The results poll the keys once every 200 ms of frame time, so the key is held that long.
        hold(FIRE, 300);
        awaitScreen(GameScene.class, 3000);
    }
}
