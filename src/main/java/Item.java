/**
 * A player at the table: the human (kind 13) or a computer opponent (kinds 0..10 named, 11 and 12
 * generic), with his stack, his cards, his part in the hand and, for an opponent, his play.
 */
final class Item
{

    /** status: not dealt in, to act, has acted in this betting round, all-in, folded. */
    static final byte OUT = 0, IN = 1, ACTED = 2, ALLIN = 3, FOLDED = 4;
    /** /1 entry 0: int record count, int record size, then the generic opponents' names. */
    static byte[] data;
    static int dataOffset;
    static int entryCount;
    static int entrySize;
    /** Heads-up win chance of the starting hands times 100, laid out as GameFlags.oddsTable. */
    static int[][] winOdds;
    /** Per betting round the needs and sizes of the computer players (see tools/tables.py). */
    static int[][] actionTable;

    byte kind;
    int style;
    int level;
    String name = "";
    int seat;
    /** The stack as settled at the end of the last hand. */
    int stack;
    /** Put in during this betting round. */
    int roundBet;
    /** roundBet when the turn began. */
    int committed;
    /** The chips this action adds. */
    int betAmount;
    /** The chips put in and won in this hand. */
    int invested;
    int winnings;
    byte action = 6;
    byte[] choices = {6, 6, 6};
    Card[] cards = new Card[2];
    /** The best five cards at the showdown, most significant first. */
    Card[] best;
    /**
     * cardA, cardB: the hole cards as rank * 4 + suit (-1 none); lastAction: the last action in
     * this hand; status: OUT .. FOLDED; position: the seats after the button (0 the button);
     * handRank: the hand code shown at the showdown (0 none).
     */
    byte cardA = -1, cardB = -1, lastAction = 6, status, position, handRank;
    /** The hand is settled into stack. */
    boolean settled = true;
    /** Tightness, aggression, bluffing, skill (see GameFlags.createStrategy). */
    int[] strategy;
    /** Plays the seat's animations of PokerCanvas.tableBanks[kind]. */
    SoundManager sprite;
    /** The animation to play when the current one ends (0 none). */
    int animState;
    int shownStack;

    /** A player of kind for seat n of game, with the sheet's style, level and stack. */
    Item(byte kind, GameFlags game, int n)
    {
        this.kind = kind;
        seat = n;
        if (kind == 11 || kind == 12)
        {
            style = game.seatStyles[n];
            level = game.seatLevels[n];
        }
        else
        {
            style = -1;
            level = 0;
        }
        if (kind != 13)
        {
            name = nameOf(kind, style, n);
            strategy = GameFlags.createStrategy((byte) style, (byte) level, kind);
        }
        setStack(game.startingStack(kind, n));
    }

    /** A named opponent's name, or a generic one's from the /1 records. */
    static String nameOf(int kind, int style, int seat)
    {
        String s = kind < 11 ? Resources.getString(164 + 5 * kind) : recordName(recordIndex(kind, style, seat));
        return s != null ? s : "";
    }

    static int recordIndex(int kind, int style, int seat)
    {
        int rows = entryCount / 9;
        return rows > 0 ? seat + 9 * (((style & 7) + 8 * (kind - 11)) % rows) : seat % Math.max(1, entryCount);
    }

    static String recordName(int i)
    {
        if (data == null || i < 0 || i >= entryCount)
            return null;
        int at = dataOffset + i * entrySize;
        int n = 0;
        while (n < entrySize && data[at + n] != 0)
            n++;
        return new String(data, at, n);
    }

    /** The live stack: stack less what went in during the hand. */
    int getChips()
    {
        return settled ? stack : stack - invested;
    }

    void setStack(int s)
    {
        stack = s;
        shownStack = s;
    }

    void adjustBet(int d)
    {
        betAmount += d;
    }

    byte getChoice(int i)
    {
        return choices[i];
    }

    boolean hasFolded()
    {
        return status == FOLDED;
    }

    boolean isHuman()
    {
        return kind == 13;
    }

    /** Seated with chips, or all-in in the hand. */
    boolean isActive()
    {
        return getChips() > 0 || !settled && status == ALLIN;
    }

    void resetAnimation()
    {
        animState = 0;
        if (sprite != null)
            sprite.startSequence(0, -1);
    }

    void setAnimation(int a)
    {
        if (sprite != null)
            sprite.startSequence(a, 1);
    }

    void queueAnimation(int a)
    {
        animState = a;
    }

    void newHand()
    {
        roundBet = 0;
        committed = 0;
        betAmount = 0;
        invested = 0;
        winnings = 0;
        action = 6;
        lastAction = 6;
        handRank = 0;
        best = null;
        cards[0] = null;
        cards[1] = null;
        for (int i = 0; i < 3; i++)
            choices[i] = 6;
        settled = stack <= 0;
        status = stack > 0 ? IN : OUT;
    }

    /**
     * Chooses action and betAmount for this computer player's turn from the hand's strength (its
     * win odds before the flop, a quick simulation after), the pot odds and its strategy.
     */
    void decide(GameFlags g)
    {
        if (choices[1] == 6)
            return;
        int chips = getChips();
        int owed = g.currentBet - roundBet;
        int call = Math.min(owed, chips);
        int pot = g.getPot();
        int opponents = Math.max(1, g.inHand() - 1);
        int[] s = strategy;
        int[] row = actionTable[g.round];
        int noise = (100 - s[3]) * (130 - g.strength) / 600;
        int luck = noise > 0 ? g.rng.nextInt(noise * 2 + 1) - noise : 0;
        int step = row[3] * g.raiseCount;
        boolean late = position == 0 || position >= g.dealt - 2;
        int win;
        int strength;
        boolean calls;
        if (g.round == 0)
        {
            win = odds(GameFlags.code(cards[0]), GameFlags.code(cards[1]));
            strength = win + luck - s[0] - (opponents - 1) * row[4] / 10 + (late ? 3 : 0);
            int need = call >= chips ? row[2] + step : row[0] + step - (call * 5 <= pot ? 6 : 0);
            calls = strength >= need;
        }
        else
        {
            win = equity(g, opponents, 30 + s[3] / 2, row[4]) + luck;
            strength = win * (opponents + 1) - s[0] * 3;
            calls = win - s[0] / 2 - step / 3 >= call * 100 / (pot + call) + row[0] + (call >= chips ? 5 : 0);
        }
        boolean raise = choices[0] != 6;
        int r = g.rng.nextInt(100);
        int bluff = g.rng.nextInt(100);
        int play;
        if (owed <= 0)
            play = raise && (strength >= row[1] + step && r < 35 + s[1] * 65 / 100
                || g.round > 0 && bluff < s[2] / opponents) ? 2 : 1;
        else if (raise && strength >= row[2] + step && r < 40 + s[1] * 60 / 100)
            play = 2;
        else if (calls)
            play = 1;
        else
            play = raise && g.raiseCount < 2 && (g.round > 0 || late) && bluff < s[2] / 3 ? 2 : 0;
        if (play == 2)
        {
            int size = owed <= 0 && g.round > 0 ? pot * row[5] / 100 : (pot + owed) * row[6] / 100;
            if (g.smallBlind > 0)
                size -= size % g.smallBlind;
            int add = owed + Math.max(size, g.minRaise);
            if (add * 3 >= chips * 2 || win >= row[7] && r < s[1] / 3)
                add = chips;
            action = choices[0];
            betAmount = Math.min(add, chips);
        }
        else if (play == 1 || owed <= 0)
        {
            action = choices[1];
            betAmount = owed > 0 ? call : 0;
        }
        else
        {
            action = 4;
            betAmount = 0;
        }
    }

    /**
     * The chance in percent of winning against the opponents by simulated deals, each opponent
     * holding a hand whose heads-up win odds reach least (redrawn up to three times).
     */
    private int equity(GameFlags g, int opponents, int trials, int least)
    {
        int[] hand = new int[7];
        int known = 0;
        hand[known++] = GameFlags.code(cards[0]);
        hand[known++] = GameFlags.code(cards[1]);
        for (int i = 0; i < 5; i++)
            if (g.boardCards[i] != null)
                hand[known++] = GameFlags.code(g.boardCards[i]);
        int[] rest = new int[52];
        int n = 0;
        for (int c = 0; c < 52; c++)
        {
            boolean seen = false;
            for (int i = 0; i < known; i++)
                seen |= hand[i] == c;
            if (!seen)
                rest[n++] = c;
        }
        int missing = 7 - known;
        int[] other = new int[7];
        int won = 0;
        for (int t = 0; t < trials; t++)
        {
            draw(g, rest, n, 0, missing);
            for (int j = 0; j < missing; j++)
                hand[known + j] = rest[j];
            int mine = GameFlags.evaluate(hand, 7, null);
            int ties = 1;
            for (int o = 0; o < opponents && ties > 0; o++)
            {
                int at = missing + o * 2;
                for (int k = 0; k < 3; k++)
                {
                    draw(g, rest, n, at, 2);
                    if (odds(rest[at], rest[at + 1]) >= least)
                        break;
                }
                other[0] = rest[at];
                other[1] = rest[at + 1];
                System.arraycopy(hand, 2, other, 2, 5);
                int v = GameFlags.evaluate(other, 7, null);
                if (v > mine)
                    ties = 0;
                else if (v == mine)
                    ties++;
            }
            if (ties > 0)
                won += 100 / ties;
        }
        return won / trials;
    }

    /** Moves count random cards of rest[from..n) to from. */
    private static void draw(GameFlags g, int[] rest, int n, int from, int count)
    {
        for (int j = from; j < from + count; j++)
        {
            int k = j + g.rng.nextInt(n - j);
            int c = rest[j];
            rest[j] = rest[k];
            rest[k] = c;
        }
    }

    /** The heads-up win odds in percent of two hole cards given as codes. */
    private static int odds(int a, int b)
    {
        int hi = Math.max(a >> 2, b >> 2);
        int lo = Math.min(a >> 2, b >> 2);
        return ((a & 3) == (b & 3) ? winOdds[hi][lo] : winOdds[lo][hi]) / 100;
    }
}
