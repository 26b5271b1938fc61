/*
 * Drives the main menu of a headless handset and checks the canvas's page stack: screenIndex is
 * the depth, screenState holds the page at each depth, and screenCursor holds the row. Each test
 * reaches the menus with toMenu, then presses keys or taps and reads fields by name. The sound and
 * exit tests also read the record GL_POKER2008 to see what was written.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    private Handset h = Handset.start();

    @After
    public void stop() {
        if (MIDletBridge.getMIDletContext(h.midlet()) != null) // exit ends it without the harness
            h.stop();
    }

    static int state(Handset h) { return h.get("Resources.currentState"); }

    static void until(Handset h, int s) { h.waitFor(() -> state(h) == s, 20000); }

    static <T> T my(Handset h, String f) { return Handset.field(h.canvas(), f); }

    /** Answers the sound question with fire, passes the title and waits for the menus. */
    static void toMenu(Handset h) { until(h, 5); h.press("SELECT"); until(h, 7); h.press("1"); until(h, 9); }

    /**
     * Presses only DOWN, each press waiting for frames, so it does nothing when the cursor is
     * already at or past the target.
     */
    static void moveTo(Handset h, int cursor) { while ((int) my(h, "screenCursor") < cursor) h.press("DOWN"); }

    @Test
    public void startUpReachesTheMainMenu() {
        toMenu(h);
        assertEquals(0, ((int[]) my(h, "screenState"))[0]);
        assertEquals(0, (int) my(h, "screenIndex"));
        assertEquals(0, (int) my(h, "currentScreen"));
    }

    @Test
    public void fireOpensAPageAndTheRightSoftkeyComesBack() {
        toMenu(h);
        h.press("DOWN"); h.press("DOWN"); h.press("DOWN");
        assertEquals(3, (int) my(h, "screenCursor"));
        h.press("SELECT");
        assertEquals(1, (int) my(h, "screenIndex"));
        assertEquals(4, ((int[]) my(h, "screenState"))[1]);
        assertEquals(8, (int) my(h, "currentScreen"));
        h.press("SOFT2");
        assertEquals(0, (int) my(h, "screenIndex"));
        assertEquals(0, (int) my(h, "currentScreen"));
        // The cursor the page was opened from, 3, is still there after going back.
        assertEquals(3, (int) my(h, "screenCursor"));
    }

    @Test
    public void touchingTheFifthHelpRowOpensTips() {
        toMenu(h);
        moveTo(h, 3);
        h.press("SELECT");
        // The tap is at x 320, the middle of the 640-pixel-wide screen, near the bottom at y 322
        // of 360.
        h.tap(320, 322);
        assertEquals(2, (int) my(h, "screenIndex"));
        assertEquals(25, ((int[]) my(h, "screenState"))[2]);
    }

    @Test
    public void theSoundOptionIsSavedAndReadBack() {
        toMenu(h);
        assertTrue(h.get("PokerCanvas.sfxEnabled"));
        moveTo(h, 5);
        h.press("SELECT");
        assertEquals(5, ((int[]) my(h, "screenState"))[1]);
        h.press("SELECT");
        assertFalse(h.get("PokerCanvas.sfxEnabled"));
        // The record store lives in memory and is kept across restart, so the new MIDlet reads the
        // saved option back.
        h.restart();
        until(h, 5);
        // Byte 2 of the saved record holds this option, 0 here with sound off.
        assertEquals(0, ((byte[]) h.call("Resources.loadRecord", "GL_POKER2008"))[2]);
        assertFalse(h.get("PokerCanvas.sfxEnabled"));
        assertFalse(my(h, "confirming"));
    }

    @Test
    public void exitSavesAndEndsTheMIDlet() throws Exception {
        toMenu(h);
        // Deleting the store first means the record read at the end can only be the one that exit
        // wrote.
        RecordStore.deleteRecordStore("GL_POKER2008");
        moveTo(h, 7);
        h.press("SELECT");
        assertEquals(-1, (int) my(h, "currentScreen"));
        if (!(boolean) my(h, "confirming"))
            h.press("UP");
        h.keyDown("SELECT"); // the frame that quits never ends: its serviceRepaints waits on the destroyed display
        h.waitFor(() -> MIDletBridge.getMIDletContext(h.midlet()) == null, 5000);
        assertFalse(Handset.field(h.canvas(), "running"));
        assertNotSame(h.midlet(), MIDletBridge.getCurrentMIDlet());
        // Byte 2 reads 1 here because sound was left on; the sound test reads 0.
        assertEquals(1, RecordStore.openRecordStore("GL_POKER2008", false).getRecord(1)[2]);
    }
}
