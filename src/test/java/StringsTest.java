/*
 * Checks the menu pack (4) and table pack (2). Each id from the hard-coded ranges, plus the room
 * texts routed to each pack, must resolve to a string that is non-null and does not end in '%'. At
 * a table, every string must show no '%' after localize or a plain lookup.
 */
import static org.junit.Assert.*;

import java.util.*;
import org.junit.After;
import org.junit.Test;

public class StringsTest {
    private Handset h = Handset.start();
    private static final int MENUS = 4, TABLE = 2;
    /** Ranges of ids the code computes or names, besides the rooms texts. */
    private static final int[][] MENU_IDS = {{7, 9}, {14, 14}, {16, 16}, {19, 24}, {37, 37}, {39, 39}, {43, 77},
            {82, 91}, {95, 116}, {118, 157}, {167, 168}, {170, 171}, {186, 196}, {198, 198}, {215, 225}, {265, 266}};
    private static final int[][] TABLE_IDS = {{1, 2}, {5, 16}, {18, 19}, {21, 21}, {23, 23}, {37, 38}, {85, 86},
            {118, 151}, {155, 157}, {160, 230}, {235, 247}, {249, 250}};
    /** The ids the code passes to localize; it shows every other text as it is. */
    private static final List<Integer> LOCALIZED = Arrays.asList(22, 23, 24, 142, 144, 145, 146, 147, 154, 235, 236, 237);

    @After
    public void stop() { h.stop(); }

    /** The ids read from a pack: the ranges, and the rooms texts, the in-game menu's from the table pack. */
    private Set<Integer> ids(int pack) {
        Set<Integer> ids = new TreeSet<>();
        for (int[] r : pack == MENUS ? MENU_IDS : TABLE_IDS)
            for (int i = r[0]; i <= r[1]; i++)
                ids.add(i);
        // Column 0 of a room is its type, and columns 1 and 2 are text ids. A room counts as
        // in-game if its type is 17 or 40, or if its index appears in row 57 from column 6 on.
        short[][] rooms = h.get("PokerCanvas.rooms");
        for (int r = 0; r < rooms.length; r++) {
            int type = rooms[r][0];
            boolean inGame = type == 17 || type == 40;
            for (int k = 6; k < rooms[57].length; k++)
                inGame |= rooms[57][k] == r;
            // Column 1 accepts id 0, while column 2 needs a positive id.
            if (inGame == (pack == TABLE) && rooms[r][1] >= 0)
                ids.add((int) rooms[r][1]);
            if (inGame == (pack == TABLE) && rooms[r][2] > 0)
                ids.add((int) rooms[r][2]);
        }
        return ids;
    }

    /**
     * The pack is loaded in the game's current language, read from its languageCode.
     */
    private void load(int pack) { h.call("Resources.loadStrings", MenuTest.my(h, "languageCode"), pack); }

    @Test
    public void everyIdTheCodeReadsIsInItsPack() {
        MenuTest.until(h, 5);
        h.pause();
        for (int pack : new int[] {MENUS, TABLE}) {
            load(pack);
            for (int id : ids(pack)) {
                String s = h.call("Resources.getString", id);
                assertNotNull(pack + ": " + id, s);
                // A trailing '%' marks a string that has not been filled in.
                assertFalse(pack + ": " + id, s.endsWith("%"));
            }
        }
    }

    @Test
    public void localizeExpandsEveryCodeAtTheTable() {
        MenuTest.toMenu(h);
        h.press("SELECT"); // QUICK PLAY
        h.press("SOFT1"); // the venue map
        h.press("SELECT");
        MenuTest.until(h, 16);
        h.pause();
        Object game = MenuTest.my(h, "gameState");
        // The blinds come from the live game state. Blinds of 10 and 20 would expect "BLINDS
        // $10/$20".
        assertEquals("BLINDS $" + Handset.field(game, "smallBlind") + "/$" + Handset.field(game, "bigBlind"),
                Handset.invoke(h.canvas(), "localize", 23));
        for (int pack : new int[] {MENUS, TABLE}) {
            load(pack);
            for (int id : ids(pack)) {
                // Only ids in LOCALIZED go through localize, and every other id is checked as
                // stored.
                String s = LOCALIZED.contains(id) ? Handset.invoke(h.canvas(), "localize", id) : h.call("Resources.getString", id);
                assertFalse(pack + ": " + id + " " + s, s.contains("%"));
            }
        }
    }
}
