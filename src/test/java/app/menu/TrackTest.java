package app.menu;

import app.enemy.Bird;
import app.enemy.Racer;
import app.engine.UiManager;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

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
                // The cars ahead of a car bumped wide take the boxes just before it comes round
                // again, so it waits at the corner before the pads until a box is back.
                int x = me.position.x >> 11;
                if (x > -130 && x < -40 && me.position.z >> 11 > 150 && !aBoxIsUp()) {
                    final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
                    await("a box back", 10000, new Condition() {
                        public boolean holds() {
                            if (me.speed > 0) {
                                display.keyPressed(DOWN);
                            } else {
                                display.keyReleased(DOWN);
                            }
                            return aBoxIsUp();
                        }
                    });
                    display.keyReleased(DOWN);
                }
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

    /** Whether a box can be taken now: one in its second state (DIVE), waiting for a car. */
    private static boolean aBoxIsUp() {
        for (int i = 0; i < UiManager.entityCount; i++) {
            if (UiManager.entities[i] instanceof Bird && (Integer) field(Bird.class, UiManager.entities[i], "state") == 2) {
                return true;
            }
        }
        return false;
    }
}
