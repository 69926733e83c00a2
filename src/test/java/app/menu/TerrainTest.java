package app.menu;

import app.enemy.Racer;
import app.engine.UiManager;
import app.screen.Screen;
import app.tile2.ScrollingTileLayer;

import javax.microedition.lcdui.game.Layer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

/** On the third track: rough ground slows the car, water crashes it back to the course, a wall stops it. */
public class TerrainTest {
    @Test
    public void roughSlowsWaterCrashesAndAWallStopsTheCar() {
        start();
        toTrackChoice();
        press(DOWN);
        press(FIRE); // the third track, a pond in the infield round (-64, -64)
        awaitScreen(DashboardScreen.class, 10000);
        final Racer me = (Racer) UiManager.cameraTarget;
        await("the start", 4000, new Condition() {
            public boolean holds() {
                return Racer.timeLeft < 0;
            }
        });
        while (me.heading < 84) {
            hold(RIGHT, 30);
        }
        // The sky, four 32 px rows scrolled up by 160, keeps its top at 320 - 128 - 160 as it scrolls.
        Screen sky = null;
        for (int i = 0; i < UiManager.layerCount; i++) {
            sky = UiManager.layers[i] instanceof ScrollingTileLayer ? UiManager.layers[i] : sky;
        }
        assertEquals(32, ((Layer) sky.getData()).getY());
        await("the infield", 5000, new Condition() {
            public boolean holds() {
                return me.position.x >> 11 > -140;
            }
        });
        sleep(800);
        // Rough ground brings the speed down to the car's turn speed, 75.
        assertTrue("speed " + me.speed, me.speed <= 80);
        steer("the water", 10000, new int[] {-64, -64}, new Condition() {
            public boolean holds() {
                return me.state == 9;
            }
        });
        // After the crash the car comes back on the waypoint it was heading for, facing its way.
        await("the car back on the course", 5000, new Condition() {
            public boolean holds() {
                return me.state != 9;
            }
        });
        assertEquals(-192, me.position.x >> 11);
        assertEquals(0, me.heading);
        // The wall cells start at z 257: a jolt halves the speed and the car stays against the wall.
        await("the top wall", 10000, new Condition() {
            public boolean holds() {
                return me.position.z >> 11 > 240 && me.speed <= 50;
            }
        });
        sleep(1000);
        assertTrue("z " + (me.position.z >> 11), me.position.z >> 11 > 240 && me.position.z >> 11 <= 256);
    }
}
