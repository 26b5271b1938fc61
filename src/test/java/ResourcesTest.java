/*
 * Checks the static Resources code of the running MIDlet: a profile saved and loaded, key states
 * fed by the emulator's buttons, and objects read from archive 12 against its bytes on disk. Each
 * test gets its own handset and first waits for state 5.
 */
import static org.junit.Assert.*;

import java.nio.file.*;
import java.util.Arrays;
import java.util.function.IntPredicate;
import org.junit.After;
import org.junit.Test;

public class ResourcesTest {
    private Handset h = Handset.start();

    @After
    public void stop() { h.stop(); }

    /** Polls keyStates[key] (a frame lasts 50 ms) until it holds. */
    private void seen(int key, IntPredicate p) { h.waitFor(() -> p.test(((int[]) h.get("Resources.keyStates"))[key]), 2000); }

    @Test
    public void aProfileSurvivesSaveAndRestart() {
        MenuTest.until(h, 5);
        int[] row = new int[28];
        for (int t = 0; t < 28; t++)
            row[t] = t * 0x1010101 - 5;
        ((String[]) MenuTest.my(h, "playerNames"))[2] = "ZED";
        ((int[][]) MenuTest.my(h, "profileTable"))[2] = row.clone();
        Handset.invoke(h.canvas(), "saveState");
        h.restart();
        MenuTest.until(h, 5);
        assertEquals("ZED", ((String[]) MenuTest.my(h, "playerNames"))[2]);
        assertArrayEquals(row, ((int[][]) MenuTest.my(h, "profileTable"))[2]);
    }

    @Test
    public void keysReachKeyStates() {
        MenuTest.until(h, 5); // the sound question ignores the right softkey and 3
        h.keyDown("SOFT2");
        // SOFT2 reads -1 when first held, then 3 or more while it stays down; release brings it
        // back to 0.
        seen(19, v -> v == -1);
        seen(19, v -> v >= 3);
        h.keyUp("SOFT2");
        seen(19, v -> v == 0);
        h.keyDown("3");
        seen(9, v -> v == -1);
        h.keyUp("3");
        seen(9, v -> v == 0);
    }

    @Test
    public void archiveObjectsRoundTrip() throws Exception {
        MenuTest.until(h, 5);
        h.call("Resources.openArchive", "/12");
        int[] blinds = h.call("Resources.readObject", 3);
        assertEquals(75, blinds.length); // tables.py BLINDS: small, big, 10 hands; 0 on the last level
        assertArrayEquals(new int[] {10, 20, 10, 15, 30, 10}, Arrays.copyOf(blinds, 6));
        assertArrayEquals(new int[] {100000, 200000, 0}, Arrays.copyOfRange(blinds, 72, 75));
        byte[][] odds = h.call("Resources.readObject", 1);
        byte[] f = Files.readAllBytes(Paths.get("src/main/resources/12"));
        int at = 2 + 11 * 4 + (f[6] & 0xFF | (f[7] & 0xFF) << 8) + 5; // 10 entries; entry 1: type, 13 rows of 4 + 13
        assertEquals(13, odds.length);
        // Row r of object 1 is bytes 4 to 16 of the r-th 17-byte run from at.
        for (int r = 0; r < 13; r++)
            assertArrayEquals(Arrays.copyOfRange(f, at + r * 17 + 4, at + r * 17 + 17), odds[r]);
    }
}
