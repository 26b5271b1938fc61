import java.util.Random;

/**
 * Builds tables from the generated data files the way GameScreen2 loads them (runStartupStep 7,
 * loadPhaseStep 1 and 14), with Resources' archive reader; no display is needed.
 */
final class TableFixture
{

    /** The /12 tables, the /1 names and the win odds, as the game loads them. */
    static void loadTables() throws Exception
    {
        Resources.openArchive("/12");
        Item.actionTable = (int[][]) Resources.readObject(0);
        GameFlags.oddsTable = (byte[][]) Resources.readObject(1);
        GameFlags.blindTable = (int[]) Resources.readObject(3);
        GameFlags.rankCounts = (byte[]) Resources.readObject(4);
        GameFlags.topRanks = (byte[]) Resources.readObject(5);
        GameFlags.straightData = (byte[]) Resources.readObject(6);
        GameFlags.flushData = (byte[]) Resources.readObject(7);
        GameFlags.pairData = (byte[]) Resources.readObject(8);
        GameFlags.styleData = (byte[]) Resources.readObject(9);
        Resources.openArchive("/1");
        Item.data = Resources.readEntry(0);
        Item.dataOffset = 8;
        Item.entryCount = Resources.readInt(Item.data, 0);
        Item.entrySize = Resources.readInt(Item.data, 4);
        Item.winOdds = new int[13][13];
        for (int i = 0; i < 13; i++)
            for (int j = 0; j < 13; j++)
                Item.winOdds[i][j] = (GameFlags.oddsTable[i][j] << 10) * 1000 / 10240;
    }

    /** A fresh table of a /13 sheet: mode 0 cash (blinds 10/20) unless structure is 1. */
    static GameFlags table(int sheet, int structure, long seed) throws Exception
    {
        int[] hc = new int[14];
        hc[2] = sheet;
        hc[5] = structure == 1 ? 1 : 0;
        hc[8] = structure;
        hc[9] = 10;
        hc[10] = 20;
        hc[11] = 60;
        Resources.openArchive("/13");
        GameFlags.tableData = (byte[]) Resources.readObject(sheet);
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
        g.buttonSeat = (byte) (seats[0] - 1);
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
            g.deck[g.deckPos + i] = code(cards[i]);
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
