/*
 * Plays one race of the stop-before-the-edge mode through GameRunner's key helpers, then checks
 * the player's stop and the ranking on the results screen. It starts the game, pays, picks the
 * mode, lets the car run 250 px, and then brakes. After that it reads Racer fields and the result
 * labels. Each await polls static state in UiManager and Racer, so every step relies on the one
 * before it.
 */
package app.menu;

import app.enemy.Racer;
import app.engine.UiManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

/** Mode 4: stop before the edge; the results rank the cars by how far from the edge they stopped. */
public class StopRaceTest {
    @Test
    public void downStopsTheCarAndTheResultsRankByDistanceToTheEdge() {
        start();
        paid();
        go(FIRE, TitleScreen.class);
        press(RIGHT);
        press(DOWN);
        press(FIRE);
        awaitScreen(DashboardScreen.class, 10000);
        assertEquals(4, Racer.raceMode);
        final Racer me = (Racer) UiManager.cameraTarget;
        await("the car 250 px down the strip", 15000, new Condition() {
            public boolean holds() {
                // A shift right by 11 turns a position into pixels, the same unit as the 400 - z
                // checks below.
                return me.position.z >> 11 > 250;
            }
        });
        hold(DOWN, 200);
        await("the car stopped", 5000, new Condition() {
            public boolean holds() {
                return me.finished;
            }
        });
        assertTrue(me.exploded);
        // The penalty is the gap left to the edge: a stop at z 330 gives 70.
        assertEquals(400 - (me.position.z >> 11), me.penaltyTime);
        assertTrue(me.penaltyTime > 0 && me.penaltyTime < 150);
        awaitScreen(ResultScreen.class, 20000);
        // A car that stopped short of z 400 is ranked by 400 - z; one past it crashed and is last.
        for (int i = 0; i < 4; i++) {
            Racer car = (Racer) UiManager.entities[i];
            assertTrue(car.finished);
            // A car's penalty is below 10000 exactly when its exploded flag is set.
            assertEquals(car.exploded, car.penaltyTime < 10000);
        }
        String ranked = labels();
        assertTrue(ranked, ranked.indexOf("[" + me.penaltyTime + "]") >= 0);
        // Keeps bracketed numbers and ___ and drops other bracketed labels, so "[12][Ann][___]"
        // becomes "12 ___", which is two entries.
        String[] order = ranked.replaceAll("\\[(\\d+|___)\\]|\\[[^\\]]*\\]", "$1 ").trim().split("\\s+");
        assertEquals(ranked, 4, order.length);
        for (int i = 1; i < 4; i++) {
            assertTrue(ranked, order[i].equals("___") || Integer.parseInt(order[i - 1]) <= Integer.parseInt(order[i]));
        }
    }
}
