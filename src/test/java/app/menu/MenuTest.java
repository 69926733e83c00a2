/*
 * Drives the real game in the emulator from its main menu, using GameRunner's key presses and
 * waits, and checks the selector's wrapping, the screens each entry opens, the sound prompt's
 * effect on the title music across a pause and resume, the scroll bounds of the option lists and
 * help, and the record store's layout. All tests share one running game, so each depends on the
 * one before leaving the selector on the first entry. The name prefixes and the fixed name order
 * keep that sequence.
 */
package app.menu;

import app.audio.SoundManager;
import app.game.MainCanvas;
import app.midi.MidiPlayer;
import app.stage.MenuItem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

/** The main menu and the screens it opens; each test starts and ends on the main menu's first entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Starts the game once for the class; start returns at once if this JVM has already started
     * it.
     */
    @BeforeClass
    public static void startGame() {
        start();
    }

    @Test
    public void a_selectorWrapsAndEachEntryOpensItsScreenAndBackReturns() {
        assertEquals("[Start]", labels());
        press(LEFT);
        assertEquals("[Exit]", labels());
        press(RIGHT);
        assertEquals("[Start]", labels());
        // Each entry right of Start opens its screen. Back with the right soft key returns to the
        // main menu with that entry still selected, so the next RIGHT moves on from it.
        Class[] screens = {PromptScene.class, RecordScreen.class, OptionsScene.class, HelpScene.class};
        String[] names = {"[Sound]", "[Records]", "[Options]", "[Help]"};
        for (int i = 0; i < screens.length; i++) {
            press(RIGHT);
            assertEquals(names[i], labels());
            go(FIRE, screens[i]);
            go(SOFT_RIGHT, GameScene.class);
        }
        // From Help, two more steps reach Exit and then wrap to Start, so the selector is a ring
        // of six entries.
        press(RIGHT);
        press(RIGHT);
        assertEquals("[Start]", labels());
    }

    @Test
    public void b_soundPromptYesPlaysTheTitleMusicAndNoStopsIt() throws Exception {
        // One step right selects Sound. FIRE in the prompt takes its first choice, Yes.
        press(RIGHT);
        go(FIRE, PromptScene.class);
        assertEquals("[Sound on?][Yes][No][FIRE: choose  right soft: back]", labels());
        go(FIRE, GameScene.class);
        // The first sound opens the synthesizer, which holds the game loop for a while.
        final MidiPlayer music = titleMusic();
        await("the title music", 3000, new Condition() {
            public boolean holds() {
                return music.getState() == Player.STARTED;
            }
        });
        // The platform pauses the MIDlet, which stops the music, then resumes it and shows the canvas.
        MIDletBridge.getMIDletAccess().pauseApp();
        // While paused the player is only stopped, back to PREFETCHED and not closed, so the
        // resume can start the same player again.
        assertEquals(Player.PREFETCHED, music.getState());
        MIDletBridge.getMIDletAccess().startApp();
        ((MainCanvas) MainCanvas.getCanvas()).showNotify();
        assertEquals(Player.STARTED, music.getState());
        // Waiting for needsRedraw to clear makes sure the loop is running before the next key
        // presses.
        await("the game loop running again", 3000, new Condition() {
            public boolean holds() {
                return Boolean.FALSE.equals(field(MainCanvas.class, null, "needsRedraw"));
            }
        });
        // The main menu still has Sound selected, so FIRE reopens the prompt and RIGHT moves to
        // No.
        go(FIRE, PromptScene.class);
        press(RIGHT);
        go(FIRE, GameScene.class);
        sleep(500);
        // titleMusic is read again here because it returns whichever player the sound manager
        // holds now.
        assertEquals(Player.CLOSED, titleMusic().getState());
        // LEFT steps back to Start for the next test.
        press(LEFT);
    }

    @Test
    public void c_optionListsOpenScrollWithinTheirBoundsAndReturn() {
        for (int i = 0; i < 3; i++) {
            press(RIGHT);
        }
        go(FIRE, OptionsScene.class);
        assertEquals("[Sound][Music][Help][FIRE: choose  right soft: back]", labels());
        go(FIRE, SoundListScene.class);
        // A list shorter than the screen does not scroll.
        press(DOWN);
        assertEquals(0, ((MenuItem) child(MenuItem.class)).scrollIndex);
        go(SOFT_RIGHT, OptionsScene.class);
        press(DOWN);
        go(FIRE, MusicListScene.class);
        go(SOFT_RIGHT, OptionsScene.class);
        press(DOWN);
        go(FIRE, HelpListScene.class);
        MenuItem list = (MenuItem) child(MenuItem.class);
        // 13 lines, 10 of which fit: the list stops at index 2 and does not go above 0.
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        assertEquals(2, list.scrollIndex);
        for (int i = 0; i < 5; i++) {
            press(UP);
        }
        assertEquals(0, list.scrollIndex);
        go(SOFT_RIGHT, OptionsScene.class);
        go(SOFT_RIGHT, GameScene.class);
        // Three LEFT presses undo the three RIGHTs, back to Start.
        for (int i = 0; i < 3; i++) {
            press(LEFT);
        }
    }

    @Test
    public void d_helpScrollsAndBackResetsIt() {
        for (int i = 0; i < 4; i++) {
            press(RIGHT);
        }
        go(FIRE, HelpScene.class);
        // The same MenuItem is checked again after back, so the reset happens on this object.
        MenuItem text = (MenuItem) child(MenuItem.class);
        for (int i = 0; i < 8; i++) {
            press(DOWN);
        }
        assertEquals(4, text.scrollIndex);
        go(SOFT_RIGHT, GameScene.class);
        assertEquals(0, text.scrollIndex);
        for (int i = 0; i < 4; i++) {
            press(LEFT);
        }
    }

    @Test
    public void e_recordsAreSavedAsFiveIntsInRecordOneAndReadBack() throws Exception {
        RecordScreen records = RecordScreen.getInstance();
        // Each field gets a distinct value, so a swapped or shifted slot shows up in the reads
        // below.
        records.bestScore = 42700;
        records.bestTime1 = 61230;
        records.bestTime2 = 1;
        records.bestTime3 = 2;
        records.bestTime4 = 3;
        records.saveRecords();
        RecordStore store = RecordStore.openRecordStore("GameRecord", false);
        // Record ids start at 1. DataInputStream reads big-endian ints, so the fields must have
        // been written in this order with writeInt or its equivalent.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals(1, store.getNumRecords());
        assertEquals(42700, in.readInt());
        assertEquals(61230, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(2, in.readInt());
        assertEquals(3, in.readInt());
        store.closeRecordStore();
        // dispose drops the singleton, so getInstance builds a new one that must load its values
        // from the store; the identity check proves no cached instance answered.
        records.dispose();
        RecordScreen reread = RecordScreen.getInstance();
        assertEquals(42700, reread.bestScore);
        assertEquals(61230, reread.bestTime1);
        assertTrue(reread != records);
    }

    private static MidiPlayer titleMusic() {
        return (MidiPlayer) field(SoundManager.class, SoundManager.instance, "titlePlayer");
    }
}
