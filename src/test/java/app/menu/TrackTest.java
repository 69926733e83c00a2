package app.menu;

import app.enemy.Racer;
import app.engine.UiManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

/** On the first track: the boost pad and an item box on the top straight, then fire uses the item. */
public class TrackTest {
    @Test
    public void boostPadSpeedsTheCarUpAndABoxGivesAnItemThatFireUses() {
        start();
        // Paid, and a series, whose first race is on the first track: a car bumped wide in the pack
        // has the whole race, past the trial's 30 s and with no car eliminated, to reach a box.
        paid();
        go(FIRE, TitleScreen.class);
        press(RIGHT);
        go(FIRE, MainMenu.class);
        press(FIRE); // the first car
        awaitScreen(DashboardScreen.class, 10000);
        final Racer me = (Racer) UiManager.cameraTarget;
        final int[] boosted = {0};
        // The pads lie across the top straight at x -32 to 32, the boxes at x 0 and 60.
        drive("an item from a box, shown by the HUD", 60000, new Condition() {
            public boolean holds() {
                if (me.state == 7) {
                    boosted[0] = Math.max(boosted[0], me.speed);
                }
                return me.actionKind != 0 && me.actionPending && boosted[0] > 0 && me.state != 7;
            }
        });
        assertTrue("the pad gives full speed: " + boosted[0], boosted[0] >= 135);
        int kind = me.actionKind;
        // Fire is not read while the car is held (a spin after a bump, say), so it is pressed again.
        await("the item used", 3000, new Condition() {
            public boolean holds() {
                hold(FIRE, 100);
                return me.actionKind == 0;
            }
        });
        if (kind == 1) {
            assertEquals(7, me.state);
        }
    }
}
