import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** SKELETON: the poker table. */
final class GameFlags
{
    static byte[] tableData;
    static byte[][] oddsTable;
    static int[] blindTable;
    static byte[] rankData, kickerData, straightData, flushData, pairData, styleData;
    static int[] rankOrder = new int[9];
    static int logCount;
    static int[] log = new int[9];
    static int[] seatX = new int[18];
    static int[] seatOffsetX = new int[18];

    Item[] players = new Item[9];
    boolean twoPlayers, cardsHidden, handOver;
    Card[] boardCards = new Card[5];
    Image bannerImage;
    byte tableType;
    int gameMode, structure;
    int smallBlind, bigBlind, handNumber, handCount;
    byte blindLevel, blindIndex;
    int stage, round;
    int currentBet, forcedBet, minRaise, maxRaise;
    byte turnIndex, turnDealt, riverDealt;
    byte[] seatKinds = new byte[9], seatStyles = new byte[9], seatLevels = new byte[9];
    int[] roundTotals = new int[4], sidePots = new int[4];
    boolean[] seatFolded = new boolean[9];
    byte raiseCount;
    Object cardData;

    GameFlags(int[] handCards) {}
    void shuffle(java.util.Random r) {}
    void prepare() {}
    void seatPlayer(Item human, java.util.Random r, int buyIn) {}
    void restoreRound() {}
    Item currentPlayer() { return players[0]; }
    void sortRanking() {}
    String getHandName() { return ""; }
    int getPot() { return 0; }
    String getWinnerName() { return ""; }
    void draw(Graphics g) {}
    void drawPot(Graphics g) {}
    static void drawCard(Graphics g, Card c, int variant, int x, int y) {}
    static String formatLogEntry(byte a, byte b, byte c) { return ""; }
    static Object createStrategy(byte style, byte level, byte kind) { return null; }
    static int compareRank(int a, int b) { return a - b; }
    static int compareHands(int[] a, int[] b, int rank) { return 0; }
}
