/*
 * Plays quick-play hands through key presses on a headless handset and checks the game objects the
 * canvas holds. table() steps from start-up through the menus to state 16 and only then caches the
 * canvas, its gameState and the human player. myTurnNow presses keys until stage 8 with the human
 * as the current player. acted waits for that turn to pass plus a frame, so the assertions read
 * the state after the action.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Quick play through the MIDlet and its keys: to the table, the human's actions, a game's end, quitting. */
public class QuickPlayTest {
    private Handset h;
    private Object c, g, me;

    @After
    public void stop() {
        if (h != null)
            h.stop();
    }

    private int state() { return h.get("Resources.currentState"); }

    private int stage() { return (byte) Handset.field(c, "roundStage"); }

    private static int num(Object o, String name) { return ((Number) Handset.field(o, name)).intValue(); }

    private static int chips(Object p) { return Handset.invoke(p, "getChips"); }

    private int pot() { return Handset.invoke(g, "getPot"); }

    /**
     * The human is found by identity: currentPlayer must return the same object as the human
     * field.
     */
    private boolean myTurn() { return stage() == 8 && Handset.invoke(g, "currentPlayer") == me; }

    /** Sound prompt, title, main menu, QUICK PLAY with these keys on its setup page, SOFT1, the venue. */
    private void table(String... setup) {
        h = Handset.start();
        h.waitFor(() -> state() == 5, 10000);
        h.press("SELECT");
        h.waitFor(() -> state() == 7, 5000);
        h.press("SELECT");
        h.waitFor(() -> state() == 9, 10000);
        c = h.canvas();
        h.press("SELECT");
        for (String k : setup)
            h.press(k);
        h.press("SOFT1");
        h.press("SELECT");
        h.waitFor(() -> state() == 16, 20000);
        g = Handset.field(c, "gameState");
        me = Handset.field(c, "human");
    }

    /** Skips the walk-through (SOFT2) and the computers' turns (SELECT) up to the human's turn. */
    private void myTurnNow() {
        // Each poll that is not the human's turn presses one key, which itself waits for frames,
        // so the 40 s bound covers many computer turns.
        h.waitFor(() -> {
            if (!myTurn())
                h.press(stage() == 1 ? "SOFT2" : "SELECT");
            return myTurn();
        }, 40000);
    }

    /** Waits until the human's action has been taken. */
    private void acted() {
        h.waitFor(() -> !myTurn(), 5000);
        h.frames(1);
    }

    @Test
    public void quickPlayGoesFromTheMenuToADealtHandAtTheChosenBlinds() {
        // RIGHT on the setup page gives gameSettings[4] 0 and blinds of 50 and 100.
        table("RIGHT");
        assertEquals(0, ((int[]) Handset.field(c, "gameSettings"))[4]);
        assertEquals(1, stage());
        h.press("SOFT2");
        h.waitFor(() -> stage() >= 3, 10000);
        assertEquals(16, state());
        assertEquals(50, num(g, "smallBlind"));
        assertEquals(100, num(g, "bigBlind"));
        assertEquals(100, num(g, "currentBet"));
        assertEquals(150, pot());
        Object[] cards = Handset.field(me, "cards");
        assertNotNull(cards[0]);
        assertNotNull(cards[1]);
        int small = 0, big = 0;
        // Player slots can be null; exactly one player posted 50 and exactly one posted 100, which
        // makes the pot of 150.
        for (Object p : (Object[]) Handset.field(g, "players"))
            if (p != null) {
                small += num(p, "roundBet") == 50 ? 1 : 0;
                big += num(p, "roundBet") == 100 ? 1 : 0;
            }
        assertEquals(1, small);
        assertEquals(1, big);
    }

    @Test
    public void leftCallsWhatIsOwed() {
        table();
        myTurnNow();
        // For example, currentBet 100 and roundBet 50 give owed 50, so the stack drops by 50 and
        // the pot grows by 50. With owed 0 both stay the same and lastAction is 3 instead of 2.
        int owed = num(g, "currentBet") - num(me, "roundBet"), stack = chips(me), pot = pot();
        h.press("LEFT");
        acted();
        assertEquals(owed > 0 ? 2 : 3, num(me, "lastAction"));
        assertEquals(stack - owed, chips(me));
        assertEquals(pot + owed, pot());
    }

    @Test
    public void rightTwoStepsAndSelectRaiseToThatAmount() {
        table();
        myTurnNow();
        // After a computer's raise that leaves no room for this one: fold, and take a later turn.
        while (num(g, "currentBet") + num(g, "minRaise") + 2 * num(g, "smallBlind") >= chips(me) + num(me, "roundBet")) {
            h.press("DOWN");
            acted();
            myTurnNow();
        }
        int min = num(g, "currentBet") + num(g, "minRaise"), step = num(g, "smallBlind");
        h.press("RIGHT");
        // The first RIGHT opens the amount step (subState 1) at the minimum raise, and each
        // further RIGHT adds one small blind: a minimum of 200 with a step of 50 becomes 300.
        assertEquals(1, num(c, "subState"));
        assertEquals(min, num(me, "roundBet") + num(me, "betAmount"));
        h.press("RIGHT");
        h.press("RIGHT");
        assertEquals(min + 2 * step, num(me, "roundBet") + num(me, "betAmount"));
        h.press("SELECT");
        acted();
        assertEquals(1, num(me, "lastAction"));
        assertEquals(min + 2 * step, num(me, "roundBet"));
        assertEquals(min + 2 * step, num(g, "currentBet"));
    }

    @Test
    public void downFolds() {
        table();
        myTurnNow();
        int stack = chips(me), owed = num(g, "currentBet") - num(me, "roundBet");
        h.press("DOWN");
        if (owed == 0) { // the game asks first: UP picks YES
            assertEquals(3, num(c, "subState"));
            h.press("UP");
            h.press("SELECT");
        }
        acted();
        assertTrue((boolean) Handset.invoke(me, "hasFolded"));
        // Folding takes nothing beyond the chips already put in, so the stack is unchanged.
        assertEquals(stack, chips(me));
    }

    @Test
    public void aGamePlayedOutShowsItsResultThenTheSetupPage() {
        table();
        Object foe = null; // heads-up, both stacks below the small blind: the blinds put both all in
        for (Object p : (Object[]) Handset.field(g, "players"))
            if (p != null && p != me && foe == null)
                foe = p;
            else if (p != null && p != me)
                Handset.invoke(p, "setStack", 0);
        Handset.invoke(me, "setStack", 5);
        Handset.invoke(foe, "setStack", 5);
        // With both players all in, SELECT moves each stage below 10 along. From stage 10 on no
        // key is pressed, and the loop waits for stage 13 or 14.
        h.waitFor(() -> {
            int s = stage();
            if (s < 10)
                h.press(s == 1 ? "SOFT2" : "SELECT");
            return s == 13 || s == 14;
        }, 50000);
        h.frames(1);
        // Stage 14 counts as the human's win; the next check makes sure the 10 chips of the two
        // stacks only moved between them.
        boolean won = stage() == 14;
        assertEquals(won, chips(me) > 0);
        assertEquals(10, chips(me) + chips(foe));
        assertEquals(won ? 0 : 1, (int) h.get("PokerCanvas.modeCode"));
        // SOFT1 is pressed while the state is still 16, until the menus (state 9) come back with
        // page 1 on top.
        h.waitFor(() -> {
            if (state() == 16)
                h.press("SOFT1");
            return state() == 9;
        }, 15000);
        assertEquals(1, (int) Handset.invoke(c, "top"));
    }

    @Test
    public void pauseMenuQuitReturnsToTheMainMenu() {
        table();
        h.press("SOFT2");
        h.waitFor(() -> stage() >= 3, 10000);
        h.press("SOFT1");
        // SOFT1 during play opens page 57; its fourth row leads to page 90, a confirm.
        assertEquals(57, (int) Handset.invoke(c, "top"));
        for (int i = 0; i < 3; i++)
            h.press("DOWN");
        h.press("SELECT");
        assertEquals(90, (int) Handset.invoke(c, "top"));
        if (!(boolean) Handset.field(c, "confirming"))
            h.press("UP");
        h.press("SELECT");
        // State 8 must show within 2 s on the way back, before state 9 and page 0.
        h.waitFor(() -> state() == 8, 2000);
        h.waitFor(() -> state() == 9, 10000);
        assertEquals(0, (int) Handset.invoke(c, "top"));
    }
}
