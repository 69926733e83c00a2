package app.menu;

import app.scene.node.ListNode;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the real MIDlet the way the README's headless start does, and presses the device's keys.
 * Each test class runs in a JVM of its own (see the pom), so each starts a fresh game.
 */
final class GameRunner {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    private static boolean started = false;

    static void start() {
        if (started) {
            return;
        }
        started = true;
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "unnamed.KTMIDlet"});
        await("the main menu", 15000, new Condition() {
            public boolean holds() {
                return current() instanceof app.menu.GameScene;
            }
        });
    }

    /** Sets the billing stand-in to paid: code that lies among the tests alone. */
    static void paid() {
        app.game.GameState.isRunning = true;
        app.main.game.TimeLimit.used = app.main.game.TimeLimit.limit;
    }

    static Actor current() {
        return MenuManager.getSlot(1);
    }

    /** The first child of the current screen of the given class. */
    static Object child(Class type) {
        Actor screen = current();
        for (ListNode node = screen.children.next; node != screen.children; node = node.next) {
            if (type.isInstance(node.payload)) {
                return node.payload;
            }
        }
        return null;
    }

    /** The labels of the current screen's items, in order. */
    static String labels() {
        StringBuffer labels = new StringBuffer();
        Actor screen = current();
        for (ListNode node = screen.children.next; node != screen.children; node = node.next) {
            if (node.payload instanceof MenuItem && ((MenuItem) node.payload).label != null) {
                labels.append('[').append(((MenuItem) node.payload).label).append(']');
            }
        }
        return labels.toString();
    }

    /** From the main menu to a single race, the first mode, until its race screen is up. */
    static void toSingleRace() {
        go(FIRE, TitleScreen.class);
        press(FIRE);
        awaitScreen(DashboardScreen.class, 10000);
    }

    /** From the main menu to mode 3's track choice, with the first car or the one the keys move to. */
    static void toTrackChoice(int... carKeys) {
        go(FIRE, TitleScreen.class);
        press(DOWN);
        go(FIRE, MainMenu.class);
        for (int i = 0; i < carKeys.length; i++) {
            press(carKeys[i]);
        }
        go(FIRE, MainMenuScene.class);
    }

    /** Presses the key and waits until the screen of the given class is current. */
    static void go(int key, Class screen) {
        press(key);
        awaitScreen(screen, 3000);
    }

    /**
     * Steers the player's car ahead along the course, at the middle of the two waypoints after the
     * one it must pass next, the way a player follows the course, until the condition holds.
     */
    static void drive(String what, long millis, Condition until) {
        steer(what, millis, null, until);
    }

    /** Steers at the given x and z, or, with none, along the course as drive does. */
    static void steer(String what, long millis, int[] target, Condition until) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        long end = System.currentTimeMillis() + millis;
        while (!until.holds()) {
            app.enemy.Racer car = (app.enemy.Racer) app.engine.UiManager.cameraTarget;
            assertTrue("timed out driving until " + what + " at " + (car.position.x >> 11) + "," + (car.position.z >> 11)
                    + " after " + car.pointsScored + " waypoints on track " + app.state.LevelManager.levelIndex,
                    System.currentTimeMillis() < end);
            short[][] course = app.state.LoaderThread.waypoints.points;
            short[] next = course[(nearPoint(car) + 1) % course.length];
            short[] after = course[(nearPoint(car) + 2) % course.length];
            int[] point = target != null ? target : new int[] {(next[0] + after[0]) / 2, (next[1] + after[1]) / 2};
            double want = Math.toDegrees(Math.atan2((point[0] << 11) - car.position.x, (point[1] << 11) - car.position.z));
            int off = (((int) want - car.heading) % 360 + 540) % 360 - 180;
            int key = off > 5 ? RIGHT : off < -5 ? LEFT : 0;
            if (Math.abs(off) > 30 && car.speed > 60) {
                // Brake into a sharp turn.
                display.keyPressed(DOWN);
                sleep(60);
                display.keyReleased(DOWN);
            }
            if (key != 0) {
                display.keyPressed(key);
                sleep(Math.min(Math.abs(off) * 3, 300));
                display.keyReleased(key);
            }
            sleep(30);
        }
    }

    static int nearPoint(app.enemy.Racer car) {
        return ((Number) field(app.enemy.Racer.class, car, "nearPoint")).intValue();
    }

    /** The value of a field the game keeps private; a null owner reads a static one. */
    static Object field(Class type, Object owner, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void press(int key) {
        hold(key, 120);
    }

    static void hold(int key, long millis) {
        // The game counts a key only when its last poll saw no key, so after a long frame (the first
        // sound opens the synthesizer) the release of the key before must be polled first.
        await("a poll with no key", 3000, new Condition() {
            public boolean holds() {
                return ((Number) field(app.game.MainCanvas.class, null, "lastKeys")).intValue() == 0;
            }
        });
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        sleep(millis);
        display.keyReleased(key);
        sleep(150);
    }

    static void await(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    static void awaitScreen(final Class screen, long millis) {
        await(screen.getName(), millis, new Condition() {
            public boolean holds() {
                return screen.isInstance(current());
            }
        });
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
