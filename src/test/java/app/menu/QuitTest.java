/*
 * Starts the game, wraps left from Start to Exit, and checks that choosing it ends the game loop
 * so that the emulator no longer runs this MIDlet.
 */
package app.menu;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;
import static app.menu.GameRunner.*;

public class QuitTest {
    @Test
    public void exitEntryEndsTheLoopAndDestroysTheMidlet() {
        start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof unnamed.KTMIDlet);
        press(LEFT);
        assertTrue(labels().equals("[Exit]"));
        press(FIRE);
        await("the MIDlet destroyed", 5000, new Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof unnamed.KTMIDlet);
            }
        });
    }
}
