/*
 * Runs the game's screen flow one frame at a time. updateFrame switches on Resources.currentState
 * and resets step and timer whenever that state changes; drawFrame paints the same state
 * afterwards. Start-up loads, asks about sound and waits for a tap before the menus. The menus are
 * a stack of rooms rows that open and back push and pop, keeping each level's cursor in
 * screenArgs. A chosen table passes through chooseTable, openEntry and startLoading into state 12,
 * whose load steps end in startGame. updateTable then moves roundStage through dealing, turns,
 * streets, showdown and the result screens.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Runs the state in Resources.currentState each frame with what PokerCanvas and GameScreen2 hold:
 * start-up (21, 5, 7), the menus (8, 9), the table (12, 16) and the return from an interruption
 * (13).
 */
final class GameScreen extends GameScreen2
{

    /** loadStrings parts: the menus, and the table, where some ids mean other texts. */
    static final int MENU_TEXTS = 4;
    static final int TABLE_TEXTS = 2;

    // Text ids; labels[i] is text LABELS + i.
    static final int LABELS = 128;
    static final int YES = 136;
    static final int NO = 137;
    static final int ASK_SOUND = 138;
    static final int TAP = 139;
    static final int YOU = 140;
    static final int NAME_EMPTY = 141;
    static final int ASK_DELETE = 142;
    static final int ASK_RESUME = 143;
    static final int WINS_WITH = 144;
    static final int WINS = 145;
    static final int ASK_EXIT = 146;
    static final int ASK_QUIT = 147;
    static final int VENUES = 148;
    static final int LEVELS = 149;
    static final int HOW_TO_PLAY = 152;
    static final int ABOUT = 154;
    static final int ON = 155;
    static final int DELETED = 157;

    /** The heads-up table sheet of "/13". */
    static final int HEADS_UP_SHEET = 18;

    /**
     * Progress counter of the current state, zeroed by updateFrame on every state change. Loading
     * states advance it once per frame, and drawFrame shows it as a bar out of 10, or out of 23 in
     * state 12.
     */
    int step;
    /**
     * Milliseconds spent in the current roundStage. setStage and state changes zero it, and
     * updateTable adds frameDelta; the stage waits compare it against 500, 900, 1000 and 3000.
     */
    int timer;
    /**
     * The roundStage to return to when the statistics screens (stages 16 and 18) are closed with
     * key 18.
     */
    int savedStage;
    /**
     * Keypad digit that was typed last, for multi-tap. It is -1 when the next digit must start a
     * new letter, as after a touch key or a deletion.
     */
    int tapKey = -1;
    /**
     * Milliseconds since the last keypad letter. Under 1000, the same digit changes that letter
     * instead of adding one.
     */
    int tapTime;
    /**
     * Profile slot that confirmName creates from the typed name.
     */
    int newSlot;
    /**
     * Slot number of the first list row on screen. drawMenu moves it to keep the cursor visible,
     * and touchedChild subtracts it to match touches to rows.
     */
    int menuTop;
    /**
     * Starts at -1, so the very first frame counts as a state change and resets step and timer.
     */
    int lastState = -1;
    /**
     * Result of the opponent's act. It is kept through the one-second pause of stage 9 and then
     * passed to afterAction.
     */
    int lastResult;
    /**
     * True while the resume question covers the venue's table list. updateMenu and drawMenu handle
     * it before any screen type.
     */
    boolean asking;
    /**
     * Set by startLoading. A resumed game keeps its statistics and skips the opening transition in
     * startGame.
     */
    boolean resumed;
    /**
     * True while key 6 is held or the pointer rests on the card area, x 190 and up and y 258 to
     * 332. drawTable then shows the player's cards face up.
     */
    boolean peeking;
    /**
     * What gameState.nextStreet returned. Once the deal animation ends, stage 5 starts a betting
     * turn if it is true, and otherwise deals on or goes to showdown.
     */
    boolean streetBetting;

    GameScreen(Object midlet, Object display)
    {
        super(midlet, display);
        // Every array is sized here. For example, labels holds exactly the 8 texts LABELS to
        // LABELS + 7 that loadTexts fills, and seatOrder has 8 entries, so seatOpponent needs a
        // ladderStep from 0 to 7.
        textBanks = new Buffer[3];
        uiBanks = new Buffer[6];
        effectBanks = new Buffer[16];
        cardBanks = new Buffer[12];
        screenBanks = new Buffer[7];
        portraitBanks = new Buffer[14];
        tableBanks = new Buffer[30];
        menuBanks = new Buffer[30];
        gameSettings = new int[14];
        seatOrder = new int[8];
        statCounters = new int[15];
        topHandRanks = new int[5];
        topHandSuits = new int[5];
        bestWinRanks = new int[5];
        bestWinSuits = new int[5];
        worstLossRanks = new int[5];
        worstLossSuits = new int[5];
        spriteData = new int[128];
        inputBuffer = new StringBuffer();
        labels = new String[8];
        headerY = 112;
        resetChipStacks();
        initHistory();
    }

    void init()
    {
        // The first language file is used, and the menu texts are loaded before state 21, so the
        // start-up and sound screens have their strings.
        languageCode = languageFiles[0];
        loadTexts(MENU_TEXTS);
        setScreen(21);
        super.init();
    }

    void pause()
    {
        // The base class pauses first; only then is a running table (state 16) switched to the tap
        // screen 13, which goes back to 16 on a tap or key.
        super.pause();
        // A game comes back on a tap-anywhere screen rather than running on at once.
        if (Resources.currentState == 16)
            Resources.currentState = 13;
    }

    final void loadTexts(int part)
    {
        try
        {
            // A failed load is only printed. labels is refilled from LABELS to LABELS + 7 either
            // way, so callers never see the exception.
            Resources.loadStrings(languageCode, part);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        for (int i = 0; i < labels.length; i++)
            labels[i] = Resources.getString(LABELS + i);
    }

    static boolean pressed(int key, int alt)
    {
        // A negative key state means pressed. alt is a second key that counts as well, and -1
        // turns it off. Key 6 + d is digit d (see updateNameEntry), so up is key 1 or digit 2,
        // down key 2 or digit 8, left key 3 or digit 4, right key 4 or digit 6, and fire key 5 or
        // digit 5.
        return Resources.keyStates[key] < 0 || alt >= 0 && Resources.keyStates[alt] < 0;
    }

    static boolean up()
    {
        return pressed(1, 8);
    }

    static boolean down()
    {
        return pressed(2, 14);
    }

    static boolean left()
    {
        return pressed(3, 10);
    }

    static boolean right()
    {
        return pressed(4, 12);
    }

    static boolean fire()
    {
        return pressed(5, 11);
    }

    static void press(int key)
    {
        // Marks a key as pressed, so a touch reaches the same key tests as the hardware keys in
        // the same frame. Throughout the menus, key 18 confirms and key 19 goes back.
        Resources.keyStates[key] = -1;
    }

    /**
     * Reads a touch on the current regions: a release inside one gives its index, and the softkey
     * and menu-button regions become presses of keys 18 and 19.
     */
    final int touch(int state)
    {
        // The pointer state is read before handleInput runs, so a touch counts only on the frame
        // that ends a press that was already down.
        boolean wasDown = pointerDown;
        int hit = handleInput(state);
        selectedOption = hit;
        optionCount = getPointerState();
        // Any other frame returns 0, even over a region. selectedOption and optionCount still take
        // the raw values each call.
        if (!wasDown || optionCount != 4)
            return 0;
        // hit 0 means no region. A release at y 315 or lower is still read as a softkey: x 105 or
        // less presses 18, and x 546 or more presses 19. For example, (600, 320) gives key 19.
        if (hit == 0)
        {
            // Screens without regions still take their softkeys.
            if (pointerY >= 315 && (pointerX <= 105 || pointerX >= 546))
                press(pointerX <= 105 ? 18 : 19);
            return 0;
        }
        // hitRegion holds the touched region's box, x then y; index 2 is compared here as 70.
        int x = hitRegion[0];
        int y = hitRegion[1];
        // The box at (0, 315), or a box at (0, 0) whose third value is 70, acts as the confirm
        // softkey. The caller gets 0 and sees key 18.
        if (x == 0 && (y == 315 || y == 0 && hitRegion[2] == 70))
        {
            press(18);
            return 0;
        }
        // The box at (546, 315) is the back softkey, key 19.
        if (x == 546 && y == 315)
        {
            press(19);
            return 0;
        }
        return hit;
    }

    void updateFrame() throws Exception
    {
        // Entering a new state restarts its step counter and timer, and Resources.flush runs once
        // for it.
        if (Resources.currentState != lastState)
        {
            lastState = Resources.currentState;
            step = 0;
            timer = 0;
            Resources.flush();
        }
        switch (Resources.currentState)
        {
        case 21:
            updateStartup();
            break;
        case 5:
            updatePrompt();
            break;
        case 7:
            // Any touch or key leaves the tap screen for menu loading. nextScreen 0 is given to
            // the menu load.
            if (touch(7) != 0 || Resources.pollKey() >= 0)
            {
                nextScreen = 0;
                setScreen(8);
            }
            // Flushed every frame, so a key held through this screen does not fall into the next
            // one.
            Resources.flush();
            break;
        case 13:
            // The tap screen after an interruption goes back to the table, where roundStage was
            // left as it was.
            if (touch(13) != 0 || Resources.pollKey() >= 0)
                setScreen(16);
            Resources.flush();
            break;
        case 8:
            if (step == 0)
            {
                loadTexts(MENU_TEXTS);
                // The summary of a career cash game has already put its chips in the bankroll.
                if (nextScreen == 2 && gameSettings[4] == 1 && gameSettings[5] == 0)
                    bonusChips = 0;
            }
            performLoadStep(step);
            // Step 6 is skipped. The steps run are 0 to 5 and 7 to 10, ten calls in all, and step
            // 11 opens the menus.
            step += step == 5 ? 2 : 1;
            if (step > 10)
                setScreen(9);
            break;
        case 9:
            updateParticles();
            updateMenu();
            break;
        case 12:
            updateLoading();
            break;
        case 16:
            updateTable();
            break;
        default:
            break;
        }
        // Runs after every state's update, whatever the state.
        tickPending();
    }

    final void updateStartup() throws Exception
    {
        // Steps 8..10 bring in the menu font that the sound question is drawn with.
        if (step < 8)
            runStartupStep(step);
        else
            performLoadStep(step - 7);
        // Eleven frames in all: steps 0 to 7 run the start-up steps, and 8 to 10 run load steps 1
        // to 3.
        step++;
        if (step > 10)
        {
            // The saved settings are read first, so the sound question starts on the choice saved
            // last time.
            loadState();
            confirming = sfxEnabled;
            setScreen(5);
        }
    }

    final void updatePrompt()
    {
        int hit = touch(5);
        // Any arrow flips between yes and no, since there are only the two answers.
        if (up() || down() || left() || right())
            confirming = !confirming;
        // Region 1 is yes; any other region is no.
        if (hit != 0)
            confirming = hit == 1;
        if (hit != 0 || fire() || pressed(18, -1))
        {
            sfxEnabled = confirming;
            soundOn = confirming;
            // The choice is stored at once. The keys are cleared, so the press that answered is
            // not carried into state 7, which leaves on any key.
            saveState();
            Resources.clearKeys();
            setScreen(7);
        }
    }

    // ---------------------------------------------------------------- menus

    final int top()
    {
        // The rooms row at the current level of the screen stack.
        return screenState[screenIndex];
    }

    final int child(int i)
    {
        // Columns 6 onwards of a rooms row list its children, so child i is column 6 + i of the
        // top row.
        return rooms[top()][6 + i];
    }

    static boolean selectable(int row)
    {
        // The cursor may rest on a row only if column 1 is not -1 and column 3, the kind, is not
        // 2, 3 or 7.
        int kind = rooms[row][3];
        return rooms[row][1] != -1 && kind != 2 && kind != 3 && kind != 7;
    }

    /** A hidden row of type 7 takes no place in a list; every other child takes one slot. */
    final int slot(int i)
    {
        // Counts the earlier children that take a slot. A child is left out only when column 1 is
        // -1 and column 0 is 7. For children [a, hidden, b], slot(2) is 1.
        int s = 0;
        for (int k = 0; k < i; k++)
        {
            int row = child(k);
            if (rooms[row][1] != -1 || rooms[row][0] != 7)
                s++;
        }
        return s;
    }

    final int firstSlotY()
    {
        // Screen 17, the in-game menu, starts its list at y 34; all other lists start at y 58.
        return currentScreen == 17 ? 34 : 58;
    }

    final int visibleSlots()
    {
        // The main menu (screen 0) shows 4 rows, screen 34 shows 8, and any other list shows 5.
        return currentScreen == 0 ? 4 : currentScreen == 34 ? 8 : 5;
    }

    /** Slots are 59 px apart; the table-entry screens (34), up to eight rows and no touch boxes, 32. */
    final int slotHeight()
    {
        return currentScreen == 34 ? 32 : 59;
    }

    /** Goes one level deeper in the screen stack, keeping the cursor of the level left. */
    final void open(int row)
    {
        // The cursor of the level being left is kept in screenArgs, and back restores it from
        // there.
        screenArgs[screenIndex] = screenCursor;
        screenIndex++;
        replaceScreen(row);
        // A new level starts scrolled to the top. confirming starts true, so a yes/no screen opens
        // on yes.
        menuTop = 0;
        confirming = true;
        screenTexts();
    }

    final void back()
    {
        // At the root there is nothing to pop. Back resets the stack to the main menu, unless the
        // root already is row 0.
        if (screenIndex == 0)
        {
            if (top() != 0)
                resetAndPush(0);
            return;
        }
        screenIndex--;
        int cursor = screenArgs[screenIndex];
        replaceScreen(top());
        // The saved cursor is restored only if it is still inside the new list. The map (4) and
        // the table list (31) keep the cursor replaceScreen gave them.
        if (cursor < screenCount && currentScreen != 4 && currentScreen != 31)
            screenCursor = cursor;
        menuTop = 0;
        screenTexts();
    }

    /** On the table, help reads the menu texts and the in-game menu the table ones. */
    final void screenTexts()
    {
        // Only at the table are text parts swapped, because the table and menu parts reuse the
        // same ids for other texts.
        if (Resources.currentState == 16)
            loadTexts(currentScreen == 17 || currentScreen == 40 || currentScreen == -1 ? TABLE_TEXTS : MENU_TEXTS);
    }

    final void moveCursor(int d)
    {
        // Walks from the cursor in direction d to the next selectable child, without wrapping. If
        // none is found, the cursor stays. From 2 with d = -1 and child 1 not selectable, the
        // cursor lands on 0.
        for (int c = screenCursor + d; c >= 0 && c < screenCount; c += d)
        {
            if (selectable(child(c)))
            {
                screenCursor = c;
                return;
            }
        }
    }

    final void updateMenu() throws Exception
    {
        // An open message takes all input, then the resume question; only after these does the
        // screen type choose the handling.
        if (messageShown)
        {
            // The in-game menu (17) at the table uses the table's touch regions (state 16); all
            // other screens use the menu's (9).
            touch(Resources.currentState == 16 && currentScreen == 17 ? 16 : 9);
            updateMessage();
            return;
        }
        if (asking)
        {
            updateAsk();
            return;
        }
        int hit = touch(Resources.currentState == 16 && currentScreen == 17 ? 16 : 9);
        int type = currentScreen;
        int row = top();
        if (type == 21)
        {
            updateNameEntry(hit);
            return;
        }
        if (type == 4)
        {
            updateMap(hit);
            return;
        }
        // Yes/no screens: up or down flips the answer, regions 1 and 2 pick yes or no, and a
        // touch, fire or key 18 answers.
        if (type == -1 || type == 40 || type == 16)
        {
            if (up() || down())
                confirming = !confirming;
            if (hit == 1 || hit == 2)
                confirming = hit == 1;
            if (hit == 1 || hit == 2 || fire() || pressed(18, -1))
                answer(row, confirming);
            else if (pressed(19, -1))
                back();
            return;
        }
        if (type == 2 || type == 20)
        {
            // Scrolling help text: regions 2 and 3 page up and down inside 0 to scrollPages() - 1,
            // with no wrap.
            if ((up() || hit == 2) && playerIndex > 0)
                playerIndex--;
            if ((down() || hit == 3) && playerIndex < scrollPages() - 1)
                playerIndex++;
            if (pressed(19, -1))
                back();
            return;
        }
        if (type == 13 || type == 41 || type == 8 && row == 24)
        {
            // Paged help wraps around. With 22 pages, left from page 0 gives (0 + 21) % 22 = 21,
            // and right from 21 gives 0.
            int pages = type == 13 ? 22 : type == 41 ? 35 : 10;
            if (hit == 1 || fire() || pressed(18, -1) || right())
                playerIndex = (playerIndex + 1) % pages;
            else if (left())
                playerIndex = (playerIndex + pages - 1) % pages;
            else if (pressed(19, -1))
                back();
            return;
        }
        // A three-way choice of profile slots. Left adds 2 mod 3, which is a step back: from 0 it
        // gives 2. Confirming opens the delete question (49).
        if ((type == 1 && row == 20 || type == 7 && row == 18))
        {
            if (left() || hit == 4)
                playerIndex = (playerIndex + 2) % 3;
            if (right() || hit == 3)
                playerIndex = (playerIndex + 1) % 3;
            if (hit == 1 || fire() || pressed(18, -1))
                open(49);
            else if (pressed(19, -1))
                back();
            return;
        }
        // The table list moves its cursor over all rows, without checking selectable, and
        // confirming picks that table.
        if (type == 31)
        {
            if (up() && screenCursor > 0)
                screenCursor--;
            if (down() && screenCursor < screenCount - 1)
                screenCursor++;
            if (fire() || pressed(18, -1))
                chooseTable(screenCursor);
            else if (pressed(19, -1))
                back();
            return;
        }
        if (up())
            moveCursor(-1);
        if (down())
            moveCursor(1);
        // On the main menu, regions 6 and 7 are scroll arrows that move the cursor. A touch there
        // selects nothing.
        if (type == 0 && (hit == 6 || hit == 7))
        {
            moveCursor(hit == 6 ? -1 : 1);
            hit = -1;
        }
        else if (hit != 0 && (hit != 5 || type != 0))
            hit = touchedChild(hit);
        else
            hit = -1;
        // An option row (kind 1) under the cursor changes with left and right, together with the
        // list handling below.
        if (screenCount > 0 && screenCursor < screenCount && rooms[child(screenCursor)][3] == 1)
        {
            if (left())
                changeOption(child(screenCursor), -1);
            if (right())
                changeOption(child(screenCursor), 1);
        }
        if (hit >= 0)
        {
            screenCursor = hit;
            // On the setup rows 1 and 3, touching or confirming an option row steps its value
            // forward instead of opening it.
            if (rooms[child(hit)][3] == 1 && (row == 1 || row == 3))
                changeOption(child(hit), 1);
            else
                select(row, child(hit));
        }
        else if (fire() && screenCursor < screenCount)
        {
            if (rooms[child(screenCursor)][3] == 1 && (row == 1 || row == 3))
                changeOption(child(screenCursor), 1);
            else
                select(row, child(screenCursor));
        }
        else if (pressed(18, -1) && pendingTopAction != -1)
        {
            softkeyAction(row, pendingTopAction);
        }
        else if (pressed(19, -1) && pendingBottomAction != -1)
        {
            // In the pause menu (57), back closes the menu and returns to the hand, instead of
            // popping a level.
            if (row == 57)
                closePause();
            else
                back();
        }
    }

    /** The child under a touched region, found by its slot, or -1. */
    final int touchedChild(int region)
    {
        // Matches the region's y against each slot's y with 5 px of slack, using the 59 px
        // spacing. With the first slot at 58 and menuTop 0, slot 2 is at y 176, so a region at y
        // 173 matches it.
        int y = hitRegion[1];
        for (int i = 0; i < screenCount; i++)
        {
            int slotY = firstSlotY() + 59 * (slot(i) - menuTop);
            if (slotY >= y - 5 && slotY <= y + 5 && selectable(child(i)))
                return i;
        }
        return -1;
    }

    final void softkeyAction(int row, int action) throws Exception
    {
        // Action 1 starts the setup of rows 1 and 3 or confirms a name on row 70, action 7
        // confirms a name, action 3 goes back to the main menu, and action 0 selects the child
        // under the cursor.
        if (action == 1)
        {
            if (row == 1 || row == 3)
                startSetup(row);
            else if (row == 70)
                confirmName();
        }
        else if (action == 7)
        {
            confirmName();
        }
        else if (action == 3)
        {
            resetAndPush(0);
        }
        else if (action == 0 && screenCursor < screenCount)
        {
            select(row, child(screenCursor));
        }
    }

    final void select(int row, int child) throws Exception
    {
        switch (row)
        {
        case 0:
            // Children 1 and 3 of the main menu start a new game setup. All settings are cleared,
            // and gameSettings[4] is set to mode 0 or mode 2.
            if (child == 1 || child == 3)
            {
                for (int i = 0; i < gameSettings.length; i++)
                    gameSettings[i] = 0;
                gameSettings[4] = child == 1 ? 0 : 2;
            }
            open(child);
            if (child == 4 || child == 7 || child == 6)
                playerIndex = 0;
            break;
        case 2:
            // Child 18 of the profile list has its own screen. Children 14 onwards are the profile
            // slots, child - 14 each.
            if (child == 18)
            {
                playerIndex = 0;
                open(18);
            }
            else if (playerName(child - 14).length() == 0)
            {
                // An empty slot starts name entry with an 8-letter limit. A named slot becomes the
                // current profile and opens its screen in mode 1.
                newSlot = child - 14;
                inputBuffer.setLength(0);
                inputLength = 8;
                open(70);
            }
            else
            {
                currentProfile = child - 14;
                gameSettings[4] = 1;
                open(71);
            }
            break;
        case 4:
        case 54:
            playerIndex = 0;
            open(child);
            break;
        case 5:
            if (child == 19)
                toggleSound();
            else
            {
                playerIndex = 0;
                open(child);
            }
            break;
        case 70:
            confirmName();
            break;
        case 71:
            // Child 39 starts a game for the profile in mode 1, through the same setup screen 39
            // as startSetup.
            if (child == 39)
            {
                gameSettings[4] = 1;
                menuMode = 1;
                open(39);
            }
            else if (child == 43)
            {
                // The profile's character: bit 24 of its first word picks the other human sprite.
                profileTable[currentProfile][0] ^= 1 << 24;
                saveState();
            }
            else
                open(child);
            break;
        case 41:
            open(child);
            break;
        case 57:
            // In the pause menu, child 52 resumes the hand and child 53 toggles sound; other
            // children open as screens.
            if (child == 52)
                closePause();
            else if (child == 53)
                toggleSound();
            else
                open(child);
            break;
        case 75:
        case 77:
            // The entry screens 75 and 77 have a single confirm, so any selection enters the
            // table.
            enterTable();
            break;
        default:
            break;
        }
    }

    final void toggleSound()
    {
        // soundOn follows sfxEnabled. Turning sound off also stops what is playing, and the choice
        // is saved at once.
        sfxEnabled = !sfxEnabled;
        soundOn = sfxEnabled;
        if (!soundOn)
            SoundManager.stopAll();
        saveState();
    }

    final void answer(int row, boolean yes) throws Exception
    {
        // Row 49 deletes the slot chosen in the three-way choice (playerIndex). The message is
        // queued after back, so it shows over the list.
        if (row == 49)
        {
            if (yes)
            {
                deleteSlot(playerIndex);
                back();
                queueMessage(Resources.getString(DELETED), false);
            }
            else
                back();
        }
        else if (row == 8 || row == 56)
        {
            if (yes)
                quit();
            else
                back();
        }
        else if (row == 90)
        {
            if (yes)
                leaveTable();
            else
                back();
        }
    }

    /** Blinds level, variant and opponents of a setup screen change with left and right. */
    final void changeOption(int row, int d)
    {
        // Adding 3 before the modulus keeps the result at or above 0. From 0 with d = -1 it gives
        // (0 + 3 - 1) % 3 = 2.
        if (row == 9)
            gameSettings[7] = (gameSettings[7] + 3 + d) % 3;
        else if (row == 10)
            gameSettings[5] = 1 - gameSettings[5];
        else if (row == 11)
            gameSettings[1] = (gameSettings[1] + 3 + d) % 3;
        else if (row == 19)
            toggleSound();
        else if (row == 81)
        {
            // The amount moves by a tenth of the level's range and stays between t[4] and the
            // lower of t[5] and the bankroll. With t[4] 100, t[5] 1100, a bankroll of 1050 and the
            // amount at 1000, right gives 1050. If the bankroll is below t[4], the result is still
            // t[4].
            int[] t = levelTable[gameSettings[6]];
            int high = Math.min(t[5], getProfileValue(1));
            lastBet = Math.max(t[4], Math.min(high, lastBet + d * ((t[5] - t[4]) / 10)));
        }
    }

    final void startSetup(int row)
    {
        if (row == 1)
        {
            // Row 1 sets up mode 0 with menuMode 1. Row 3 sets up mode 2: it shuffles the seat
            // order and uses the heads-up table sheet.
            gameSettings[4] = 0;
            menuMode = 1;
            open(39);
        }
        else
        {
            gameSettings[4] = 2;
            shuffleSeats();
            gameSettings[2] = HEADS_UP_SHEET;
            open(39);
        }
    }

    // ---------------------------------------------------------------- profiles

    final void updateNameEntry(int hit) throws Exception
    {
        // Keys 6 to 15 are the digits 0 to 9, and each pressed digit goes through multi-tap.
        for (int d = 0; d <= 9; d++)
        {
            if (Resources.keyStates[6 + d] < 0)
                typeKey(d);
        }
        // Touch keys start at region 6, so region 6 is A and region 31 is Z, and region 32
        // deletes. A touch ends any multi-tap in progress.
        if (hit >= 6)
        {
            tapKey = -1;
            if (hit == 32)
                deleteLetter();
            else if (inputBuffer.length() < inputLength)
                inputBuffer.append((char) ('A' + hit - 6));
            // Re-entering screen 70 after each change redraws the name and its regions.
            enterScreen(70);
        }
        else if (hit == 3 || Resources.keyStates[5] < 0)
            confirmName();
        if (pressed(16, -1) || pressed(3, -1))
        {
            deleteLetter();
            enterScreen(70);
        }
        // Time since the last keypad letter grows every frame, so a pause of a second ends the
        // multi-tap.
        tapTime += Resources.frameDelta;
        if (pressed(18, -1) && pendingTopAction != -1)
            confirmName();
        else if (pressed(19, -1))
            back();
    }

    /** Multi-tap: the same key within a second cycles its letters, ending on the digit. */
    final void typeKey(int d)
    {
        char[] chars = keypadChars[d];
        int len = inputBuffer.length();
        // The same digit within a second replaces the last letter with the next one in
        // keypadChars[d], wrapping to the first. A letter not in the list has i equal to its
        // length, and becomes the list's second entry.
        if (d == tapKey && tapTime < 1000 && len > 0)
        {
            char c = inputBuffer.charAt(len - 1);
            int i = 0;
            while (i < chars.length && chars[i] != c)
                i++;
            inputBuffer.setCharAt(len - 1, chars[(i + 1) % chars.length]);
        }
        else if (len < inputLength)
            inputBuffer.append(chars[0]);
        else
            return;
        tapKey = d;
        tapTime = 0;
        enterScreen(70);
    }

    final void deleteLetter()
    {
        tapKey = -1;
        if (inputBuffer.length() > 0)
            inputBuffer.setLength(inputBuffer.length() - 1);
    }

    final void confirmName()
    {
        // Spaces at either end are trimmed, and a name left empty only shows a message.
        String name = inputBuffer.toString().trim();
        if (name.length() == 0)
        {
            queueMessage(Resources.getString(NAME_EMPTY), false);
            return;
        }
        createSlot(newSlot, name, (byte) 0);
        gameSettings[4] = 1;
        // The name-entry level is replaced by the profile screen rather than pushed, so back from
        // 71 does not return to name entry.
        replaceScreen(71);
    }

    // ---------------------------------------------------------------- map and tables

    /** The lowest and highest map entry that can be chosen. */
    final int mapLow()
    {
        // In mode 2 the map is held on ladderStep. In other modes the first entry is 1, since map
        // entries count from 1.
        return gameSettings[4] == 2 ? ladderStep : 1;
    }

    final int mapHigh()
    {
        if (gameSettings[4] == 2)
            return ladderStep;
        // Mode 0 reaches entry screenCount, and any other mode one less. The result is clamped to
        // 1 to screenTable.length. With 6 children in mode 1, the highest entry is 5.
        int high = gameSettings[4] == 0 ? screenCount : screenCount - 1;
        return Math.min(Math.max(high, 1), screenTable.length);
    }

    final void updateMap(int hit) throws Exception
    {
        if ((left() || hit == 1) && mapSelection > mapLow())
            mapSelection--;
        if ((right() || hit == 2) && mapSelection < mapHigh())
            mapSelection++;
        if (fire() || pressed(18, -1))
        {
            if (gameSettings[4] == 2)
            {
                startTable();
            }
            else
            {
                // Map entries count from 1, so entry n is venue n - 1 in screenTable.
                gameSettings[0] = mapSelection - 1;
                if (gameSettings[4] == 0)
                    startTable();
                else
                    open(72);
            }
        }
        else if (pressed(19, -1))
        {
            // In mode 2 at the root of the stack, back pushes menu page 3 instead of popping.
            if (gameSettings[4] == 2 && screenIndex == 0)
                pushMenuPage(3);
            else
                back();
        }
    }

    /** A venue's table: cash tables (pair 0, b) buy in, tournaments (1, b) need their entry. */
    final void chooseTable(int row)
    {
        // Each table of a venue is a pair, from index 2 onwards: table row r reads venue[2 + 2r]
        // and venue[3 + 2r]. Row 1 reads indices 4 and 5.
        int[] venue = screenTable[gameSettings[0]];
        gameSettings[5] = venue[2 + row * 2];
        gameSettings[6] = venue[3 + row * 2];
        // checkResume sets resumeReady when a saved game fits this choice. In that case the
        // question is shown and the entry screen is not opened.
        resumeReady = false;
        checkResume();
        if (resumeReady)
        {
            asking = true;
            confirming = true;
            // The question's yes and no, where the -1 screens have theirs.
            hitRegions = new int[] {195, 153, 249, 57, 195, 212, 249, 57};
            return;
        }
        openEntry();
    }

    final void updateAsk() throws Exception
    {
        int hit = touch(9);
        if (up() || down())
            confirming = !confirming;
        if (hit != 0)
            confirming = hit == 1;
        if (hit != 0 || fire() || pressed(18, -1))
        {
            asking = false;
            // The question's two boxes were set in hitRegions by chooseTable. The menu's regions
            // come back before either answer is carried out.
            loadHitRegions(9);
            if (confirming)
            {
                // Yes restores the saved game and loads the table in resume mode. No drops the
                // saved game's offer and opens the entry screen.
                lastBet = 0;
                restoreState();
                startLoading(true);
            }
            else
            {
                resumeReady = false;
                openEntry();
            }
        }
        else if (pressed(19, -1))
        {
            // Back to the venue's tables; the saved game stays to be asked for again.
            asking = false;
            loadHitRegions(9);
        }
    }

    final void openEntry()
    {
        // A tournament (gameSettings[5] == 1) costs cardTable[level][5], and a cash table starts
        // at levelTable[level][4]. A bankroll below that amount opens screen 83 instead.
        int level = gameSettings[6];
        int bankroll = getProfileValue(1);
        if (gameSettings[5] == 1)
        {
            lastBet = cardTable[level][5];
            open(bankroll < lastBet ? 83 : 75);
        }
        else
        {
            lastBet = levelTable[level][4];
            open(bankroll < lastBet ? 83 : 77);
        }
    }

    final void enterTable()
    {
        // A tournament's fee is cleared before starting. A cash table keeps the amount chosen on
        // row 81.
        if (gameSettings[5] == 1)
            lastBet = 0;
        startTable();
    }

    final void startTable()
    {
        // Only mode 1 carries an amount to the table. The ladder (mode 2) always plays venue 0.
        if (gameSettings[4] != 1)
            lastBet = 0;
        if (gameSettings[4] == 2)
            gameSettings[0] = 0;
        resumeReady = false;
        demoRun = false;
        startLoading(false);
    }

    final void startLoading(boolean resume)
    {
        resumed = resume;
        // These flags are cleared before state 12, so its load steps start from a fresh choice.
        resumeGame = false;
        quickStart = false;
        newGame = false;
        setScreen(12);
    }

    // ---------------------------------------------------------------- the table

    final void updateLoading() throws Exception
    {
        // The table's text part is loaded once, on the first step.
        if (step == 0)
            loadTexts(TABLE_TEXTS);
        // loadPhaseStep can set nextAction to jump to another step; 0 means go on to step + 1.
        nextAction = 0;
        loadPhaseStep(step);
        // In the ladder, the opponent is seated after step 1, once the table has been built.
        if (step == 1 && gameSettings[4] == 2)
            seatOpponent();
        step = nextAction > 0 ? nextAction : step + 1;
        // Step 23 is the last one; the same count of 23 is what drawFrame uses for the bar in
        // state 12.
        if (step > 23)
            startGame();
    }

    /** The ladder's opponent takes seat 0 of the heads-up table. */
    final void seatOpponent()
    {
        // seatOrder is shuffled in startSetup, so the rung number picks a shuffled opponent kind.
        byte kind = (byte) seatOrder[ladderStep];
        gameState.seatKinds[0] = kind;
        gameState.players[0] = new Item(kind, gameState, 0);
        gameState.players[0].seat = 0;
    }

    final void startGame()
    {
        setScreen(16);
        currentScreen = -1;
        hideOverlay = false;
        // A profile game uses the profile's name; other modes use the YOU text.
        human.name = gameSettings[4] == 1 ? playerName(currentProfile) : Resources.getString(YOU);
        opponent = null;
        // Only a two-player table has an opponent. If more than one seat held a non-human player,
        // the last one found would be kept.
        for (int i = 0; i < 9; i++)
        {
            Item p = gameState.players[i];
            if (gameState.twoPlayers && p != null && !p.isHuman())
                opponent = p;
        }
        resetChipStacks();
        // The table's own music, loaded with its sounds, plays on channel 2 for the whole game.
        SoundManager.play(2, 4 + themeIndex, 0, soundOn ? 100 : 0, 0);
        // A new game starts its statistics from zero and records the starting chips as the first
        // history point. A resumed game keeps both.
        if (!resumed)
        {
            resetStats();
            for (int i = 0; i < statCounters.length; i++)
                statCounters[i] = 0;
            addHistoryPoint(human.getChips());
        }
        winnerSeat = -1;
        // A resumed game goes straight to dealing (stage 2) and skips the opening transition of
        // stage 1.
        if (resumed)
        {
            setStage(2);
            return;
        }
        slotIndex = 0;
        roundStage = 1;
        advanceOrReset();
        setSelection(4, 6);
        loadHitRegions(16);
    }

    final void setStage(int stage)
    {
        roundStage = (byte) stage;
        timer = 0;
        // Every stage except the turn (8) sets subState 4. beginTurn then sets subState itself for
        // the player to act.
        if (stage != 8)
            subState = 4;
        // The result stages (13, 14) and statistics stages (16, 18) use selection 3. All other
        // stages except the opening use selection 4.
        if (stage == 13 || stage == 14)
            setSelection(3, -1);
        else if (stage == 16 || stage == 18)
            setSelection(3, -1);
        else if (stage != 1)
            setSelection(4, -1);
        loadHitRegions(16);
    }

    final void updateTable() throws Exception
    {
        idleTime += Resources.frameDelta;
        // The pause menu, or any other screen opened over the table, takes the frame; the hand
        // waits until it closes.
        if (hideOverlay || currentScreen != -1)
        {
            updateMenu();
            return;
        }
        if (messageShown)
            updateMessage();
        int hit = touch(16);
        int hx = hitRegion[0];
        int hy = hitRegion[1];
        // Key 18 opens the pause menu only while pendingTopAction is 4.
        if (pressed(18, -1) && pendingTopAction == 4)
        {
            openPause();
            return;
        }
        boolean humanTurn = roundStage == 8 && gameState.currentPlayer() == human;
        // A touch on the box at x 190, or fire, cuts a timed wait short.
        boolean skip = hit != 0 && hx == 190 || fire();
        peeking = Resources.isKeyHeld(6) || pointerHeld && pointerX >= 190 && pointerY >= 258 && pointerY <= 332;
        if (humanTurn && hit != 0)
            touchTurn(hx, hy);
        // Outside the player's turn, right or the right box opens the statistics screen during
        // stages 3 to 10. The stage is kept in savedStage to come back to.
        if (!humanTurn && roundStage >= 3 && roundStage <= 10 && (right() || hit != 0 && hx == rightBoxX))
        {
            savedStage = roundStage;
            setStage(16);
            return;
        }
        timer += Resources.frameDelta;
        switch (roundStage)
        {
        case 1:
            // The opening transition runs until updateState returns false.
            if (!updateState())
                setStage(2);
            break;
        case 2:
        {
            int blind = gameState.bigBlind;
            gameState.startHand();
            // The bonus notice shows when the big blind changed at this deal, except on the first
            // hand.
            showBonus = gameState.handCount > 0 && gameState.bigBlind != blind;
            cardsDealt = 0;
            dealX = Resources.screenWidth();
            winnerSeat = -1;
            showChips();
            setStage(3);
            break;
        }
        case 3:
            if (timer > 900 || skip)
                beginTurn();
            break;
        case 8:
            if (humanTurn)
            {
                // The player's controls run each frame. Once handleInput returns false, the chosen
                // action is applied and recorded.
                if (!handleInput())
                {
                    actionFlag = gameState.round == 0 ? 1 : 0;
                    int result = gameState.act();
                    recordAction();
                    afterAction(result);
                }
            }
            else
            {
                // An opponent thinks until its random time limit runs out, or the wait is skipped,
                // then acts. Stage 9 leaves its action on show.
                updateTurn(Resources.frameDelta);
                totalTime += Resources.frameDelta;
                if (totalTime >= timeLimit || skip)
                {
                    gameState.decide();
                    lastResult = gameState.act();
                    showChips();
                    closeBanner();
                    setStage(9);
                }
            }
            break;
        case 9:
            if (timer > 1000 || skip)
                afterAction(lastResult);
            break;
        case 4:
            if (timer > 500 || skip)
                nextStreet();
            break;
        // Stage 5 waits for the deal animation of the new street (drawDone), then bets, deals on,
        // or after the river goes to showdown.
        case 5:
            if (drawDone)
            {
                if (streetBetting)
                    beginTurn();
                else if (gameState.stage < 5)
                    nextStreet();
                else
                    showdown();
            }
            break;
        case 10:
            if (timer > 3000 || skip)
                endHand();
            break;
        case 13:
        case 14:
            updateResult();
            break;
        case 16:
        case 18:
            // Key 18 goes from the statistics (16) to the chart (18). From the chart it returns to
            // the saved stage with selection 4.
            if (pressed(18, -1))
            {
                if (roundStage == 16)
                    setStage(18);
                else
                {
                    roundStage = (byte) savedStage;
                    setSelection(4, -1);
                    loadHitRegions(16);
                }
            }
            break;
        default:
            break;
        }
    }

    /** The chip piles follow the stacks and the bets in front of the players. */
    final void showChips()
    {
        // Pile 0 holds the player's bet and pile 14 the opponent's. Each is emptied before it is
        // refilled from roundBet.
        setPlayerChips(human.getChips());
        clearStack(0);
        fillStack(0, human.roundBet);
        if (opponent != null)
        {
            setOpponentChips(opponent.getChips());
            clearStack(14);
            fillStack(14, opponent.roundBet);
        }
    }

    /** A touch on the HUD boxes works as the key it stands beside. */
    final void touchTurn(int x, int y)
    {
        // In subStates 2 and 3 the touch answers a choice: a region at y 167 or 183 is yes, any
        // other region is no, and key 5 confirms it.
        if (subState == 2 || subState == 3)
        {
            if (y != 0)
            {
                confirming = y == 167 || y == 183;
                press(5);
            }
        }
        else if (x == leftBoxX && y == leftBoxY)
            press(3);
        else if (x == rightBoxX && y == rightBoxY)
            press(4);
        else if (x == upBoxX && y == upBoxY)
            press(1);
        else if (x == downBoxX && y == downBoxY)
            press(2);
        else if (x == fireBoxX && y == fireBoxY)
            press(5);
    }

    final void beginTurn()
    {
        Item p = gameState.currentPlayer();
        setStage(8);
        endTurn();
        hideBanner();
        if (p == human)
        {
            // The player's turn clears the input state and the idle time.
            subState = 0;
            nextState = -1;
            confirming = false;
            holdCounter = 0;
            idleTime = 0;
            setSelection(4, -1);
        }
        else
        {
            // An opponent waits 900 ms plus a random part of up to 900 ms, so its play is not
            // instant.
            subState = 4;
            totalTime = 0;
            timeLimit = 900 + Resources.random(0, 900);
            dotCount = 3;
        }
        needsRedraw = true;
        loadHitRegions(16);
    }

    /** What follows an action: the next turn, the next street or the showdown. */
    final void afterAction(int result) throws Exception
    {
        hideBanner();
        showChips();
        // Result 0 passes to the next player. Result 1 before stage 5 pauses half a second before
        // the next street. Any other result, or 1 at stage 5 or later, goes to showdown.
        if (result == 0)
        {
            gameState.passTurn();
            beginTurn();
        }
        else if (result == 1 && gameState.stage < 5)
            setStage(4);
        else
            showdown();
    }

    final void nextStreet()
    {
        // The bets of the last street are gone from the piles, and the deal animation starts again
        // from the right edge.
        streetBetting = gameState.nextStreet();
        drawDone = false;
        dealX = Resources.screenWidth();
        clearStack(0);
        clearStack(14);
        setStage(5);
    }

    final void showdown() throws Exception
    {
        gameState.showdown();
        setStage(10);
        String hand = gameState.getHandName();
        // A showdown with a named hand uses WINS_WITH; a hand won without one uses WINS.
        queueMessage(localize(hand != null ? WINS_WITH : WINS), false);
        showChips();
    }

    /** Statistics and history of the hand just played, then the next hand or the game's end. */
    final void endHand() throws Exception
    {
        // Counter 0 counts hands. Counter 8 counts hands past the first round or not folded.
        // Counter 9 counts hands with winnings.
        statCounters[0]++;
        if (gameState.round > 0 || !human.hasFolded())
            statCounters[8]++;
        if (human.winnings > 0)
            statCounters[9]++;
        recordShowdown();
        int[] ranks = new int[5];
        int[] suits = new int[5];
        // Only a made hand is copied into ranks and suits. Otherwise they stay zero for the best
        // and worst records.
        if (human.handRank > 0)
        {
            for (int i = 0; i < 5; i++)
            {
                ranks[i] = human.best[i].rank;
                suits[i] = human.best[i].suit;
            }
            updateTop(human.handRank, ranks, suits);
        }
        // The net of the hand decides the record: a gain goes to the best win, and a loss is
        // passed to updateWorst as a negative amount.
        if (human.winnings > human.invested)
            updateBest(human.winnings - human.invested, human.handRank, ranks, suits);
        else if (human.invested > human.winnings)
            updateWorst(human.winnings - human.invested, human.handRank, ranks, suits);
        addHistoryPoint(human.getChips());
        messageText = null;
        messageShown = false;
        // Of the players knocked out in this hand, the ones who started it with more chips finish higher.
        int above = 0;
        for (int s = 0; s < 9; s++)
        {
            Item p = gameState.players[s];
            if (p != null && p != human && p.stack <= 0 && p.invested > human.invested)
                above++;
        }
        // endHand returns how many players remain. A career game still going is saved after every
        // hand.
        int left = gameState.endHand();
        boolean out = human.getChips() <= 0;
        if (gameSettings[4] == 1 && !out && left > 1)
            saveAll(true);
        // The game ends when the player is out, or is the only one left. As a worked example, with
        // 3 players left and 1 knocked out above, endGame gets 4, and the player places fifth.
        if (out || left <= 1)
            endGame(!out, left + above);
        else
            setStage(2);
    }

    /** Prizes and unlocks of the finished game, then its result screens; above players finished higher. */
    final void endGame(boolean won, int above) throws Exception
    {
        bonusChips = 0;
        earnedUnlocks = 0;
        int level = gameSettings[6];
        // The ladder pays 1 for a win. A career cash game pays out the stack. A career tournament
        // pays by place from cardTable.
        if (gameSettings[4] == 2)
            bonusChips = won ? 1 : 0;
        else if (gameSettings[4] == 1 && gameSettings[5] == 0)
            bonusChips = human.getChips();
        else if (gameSettings[4] == 1)
        {
            // Place p is paid only if p is no more than t[6]. Its prize is t[5 + 2p] and its
            // unlocks t[6 + 2p], so second place reads t[9] and t[10].
            int place = won ? 1 : above + 1;
            int[] t = cardTable[level];
            if (place <= t[6])
            {
                bonusChips = t[5 + place * 2];
                earnedUnlocks = t[6 + place * 2];
            }
        }
        computeSummary();
        // Only profile games add to the career history. Both rates are capped at 100.
        if (gameSettings[4] == 1)
            addHistory(Math.min(100, showdownRate), Math.min(100, winRate));
        setStage(won ? 14 : 13);
        startResult();
    }

    final void openPause()
    {
        hideOverlay = true;
        // The pause menu is a single level (row 57) at the root of the stack, so back from its
        // children ends there.
        screenIndex = 0;
        replaceScreen(57);
        menuTop = 0;
    }

    final void closePause()
    {
        hideOverlay = false;
        currentScreen = -1;
        // Closing restores the selection that suits the stage: 3 for results, 6 during the
        // opening, 5 in subState 1, and none otherwise.
        if (roundStage >= 13)
            setSelection(3, -1);
        else
            setSelection(4, roundStage == 1 ? 6 : subState == 1 ? 5 : -1);
        loadHitRegions(16);
    }

    /** Quit to the menu: a hand in play is saved to be played again, a cash table cashes out. */
    final void leaveTable()
    {
        // A career tournament quit mid-hand (stage 1 to 5) is saved. A career cash table moves its
        // chips to bonusChips, which the menu load keeps for the bankroll.
        if (gameSettings[4] == 1 && gameSettings[5] == 1 && gameState.stage >= 1 && gameState.stage < 6)
            saveAll(false);
        if (gameSettings[4] == 1 && gameSettings[5] == 0)
            bonusChips = human.getChips();
        // Menu loading with nextScreen 4, instead of 0 from the tap screen.
        nextScreen = 4;
        setSelection(-1, -1);
        setScreen(8);
    }

    // ---------------------------------------------------------------- drawing

    void drawFrame() throws Exception
    {
        // Both redraw flags are set every frame, so each state repaints fully.
        needsRedraw = true;
        textDirty = true;
        Graphics g = Resources.graphics;
        switch (Resources.currentState)
        {
        case 21:
        case 8:
        case 12:
            clearScreen();
            drawProgressBar(step, Resources.currentState == 12 ? 23 : 10);
            break;
        case 5:
            clearScreen();
            drawConfirm(Resources.getString(ASK_SOUND), Resources.getString(YES), Resources.getString(NO), confirming);
            break;
        case 7:
        case 13:
            clearScreen();
            drawText(textBanks[2], 3, Resources.getString(0), Resources.screenWidth() >> 1, 140, 3);
            // The tap prompt blinks with a period of 500 ms.
            if (PokerCanvas.blinkTick(500))
                drawText(textBanks[1], 0, Resources.getString(TAP), Resources.screenWidth() >> 1, 220, 3);
            break;
        case 9:
            clearScreen();
            paint();
            if (currentScreen == 0)
                drawParticles();
            drawMenu();
            break;
        case 16:
            drawTable(g);
            break;
        default:
            break;
        }
        if (messageShown && Resources.currentState == 16 && !hideOverlay)
        {
            // drawMessage writes at y 148, where the full table has its board: there it goes below it. On the
            // two-player table that is the opponent's seat: there it goes up, between the blinds and the stage title.
            g.translate(0, gameState.twoPlayers ? -80 : 60);
            // Draws a strip of the background behind the message, at the shifted origin.
            Resources.drawRegion(background, 0, 0, Resources.screenWidth(), 44, 0, 0, 126, 20);
        }
        if (messageShown && (Resources.currentState == 9 || Resources.currentState == 16))
            drawMessage();
        // translate(0, -ty) brings the origin back to 0, whether or not the message moved it, so
        // the highlights are drawn unshifted.
        g.translate(0, -g.getTranslateY());
        if (Resources.currentState == 9 || Resources.currentState == 16)
            drawSelectionHighlights();
    }

    final void drawMenu() throws Exception
    {
        int type = currentScreen;
        int row = top();
        // The resume question replaces the whole list while it is open.
        if (asking)
        {
            drawConfirm(Resources.getString(ASK_RESUME), Resources.getString(YES), Resources.getString(NO), confirming);
            return;
        }
        switch (type)
        {
        case 4:
            drawMap();
            return;
        case 31:
            drawHandRules();
            return;
        case 27:
            drawRecordScreen();
            return;
        case 28:
            drawHistoryChart();
            return;
        case -1:
        case 40:
        case 16:
            // The question is picked by row: 49 asks to delete, 90 asks to quit the table, and any
            // other row asks to exit.
            drawConfirm(localize(row == 49 ? ASK_DELETE : row == 90 ? ASK_QUIT : ASK_EXIT), Resources.getString(YES),
                    Resources.getString(NO), confirming);
            return;
        case 2:
        case 20:
            drawPopup(Resources.getString(rooms[row][2]), scrollText(), playerIndex, scrollPages());
            return;
        case 3:
            drawTextBox(textBanks[1], 0, localize(ABOUT), Resources.screenWidth() >> 1, 180, Resources.screenWidth() - 40, 200, 0, 3);
            return;
        case 5:
            drawMenuEntry(row, 180, 0);
            return;
        case 13:
        case 41:
            drawPages();
            return;
        default:
            break;
        }
        if (type == 8 && row == 24)
        {
            drawPages();
            return;
        }
        if (type == 21)
        {
            drawNameEntry();
            return;
        }
        drawScreenTitle();
        // Scrolls so that the cursor's slot is on screen. With 5 visible slots, menuTop 0 and the
        // cursor in slot 6, menuTop becomes 2.
        int cursorSlot = slot(screenCursor);
        if (cursorSlot < menuTop)
            menuTop = cursorSlot;
        if (cursorSlot >= menuTop + visibleSlots())
            menuTop = cursorSlot - visibleSlots() + 1;
        for (int i = 0; i < screenCount; i++)
        {
            int s = slot(i) - menuTop;
            if (s < 0 || s >= visibleSlots())
                continue;
            // Rows are drawn 26 px below their slot's top, the y that touchedChild matches
            // against.
            int y = firstSlotY() + 26 + slotHeight() * s;
            // Only a selectable row under the cursor is highlighted.
            drawEntry(child(i), y, i == screenCursor && selectable(child(i)) ? 1 : 0);
        }
        // On the main menu, ^ and v show that rows lie above or below the visible four.
        if (type == 0)
        {
            int centerX = Resources.screenWidth() >> 1;
            if (menuTop > 0)
                drawText(textBanks[2], 3, "^", centerX, 30, 3);
            if (slot(screenCount - 1) >= menuTop + visibleSlots())
                drawText(textBanks[2], 3, "v", centerX, 315, 3);
        }
    }

    /** One list entry; the rows that show a setting, a count or an amount get their value here. */
    final void drawEntry(int row, int y, int style) throws Exception
    {
        int type = rooms[row][0];
        String value = null;
        // The blinds level shows 10/20, 50/100 or 100/200 for settings 0, 1 and 2.
        if (row == 9)
            value = formatAmount(gameSettings[7] == 0 ? 10 : gameSettings[7] == 1 ? 50 : 100) + "/"
                    + formatAmount(gameSettings[7] == 0 ? 20 : gameSettings[7] == 1 ? 100 : 200);
        else if (row == 11)
            value = Resources.getString(LEVELS + gameSettings[1]);
        else if (row == 19 || row == 53)
            value = Resources.getString(ON + (soundOn ? 0 : 1));
        else if (row == 43)
            value = String.valueOf(1 + (profileTable[currentProfile][0] >> 24 & 1));
        // Type 22 rows show how many venues are unlocked out of all of them.
        if (type == 22)
        {
            drawMenuText(Resources.getString(VENUES) + " " + countUnlocked() + "/" + screenTable.length, y, style, false);
            return;
        }
        if (row == 81)
            value = formatAmount(lastBet);
        if (row == 49)
            value = describeEntry(49);
        // The amount row and the slot choice are drawn between arrows, since left and right change
        // them.
        if (row == 81 || row == 49)
        {
            drawMenuText("<  " + value + "  >", y, style, false);
            return;
        }
        if (value != null)
        {
            drawMenuText(Resources.getString(rooms[row][1]) + ": " + value, y, style, false);
            return;
        }
        // Kind 3 rows are text boxes. A text id of -2 takes its text from describeEntry.
        if (rooms[row][3] == 3)
        {
            drawTextBox(textBanks[1], 0, rooms[row][1] == -2 ? describeEntry(row) : Resources.getString(rooms[row][1]),
                    Resources.screenWidth() >> 1, y, Resources.screenWidth() - 40, 100, 0, 3);
            return;
        }
        drawMenuEntry(row, y, style);
    }

    /** The name being typed, with the 27 touch keys (A to Z and delete) under it and the button. */
    final void drawNameEntry() throws Exception
    {
        int centerX = Resources.screenWidth() >> 1;
        drawScreenTitle();
        drawText(textBanks[1], 3, Resources.getString(rooms[64][1]), centerX, 70, 3);
        drawMenuText(inputBuffer.toString(), 96, 0, false);
        drawCursor(centerX + (Buffer.stringWidth >> 1) + 2, 96, textBanks[2].getLineHeight());
        drawMenuText(Resources.getString(rooms[67][1]), 290, 0, false);
        int[] r = hitRegions;
        // The keys need regions 5 to 31, four values each. Without that many regions, only the
        // name and button are drawn.
        if (r == null || r.length < 32 * 4)
            return;
        for (int k = 0; k < 27; k++)
        {
            // Key k uses region 5 + k in the array, which touch reports as hit 6 + k. Key 0 is A
            // and key 26 is delete, as updateNameEntry expects.
            int i = (5 + k) * 4;
            Resources.setColor(0x666666);
            Resources.drawRect(r[i], r[i + 1], r[i + 2] - 2, r[i + 3] - 2);
            drawText(textBanks[1], 0, k == 26 ? "<" : String.valueOf((char) ('A' + k)), r[i] + (r[i + 2] >> 1),
                    r[i + 1] + (r[i + 3] >> 1), 3);
        }
    }

    final String scrollText()
    {
        // Row 22 shows the first help text; every other row shows the next one.
        return Resources.getString(HOW_TO_PLAY + (top() == 22 ? 0 : 1));
    }

    /** A scrolling page moves by 16 lines; drawPopup draws from line page * 16. */
    final int scrollPages()
    {
        short[] lines = textBanks[1].wrapText(scrollText(), 620);
        // lines[0] holds the number of wrapped lines, and pages round up. For example, 40 lines
        // give (40 + 15) / 16 = 3 pages, and no text still gives one page.
        return Math.max(1, (lines[0] + 15) / 16);
    }

    /** A paged help section: its heading, the page's text and the next button. */
    final void drawPages() throws Exception
    {
        drawScreenTitle();
        // Up to four children are read. Child 0 is the heading, child 2 the page text, and child 3
        // the button label.
        int[] rows = new int[4];
        for (int i = 0; i < screenCount; i++)
            rows[i] = child(i);
        int centerX = Resources.screenWidth() >> 1;
        drawText(textBanks[2], 3, describeEntry(rows[0]), centerX, 70, 17);
        drawTextBox(textBanks[1], 0, describeEntry(rows[2]), centerX, 190, Resources.screenWidth() - 40, 180, 0, 3);
        drawMenuText(Resources.getString(rooms[rows[3]][1]), 314, 1, false);
    }

    final void drawMap() throws Exception
    {
        drawScreenTitle();
        int centerX = Resources.screenWidth() >> 1;
        // The ladder draws every rung, numbered from 1, with rungs past ladderStep in style 2.
        // Other modes draw entries 1 to mapHigh with venue names from text 186 onwards.
        int low = gameSettings[4] == 2 ? 0 : 1;
        int high = gameSettings[4] == 2 ? screenCount - 1 : mapHigh();
        for (int i = low; i <= high; i++)
        {
            // Each entry is placed at a part offset of sheet 3, shifted by firstMatch, around the
            // screen's center.
            int x = screenBanks[3].partX(0, i + firstMatch) + centerX - 54;
            int y = screenBanks[3].partY(0, i + firstMatch) + halfHeight;
            String name = gameSettings[4] == 2 ? String.valueOf(i + 1) : Resources.getString(186 + i - 1);
            drawText(textBanks[1], i == mapSelection ? 1 : i > ladderStep && gameSettings[4] == 2 ? 2 : 0, name, x, y, 3);
        }
        String name = gameSettings[4] == 2 ? String.valueOf(mapSelection + 1) : Resources.getString(186 + mapSelection - 1);
        drawText(textBanks[2], 1, name, centerX, 300, 3);
        // An arrow shows only on a side where the selection can still move.
        if (mapSelection > mapLow())
            drawText(textBanks[2], 3, "<", 40, 195, 3);
        if (mapSelection < mapHigh())
            drawText(textBanks[2], 3, ">", Resources.screenWidth() - 40, 195, 3);
    }

    final void drawTable(Graphics g) throws Exception
    {
        paint();
        // The two-player table has no scene, as PokerCanvas.drawBackground draws it.
        if (!gameState.twoPlayers)
            renderFront();
        if (hideOverlay || currentScreen != -1)
        {
            drawMenu();
            return;
        }
        // During the opening transition nothing else is drawn over the table.
        if (roundStage == 1)
        {
            animateTransition(true);
            return;
        }
        drawCommunityCards();
        if (roundStage >= 3 && roundStage <= 10)
        {
            // Face-up cards also appear while holdPressed is set. The two extra cards are hidden
            // once the player folds or the hand is over.
            boolean faceUp = peeking || holdPressed;
            drawPlayerCards(450, 305, faceUp, faceUp ? 1 : 0);
            if (faceUp && !human.hasFolded() && !gameState.handOver)
            {
                GameFlags.drawCard(g, human.cards[0], 0, 420, 290);
                GameFlags.drawCard(g, human.cards[1], 0, 450, 290);
            }
        }
        drawChipAmounts();
        // After a hand won by a fold, no showdown title.
        if (gameState.stage >= 3 && (gameState.stage < 6 || gameState.getHandName() != null))
            drawStageTitle();
        drawHint();
        // The opponent's animation is drawn only on a table with an opponent and an animator.
        if (animator != null && opponent != null)
            updateAnimation(Resources.screenWidth() >> 1, 150, Resources.frameDelta);
        if ((roundStage == 8 || roundStage == 9) && gameState.currentPlayer() != human)
            drawBanner(Resources.frameDelta);
        // The statistics screens cover the HUD; results are drawn over it.
        if (roundStage != 16 && roundStage != 18)
            drawHud();
        if (roundStage == 16)
            drawScoreTable();
        else if (roundStage == 18)
            drawChart();
        else if (roundStage == 13 || roundStage == 14)
            drawResultScreen();
    }
}
