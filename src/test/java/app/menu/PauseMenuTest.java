package app.menu;

import app.audio.SoundManager;
import app.engine.UiManager;
import app.entity.MovingEntity;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

/** The pause menu that the menu key opens from the race: resume, sound, quit's confirm, main menu, quit. */
public class PauseMenuTest {
    @Test
    public void pauseMenuResumesSwitchesSoundLeadsToTheMenuAndQuits() {
        start();
        startRace();
        go(SOFT_RIGHT, MenuScreen.class);
        MovingEntity car = UiManager.cameraTarget;
        int z = car.position.z;
        sleep(500);
        assertEquals("the race holds while paused", z, car.position.z);
        go(FIRE, DashboardScreen.class);
        sleep(500);
        assertTrue("the race goes on", car.position.z != z);

        go(SOFT_RIGHT, MenuScreen.class);
        press(DOWN);
        press(DOWN);
        press(FIRE); // Sound: its on and off entries
        press(FIRE); // on
        assertTrue(soundOn());
        press(FIRE);
        press(RIGHT);
        press(FIRE); // off
        assertFalse(soundOn());
        press(DOWN);
        press(FIRE); // Quit: its confirm, on No
        press(FIRE); // No
        assertTrue(current() instanceof MenuScreen);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof unnamed.KTMIDlet);
        press(UP);
        press(UP);
        go(FIRE, GameScene.class); // Main menu

        startRace();
        go(SOFT_RIGHT, MenuScreen.class);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        press(LEFT);
        press(FIRE); // Yes: the loop ends and the MIDlet is destroyed
        await("the MIDlet destroyed", 5000, new Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof unnamed.KTMIDlet);
            }
        });
    }

    private static void startRace() {
        toSingleRace();
        sleep(2500);
    }

    private static boolean soundOn() {
        return ((Boolean) field(SoundManager.class, SoundManager.instance, "muted")).booleanValue();
    }
}
