import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The poker table: no-limit Texas hold'em for up to nine seats. A card is also handled as its code
 * rank * 4 + suit, with the ranks and suits of Card.
 */
final class GameFlags
{

    /**
     * The /13 sheet of this table, loaded before the constructor runs: byte seat count, byte
     * first blind level, int small blind, int big blind, int the human's stack in big blinds,
     * then from 14 seven bytes a seat: kind (-1 empty), style, level, int stack in big blinds.
     */
    static byte[] tableData;
    /** Heads-up win percentages of the starting hands: [high][low] suited, [low][high] offsuit. */
    static byte[][] oddsTable;
    /** Three ints a level: small blind, big blind, hands played before the next level. */
    static int[] blindTable;
    /** By 13-bit rank mask: the number of ranks, the top rank, the top rank of a straight (-1 none). */
    static byte[] rankCounts, topRanks, straightData;
    /**
     * flushData: the suit holding five cards, by suit counts packed three bits a suit (-1 none);
     * pairData: the hand code by quads * 12 + trips * 4 + pairs; styleData: four bytes a style.
     */
    static byte[] flushData, pairData, styleData;
    static int[] rankOrder = new int[9];
    /** The last results, oldest first (see formatLogEntry). */
    static int logCount;
    static int[] log = new int[9];
    /** Per seat the x and y of the player's name: seat 0 bottom centre, then clockwise. */
    static int[] seatPos = {320, 300, 60, 135, 95, 72, 205, 58, 320, 54, 435, 58, 545, 72, 580, 135, 520, 228};
    /** Per seat where the sliding portrait stops, relative to seatPos. */
    static int[] seatOffset = {0, 0, 40, 0, 5, 0, 0, 0, 0, 0, 0, 0, -5, 0, -40, 0, 0, 0};

    Item[] players = new Item[9];
    boolean twoPlayers, cardsHidden, handOver;
    Card[] boardCards = new Card[5];
    Image bannerImage;
    byte tableType;
    int gameMode, structure;
    int smallBlind, bigBlind, handNumber, handCount;
    byte handsAtLevel, blindIndex;
    int stage, round;
    int currentBet, forcedBet, minRaise, maxRaise;
    /** buttonSeat: the dealer button's seat; turnDealt, riverDealt: 1 when dealt with betting open. */
    byte buttonSeat, turnDealt, riverDealt;
    byte[] seatKinds = new byte[9], seatStyles = new byte[9], seatLevels = new byte[9];
    /** roundTotals: the chips bet in each betting round; sidePots: the main pot and side pots. */
    int[] roundTotals = new int[4], sidePots = new int[4];
    boolean[] seatFolded = new boolean[9];
    /** The bets and full raises made in this betting round. */
    byte raiseCount;
    /** The deck as card codes, shuffled for each hand and dealt from deckPos on. */
    int[] deck = new int[52];
    int deckPos;
    /** The opponents' strength in percent. */
    int strength;
    /** The players dealt in this hand. */
    int dealt;
    /** The seat whose turn it is, and the one act() readied (-1 none). */
    int actor;
    int next = -1;
    Random rng = new Random();
    /** The next deal gives the players their saved hole cards again. */
    boolean replay;
    private String winnerName;
    private int winnerCode;
    private int wonTotal;

    /**
     * gameSettings: [0] venue, [4] mode, [5] variant, [8] blind structure (1: rising), [9]/[10] the
     * blinds of a cash game, [11] the opponents' strength.
     */
    GameFlags(int[] gameSettings)
    {
        tableType = (byte) gameSettings[0];
        gameMode = gameSettings[4];
        boolean cash = gameSettings[5] == 0 && gameMode != 2;
        structure = cash ? 0 : gameSettings[8];
        strength = gameSettings[11] > 0 ? gameSettings[11] : 100;
        log = new int[9];
        logCount = 0;
        if (structure == 1)
        {
            blindIndex = (byte) Math.min(tableData[1], blindTable.length / 3 - 1);
            smallBlind = blindTable[blindIndex * 3];
            bigBlind = blindTable[blindIndex * 3 + 1];
        }
        else if (cash && gameSettings[10] > 0)
        {
            smallBlind = gameSettings[9];
            bigBlind = gameSettings[10];
        }
        else
        {
            smallBlind = Resources.readInt(tableData, 2);
            bigBlind = Resources.readInt(tableData, 6);
        }
        for (int s = 0; s < 9; s++)
        {
            seatKinds[s] = tableData[14 + s * 7];
            seatStyles[s] = tableData[15 + s * 7];
            seatLevels[s] = tableData[16 + s * 7];
            if (seatKinds[s] >= 0)
                players[s] = new Item(seatKinds[s], this, s);
        }
        for (int i = 0; i < 52; i++)
            deck[i] = i;
        buttonSeat = -1;
        minRaise = bigBlind;
    }

    /** The stack the sheet gives a seat, or the human's for kind 13. */
    int startingStack(int kind, int seat)
    {
        int units = kind == 13 ? 0 : Resources.readInt(tableData, 17 + seat * 7);
        if (units <= 0)
            units = Resources.readInt(tableData, 10);
        return units * bigBlind;
    }

    /** Seats the opponents in a random order; r also deals the cards from now on. */
    void shuffle(Random r)
    {
        rng = r;
        int[] seats = new int[9];
        int n = 0;
        for (int s = 0; s < 9; s++)
            if (players[s] != null && !players[s].isHuman())
                seats[n++] = s;
        for (int i = n - 1; i > 0; i--)
        {
            int a = seats[i];
            int b = seats[r.nextInt(i + 1)];
            byte k = seatKinds[a];
            byte st = seatStyles[a];
            byte lv = seatLevels[a];
            seatKinds[a] = seatKinds[b];
            seatStyles[a] = seatStyles[b];
            seatLevels[a] = seatLevels[b];
            seatKinds[b] = k;
            seatStyles[b] = st;
            seatLevels[b] = lv;
        }
        for (int i = 0; i < n; i++)
            players[seats[i]] = new Item(seatKinds[seats[i]], this, seats[i]);
    }

    /** Draws the first dealer button among the seats, the human's included. */
    void prepare()
    {
        int[] seats = new int[9];
        int n = 0;
        int human = gameMode == 2 ? 1 : 0;
        for (int s = 0; s < 9; s++)
            if (players[s] != null || s == human)
                seats[n++] = s;
        buttonSeat = (byte) (seats[rng.nextInt(n)] - 1);
    }

    /** Seats the human: seat 0, or seat 1 on the heads-up ladder; buyIn > 0 is his stack. */
    void seatPlayer(Item human, Random r, int buyIn)
    {
        rng = r;
        int s = gameMode == 2 ? 1 : 0;
        players[s] = human;
        human.seat = s;
        seatKinds[s] = 13;
        seatStyles[s] = (byte) human.style;
        seatLevels[s] = 0;
        human.setStack(buyIn > 0 ? buyIn : startingStack(13, s));
    }

    /** Readies a restored table for the next startHand: the saved hand is dealt again. */
    void restoreRound()
    {
        for (int s = 0; s < 9; s++)
        {
            Item p = players[s];
            if (p != null && (p.stack < 0 || p.stack == 0 && !p.isHuman()))
                players[s] = p = null;
            if (p == null)
            {
                seatKinds[s] = -1;
                continue;
            }
            p.seat = s;
            if (!p.isHuman())
                p.name = Item.nameOf(p.kind, p.style, s);
            // Seat 0's cards share their bytes with the hand count in the save, so they are dealt anew.
            if (s == 0)
                p.cardA = p.cardB = -1;
            if (p.cardA >= 0 && p.cardB >= 0)
                replay = true;
        }
        if (structure == 1)
        {
            smallBlind = blindTable[blindIndex * 3];
            bigBlind = blindTable[blindIndex * 3 + 1];
        }
        handNumber = handCount;
        clearHand();
    }

    private void clearHand()
    {
        for (int i = 0; i < 5; i++)
            boardCards[i] = null;
        for (int i = 0; i < 4; i++)
        {
            roundTotals[i] = 0;
            sidePots[i] = 0;
        }
        for (int i = 0; i < 9; i++)
            seatFolded[i] = false;
        stage = 0;
        round = 0;
        next = -1;
        raiseCount = 0;
        currentBet = 0;
        forcedBet = 0;
        minRaise = bigBlind;
        turnDealt = 0;
        riverDealt = 0;
        handOver = false;
        winnerName = null;
        winnerCode = 0;
        wonTotal = 0;
    }

    /** Starts a hand: button, blinds, two cards each, and the first turn. */
    void startHand()
    {
        handNumber++;
        if (structure == 1)
        {
            int hands = blindTable[blindIndex * 3 + 2];
            if (hands > 0 && handsAtLevel >= hands && blindIndex * 3 + 3 < blindTable.length)
            {
                blindIndex++;
                handsAtLevel = 0;
            }
            smallBlind = blindTable[blindIndex * 3];
            bigBlind = blindTable[blindIndex * 3 + 1];
        }
        clearHand();
        dealt = 0;
        for (int s = 0; s < 9; s++)
        {
            Item p = players[s];
            if (p == null)
                continue;
            p.seat = s;
            if (!p.isHuman() && p.name.length() == 0)
                p.name = Item.nameOf(p.kind, p.style, s);
            p.newHand();
            if (p.status != Item.OUT)
                dealt++;
        }
        if (dealt < 2)
            return;
        buttonSeat = (byte) nextSeat(buttonSeat);
        int s = buttonSeat;
        for (int k = 0; k < dealt; k++)
        {
            players[s].position = (byte) k;
            s = nextSeat(s);
        }
        int sb = dealt == 2 ? buttonSeat : nextSeat(buttonSeat);
        int bb = nextSeat(sb);
        post(players[sb], smallBlind);
        post(players[bb], bigBlind);
        currentBet = bigBlind;
        deal();
        stage = 2;
        actor = bb;
        if (!moveTurn())
            prepareTurn(bb, false);
    }

    /** The next seat after from that was dealt in. */
    private int nextSeat(int from)
    {
        for (int k = 1; k <= 9; k++)
        {
            int s = ((from + k) % 9 + 9) % 9;
            if (players[s] != null && players[s].status != Item.OUT)
                return s;
        }
        return from;
    }

    private void post(Item p, int blind)
    {
        int amount = Math.min(blind, p.getChips());
        p.roundBet += amount;
        p.invested += amount;
        if (p.getChips() == 0)
            p.status = Item.ALLIN;
    }

    private void deal()
    {
        for (int i = 51; i > 0; i--)
        {
            int j = rng.nextInt(i + 1);
            int c = deck[i];
            deck[i] = deck[j];
            deck[j] = c;
        }
        int s = buttonSeat;
        for (int k = 0; k < dealt; k++)
        {
            s = nextSeat(s);
            Item p = players[s];
            if (replay && p.cardA >= 0 && p.cardB >= 0)
            {
                place(p.cardA, k);
                place(p.cardB, k + dealt);
            }
        }
        replay = false;
        for (int k = 0; k < dealt; k++)
        {
            s = nextSeat(s);
            Item p = players[s];
            p.cards[0] = card(deck[k]);
            p.cards[1] = card(deck[k + dealt]);
            p.cardA = (byte) deck[k];
            p.cardB = (byte) deck[k + dealt];
        }
        deckPos = dealt * 2;
    }

    private void place(int code, int at)
    {
        for (int i = 0; i < 52; i++)
            if (deck[i] == code)
            {
                deck[i] = deck[at];
                deck[at] = code;
                return;
            }
    }

    static Card card(int code)
    {
        return new Card((byte) (code >> 2), (byte) (code & 3));
    }

    static int code(Card c)
    {
        return c.rank * 4 + c.suit;
    }

    /** The players still in the hand (not folded). */
    int inHand()
    {
        int n = 0;
        for (int s = 0; s < 9; s++)
            if (players[s] != null && players[s].status >= Item.IN && players[s].status <= Item.ALLIN)
                n++;
        return n;
    }

    /** The players who can still bet. */
    private int able()
    {
        int n = 0;
        for (int s = 0; s < 9; s++)
            if (players[s] != null && (players[s].status == Item.IN || players[s].status == Item.ACTED))
                n++;
        return n;
    }

    /** Gives the turn to the next player after actor who must act; false when nobody must. */
    private boolean moveTurn()
    {
        int able = able();
        for (int k = 1; k <= 9; k++)
        {
            int s = (actor + k) % 9;
            Item p = players[s];
            if (p == null || p.status != Item.IN && p.status != Item.ACTED)
                continue;
            if (p.roundBet < currentBet || p.status == Item.IN && able > 1)
            {
                prepareTurn(s, true);
                return true;
            }
        }
        return false;
    }

    /** Readies seat s's turn; without open betting the turn offers nothing (choices 6, 6, 6). */
    private void prepareTurn(int s, boolean open)
    {
        actor = s;
        Item p = players[s];
        int owed = currentBet - p.roundBet;
        int chips = p.getChips();
        boolean raise = open && chips > owed && p.status == Item.IN && able() > 1;
        p.committed = p.roundBet;
        p.betAmount = 0;
        p.action = 6;
        p.choices[0] = (byte) (!raise ? 6 : currentBet == 0 ? 0 : 1);
        p.choices[1] = (byte) (!open ? 6 : owed > 0 ? 2 : 3);
        p.choices[2] = (byte) (open ? 4 : 6);
        maxRaise = chips;
        forcedBet = raise ? owed * 2 + getPot() : 0;
    }

    /** The player whose turn it is. */
    Item currentPlayer()
    {
        if (players[actor] != null)
            return players[actor];
        for (int s = 0; s < 9; s++)
            if (players[s] != null)
                return players[s];
        return null;
    }

    /** The current player, a computer player, chooses his action. */
    void decide()
    {
        players[actor].decide(this);
    }

    /**
     * Applies the current player's action: 0 another player's turn is ready (he becomes current
     * with passTurn), 1 the betting round is over, 2 all but one player have folded. The acting
     * player stays current until then, so his action and bet can be shown.
     */
    int act()
    {
        Item p = players[actor];
        if (p.choices[1] == 6)
            return inHand() < 2 ? 2 : 1;
        int owed = currentBet - p.roundBet;
        int chips = p.getChips();
        int action = p.action;
        if (action == 6)
            action = owed > 0 ? 4 : 3;
        if ((action == 0 || action == 1 || action == 5) && p.choices[0] == 6 && chips > owed)
            action = 2;
        int put = 0;
        if (action == 0 || action == 1)
        {
            put = p.betAmount;
            if (put >= chips)
                action = 5;
            else if (put - owed < minRaise)
                action = 2;
        }
        if (action == 5)
            put = chips;
        else if (action == 2 || action == 3)
            put = Math.min(owed, chips);
        if (action == 4)
        {
            p.status = Item.FOLDED;
            seatFolded[actor] = true;
        }
        else
        {
            p.roundBet += put;
            p.invested += put;
            if (put > 0 && p.getChips() == 0)
            {
                action = 5;
                p.status = Item.ALLIN;
            }
            else
                p.status = Item.ACTED;
            if (p.roundBet > currentBet)
            {
                int raise = p.roundBet - currentBet;
                if (action != 5)
                    action = currentBet == 0 ? 0 : 1;
                if (raise >= minRaise)
                {
                    minRaise = raise;
                    raiseCount++;
                    for (int s = 0; s < 9; s++)
                        if (players[s] != null && players[s] != p && players[s].status == Item.ACTED)
                            players[s].status = Item.IN;
                }
                currentBet = p.roundBet;
            }
            else if (action != 5)
                action = put > 0 ? 2 : 3;
        }
        p.action = (byte) action;
        p.lastAction = (byte) action;
        if (inHand() < 2)
            return 2;
        int from = actor;
        if (!moveTurn())
            return 1;
        next = actor;
        actor = from;
        return 0;
    }

    /** After act() returned 0: the player whose turn act() readied becomes the current player. */
    void passTurn()
    {
        if (next >= 0)
            actor = next;
        next = -1;
    }

    /** Deals the next street; true when betting follows (its first turn ready). */
    boolean nextStreet()
    {
        collect();
        int n = 0;
        while (n < 5 && boardCards[n] != null)
            n++;
        if (n == 5)
            return false;
        for (int i = round == 0 ? 3 : 1; i > 0; i--)
            boardCards[n++] = card(deck[deckPos++]);
        stage++;
        round++;
        currentBet = 0;
        minRaise = bigBlind;
        raiseCount = 0;
        for (int s = 0; s < 9; s++)
            if (players[s] != null && players[s].status == Item.ACTED)
                players[s].status = Item.IN;
        if (able() < 2)
            return false;
        if (round == 2)
            turnDealt = 1;
        if (round == 3)
            riverDealt = 1;
        actor = buttonSeat;
        next = -1;
        return moveTurn();
    }

    /** Returns an uncalled bet (a folded small blind's too) and moves the bets into the pots. */
    private void collect()
    {
        int top = -1;
        int max = 0;
        int second = 0;
        for (int s = 0; s < 9; s++)
        {
            Item p = players[s];
            if (p == null || p.status == Item.OUT)
                continue;
            if (p.invested > max)
            {
                second = max;
                max = p.invested;
                top = s;
            }
            else if (p.invested > second)
                second = p.invested;
        }
        if (top >= 0)
        {
            int back = Math.min(max - second, players[top].roundBet);
            players[top].invested -= back;
            players[top].roundBet -= back;
        }
        for (int s = 0; s < 9; s++)
            if (players[s] != null)
            {
                roundTotals[round] += players[s].roundBet;
                players[s].roundBet = 0;
            }
        for (int i = 0; i < 4; i++)
            sidePots[i] = 0;
        int low = 0;
        for (int i = 0; (low = nextLevel(low)) > 0; i++)
            sidePots[Math.min(i, 3)] += layer(low);
    }

    /** The smallest stake above low of a player still in the hand, or 0. */
    private int nextLevel(int low)
    {
        int level = 0;
        for (int s = 0; s < 9; s++)
        {
            Item p = players[s];
            if (p != null && p.status != Item.OUT && !p.hasFolded() && p.invested > low && (level == 0 || p.invested < level))
                level = p.invested;
        }
        return level;
    }

    /** The chips of the pot that ends at stake high and starts at the level below it. */
    private int layer(int high)
    {
        int low = 0;
        for (int s = 0; s < 9; s++)
        {
            Item p = players[s];
            if (p != null && p.status != Item.OUT && !p.hasFolded() && p.invested < high && p.invested > low)
                low = p.invested;
        }
        int pot = 0;
        for (int s = 0; s < 9; s++)
        {
            Item p = players[s];
            if (p != null && p.status != Item.OUT && p.invested > low)
                pot += Math.min(p.invested, high) - low;
        }
        return pot;
    }

    /** Settles the hand: the best hands share each pot, odd chips from the button's left. */
    void showdown()
    {
        collect();
        int left = inHand();
        int n = 0;
        while (n < 5 && boardCards[n] != null)
            n++;
        if (left > 1)
        {
            while (n < 5)
                boardCards[n++] = card(deck[deckPos++]);
            round = 3;
        }
        int[] value = new int[9];
        int[] codes = new int[7];
        int[] best = new int[5];
        for (int s = 0; s < 9; s++)
        {
            Item p = players[s];
            if (left < 2 || p == null || p.status == Item.OUT || p.hasFolded())
                continue;
            codes[0] = code(p.cards[0]);
            codes[1] = code(p.cards[1]);
            for (int i = 0; i < 5; i++)
                codes[2 + i] = code(boardCards[i]);
            value[s] = evaluate(codes, 7, best);
            p.handRank = (byte) (value[s] >> 20);
            p.best = new Card[5];
            for (int i = 0; i < 5; i++)
                p.best[i] = card(best[i]);
        }
        int low = 0;
        Item first = null;
        while ((low = nextLevel(low)) > 0)
        {
            int pot = layer(low);
            int top = -1;
            int winners = 0;
            for (int s = 0; s < 9; s++)
            {
                Item p = players[s];
                if (p == null || p.status == Item.OUT || p.hasFolded() || p.invested < low)
                    continue;
                if (value[s] > top)
                {
                    top = value[s];
                    winners = 0;
                }
                if (value[s] == top)
                    winners++;
            }
            int odd = pot % winners;
            StringBuffer names = new StringBuffer();
            for (int k = 1; k <= 9; k++)
            {
                int s = (buttonSeat + k) % 9;
                Item p = players[s];
                if (p == null || p.status == Item.OUT || p.hasFolded() || p.invested < low || value[s] != top)
                    continue;
                int share = pot / winners + (odd-- > 0 ? 1 : 0);
                p.winnings += share;
                names.append(names.length() > 0 ? ", " : "").append(p.name);
                if (first == null)
                    first = p;
            }
            if (winnerName == null)
            {
                winnerName = names.toString();
                winnerCode = top >> 20;
            }
            if (winnerName.equals(names.toString()))
                wonTotal += pot;
        }
        for (int s = 0; s < 9; s++)
        {
            Item p = players[s];
            if (p == null || p.status == Item.OUT)
                continue;
            p.setStack(p.stack - p.invested + p.winnings);
            p.settled = true;
        }
        stage = 6;
        handOver = true;
        if (first != null)
            addLog(first);
    }

    private void addLog(Item p)
    {
        int id = p.isHuman() ? 13 : p.kind < 11 ? p.kind : 16 + Item.recordIndex(p.kind, p.style, p.seat);
        int amount = p.winnings;
        int power = 0;
        for (; amount > 255; power++)
            amount /= 10;
        if (logCount == 9)
        {
            System.arraycopy(log, 1, log, 0, 8);
            logCount = 8;
        }
        log[logCount++] = amount << 16 | id << 8 | power << 4 | winnerCode;
    }

    /** Ends the hand: players with no chips leave (the human stays); returns the players with chips. */
    int endHand()
    {
        int left = 0;
        for (int s = 0; s < 9; s++)
        {
            Item p = players[s];
            if (p == null)
                continue;
            p.cardA = -1;
            p.cardB = -1;
            if (p.stack > 0)
                left++;
            else if (!p.isHuman())
            {
                players[s] = null;
                seatKinds[s] = -1;
                seatStyles[s] = 0;
                seatLevels[s] = 0;
            }
        }
        handCount++;
        if (structure == 1)
            handsAtLevel++;
        return left;
    }

    /** Orders rankOrder by settled stack, the leader last and empty seats first. */
    void sortRanking()
    {
        for (int i = 0; i < 9; i++)
        {
            int j = i;
            for (; j > 0 && stackAt(rankOrder[j - 1]) > stackAt(i); j--)
                rankOrder[j] = rankOrder[j - 1];
            rankOrder[j] = i;
        }
    }

    private int stackAt(int s)
    {
        return players[s] == null ? -1 : players[s].stack;
    }

    /** The winning hand's name, or null when nobody had to show. */
    String getHandName()
    {
        return winnerCode > 0 ? Resources.getString(118 + 10 - winnerCode) : null;
    }

    /**
     * During a hand the chips in the pot and on the table; after it the chips of the pots that the
     * main pot's winners took together.
     */
    int getPot()
    {
        if (handOver)
            return wonTotal;
        int pot = 0;
        for (int s = 0; s < 9; s++)
            if (players[s] != null && !players[s].settled)
                pot += players[s].invested;
        return pot;
    }

    /** The main pot's winners. */
    String getWinnerName()
    {
        return winnerName != null ? winnerName : "";
    }

    /** Draws the seated players: name, stack, dealer button, cards, action, bet. */
    void draw(Graphics g) throws Exception
    {
        if (bannerImage == null)
            bannerImage = PokerCanvas.makeImage(Resources.WIDTH, 38);
        for (int s = 0; s < 9; s++)
        {
            Item p = players[s];
            if (p == null)
                continue;
            if (twoPlayers)
                drawSeat(g, p, p.isHuman() ? 320 : 420, p.isHuman() ? 300 : 140);
            else
                drawSeat(g, p, seatPos[s * 2], seatPos[s * 2 + 1]);
        }
    }

    private void drawSeat(Graphics g, Item p, int x, int y) throws Exception
    {
        Buffer font = PokerCanvas.textBanks[1];
        int line = font.getLineHeight();
        boolean own = p.isHuman() || twoPlayers;
        if (!own)
            drawSprite(p, x, y);
        boolean lit = handOver ? p.winnings > 0 : stage >= 2 && players[actor] == p;
        PokerCanvas.drawText(font, lit ? 1 : 0, p.name != null ? p.name : "", x, y, 17);
        int lineY = y + line;
        if (!own)
        {
            PokerCanvas.drawText(font, 3, PokerCanvas.formatAmount(p.getChips()), x, lineY, 17);
            lineY += line;
        }
        boolean in = stage > 0 && p.status != Item.OUT;
        String state = null;
        if (in && handOver && p.handRank > 0)
            state = p.cards[0] + " " + p.cards[1];
        else if (in && p.hasFolded())
            state = Resources.getString(14);
        else if (in && p.status == Item.ALLIN)
            state = Resources.getString(15);
        else if (in && !handOver && p.lastAction != 6)
            state = Resources.getString(10 + p.lastAction);
        if (state != null)
            PokerCanvas.drawText(font, p.hasFolded() ? 0 : 1, state, x, lineY, 17);
        int side = x < 320 ? 1 : -1;
        if (stage > 0 && p.seat == buttonSeat)
        {
            g.setColor(0x202020);
            g.fillArc(x - side * 46 - 8, y, 16, 16, 0, 360);
            g.setColor(0xFFFFFF);
            g.drawArc(x - side * 46 - 8, y, 16, 16, 0, 360);
            PokerCanvas.drawText(font, 0, "D", x - side * 46, y + 8, 3);
        }
        if (!p.isHuman() && in && !p.hasFolded() && !handOver && !cardsHidden)
            for (int i = 0; i < 2; i++)
            {
                int cx = x + side * 36 - (side < 0 ? 18 : 0) + i * 7;
                g.setColor(0x902020);
                g.fillRect(cx, y + 1, 11, 15);
                g.setColor(0xFFFFFF);
                g.drawRect(cx, y + 1, 11, 15);
            }
        if (!own && p.roundBet > 0 && stage >= 1 && stage <= 5)
        {
            int betY = y < 100 ? y + line * 3 + 4 : y + line / 2;
            PokerCanvas.drawText(font, 0, PokerCanvas.formatAmount(p.roundBet), x + (320 - x) / 3, betY, 17);
        }
    }

    private void drawSprite(Item p, int x, int y)
    {
        Buffer[] banks = PokerCanvas.tableBanks;
        if (p.sprite == null && banks != null && banks[p.kind] != null && banks[p.kind].getFrameCount(0) > 0)
        {
            p.sprite = new SoundManager(banks[p.kind], x, y);
            p.resetAnimation();
        }
        SoundManager sprite = p.sprite;
        if (sprite == null)
            return;
        if (sprite.isFinished())
        {
            boolean queued = p.animState > 0 && p.animState < 32;
            sprite.startSequence(queued ? p.animState : 0, queued ? 1 : -1);
            p.animState = 0;
        }
        if (sprite.duration() > 0)
            sprite.advance(Resources.frameDelta);
        sprite.setPosition(x, y);
        sprite.draw();
    }

    /** Draws the pot under the board, and the pots apart when there are side pots. */
    void drawPot(Graphics g) throws Exception
    {
        Buffer font = PokerCanvas.textBanks[1];
        int y = twoPlayers ? 178 : 170;
        PokerCanvas.drawText(font, 3, PokerCanvas.formatAmount(getPot()), 320, y, 17);
        if (!handOver && sidePots[1] > 0)
        {
            String s = PokerCanvas.formatAmount(sidePots[0]);
            for (int i = 1; i < 4 && sidePots[i] > 0; i++)
                s = s + " / " + PokerCanvas.formatAmount(sidePots[i]);
            PokerCanvas.drawText(font, 0, s, 320, y + font.getLineHeight(), 17);
        }
    }

    /** Draws a card centred on x, y: its frame of uiBanks[3] and its text, e.g. "As". */
    static void drawCard(Graphics g, Card c, int variant, int x, int y)
    {
        if (c == null)
            return;
        g.setColor(0x183018);
        g.fillRect(x - 13, y - 18, 26, 36);
        g.setColor(0xFFFFFF);
        g.drawRect(x - 13, y - 18, 25, 35);
        Buffer art = PokerCanvas.uiBanks != null ? PokerCanvas.uiBanks[3] : null;
        if (art != null)
        {
            art.setPalette(variant);
            art.paintFrame(g, c.rank * 4 + c.suit, x, y, 0);
        }
        Buffer font = PokerCanvas.textBanks[1];
        font.setPalette(c.suit == 1 || c.suit == 2 ? 1 : 0);
        font.drawString(g, c.toString(), x, y, 3);
    }

    /**
     * A log line: winner is 0..10 for a named opponent, 13 for the human, 16 + n for the generic
     * name n; codeAndPower is the hand code (0 when nobody showed) plus 16 times the power of ten of
     * the amount; digits is the amount won in its three leading digits.
     */
    static String formatLogEntry(byte winner, byte codeAndPower, byte digits)
    {
        if (winner == -1)
            return "";
        int id = winner & 0xFF;
        String name = id == 13 ? Resources.getString(GameScreen.YOU) : id < 11 ? Item.nameOf(id, 0, 0) : Item.recordName(id - 16);
        int amount = digits & 0xFF;
        for (int power = codeAndPower >> 4 & 7; power > 0; power--)
            amount *= 10;
        String s = (name != null ? name : "") + " +" + PokerCanvas.formatAmount(amount);
        String hand = (codeAndPower & 15) > 0 ? Resources.getString(118 + 10 - (codeAndPower & 15)) : null;
        return hand != null ? s + " " + hand : s;
    }

    /** A computer player's strategy: tightness, aggression, bluffing, skill (see tools/tables.py). */
    static int[] createStrategy(byte style, byte level, byte kind)
    {
        int row = kind >= 0 && kind <= 10 ? 8 + kind : style & 7;
        int[] s = new int[4];
        for (int i = 0; i < 4; i++)
            s[i] = styleData[row * 4 + i];
        if (kind > 10)
            s[3] = Math.max(5, Math.min(100, s[3] + (level - 4) * 6));
        return s;
    }

    static int compareRank(int a, int b)
    {
        return a - b;
    }

    /** Compares two hands of one code by their five ranks, most significant first. */
    static int compareHands(int[] a, int[] b, int rank)
    {
        for (int i = 0; i < 5; i++)
            if (a[i] != b[i])
                return a[i] - b[i];
        return 0;
    }

    /**
     * The value of the best five of the first n card codes: the hand code << 20, then five ranks
     * of four bits, most significant first (a wheel ends with its ace). best, when given, gets
     * the five codes in that order.
     */
    static int evaluate(int[] c, int n, int[] best)
    {
        int anyRanks = 0, pairRanks = 0, tripRanks = 0, quadRanks = 0, packed = 0;
        int[] suit = new int[4];
        for (int i = 0; i < n; i++)
        {
            int bit = 1 << (c[i] >> 2);
            if ((tripRanks & bit) != 0)
                quadRanks |= bit;
            else if ((pairRanks & bit) != 0)
                tripRanks |= bit;
            else if ((anyRanks & bit) != 0)
                pairRanks |= bit;
            else
                anyRanks |= bit;
            suit[c[i] & 3] |= bit;
            packed += 1 << (c[i] & 3) * 3;
        }
        int flush = flushData[packed];
        int[] r = new int[5];
        int code;
        if (flush >= 0 && straightData[suit[flush]] >= 0)
        {
            code = straightData[suit[flush]] == 12 ? 10 : 9;
            straight(r, straightData[suit[flush]]);
        }
        else
        {
            int quads = Math.min(rankCounts[quadRanks], 1);
            code = pairData[quads * 12 + Math.min(rankCounts[tripRanks & ~quadRanks], 2) * 4 + Math.min(rankCounts[pairRanks & ~tripRanks], 3)];
            if (code < 6 && flush >= 0)
                code = 6;
            else if (code < 5 && straightData[anyRanks] >= 0)
                code = 5;
            if (code == 8)
                fill(r, topRanks[quadRanks], 4, anyRanks);
            else if (code == 7)
            {
                fill(r, topRanks[tripRanks], 3, 0);
                r[3] = r[4] = topRanks[pairRanks & ~(1 << r[0])];
            }
            else if (code == 6)
                fill(r, -1, 0, suit[flush]);
            else if (code == 5)
                straight(r, straightData[anyRanks]);
            else if (code == 4)
                fill(r, topRanks[tripRanks], 3, anyRanks);
            else if (code == 3)
            {
                fill(r, topRanks[pairRanks], 2, 0);
                int low = topRanks[pairRanks & ~(1 << r[0])];
                r[2] = r[3] = low;
                r[4] = topRanks[anyRanks & ~(1 << r[0]) & ~(1 << low)];
            }
            else if (code == 2)
                fill(r, topRanks[pairRanks], 2, anyRanks);
            else
                fill(r, -1, 0, anyRanks);
        }
        if (best != null)
        {
            boolean[] used = new boolean[n];
            for (int k = 0; k < 5; k++)
                for (int i = 0; i < n; i++)
                    if (!used[i] && c[i] >> 2 == r[k] && (code != 6 && code < 9 || (c[i] & 3) == flush))
                    {
                        used[i] = true;
                        best[k] = c[i];
                        break;
                    }
        }
        return code << 20 | r[0] << 16 | r[1] << 12 | r[2] << 8 | r[3] << 4 | r[4];
    }

    /** r gets rank times count, then the top ranks of mask without rank. */
    private static void fill(int[] r, int rank, int count, int mask)
    {
        for (int i = 0; i < count; i++)
            r[i] = rank;
        if (rank >= 0)
            mask &= ~(1 << rank);
        for (int i = count; i < 5; i++)
        {
            r[i] = topRanks[mask];
            mask &= ~(1 << r[i]);
        }
    }

    private static void straight(int[] r, int top)
    {
        for (int i = 0; i < 5; i++)
            r[i] = top - i >= 0 ? top - i : 12;
    }
}
