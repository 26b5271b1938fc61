/*
 * Checks the hold'em engine by driving GameFlags and its Item seats directly, with no screen.
 * Tables come from TableFixture, which loads the data files once; keep leaves only the listed
 * seats. Each test sets hole cards and the board by hand, then steps the betting with
 * TableFixture.act. In every test act returns 0 while the betting round goes on and 1 when it is
 * closed; the full-table test sends any other value straight to showdown. Action codes as these
 * tests use them: 0 bet, 1 raise, 2 call, 3 check, 4 fold, 5 all-in, and 6 in a choice slot means
 * that option is absent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** The hold'em rules of GameFlags and Item, on tables built from the generated data files. */
public class GameRulesTest
{

    @BeforeClass
    public static void load() throws Exception
    {
        TableFixture.loadTables();
    }

    /** A three-handed table: button seat 0 (the human), small blind seat 4, big blind seat 5. */
    private static GameFlags three(int chips) throws Exception
    {
        // Seats 0, 4 and 5 stay filled, each with chips; play moves from seat to seat through the
        // occupied seats only.
        GameFlags g = TableFixture.table(0, 0, 1);
        TableFixture.keep(g, chips, 0, 4, 5);
        return g;
    }

    private static int value(String... cards)
    {
        // The result carries the hand category in its bits from 20 up, 1 for high card through 10
        // for a royal flush, with kickers below.
        return GameFlags.evaluate(TableFixture.codes(cards), cards.length, null);
    }

    @Test
    public void showdownPaysTheBestHand() throws Exception
    {
        GameFlags g = three(1000);
        g.startHand();
        assertEquals(0, g.buttonSeat);
        TableFixture.hole(g, 0, "As", "Ad");
        TableFixture.hole(g, 4, "Ks", "Kd");
        TableFixture.hole(g, 5, "7c", "2h");
        TableFixture.board(g, "Ah", "9c", "5d", "Jc", "3s");
        assertEquals(0, g.currentPlayer().seat);
        // Preflop the button calls 20, the small blind adds 10, and the big blind's check returns
        // 1, closing the round.
        assertEquals(0, TableFixture.act(g, 2, 20));
        assertEquals(0, TableFixture.act(g, 2, 10));
        assertEquals(1, TableFixture.act(g, 3, 0));
        for (int street = 0; street < 3; street++)
        {
            assertTrue(g.nextStreet());
            // After the flop the first to act is seat 4, the seat after the button.
            assertEquals(4, g.currentPlayer().seat);
            assertEquals(0, TableFixture.act(g, 3, 0));
            assertEquals(0, TableFixture.act(g, 3, 0));
            assertEquals(1, TableFixture.act(g, 3, 0));
        }
        assertEquals(5, g.stage);
        g.showdown();
        assertEquals(6, g.stage);
        assertTrue(g.handOver);
        assertEquals(3, g.round);
        assertEquals(1, g.turnDealt);
        assertEquals(1, g.riverDealt);
        // Each seat put in 20, so the pot is 60. The human's trip aces win, and the stack is 1000
        // − 20 + 60 = 1040.
        assertEquals(60, g.getPot());
        Item human = g.players[0];
        assertEquals(60, human.winnings);
        assertEquals(20, human.invested);
        assertEquals(1040, human.stack);
        assertEquals(980, g.players[4].stack);
        assertEquals(980, g.players[5].getChips());
        assertEquals(4, human.handRank);
        assertEquals(2, g.players[4].handRank);
        int[] ranks = new int[5];
        for (int i = 0; i < 5; i++)
            ranks[i] = human.best[i].rank;
        // Ranks count from 0 for a deuce, so 12 is an ace: three aces, then a jack and a nine.
        assertEquals("[12, 12, 12, 9, 7]", java.util.Arrays.toString(ranks));
        assertEquals("You", g.getWinnerName());
        assertEquals(1, GameFlags.logCount);
        int v = GameFlags.log[0];
        assertTrue(GameFlags.formatLogEntry((byte) (v >> 8), (byte) v, (byte) (v >> 16)).endsWith("+$60"));
        // endHand returns the number of players still seated; it is 2 in the bust test.
        assertEquals(3, g.endHand());
    }

    @Test
    public void splitPotGivesTheOddChipLeftOfTheButton() throws Exception
    {
        GameFlags g = TableFixture.table(0, 0, 2);
        TableFixture.keep(g, 1000, 0, 4, 5);
        g.smallBlind = 5;
        g.bigBlind = 10;
        g.startHand();
        TableFixture.hole(g, 0, "Ac", "2d");
        TableFixture.hole(g, 4, "Qc", "Qd");
        TableFixture.hole(g, 5, "Kc", "3d");
        TableFixture.board(g, "5h", "6d", "7c", "8s", "9h");
        assertEquals(0, TableFixture.act(g, 2, 10));
        assertEquals(0, TableFixture.act(g, 4, 0));
        assertEquals(1, TableFixture.act(g, 3, 0));
        TableFixture.runOut(g);
        g.showdown();
        // The pot is 25: the human's 10, the folded small blind's 5 and the big blind's 10. Both
        // players left play the board straight.
        assertEquals(25, g.getPot());
        // The odd chip of the 25 goes to seat 5, the first winner after button seat 0: 13 against
        // 12.
        assertEquals(13, g.players[5].winnings);
        assertEquals(12, g.players[0].winnings);
        assertEquals(5, g.players[0].handRank);
        assertEquals(5, g.players[5].handRank);
        assertEquals(0, g.players[4].handRank);
        assertEquals(1003, g.players[5].stack);
        assertEquals(1002, g.players[0].stack);
        assertEquals(995, g.players[4].stack);
        assertTrue(g.getWinnerName().indexOf("You") > 0);
    }

    @Test
    public void allInMakesASidePot() throws Exception
    {
        GameFlags g = three(1000);
        g.players[0].setStack(100);
        g.players[4].setStack(500);
        g.startHand();
        TableFixture.hole(g, 0, "As", "Ad");
        TableFixture.hole(g, 4, "Ks", "Kd");
        TableFixture.hole(g, 5, "Qs", "Jd");
        TableFixture.board(g, "2h", "7c", "9d", "3c", "4s");
        // The human moves all-in for 100 and seat 4 raises its 10 by 490 to 500.
        assertEquals(0, TableFixture.act(g, 5, 100));
        assertEquals(0, TableFixture.act(g, 1, 490));
        Item big = g.currentPlayer();
        assertEquals(5, big.seat);
        // Both others are all-in, so the big blind has no raise (6) and only a call (2) of 480
        // more.
        assertEquals(6, big.getChoice(0));
        assertEquals(2, big.getChoice(1));
        assertEquals(1, TableFixture.act(g, 2, 480));
        assertEquals(5, g.players[4].action);
        assertTrue(!g.nextStreet());
        // The main pot is 3 × 100 = 300; the side pot is 2 × 400 = 800, contested only by seats 4
        // and 5.
        assertEquals(300, g.sidePots[0]);
        assertEquals(800, g.sidePots[1]);
        TableFixture.runOut(g);
        assertEquals(0, g.turnDealt);
        g.showdown();
        assertEquals(3, g.round);
        assertEquals(300, g.players[0].stack);
        assertEquals(800, g.players[4].stack);
        // The aces take the main pot and seat 4's kings take the side pot; seat 5 keeps 1000 − 500
        // = 500.
        assertEquals(500, g.players[5].stack);
        assertEquals(300, g.players[0].winnings);
        assertEquals(800, g.players[4].winnings);
    }

    @Test
    public void aSplitMainPotNamesBothWinnersWithWhatTheyTookTogether() throws Exception
    {
        GameFlags g = three(1000);
        g.players[0].setStack(100);
        g.players[4].setStack(500);
        g.startHand();
        TableFixture.hole(g, 0, "As", "3d");
        TableFixture.hole(g, 4, "Ad", "4c");
        TableFixture.hole(g, 5, "7s", "7d");
        TableFixture.board(g, "Kh", "Qd", "Jc", "Ts", "2h");
        TableFixture.act(g, 5, 100);
        TableFixture.act(g, 1, 490);
        TableFixture.act(g, 2, 480);
        TableFixture.runOut(g);
        g.showdown();
        // Both ace-high straights split the 300 main pot at 150 each. Seat 4 also takes the 800
        // side pot alone, making 950.
        assertEquals(150, g.players[0].winnings);
        assertEquals(950, g.players[4].winnings);
        assertEquals(g.players[4].name + ", You", g.getWinnerName());
        // getPot reports the main pot, 300, not all 1100 put in.
        assertEquals(300, g.getPot());
    }

    @Test
    public void handsRankInOrderAndKickersBreakTies()
    {
        int[] order = {
            value("As", "Kd", "9h", "7c", "5s", "3d", "2h"),
            value("As", "Ad", "9h", "7c", "5s", "3d", "2h"),
            value("As", "Ad", "9h", "9c", "5s", "3d", "2h"),
            value("As", "Ad", "Ah", "9c", "5s", "3d", "2h"),
            value("6s", "7d", "8h", "9c", "Ts", "3d", "2h"),
            value("As", "Ks", "9s", "7s", "3s", "3d", "2h"),
            value("As", "Ad", "Ah", "9c", "9s", "3d", "2h"),
            value("As", "Ad", "Ah", "Ac", "5s", "3d", "2h"),
            value("6s", "7s", "8s", "9s", "Ts", "3d", "2h"),
            value("Ts", "Js", "Qs", "Ks", "As", "3d", "2h"),
        };
        for (int i = 0; i < order.length; i++)
        {
            // The list runs from high card to royal flush, and each step must raise both the
            // category and the whole value.
            assertEquals(i + 1, order[i] >> 20);
            if (i > 0)
                assertTrue(order[i] > order[i - 1]);
        }
        assertTrue(value("Ah", "Ad", "Kc", "7s", "5d", "3c", "2s") > value("Ah", "Ad", "Qc", "7s", "5d", "3c", "2s"));
        assertTrue(value("Kh", "Kd", "4c", "4s", "Ad", "3c", "2s") > value("Kh", "Kd", "4c", "4s", "Qd", "3c", "2s"));
        assertEquals(value("Ah", "Kd", "Qc", "Js", "9d", "3c", "2s"), value("Ah", "Kd", "Qc", "Js", "9d", "4c", "2h"));
        // A full house from only five cards beats two pair from seven, so evaluate works on the
        // count given.
        assertTrue(value("2h", "2d", "2c", "Ks", "Kd") > value("Ah", "Ad", "Qc", "Qs", "Kd", "Kc", "3s"));
        assertTrue(GameFlags.compareRank(3, 7) < 0);
        assertTrue(GameFlags.compareHands(new int[] {12, 12, 8, 8, 11}, new int[] {12, 12, 8, 8, 10}, 3) > 0);
        assertEquals(0, GameFlags.compareHands(new int[] {9, 8, 7, 6, 5}, new int[] {9, 8, 7, 6, 5}, 5));
        int[] best = new int[5];
        GameFlags.evaluate(TableFixture.codes("3s", "Kd", "3h", "Kc", "3c", "Ks", "2h"), 7, best);
        // In the full house the kings, rank 11, come first as the three of a kind; the pair of
        // threes, rank 1, starts at index 3.
        assertEquals(11, best[0] >> 2);
        assertEquals(11, best[2] >> 2);
        assertEquals(1, best[3] >> 2);
    }

    @Test
    public void theWheelIsTheLowestStraight()
    {
        int wheel = value("As", "2d", "3h", "4c", "5s", "Jd", "Qh");
        // Ace to five counts as a straight (category 5) but ranks under a six-high straight.
        assertEquals(5, wheel >> 20);
        assertTrue(wheel < value("6s", "2d", "3h", "4c", "5s", "Jd", "Qh"));
        assertTrue(wheel > value("As", "Ad", "Ah", "4c", "9s", "Jd", "Qh"));
        int[] best = new int[5];
        GameFlags.evaluate(TableFixture.codes("Ah", "2h", "3h", "4h", "5h", "Kd", "Kh"), 7, best);
        assertEquals(9, value("Ah", "2h", "3h", "4h", "5h", "Kd", "Kh") >> 20);
        // In the steel wheel the five (rank 3) leads and the ace (rank 12) sits last, so it is
        // scored as a low card.
        assertEquals(3, best[0] >> 2);
        assertEquals(12, best[4] >> 2);
    }

    @Test
    public void raisesKeepTheMinimumAndTheStackIsTheMaximum() throws Exception
    {
        GameFlags g = three(1000);
        g.startHand();
        Item p = g.currentPlayer();
        assertEquals(20, g.minRaise);
        assertEquals(20, g.currentBet);
        assertTrue(g.maxRaise + 20 >= p.getChips());
        assertEquals(70, g.forcedBet);
        assertEquals(1, p.getChoice(0));
        assertEquals(2, p.getChoice(1));
        assertEquals(4, p.getChoice(2));
        // The human raises to 60, so the minimum raise becomes 60 − 20 = 40.
        assertEquals(0, TableFixture.act(g, 1, 60));
        assertEquals(40, g.minRaise);
        assertEquals(1, g.raiseCount);
        assertEquals(0, TableFixture.act(g, 1, 80));
        // Seat 4's request of 80 is less than 60 + 40 and leaves it calling with 60 in.
        assertEquals(2, g.players[4].action);
        assertEquals(60, g.players[4].roundBet);
        assertEquals(0, TableFixture.act(g, 0, 5000));
        assertEquals(5, g.players[5].action);
        assertEquals(1000, g.currentBet);
        // Seat 5's 5000 is capped at its stack, making the bet 1000 and the minimum raise 1000 −
        // 60 = 940.
        assertEquals(940, g.minRaise);
        p = g.currentPlayer();
        assertEquals(0, p.seat);
        assertEquals(60, p.committed);
        // The human owes 940 with 940 left, so no raise is offered.
        assertEquals(6, p.getChoice(0));
        assertEquals(0, TableFixture.act(g, 4, 0));
        assertTrue(p.hasFolded());
        // The second fold leaves one player and act returns 2: no showdown, so getHandName stays
        // null.
        assertEquals(2, TableFixture.act(g, 4, 0));
        g.showdown();
        assertEquals(180, g.getPot());
        // Seat 5 takes the pot of 3 × 60 = 180: 1000 − 60 + 180 = 1120.
        assertEquals(1120, g.players[5].stack);
        assertNull(g.getHandName());
    }

    @Test
    public void theButtonAndTheBlindsMoveRound() throws Exception
    {
        GameFlags g = three(1000);
        int[] order = {0, 4, 5};
        for (int h = 0; h < 4; h++)
        {
            g.startHand();
            // The button moves through the occupied seats 0, 4 and 5 in turn; the next two seats
            // post 10 and 20, and the button acts first preflop.
            assertEquals(order[h % 3], g.buttonSeat);
            assertEquals(10, g.players[order[(h + 1) % 3]].roundBet);
            assertEquals(20, g.players[order[(h + 2) % 3]].roundBet);
            assertEquals(order[h % 3], g.currentPlayer().seat);
            // Everyone folds until act reports the round closed.
            while (TableFixture.act(g, 4, 0) == 0)
                ;
            g.showdown();
            g.endHand();
        }
        TableFixture.keep(g, 1000, 0, 4);
        g.startHand();
        // Heads-up, the button posts the small blind and acts first.
        assertEquals(0, g.buttonSeat);
        assertEquals(10, g.players[0].roundBet);
        assertEquals(20, g.players[4].roundBet);
        assertEquals(0, g.currentPlayer().seat);

        GameFlags t = TableFixture.table(3, 1, 3);
        assertEquals(1, t.structure);
        for (int h = 0; h < 11; h++)
        {
            t.startHand();
            // Under structure 1 the blinds go up after ten hands: the eleventh is played at 30,
            // with the small blind at 15.
            assertEquals(h < 10 ? 20 : 30, t.bigBlind);
            while (TableFixture.act(t, 4, 0) == 0)
                ;
            t.showdown();
            t.endHand();
        }
        assertEquals(1, t.blindIndex);
        assertEquals(15, t.smallBlind);
    }

    @Test
    public void aBustedPlayerLeavesTheTable() throws Exception
    {
        GameFlags g = three(1000);
        g.players[5].setStack(20);
        g.startHand();
        TableFixture.hole(g, 0, "As", "Ad");
        TableFixture.hole(g, 4, "7s", "2d");
        TableFixture.hole(g, 5, "8s", "3d");
        TableFixture.board(g, "Ah", "Kc", "9d", "Qc", "Js");
        // Posting the 20 big blind takes seat 5's whole stack, so it is all-in before acting.
        assertEquals(Item.ALLIN, g.players[5].status);
        assertEquals(0, TableFixture.act(g, 2, 20));
        assertEquals(1, TableFixture.act(g, 4, 0));
        TableFixture.runOut(g);
        g.showdown();
        assertEquals(0, g.players[5].stack);
        assertEquals(2, g.endHand());
        // endHand clears the busted seat and marks its kind -1, so startHand skips it.
        assertNull(g.players[5]);
        assertEquals(-1, g.seatKinds[5]);
        g.startHand();
        // Two players remain, so seat 4 has the button and posts 10 while the human posts 20.
        assertEquals(4, g.buttonSeat);
        assertEquals(10, g.players[4].roundBet);
        assertEquals(20, g.players[0].roundBet);
    }

    /** PokerCanvas.saveAll(false) mid-hand, then GameScreen2.loadPhaseStep's resume block. */
    @Test
    public void aHandQuitMidwayIsDealtAgainOnResume() throws Exception
    {
        GameFlags g = three(1000);
        g.startHand();
        // Two hands move the button from seat 0 to seat 4.
        g.startHand();
        assertEquals(4, g.buttonSeat);
        TableFixture.act(g, 2, 20);
        // A fresh table gets only what the save keeps: seat kinds, hole cards, stacks and the
        // opponents' style, level and strategy.
        GameFlags r = TableFixture.table(0, 0, 99);
        for (int s = 0; s < 9; s++)
        {
            Item saved = g.players[s];
            r.seatKinds[s] = g.seatKinds[s];
            if (saved == null)
            {
                r.players[s] = null;
                continue;
            }
            Item p = r.players[s];
            p.cardA = saved.cardA;
            p.cardB = saved.cardB;
            p.setStack(saved.stack);
            if (s != 0)
            {
                p.kind = g.seatKinds[s];
                p.style = g.seatStyles[s];
                p.level = g.seatLevels[s];
                p.strategy = GameFlags.createStrategy(g.seatStyles[s], g.seatLevels[s], g.seatKinds[s]);
            }
        }
        // startHand moves the button on to the next occupied seat, so storing one seat back lands
        // it on seat 4 again.
        r.buttonSeat = (byte) (g.buttonSeat - 1);
        r.restoreRound();
        // After restoreRound nothing of the quit hand's betting is left: stage 0 and an empty pot.
        assertEquals(0, r.stage);
        assertEquals(0, r.getPot());
        r.startHand();
        assertEquals(4, r.buttonSeat);
        for (int s = 0; s < 9; s++)
            if (g.players[s] != null)
            {
                // Seat 0's cards share the save's bytes with the hand count: only the others come back.
                if (s != 0)
                    assertEquals(g.players[s].cards[0] + " " + g.players[s].cards[1], r.players[s].cards[0] + " " + r.players[s].cards[1]);
                assertEquals(g.players[s].name, r.players[s].name);
                // The stacks are 1000 again because the unfinished hand's bets are not kept.
                assertEquals(1000, r.players[s].stack);
            }
        r.endHand();
        // endHand resets the restored card to -1, so the next hand is dealt fresh.
        assertEquals(-1, r.players[4].cardA);
    }

    @Test
    public void aFullTablePlaysHandAfterHand() throws Exception
    {
        GameFlags g = TableFixture.table(0, 0, 7);
        Random human = new Random(11);
        // The chip total is taken once and must hold after every act and every hand.
        int total = TableFixture.chips(g);
        int hands = 0;
        int turns = 0;
        for (; hands < 60; hands++)
        {
            g.startHand();
            while (!g.handOver)
            {
                Item p = g.currentPlayer();
                // A choice other than 6 in slot 1 means the player has a move; a player with none
                // is still passed to act to advance the turn.
                if (p.getChoice(1) != 6)
                {
                    assertTrue(!p.hasFolded() && p.status != Item.ALLIN);
                    if (p.isHuman())
                    {
                        answer(g, p, human);
                        turns++;
                    }
                    else
                    {
                        g.decide();
                        int a = p.action;
                        // A computer's decision must be one of its three offered choices and bet
                        // no more than it holds.
                        assertTrue(a == p.getChoice(0) || a == p.getChoice(1) || a == p.getChoice(2));
                        assertTrue(p.betAmount <= p.getChips());
                    }
                }
                int r = g.act();
                assertEquals(total, TableFixture.chips(g));
                if (r == 0)
                {
                    g.passTurn();
                    continue;
                }
                boolean betting = false;
                // Streets are dealt one after another until one needs betting or the river is out
                // (stage 5). If none needs betting, the hand goes to showdown.
                while (r == 1 && !betting && g.stage < 5)
                    betting = g.nextStreet();
                if (!betting)
                    g.showdown();
            }
            assertEquals(total, TableFixture.chips(g));
            // The loop stops once fewer than two players are left seated.
            if (g.endHand() < 2)
                break;
        }
        // The fixed seed makes the run repeatable, and the counts show it reached real play.
        assertTrue(hands >= 30 && turns >= 10);
    }

    /** Answers the human's turn as GameScreen2.handleInput would, after checking his choices. */
    private static void answer(GameFlags g, Item p, Random rnd)
    {
        // owed is what the human must add to match the bet. With currentBet 60 and roundBet 20 it
        // is 40.
        int owed = g.currentBet - p.roundBet;
        int chips = p.getChips();
        byte first = p.getChoice(0);
        byte second = p.getChoice(1);
        assertEquals(owed > 0 ? 2 : 3, second);
        assertEquals(4, p.getChoice(2));
        // Slot 0 is absent (6) or, if the stack covers more than owed, a bet (0) when nothing is
        // bet and a raise (1) otherwise.
        assertTrue(first == 6 || chips > owed && first == (g.currentBet == 0 ? 0 : 1));
        assertEquals(p.roundBet, p.committed);
        assertEquals(6, p.action);
        // The maximum raise plus owed always reaches the stack, and the minimum raise never falls
        // below the big blind.
        assertTrue(owed + g.maxRaise >= chips && g.minRaise >= g.bigBlind);
        int x = rnd.nextInt(100);
        // The human folds 15% of the time when owing anything, or 60% when owing over a third of
        // the stack.
        if (x < 15 && owed > 0 || owed > chips / 3 && x < 60)
            p.action = 4;
        else if (x < 35 && (first == 0 || first == 1))
        {
            // A raise is owed plus the minimum raise plus 0–3 small blinds. With 20 owed, a
            // minimum of 20 and blinds of 10 it is 40 to 70, and it becomes all-in when the stack
            // is no more than 40.
            int limit = owed + g.minRaise;
            p.action = chips <= limit ? 5 : first;
            p.betAmount = Math.min(chips, limit + g.smallBlind * rnd.nextInt(4));
        }
        else if (x < 37 && first != 6)
        {
            p.action = 5;
            p.betAmount = chips;
        }
        else
        {
            // Otherwise the human calls what is owed, capped at the stack, or checks with 0.
            p.action = second;
            p.betAmount = second == 2 ? Math.min(owed, chips) : 0;
        }
    }
}
