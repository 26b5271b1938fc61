/** SKELETON: a seat's player. */
final class Item
{
    static byte[] data;
    static int dataOffset;
    static int entryCount;
    static int entrySize;
    static int[][] winOdds;
    static int[][] actionTable;

    byte kind;
    int style;
    int level;
    String name = "";
    int seat;
    int score;
    int roundBet;
    int committed;
    int betAmount;
    byte action = 6;
    byte[] choices = {6, 6, 6};
    Card[] cards = new Card[2];
    byte cardA, cardB, lastAction, status, position, handRank;
    Object strategy;
    Object sprite;
    int animState;
    int shownStack;

    Item(byte kind, GameFlags game, int n) { this.kind = kind; }
    int getChips() { return score; }
    void setStack(int s) { score = s; }
    void adjustBet(int d) { betAmount += d; }
    byte getChoice(int i) { return choices[i]; }
    boolean hasFolded() { return false; }
    boolean isHuman() { return kind == 13; }
    boolean isActive() { return true; }
    void resetAnimation() {}
    void setAnimation(int a) {}
    void queueAnimation(int a) {}
}
