import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are static, so every instance and every static helper sees one shared copy; the
 * pointer callbacks, for example, write static fields that hitTest later reads without an
 * instance.
 */
public abstract class PokerCanvas extends Resources {
    static int selectedOption;
    static int optionCount;
    static int menuOffset = 0;
    static int scrollOffset = 0;
    /**
     * drawPlayerCards shows its face-down prompt once this reaches 5000.
     */
    public static int idleTime;
    static final short[][] rooms = {{0, -1, -1, 0, 0, -1, 1, 2, 3, 4, 6, 5, 7, 8},
            {6, 3, 3, 0, 1, 5, 66, 9, 10, 11, 66, 66, 66}, {7, 4, 4, 0, 0, 5, 12, 14, 15, 16, 18},
            {38, 5, 5, 0, 1, 5, 66, 10, 66, 11}, {8, 10, 10, 0, 0, 5, 22, 23, 91, 24, 25},
            {1, 6, 6, 0, 0, 5, 66, 19, 66, 20, 66}, {5, 7, -1, 0, 0, 5}, {3, 11, -1, 0, -1, 5}, {-1, 12, -1, 0, 0, 5},
            {6, 163, -1, 1, 0, 5}, {6, -2, -1, 1, 0, 5}, {6, 164, -1, 1, 0, 5}, {7, 13, -1, 7, 0, 5},
            {7, -1, -1, 0, 0, 5}, {10, -2, 4, 0, 0, 5}, {11, -2, 4, 0, 0, 5}, {12, -2, 4, 0, 0, 5},
            {7, -1, -1, 0, 0, 5}, {7, 15, 15, 8, 0, 5, 47, 48, 49}, {1, 27, -1, 1, 0, 5},
            {1, 15, 15, 1, 0, 5, 47, 48, 49}, {29, 185, 185, 1, 0, 5}, {2, 32, 32, 0, -1, 5}, {20, 33, 33, 0, -1, 5},
            {8, 35, 35, 0, 3, 5, 31, 32, 33, 35}, {13, 36, 36, 0, 3, 5, 26, 27, 28, 30}, {13, -2, -1, 2, 0, 5},
            {8, -1, -1, 0, 0, 5}, {13, -2, -1, 3, 0, 5}, {8, -1, -1, 0, 0, 5}, {13, 38, -1, 4, 0, 5},
            {14, -2, -1, 2, 0, 5}, {8, -1, -1, 0, 0, 5}, {14, -2, -1, 3, 0, 5}, {8, -1, -1, 0, 0, 5},
            {14, 40, -1, 4, 0, 5}, {22, -2, -1, 2, 0, 5}, {23, -2, -1, 2, 0, 5}, {7, -1, -1, 2, 0, 5},
            {4, -2, 4, 0, 0, 5}, {7, -1, -1, 0, 0, 5}, {7, 17, 17, 0, 0, 5, 66, 44, 66, 45, 66, 46},
            {7, -1, -1, 0, 0, 5}, {15, 21, -1, 0, 0, 5}, {28, 17, 17, 0, -1, 5},
            {7, -1, -1, 0, -1, 5, 58, 59, 48, 60, 61, 48, 62, 63}, {27, 18, 18, 0, -1, 5}, {16, 41, -1, 2, 0, 5},
            {16, -1, -1, 0, 0, 5}, {16, -2, -1, 5, 0, 5}, {17, 71, -1, 2, 0, 5}, {17, -1, -1, 0, 0, 5},
            {17, 72, -1, 0, 0, 5}, {17, 75, -1, 1, 0, 5}, {18, 76, -1, 0, 0, 5, 22, 23, 91, 24, 25},
            {19, 77, -1, 0, 0, 5}, {-1, 78, -1, 0, 0, 5}, {17, 71, -1, 0, 0, 5, 52, 53, 54, 90, 56},
            {7, -1, -1, 2, 0, 5}, {24, -2, -1, 2, 0, 5}, {7, -1, -1, 2, 0, 5}, {25, -2, -1, 2, 0, 5},
            {7, -1, -1, 2, 0, 5}, {26, -2, -1, 2, 0, 5}, {21, 158, -1, 7, 0, 5}, {21, -2, -1, 6, 0, 5},
            {21, -1, -1, 2, 0, 5}, {21, 159, -1, 1, 0, 5}, {21, -1, -1, 2, 0, 5}, {21, 14, -1, 0, 0, 5},
            {21, -1, 14, 0, 0, 5, 64, 65, 68, 66, 67, 66, 66}, {7, -1, 4, 0, 0, 5, 36, 37, 38, 39, 40, 41, 42, 43},
            {31, -1, 4, 2, 0, 5}, {33, -2, 216, 0, 3, -1, 74}, {5, 217, -1, 3, 0, -1},
            {34, -2, 218, 2, 0, 5, 66, 82, 66, 76}, {34, -2, -1, 0, 0, 5},
            {34, -2, 218, 2, 0, 5, 78, 79, 80, 66, 81, 66, 87, 82}, {34, 224, -1, 7, 0, 5}, {35, -2, -1, 2, 0, 5},
            {36, -2, -1, 2, 0, 5}, {34, -2, -1, 1, 0, 5}, {34, 219, -1, 3, 0, 5}, {34, -2, -1, 2, -1, 5, 84},
            {34, 225, -1, 3, 0, 5}, {34, -2, 218, 2, 0, -1, 82, 78, 79, 80, 81, 66, 86}, {37, -2, -1, 7, 0, 5},
            {37, -2, -1, 7, 0, 5}, {39, 215, -1, 3, 0, 5}, {39, -2, 216, 0, 3, -1, 88}, {40, 249, -1, 0, 0, 5},
            {41, 34, 34, 0, 3, 5, 31, 32, 33, 35}};
    public static boolean hasSubState = false;
    public static boolean showIntro = true;
    /**
     * startTurn alternates between animations 1 and 8 based on this value; -1 makes the first turn
     * play 1.
     */
    int lastAnimation = -1;
    /**
     * Static bank arrays shared by all screens; the methods here index them by fixed slot, so a
     * slot must hold a loaded bank before any method that paints from it runs.
     */
    static Buffer[] uiBanks;
    static Buffer[] effectBanks;
    /**
     * cardBanks needs at least 12 slots; loadSprites fills the ones the scene's sprites name, and
     * clearSprites empties all 12.
     */
    static Buffer[] cardBanks;
    static Buffer[] screenBanks;
    static Buffer[] textBanks;
    static Buffer[] menuBanks;
    static Buffer[] tableBanks;
    /**
     * portraitBanks is indexed by a player's kind when the banner slides a portrait in.
     */
    static Buffer[] portraitBanks;
    SoundManager cursor;

    /** Softkey label strings, indexed by the pending top/bottom action. */
    public String[] labels;
    /**
     * soundOn picks volume 100 or 0 for the sound played as each board card lands.
     */
    public boolean soundOn;
    public int volume;
    public Image background;
    public int menuWidth;
    public boolean vibrationOn;
    public int[] scores;
    public StringBuffer inputBuffer;
    public byte inputLength;

    /** Game settings; gameSettings[4] is the game mode (0 quick play, 1 career, 2 heads-up ladder), gameSettings[5] 0 for cash, 1 for a tournament. */
    public int[] gameSettings;

    /** Current seat order; seatOrder[7] holds the human player's seat. */
    public int[] seatOrder;
    /**
     * ladderStep is the theme in game mode 2, reset by shuffleSeats and saved at byte 559.
     */
    public int ladderStep;
    public int screenTimer;
    public int currentScreen;
    /**
     * roundStage selects the table's touch layout, the banner label variant (8 adds waiting dots,
     * 9 adds the action) and, at 14, result mode 0.
     */
    public byte roundStage;
    public byte seatCount;
    public byte subState;
    public byte handStage;
    public int dealCount;
    public GameFlags gameState;
    /**
     * betLimit feeds the 'm' and 'n' placeholders.
     */
    public int betLimit;
    /**
     * bonusChips is this game's chip change, added to profile slot 1 by storeHandState.
     */
    public int bonusChips;
    /**
     * earnedUnlocks is a bit mask merged into unlockFlags and profile slot 0.
     */
    public int earnedUnlocks;
    public int lastBet;
    public Item human;
    public Item opponent;

    /** Chip counts per denomination: [0..6] player stack, [7..13] player bet, [14..20] opponent stack, [21..27] opponent bet. */
    public byte[] chipStacks;

    /** Seed used to scatter the chip stack drawing. */
    public long chipStackTime;
    public boolean sidePotOn;
    public int raiseAmount;
    public byte dealerMode;
    public boolean showHint;
    public String infoText;
    public String secondaryText;
    /**
     * needsRedraw gates the backdrop tiling and the popup body; textDirty gates drawConfirm, which
     * clears it after painting.
     */
    public boolean needsRedraw;
    public boolean textDirty;
    public int rowIndex;
    public int nextScreen;
    public boolean pauseRequested;
    public boolean quitRequested;
    public boolean menuOpen;
    public boolean resumeReady;
    public boolean demoRun;
    public boolean hideOverlay;
    public boolean loadingScreen;
    static boolean soundPending;
    static boolean vibePending;
    static boolean busyFlag;
    static int blinkCounter;
    static boolean blinkState;
    static int tickA;
    static int tickB;
    static int tickC;
    static int tickD;
    public boolean soundLocked;
    public boolean fadeActive;
    public boolean bannerHidden;
    public byte fadeStep;
    /**
     * totalTime and timeLimit set how many waiting dots the banner shows in round stage 8.
     */
    public int totalTime;
    public int timeLimit;
    public int slotCount;
    public int slotIndex;
    public int slotOffset;
    public int slotStep;
    /**
     * cardsDealt counts board cards that have already landed; dealX is the x of the card sliding
     * in.
     */
    public int cardsDealt;
    public int dealX;
    /**
     * Set by drawCommunityCards once no card is waiting and by drawBanner once its label is shown.
     */
    public boolean drawDone;
    public int[] statCounters;
    /**
     * bannerTime drives the banner's phases; bannerTextX is the label's left edge, fixed by
     * startBanner.
     */
    public int bannerTime;
    public int bannerTextX;
    public int dotCount;
    public boolean bannerStarted;
    public boolean bannerClosing;
    /**
     * turnTime counts ms since the turn began; turnStarted stays set until endTurn.
     */
    public int turnTime;
    public boolean turnStarted;
    /**
     * animator is the sequence driven by playAnimation, loopAnimation and updateAnimation;
     * animTicks accumulates delta towards its next frame.
     */
    public SoundManager animator;
    public int animTicks;
    /**
     * The top hand, best win and worst loss records of this game; storeHandState copies each into
     * the profile only when it beats the stored one, and saveAll snapshots them.
     */
    public int topHandRank;
    public int[] topHandRanks;
    public int[] topHandSuits;
    public int bestWin;
    public int bestWinHand;
    public int[] bestWinRanks;
    public int[] bestWinSuits;
    public int worstLoss;
    public int worstLossHand;
    public int[] worstLossRanks;
    public int[] worstLossSuits;
    public int handsPlayed;
    public int winRate;
    public int showdownRate;
    public int flopShowdownShare;
    public int turnShowdownShare;
    public int riverShowdownShare;
    public int comboA;
    public int aggression;
    public int totalBet;
    public int roundBet;
    public int winnerSeat;
    public static Application stateSource;

    /** Persistent record blob stored under "GL_POKER2008". */
    public byte[] saveData;
    /**
     * historyPoints holds up to 60 chip totals in order, with -1 for empty slots.
     */
    public int historyCount;
    public int[] historyPoints;
    /**
     * headerY is the y of the stage title.
     */
    public int headerY;
    public int spareB;
    public boolean menuLocked;
    /**
     * messageText may hold several lines joined by newlines; messageTimer counts ms since the last
     * queueMessage.
     */
    public static String messageText;
    public static boolean messageShown;
    public static int messageTimer;
    /**
     * modeCode is the result screen's step: 0, 1, 2 or 4.
     */
    public static int modeCode;
    public static int stateTicks;
    public static String titleText;
    public static String subtitleText;
    /**
     * A message queued with deferred set waits here until the current one closes.
     */
    static boolean pendingMessage;
    static String pendingText;
    /**
     * usesImages selects the image progress bar over the plain 150×6 one.
     */
    static boolean usesImages;
    static int blinkLimit;
    /**
     * showBonus makes drawHint show the blinking bonus text early in a hand.
     */
    static boolean showBonus;
    static int spareD;
    static int spareE;
    /**
     * unlockFlags accumulates earned bits across profiles and is saved at bytes 3–6.
     */
    static int unlockFlags;
    /**
     * Three profile names, 8 bytes each in the record; a name of length 0 marks a profile whose
     * table is not stored.
     */
    String[] playerNames;
    /**
     * Three rows of 28 ints. Slot 0 holds unlock bits, 1 the chip total, 3 the best win, 4 the
     * worst loss, 5–10 the top hand, 11–16 the best win's hand and 17–22 the worst loss's hand.
     */
    int[][] profileTable;
    /**
     * -1 means no profile; getProfileValue then returns -1 and setProfileValue does nothing.
     */
    int currentProfile;
    /**
     * Indexes into labels, or -1 for no action; action 4 is drawn as an effect frame instead of a
     * labelled button.
     */
    static int pendingTopAction;
    static int pendingBottomAction;

    /**
     * Multi-tap letters per digit key: row k lists the characters cycled by key k, ending with the
     * digit itself.
     */
    public static final char[][] keypadChars = {
            {'0'},
            {'1'},
            {'A', 'B', 'C', '2'},
            {'D', 'E', 'F', '3'},
            {'G', 'H', 'I', '4'},
            {'J', 'K', 'L', '5'},
            {'M', 'N', 'O', '6'},
            {'P', 'Q', 'R', 'S', '7'},
            {'T', 'U', 'V', '8'},
            {'W', 'X', 'Y', 'Z', '9'},
    };

    public static final int[][] levelTable = {
            {6, 30, 4, 0, 200, 1000, 5, 10},
            {7, 30, 5, 0, 600, 3000, 15, 30},
            {8, 70, 7, 1, 30000, 60000, 150, 300},
            {9, 90, 8, 1, 40000, 80000, 200, 400},
            {10, 100, 8, 1, 60000, 1020000, 300, 600},
            {11, 100, 8, 1, 50000, 2000000, 500, 1000},
    };

    public static final int[][] cardTable = {
        { 12, 20, 1, 0, 1, 0, 3,  2500, 0x0201, 1750, 0x0201,  750, 0x0201 },
        { 13, 40, 2, 0, 1, 1750, 3,  8000, 0x0402, 4500, 0x0402, 2500,      0 },
        { 14, 40, 3, 1, 3, 6000,  4, 80000, 0x0804, 40000,      4, 25000,           4, 11000,      0 },
        { 15, 60, 5, 1, 1, 60000, 3, 300000, 0x1000, 200000, 0x1000, 30000,  0 },
        { 16, 80, 3, 1, 3, 150000, 5, 2000000, 0x2018, 1000000,        0x18, 450000, 0x18, 300000, 0, 200000, 0 },
        { 17, 100, 4,  1, 4, 1000000, 5, 15000000,       0x20, 9000000,        0x20, 5500000,       0x20, 4500000, 0x20, 2500000, 0x20 },
    };

    public static final int[][] screenTable = { { 0, 1, 1, 0 }, { 1, 3, 1, 1, 0, 0, 0, 1 }, { 2, 1, 1, 2 }, { 3, 2, 1, 3, 0, 2 }, { 4, 1, 1, 4 }, { 5, 2, 0, 3, 0, 4 }, { 6, 2, 1, 5, 0, 5 } };

    /** Which softkey is highlighted by key input (1 = left, 2 = right, 3 = top menu). */
    static byte touchHint = 0;
    static String noteA;
    static String noteB;
    static String noteC;
    /**
     * difficulty, bgEnabled and sfxEnabled are saved in the first three record bytes.
     */
    static int difficulty;
    /**
     * singleSeat makes setSelection drop the bottom softkey action.
     */
    static boolean singleSeat;
    /**
     * languageCode picks the string file that restartGame reloads.
     */
    static String languageCode;
    static String[] languageNames;
    static int[] languageIds = null;
    String[] languageFiles = {"/EN"};
    static boolean sfxEnabled = true;
    static boolean bgEnabled = false;

    /** Two packed ints per scene sprite: position, then bank/palette/animation/flags. */
    int[] spriteData;
    int spriteCount;
    int animSpriteCount;
    /**
     * Only animated sprites, in record order; renderStatic and renderFront find a record's sprite
     * by counting the animated records before it.
     */
    SoundManager[] sprites;
    /**
     * Cached background layer, rebuilt when null; setScreen(16) clears it.
     */
    Image staticImage = null;
    Graphics staticGraphics;
    /**
     * Last wrapText result; element 0 is read as the line count.
     */
    short[] textWidths;
    int[] spriteOrder;
    /**
     * screenState[screenIndex] picks sub-layouts: 20 on screen 1, 18 on screen 7 and 24 on screens
     * 8 and 18, while 70 widens the title bar.
     */
    int[] screenState;
    int screenIndex;
    int layerA;
    int layerB;
    int layerC;
    int layerD;
    int stageIndex;
    /**
     * resultCode 18 closes the showing message on the next updateMessage.
     */
    static int resultCode;
    /**
     * playerIndex selects the name the 'p' placeholder prints.
     */
    static int playerIndex;
    static int lastIndex;
    static int lastValue;
    static int lastKey;
    static int lastCode;
    static int lastFlag;
    static int lastCount;
    /**
     * holdDialog keeps drawConfirm repainting every frame.
     */
    static boolean holdDialog;
    static int dialogRow;
    static int dialogCol;
    int rowA;
    int rowB;
    int rowC;
    int rowD;
    /**
     * Set by the constructor; the 'v' placeholder reads an application property through it.
     */
    static GloftMIDP midlet;
    /**
     * pointerDown is a one-shot touch flag for handleInput; pointerX and pointerY keep the last
     * pointer position.
     */
    static boolean pointerDown = false;
    static int pointerX;
    static int pointerY;
    static int pointerEvent;
    /**
     * pointerHeld is true between press and release; drawPopup uses it to show pressed arrows.
     */
    static boolean pointerHeld;
    static int pointerTicks = 0;
    /**
     * A pending highlight: pendingFrames counts down in tickPending, pendingValue is handed out
     * when it ends, and pendingKind is the flash phase.
     */
    static boolean pendingFlag = false;
    static int pendingFrames;
    static int pendingValue = 0;
    static int pendingKind = 0;

    /** Touch regions as x, y, w, h quadruples for the current screen. */
    static int[] hitRegions;

    /** Copy of the region hit by the last touch. */
    static int[] hitRegion = new int[4];
    /**
     * Table touch boxes for left, right, up, down and fire; loadHitRegions copies their values
     * when it builds an array, so a change takes effect on the next reload.
     */
    public static int leftBoxX = 5;
    public static int leftBoxY = 220;
    public static int leftBoxW = 40;
    public static int leftBoxH = 90;
    public static int rightBoxX = 142;
    public static int rightBoxY = 220;
    public static int rightBoxW = 40;
    public static int rightBoxH = 90;
    public static int upBoxX = 45;
    public static int upBoxY = 190;
    public static int upBoxW = 102;
    public static int upBoxH = 37;
    public static int downBoxX = 45;
    public static int downBoxY = 315;
    public static int downBoxW = 102;
    public static int downBoxH = 40;
    public static int fireBoxX = 38;
    public static int fireBoxY = 225;
    public static int fireBoxW = 105;
    public static int fireBoxH = 94;
    /**
     * handleInput reloads regions only when its state argument changes; -1 forces the first load.
     */
    static int lastHitScreen = -1;
    static int lastScreenArg = -1;

    // Walk-through, HUD, menu and loader state that GameScreen2 runs on.
    byte state;
    int offsetY;
    int nextState = -1;
    int nextArg;
    byte prevSubState;
    boolean confirming;
    boolean holdPressed;
    boolean modal;
    int actionFlag;
    int screenCursor;
    int screenCount;
    int screenKind;
    int mapSelection;
    int menuMode;
    int cursorBase;
    int pendingKey;
    int[] screenArgs;
    int nextAction;
    int themeIndex;
    boolean newGame;
    boolean quickStart;
    boolean resumeGame;
    java.util.Random randomSource = new java.util.Random();
    Item selectedItem;
    static int holdCounter;
    static int dialogTimer;
    static boolean frozen;
    static int resetCount;
    static boolean resetFlag;
    /** The music track of the screens, -1 for none. */
    static int bgmId = -1;

    /**
     * Palette -1 means every palette, one recursive call each.
     */
    static void refreshSlots(Buffer b, int palette) {
        if (palette == -1) {
            for (int i = 0; i < b.paletteCount; i++) {
                refreshSlots(b, i);
            }
        } else {
            // With a real palette, every module index from 0 to moduleCount − 1 gets buildCache
            // for that palette; the -1 branch repeats this for palettes 0 to paletteCount − 1, so
            // a bank with 3 palettes gets three full passes.
            for (int i = 0; i < b.moduleCount; i++) {
                b.buildCache(palette, i);
            }
        }
    }

    /**
     * Outside state 16 it only draws the two screenBanks[1] buttons, first rebuilding that bank's
     * images when stageIndex differs from its palette; in state 16 it draws the table and, unless
     * currentScreen is 40, 19 or -1, the tiled backdrop. Outside state 16 with screenBanks[1]
     * unloaded nothing is drawn.
     */
    final void paint() throws Exception {
        if (Resources.currentState != 16) {
            if (screenBanks[1] != null) {
                // The old palette's slots are refreshed, images are built for stageIndex, and the
                // palette is set last, so the next frame finds the two equal and skips the
                // rebuild.
                if (stageIndex != screenBanks[1].getPalette()) {
                    refreshSlots(screenBanks[1], screenBanks[1].getPalette());
                    screenBanks[1].buildImages(stageIndex, 0, -1, -1);
                    screenBanks[1].setPalette(stageIndex);
                }
                PokerCanvas.drawButtons();
                return;
            }
        } else {
            drawBackground();
            if (currentScreen != 40 && currentScreen != 19 && currentScreen != -1) {
                drawBackdrop();
            }
        }
    }

    /**
     * Both frames sit 3 px right of the screen's horizontal middle; frame 0 is at y 54 and frame 1
     * is 126 px above the vertical centre.
     */
    public static void drawButtons() throws Exception {
        screenBanks[1].paintFrame(Resources.graphics, 0, (Resources.screenWidth() >> 1) + 3, 54, 0);

        screenBanks[1].paintFrame(Resources.graphics, 1, (Resources.screenWidth() >> 1) + 3, (Resources.screenHeight() >> 1) - 126, 0);
    }

    /**
     * For y 100 it fills a black band over rows 96–99 and a one-pixel line at row 94, leaving row
     * 95 between them.
     */
    public static void drawSeparator(int y) {
        Resources.setColor(0);
        Resources.fillRect(0, y - 4, Resources.screenWidth(), 4);
        y -= 6;
        Resources.fillRect(0, y, Resources.screenWidth(), 1);
    }

    /**
     * updateResult calls this to decide whether mode 1 moves on to the unlock step, mode 2.
     */
    final boolean hasNewUnlocks() {
        boolean reply = false;

        // This is always false for game modes 0 and 2. Otherwise it is true when earnedUnlocks has a
        // bit the profile has not stored yet. For mask 0b110 and stored 0b010, 0b110 ^ 0b010 =
        // 0b100, which is nonzero.
        if (gameSettings[4] == 0 || gameSettings[4] == 2) {
            reply = false;
        } else if ((earnedUnlocks ^ (profileTable[currentProfile][0] & earnedUnlocks)) != 0) {
            reply = true;
        }

        return reply;
    }

    /**
     * Writes are dropped when no profile is selected (-1) or the slot lies outside 0–27, the size
     * of one profile row.
     */
    final void setProfileValue(int slot, int value) {
        if (currentProfile == -1) {
            return;
        }

        if (slot >= 0 && slot < 28) {
            profileTable[currentProfile][slot] = value;
        }
    }

    /** Stores the chip total and the best hands of this game into the current profile. */
    public final void storeHandState() {
        // Both merges use OR, so bits earned once are not cleared here. The direct index means a
        // profile must be selected before this method runs, unlike with the guarded get and set
        // helpers.
        unlockFlags |= earnedUnlocks;
        profileTable[currentProfile][0] |= earnedUnlocks;

        // The profile's chip total (slot 1) gets bonusChips added but is clamped at zero: a stored
        // 500 with bonusChips −800 becomes 0.
        if ((getProfileValue(1) + bonusChips) >= 0) {
            setProfileValue(1, (getProfileValue(1) + bonusChips));
        } else {
            setProfileValue(1, 0);
        }

        int storedTopHand = getProfileValue(5);

        // The top hand record is replaced only by a higher topHandRank. Slots 5–10 hold the rank
        // and five packed cards.
        if (storedTopHand < topHandRank) {
            profileTable[currentProfile][5] = topHandRank;

            for (int i = 0; i < 5; i++) {
                // Each card packs its rank into bits 0–12 and its suit into bits 13–14; rank 12
                // with suit 2 gives 12 | 2 << 13 = 16396. The & binds before |, so only the masked
                // rank is ORed in.
                int value = 0;
                value = value
                        | topHandRanks[i]
                        & 0x1fff;

                value = value
                        | (topHandSuits[i]
                        & 3) << 13;

                // Card i goes into slot 6 + i, so the five cards fill slots 6–10 after the rank in
                // slot 5.
                profileTable[currentProfile][5 + i + 1] = value;
            }
        }

        int storedBestWin = getProfileValue(3);

        // The best win record (slots 3, 11–16) is replaced only by a higher bestWin.
        if (storedBestWin < bestWin) {
            setProfileValue(3, bestWin);
            // Slot 11 takes the winning hand's value and slots 12–16 its five cards, packed the
            // same way.
            profileTable[currentProfile][11] = bestWinHand;

            for (int i = 0; i < 5; i++) {
                int value = 0;
                value = value
                        | bestWinRanks[i]
                        & 0x1fff;

                value = value
                        | (bestWinSuits[i]
                        & 3) << 13;

                profileTable[currentProfile][11 + i + 1] = value;
            }
        }

        int storedWorstLoss = getProfileValue(4);

        // The worst loss record (slots 4, 17–22) is replaced only when the new worstLoss is lower
        // than the stored one.
        if (storedWorstLoss > worstLoss) {
            setProfileValue(4, worstLoss);
            // Slot 17 takes the hand of the worst loss and slots 18–22 its cards. A lower value
            // counts as the worse loss; the '8' placeholder prints its absolute value.
            profileTable[currentProfile][17] = worstLossHand;
            for (int i = 0; i < 5; i++) {
                int value = 0;

                value = value
                        | worstLossRanks[i]
                        & 0x1fff;
                value = value
                        | (worstLossSuits[i]
                        & 3) << 13;

                profileTable[currentProfile][17 + i + 1] = value;
            }
        }
    }

    /**
     * All callers share one counter, so each call in a frame adds frameDelta again. The state
     * flips once the counter passes interval.
     */
    public static boolean blinkTick(int interval) {
        // The counter is not carried over on a flip: with frameDelta 50 and interval 500 it
        // reaches 550 on the eleventh call, flips the state and restarts from 0.
        blinkCounter += Resources.frameDelta;

        if (blinkCounter > interval) {
            blinkCounter = 0;
            blinkState = !blinkState;
        }

        return blinkState;
    }

    /**
     * Draws a title bar near the top. The text is measured, a black box as wide as the text is
     * filled between two double lines that span the screen, uiBanks[4] frame 3 is painted at the
     * left edge and just right of the text, and the upper-cased text is centred over it.
     */
    final void showMessage(String text) throws Exception {
        // In screen state 70 the text is measured with a trailing space, which widens the black
        // box by one space.
        if (screenState != null && screenState[screenIndex] == 70) {
            textBanks[2].updateStringSize(text + " ");
        } else {
            textBanks[2].updateStringSize(text);
        }

        // Buffer.stringWidth is a static set by the last updateStringSize call, so it is read
        // right after the measurement, before anything else measures a string.
        int width = Buffer.stringWidth;
        int h = uiBanks[4].getFrameHeight(3);
        // text_y is twice the spacing and is halved again at the draw, so the text starts one
        // spacing below box_y.
        int text_y = textBanks[2].getSpacing() << 1;
        int box_y = textBanks[2].getTopOffset() >> 1;

        Resources.setColor(0);

        uiBanks[4].paintFrame(Resources.graphics, 3, 0, box_y, 0);
        uiBanks[4].paintFrame(Resources.graphics, 3, (Resources.screenWidth() + width) >> 1, box_y, 0);

        Resources.drawLine(0, box_y - 1, Resources.screenWidth(), box_y - 1);
        Resources.drawLine(0, box_y - 2, Resources.screenWidth(), box_y - 2);
        Resources.drawLine(0, box_y + h, Resources.screenWidth(), box_y + h);
        Resources.drawLine(0, box_y + h + 1, Resources.screenWidth(), box_y + h + 1);
        // The fill is centred: on a 320-px-wide screen with text width 100 it covers x 110 to 209.
        Resources.fillRect((Resources.screenWidth() - width) >> 1, box_y, width, h);

        drawText(textBanks[2], 0, text.toUpperCase(), Resources.screenWidth() >> 1, box_y + (text_y >> 1), 17);
    }

    /**
     * No grouping or sign handling: 1500 gives "$1500" and −20 gives "$-20".
     */
    public static String formatAmount(int amount) {
        return "$" + amount;
    }

    /**
     * The clip is reset to the whole screen first, so a clip left by earlier drawing cannot limit
     * the fill.
     */
    public static void clearScreen() {
        Resources.setColor(0);
        Resources.setClip(0, 0, Resources.screenWidth(), Resources.screenHeight());
        Resources.fillRect(0, 0, Resources.screenWidth(), Resources.screenHeight());
    }

    /**
     * -1 marks an empty slot; drawChart stops at the first -1, and saveAll writes all 60 slots,
     * empty ones included.
     */
    final void initHistory() {
        if (historyPoints == null) {
            historyPoints = new int[60];
        }

        for (int i = 0; i < 60; i++) {
            historyPoints[i] = -1;
        }

        historyCount = 0;
    }

    /**
     * Appends a chip total; the history keeps at most 60 points.
     */
    public final void addHistoryPoint(int chips) {
        // drop the oldest point when the history is full
        if (historyCount == 60) {
            // Points 1–59 move down one place, so after the decrement the newest value lands in
            // slot 59; after 61 calls the first point is gone.
            System.arraycopy(historyPoints, 1, historyPoints, 0, 59);
            historyCount--;
        }

        historyPoints[historyCount] = chips;

        historyCount++;
    }

    /**
     * Plots the chip history as a line in a 94×55 box whose left edge is at x 70, just below the
     * heading. Horizontal spacing comes from the point count and vertical scale from the largest
     * point, which is drawn at the top edge.
     */
    final void drawChart() throws Exception {
        int CHART_WIDTH = 94;
        int CHART_HEIGHT = 55;
        int CHART_DX = 70;
        int CHART_DY = 49;

        drawText(textBanks[1], 0, Resources.getString(230), CHART_DX, CHART_DY - 3, 20);

        // chartY is the box's top edge, one text line below the heading.
        int chartY = CHART_DY + textBanks[1].getLineHeight();

        Resources.drawRegion(background, 0, 0, CHART_WIDTH, CHART_HEIGHT, 0, CHART_DX, chartY, 20);

        Resources.setColor(16777215);
        Resources.drawLine(CHART_DX, chartY + CHART_HEIGHT, CHART_DX + CHART_WIDTH, chartY + CHART_HEIGHT);

        drawText(textBanks[1], 0, "0", CHART_DX, chartY + CHART_HEIGHT + 1, 17);

        for (int i = 1; i <= 2; i++) {
            // Ticks at the middle and at the right end are labelled with point indices: with 21
            // points (21 − 1) >> 1 = 10, giving the labels 10 and 20.
            int x = i * CHART_WIDTH / 2 + CHART_DX;

            Resources.drawLine(x, chartY + CHART_HEIGHT, x, chartY + CHART_HEIGHT - 3);
            drawText(textBanks[1], 0, "" + i * ((historyCount - 1) >> 1), x, chartY + CHART_HEIGHT + 1, 17);
        }

        Resources.drawLine(CHART_DX - 3, chartY, CHART_DX, chartY);
        Resources.drawLine(CHART_DX, chartY, CHART_DX, chartY + CHART_HEIGHT);

        if (historyCount == 1) {
            // a single point cannot be drawn as a line
            return;
        }

        // step is the width divided by the gaps between points, kept in the toFixed scale, and
        // each x is fromFixed(i × step), so per-point rounding does not add up. With 3 points each
        // gap is 94 / 2 = 47, so x is 70, 117 and 164.
        int step = Resources.toFixed(CHART_WIDTH) / (historyCount - 1);
        int oldX = -1;
        int oldY = -1;
        int localX = 0;
        int localY = 0;
        int max = -1;

        // The maximum is taken over the stored points only; slots at or beyond historyCount are
        // not read.
        for (int i = 0; i < historyCount; i++) {
            if (historyPoints[i] > max) {
                max = historyPoints[i];
            }
        }

        Resources.setColor(16711680);

        for (int i = 0; i < historyCount; i++) {
            if (historyPoints[i] == -1) {
                return;
            }

            localX = CHART_DX + Resources.fromFixed(i * step);

            // Heights scale against the maximum: with points 100, 200 and 50, y is chartY + 55 −
            // 27, then chartY, then chartY + 55 − 13.
            localY = chartY + CHART_HEIGHT - historyPoints[i] * CHART_HEIGHT / max;

            // The first point only records oldX and oldY; each later point draws a segment from
            // the one before.
            if ((oldX != -1) && (oldY != -1) && (localX != -1) && (localY != -1)) {
                Resources.drawLine(oldX, oldY, localX, localY);
            }

            oldX = localX;
            oldY = localY;
        }
    }

    /**
     * Draws a ranking panel at x 70, y 25: one row per player in ranking order and then, outside
     * game mode 2, hand-log entries, newest first, until 9 rows are filled.
     */
    public final void drawScoreTable() throws Exception {
        int CHART_DX = 70;
        int CHART_DY = 25;

        Buffer b = textBanks[1];

        int lineH = b.getLineHeight();
        int gap = b.getSpacing();

        int W = 0;
        int H = 0;

        // Mode 2 gets a 3-row panel and the other modes a 10-row panel (heading plus 9), each row
        // lineH + gap tall, plus one pixel for the border.
        if (gameSettings[4] == 2) {
            H = 3 * (lineH + gap);
        } else {
            H = 10 * (lineH + gap);
        }

        H = H + 1;

        // sortRanking must run before rankOrder is read; rankOrder[8] down to [0] is read best
        // first, and both loops stop at the first empty player.
        gameState.sortRanking();

        for (int i = 8; i >= 0; i--) {
            int id = GameFlags.rankOrder[i];

            if (gameState.players[id] == null) {
                break;
            }

            // The panel width is the widest of these measured strings and the heading. The
            // measured string joins the name, a space, a backslash, the digit 3 and the amount,
            // while the drawn row places name and amount separately.
            b.updateStringSize(gameState.players[id].name + " \\" + 3 + formatAmount(gameState.players[id].stack));

            if (W < Buffer.stringWidth) {
                W = Buffer.stringWidth;
            }
        }

        String headTitle = Resources.getString(247);

        b.updateStringSize(headTitle);

        if (W < Buffer.stringWidth) {
            W = Buffer.stringWidth;
        }

        // One gap is added on each side; amounts are drawn right-anchored at x 70 + W − 2 × gap,
        // inside the right border.
        W = W + (gap << 1);
        int rowCount = 0;

        // The panel starts one gap left of the text column, so names sit one gap in from its edge.
        Resources.drawRegion(background, 0, 0, W, H, 0, CHART_DX - gap, CHART_DY, 20);
        Resources.setColor(16777215);
        Resources.drawRect(CHART_DX - gap - 1, CHART_DY - 1, W, H);

        drawText(b, 3, headTitle, CHART_DX, CHART_DY, 20);

        int rowY = 0 + (lineH + gap + CHART_DY);

        for (int i = 8; i >= 0; i--) {
            int id = GameFlags.rankOrder[i];

            if (gameState.players[id] == null) {
                break;
            }

            drawText(b, 0, gameState.players[id].name, CHART_DX, rowY, 20);
            drawText(b, 3, formatAmount(gameState.players[id].stack), CHART_DX + W - (gap << 1), rowY, 24);

            rowCount++;
            rowY = rowY + (lineH + gap);
        }

        if (gameSettings[4] != 2) {
            // fill the remaining rows with the hand log
            for (int i = GameFlags.logCount - 1; i >= 0; i--) {
                // rowCount also counts player rows, so fewer log lines fit when more players are
                // listed.
                if (rowCount >= 9) {
                    return;
                }

                int entry;
                String str;

                // Entries above 11 pack three byte fields: 0x030502 is passed as 5, 2 and 3 (bits
                // 8–15, bits 0–7, bits 16–23). Values 0–11 go in as the third argument, with -1
                // and 0 before it.
                if ((entry = GameFlags.log[i]) > 11) {
                    str = GameFlags.formatLogEntry(
                            (byte) ((entry >> 8) & 0xFF),
                            (byte) (entry & 0xFF),
                            (byte) ((entry >> 16) & 0xFF));
                } else {
                    str = GameFlags.formatLogEntry((byte) -1, (byte) 0, (byte) entry);
                }

                drawText(b, 0, str, CHART_DX, rowY, 20);

                rowY = rowY + (lineH + gap);
                rowCount++;
            }
        }
    }

    /**
     * Draws at a fixed place, x 255 and y 315: a track colour over the full width, the filled part
     * over it, and then, when images are used, the uiBanks[4] frame 5 border. The size is 150×6
     * without images, otherwise the size of frame 5.
     */
    public static void drawProgressBar(int value, int max) {
        int w = 0;
        int h = 0;

        if (!usesImages) {
            w = 150;
            h = 6;
        } else {
            w = uiBanks[4].getFrameWidth(5);
            h = uiBanks[4].getFrameHeight(5);
        }

        // The fill is proportional: with width 150, value 30 and max 120 it is 150 × 30 / 120 = 37
        // px. A value at or above max fills the whole bar without dividing.
        if (value < max) {
            Resources.setColor(13750737);
            Resources.fillRect(255, 315, w, h);

            Resources.setColor(16764675);
            Resources.fillRect(255, 315, w * value / max, h);
        } else {
            Resources.setColor(16764675);
            Resources.fillRect(255, 315, w, h);
        }

        if (usesImages) {
            uiBanks[4].paintFrame(Resources.graphics, 5, 255, 315, 0);
        }
    }

    /**
     * Pages hold 16 lines. The up arrow shows on pages after the first and the down arrow on pages
     * before the last, each in its pressed frame (18 or 19) while the pointer is held over touch
     * region 2 or 3. Title and body are repainted only when needsRedraw is set.
     */
    public final void drawPopup(String text, String body, int page, int pageCount) throws Exception {
        int hit = hitTest(pointerX, pointerY);
        // top arrow
        if (page > 0 && page < pageCount) {
            if (pointerHeld && hit == 2) {
                uiBanks[1].paintFrame(Resources.graphics, 18, (Resources.screenWidth() >> 1) - 19, 38, 0);
            } else {
                uiBanks[1].paintFrame(Resources.graphics, 16, (Resources.screenWidth() >> 1) - 19, 38, 0);
            }
        }
        // bottom arrow
        if (page >= 0 && page < pageCount - 1) {
            if (pointerHeld && hit == 3) {
                uiBanks[1].paintFrame(Resources.graphics, 19, (Resources.screenWidth() >> 1) - 19, 304, 0);
            } else {
                uiBanks[1].paintFrame(Resources.graphics, 17, (Resources.screenWidth() >> 1) - 19, 304, 0);
            }
        }

        if (needsRedraw) {
            int firstLine = page * 16;
            showMessage(text);
            drawTextBoxAligned(textBanks[1], 0, body, 10, 60, 620, 300 - uiBanks[4].getFrameHeight(0),
                    firstLine, 16, 20);
        }
    }

    public final void drawWrappedText(String str, int x, int y, int w, int h, int dy, int max) throws Exception {
        Buffer b = textBanks[1];

        y = y + (h >> 1);

        // textWidths[0] is read as the number of wrapped lines, here and in drawConfirm.
        textWidths = b.wrapText(str, w);
        if (textWidths[0] > max) {
            dy = dy * max;
            y = y + h / max;
        }

        drawTextBoxAligned(b, 0, str, x + (w >> 1), y, w, h, dy, max, 3);
    }

    /**
     * Single-table games draw the cached sprite scene through renderStatic. Two-player games draw
     * a cached composite of cardBanks 10 and 11, with the top frame centred at y 40 and the bottom
     * frame flush with the screen's bottom edge. Pot and table state are drawn on top every frame.
     */
    public final void drawBackground() throws Exception {
        if (!gameState.twoPlayers) {
            renderStatic();
        } else {
            Buffer top = cardBanks[10];
            Buffer bottom = cardBanks[11];
            // The composite is drawn once into staticImage; setScreen(16) clears it, so the next
            // call rebuilds it.
            if (staticImage == null) {
                staticImage = Image.createImage(Resources.screenWidth(), Resources.screenHeight());
                staticGraphics = staticImage.getGraphics();
                // Resources.graphics is swapped to the off-screen graphics so that the bank
                // painting targets the image, then restored; if it stayed swapped, later drawing
                // would go into the cache.
                Graphics g = Resources.graphics;
                Resources.graphics = staticGraphics;
                top.paintFrameOffset(Resources.graphics, 0, Resources.screenWidth() / 2, 40, 0, 0, 0);
                bottom.paintFrameOffset(Resources.graphics, 0, Resources.screenWidth() / 2,
                        Resources.screenHeight() - bottom.getFrameHeight(0), 0, 0, 0);
                Resources.graphics = g;
            }
            // 20 is the MIDP TOP|LEFT anchor, so the cached image covers the screen from 0,0.
            Resources.graphics.drawImage(staticImage, 0, 0, 20);
        }
        // The pot is drawn only in game stages 3–6, outside round stages 5 and 6, and while cards
        // are not hidden.
        if (roundStage != 6 && roundStage != 5 && !gameState.cardsHidden && gameState.stage >= 3 && gameState.stage <= 6) {
            gameState.drawPot(Resources.graphics);
        }
        gameState.draw(Resources.graphics);
    }

    /**
     * Draws the top-right hint: nothing in round stage 12; a blinking bonus text in round stages
     * up to 5 and game stages up to 2 when showBonus is set; otherwise localized string 23.
     */
    public final void drawHint() throws Exception {
        if (roundStage == 12) {
            return;
        }
        if (showBonus && roundStage <= 5 && gameState.stage <= 2) {
            int color;
            // The text alternates between palettes 0 and 3 as blinkTick flips.
            if (blinkTick(500)) {
                color = 0;
            } else {
                color = 3;
            }
            drawText(textBanks[1], color, Resources.getString(250), Resources.WIDTH, 20, 10);
            return;
        }
        drawText(textBanks[2], 0, localize(23), Resources.WIDTH, 20, 10);
    }

    /**
     * Draws chip piles with amounts: the human's stack at 320,280 and bet at 240,265, and in
     * two-player games the opponent's stack at 420,198 and bet at 240,198. A stack shows only
     * while its chip count is above zero.
     */
    public final void drawChipAmounts() throws Exception {
        Buffer b = textBanks[1];
        if (human.getChips() > 0) {
            drawChipStack(0, 320, 280);
            drawText(b, 0, formatAmount(human.getChips()), 320, 280, 17);
        }
        // A bet shows only in game stages 1–5, outside round stages 12 and 4, when roundBet is
        // positive and the bet slots hold chips; fillStack or updateStacks must have filled those
        // slots for it to appear.
        if (gameState.stage >= 1 && gameState.stage <= 5 && roundStage != 12 && roundStage != 4 && human.roundBet > 0
                && !isStackEmpty(0)) {
            drawChipStack(7, 240, 265);
            drawText(b, 0, formatAmount(human.roundBet), 240, 265, 17);
        }
        if (gameState.twoPlayers) {
            if (opponent.getChips() > 0) {
                drawChipStack(14, 420, 198);
                drawText(b, 0, formatAmount(opponent.getChips()), 420, 198, 17);
            }
            if (gameState.stage >= 1 && gameState.stage <= 5 && roundStage != 12 && roundStage != 4 && opponent.roundBet > 0
                    && !isStackEmpty(14)) {
                drawChipStack(21, 240, 198);
                drawText(b, 0, formatAmount(opponent.roundBet), 240, 198, 17);
            }
        }
    }

    /**
     * base picks the holder, 0 for the human and 14 for the opponent; the 7 + i index then reads
     * that holder's bet slots, 7–13 or 21–27, not the stack slots.
     */
    public final boolean isStackEmpty(int base) {
        int total = 0;
        for (int i = base + 7 - 1; i > base - 1; i--) {
            total += chipStacks[7 + i];
        }
        if (total == 0) {
            return true;
        }
        return false;
    }

    /**
     * Zeroes the same bet slots that isStackEmpty reads: base 0 clears 7–13 and base 14 clears
     * 21–27.
     */
    public final void clearStack(int base) {
        for (int i = base + 7 - 1; i > base - 1; i--) {
            chipStacks[7 + i] = 0;
        }
    }

    /**
     * Moves a bet into the holder's bet slots, highest denomination index first. Each count is
     * capped by the chips in the matching stack slot, which are left unchanged; any amount that
     * remains is added to the bet slots by updateStacks in mode 1, and an amount of 0 just empties
     * them.
     */
    public final void fillStack(int base, int amount) {
        if (amount == 0) {
            clearStack(base);
            return;
        }
        for (int i = base + 7 - 1; i > base - 1; i--) {
            int slot = 7 + i;
            int count = amount / ChipValues.denominations[i - base];
            // count −= count − chipStacks[i] leaves count equal to the stack slot's chips: with a
            // denomination of 100, amount 350 and 2 chips in the stack slot, 3 becomes 2 and 150
            // stays in amount.
            if (chipStacks[i] < count) {
                count -= count - chipStacks[i];
            }
            chipStacks[slot] += count;
            amount -= count * ChipValues.denominations[i - base];
        }
        if (amount > 0) {
            updateStacks(base + 7, amount, 1);
        }
    }

    /** Splits an amount into chips; mode 0 sets, 1 adds and 2 removes. */
    public final void updateStacks(int base, int amount, int mode) {
        // One pass walks the seven denominations from index 6 down, and each slot gets at most 10
        // chips. For a denomination of 1000 and amount 25000, only 10 chips (10000) go in that
        // slot and the rest falls to lower ones.
        while (amount > 0) {
            for (int i = 6; i > -1; i--) {
                int slot = base + i;
                int count;
                if ((count = amount / ChipValues.denominations[i]) > 10) {
                    count = 10;
                }
                if (mode == 0) {
                    chipStacks[slot] = (byte) count;
                }
                // Adding clamps the slot at 10 and counts only the chips that fitted, so the
                // surplus stays in amount.
                if (mode == 1) {
                    chipStacks[slot] += count;
                    if (chipStacks[slot] > 10) {
                        count -= chipStacks[slot] - 10;
                        chipStacks[slot] = 10;
                    }
                }
                // Removing stops at 0, and count shrinks by the shortfall, so only chips actually
                // removed are taken off amount.
                if (mode == 2) {
                    chipStacks[slot] -= count;
                    if (chipStacks[slot] < 0) {
                        count += chipStacks[slot];
                        chipStacks[slot] = 0;
                    }
                }
                amount -= count * ChipValues.denominations[i];
            }
            // A remainder after a mode 1 or 2 pass switches to mode 0 and restarts with the
            // holder's full chip total: the opponent's when base is 14 and the human's for any
            // other base. In mode 0 a remainder is dropped, so a total too large for ten chips per
            // slot is drawn short.
            if (amount > 0) {
                if (mode != 0) {
                    // rebuild the whole stack from the chip total
                    mode = 0;
                    if (base == 14) {
                        amount = opponent.getChips();
                        continue;
                    }
                    amount = human.getChips();
                    continue;
                }
                return;
            }
        }
    }

    /**
     * The sign picks the mode: a positive amount adds chips, a negative one removes −amount, and
     * zero leaves the stacks alone.
     */
    public final void adjustPlayerChips(int amount) {
        if (amount > 0) {
            updateStacks(0, amount, 1);
        }
        if (amount < 0) {
            updateStacks(0, -amount, 2);
        }
    }

    /**
     * Rebuilds the human's seven stack slots (0–6) from the total; setOpponentChips does the same
     * for slots 14–20.
     */
    public final void setPlayerChips(int amount) {
        updateStacks(0, amount, 0);
    }

    public final void adjustOpponentChips(int amount) {
        if (amount > 0) {
            updateStacks(14, amount, 1);
        }
        if (amount < 0) {
            updateStacks(14, -amount, 2);
        }
    }

    public final void setOpponentChips(int amount) {
        updateStacks(14, amount, 0);
    }

    /**
     * Allocates all 28 slots zeroed and takes a new seed, so the scatter of every pile changes
     * after a reset.
     */
    public final void resetChipStacks() {
        chipStacks = new byte[28];
        chipStackTime = System.currentTimeMillis();
    }

    /**
     * Draws the seven slots from base as side-by-side piles, one column per non-empty
     * denomination, each column 10 px right of and 2 px lower than the one before, with chips
     * stacked 2 px apart going upwards.
     */
    public final void drawChipStack(int base, int x, int y) throws Exception {
        x += 5;
        int columns = 0;
        for (int i = 0; i < 7; i++) {
            if (chipStacks[base + i] > 0) {
                columns++;
            }
        }
        // The row is centred: three non-empty slots give half 1, so the first column starts 10 px
        // left of x + 5 and 2 px above y.
        int half = columns / 2;
        int cx = x - half * 10;
        int rowY;
        int cy = rowY = y - half * 2;
        int drawn = 0;
        // The seed chain starts from chipStackTime on every call, so every frame repeats the same
        // face choices and the piles do not flicker.
        long seed = chipStackTime;
        for (int i = 0; i < 7; i++) {
            Resources.setSeed(seed);
            Resources.setSeed(seed = Resources.random(0, Resources.absValue((int) seed)));
            if (chipStacks[base + i] > 0) {
                for (int k = 0; k < chipStacks[base + i]; k++) {
                    // Each chip picks frame 0 or 1 from the seeded generator, and the palette is
                    // set per denomination index.
                    int frame = Resources.random(0, 100) > 50 ? 1 : 0;
                    effectBanks[8].setPalette(i);
                    effectBanks[8].paintFrameOffset(Resources.graphics, frame, cx, cy, 0, 0, 0);
                    cy -= 2;
                }
                cx += 10;
                rowY += 2;
                cy = rowY;
            }
        }
        // The generator is reseeded from the clock so that other random calls do not repeat this
        // fixed sequence.
        Resources.setSeed(System.currentTimeMillis());
    }

    /**
     * The title string is 6 + stage − 3, so game stage 3 shows string 6 and stage 6 shows string
     * 9.
     */
    public final void drawStageTitle() {
        if (!hideOverlay) {
            Buffer b = textBanks[2];
            b.setPalette(0);
            b.drawString(Resources.graphics, Resources.getString(6 + (gameState.stage - 3)), Resources.screenWidth() >> 1, headerY, 3);
        }
    }

    /**
     * Deals the board one card at a time: cards already dealt are drawn in place, the next one
     * slides in from dealX, and drawDone is set once no card is waiting.
     */
    public final void drawCommunityCards() {
        if (hideOverlay) {
            return;
        }
        Card[] cards = gameState.boardCards;
        // Cards are 29 px apart and start at 320 minus half the board length times 29: a 5-card
        // board starts at 320 − 2 × 29 = 262.
        int x = 320 - (cards.length >> 1) * 29;
        int y = gameState.twoPlayers ? 232 : 148;
        for (int i = 0; i < cardsDealt; i++) {
            GameFlags.drawCard(Resources.graphics, cards[i], 0, x, y);
            x += 29;
        }
        // A next card exists when the slot after the dealt ones is filled; a null slot there ends
        // dealing for now.
        if (cardsDealt < cards.length && cards[cardsDealt] != null) {
            if (dealX > x) {
                // card still sliding in
                effectBanks[6].paintFrameOffset(Resources.graphics, 3, dealX, y, 0, 0, 0);
                // Each call moves the sliding card 20 px left until it is no longer right of the
                // slot's x.
                dealX -= 20;
                return;
            }
            GameFlags.drawCard(Resources.graphics, cards[cardsDealt], 0, x, y);
            // dealX goes back to the right edge for the next card; cardsDealt advances and the
            // sound plays only when a card lands, at volume 100 with sound on and 0 otherwise.
            dealX = Resources.screenWidth();
            cardsDealt++;
            SoundManager.play(1, 23, 1, soundOn ? 100 : 0, 0);
            return;
        }
        drawDone = true;
    }

    /**
     * Draws the human's hole cards only while they have not folded and the hand is not over. Face
     * down, a prompt appears at 450,305 after 5000 ms idle, with no winner, dealerMode 0 and
     * blinkState on. Face up, a positive highlight adds each card's highlight frame.
     */
    public final void drawPlayerCards(int x, int y, boolean faceUp, int highlight) throws Exception {
        Buffer b = textBanks[2];
        if (!human.hasFolded() && !gameState.handOver) {
            Card[] cards = human.cards;
            if (!faceUp) {
                effectBanks[5].paintFrameOffset(Resources.graphics, 0, x, y, 0, 0, 0);
                if (winnerSeat == -1 && dealerMode == 0 && idleTime >= 5000 && blinkState) {
                    drawTextBox(b, 0, Resources.getString(5), 450, 305, 118, 74, 0, 3);
                    return;
                }
            } else {
                effectBanks[5].paintFrameOffset(Resources.graphics, highlight > 0 ? 1 : 0, x, y, 0, 0, 0);
                if (highlight > 0) {
                    for (int i = 0; i < 2; i++) {
                        // The frame is 2 + suit × 4 + highlight − 1, so suit 2 with highlight 1
                        // gives frame 10. The rank picks the variant, and card 0 is drawn 15 px
                        // left of card 1.
                        int frame = 2 + cards[i].suit * 4 + (highlight - 1);
                        effectBanks[5].selectVariant(cards[i].rank - 1);
                        effectBanks[5].paintFrameOffset(Resources.graphics, frame, x - (1 - i) * 15, y, 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Alternates between animations 1 and 8: the first turn, and any turn after an 8, plays 1, so
     * turns go 1, 8, 1, 8.
     */
    public final void startTurn() {
        turnTime = 0;
        turnStarted = true;
        if (lastAnimation != 1) {
            gameState.currentPlayer().setAnimation(1);
            playAnimation(1);
            lastAnimation = 1;
            return;
        }
        gameState.currentPlayer().setAnimation(8);
        playAnimation(8);
        lastAnimation = 8;
    }

    public final void updateTurn(int delta) throws Exception {
        // The turn start runs once per turn, because turnStarted stays set until endTurn.
        if (!turnStarted) {
            startTurn();
        }
        turnTime += delta;
    }

    /**
     * Clearing turnStarted makes the next updateTurn start a fresh turn with the other animation.
     */
    public final void endTurn() {
        turnStarted = false;
    }

    /**
     * Resets the banner to its first phase. fullLabel is measured only to centre the label, and the label
     * actually drawn later is shorter.
     */
    public final void startBanner() {
        bannerTime = 0;
        bannerStarted = true;
        bannerClosing = false;
        // Only timed single-table games queue animation 1 for the current player.
        if (timeLimit > 0 && !gameState.twoPlayers) {
            gameState.currentPlayer().queueAnimation(1);
        }
        String prefix = gameState.currentPlayer().name + ' ';
        for (int i = 0; i < 3; i++) {
            prefix = prefix + '.';
        }
        String fullLabel = prefix + Resources.getString(15) + " " + formatAmount(gameState.currentPlayer().getChips());
        Buffer b = textBanks[0];
        Buffer.stringWidth = 0;
        b.updateStringSize(fullLabel);
        bannerTextX = (Resources.screenWidth() >> 1) - (Buffer.stringWidth >> 1);
    }

    /**
     * Setting bannerTime to 775 hides the label at once, because it needs a time above 775, and
     * drawBanner then counts down through the band phases.
     */
    public final void closeBanner() {
        bannerTime = 775;
        bannerClosing = true;
    }

    /**
     * Clears bannerStarted, so the next drawBanner restarts the banner from its first phase.
     */
    public final void hideBanner() {
        bannerStarted = false;
    }

    /**
     * bannerTime sets the phase. Below 150, lines grow from both edges. From 150 the band opens and
     * the portrait slides in. Above 775 the label appears. After closeBanner it counts back down
     * towards 0.
     */
    public final void drawBanner(int delta) throws Exception {
        if (bannerHidden) {
            return;
        }
        // A banner not yet started is reset here, so the first drawBanner after hideBanner begins
        // at time 0.
        if (!bannerStarted) {
            startBanner();
        }
        if (bannerClosing) {
            bannerTime -= delta;
            if (bannerTime < 0) {
                bannerTime = 0;
            }
        } else {
            bannerTime += delta;
        }
        // The banner runs at y 30 on the single table and at y 116 in two-player games.
        int y = 30;
        if (gameState.twoPlayers) {
            y = 116;
        }
        // While the lines grow, each runs bannerTime × 320 / 150 px in from its edge: at 75 ms
        // that is 160 px.
        if (bannerTime < 150) {
            // lines growing from both edges
            int len = bannerTime * 320 / 150;
            Resources.setColor(-1);
            Resources.drawLine(0, y, len, y);
            Resources.drawLine(Resources.screenWidth(), y, Resources.screenWidth() - len, y);
        } else {
            int half;
            // The band's half-height grows to 19 over 175 ms of bannerTime. At 237 it is 87 × 19 /
            // 175 = 9, and at 325 it is 19.
            if ((half = (bannerTime - 150) * 19 / 175) > 19) {
                half = 19;
            }
            // The band copies rows 19 − half to 19 + half of bannerImage, so that image needs at
            // least 38 rows, and draws them centred on y.
            Resources.drawRegion(gameState.bannerImage, 0, 19 - half, Resources.WIDTH, half << 1, 0, 0, y - half, 20);
            if (!gameState.twoPlayers) {
                Buffer portrait = portraitBanks[gameState.currentPlayer().kind];
                int start;
                // The portrait starts half its width past the right edge and would reach x 0 at
                // bannerTime 600. For a 100-pixel portrait, start is 690, and at 375 px = 690 − 225
                // × 690 / 450 = 345. It stops at the current seat's x.
                int px = (start = Resources.WIDTH + (portrait.getFrameWidth(0) >> 1)) - (bannerTime - 150) * start / 450;
                int seat = gameState.currentPlayer().seat;
                int minX = GameFlags.seatPos[seat * 2 + 0] + GameFlags.seatOffset[seat * 2 + 0];
                if (px < minX) {
                    px = minX;
                }
                // The clip keeps the portrait inside the band while it opens, and it is reset to
                // the full screen afterwards.
                Resources.graphics.setClip(0, y - half, Resources.WIDTH, half << 1);
                portrait.paintFrameOffset(Resources.graphics, 0, px, y, 0, 0, 0);
                Resources.graphics.setClip(0, 0, Resources.screenWidth(), Resources.screenHeight());
            }
            // Two lines mark the band's top and bottom edges.
            Resources.setColor(16777215);
            Resources.drawLine(0, y + half, Resources.screenWidth(), y + half);
            Resources.drawLine(0, y - half, Resources.screenWidth(), y - half);
        }
        if (bannerTime > 775) {
            String label = gameState.currentPlayer().name;
            if (roundStage == 8) {
                int dots;
                if (timeLimit > 0) {
                    // With totalTime 3000, dotCount 3 and timeLimit 9000, 3000 × 3 / 9000 = 1
                    // extra dot. A zero limit always shows one.
                    dots = totalTime * dotCount / timeLimit;
                } else {
                    dots = 1;
                }
                label = label + " .";
                for (int i = 0; i < dots; i++) {
                    label = label + '.';
                }
            }
            // In round stage 9 the label adds dotCount dots and the action's string, 10 + action;
            // the bet amount follows for every action except 3 and 4.
            if (roundStage == 9) {
                byte action = gameState.currentPlayer().action;
                String prefix = label + ' ';
                for (int i = 0; i < dotCount; i++) {
                    prefix = prefix + '.';
                }
                label = prefix + ' ' + Resources.getString(10 + action);
                if (action != 4 && action != 3) {
                    label = label + " " + formatAmount(gameState.currentPlayer().roundBet);
                }
            }
            Buffer b = textBanks[0];
            b.setPalette(0);
            b.drawString(Resources.graphics, label, bannerTextX, y - 9, 68);
            // drawDone is set only once the label has been drawn, after more than 775 ms of banner
            // time.
            drawDone = true;
        }
    }

    /**
     * Shows a message. A deferred one is held in pendingText, replacing any text held before,
     * until the current message closes; otherwise it is appended on a new line to any text already
     * showing. Either way the timer restarts and hit regions reload, since several layouts change
     * while messageShown is set.
     */
    public final void queueMessage(String text, boolean deferred) {
        if (deferred) {
            pendingMessage = true;
            pendingText = text;
        } else if (messageText == null) {
            messageText = text;
        } else {
            messageText = messageText + "\n" + text;
        }
        messageShown = true;
        messageTimer = 0;
        needsRedraw = true;
        scrollOffset = 0;
        loadHitRegions(Resources.currentState);
    }

    /**
     * Runs once per frame while a message shows: it handles the touch confirmation on screens 1, 7
     * and 21, draws pending softkey flashes, and closes the message on timeout, a key or an
     * expired confirmation.
     */
    public final void updateMessage() {
        if (currentScreen == 1 && screenState[screenIndex] == 20 && messageShown
                || currentScreen == 7 && screenState[screenIndex] == 18 && messageShown) {
            hitTest(pointerX, pointerY);
            // With 4 options and option 1 selected, a 3-frame phase-2 flash starts; when it
            // expires, tickPending returns 1 and resultCode 18 closes the message below. Screen 21
            // does the same with option 5 and phase 3.
            if (optionCount == 4 && selectedOption == 1) {
                setPending(3, selectedOption, 2);
            }
            if (tickPending() == 1) {
                resultCode = 18;
            }
        } else if (currentScreen == 21 && messageShown) {
            hitTest(pointerX, pointerY);
            if (optionCount == 4 && selectedOption == 5) {
                setPending(3, selectedOption, 3);
            }
            if (tickPending() == 5) {
                resultCode = 18;
            }
        }
        // Flash phases 2 and 3 are the softkey highlights; a drawing failure quits the game.
        if (pendingFlag && (getFlashPhase() == 3 || getFlashPhase() == 2)) {
            try {
                drawSelectionHighlights();
            } catch (Exception e) {
                quit();
            }
        }
        messageTimer += Resources.frameDelta;
        // The message closes after 2500 ms, when there is no text, on keys 5 or 11, on softkey 18
        // or 19 when that softkey has an action, or when resultCode is 18.
        if (messageTimer >= 2500 || messageText == null || Resources.keyStates[5] < 0 || Resources.keyStates[11] < 0
                || Resources.keyStates[18] < 0 && pendingTopAction != -1
                || Resources.keyStates[19] < 0 && pendingBottomAction != -1 || resultCode == 18) {
            needsRedraw = true;
            Resources.clearKeys();
            // A deferred message replaces the closing one instead of ending the display, and its
            // queueMessage call restarts the timer.
            if (pendingMessage) {
                messageText = null;
                queueMessage(pendingText, false);
                pendingMessage = false;
                pendingText = null;
                return;
            }
            messageShown = false;
            messageText = null;
            scrollOffset = 0;
            resultCode = 0;
            loadHitRegions(Resources.currentState);
        }
    }

    /**
     * Outside state 16 it first draws a 100 px band at y 98 with lines at 97 and 198; the text is
     * centred at y 148, the band's middle, unless hideOverlay is set.
     */
    public final void drawMessage() throws Exception {
        if (Resources.currentState != 16) {
            Resources.drawRegion(background, 0, 0, Resources.screenWidth(), 100, 0, 0, 98, 20);
            Resources.setColor(16777215);
            Resources.drawLine(0, 97, Resources.screenWidth(), 97);
            Resources.drawLine(0, 198, Resources.screenWidth(), 198);
        }
        if (messageText != null && !hideOverlay) {
            drawTextBox(textBanks[1], 0, messageText, Resources.screenWidth() >> 1, 148, Resources.screenWidth(),
                    Resources.screenHeight(), 0, 3);
        }
    }

    /**
     * Tiles the background image down the left edge, only while needsRedraw is set: with a 100 px
     * image on a 360-px-tall screen the copies land at y 0, 100, 200 and 300.
     */
    final void drawBackdrop() throws Exception {
        if (needsRedraw) {
            for (int y = 0; y < Resources.screenHeight(); y += background.getHeight()) {
                Resources.drawImage(background, 0, y, 20);
            }
        }
    }

    /** Dims the table behind the in-game menu. */
    final void drawPopup() {
        try {
            drawBackdrop();
        } catch (Exception e) {
        }
    }

    public final void drawResultScreen() throws Exception {
        drawBackdrop();
        drawResultPanel();
        drawResultText();
    }

    /**
     * Round stage 14 opens the result in mode 0 and every other stage in mode 1; stateTicks
     * restarts.
     */
    public final void startResult() throws Exception {
        stateTicks = 0;
        if (roundStage == 14) {
            setMode(0);
            return;
        }
        setMode(1);
    }

    /**
     * Sets the title and subtitle for a result mode. Mode 4 also commits the game: it stores the
     * hand records in the profile, clears the resume flag at byte 367 and saves. Mode 3 and other
     * values leave both texts null.
     */
    public final void setMode(int mode) throws Exception {
        modeCode = mode;
        titleText = null;
        subtitleText = null;

        switch (modeCode) {
            case 0:
                titleText = Resources.getString(241);
                subtitleText = Resources.getString(245);
                return;

            case 1:
                titleText = Resources.getString(242);
                // Mode 1's subtitle is localized per game mode (strings 235, 236 or 237), so its %
                // codes are filled with current values.
                if (gameSettings[4] == 1) {
                    subtitleText = localize(235);
                    return;
                }
                if (gameSettings[4] == 2) {
                    subtitleText = localize(236);
                    return;
                }
                subtitleText = localize(237);
                return;

            case 2:
                titleText = Resources.getString(242);
                if (gameSettings[4] != 0) {
                    subtitleText = Resources.getString(243);
                    return;
                }
                subtitleText = Resources.getString(244);
                return;

            case 4:
                titleText = Resources.getString(246);
                storeHandState();
                saveData[367] = 0;
                saveState();
                break;

            default:
                break;
        }
    }

    /**
     * modeCode 0 goes to the summary (4) in game mode 1, and otherwise leaves, clearing the resume
     * flag in game mode 2. modeCode 1 goes to 2 when new flags were earned, then to 4 in game mode
     * 1, and otherwise leaves.
     */
    public final void updateResult() throws Exception {
        stateTicks += Resources.frameDelta;
        // Keys 5, 11 and 18 advance the flow; each press is cleared so that it advances only one
        // step.
        if (Resources.keyStates[5] < 0 || Resources.keyStates[11] < 0 || Resources.keyStates[18] < 0) {
            Resources.clearKeys();
            stateTicks = 0;
            switch (modeCode) {
                case 0:
                    if (gameSettings[4] == 1) {
                        setMode(4);
                        return;
                    }
                    if (gameSettings[4] == 2) {
                        saveData[367] = 0;
                        saveState();
                    }
                    leaveResult();
                    return;
                case 1:
                    if (hasNewUnlocks()) {
                        setMode(2);
                        return;
                    }
                    if (gameSettings[4] == 1) {
                        setMode(4);
                        return;
                    }
                    leaveResult();
                    return;
                case 2:
                    setMode(4);
                    return;
                case 4:
                    leaveResult();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns to state 8 with nextScreen 2 and both softkey actions cleared.
     */
    public final void leaveResult() {
        nextScreen = 2;
        setSelection(-1, -1);
        needsRedraw = true;
        setScreen(8);
    }

    /**
     * Draws the result texts inside the panel. Mode 4 shows three rows, chips before, winnings
     * with a + sign and chips now; the other modes show the subtitle wrapped over three lines.
     */
    public final void drawResultText() throws Exception {
        Buffer b = textBanks[1];
        int lineH = b.getLineHeight();
        int gap = b.getSpacing();
        // The text starts 8 px below the panel's top edge plus one gap.
        int y = (Resources.screenHeight() >> 1) - 58 + 8 + gap;
        if (titleText != null) {
            drawSeparator(y + (lineH >> 1));
            drawText(b, 3, titleText, Resources.screenWidth() >> 1, y, 3);
        }
        int y2 = y + ((lineH + gap) << 1);
        if (modeCode != 4) {
            drawTextBox(b, 0, subtitleText, Resources.screenWidth() >> 1, y2, Resources.screenWidth(), (lineH + gap) * 3, 0, 3);
            return;
        }
        // The earlier total is worked out as the stored total minus bonusChips, because
        // storeHandState has already added it: a total of 1200 with a bonus of 300 shows 900.
        String beforeText = formatAmount(getProfileValue(1) - bonusChips);
        drawText(b, 0, Resources.getString(239), 10, y2, 6);
        drawText(b, 0, beforeText, 230, y2, 10);
        int y3 = y2 + (lineH + gap);
        String winningsText = "+" + formatAmount(bonusChips);
        drawText(b, 3, Resources.getString(238), 10, y3, 6);
        drawText(b, 3, winningsText, 230, y3, 10);
        int y4 = y3 + (lineH + gap);
        String nowText = formatAmount(getProfileValue(1));
        drawText(b, 0, Resources.getString(240), 10, y4, 6);
        drawText(b, 0, nowText, 230, y4, 10);
    }

    /**
     * The panel is 116 px tall (two 4 px rules and a 108 px fill), so starting 58 px above the
     * middle centres it vertically.
     */
    public final void drawResultPanel() {
        int top = (Resources.screenHeight() >> 1) - 58;
        int y = drawRule(top);
        Resources.setColor(2777466);
        Resources.fillRect(0, y, Resources.screenWidth(), 108);
        y += 108;
        drawRule(y);
    }

    /** Draws a black-gold-black rule and returns the y below it. */
    public static int drawRule(int y) {
        Resources.setColor(0);
        Resources.fillRect(0, y, Resources.screenWidth(), 1);
        y++;
        Resources.setColor(8284985);
        Resources.fillRect(0, y, Resources.screenWidth(), 2);
        y += 2;
        Resources.setColor(0);
        Resources.fillRect(0, y, Resources.screenWidth(), 1);
        y++;
        // Each rule is 4 px tall, so the returned y is the input plus 4.
        return y;
    }

    /**
     * Draws a yes/no dialog, but only while textDirty is set. The box sits 20 px above the
     * vertical centre, both option buttons are at x 195, and the selected option's button flashes
     * while a phase-1 pending highlight runs.
     */
    public final void drawConfirm(String text, String yes, String no, boolean yesSelected) throws Exception {
        if (textDirty) {
            Buffer b = textBanks[2];
            int lineH = b.getLineHeight();
            int gap = b.getSpacing();
            textWidths = b.wrapText(text, Resources.screenWidth());
            // The box fits the wrapped lines plus three more rows: 2 lines with lineH 20 and gap 4
            // give (2 + 3) × 24 = 120 px, and on a 360-px-tall screen boxY is (360 − 120) / 2 − 20
            // = 100.
            int boxH = (textWidths[0] + 3) * (lineH + gap);
            int boxY = ((Resources.screenHeight() - boxH) >> 1) - 20;
            // The clip limits the redraw to the box and 60 px below it; the background under it
            // depends on the state: buttons in state 9, black in state 5 and the table elsewhere.
            Resources.setClip(0, boxY, Resources.screenWidth(), boxH + 60);
            if (Resources.currentState == 9) {
                drawButtons();
            } else if (Resources.currentState == 5) {
                Resources.setColor(0);
                Resources.fillRect(0, 0, Resources.screenWidth(), Resources.screenHeight());
            } else {
                drawBackground();
            }
            if (Resources.currentState != 5) {
                Resources.drawRegion(background, 0, 0, Resources.screenWidth(), boxH + 100, 0, 0, boxY, 20);
            }
            int textY = boxY + ((lineH + gap) >> 1);
            drawTextBox(textBanks[2], 0, text, Resources.screenWidth() >> 1, textY, Resources.screenWidth(), (lineH + gap) * 3, 0, 17);
            // The yes row sits 20 px plus two gaps below the wrapped text; the no button is 59 px
            // lower.
            int optY = textY + ((lineH + gap) * textWidths[0] + (gap << 1) + 20);
            if (yesSelected) {
                b.updateStringSize(yes);
                // The selected button alternates frames as pendingFrames counts down: 3 and 2 show
                // frame 6, and 1 shows frame 2. The no branch uses the same cycle.
                if (pendingFlag && getFlashPhase() == 1) {
                    if (pendingFrames % 4 < 2) {
                        uiBanks[1].paintFrameOffset(Resources.graphics, 2, 195, optY - 26, 0, 0, 0);
                    } else {
                        uiBanks[1].paintFrameOffset(Resources.graphics, 6, 195, optY - 26, 0, 0, 0);
                    }
                } else {
                    uiBanks[1].paintFrameOffset(Resources.graphics, 2, 195, optY - 26, 0, 0, 0);
                }
            } else {
                b.updateStringSize(no);
                if (pendingFlag && getFlashPhase() == 1 && pendingFrames % 4 >= 2) {
                    uiBanks[1].paintFrameOffset(Resources.graphics, 6, 195, optY - 26 + 59, 0, 0, 0);
                } else {
                    uiBanks[1].paintFrameOffset(Resources.graphics, 2, 195, optY - 26 + 59, 0, 0, 0);
                }
            }
            // The unselected option gets frame 0.
            if (!yesSelected) {
                uiBanks[1].paintFrameOffset(Resources.graphics, 0, 195, optY - 26, 0, 0, 0);
            }
            // Selected text uses palette 1 and unselected text palette 0.
            b.setPalette(!yesSelected ? 0 : 1);
            b.drawString(Resources.graphics, yes, Resources.screenWidth() >> 1, optY, 17);
            if (yesSelected) {
                uiBanks[1].paintFrameOffset(Resources.graphics, 0, 195, optY - 26 + 59, 0, 0, 0);
            }
            b.setPalette(yesSelected ? 0 : 1);
            b.drawString(Resources.graphics, no, Resources.screenWidth() >> 1, optY + (lineH + gap) + 30, 17);
            // textDirty stays set while holdDialog or a pending flash is active, so the dialog
            // keeps repainting until the flash ends.
            if (!holdDialog && !pendingFlag) {
                textDirty = false;
            }
            Resources.setClip(0, 0, Resources.screenWidth(), Resources.screenHeight());
        }
    }

    /**
     * Plain pass-through to drawConfirm.
     */
    public final void drawConfirmDialog(String text, String yes, String no, boolean yesSelected) throws Exception {
        drawConfirm(text, yes, no, yesSelected);
    }

    /**
     * Shares the blink counter with blinkTick's other callers, and the line shows only in the on
     * phase.
     */
    public static void drawCursor(int x, int y, int h) {
        if (blinkTick(500)) {
            Resources.setColor(16777215);
            Resources.drawLine(x, y, x, y + h);
        }
    }

    public final void playAnimation(int anim) {
        if (animator == null) {
            return;
        }
        // Passing (-1, -1) first resets the running sequence before the new one starts; the only
        // difference from loopAnimation is the second argument, 1 here and -1 there.
        animator.startSequence(-1, -1);
        animator.startSequence(anim, 1);
        // animTicks 0 makes isAnimating report true until the first tick, even while the frame is
        // still 0.
        animTicks = 0;
    }

    public final void loopAnimation(int anim) {
        if (animator == null) {
            return;
        }
        animator.startSequence(-1, -1);
        animator.startSequence(anim, -1);
        animTicks = 0;
    }

    /**
     * A sequence counts as running while its frame is not 0 or before any time has been added;
     * once frame 0 comes back after ticks, it counts as done.
     */
    public final boolean isAnimating() {
        if (animator != null && (animator.getFrame() != 0 || animTicks == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Moves the animator, advances it one frame per duration() × 80 ms of delta, draws it while a
     * betting round is visible, and falls back to looping animation 0 once a sequence ends. With
     * duration 2, a frame lasts 160 ms.
     */
    public final void updateAnimation(int x, int y, int delta) {
        if (animator == null) {
            return;
        }
        animator.setPosition(x, y);
        if (isAnimating()) {
            animTicks += delta;
            // One frame advances every duration() × 80 ms.
            if (animTicks >= animator.duration() * 80) {
                animTicks = 0;
                animator.advance(1);
            }
        }
        // Drawn only in round stages 3–11 after game stage 1, and for a folded opponent only while
        // an animation is still running.
        if (roundStage >= 3 && roundStage <= 11 && gameState.stage > 1
                && (!opponent.hasFolded() || opponent.hasFolded() && ((PokerCanvas) Application.getCanvas()).isAnimating())) {
            animator.draw();
        }
        if (animator.isFinished()) {
            loopAnimation(0);
        }
    }

    /**
     * Drops screenBanks 3–5; unloadResources also drops 1 and 2.
     */
    static void freeScreenBanks() {
        screenBanks[3] = null;
        screenBanks[4] = null;
        screenBanks[5] = null;
    }

    final void unloadResources() throws Exception {
        freeScreenBanks();
        screenBanks[2] = null;
        screenBanks[1] = null;
        // Sound is stopped before samples 0 and 12 are unloaded.
        SoundManager.stopAll();
        SoundManager.unloadSample(0);
        SoundManager.unloadSample(12);
    }

    /**
     * Saves before releasing sound, so the record is written even if the release fails; release
     * errors are ignored.
     */
    public final void quit() {
        saveState();
        try {
            SoundManager.releaseAll();
        } catch (Exception e) {
        }
        super.quit();
    }

    /**
     * Reloads the strings for languageCode, sets the title, unloads the screen banks and sound,
     * saves with sfxEnabled turned off, and moves to state 21 without a redraw.
     */
    public final void restartGame() throws Exception {
        try {
            SoundManager.stopAll();
        } catch (Exception e) {
        }
        Resources.loadStrings(languageCode, 4);
        Capabilities.setTitle(Resources.getString(0), 0);
        Resources.refreshScreen();
        unloadResources();
        sfxEnabled = false;
        saveState();
        setScreen(21);
        needsRedraw = false;
    }

    /** Picks 7 distinct seats out of 10 in random order. */
    public final void shuffleSeats() {
        // pick is a rank among the free seats: the scan counts free seats until the pick-th one
        // and uses its index, so with seat 3 taken a pick of 3 becomes seat 4.
        int remaining = 10;
        // Bit 10 is set from the start; 10 is the value stored in seatOrder[7] and lies outside
        // the 0–9 scan.
        int used = 1024;
        for (int i = 0; i < 7; i++) {
            int pick = Resources.random(0, remaining);
            int free = 0;
            for (int s = 0; s < 10; s++) {
                if ((used & 1 << s) == 0) {
                    if (pick == free) {
                        pick = s;
                        break;
                    }
                    free++;
                }
            }
            used |= 1 << pick;
            remaining--;
            seatOrder[i] = pick;
        }
        seatOrder[7] = 10;
        // ladderStep restarts, so game mode 2 uses theme 0 again.
        ladderStep = 0;
    }

    /**
     * owner must be the application's MIDlet object, because it is cast and kept in the static
     * midlet field that the 'v' placeholder reads.
     */
    public PokerCanvas(Object owner, Object display) {
        super(owner, display);
        midlet = (GloftMIDP) owner;
    }

    /**
     * Switching to state 16 drops the cached static layer so that it is rebuilt for the new table;
     * state 12 forces a redraw and clears both softkey actions.
     */
    public final void setScreen(int state) {
        screenTimer = 0;
        Resources.currentState = state;
        if (state == 16) {
            staticImage = null;
        }
        if (Resources.currentState == 12) {
            needsRedraw = true;
            setSelection(-1, -1);
        }
    }

    /**
     * singleSeat suppresses the bottom action, and without standard softkeys the top and bottom
     * actions swap places.
     */
    static void setSelection(int top, int bottom) {
        if (singleSeat) {
            bottom = -1;
        }
        if (Codes.standardSoftkeys) {
            pendingTopAction = top;
            pendingBottomAction = bottom;
            return;
        }
        pendingTopAction = bottom;
        pendingBottomAction = top;
    }

    /**
     * Black at alpha 167 out of 255.
     */
    public static Image makeImage(int w, int h) {
        return createSolidImage(w, h, 0, 167);
    }

    public static Image createSolidImage(int w, int h, int rgb, int alpha) {
        // One int is allocated per pixel, so a 100×100 image needs 10000 entries.
        int[] colors = new int[w * h];
        for (int i = 0; i < colors.length; i++) {
            // Each pixel is packed as ARGB: alpha 167 with rgb 0 gives 0xA7000000, and
            // createRGBImage keeps the alpha because processAlpha is true.
            colors[i] = (alpha << 24) | rgb;
        }

        return Image.createRGBImage(colors, w, h, true);
    }

    /**
     * Draws the softkey buttons with their labels. Top and bottom action 4 are drawn as effect
     * frames; other top actions appear only in the listed states, and other bottom actions in
     * every state except 8.
     */
    final void drawSelectionHighlights() throws Exception {
        if (pendingTopAction > -1) {
            if (pendingTopAction == 4) {
                // During a phase-2 flash the frames alternate every two pending frames; without a
                // flash, touchHint 3 shows frame 0 and any other value frame 1.
                if (pendingFlag && getFlashPhase() == 2) {
                    if (pendingFrames % 4 < 2) {
                        effectBanks[15].paintFrame(Resources.graphics, 1, 0, 0, 0);
                    } else {
                        effectBanks[15].paintFrame(Resources.graphics, 0, 0, 0, 0);
                    }
                } else if (PokerCanvas.touchHint == 3) {
                    effectBanks[15].paintFrame(Resources.graphics, 0, 0, 0, 0);
                } else {
                    effectBanks[15].paintFrame(Resources.graphics, 1, 0, 0, 0);
                }
            } else {
                int vPad = uiBanks[4].getFrameHeight(0) >> 1;
                int hPad = (uiBanks[4].getFrameWidth(0) >> 1) - 4;
                // The top button is drawn only in state 22, in state 16 during round stages 13,
                // 14, 16 and 18, or in state 9 on screens 21, 6, 4 and 38 or while a message
                // shows.
                if (Resources.currentState == 22
                        || (Resources.currentState == 16 && (roundStage == 16 || roundStage == 18 || roundStage == 13
                                || roundStage == 14))
                        || (Resources.currentState == 9
                                && (currentScreen == 21 || currentScreen == 6 || currentScreen == 4 || messageShown
                                        || currentScreen == 38))) {
                    if (pendingFlag && getFlashPhase() == 2) {
                        if (pendingFrames % 4 >= 2) {
                            uiBanks[4].paintFrame(Resources.graphics, 7, 0, Resources.screenHeight(), 0);
                        } else {
                            uiBanks[4].paintFrame(Resources.graphics, 0, 0, Resources.screenHeight(), 0);
                        }
                    } else if (PokerCanvas.touchHint == 1) {
                        uiBanks[4].paintFrame(Resources.graphics, 7, 0, Resources.screenHeight(), 0);
                    } else {
                        uiBanks[4].paintFrame(Resources.graphics, 0, 0, Resources.screenHeight(), 0);
                    }
                    // Labels are centred on their button: hPad is half the frame width minus 4,
                    // and vPad is half its height, measured up from the bottom.
                    PokerCanvas.drawText(textBanks[1], 0, labels[pendingTopAction], hPad, Resources.screenHeight() - vPad, 3);
                }
            }
        }
        if (pendingBottomAction > -1) {
            // Bottom action 4 ends the method after drawing its frame at the right edge, so no
            // label is drawn for it.
            if (pendingBottomAction == 4) {
                effectBanks[2].paintFrameOffset(Resources.graphics, 0, Resources.screenWidth() - effectBanks[2].getFrameWidth(0),
                        Resources.screenHeight(), 0, 0, 0);
                return;
            }
            int vPad = uiBanks[4].getFrameHeight(0) >> 1;
            int hPad = (uiBanks[4].getFrameWidth(0) >> 1) - 4;
            if (Resources.currentState != 8) {
                if (pendingFlag && getFlashPhase() == 3) {
                    if (pendingFrames % 4 >= 2) {
                        uiBanks[4].paintFrame(Resources.graphics, 7, Resources.screenWidth(), Resources.screenHeight(), 1);
                    } else {
                        uiBanks[4].paintFrame(Resources.graphics, 0, Resources.screenWidth(), Resources.screenHeight(), 1);
                    }
                } else if (PokerCanvas.touchHint == 2) {
                    uiBanks[4].paintFrame(Resources.graphics, 7, Resources.screenWidth(), Resources.screenHeight(), 1);
                } else {
                    uiBanks[4].paintFrame(Resources.graphics, 0, Resources.screenWidth(), Resources.screenHeight(), 1);
                }
                PokerCanvas.drawText(textBanks[1], 0, labels[pendingBottomAction], Resources.screenWidth() - hPad,
                        Resources.screenHeight() - vPad, 3);
            }
        }
    }

    /**
     * Reads the profile area written by saveState; without a stored record the current fields stay
     * as they are. The resume snapshot is not read here; checkResume and restoreState work on
     * saveData instead.
     */
    public final void loadState() {
        byte[] saveDat = Resources.loadRecord("GL_POKER2008");
        if (saveDat == null) {
            return;
        }
        this.difficulty = saveDat[0];

        // Any byte other than 1 reads as false.
        this.bgEnabled = saveDat[1] == 1 ? true : false;
        this.sfxEnabled = saveDat[2] == 1 ? true : false;

        // unlockFlags is rebuilt low byte first from bytes 3–6.
        this.unlockFlags = saveDat[3] & 0xFF;
        this.unlockFlags |= (saveDat[4] & 0xFF) << 8;
        this.unlockFlags |= (saveDat[5] & 0xFF) << 16;
        this.unlockFlags |= (saveDat[6] & 0xFF) << 24;

        int i = 7;
        for (int p = 0; p < 3; p++) {
            // Each name takes 8 bytes and is trimmed of the zero padding saveState writes; a name
            // of length 0 makes readProfile skip that profile's table.
            playerNames[p] = new String(saveDat, i, 8).trim();
            i += 8;
        }
        // Profiles are read in order from byte 31, and each call returns the offset after its
        // profile: 143, 255 and then 367.
        for (int p = 0; p < 3; p++) {
            i = readProfile(p, i, saveDat);
        }

        // Both resume flags are cleared; checkResume or restoreState set them again.
        this.resumeReady = false;
        this.demoRun = false;
    }

    /**
     * Writes the profile area of the record. Byte 0 is difficulty, 1 is bgEnabled, 2 is sfxEnabled
     * and 3–6 hold unlockFlags, low byte first. Bytes 7–30 hold three 8-byte names and 31–366
     * three 112-byte profile tables (28 ints × 4 bytes). That gives 7 + 24 + 336 = 367, the first
     * byte after the profile area, which saveAll and setMode use as the resume flag. An existing
     * record is loaded first, so bytes 367 onward keep their stored values.
     */
    public final byte[] saveState() {
        if (saveData == null) {
            saveData = Resources.loadRecord("GL_POKER2008");

            if (saveData == null) {
                // A new record is 938 bytes, enough for the resume snapshot that saveAll writes up
                // to byte 937.
                saveData = new byte[938];
            }
        }

        saveData[0] = (byte) difficulty;

        saveData[1] = (byte) (bgEnabled ? 1 : 0);

        saveData[2] = (byte) (sfxEnabled ? 1 : 0);

        saveData[3] = (byte) (unlockFlags & 0xFF);
        saveData[4] = (byte) ((unlockFlags & 0xFF00) >> 8);
        saveData[5] = (byte) ((unlockFlags & 0xFF0000) >> 16);
        // The (byte) cast keeps only the low 8 bits, so the sign bits that the arithmetic shift
        // brings in for the top byte are dropped.
        saveData[6] = (byte) ((unlockFlags & 0xFF000000) >> 24);

        int i = 7;
        for (int p = 0; p < 3; p++) {
            // Each name fills an 8-byte slot padded with zeros; the layout needs each name to
            // encode, with the platform's default encoding, to at most 8 bytes.
            int j = 0;
            if (playerNames[p] != null) {
                byte[] nameBytes = playerNames[p].getBytes();
                for (; j < nameBytes.length; j++) {
                    saveData[i++] = nameBytes[j];
                }
            }
            for (; j < 8; j++) {
                saveData[i++] = 0;
            }
        }

        for (int p = 0; p < 3; p++) {
            if (playerNames[p] != null) {
                for (int t = 0; t < 28; t++) {
                    // Little-endian, low byte first, matching readProfile.
                    saveData[i++] = (byte) (profileTable[p][t] & 0xFF);
                    saveData[i++] = (byte) ((profileTable[p][t] & 0xFF00) >> 8);
                    saveData[i++] = (byte) ((profileTable[p][t] & 0xFF0000) >> 16);
                    saveData[i++] = (byte) ((profileTable[p][t] & 0xFF000000) >> 24);
                }
            } else {
                // A profile with no name still reserves its 112 bytes, so the offsets of later
                // profiles never move. readProfile skips the same span when the stored name is empty.
                i += 112;
            }
        }

        // The profile area is rewritten and the whole blob saved, snapshot bytes included, under
        // the record name loadState reads.
        Resources.saveRecord("GL_POKER2008", saveData);

        return saveData;
    }

    /**
     * Reads the 28 ints of one profile, low byte first, from index and returns the index after
     * them; a profile whose name has length 0 keeps its current table.
     */
    public final int readProfile(int which, int index, byte[] saveDat) {
        if (playerNames[which].length() != 0) {
            for (int i = 0; i < 28; i++) {
                profileTable[which][i] = (saveDat[index++] & 0xFF);
                profileTable[which][i] |= (saveDat[index++] & 0xFF) << 8;
                profileTable[which][i] |= (saveDat[index++] & 0xFF) << 16;
                profileTable[which][i] |= (saveDat[index++] & 0xFF) << 24;
            }
        } else {
            index += 112;
        }

        return index;
    }

    /**
     * Replaces the cached blob with the stored one, or null when none is stored, which makes
     * hasSavedState false.
     */
    public final void reloadState() {
        saveData = Resources.loadRecord("GL_POKER2008");
    }

    /**
     * Writes the resume snapshot after the profile area. 367 is the resume flag and 368 the
     * two-player flag. 369–382 hold gameSettings[0..13], 383 the profile index, 384 handsAtLevel, 385
     * blindIndex and 386 handCount. checkResume and restoreState read these fixed offsets, so
     * moving a field means changing all three.
     */
    public final void saveAll(boolean includeHidden) {
        saveData = saveState();

        // The resume flag is set after saveState has rewritten the profile area, in the same blob.
        saveData[367] = 1;
        // Only a two-player game that is not in gameSettings[4] state 2 is flagged here. restoreState
        // reads this byte back into demoRun.
        saveData[368] = (byte) (gameState.twoPlayers && gameSettings[4] != 2 ? 1 : 0);
        // gameSettings are stored as single bytes, so each must lie in −128..127 to read back
        // unchanged in restoreState.
        for (int i = 0; i < 14; i++) {
            saveData[369 + i] = (byte) gameSettings[i];
        }
        saveData[383] = (byte) currentProfile;
        saveData[384] = gameState.handsAtLevel;
        saveData[385] = gameState.blindIndex;

        // Each of the 9 players takes 10 bytes from 387: 0 cardA, 1 cardB, 2 lastAction, 3 status, 4 position,
        // 5 handRank and 6–9 stack. Player 8 ends at 476, just before the turn fields at 477.
        for (int i = 0; i < 9; i++) {
            int offset = (i * 10);
            // Player 3's block, for example, starts at 387 + 30 = 417.
            if (gameState.players[i] != null) {
                saveData[387 + offset + 0] = gameState.players[i].cardA;
                saveData[387 + offset + 1] = gameState.players[i].cardB;
                saveData[387 + offset + 2] = gameState.players[i].lastAction;
                saveData[387 + offset + 3] = gameState.players[i].status;
                saveData[387 + offset + 5] = gameState.players[i].handRank;
                saveData[387 + offset + 4] = gameState.players[i].position;
                Resources.writeInt(saveData, 387 + offset + 6, gameState.players[i].stack);
            } else {
                // An empty seat is stored as six zero bytes and a stack of -1.
                for (int j = 0; j < 6; j++) {
                    saveData[387 + offset + j] = 0;
                }
                Resources.writeInt(saveData, 387 + offset + 6, -1);
            }
        }
        // The hand count's int at 386 runs into seat 0's first three bytes, so it is written after
        // the seats to come back whole; seat 0's hole cards and last action are not kept.
        Resources.writeInt(saveData, 386, gameState.handCount);

        // Without includeHidden the button is stored one seat back.
        saveData[477] = (byte) (includeHidden ? gameState.buttonSeat : gameState.buttonSeat - 1);
        saveData[478] = gameState.turnDealt;
        saveData[479] = gameState.riverDealt;
        // seatKinds, seatStyles and seatLevels each get a 9-byte band (480, 489, 498). All three
        // arrays must therefore hold at most 9 entries, or each band runs into the next.
        for (int i = 0; i < gameState.seatKinds.length; i++) {
            saveData[480 + i] = gameState.seatKinds[i];
            saveData[489 + i] = gameState.seatStyles[i];
            saveData[498 + i] = gameState.seatLevels[i];
        }
        // Round totals take bytes 507–522 and side pots 523–538, four ints each.
        for (int i = 0; i < 4; i++) {
            Resources.writeInt(saveData, 507 + i * 4, gameState.roundTotals[i]);
        }
        for (int i = 0; i < 4; i++) {
            Resources.writeInt(saveData, 523 + i * 4, gameState.sidePots[i]);
        }
        // Folded flags start at 539, so seatFolded can hold at most 11 entries before raiseCount
        // at 550.
        for (int i = 0; i < gameState.seatFolded.length; i++) {
            saveData[539 + i] = (byte) (gameState.seatFolded[i] ? 1 : 0);
        }
        saveData[550] = gameState.raiseCount;
        // seatOrder has 8 entries (551–558), which is why ladderStep lands at 559.
        for (int i = 0; i < seatOrder.length; i++) {
            saveData[551 + i] = (byte) seatOrder[i];
        }
        saveData[559] = (byte) ladderStep;
        // The statCounters ints start at 560 and must end by 619, before topHandRank at 620.
        for (int i = 0; i < statCounters.length; i++) {
            Resources.writeInt(saveData, 560 + i * 4, statCounters[i]);
        }
        saveData[620] = (byte) topHandRank;
        for (int i = 0; i < 5; i++) {
            saveData[621 + i] = (byte) topHandRanks[i];
            saveData[626 + i] = (byte) topHandSuits[i];
        }
        Resources.writeInt(saveData, 631, bestWin);
        saveData[635] = (byte) bestWinHand;
        for (int i = 0; i < 5; i++) {
            saveData[636 + i] = (byte) bestWinRanks[i];
            saveData[641 + i] = (byte) bestWinSuits[i];
        }
        Resources.writeInt(saveData, 646, worstLoss);
        saveData[650] = (byte) worstLossHand;
        for (int i = 0; i < 5; i++) {
            saveData[651 + i] = (byte) worstLossRanks[i];
            saveData[656 + i] = (byte) worstLossSuits[i];
        }

        // All 60 history ints are written, empty -1 slots included, over bytes 661–900.
        for (int i = 0; i < 60; i++) {
            Resources.writeInt(saveData, 661 + i * 4, historyPoints[i]);
        }

        saveData[901] = (byte) GameFlags.logCount;

        // The nine log ints take bytes 902–937, ending at the last byte of the 938-byte record.
        for (int i = 0; i < 9; i++) {
            Resources.writeInt(saveData, 902 + i * 4, GameFlags.log[i]);
        }

        Resources.saveRecord("GL_POKER2008", saveData);
    }

    /**
     * True only for a loaded blob whose byte 367 is set.
     */
    public final boolean hasSavedState() {
        if (saveData == null || saveData[367] == 0) {
            return false;
        }
        return true;
    }

    /**
     * Restores only the settings and the byte at 368 from the snapshot, then opens state 12 with
     * resumeReady set; the rest of the snapshot stays in saveData.
     */
    public final void restoreState() {
        for (int i = 0; i < 14; i++) {
            // Bytes are sign-extended back to int, matching the casts in saveAll.
            gameSettings[i] = saveData[369 + i];
        }

        demoRun = saveData[368] == 0 ? false : true;

        resumeReady = true;
        needsRedraw = true;

        setScreen(12);
    }

    /**
     * Resume is offered only when the snapshot is flagged (367) and the saved gameSettings[4] (byte
     * 373) is 1. The saved profile (383) and gameSettings[0], [5] and [6] (bytes 369, 374, 375) must
     * also equal the current settings.
     */
    public final void checkResume() {
        if (hasSavedState()) {
            if (saveData[373] == 1) {
                if (currentProfile == saveData[383]) {
                    if (saveData[369] == gameSettings[0] && saveData[375] == gameSettings[6]
                            && saveData[374] == gameSettings[5]) {
                        resumeReady = true;
                        needsRedraw = true;
                    }
                }
            }
        }
    }

    /**
     * Parses a scene from entry screen of archive /11. Each record is a count byte followed by
     * that many 16-bit little-endian values: field 1 is x, 2 is y, 3 the bank, 4 the animation (-1
     * for none), 5 the frame and 8 the flags. A count of 0 skips to the next byte.
     */
    public final void loadScreen(int screen) throws Exception {
        int i = 0;
        spriteCount = 0;
        animSpriteCount = 0;
        Resources.openArchive("/11");
        // The archive is closed right after the single read.
        byte[] newData = Resources.readEntry(0 + screen);
        Resources.closeArchive();
        // data holds one record's fields, so a record can carry at most 20 values.
        short[] data = new short[20];
        while (i < newData.length) {
            int count = newData[i++] & 0xFF;
            if (count == 0) continue;
            for (int j = 0; j < count; j++) {
                // Low byte first: bytes 0x40 and 0x01 give 0x0140 = 320.
                data[j] = (short)((newData[i++] & 0xFF) | ((newData[i++] & 0xFF) << 8));
            }
            // x goes into the low 16 bits and y into the high 16 bits of the first int.
            spriteData[spriteCount * 2] = (data[1] & 0xFFFF) | ((data[2] & 0xFFFF) << 16);
            spriteData[spriteCount * 2 + 1] = data[3] & 0xFF;
            // A stored -1 becomes 255, the marker that renderStatic, renderFront and createSprites
            // test for a sprite without animation.
            spriteData[spriteCount * 2 + 1] |= ((data[4] == -1 ? 255 : data[4]) & 0xFF) << 8;
            spriteData[spriteCount * 2 + 1] |= (data[5] & 0xFF) << 16;
            spriteData[spriteCount * 2 + 1] |= (data[8] & 0xFF) << 24;
            // Only records with an animation are counted, and sprites gets exactly that many slots
            // for createSprites to fill.
            if (((spriteData[spriteCount * 2 + 1] >> 8) & 0xFF) != 255) animSpriteCount++;
            spriteCount++;
        }
        sprites = new SoundManager[animSpriteCount];
    }

    /**
     * Creates an empty bank for each bank index a sprite names, then loads entry i of archive /10
     * into every non-null slot 0–11, so the entry number equals the bank index. Slots already
     * filled earlier are loaded again.
     */
    public final void loadSprites() throws Exception {
        for (int i = 0; i < spriteCount; i++) {
            int bank = spriteData[i * 2 + 1] & 0xFF;
            if (cardBanks[bank] == null) {
                cardBanks[bank] = new Buffer();
            }
        }

        Resources.openArchive("/10");
        for (int i = 0; i < 12; i++) {
            if (cardBanks[i] != null) {
                cardBanks[i].load(Resources.readEntry(i), 0);
            }
        }
        Resources.closeArchive();
    }

    /**
     * Bank 9 is built and paletted with the theme from getTheme(). All other banks use
     * palette 0. Raw data is freed once the images are built.
     */
    public final void updateSprites() throws Exception {
        for (int i = 0; i < 12; i++) {
            if (cardBanks[i] != null) {
                if (i == 9) {
                    int palette = getTheme();

                    cardBanks[i].buildImages(palette, 0, -1, -1);
                    cardBanks[i].setPalette(palette);
                } else {
                    cardBanks[i].buildImages(0, 0, -1, -1);
                }
                cardBanks[i].freeData();
            }
        }
    }

    /**
     * Wraps each animated record in order: it attaches the record's bank, applies its flags byte
     * as the mode, starts its animation looping (-1) and places it at the stored x and y. The
     * order must match spriteData's, because renderStatic and renderFront find sprites by counting
     * animated records.
     */
    public final void createSprites() {
        int spIdx = 0;
        for (int i = 0; i < spriteCount; i++) {
            if (((spriteData[i * 2 + 1] >> 8) & 0xFF) != 255) {
                sprites[spIdx] = new SoundManager();
                sprites[spIdx].attach(cardBanks[spriteData[i * 2 + 1] & 0xFF]);
                sprites[spIdx].setMode((spriteData[i * 2 + 1] >> 24) & 0xFF);
                sprites[spIdx].startSequence((spriteData[i * 2 + 1] >> 8) & 0xFF, -1);
                sprites[spIdx].setPosition((spriteData[i * 2] & 0xFFFF), ((spriteData[i * 2] >> 16) & 0xFFFF));
                spIdx++;
            }
        }
    }

    /**
     * Advances every animated sprite by frameDelta; any animated sprite marks the screen and the
     * text for redraw each frame.
     */
    public final void updateSpriteTimers() {
        for (int i = 0; i < animSpriteCount; i++) {
            sprites[i].advance(Resources.frameDelta);
            needsRedraw = true;
            textDirty = true;
        }
    }

    /** Draws the background layer of the scene, caching it in an off-screen image. */
    public final void renderStatic() {
        // The layer is drawn once, so animated back sprites stay frozen at the frame they had when
        // the cache was built until setScreen(16) clears it.
        if (staticImage == null) {
            staticImage = Image.createImage(Resources.screenWidth(), Resources.screenHeight());
            staticGraphics = staticImage.getGraphics();
            Graphics g = Resources.graphics;
            Resources.graphics = staticGraphics;
            int spIdx = 0;
            for (int i = 0; i < spriteCount; i++) {

                // Records with flag 8 belong to renderFront and are skipped here, but an animated
                // one still advances spIdx so that later records find their sprite.
                if (((spriteData[i * 2 + 1] >> 24) & 0xFF & 8) != 8) {
                    if (((spriteData[i * 2 + 1] >> 8) & 0xFF) != 255) {
                        sprites[spIdx].draw();
                        spIdx++;
                    } else {
                        // Static records paint their frame byte from their bank, 80 px right of
                        // the stored x, with the flags byte passed as the last argument.
                        cardBanks[spriteData[i * 2 + 1] & 0xFF].paintFrame(Resources.graphics, (spriteData[i * 2 + 1] >> 16) & 0xFF,
                                (spriteData[i * 2] & 0xFFFF) + 80, (spriteData[i * 2] >> 16) & 0xFFFF,
                                (spriteData[i * 2 + 1] >> 24) & 0xFF);
                    }
                } else {
                    if (((spriteData[i * 2 + 1] >> 8) & 0xFF) != 255) {
                        spIdx++;
                    }
                }
            }

            Resources.setColor(16777215);
            Resources.drawLine(0, 255, Resources.screenWidth(), 255);
            // Resources.graphics is restored so that later drawing goes to the screen again.
            Resources.graphics = g;
        }

        Resources.graphics.drawImage(staticImage, 0, 0, 20);
    }

    /** Draws the foreground layer of the scene (sprites flagged with bit 8). */
    public final void renderFront() {
        int spIdx = 0;
        for (int i = 0; i < spriteCount; i++) {

            // Front records are drawn on every call, so their animations keep moving; they use the
            // same spIdx counting as renderStatic.
            if (((spriteData[i * 2 + 1] >> 24) & 0xFF & 8) == 8) {
                if (((spriteData[i * 2 + 1] >> 8) & 0xFF) != 255) {
                    sprites[spIdx].draw();
                    spIdx++;
                } else {
                    cardBanks[spriteData[i * 2 + 1] & 0xFF].paintFrame(Resources.graphics, (spriteData[i * 2 + 1] >> 16) & 0xFF,
                            (spriteData[i * 2] & 0xFFFF) + 80, (spriteData[i * 2] >> 16) & 0xFFFF,
                            (spriteData[i * 2 + 1] >> 24) & 0xFF);
                }
            } else {
                if (((spriteData[i * 2 + 1] >> 8) & 0xFF) != 255) {
                    spIdx++;
                }
            }
        }

        Resources.setColor(16777215);
        Resources.drawLine(0, 255, Resources.screenWidth(), 255);
    }

    /**
     * Drops the sprites and all 12 banks; loadSprites and updateSprites must run again before the
     * scene is drawn.
     */
    public final void clearSprites() {
        sprites = null;
        for (int i = 0; i < 12; i++) {
            cardBanks[i] = null;
        }
    }

    /**
     * Game mode 2 uses the ladderStep, and all others the game's tableType.
     */
    final int getTheme() {
        int v = 0;

        if (gameSettings[4] != 2) {
            v = gameState.tableType;
        } else {
            v = ladderStep;
        }

        return v;
    }

    /**
     * The palette is set before drawing and stays set on the shared bank afterwards.
     */
    static void drawText(Buffer b, int palette, String text, int x, int y, int anchor) throws Exception {
        b.setPalette(palette);
        b.drawString(Resources.graphics, text, x, y, anchor);
    }

    /**
     * lineCount is passed as -1, where drawPopup and drawWrappedText pass a real count.
     */
    final void drawTextBox(Buffer b, int palette, String text, int x, int y, int w, int height, int firstLine, int anchor) throws Exception {
        drawTextBoxAligned(b, palette, text, x, y, w, height, firstLine, -1, anchor);
    }

    final void drawTextBoxAligned(Buffer b, int palette, String text, int x, int y, int w, int height, int firstLine, int lineCount, int anchor) throws Exception {
        b.setPalette(palette);
        // The wrap result is stored in the shared textWidths field, which callers such as
        // drawConfirm read afterwards.
        textWidths = b.wrapText(text, w);
        b.drawPage(Resources.graphics, text, textWidths, x, y, firstLine, lineCount, anchor);
    }

    /** Returns the replacement for a "%" code in a localized string. */
    public final String formatPlaceholder(int code) {
        // Unknown codes give an empty string, so the placeholder disappears from the text.
        String replStr = "";

        switch (code) {
            case '1':
                replStr += handsPlayed;
                break;
            case '2':
                replStr += winRate;
                break;
            case '3':
                replStr += showdownRate;
                break;
            case '4':
                replStr += flopShowdownShare;
                break;
            case '5':
                replStr += turnShowdownShare;
                break;
            case '6':
                replStr += riverShowdownShare;
                break;
            case '7':
                replStr += bestWin;
                break;
            case '8':
                replStr += Math.abs(worstLoss);
                break;
            case 'B':
                replStr += gameState.bigBlind;
                break;
            case 'P':
                replStr += gameState.getPot();
                break;
            case 'S':
                replStr += gameState.smallBlind;
                break;
            case 'b':
                // 'b' reads the profile's chip total, which is -1 when no profile is selected.
                replStr += getProfileValue(1);
                break;
            case 'c':
                replStr = "CARDS";
                break;
            case 'd':
                if (gameState == null) {
                    return "0";
                }
                replStr += gameState.handNumber;
                break;
            case 'g':
                replStr = "HE/SHE";
                break;
            case 'h':
                replStr = gameState.getHandName();
                break;
            case 'm':
                // When gameSettings[5] is 0, this gives the distance between bonusChips and betLimit,
                // and otherwise bonusChips alone.
                if (gameSettings[5] == 0) {
                    replStr += Math.abs(bonusChips - betLimit);
                    break;
                }
                replStr += bonusChips;
                break;
            case 'n':
                // 'n' is the profile total plus bonusChips minus betLimit: 1000 + 200 − 500 = 700.
                replStr += getProfileValue(1) + bonusChips - betLimit;
                break;
            case 'p':
                replStr = "(" + playerName(playerIndex) + ")";
                break;
            case 'r':
                replStr += lastBet;
                break;
            case 'v':
                // 'v' reads the MIDlet-Version attribute of the application descriptor.
                replStr = midlet.getAppProperty("MIDlet-Version");
                break;
            case 'w':
                replStr = gameState.getWinnerName();
                break;
            default:
                break;
        }

        return replStr;
    }

    /**
     * Replaces every % code in a localized string; when getString returns null, the text "null" is
     * returned.
     */
    public final String localize(int key) throws Exception {
        String text = Resources.getString(key);

        if (text == null) {
            return "null";
        }

        int i = -1;

        // Each % and the character after it are replaced, and the search restarts from the start
        // of the result: "POT: %P" with a pot of 300 becomes "POT: 300".
        while ((i = text.indexOf('%')) != -1) {
            char c = text.charAt(i + 1);
            text = text.substring(0, i) + formatPlaceholder(c) + text.substring(i + 2);
        }

        return text;
    }

    String playerName(int playerIndex) {
        // The index must be 0–2, one of the three stored names.
        return playerNames[playerIndex];
    }

    /** Returns a value of the current profile, or -1 if no profile is selected. */
    int getProfileValue(int slot) {
        int n = 0;
        if (currentProfile == -1) {
            return -1;
        }

        // Slots outside 0–27 read as 0.
        if (slot >= 0 && slot < 28) {
            n = profileTable[currentProfile][slot];
        }

        return n;
    }

    /**
     * Phase 1 flashes the dialog option, 2 the top softkey and 3 the bottom softkey; without a
     * pending highlight the phase is 0.
     */
    static int getFlashPhase() {
        if (pendingFlag) {
            return pendingKind;
        }

        return 0;
    }

    /**
     * Starts a highlight that lasts for frames calls of tickPending and hands out value when it
     * ends; it replaces any highlight already pending.
     */
    static void setPending(int frames, int value, int flashPhase) {
        pendingFrames = frames;
        pendingValue = value;
        pendingFlag = true;
        pendingKind = flashPhase;
    }

    /** Counts down the pending highlight; returns its value once it expires, else 0. */
    static int tickPending() {
        // After setPending(3, 5, 3), the next calls return 0, 0 and then 5.
        int value = pendingValue;

        // Each call also advances GameScreen2's frame counter while its blink is on, and switches
        // the blink off when the counter reaches 65000.
        if (GameScreen2.blinkOn) {
            GameScreen2.frameCounter++;
            if (GameScreen2.frameCounter == 65000) {
                GameScreen2.frameCounter = 0;
                GameScreen2.blinkOn = false;
            }
        }

        if (pendingFlag) {
            pendingFrames--;

            if (pendingFrames <= 0) {
                pendingFlag = false;
                pendingValue = 0;
                return value;
            }
        }

        return 0;
    }

    /**
     * The callbacks only record the event, and pointerDown stays set until handleInput consumes
     * it. A press gives event 3, a drag 2 and a release 4; pointerHeld lasts from press to
     * release.
     */
    protected void pointerPressed(int x, int y) {
        pointerDown = true;
        pointerEvent = 3;
        pointerX = x;
        pointerY = y;
        pointerHeld = true;
        // pointerTicks restarts at 1, so handleInput's next countdown starts from there.
        pointerTicks = 1;
        Capabilities.onPointerPressed(x, y);
    }

    protected void pointerDragged(int x, int y) {
        pointerDown = true;
        pointerEvent = 2;
        pointerX = x;
        pointerY = y;
        Capabilities.onPointerDragged(x, y);
    }

    /**
     * A release also sets pointerDown, so the release position is hit-tested too; pointerHeld ends
     * here.
     */
    protected void pointerReleased(int x, int y) {
        pointerDown = true;
        pointerEvent = 4;
        pointerX = x;
        pointerY = y;
        pointerHeld = false;
        pointerTicks = 0;
        Capabilities.onPointerReleased(x, y);
    }

    /**
     * Returns the last pointer event code, 3, 2 or 4, or 0 before any event has arrived.
     */
    static int getPointerState() {
        return pointerEvent;
    }

    /**
     * Builds the touch regions for a state as x, y, w, h quadruples, and hitTest reports region k
     * for the k-th quadruple. State 9 picks a layout by currentScreen, and state 16 by roundStage
     * and, in stage 8, subState; unknown states and screens get null, which makes hitTest return
     * 0.
     */
    final void loadHitRegions(int type) {
        switch (type) {
            case 5:
                hitRegions = new int[]{195, 153, 250, 47, 195, 203, 250, 47};
                break;
            case 7:
                hitRegions = new int[]{0, 0, Resources.WIDTH, Resources.HEIGHT};
                break;
            case 9:
                switch (currentScreen) {
                    case -1:
                    case 40:
                        hitRegions = new int[]{195, 153, 249, 57, 195, 212, 249, 57, 546, 315, 110, 45};
                        break;
                    case 0:
                        hitRegions = new int[]{195, 58, 249, 57, 195, 117, 249, 57, 195, 176, 249, 57, 195, 235, 249, 57,
                                0, 0, 0, 0, 244, 9, 140, 46, 244, 293, 140, 46};
                        break;
                    case 1:
                        // Screens 1 and 7 switch to a single rectangle while a message shows;
                        // queueMessage and updateMessage reload the regions so that the switch
                        // takes effect.
                        if (screenState[screenIndex] == 20) {
                            if (messageShown) {
                                hitRegions = new int[]{0, 315, 105, 45};
                                break;
                            }
                            hitRegions = new int[]{195, 182, 249, 47, 546, 315, 110, 45, 456, 167, 178, 79, 0, 167, 180, 79};
                            break;
                        }
                        hitRegions = new int[]{195, 118, 249, 57, 195, 236, 249, 56, 546, 315, 110, 45};
                        break;
                    case 2:
                    case 20:
                        hitRegions = new int[]{546, 315, 110, 45, 246, 0, 137, 68, 246, 294, 137, 66};
                        break;
                    case 3:
                    case 28:
                        hitRegions = new int[]{546, 315, 110, 45};
                        break;
                    case 4:
                        hitRegions = new int[]{0, 99, 125, 193, 531, 99, 119, 193, 0, 315, 105, 45, 546, 315, 110, 45};
                        break;
                    case 6:
                        hitRegions = new int[]{195, 117, 249, 57, 195, 176, 249, 57, 195, 235, 249, 57, 0, 315, 105, 45,
                                546, 315, 110, 45};
                        break;
                    case 7:
                        if (screenState[screenIndex] == 18) {
                            if (messageShown) {
                                hitRegions = new int[]{0, 315, 105, 45};
                                break;
                            }
                            hitRegions = new int[]{195, 182, 249, 47, 546, 315, 110, 45, 456, 167, 178, 79, 0, 167, 180, 79};
                            break;
                        }
                        hitRegions = new int[]{195, 117, 249, 57, 195, 176, 249, 57, 195, 235, 249, 57, 195, 294, 249, 57,
                                546, 315, 110, 45};
                        break;
                    case 8:
                    case 18:
                        if (screenState[screenIndex] == 24) {
                            hitRegions = new int[]{196, 288, 238, 48, 546, 315, 110, 45};
                            break;
                        }
                        hitRegions = new int[]{195, 58, 249, 57, 195, 117, 249, 57, 195, 176, 249, 57, 195, 235, 249, 57,
                                195, 294, 249, 57, 546, 315, 110, 45};
                        break;
                    case 13:
                        hitRegions = new int[]{196, 288, 248, 48, 546, 315, 110, 45};
                        break;
                    case 16:
                        hitRegions = new int[]{195, 153, 249, 57, 195, 212, 249, 57, 546, 315, 110, 45};
                        break;
                    case 21:
                        hitRegions = new int[]{195, 87, 249, 47, 0, 315, 105, 45, 195, 264, 249, 47, 0, 315, 105, 45,
                                546, 315, 110, 45,
                                32, 138, 60, 42,
                                98, 138, 60, 42,
                                163, 138, 60, 42,
                                228, 138, 60, 42,
                                292, 138, 60, 42,
                                358, 138, 60, 42,
                                424, 138, 60, 42,
                                488, 138, 60, 42,
                                553, 138, 60, 42,
                                32, 180, 60, 42,
                                98, 180, 60, 42,
                                163, 180, 60, 42,
                                228, 180, 60, 42,
                                292, 180, 60, 42,
                                358, 180, 60, 42,
                                424, 180, 60, 42,
                                488, 180, 60, 42,
                                553, 180, 60, 42,
                                32, 222, 60, 42,
                                98, 222, 60, 42,
                                163, 222, 60, 42,
                                228, 222, 60, 42,
                                292, 222, 60, 42,
                                358, 222, 60, 42,
                                424, 222, 60, 42,
                                488, 222, 60, 42,
                                553, 222, 60, 42};
                        break;
                    case 38:
                        hitRegions = new int[]{195, 118, 249, 57, 195, 236, 249, 56, 0, 315, 105, 45, 546, 315, 110, 45};
                        break;
                    case 41:
                        hitRegions = new int[]{196, 288, 248, 48, 546, 315, 110, 45};
                        break;
                    default:
                        hitRegions = null;
                        break;
                }
                break;
            case 13:
                hitRegions = new int[]{0, 0, Resources.WIDTH, Resources.HEIGHT};
                break;
            case 16:
                // With hideOverlay set, state 16 uses a five-row menu layout instead of the
                // table's regions.
                if (hideOverlay) {
                    hitRegions = new int[]{195, 34, 249, 57, 195, 93, 249, 57, 195, 152, 249, 57, 195, 211, 249, 57,
                            195, 270, 249, 57, 546, 315, 110, 45};
                    break;
                }
                switch (roundStage) {
                    case 1:
                        hitRegions = new int[]{0, 0, 70, 70, 546, 315, 110, 45};
                        break;
                    case 2:
                    case 12:
                        hitRegions = new int[]{0, 0, 70, 70, 546, 315, 110, 45};
                        break;
                    case 3:
                        hitRegions = new int[]{0, 0, 70, 70, 190, 258, 478, 74};
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                        hitRegions = new int[]{0, 0, 70, 70, 546, 315, 110, 45, rightBoxX, rightBoxY, rightBoxW, rightBoxH,
                                190, 258, 478, 74};
                        break;
                    case 8:
                        // In stage 8 the directional and fire boxes are included, with their
                        // values read from the static box fields at build time.
                        if (subState == 2) {
                            hitRegions = new int[]{0, 0, 70, 70, 195, 167, 249, 47, 195, 216, 249, 47};
                        } else if (subState == 3) {
                            hitRegions = new int[]{0, 0, 70, 70, 195, 183, 249, 47, 195, 232, 249, 47};
                        } else if (subState == 4) {
                            hitRegions = new int[]{0, 0, 70, 70, 546, 315, 110, 45, rightBoxX, rightBoxY, rightBoxW, rightBoxH,
                                    190, 258, 478, 74};
                        } else if (subState == 1) {
                            hitRegions = new int[]{0, 0, 70, 70,
                                    leftBoxX, leftBoxY, leftBoxW, leftBoxH,
                                    rightBoxX, rightBoxY, rightBoxW, rightBoxH,
                                    upBoxX, upBoxY, upBoxW, upBoxH,
                                    downBoxX, downBoxY, downBoxW, downBoxH,
                                    fireBoxX, fireBoxY, fireBoxW, fireBoxH,
                                    546, 315, 110, 45,
                                    197, 80, 246, 138};
                        } else {
                            hitRegions = new int[]{0, 0, 70, 70,
                                    leftBoxX, leftBoxY, leftBoxW, leftBoxH,
                                    rightBoxX, rightBoxY, rightBoxW, rightBoxH,
                                    upBoxX, upBoxY, upBoxW, upBoxH,
                                    downBoxX, downBoxY, downBoxW, downBoxH,
                                    190, 258, 478, 74,
                                    197, 80, 246, 138};
                        }
                        break;
                    case 13:
                    case 14:
                        hitRegions = new int[]{0, 315, 105, 45};
                        break;
                    case 15:
                        hitRegions = new int[]{195, 183, 249, 47, 195, 232, 249, 47, 546, 315, 110, 45};
                        break;
                    case 16:
                        hitRegions = new int[]{0, 315, 105, 45};
                        break;
                    case 18:
                        hitRegions = new int[]{0, 315, 105, 45};
                        break;
                    default:
                        hitRegions = new int[]{0, 0, 70, 70};
                        break;
                }
                break;
            case 22:
                hitRegions = new int[]{0, 315, 105, 45};
                break;
            default:
                hitRegions = null;
                break;
        }
    }

    /**
     * Called per frame with the current state: it cycles pointerTicks through 3, 2, 1, 0, reloads
     * regions only when the state differs from the last call, and returns the region of a pending
     * touch once, or 0.
     */
    final int handleInput(int type) {
        pointerTicks -= 1;
        if (pointerTicks < 0) {
            pointerTicks = 3;
        }

        lastScreenArg = type;
        // Because regions are cached per state, a screen change within state 9 needs a direct
        // loadHitRegions call to take effect.
        if (lastHitScreen == -1 || lastHitScreen != lastScreenArg) {
            loadHitRegions(lastScreenArg);
            lastHitScreen = lastScreenArg;
        }

        if (!pointerDown) {
            return 0;
        }
        // Clearing pointerDown before the hit test means each touch is reported once.
        pointerDown = false;

        return hitTest(pointerX, pointerY);
    }

    /** Returns the 1-based index of the region containing the point, or 0. */
    static int hitTest(int x, int y) {
        int result = 0;

        if (hitRegions != null) {
            for (int i = 0; i < hitRegions.length; i += 4) {
                // Edges are inclusive: the rectangle 546,315,110,45 matches x 546 to 656 and y 315
                // to 360. The first matching quadruple wins, and a copy of it goes into hitRegion.
                if (hitRegions[i] <= x && x <= (hitRegions[i] + hitRegions[i + 2])
                        && hitRegions[i + 1] <= y && y <= (hitRegions[i + 1] + hitRegions[i + 3])) {
                    result = i / 4 + 1;
                    hitRegion[0] = hitRegions[i];
                    hitRegion[1] = hitRegions[i + 1];
                    hitRegion[2] = hitRegions[i + 2];
                    hitRegion[3] = hitRegions[i + 3];
                    break;
                }
            }
        }

        return result;
    }
}
