package app.menu;

import app.audio.SoundManager;
import app.enemy.Racer;
import app.engine.UiManager;
import app.midi.MidiPlayer;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

/**
 * Mode 3 with sound on: the preparation sound and the track's music start, the car left standing
 * is eliminated, and after its results the fail screen leads back to the main menu.
 */
public class EliminationTest {
    @Test
    public void soundsPlayAndTheLastCarIsOutToTheFailScreen() {
        start();
        // Paid: unpaid, the results of a car whose time passed 30 s bring the purchase dialog.
        paid();
        press(RIGHT);
        go(FIRE, PromptScene.class);
        go(FIRE, GameScene.class); // sound on
        // The first sound opens the synthesizer, which holds the game loop for a while.
        final MidiPlayer title = player("titlePlayer");
        await("the title music", 3000, new Condition() {
            public boolean holds() {
                return title.getState() == Player.STARTED;
            }
        });
        press(LEFT);
        toTrackChoice();
        press(FIRE); // the first track
        awaitScreen(DashboardScreen.class, 10000);
        assertEquals(3, Racer.raceMode);
        final Racer me = (Racer) UiManager.cameraTarget;
        final MidiPlayer prep = player("sfxPrepPlayer");
        // A short note: once played to its end the player closes, so either state shows it started.
        await("the preparation sound", 2000, new Condition() {
            public boolean holds() {
                return prep.getState() == Player.STARTED || prep.getState() == Player.CLOSED;
            }
        });
        await("GO", 4000, new Condition() {
            public boolean holds() {
                return Racer.timeLeft < 0;
            }
        });
        // The track's music plays once; once played to its end the player closes.
        await("the track's music", 3000, new Condition() {
            public boolean holds() {
                return "/MoonPalace.mid".equals(path(title))
                        && (title.getState() == Player.STARTED || title.getState() == Player.CLOSED);
            }
        });
        // The player's car stands still; once the third car starts its second lap the last is out.
        await("the player out", 40000, new Condition() {
            public boolean holds() {
                return me.inRace;
            }
        });
        assertTrue(me.finished);
        awaitScreen(ResultScreen.class, 3000);
        hold(FIRE, 300);
        awaitScreen(TitleScene.class, 3000);
        hold(FIRE, 300);
        awaitScreen(GameScene.class, 5000);
    }

    private static MidiPlayer player(String name) {
        return (MidiPlayer) field(SoundManager.class, SoundManager.instance, name);
    }

    private static String path(MidiPlayer player) {
        return (String) field(MidiPlayer.class, player, "resourcePath");
    }
}
