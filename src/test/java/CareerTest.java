import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

/** Career bankroll, the heads-up ladder and resumed career games, played with the keys. */
public class CareerTest {
    private Handset h;

    @After
    public void stop() {
        if (h != null)
            h.stop();
    }

    private int state() { return h.get("Resources.currentState"); }

    private <T> T f(String name) { return Handset.field(h.canvas(), name); }

    private static <T> T f(Object o, String name) { return Handset.field(o, name); }

    private int top() { return Handset.invoke(h.canvas(), "top"); }

    private int[] profile0() { return ((int[][]) f("profileTable"))[0]; }

    /** Answers the sound question and the title: the main menu. */
    private void boot() {
        h.waitFor(() -> state() == 5, 20000);
        h.press("SELECT");
        h.waitFor(() -> state() == 7, 20000);
        h.press("SELECT");
        h.waitFor(() -> state() == 9, 20000);
    }

    /** DOWN until the cursor is on row, then SELECT. */
    private void choose(int row) {
        for (int i = 0; i < 9 && (int) Handset.invoke(h.canvas(), "child", (int) f("screenCursor")) != row; i++)
            h.press("DOWN");
        h.press("SELECT");
    }

    /** Main menu, CAREER, the first profile (named A when new): its page. */
    private void career() {
        choose(2);
        boolean fresh = ((String[]) f("playerNames"))[0].isEmpty();
        choose(14);
        if (fresh) {
            h.press("2");
            h.press("SELECT");
        }
        assertEquals(71, top());
    }

    /** The map's venue, its table at row (0 the first), from the profile page. */
    private void table(int row) {
        choose(39);
        h.press("SELECT");
        for (int i = 0; i < row; i++)
            h.press("DOWN");
        h.press("SELECT");
    }

    private Object game() { return f("gameState"); }

    private boolean myTurn() {
        Object g = game();
        return (byte) f("roundStage") == 8 && g != null && Handset.invoke(g, "currentPlayer") == f("human")
                && (byte) f("subState") == 0 && (int) f("nextState") == -1;
    }

    /** Skips the intro (SOFT2) and the computers (SELECT); on my turn LEFT checks or calls, DOWN folds to a bet. */
    private void play(boolean call, BooleanSupplier until) {
        long end = System.currentTimeMillis() + 40000;
        while (!until.getAsBoolean()) {
            assertTrue("the table stalled", System.currentTimeMillis() < end);
            String key = (byte) f("roundStage") == 1 ? "SOFT2" : "SELECT";
            if (myTurn())
                key = call || (int) f(game(), "currentBet") == (int) f(f("human"), "roundBet") ? "LEFT" : "DOWN";
            h.press(key);
        }
    }

    private int hands() { return f(game(), "handCount"); }

    /** SOFT1 on the table: the pause menu, the game held. */
    private void pause() {
        h.press("SOFT1");
        assertEquals(57, top());
    }

    /** QUIT TO MENU, YES: the main menu. */
    private void leave() {
        choose(90);
        if (!(boolean) f("confirming"))
            h.press("UP");
        h.press("SELECT");
        h.waitFor(() -> state() == 9, 20000);
        assertEquals(0, top());
    }

    /** A new handset on the first profile's page, with this bankroll and what a won tier 0 unlocks. */
    private void unlocked(int bankroll) {
        h = Handset.start();
        boot();
        career();
        profile0()[0] |= 513; // cash level 0 and tournament tier 1
        profile0()[1] = bankroll;
    }

    private byte[] record() { return h.call("Resources.loadRecord", "GL_POKER2008"); }

    private int readInt(byte[] b, int at) { return h.call("Resources.readInt", b, at); }

    @Test
    public void cashTableTakesTheBuyInFromTheBankrollAndPaysTheChipsBack() {
        unlocked(500);
        table(1);
        assertEquals(77, top());
        assertEquals(200, (int) f("lastBet"));
        h.press("RIGHT");
        h.press("RIGHT");
        assertEquals(360, (int) f("lastBet"));
        h.press("SELECT");
        h.waitFor(() -> state() == 16, 20000);
        assertEquals(140, profile0()[1]);
        assertEquals(360, (int) f(f("human"), "stack"));
        play(false, () -> hands() >= 1);
        pause();
        int chips = Handset.invoke(f("human"), "getChips");
        leave();
        assertEquals(140 + chips, profile0()[1]);
        byte[] saved = record();
        assertEquals(140 + chips, readInt(saved, 35));
        assertEquals("no game left to resume", 0, saved[367]);
    }

    @Test
    public void aBuyInAboveTheBankrollIsRefused() {
        unlocked(150);
        table(1);
        assertEquals(83, top());
        h.press("SELECT");
        h.frames(5);
        assertEquals(9, state());
        assertEquals(83, top());
        assertEquals(150, profile0()[1]);
    }

    private static int code(String c) {
        return "23456789TJQKA".indexOf(c.charAt(0)) * 4 + "shdc".indexOf(c.charAt(1));
    }

    private void hole(Object p, String a, String b) {
        Object[] cards = f(p, "cards");
        cards[0] = h.call("GameFlags.card", code(a));
        cards[1] = h.call("GameFlags.card", code(b));
    }

    /** Skips the walk-through; once dealt, aces to the winner, 7-2 to the loser, kings to the others, a board on which the aces win. */
    private void deal(Object winner, Object loser, Object... others) {
        while ((byte) f("roundStage") == 1)
            h.press("SOFT2");
        h.waitFor(() -> (byte) f("roundStage") == 3, 20000);
        hole(winner, "As", "Ad");
        hole(loser, "7c", "2h");
        for (Object p : others)
            hole(p, "Ks", "Kd");
        int[] deck = f(game(), "deck");
        int at = f(game(), "deckPos");
        String[] board = {"Ah", "9c", "5d", "Jc", "3s"};
        for (int i = 0; i < 5; i++)
            deck[at + i] = code(board[i]);
    }

    /** SELECT on the ladder: one hand with 1 chip against 2999 and aces against 7-2, to its end. */
    private void match(boolean win) {
        int opponent = ((int[]) f("seatOrder"))[(int) f("ladderStep")];
        h.press("SELECT");
        h.waitFor(() -> state() == 16, 20000);
        Object[] seats = f(game(), "players");
        assertEquals(opponent, (byte) f(seats[0], "kind"));
        Object winner = seats[win ? 1 : 0], loser = seats[win ? 0 : 1];
        Handset.invoke(winner, "setStack", 2999);
        Handset.invoke(loser, "setStack", 1);
        deal(winner, loser);
        play(true, () -> (byte) f("roundStage") >= 13);
        assertEquals(win ? 14 : 13, (byte) f("roundStage"));
        assertEquals(1, hands());
        play(true, () -> state() != 16);
        h.waitFor(() -> state() == 9, 20000);
    }

    @Test
    public void aHeadsUpWinMovesTheLadderOnAndALossEndsIt() {
        h = Handset.start();
        boot();
        choose(3);
        h.press("SOFT1");
        assertEquals(39, top());
        assertEquals(0, (int) f("ladderStep"));
        match(true);
        assertEquals(39, top());
        assertEquals(1, (int) f("ladderStep"));
        match(false);
        assertEquals(3, top());
    }

    @Test
    public void theLadderIsDealtAndPlayedAfterACareerTable() {
        h = Handset.start();
        boot();
        career();
        quitTournament();
        choose(3);
        h.press("SOFT1");
        match(true);
        assertEquals(1, (int) f("ladderStep"));
    }

    @Test
    public void ofTwoKnockedOutInOneHandTheOneWhoStartedWithMoreFinishesHigher() {
        unlocked(1750);
        table(0);
        assertEquals(75, top());
        h.press("SELECT");
        h.waitFor(() -> state() == 16, 20000);
        Object me = f("human");
        Object[] them = new Object[2];
        for (Object p : (Object[]) f(game(), "players"))
            if (p != null && p != me)
                them[them[0] == null ? 0 : 1] = p;
        // At blinds of 10/20 the two short stacks are all-in by a blind or a call.
        Handset.invoke(them[0], "setStack", 5000);
        Handset.invoke(them[1], "setStack", 9);
        Handset.invoke(me, "setStack", 8);
        deal(them[0], me, them[1]);
        play(true, () -> (byte) f("roundStage") >= 13);
        assertEquals(13, (byte) f("roundStage"));
        assertEquals(0, (int) f(them[1], "stack"));
        assertEquals("third place's prize", 2500, (int) f("bonusChips"));
        assertEquals("no unlock for third", 0, (int) f("earnedUnlocks"));
    }

    @Test
    public void backOnTheResumeQuestionGoesBackToTheTablesAndKeepsTheSave() {
        h = Handset.start();
        boot();
        career();
        quitTournament();
        career();
        table(0);
        assertTrue(f("asking"));
        h.press("SOFT2");
        assertFalse(f("asking"));
        assertEquals(72, top());
        h.press("SELECT");
        assertTrue("asked again", f("asking"));
    }

    /** Every seat's stack (-1 empty) and the hand count. */
    private int[] live() {
        Object[] seats = f(game(), "players");
        int[] v = new int[10];
        for (int i = 0; i < 9; i++)
            v[i] = seats[i] == null ? -1 : (int) f(seats[i], "stack");
        v[9] = hands();
        return v;
    }

    /** The same from the saved game: seat records of 10 bytes from 387 with the stack at +6, the count at 386. */
    private int[] saved() {
        byte[] b = record();
        int[] v = new int[10];
        for (int i = 0; i < 9; i++)
            v[i] = readInt(b, 393 + 10 * i);
        v[9] = readInt(b, 386);
        return v;
    }

    /** From the profile page, the first tournament to my turn after a hand, quit to the menu: the stacks and count at the quit. */
    private int[] quitTournament() {
        table(0);
        assertEquals(75, top());
        h.press("SELECT");
        h.waitFor(() -> state() == 16, 20000);
        play(false, () -> hands() >= 1 && myTurn());
        pause();
        int[] atQuit = live();
        leave();
        return atQuit;
    }

    /** The saved tournament again from the profile page, YES to the resume question. */
    private void resume() {
        table(0);
        assertTrue(f("asking"));
        assertTrue(f("confirming"));
        h.press("SELECT");
        h.waitFor(() -> state() == 16, 20000);
    }

    @Test
    public void aQuitTournamentResumesWithItsStacksAndHandCount() {
        h = Handset.start();
        boot();
        career();
        int[] atQuit = quitTournament();
        assertArrayEquals(atQuit, saved());
        career();
        resume();
        assertArrayEquals(atQuit, live());
        h.restart();
        boot();
        career();
        resume();
        assertArrayEquals(atQuit, live());
    }
}
