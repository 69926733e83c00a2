package app.menu;

import app.enemy.Racer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static app.menu.GameRunner.*;

/** The first race after the start, with Car 4: no car counts as finished before it has driven its laps. */
public class FirstRaceTest {
    @Test
    public void noCarIsFinishedSomeSecondsAfterGo() {
        start();
        toTrackChoice(RIGHT, DOWN);
        press(RIGHT);
        press(FIRE); // the second track
        awaitScreen(DashboardScreen.class, 10000);
        assertEquals(1633890356, Racer.playerKind);
        await("GO", 4000, new Condition() {
            public boolean holds() {
                return Racer.timeLeft < 0;
            }
        });
        sleep(3000);
        for (int i = 0; i < 4; i++) {
            assertFalse("car " + (i + 1) + " finished", Racer.racers[i].finished);
        }
    }
}
