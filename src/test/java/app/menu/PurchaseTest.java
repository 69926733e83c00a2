package app.menu;

import app.enemy.Racer;
import app.engine.UiManager;
import app.game.MainCanvas;
import app.game.PurchaseDialog;
import app.scene.node.ListNode;
import app.stage.Actor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

/**
 * Unpaid, as the billing stand-ins answer, the purchase dialog replaces the race after 30 s; paid,
 * set by the test code alone, it does not.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    @Test
    public void a_unpaidTheDialogComesAfterThirtySecondsAndItsKeysLeaveTheRace() {
        start();
        go(FIRE, TitleScreen.class);
        for (int dialog = 1; dialog <= 2; dialog++) {
            raceUntilTheDialog();
            // Fire, then the left soft key: the race-mode choice with its four entries drawn, each
            // time; the race is not handed back.
            press(dialog == 1 ? FIRE : SOFT_LEFT);
            awaitScreen(TitleScreen.class, 5000);
            assertEquals(8, MainCanvas.currentState);
            assertEquals(3, PurchaseDialog.action);
            int drawn = 0;
            Actor screen = current();
            for (ListNode node = screen.children.next; node != screen.children; node = node.next) {
                if (node.payload instanceof BobbingItem && ((BobbingItem) node.payload).icon != null) {
                    drawn++;
                }
            }
            assertEquals("race-mode entries drawn after dialog " + dialog, 4, drawn);
        }
        raceUntilTheDialog();
        // The right soft key: the main menu.
        press(SOFT_RIGHT);
        awaitScreen(GameScene.class, 5000);
        assertEquals(8, MainCanvas.currentState);
        assertEquals(12, PurchaseDialog.action);
    }

    @Test
    public void b_paidTheRaceRunsPastThirtySecondsWithNoDialog() {
        start();
        paid();
        toSingleRace();
        final Racer me = (Racer) UiManager.cameraTarget;
        await("32 s of race time", 45000, new Condition() {
            public boolean holds() {
                assertEquals(8, MainCanvas.currentState);
                return me.elapsed > 32000;
            }
        });
        assertTrue(current() instanceof DashboardScreen || current() instanceof ResultScreen);
    }

    private static void raceUntilTheDialog() {
        press(FIRE);
        awaitScreen(DashboardScreen.class, 10000);
        final Racer me = (Racer) UiManager.cameraTarget;
        await("the dialog", 45000, new Condition() {
            public boolean holds() {
                return MainCanvas.currentState == 9;
            }
        });
        // It comes once the player's race time passes 30 s, and not before.
        assertTrue(me.elapsed > 30000 && me.elapsed < 31000);
        sleep(300);
        assertEquals(0, PurchaseDialog.action);
        assertTrue(current() instanceof DashboardScreen);
    }
}
