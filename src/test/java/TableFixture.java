import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

/**
 * Builds tables from the generated data files the way GameScreen2 loads them (runStartupStep 7,
 * loadPhaseStep 1 and 14), reading the archives directly so no display is needed.
 */
final class TableFixture
{

    static byte[] file(String name) throws IOException
    {
        return Files.readAllBytes(Paths.get("src/main/resources", name));
    }

    static int readInt(byte[] b, int at)
    {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    static byte[] entry(byte[] f, int i)
    {
        int count = (f[0] & 0xFF) | (f[1] & 0xFF) << 8;
        int base = 2 + (count + 1) * 4;
        int start = readInt(f, 2 + i * 4);
        byte[] e = new byte[readInt(f, 6 + i * 4) - start];
        System.arraycopy(f, base + start, e, 0, e.length);
        return e;
    }

    /** An object entry: type 0 byte[], 1 int[], 2 byte[][], 3 int[][]. */
    static Object object(byte[] f, int i)
    {
        byte[] e = entry(f, i);
        int[] at = {1};
        if (e[0] < 2)
            return e[0] == 0 ? (Object) bytes(e, at) : ints(e, at);
        int rows = readInt(e, 1);
        at[0] = 5;
        if (e[0] == 2)
        {
            byte[][] t = new byte[rows][];
            for (int r = 0; r < rows; r++)
                t[r] = bytes(e, at);
            return t;
        }
        int[][] t = new int[rows][];
        for (int r = 0; r < rows; r++)
            t[r] = ints(e, at);
        return t;
    }

    private static byte[] bytes(byte[] e, int[] at)
    {
        byte[] a = new byte[readInt(e, at[0])];
        System.arraycopy(e, at[0] + 4, a, 0, a.length);
        at[0] += 4 + a.length;
        return a;
    }

    private static int[] ints(byte[] e, int[] at)
    {
        int[] a = new int[readInt(e, at[0])];
        for (int k = 0; k < a.length; k++)
            a[k] = readInt(e, at[0] + 4 + k * 4);
        at[0] += 4 + a.length * 4;
        return a;
    }

    /** The /12 tables, the /1 names and the win odds, as the game loads them. */
    static void loadTables() throws IOException
    {
        byte[] t = file("12");
        Item.actionTable = (int[][]) object(t, 0);
        GameFlags.oddsTable = (byte[][]) object(t, 1);
        GameFlags.blindTable = (int[]) object(t, 3);
        GameFlags.rankData = (byte[]) object(t, 4);
        GameFlags.kickerData = (byte[]) object(t, 5);
        GameFlags.straightData = (byte[]) object(t, 6);
        GameFlags.flushData = (byte[]) object(t, 7);
        GameFlags.pairData = (byte[]) object(t, 8);
        GameFlags.styleData = (byte[]) object(t, 9);
        Item.data = entry(file("1"), 0);
        Item.dataOffset = 8;
        Item.entryCount = readInt(Item.data, 0);
        Item.entrySize = readInt(Item.data, 4);
        Item.winOdds = new int[13][13];
        for (int i = 0; i < 13; i++)
            for (int j = 0; j < 13; j++)
                Item.winOdds[i][j] = (GameFlags.oddsTable[i][j] << 10) * 1000 / 10240;
    }

    /** A fresh table of a /13 sheet: mode 0 cash (blinds 10/20) unless structure is 1. */
    static GameFlags table(int sheet, int structure, long seed) throws IOException
    {
        int[] hc = new int[14];
        hc[2] = sheet;
        hc[5] = structure == 1 ? 1 : 0;
        hc[8] = structure;
        hc[9] = 10;
        hc[10] = 20;
        hc[11] = 60;
        GameFlags.tableData = (byte[]) object(file("13"), sheet);
        GameFlags g = new GameFlags(hc);
        Item human = new Item((byte) 13, g, 0);
        human.name = "You";
        Random r = new Random(seed);
        g.shuffle(r);
        g.prepare();
        g.seatPlayer(human, r, 0);
        return g;
    }

    /** Leaves only the given seats, each with stack chips, and puts the button before the first. */
    static void keep(GameFlags g, int chips, int... seats)
    {
        for (int s = 0; s < 9; s++)
        {
            boolean kept = false;
            for (int k : seats)
                kept |= k == s;
            if (!kept)
            {
                g.players[s] = null;
                g.seatKinds[s] = -1;
            }
            else
                g.players[s].setStack(chips);
        }
        g.turnIndex = (byte) (seats[0] - 1);
    }

    static int code(String c)
    {
        return "23456789TJQKA".indexOf(c.charAt(0)) * 4 + "shdc".indexOf(c.charAt(1));
    }

    static int[] codes(String... cards)
    {
        int[] c = new int[cards.length];
        for (int i = 0; i < c.length; i++)
            c[i] = code(cards[i]);
        return c;
    }

    /** After startHand: gives seat s these hole cards. */
    static void hole(GameFlags g, int s, String a, String b)
    {
        g.players[s].cards[0] = GameFlags.card(code(a));
        g.players[s].cards[1] = GameFlags.card(code(b));
    }

    /** After startHand: the board cards still to come. */
    static void board(GameFlags g, String... cards)
    {
        for (int i = 0; i < cards.length; i++)
            g.cardData[g.deckPos + i] = code(cards[i]);
    }

    /** Every chip at the table: the stacks and the pot. */
    static int chips(GameFlags g)
    {
        int n = g.handOver ? 0 : g.getPot();
        for (int s = 0; s < 9; s++)
            if (g.players[s] != null)
                n += g.players[s].getChips();
        return n;
    }

    /** The current player acts; the turn passes as GameScreen passes it. */
    static int act(GameFlags g, int action, int amount)
    {
        Item p = g.currentPlayer();
        p.action = (byte) action;
        p.betAmount = amount;
        int r = g.act();
        if (r == 0)
            g.passTurn();
        return r;
    }

    /** Deals the rest of the board as GameScreen does when nobody can bet. */
    static void runOut(GameFlags g)
    {
        while (g.stage < 5)
            g.nextStreet();
    }
}
