/*
 * Walks career profiles through key presses on a headless handset and checks names both in the
 * canvas's playerNames and in record 1 of GL_POKER2008. row() reads the page on top of the
 * canvas's stack, and waitRow polls it, so each step waits for the page it expects before the next
 * keys. Opening a slot shows name entry (70) when the slot is empty and row 71 when it has a name.
 * Restarts check what the kept record store brings back.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/** Career profiles through the keys: name entry, restart, delete and the records page. */
public class ProfileTest {
    private Handset h;

    @After
    public void stop() {
        if (h != null)
            h.stop();
    }

    private Object c() { return h.canvas(); }

    private int row() { return ((int[]) Handset.field(c(), "screenState"))[(int) Handset.field(c(), "screenIndex")]; }

    private String[] names() { return Handset.field(c(), "playerNames"); }

    private void waitRow(int r) { h.waitFor(() -> row() == r, 3000); }

    /** Sound prompt, title, main menu, CAREER: the profile list. */
    private void career() {
        h.waitFor(() -> (int) h.get("Resources.currentState") == 5, 10000);
        h.press("SELECT");
        h.waitFor(() -> (int) h.get("Resources.currentState") == 7, 3000);
        h.press("#");
        h.waitFor(() -> (int) h.get("Resources.currentState") == 9, 10000);
        h.press("DOWN");
        h.press("SELECT");
        waitRow(2);
    }

    private void keys(String s) {
        for (char k : s.toCharArray())
            h.press(String.valueOf(k));
    }

    /** Opens slot i (0..2) of the profile list. */
    private void slot(int i) {
        for (int k = 0; k < i; k++)
            h.press("DOWN");
        h.press("SELECT");
    }

    /**
     * Each slot name is 8 bytes from offset 7 of record 1, so slot 2 reads bytes 23 to 30; trim
     * drops the spaces or zero bytes around a shorter name.
     */
    private static String stored(int slot) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("GL_POKER2008", false);
        byte[] r = rs.getRecord(1);
        rs.closeRecordStore();
        return new String(Arrays.copyOfRange(r, 7 + 8 * slot, 15 + 8 * slot)).trim();
    }

    private int[] pixels() { return h.screen().getRGB(0, 0, 640, 360, null, 0, 640); }

    @Test
    public void multiTapNameIsKeptAfterRestart() throws Exception {
        h = Handset.start();
        career();
        slot(0);
        waitRow(70);
        // The string is split only for reading: each run of one key makes one letter, four 9s Z,
        // three 6s O and two 3s E.
        keys("9999666" + "33");
        assertEquals("ZOE", Handset.field(c(), "inputBuffer").toString());
        h.press("SELECT");
        waitRow(71);
        h.restart();
        career();
        assertEquals("ZOE", names()[0]);
        assertEquals("ZOE", stored(0));
        // Now slot 0 opens at row 71 instead of name entry, and it selects profile 0.
        slot(0);
        waitRow(71);
        assertEquals(0, (int) Handset.field(c(), "currentProfile"));
    }

    @Test
    public void aFullNameKeepsItsLettersButItsLastKeyStillCycles() throws Exception {
        h = Handset.start();
        career();
        slot(0);
        waitRow(70);
        // Eight keys give eight letters, and the second 9 still changes the eighth letter in
        // place. The trailing 2s add no ninth letter, which matches the 8 bytes a slot has in the
        // record.
        keys("234567899" + "22");
        assertEquals("ADGJMPTX", Handset.field(c(), "inputBuffer").toString());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        h = Handset.start();
        career();
        slot(1);
        waitRow(70);
        h.press("SELECT");
        assertTrue("the refusal is still up", (boolean) h.get("PokerCanvas.messageShown"));
        assertEquals("Type a name first.", h.get("PokerCanvas.messageText"));
        assertEquals(70, row());
        // Nothing was saved: every name is still empty, both in memory and in the record.
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(names()));
        assertEquals("", stored(1));
    }

    @Test
    public void deletedProfileIsGoneAfterRestart() throws Exception {
        h = Handset.start();
        career();
        slot(2);
        waitRow(70);
        keys("55");
        h.press("SELECT");
        waitRow(71);
        h.press("SOFT2");
        waitRow(2);
        h.press("DOWN");
        h.press("SELECT");
        waitRow(18);
        h.press("LEFT");
        assertEquals(2, (int) h.get("PokerCanvas.playerIndex"));
        h.press("SELECT");
        waitRow(49);
        // The confirm choice may start either way; UP sets it so that SELECT confirms.
        if (!(boolean) Handset.field(c(), "confirming"))
            h.press("UP");
        h.press("SELECT");
        waitRow(18);
        assertEquals("", names()[2]);
        assertEquals("", stored(2));
        h.restart();
        career();
        assertEquals("", names()[2]);
        slot(2);
        waitRow(70);
    }

    @Test
    public void recordsPageShowsTheStoredBestHand() throws Exception {
        h = Handset.start();
        career();
        slot(0);
        waitRow(70);
        keys("2");
        h.press("SELECT");
        waitRow(71);
        // A full house (code 7), stored as storeHandState packs it: rank | suit << 13.
        int[] hand = ((int[][]) Handset.field(c(), "profileTable"))[0];
        // For example, the third card, rank 11 and suit 2, packs to 11 | 2 << 13 = 16395.
        int[] ranks = {11, 11, 11, 7, 7}, suits = {0, 1, 2, 0, 3};
        hand[5] = 7;
        for (int i = 0; i < 5; i++)
            hand[6 + i] = ranks[i] | suits[i] << 13;
        h.press("DOWN");
        h.press("SELECT");
        waitRow(41);
        h.press("DOWN");
        h.press("SELECT");
        waitRow(46);
        h.frames(2);
        int[] before = pixels();
        h.frames(2);
        // Two frames apart the page must be identical, so any later change comes from the text
        // swap and not from animation.
        assertArrayEquals("the page is still", before, pixels());
        // Text 118 + (10 - 7) is FULL HOUSE; made to read as text 198, the page must change.
        String[] texts = h.get("Resources.strings");
        assertEquals("FULL HOUSE", texts[121]);
        // Only the in-memory string table changes, and the next frames redraw the row with the
        // other text.
        texts[121] = texts[198];
        h.frames(2);
        assertFalse("the best hand row draws text 121", Arrays.equals(before, pixels()));
    }
}
