/**
 * Runs the poker table's intro sequence, the human's betting input, stepwise resource loading,
 * menu navigation, profile slots, statistics and a particle effect, all through fields shared with
 * PokerCanvas. In the intro, setState resets a state's fields, animateTransition slides the dialog
 * and panels each frame and sets drawDone when a slide ends, and updateState reads drawDone and
 * timers to pick the next state. handleInput either adjusts a bet directly or schedules a substate
 * that tickScheduledState applies once its countdown runs out, while drawHud paints the matching
 * labels. Loaders take one numbered step per call, and unloadGame frees what they load.
 */
public abstract class GameScreen2 extends PokerCanvas
{
	/**
	 * Left and right panel edges: state 4 moves them toward the screen centre and state 6 back out
	 * to 0 and screenWidth, 80 pixels per frame.
	 */
	int leftPanelX;
	int rightPanelX;
	/**
	 * Top of the scrolling row list in state 5; setState(5) and drawRowList put it an eighth of
	 * the screen above the bottom, and animateTransition moves it up 70 per frame.
	 */
	int listY;
	/**
	 * Index in gameState.players where advanceItem resumes its scan; 0 means no opponent has been
	 * picked in this walk yet.
	 */
	int slotIndex;
	/**
	 * Stage of the state-5 list, described in animateTransition; updateState moves it out of hold
	 * stages 1 and 4 after 8500 ms.
	 */
	int listPhase;
	/**
	 * Kind of the opponent whose panel is showing, set by advanceItem and passed to drawScene.
	 */
	int itemKind;
	/**
	 * When pendingFlag is off, drawHud maps values 1 to 5 to icon frames 1, 4, 2, 3, 5; any other
	 * value leaves frame 0 or the blink.
	 */
	static int iconIndex = 0;
	public static int frameCounter = 0;
	/**
	 * Set by drawHud while the bet screen (substate 1) draws and cleared after each icon paint, so
	 * the blink in one call depends on the substate of the previous call.
	 */
	public static boolean blinkOn = false;
	/**
	 * Read by enterScreen for kind-6 children when inputBuffer is empty: true makes the selection
	 * group -1.
	 */
	boolean skipPrompt;
	/**
	 * matchCount and firstMatch are filled by countMatchingItems; firstMatch shifts the part index
	 * layoutCurrentMenu reads and is -1 when no part matched.
	 */
	static int matchCount;
	static int firstMatch;
	static int scrollOffset;
	/**
	 * Half the screen height, cached by countMatchingItems and added to menuY.
	 */
	static int halfHeight;
	/**
	 * Menu anchor derived in layoutCurrentMenu from the selected part of screenBanks[3] frame 0.
	 */
	int menuX;
	int menuY;
	int spareWidth;
	int altBase;
	/**
	 * subIndex and subCounter are reset by resetScrollState; scrollStep is zeroed by
	 * layoutCurrentMenu in mode 2.
	 */
	int subIndex;
	int subCounter;
	int scrollStep;
	int selectedCount;
	/**
	 * 64 packed particle ints, allocated by initParticles and refilled by resetParticles.
	 */
	int[] particles;

	/**
	 * Scans players from slotIndex for the next seat that is not empty and not of kind 11, 12 or
	 * 13; on a hit it stores the kind, moves slotIndex past the seat and enters state 4 so the
	 * panels slide in. Returns false, with slotIndex left as it was, when no such seat remains,
	 * which makes updateState end the walk through state 7.
	 */
	final boolean advanceItem()
	{
		Item[] items = super.gameState.players;

		for (int i = this.slotIndex; i < items.length; ++i) {
			byte kind;
			if (!((items[i] == null)
					|| ((kind = items[i].kind) == 13)
					|| (kind == 11)
					|| (kind == 12))) {
				// Storing i + 1 lets the next call continue after this seat instead of finding it
				// again.
				this.slotIndex = i + 1;
				this.itemKind = kind;
				setState((byte) 4, null);

				return true;
			}
		}

		return false;
	}

	/**
	 * Called twice per intro. The first call (slotIndex 0) checks that an opponent exists:
	 * advanceItem enters state 4, but state 1 replaces it at once so the info text shows first,
	 * and with no opponent the dialog slides out through state 3. The second call comes from
	 * updateState once the text has shown for 2500 ms and reaches the reset below.
	 */
	public final void advanceOrReset()
	{
		if (this.slotIndex == 0) {
			if (advanceItem()) {
				// Mode 2 (gameSettings[4] == 2) shows string 1, every other mode string 2.
				if (super.gameSettings[4] != 2) {
					setState((byte) 1, Resources.getString(2));
					return;
				}
				setState((byte) 1, Resources.getString(1));
				return;
			}

			setState((byte) 3, null);
			return;
		}

		// Rescanning from 0 finds the same first opponent again, this time leaving state 4 in
		// place so its panel slides in.
		this.slotIndex = 0;
		advanceItem();
	}

	/**
	 * Advances the intro state machine one frame from the drawDone flag and timers kept by
	 * animateTransition and setState. Returns false when key 19 is read, which also jumps to state
	 * 7 and clears selection group 4, or when state 3 has finished sliding out; otherwise flushes
	 * Resources and returns true.
	 */
	public final boolean updateState()
	{
		PokerCanvas.lastKey = Resources.pollKey();
		if (PokerCanvas.lastKey == 19) {
			setState((byte) 7, null);
			PokerCanvas.setSelection(4, -1);
			return false;
		}
		switch (super.state)
		{
		// States: 0 dialog slides in, 1 shows infoText, 3 dialog slides out, 4 panels slide in, 5
		// row list, 6 panels slide out, 7 leaves through 3.
		case 0:
			if (super.drawDone)
				setState((byte) 1, super.infoText);
			break;
		case 1:
			// frameDelta is summed each frame, so the info text stays for just over 2500 ms of
			// frame time before the panels start.
			super.screenTimer += Resources.frameDelta;
			if (super.screenTimer > 2500) {
				advanceOrReset();
				break;
			}
			break;
		case 3:
			if (super.drawDone) {
				return false;
			}
			break;
		case 4:
			if (super.drawDone) {
				setState((byte) 5, null);
			}
			break;
		case 5:
			// Only the hold stages count time; after 8500 ms the list moves on to the following
			// stage, which scrolls it out.
			if ((this.listPhase == 1) || (this.listPhase == 4)) {
				super.screenTimer += Resources.frameDelta;

				if (super.screenTimer > 8500) {
					++this.listPhase;
					super.screenTimer = 0;
				}
			}
			if (super.drawDone) {
				setState((byte) 6, null);
			}
			break;
		case 6:
			// After a panel has slid out, the next opponent's panel starts; when none is left the
			// intro ends through states 7 and 3.
			if ((super.drawDone) && 
					(!advanceItem()))
				setState((byte) 7, null);
			break;
		// Falls through into the empty case 2, so state 3 is entered and nothing else happens this
		// frame.
		case 7:
			setState((byte) 3, null);
		case 2:
		}

		Resources.flush();
		return true;
	}

	/**
	 * Per-frame drawing and motion for the intro states; nothing moves while hideOverlay or
	 * PokerCanvas.frozen is set, so a frozen screen also halts the slides. redraw is passed to
	 * drawDialog, which then repaints its background strip first.
	 */
	public final void animateTransition(boolean redraw)
			throws Exception
	{
		if (!(super.hideOverlay) && !(PokerCanvas.frozen ))
		{
			switch (super.state) {
			case 0:
				// offsetY climbs from -80 by 20 per frame, so the dialog needs four frames to
				// reach 0; the frame that finds it at 0 sets drawDone.
				if (super.offsetY < 0) {
					super.offsetY += 20;
					drawDialog(null, redraw);
				}
				else {
					super.offsetY = 0;
					super.drawDone = true;
					drawDialog(null, redraw);
				}
				break;
			case 1:
				drawDialog(super.infoText, redraw);
				break;
			case 3:
				// Mirror of state 0: from 0 down to -80 in four steps, and the last frame sets
				// drawDone without drawing.
				if (super.offsetY > -80) {
					super.offsetY -= 20;
					drawDialog(null, redraw);
				}
				else {
					super.offsetY = -80;
					super.drawDone = true;
				}
				break;
			case 4:
				// Each edge moves 80 per frame and snaps to the centre once it passes it. With
				// screen width 240 the centre is 120: leftPanelX goes 0, 80, 160 then snaps to
				// 120, rightPanelX goes 240, 160, 80 then 120, so drawDone is set on the third
				// frame.
				if (this.leftPanelX < Resources.screenWidth() >> 1)
					this.leftPanelX += 80;
				else
					this.leftPanelX = (Resources.screenWidth() >> 1);
				if (this.rightPanelX > Resources.screenWidth() >> 1)
					this.rightPanelX -= 80;
				else {
					this.rightPanelX = (Resources.screenWidth() >> 1);
				}
				if ((this.rightPanelX == Resources.screenWidth() >> 1) && (this.leftPanelX == Resources.screenWidth() >> 1))
				{
					super.drawDone = true;
				}
				drawScene(this.itemKind);
				break;
			case 5:
				// listPhase runs 0..5: 0 rows scroll in, 1 hold, 2 scroll out, 3 summary scrolls in,
				// 4 hold, 5 scroll out. drawRowList and drawSummaryRow end the scroll-out phases.
				if ((this.listPhase == 0) || (this.listPhase == 3)) {
					int lineHeight = PokerCanvas.textBanks[1].getLineHeight();
					// With screen height 320 and lineHeight 10, the target is 40 + 40 = 80. listY
					// starts at 280 and moves 70 per frame.
					int target = (Resources.screenHeight() >> 3) + (lineHeight << 2);
					if (this.listY > target) {
						this.listY -= 70;
					}
					// The last step can pass the target, so listY is pinned to it before the hold
					// stage begins.
					if (this.listY <= target) {
						this.listY = ((Resources.screenHeight() >> 3) + (lineHeight << 2));
						++this.listPhase;
					}
				}
				// Scroll-out stages keep moving up; drawRowList or drawSummaryRow detect when the
				// text has left the list area and end the stage.
				if ((this.listPhase == 2) || (this.listPhase == 5)) {
					this.listY -= 70;
				}
				drawScene(this.itemKind);
				break;
			case 6:
				// Reverse of state 4: the edges move apart 80 per frame and snap to 0 and
				// screenWidth, after which drawDone is set.
				if (this.leftPanelX > 0)
					this.leftPanelX -= 80;
				else
					this.leftPanelX = 0;
				if (this.rightPanelX < Resources.screenWidth())
					this.rightPanelX += 80;
				else
					this.rightPanelX = Resources.screenWidth();
				if ((this.rightPanelX == Resources.screenWidth()) && (this.leftPanelX == 0))
				{
					super.drawDone = true;
				}
				drawScene(this.itemKind);
			}

			return;
		}
	}

	/**
	 * Paints the bottom dialog: with redraw it first fills the strip from y 260, 100 high, then
	 * draws effectBanks[11] frame 0 shifted by offsetY, and wraps text in a box that starts right
	 * of that frame's width and spans the rest of the screen width.
	 */
	public final void drawDialog(String text, boolean redraw)
			throws Exception
	{
		if (redraw) {
			Resources.setColor(26214);
			Resources.fillRect(0, 260, Resources.screenWidth(), 100);
		}

		PokerCanvas.effectBanks[11].paintFrameOffset(Resources.graphics, 0, super.offsetY, Resources.screenHeight(), 0, 0, 20);

		if (text != null)
			drawWrappedText(text, PokerCanvas.effectBanks[11].getFrameWidth(0), 260, Resources.screenWidth() - PokerCanvas.effectBanks[11].getFrameWidth(0), 100, 0, 3);
	}

	/**
	 * Enters a state after resetting the fields its animation reads; the state number is stored
	 * last. States 2 and 7 reset nothing, and 6 falls through into the empty case 2.
	 */
	public final void setState(byte newState, String text)
	{
		switch (newState) {
		case 0:
			super.infoText = text;
			// Starting at -80 makes state 0 slide the dialog in from its hidden position.
			super.offsetY = -80;
			super.drawDone = false;
			break;
		case 1:
			super.screenTimer = 0;
			super.infoText = text;
			super.offsetY = 0;
			break;
		case 4:
			super.infoText = text;
			this.leftPanelX = 0;
			// Panels start at the screen edges so state 4 can bring them to the centre.
			this.rightPanelX = Resources.screenWidth();
			super.drawDone = false;
			break;
		case 5:
			super.screenTimer = 0;
			this.listPhase = 0;
			// With screen height 320 the list starts at 280, an eighth of the screen above the
			// bottom.
			this.listY = (Resources.screenHeight() - (Resources.screenHeight() >> 3));
			super.drawDone = false;
			break;
		case 3:
			super.needsRedraw = true;
			// Slide-out starts from the rest position, and needsRedraw forces one full repaint.
			super.offsetY = 0;
			super.drawDone = false;
			break;
		case 6:
			super.needsRedraw = true;
			super.drawDone = false;
		case 2:
		}

		super.state = newState;
	}

	/**
	 * Each kind owns five strings from 164 + kind*5: the title here, then the four row texts used
	 * by drawRowList.
	 */
	final void drawItemLabel(int kind)
			throws Exception
	{
		int lineHeight = PokerCanvas.textBanks[1].getLineHeight();
		int gap = PokerCanvas.textBanks[1].getSpacing();
		// x starts three line heights left of rightPanelX and adds a third of the distance from
		// there to the right screen edge: with width 240, rightPanelX 120 and lineHeight 10 the
		// base is 90, the remainder 150, and x is 140.
		int x = this.rightPanelX - lineHeight * 3 + (Resources.screenWidth() - (this.rightPanelX - lineHeight * 3)) / 3;

		drawTextBox(PokerCanvas.textBanks[1], 3, Resources.getString(164 + kind * 5), x, (Resources.screenHeight() >> 3) + gap, Resources.screenWidth() >> 1, (Resources.screenHeight() << 1) / 3, 0, 17);
	}

	/**
	 * Draws the four row labels (strings 160 to 163) with this kind's row texts, starting one line
	 * below listY, and moves listPhase on once the whole list has scrolled above the list top.
	 */
	final void drawRowList(int kind)
			throws Exception
	{
		int lineHeight = PokerCanvas.textBanks[1].getLineHeight();
		int gap = PokerCanvas.textBanks[1].getSpacing();
		int y = this.listY + lineHeight;

		int x = this.rightPanelX - (lineHeight << 1);
		for (int row = 1; row < 5; ++row) {
			PokerCanvas.drawText(PokerCanvas.textBanks[1], 3, Resources.getString(159 + row), x, y, 20);

			// y is advanced inside the call, so each text box sits one line pitch below its label.
			drawTextBox(PokerCanvas.textBanks[1], 0, Resources.getString(164 + kind * 5 + row), x + lineHeight, y = y + (lineHeight + gap), (Resources.screenWidth() >> 1) + lineHeight, (Resources.screenHeight() << 1) / 3, 0, 20);

			// After each row y skips textWidths[0] line pitches before the next label.
			y += (lineHeight + gap) * super.textWidths[0];
		}

		// Once even the bottom of the list is above the list top, stage 2 ends: listPhase becomes
		// 3 and listY returns to its start so the summary scrolls in from below.
		if (y < (Resources.screenHeight() >> 3) + (lineHeight << 2)) {
			++this.listPhase;
			this.listY = (Resources.screenHeight() - (Resources.screenHeight() >> 3));
		}
	}

	/**
	 * Draws the kind's summary text (string 219 + kind) centred in a box half a screen wide plus
	 * one line pitch, and once it has scrolled above the list top advances listPhase and sets
	 * drawDone, which updateState turns into state 6.
	 */
	final void drawSummaryRow(int kind)
			throws Exception
	{
		int lineHeight = PokerCanvas.textBanks[1].getLineHeight();
		int gap = PokerCanvas.textBanks[1].getSpacing();
		int y = this.listY + lineHeight;

		int x = this.rightPanelX - (lineHeight << 1);

		int textWidth = (Resources.screenWidth() >> 1) + lineHeight + gap;
		int textHeight = (Resources.screenHeight() << 1) / 3;
		drawTextBox(PokerCanvas.textBanks[1], 0, Resources.getString(219 + kind), x + (textWidth >> 1), y, textWidth, textHeight, 0, 17);

		// The bottom of the summary is taken as textWidths[0] + 1 line pitches below y.
		y += (lineHeight + gap) * (super.textWidths[0] + 1);
		if (y < (Resources.screenHeight() >> 3) + (lineHeight << 2)) {
			++this.listPhase;
			super.drawDone = true;
		}
	}

	/**
	 * Paints the kind's portrait frame 0 with its centre on the right screen edge, two line
	 * heights below the top eighth of the screen; portraitBanks[kind] must already be filled by
	 * loadPhaseStep step 3.
	 */
	static void drawPanelIcon(int kind)
			throws Exception
	{
		PokerCanvas.portraitBanks[kind].getFrameHeight(0);
		int lineHeight = PokerCanvas.textBanks[1].getLineHeight();
		PokerCanvas.portraitBanks[kind].paintFrame(Resources.graphics, 0, Resources.screenWidth() - (PokerCanvas.portraitBanks[kind].getFrameWidth(0) >> 1), (Resources.screenHeight() >> 3) + (lineHeight << 1), 0);
	}

	/**
	 * Draws the header box that follows rightPanelX: a filled rectangle half the screen wide plus
	 * three line heights and four line heights tall, outlined with and without the strip below it,
	 * then effectBanks[0] frame 1, two uiBanks[4] frame 3 tiles under it and a white and a black
	 * rule running to the right edge. The portrait is added only when twoPlayers is false, kind is
	 * not -1 and below 13, and the state is 5.
	 */
	final void drawHeader(int kind)
			throws Exception
	{
		int lineHeight = PokerCanvas.textBanks[1].getLineHeight();
		int x = this.rightPanelX - lineHeight * 3;
		int y = (Resources.screenHeight() >> 3);
		int headerWidth = (Resources.screenWidth() >> 1) + lineHeight * 3;
		int headerHeight = lineHeight << 2;
		int topH = PokerCanvas.effectBanks[0].getFrameHeight(1);
		int tileWidth = PokerCanvas.uiBanks[4].getFrameWidth(3);
		int bottomH = PokerCanvas.uiBanks[4].getFrameHeight(3);
		Resources.setColor(1326664);
		Resources.fillRect(x, y, headerWidth, headerHeight);

		Resources.setColor(0);
		Resources.drawRect(x, y, headerWidth, headerHeight + topH);
		Resources.drawRect(x, y, headerWidth, headerHeight);

		PokerCanvas.effectBanks[0].setPalette(0);
		PokerCanvas.effectBanks[0].paintFrame(Resources.graphics, 1, x, y + headerHeight, 0);

		PokerCanvas.uiBanks[4].paintFrame(Resources.graphics, 3, x, y + headerHeight + topH, 0);
		PokerCanvas.uiBanks[4].paintFrame(Resources.graphics, 3, x + tileWidth, y + headerHeight + topH, 0);

		Resources.setColor(16777215);
		Resources.drawLine(x + 1, y + headerHeight + 1, Resources.screenWidth(), y + headerHeight + 1);

		Resources.setColor(0);
		Resources.drawLine(x, y + headerHeight + topH + 1, Resources.screenWidth(), y + headerHeight + topH + 1);

		Resources.drawRect(x, y + headerHeight + topH, headerWidth, bottomH);

		if (!super.gameState.twoPlayers && (kind != -1) && (kind < 13) && (super.state == 5))
			drawPanelIcon(kind);
	}

	/**
	 * When twoPlayers is false, draws the left connector: effectBanks[0] frame 0 at leftPanelX
	 * minus three line heights, with two black lines leftW long ending there at the top and bottom
	 * of a topH-high band centred in the bottomH strip. In state 5 it adds the kind's tableBanks
	 * frame 27 over effectBanks[1] at half the header's x.
	 */
	final void drawSideIcons(int kind)
			throws Exception
	{
		int lineHeight = PokerCanvas.textBanks[1].getLineHeight();
		int x = this.rightPanelX - lineHeight * 3;
		int xLeft = this.leftPanelX - lineHeight * 3;
		int y = (Resources.screenHeight() >> 3);
		int headerHeight = lineHeight << 2;
		int leftW = PokerCanvas.effectBanks[0].getFrameWidth(0);
		int topH = PokerCanvas.effectBanks[0].getFrameHeight(0);
		int bottomH = PokerCanvas.effectBanks[0].getFrameHeight(1);

		if (!super.gameState.twoPlayers) {
			PokerCanvas.effectBanks[0].setPalette(0);
			PokerCanvas.effectBanks[0].paintFrame(Resources.graphics, 0, xLeft, y + headerHeight, 0);
			Resources.setColor(0);
			Resources.drawLine(xLeft - leftW, y + headerHeight + (bottomH - topH >> 1) - 1, xLeft, y + headerHeight + (bottomH - topH >> 1) - 1);
			Resources.drawLine(xLeft - leftW, y + headerHeight + (bottomH + topH >> 1) - 1, xLeft, y + headerHeight + (bottomH + topH >> 1) - 1);

			if ((kind != -1) && (kind < 13) && (super.state == 5)) {
				PokerCanvas.effectBanks[1].paintFrame(Resources.graphics, 0, x >> 1, y + headerHeight + (bottomH >> 1), 0);
				PokerCanvas.tableBanks[0 + kind].paintFrame(Resources.graphics, 27, 0, x >> 1, y + headerHeight + (bottomH >> 1), 0, 0, 0);
			}
		}
	}

	/**
	 * Composes one intro frame: background, header and connector follow the panel positions, and
	 * in state 5 the label plus either the row list (stages 0 to 2) or the summary (3 to 5) are
	 * drawn inside a clip under the header. The dialog frame is painted last, at offset 0, so it
	 * stays on top.
	 */
	final void drawScene(int kind)
			throws Exception
	{
		int lineHeight = PokerCanvas.textBanks[1].getLineHeight();
		int gap = PokerCanvas.textBanks[1].getSpacing();

		drawBackground();

		if (!(super.gameState.twoPlayers ) && (kind != -1) && (kind < 13)) {
			PokerCanvas.portraitBanks[kind].getFrameHeight(0);
			PokerCanvas.portraitBanks[kind].getFrameWidth(0);
			PokerCanvas.portraitBanks[kind].getFrameWidth(0);
		}

		Resources.setClip(0, 0, Resources.screenWidth(), Resources.screenHeight());

		drawHeader(kind);
		drawSideIcons(kind);

		if ((kind != -1) && (kind < 13) && (super.state == 5)) {
			drawItemLabel(kind);

			// The clip starts two line heights left of rightPanelX and just below the header, so
			// rows that scroll above the header are cut off.
			Resources.setClip(this.rightPanelX - (lineHeight << 1), (Resources.screenHeight() >> 3) + (lineHeight << 2) + gap, (Resources.screenWidth() >> 1) + (lineHeight << 1), (Resources.screenHeight() << 1) / 3 - lineHeight * 3 - 16);

			if (this.listPhase < 3)
				drawRowList(kind);
			else {
				drawSummaryRow(kind);
			}
			Resources.setClip(0, 0, Resources.screenWidth(), Resources.screenHeight());
		}

		PokerCanvas.effectBanks[11].paintFrameOffset(Resources.graphics, 0, 0, Resources.screenHeight(), 0, 0, 20);
	}

	/**
	 * Queues substate nextState with argument nextArg for tickScheduledState. totalBet is zeroed
	 * because tickScheduledState counts it down as a timer, so the change applies on the first
	 * tick with a positive frameDelta.
	 */
	public final void scheduleState(int nextState, int nextArg)
	{
		super.nextState = nextState;
		super.totalBet = 0;
		super.nextArg = nextArg;
	}

	public static boolean isAvailable()
	{
		return true;
	}

	/**
	 * Runs while a substate change is queued: counts totalBet down by frameDelta and, once it
	 * drops below 0, switches subState to the queued value, reloads hit regions 16, applies
	 * nextArg and clears the queue with nextState -1. Returns false when the human's action is
	 * settled, which handleInput passes on; before the timer runs out it only asks for a redraw
	 * and returns true.
	 */
	public final boolean tickScheduledState()
	{
		boolean keepGoing = true;

		super.totalBet -= Resources.frameDelta;

		if (super.totalBet < 0) {
			PokerCanvas.idleTime = 0;

			super.subState = (byte)super.nextState;
			loadHitRegions(16);
			switch (super.subState) {
			// Substate 0 with argument 1 ends the turn with the action already set; any other
			// argument takes choice 1 as the action unless that choice is 5.
			case 0:
				if (super.nextArg != 1) {
					byte choice = super.human.getChoice(1);

					if (choice != 5) {
						super.human.action = (choice);
						if (choice == 2) {
							int remaining = super.gameState.currentBet - super.human.roundBet;

							int available = super.human.getChips();

							// The owed amount is capped by the stack: currentBet 100, roundBet 40
							// and 50 chips give remaining 60 and a bet of 50.
							int amount = (remaining > available) ? available : remaining;

							super.human.betAmount = (amount);
						}

						keepGoing = false;
					}

					super.needsRedraw = true;
				}
				else {
					keepGoing = false;
				}
				break;
			case 1:
				// Argument 4 ends the turn with the bet as adjusted, argument 1 resets the bet to
				// the minimum raise total, and any other sets forcedBet.
				if (super.nextArg == 4) {
					keepGoing = false;
				}
				else if (super.nextArg != 1) {
					// A short stack bets what it has: 30 chips against forcedBet 40 gives
					// betAmount 30.
					if (super.human.getChips() - super.gameState.forcedBet >= 0)
						super.human.betAmount = (super.gameState.forcedBet);
					else {
						super.human.betAmount = (super.human.getChips());
					}
				}
				else {
					// Minimum raise total still to put in, capped by the stack.
					int limit = super.gameState.currentBet - super.human.roundBet + super.gameState.minRaise;

					if (super.human.getChips() <= limit)
						super.human.betAmount = (super.human.getChips());
					else {
						super.human.betAmount = limit;
					}
					PokerCanvas.setSelection(4, 5);
				}

				super.needsRedraw = true;
				break;
			// Confirm substates start unconfirmed and force their text to be redrawn.
			case 2:
				super.confirming = false;
				super.needsRedraw = true;
				super.textDirty = true;
				break;
			case 3:
				super.confirming = false;
				super.needsRedraw = true;
				super.textDirty = true;
			}

			super.nextState = -1;
		}
		else {
			super.needsRedraw = true;
		}
		return keepGoing;
	}

	/**
	 * Handles the human's keys for one frame and returns false once the action is final. A queued
	 * substate takes priority, an empty stack sets action 5 at once, and when all three choices
	 * are 6 there is nothing to pick. In the checks below a negative keyStates value counts as a
	 * press.
	 */
	public final boolean handleInput() {
		if (super.nextState != -1) {
			return tickScheduledState();
		}
		if (super.human.getChips() <= 0) {
			super.human.action = (5);
			return false;
		}

		byte first = super.human.getChoice(0);
		byte second = super.human.getChoice(1);
		byte third = super.human.getChoice(2);

		if ((first == 6) && (second == 6) && (third == 6))
			return false;
		switch (super.subState) {
		case 0:
			// Keys 1 or 8 go to the bottom of this case, which opens confirm substate 2 when
			// choice 0 is not 6, saving the current substate to return to.
			if ((Resources.keyStates[1] >= 0) && (Resources.keyStates[8] >= 0)) {
				// Keys 3/10 count only while holdCounter is 0, so a hold carried over from the bet
				// screen does not fire here.
				if (((Resources.keyStates[3] >= 0) && (Resources.keyStates[10] >= 0) && (Resources.keyStates[3] != 1) && (Resources.keyStates[10] != 1)) || (PokerCanvas.holdCounter != 0))
				{
					// With neither 4 nor 12, keys 2/14 choose action 4: with nothing owed it goes
					// through confirm substate 3, otherwise it ends the turn through substate 0
					// with argument 1.
					if ((Resources.keyStates[4] >= 0) && (Resources.keyStates[12] >= 0) && (Resources.keyStates[4] != 1) && (Resources.keyStates[12] != 1))
					{
						if ((Resources.keyStates[2] >= 0) && (Resources.keyStates[14] >= 0)) {
							break;
						}
						super.human.action = (4);
						if (super.gameState.currentBet - super.human.roundBet == 0) {
							scheduleState(3, 1);
							break;
						}
						scheduleState(0, 1);
						break;
					}
					// Keys 4/12 open the bet screen when choice 0 is 0 or 1, starting at the
					// minimum raise total, or at the whole stack as action 5 when the stack is no
					// larger.
					PokerCanvas.idleTime = 0;
					if ((first == 0) || (first == 1)) {
						int limit = super.gameState.currentBet - super.human.roundBet + super.gameState.minRaise;

						if (super.human.getChips() <= limit) {
							super.human.action = (5);
							super.human.betAmount = (super.human.getChips());
						} else {
							super.human.action = (first);
							super.human.betAmount = limit;
						}
						super.subState = 1;
						// raiseAmount stores the minimum total shown at the foot of the bet screen.
						super.raiseAmount = (limit + super.human.committed);
						loadHitRegions(16);
						// holdCounter -1 blocks bet stepping in substate 1 until the arrow keys
						// are released, which resets it to 0 at the end of this method.
						PokerCanvas.holdCounter = -1;
						PokerCanvas.setSelection(4, 5);
					}
					super.needsRedraw = true;
					break;
				}
				// Keys 3/10 take choice 1 after the queued delay (argument 2).
				if (second != 6) {
					scheduleState(super.subState, 2);
				}
				break;
			}
			if (first != 6) {
				super.prevSubState = super.subState;
				scheduleState(2, 0);
			}
			break;
		// Bet screen: keys 3/10 lower and 4/12 raise the bet by a step that grows the longer a key
		// is held.
		case 1:
			{
				if (((Resources.isKeyHeld(3)) || (Resources.isKeyHeld(10)) || (Resources.isKeyHeld(4)) || (Resources.isKeyHeld(12))) && (PokerCanvas.holdCounter >= 0)) {
					++PokerCanvas.holdCounter;
				}
				// The longer the key is held, the larger the bet step
				int step;
				// With bigBlind 20, counts 10..19 step 20, 20..39 step 40, 40..79 step 80, and 80
				// or more step 160. Below 10 the step is smallBlind.
				if (PokerCanvas.holdCounter < 10) {
					step = super.gameState.smallBlind;
				} else if (PokerCanvas.holdCounter < 20) {
					step = super.gameState.bigBlind;
				} else if (PokerCanvas.holdCounter < 40) {
					step = super.gameState.bigBlind << 1;
				} else if (PokerCanvas.holdCounter < 80)
					step = super.gameState.bigBlind << 2;
				else {
					step = super.gameState.bigBlind << 3;
				}

				// Keys 3/10 fire on a press or on every fourth count of a hold (low two bits 0); a
				// press restarts holdCounter so the step drops back to smallBlind.
				if ((((Resources.keyStates[3] != 0) && ((Resources.keyStates[3] < 0) || ((Resources.keyStates[3] & 0x3) == 0))) || ((Resources.keyStates[10] != 0) && ((Resources.keyStates[10] < 0) || ((Resources.keyStates[10] & 0x3) == 0)))) && (PokerCanvas.holdCounter >= 0)) {
					if ((Resources.keyStates[3] < 0) || (Resources.keyStates[10] < 0)) {
						PokerCanvas.holdCounter = 0;
					}
					Resources.clearKeys();

					PokerCanvas.idleTime = 0;

					int limit = super.gameState.currentBet - super.human.roundBet + super.gameState.minRaise;

					// Lowering stops at the minimum raise total: with limit 300, bet 340 and step
					// 40 the bet snaps to 300, and one more press at 300 leaves the bet screen
					// through confirmSelection.
					if (super.human.betAmount - step > limit)
						super.human.adjustBet(-step);
					else if (super.human.betAmount == limit)
						confirmSelection();
					else {
						super.human.betAmount = limit;
					}
					super.needsRedraw = true;
				}
				else if ((((Resources.keyStates[4] != 0) && ((Resources.keyStates[4] < 0) || ((Resources.keyStates[4] & 0x3) == 0))) || ((Resources.keyStates[12] != 0) && ((Resources.keyStates[12] < 0) || ((Resources.keyStates[12] & 0x3) == 0)))) && (PokerCanvas.holdCounter >= 0))
				{
					if ((Resources.keyStates[4] < 0) || (Resources.keyStates[12] < 0)) {
						PokerCanvas.holdCounter = 0;
					}
					Resources.clearKeys();

					PokerCanvas.idleTime = 0;
					int limit = super.gameState.currentBet - super.human.roundBet + super.gameState.maxRaise;
					// Raising is capped by the maximum raise total and the stack: with limit 300,
					// bet 280, step 40 and 1000 chips the bet snaps to 300, while a step that
					// reaches the stack moves all chips in.
					if ((super.human.betAmount + step < limit) && (super.human.betAmount + step < super.human.getChips()))
						super.human.adjustBet(step);
					else if (super.human.betAmount + step < super.human.getChips())
						super.human.betAmount = limit;
					else {
						super.human.betAmount = super.human.getChips();
					}
					super.needsRedraw = true;
				} else if ((Resources.keyStates[1] >= 0) && (Resources.keyStates[8] >= 0)) {
					if ((Resources.keyStates[2] >= 0) && (Resources.keyStates[14] >= 0)) {
						if ((Resources.keyStates[5] >= 0) && (Resources.keyStates[11] >= 0)) {
							if (Resources.keyStates[19] < 0) {
								confirmSelection();
							}
						} else {
							scheduleState(1, 4);
						}
					} else {
						scheduleState(1, 1);
					}
				} else {
					// Keys 1/8 act only when forcedBet exceeds both blinds together and reaches
					// the minimum raise total; the bet then becomes forcedBet after the delay.
					int limit = super.gameState.currentBet - super.human.roundBet + super.gameState.minRaise;
					if ((super.gameState.forcedBet > super.gameState.bigBlind + super.gameState.smallBlind) && (super.gameState.forcedBet >= limit)) {
						scheduleState(1, 0);
					}
				}

				// Key 6 sets holdPressed while down and clears it on release, redrawing both
				// times.
				if (Resources.isKeyPressed(6)) {
					PokerCanvas.idleTime = 0;
					super.holdPressed = true;
					super.needsRedraw = true;
					break;
				}
				if ((Resources.isKeyReleased(6)) && (super.holdPressed)) {
					super.holdPressed = false;
					super.needsRedraw = true;
				}
				break;
			}
		// Confirm screens: keys 1/8/2/14 toggle the answer and keys 5/11 apply it. A yes here
		// moves the whole stack in as action 5; a no returns to the substate saved when the screen
		// opened.
		case 2:
			if ((Resources.keyStates[1] >= 0) && (Resources.keyStates[8] >= 0) && (Resources.keyStates[2] >= 0) && (Resources.keyStates[14] >= 0))
			{
				if ((Resources.keyStates[5] >= 0) && (Resources.keyStates[11] >= 0))
				{
					break;
				}
				if (super.confirming) {
					super.human.betAmount = (super.human.getChips());
					super.human.action = (5);
					return false;
				}
				super.nextState = -1;
				super.subState = super.prevSubState;
				super.needsRedraw = true;
				loadHitRegions(16);
				break;
			}
			super.confirming = (!super.confirming);
			super.textDirty = true;
			break;
		// Substate 3 confirms the action 4 chosen in substate 0; a yes ends the turn and a no
		// returns to substate 0.
		case 3:
			if ((Resources.keyStates[1] >= 0) && (Resources.keyStates[8] >= 0) && (Resources.keyStates[2] >= 0) && (Resources.keyStates[14] >= 0))
			{
				if ((Resources.keyStates[5] >= 0) && (Resources.keyStates[11] >= 0))
				{
					break;
				}
				if (super.confirming)
					return false;
				super.nextState = -1;
				super.subState = 0;
				super.needsRedraw = true;
				loadHitRegions(16);
				break;
			}
			super.confirming = (!super.confirming);
			super.textDirty = true;
			break;
		default:
			break;
		}
		// Releasing any arrow key resets holdCounter, which restarts the step size and lifts the
		// -1 block set when the bet screen opened.
		if ((Resources.isKeyReleased(3)) || (Resources.isKeyReleased(10)) || (Resources.isKeyReleased(4)) || (Resources.isKeyReleased(12)))
		{
			PokerCanvas.holdCounter = 0;
		}
		return true;
	}

	/**
	 * Leaves the bet screen: takes choice 1 as the action with the amount still owed, not capped
	 * by the stack here, and returns to substate 0 with selection group 4 cleared.
	 */
	public final void confirmSelection()
	{
		super.human.action = (super.human.getChoice(1));
		super.human.betAmount = (super.gameState.currentBet - super.human.roundBet);
		super.subState = 0;
		super.needsRedraw = true;
		PokerCanvas.setSelection(4, -1);
		loadHitRegions(16);
	}

	/**
	 * Paints the human's control area for the current substate. Nothing is drawn during
	 * hideOverlay, a modal or round stages 13 to 15, and the icon, the substate-0 labels and the
	 * bet screen are painted only when needsRedraw is set.
	 */
	public final void drawHud()
			throws Exception
	{
		Buffer headerSprite = PokerCanvas.effectBanks[2];
		Buffer iconSprite = PokerCanvas.effectBanks[9];
		Buffer labelSprite = PokerCanvas.textBanks[0];
		Buffer valueSprite = PokerCanvas.textBanks[1];

		if ((super.hideOverlay) || 
				(super.modal ) || 
				(super.roundStage ) == 15 || 
				(super.roundStage ) == 13 || 
				(super.roundStage ) == 14)
		{
			return;
		}
		labelSprite.setPalette(0);
		if (super.needsRedraw) {
			int flash = PokerCanvas.getFlashPhase();
			// While pendingFlag is set the icon alternates every two pendingFrames between frame 0
			// and the frame for the flash phase, where phases 5 to 9 map to frames 1, 4, 2, 3, 5.
			if (PokerCanvas.pendingFlag) {
				int iconId = 0;
				if (flash == 5)
					iconId = 1;
				else if (flash == 6)
					iconId = 4;
				else if (flash == 7)
					iconId = 2;
				else if (flash == 8)
					iconId = 3;
				else if (flash == 9) {
					iconId = 5;
				}
				if (PokerCanvas.pendingFrames % 4 < 2)
					iconSprite.paintFrameOffset(Resources.graphics, 0, 89, 268, 0, 0, 0);
				else
					iconSprite.paintFrameOffset(Resources.graphics, iconId, 89, 268, 0, 0, 0);
			}
			else
			{
				int iconId = 0;
				if (iconIndex == 1)
					iconId = 1;
				else if (iconIndex == 2)
					iconId = 4;
				else if (iconIndex == 3)
					iconId = 2;
				else if (iconIndex == 4)
					iconId = 3;
				else if (iconIndex == 5) {
					iconId = 5;
				}
				else if (blinkOn)
				{
					// With no iconIndex, a blink left on by the previous call shows frame 0 on
					// every fifth frameCounter value and frame 5 otherwise; without it frame 0
					// stays.
					if (frameCounter % 5 == 0) {
						iconId = 0;
					}
					else
						iconId = 5;
				}
				iconSprite.paintFrameOffset(Resources.graphics, iconId, 89, 268, 0, 0, 0);
			}
		}
		// Cleared here and set again only in substate 1, so the blink runs only while the bet
		// screen is drawn.
		blinkOn = false;
		switch (super.subState) {
		case 0:
			if (super.human.getChips() <= 0) {
				return;
			}
			if (super.needsRedraw) {
				byte[] choices = super.human.choices;

				// Up to four labels: string 15 at (89, 198) and choice 0's name at (156, 267) for
				// choice 0, choice 1 at (27, 270) with the owed amount when it is 2, and choice 2
				// at (92, 340).
				if ((choices[0] != 6) && (isAvailable())) {
					String text = Resources.getString(15);

					labelSprite.drawString(Resources.graphics, text, 89, 198, 3);
				}

				if (((choices[0] == 0) || (choices[0] == 1)) && (isAvailable())) {
					String text = Resources.getString(10 + choices[0]);

					labelSprite.drawString(Resources.graphics, text, 156, 267, 3);
				}

				if (choices[1] != 6) {
					String text = Resources.getString(10 + choices[1]);

					if (choices[1] == 2) {
						if (isAvailable()) {
							// Shows the amount still owed, capped by the stack, as tickScheduledState
							// bets it.
							int remaining = super.gameState.currentBet - super.human.roundBet;

							int available = super.human.getChips();

							int amount = (remaining > available) ? available : remaining;

							labelSprite.drawString(Resources.graphics, text, 27, 270, 33);

							valueSprite.drawString(Resources.graphics, PokerCanvas.formatAmount(amount), 27, 270, 17);
						}
					}
					else if (isAvailable()) {
						labelSprite.drawString(Resources.graphics, text, 27, 270, 3);
					}
				}

				if ((choices[2] != 6) && (isAvailable())) {
					String text = Resources.getString(10 + choices[2]);

					labelSprite.drawString(Resources.graphics, text, 92, 340, 3);
					return;
				}
			}
			break;
		case 1:
			if (super.needsRedraw) {
				blinkOn = true;
				// The bet screen shows the total bet (betAmount plus committed), arrows that hide
				// at the minimum and at the stack, and the minimum total raiseAmount at the foot.
				int limit = super.gameState.currentBet - super.human.roundBet + super.gameState.minRaise;

				String text = Resources.getString(16);
				String minimumText = Resources.getString(18);
				Resources.getString(21);

				Resources.getString(19);

				String amountText = PokerCanvas.formatAmount(super.human.betAmount + super.human.committed);

				text.toUpperCase();

				// Uses the same forcedBet test as keys 1/8 in handleInput, so the title appears
				// only when those keys have an effect.
				if ((super.gameState.forcedBet > super.gameState.bigBlind + super.gameState.smallBlind) && (super.gameState.forcedBet >= limit) && (isAvailable()))
				{
					labelSprite.drawString(Resources.graphics, text, 89, 198, 3);
				}
				if ((isAvailable())) {
					valueSprite.drawString(Resources.graphics, amountText, 89, 264, 3);

					valueSprite.updateStringSize(amountText);
				}

				int rowY;
				// Totals of 10000 or more lift the arrow row by the height of the arrow frame.
				if (super.human.betAmount + super.human.committed >= 10000)
					rowY = 270 - headerSprite.getFrameHeight(5);
				else {
					rowY = 270;
				}
				// At the minimum the left arrow is replaced by uiBanks[4] frame 4, and the right
				// arrow is left out once the bet equals the stack.
				if (super.human.betAmount != limit) {
					headerSprite.paintFrame(Resources.graphics, 6, 27, rowY, 0);
				} else {
					PokerCanvas.uiBanks[4].paintFrame(Resources.graphics, 4, 37, rowY, 0);
				}

				if (super.human.betAmount != super.human.getChips()) {
					headerSprite.paintFrame(Resources.graphics, 5, 149, rowY, 0);
				}

				if ((isAvailable())) {
					labelSprite.drawString(Resources.graphics, minimumText, 92, 340, 33);

					valueSprite.drawString(Resources.graphics, PokerCanvas.formatAmount(super.raiseAmount), 92, 340, 17);
					return;
				}
			}

			break;
		case 4:
			if ((isAvailable())) {
				labelSprite.drawString(Resources.graphics, super.labels[2], 156, 267, 3);
				break;
			}
			break;
		case 3:
			drawConfirm(Resources.getString(37), Resources.getString(85), Resources.getString(86), super.confirming);
			return;
		case 2:
			drawConfirm(Resources.getString(38), Resources.getString(85), Resources.getString(86), super.confirming);
			return;
		}
	}

	public static void resetCounters() {
		PokerCanvas.resetCount = 0;
		PokerCanvas.resetFlag = false;
	}

	protected final void onReleased()
	{
		super.onReleased();
	}

	/**
	 * Rebuilds the menu stack from root screen 0 for a page and enters its top: page 3 gives [0,
	 * 3], page 39 gives [0, 2, 39], page 1 gives [0, 1] plus 39 in menuMode 1; any other page
	 * resets to the root alone.
	 */
	final void pushMenuPage(int page) {
		switch (page) {
		case 3:
			super.screenIndex = 0;
			super.screenState[(super.screenIndex++)] = 0;
			super.screenState[super.screenIndex] = 3;
			enterScreen(super.screenState[super.screenIndex]);
			break;
		case 1:
			super.screenIndex = 0;
			super.screenState[(super.screenIndex++)] = 0;
			super.screenState[super.screenIndex] = 1;

			int count = countUnlocked() + 1;

			// countUnlocked counts at most screenTable.length rules, so count ≤ screenTable.length
			// holds only while at least one rule is still locked.
			if ((super.menuMode == 1) && (count <= PokerCanvas.screenTable.length)) {
				++super.screenIndex;
				super.screenState[super.screenIndex] = 39;
			}
			enterScreen(super.screenState[super.screenIndex]);
			break;
		case 39:
			super.screenIndex = 0;
			super.screenState[(super.screenIndex++)] = 0;
			super.screenState[(super.screenIndex++)] = 2;
			super.screenState[super.screenIndex] = 39;
			enterScreen(super.screenState[super.screenIndex]);
			break;
		default:
			resetAndPush(0);
		}
	}

	/**
	 * Replaces the top of the menu stack, clears its argument and pendingKey, and enters it. In
	 * Resources state 16 screen 57 also draws its popup clipped to y 100 to 280; hit regions 16
	 * stay there for a type-17 screen, and otherwise the dialog timer restarts with hit regions 9.
	 */
	final void replaceScreen(int screen)
	{
		super.screenState[super.screenIndex] = screen;
		super.screenArgs[super.screenIndex] = 0;
		super.pendingKey = -1;
		enterScreen(screen);

		if ((screen == 57) && (Resources.currentState == 16)) {
			Resources.setClip(0, 100, Resources.screenWidth(), 180);
			drawPopup();
			Resources.setClip(0, 0, Resources.screenWidth(), Resources.screenHeight());
		}
		if ((Resources.currentState == 16) && (super.currentScreen == 17)) {
			loadHitRegions(16);
		} else {
			PokerCanvas.dialogTimer = 0;
			loadHitRegions(9);
		}
	}

	/**
	 * Collapses the stack to one entry before replacing it.
	 */
	final void resetAndPush(int screen) {
		super.screenIndex = 0;
		replaceScreen(screen);
	}

	/**
	 * mapSelection 0 starts subIndex at 2; any other selection starts it at the number of unlocked
	 * entries in rule mapSelection - 1.
	 */
	final void resetScrollState() {
		if (super.mapSelection == 0)
			this.subIndex = 2;
		else {
			this.subIndex = countUnlockedIn(super.mapSelection - 1);
		}

		this.subCounter = 0;
	}

	/**
	 * Places the cursor on the first child of the current screen that has text and is not of kind
	 * 2, 3 or 7. If none qualifies the cursor ends equal to screenCount, which enterScreen tests
	 * before reading a child.
	 */
	final void clampCursor() {
		super.screenCursor = 0;
		super.mapSelection = 0;

		// Skip entries that are hidden or not selectable
		while ((super.screenCount > super.screenCursor) && ((PokerCanvas.rooms[PokerCanvas.rooms[super.screenState[super.screenIndex]][6 + super.screenCursor]][1] == -1) || (PokerCanvas.rooms[PokerCanvas.rooms[super.screenState[super.screenIndex]][6 + super.screenCursor]][3] == 2) || (PokerCanvas.rooms[PokerCanvas.rooms[super.screenState[super.screenIndex]][6 + super.screenCursor]][3] == 7) || (PokerCanvas.rooms[PokerCanvas.rooms[super.screenState[super.screenIndex]][6 + super.screenCursor]][3] == 3)))
		{
			++super.screenCursor;
		}
	}

	/**
	 * Mode 2 lists ladderStep + 2 entries with ladderStep selected. Other modes list the unlocked
	 * rules plus one.
	 */
	final void layoutCurrentMenu() {
		super.mapSelection = 0;
		if (super.gameSettings[4] == 2) {
			super.screenCount = (super.ladderStep + 2);
			super.mapSelection = super.ladderStep;
			this.scrollStep = 0;
		} else {
			super.screenCount = (countUnlocked() + 1);
			// Mode 0 selects entry 1; other modes besides 2 select the last entry.
			if (super.gameSettings[4] == 0)
				super.mapSelection = 1;
			else {
				super.mapSelection = (super.screenCount - 1);
			}
			resetScrollState();
		}
		// The anchor follows the screenBanks[3] frame-0 part for the selection, shifted by
		// firstMatch from countMatchingItems, so performLoadStep step 4 must have run first.
		this.menuX = (PokerCanvas.screenBanks[3].partX(0, super.mapSelection + firstMatch) + (Resources.screenWidth() >> 1) - 54);

		this.menuY = (PokerCanvas.screenBanks[3].partY(0, super.mapSelection + firstMatch) + halfHeight);

		scrollOffset = 0;

		SoundManager.play(0, 12, 1, super.soundOn ? 100 : 0, 0);
	}

	/**
	 * rooms rows: [0] screen type, [1] text id, [2] title text, [3] entry kind, [4]/[5]
	 * selection arguments, [6..] child rows.
	 */
	final void enterScreen(int screen) {
		Resources.clearKeys();
		PokerCanvas.holdCounter = 0;
		int lineHeight = PokerCanvas.textBanks[2].getLineHeight();
		// Tested before currentScreen is replaced, so the sound plays when leaving a type-4 screen
		// in Resources state 9.
		if ((Resources.currentState == 9) && (super.currentScreen == 4)) {
			SoundManager.play(0, 0, 1, super.soundOn ? 100 : 0, 0);
		}

		super.currentScreen = PokerCanvas.rooms[screen][0];

		PokerCanvas.holdDialog = false;

		// Only types 0, 6 and 7 change screenKind; other types keep the previous value.
		if (super.currentScreen == 0)
			super.screenKind = 0;
		else if (super.currentScreen == 6)
			super.screenKind = 1;
		else if (super.currentScreen == 7)
			super.screenKind = 2;
		// Children are read from the stack top rather than from screen, so callers store screen
		// there first, as replaceScreen and pushMenuPage do.
		super.screenCount = PokerCanvas.rooms[super.screenState[super.screenIndex]].length - 6;

		clampCursor();

		super.cursorBase = (lineHeight << 1);

		// A kind-6 child chooses the selection from inputBuffer, skipPrompt and sfxEnabled instead
		// of the row's own [4].
		if ((super.screenCount > 0) && (super.screenCursor < super.screenCount) && (PokerCanvas.rooms[PokerCanvas.rooms[super.screenState[super.screenIndex]][6 + super.screenCursor]][3] == 6))
		{
			if (super.inputBuffer.length() > 0)
			{
				if (!(PokerCanvas.sfxEnabled ))
					PokerCanvas.setSelection(1, PokerCanvas.rooms[super.screenState[super.screenIndex]][5]);
				else
					PokerCanvas.setSelection(7, PokerCanvas.rooms[super.screenState[super.screenIndex]][5]);
			}
			else if (this.skipPrompt) {
				PokerCanvas.setSelection(-1, PokerCanvas.rooms[super.screenState[super.screenIndex]][5]);
			}
			else if (!(PokerCanvas.sfxEnabled ))
				PokerCanvas.setSelection(1, PokerCanvas.rooms[super.screenState[super.screenIndex]][5]);
			else {
				PokerCanvas.setSelection(7, PokerCanvas.rooms[super.screenState[super.screenIndex]][5]);
			}

		}
		else
		{
			PokerCanvas.setSelection(PokerCanvas.rooms[super.screenState[super.screenIndex]][4], PokerCanvas.rooms[super.screenState[super.screenIndex]][5]);
		}

		// Type 4 lays out the hand-rule menu; type 31 lists the unlocked entries of rule
		// gameSettings[0].
		if (super.currentScreen == 4)
			layoutCurrentMenu();
		else if (super.currentScreen == 31) {
			super.screenCount = countUnlockedIn(super.gameSettings[0]);
			super.screenCursor = 0;
		}

		if (screen == 0)
			super.menuMode = 0;
	}

	/**
	 * Creates the ten-deep menu stack once and enters root screen 0; its stack entry is already 0
	 * in the new array, so enterScreen reads the root's children. Later calls return at once.
	 */
	final void initMenuArrays()
	{
		if (super.screenState != null)
			return;
		super.screenArgs = new int[10];
		super.screenState = new int[10];

		super.screenIndex = 0;
		super.pendingKey = -1;
		enterScreen(0);
	}

	/**
	 * Builds the images of screen banks 3 to 5 and drops their raw data.
	 */
	static void clearMenuGraphics()
	{
		PokerCanvas.screenBanks[3].buildImages(0, 0, -1, -1);
		PokerCanvas.screenBanks[3].freeData();

		PokerCanvas.screenBanks[4].buildImages(0, 0, -1, -1);
		PokerCanvas.screenBanks[4].freeData();

		PokerCanvas.screenBanks[5].buildImages(0, 0, -1, -1);
		PokerCanvas.screenBanks[5].freeData();
	}

	/**
	 * Scans screenBanks[3] frame 0 for parts using module 8, counting them and keeping the first
	 * index or -1, and caches half the screen height for layoutCurrentMenu.
	 */
	final void countMatchingItems() {
		matchCount = 0;
		firstMatch = -1;
		selectedCount = 0;
		for (int i = 0; i < PokerCanvas.screenBanks[3].partCount(0); ++i) {
			if (PokerCanvas.screenBanks[3].partModule(0, i) == 8) {
				++matchCount;
				if (firstMatch == -1)
					firstMatch = i;
			}
		}
		halfHeight = (Resources.screenHeight() >> 1);
	}

	/**
	 * Loads a game one numbered step per call. Steps above 15 share case 15 but keep the requested
	 * number, so requests 15 to 23 each prepare one seat, index requested - 15. Several steps also
	 * set nextAction.
	 */
	public final void loadPhaseStep(int step) throws Exception
	{
		int requested = step;
		if (step > 15)
			step = 15;
		// loadMode 0 is a fresh table: not mode 2, not a resume and not a reload. Mode 1 loads
		// only the sprites of the one seat picked by seatOrder[ladderStep].
		boolean freshTable = (super.gameSettings[4] != 2) && (!(super.resumeGame )) && (!(super.demoRun ));

		int loadMode = freshTable ? 0 : 1;

		switch (step)
		{
		case 0:
			// A resume frees sprites and banks with unloadGame(false), keeping the game state.
			if (super.resumeGame ) {
				unloadGame(false);
			}
			Resources.playTrack(PokerCanvas.bgmId, 2);

			if (super.newGame ) {
				super.gameState.tableType = 7;
				super.gameSettings[0] = 7;
				clearSprites();
			}

			if (!(super.quickStart ) && !(super.resumeGame )) {
				break;
			}
			super.nextAction = 2;
			return;
		case 1:
			{
				int mode = super.gameSettings[4];
				int variant = super.gameSettings[5];

				// Mode 0 builds the table from menu choices: variant 0 takes blinds from level
				// gameSettings[7] (10/20, 50/100, else 100/200) and sheet slot; other variants use
				// sheet 3 + slot.
				if (mode == 0) {
					int level = super.gameSettings[7];
					int slot = super.gameSettings[1];

					if (variant == 0)
					{
						if (level == 0) {
							super.gameSettings[9] = 10;
							super.gameSettings[10] = 20;
						} else if (level == 1)
						{
							super.gameSettings[9] = 50;
							super.gameSettings[10] = 100;
						} else {
							super.gameSettings[9] = 100;
							super.gameSettings[10] = 200;
						}
						super.gameSettings[2] = (0 + slot);
					} else {
						super.gameSettings[2] = (3 + slot);
						super.gameSettings[8] = 1;
					}
					// gameSettings[11] by slot: 0 gives 30, 1 gives 60, anything else 100.
					if (slot == 0)
						super.gameSettings[11] = 30;
					else if (slot == 1)
						super.gameSettings[11] = 60;
					else {
						super.gameSettings[11] = 100;
					}
					super.gameSettings[12] = 8;
					super.gameSettings[13] = 1;

					super.betLimit = 0;
					super.bonusChips = 0;
					super.earnedUnlocks = 0;
				}
				else if (mode == 1) {
					// Mode 1 copies a row of levelTable (variant 0) or cardTable (other variants)
					// into the settings.
					int level = super.gameSettings[6];

					if (variant == 0) {
						super.gameSettings[2] = (PokerCanvas.levelTable[level][0]);
						super.gameSettings[9] = (PokerCanvas.levelTable[level][6]);
						super.gameSettings[10] = (PokerCanvas.levelTable[level][7]);
						super.gameSettings[11] = (PokerCanvas.levelTable[level][1]);
						super.gameSettings[12] = (PokerCanvas.levelTable[level][2]);
						super.gameSettings[13] = (PokerCanvas.levelTable[level][3]);
						super.betLimit = (super.lastBet);

						// Entering a level-table game takes lastBet off record 1.
						setProfileValue(1, getProfileValue(1) - super.lastBet);
					} else {
						super.gameSettings[2] = (PokerCanvas.cardTable[level][0]);
						super.gameSettings[8] = (PokerCanvas.cardTable[level][4]);
						super.gameSettings[11] = (PokerCanvas.cardTable[level][1]);
						super.gameSettings[12] = (PokerCanvas.cardTable[level][2]);
						super.gameSettings[13] = (PokerCanvas.cardTable[level][3]);
						super.gameSettings[3] = (0);
						super.betLimit = (PokerCanvas.cardTable[level][5]);
					}
					super.bonusChips = 0;
					super.earnedUnlocks = 0;
				} else {
					int slot = super.gameSettings[1];
					if (slot == 0)
						super.gameSettings[11] = 30;
					else if (slot == 1)
						super.gameSettings[11] = 60;
					else {
						super.gameSettings[11] = 100;
					}
					super.gameSettings[8] = 1;
				}

				// gameSettings[2] picks the table sheet read from archive /13 before GameFlags is
				// built from the settings.
				int sheet = super.gameSettings[2];
				Resources.openArchive("/13");
				GameFlags.tableData = ((byte[])Resources.readObject(sheet));
				Resources.closeArchive();

				// Previous round data is cleared before a new GameFlags is built from gameSettings.
				initHistory();

				super.gameState = new GameFlags(super.gameSettings);
				super.human = new Item((byte)13, super.gameState, 0);
				// Only a fresh table or a demoRun is shuffled and prepared here.
				if ((loadMode == 0 ) || 
						(super.demoRun )) {
					super.gameState.shuffle(super.randomSource);
					super.gameState.prepare();
				}
				super.gameState.seatPlayer(super.human, super.randomSource, super.lastBet);

				// Restores a saved game from saveData. For seat i, ten bytes from 387 + 10 * i
				// hold both cards, last action, status, position and hand rank, with the stack as
				// an int at offset 6; a stack of -1 marks an empty seat.
				if ((super.resumeReady )) {
					super.gameState.handsAtLevel = (super.saveData[384]);
					super.gameState.blindIndex = (super.saveData[385]);
					super.gameState.handCount = (Resources.readInt(super.saveData, 386));

					// Structure 1 takes its blinds from blindTable triples, so blindIndex 2 reads
					// entries 6 and 7.
					if (super.gameState.structure == 1) {
						super.gameState.smallBlind = (GameFlags.blindTable[(super.gameState.blindIndex * 3 + 0)]);
						super.gameState.bigBlind = (GameFlags.blindTable[(super.gameState.blindIndex * 3 + 1)]);
					}

					int i;
					for (i = 0; i < super.gameState.seatKinds.length; ++i) {
						super.gameState.seatKinds[i] = (super.saveData[(480 + i)]);
						super.gameState.seatStyles[i] = (super.saveData[(489 + i)]);
						super.gameState.seatLevels[i] = (super.saveData[(498 + i)]);
					}

					for (i = 0; i < super.seatOrder.length; ++i) {
						super.seatOrder[i] = (super.saveData[(551 + i)]);
					}
					super.ladderStep = (super.saveData[559]);

					for (i = 0; i < 9; ++i) {
						int offset = i * 10;
						int stack;
						if ((stack = Resources.readInt(super.saveData, 387 + offset + 6)) == -1) {
							super.gameState.players[i] =  null;
							super.gameState.seatKinds[i] = -1;
							super.gameState.seatStyles[i] = 0;
							super.gameState.seatLevels[i] = 0;
						}
						else
						{
							Item item;
							(item = super.gameState.players[i]).cardA = (super.saveData[387 + offset + 0]);
							item.cardB = (super.saveData[387 + offset + 1]);
							item.lastAction = (super.saveData[387 + offset + 2]);
							item.status = (super.saveData[387 + offset + 3]);
							item.handRank = (super.saveData[387 + offset + 5]);
							item.position = (super.saveData[387 + offset + 4]);

							item.setStack(stack);

							if (i != 0) {
								byte kind = super.gameState.seatKinds[i];
								byte style = super.gameState.seatStyles[i];
								byte level = super.gameState.seatLevels[i];

								// In mode 2 or on reload, every opponent takes its kind from
								// seatOrder[ladderStep] instead of the saved one.
								if ((super.gameState.gameMode == 2) || (super.demoRun)) {
									kind = (byte)super.seatOrder[super.ladderStep];
								}

								item.strategy = (GameFlags.createStrategy(style, level, kind));
								item.kind = (kind);
								item.style = (style);
								item.level = (level);
							}

							// Only kinds 11 and 12 keep a style and level; every other seat, the
							// human's included, gets style -1 and level 0.
							if ((item.kind != 11) && (item.kind != 12)) {
								item.style = -1;
								item.level = 0;
							}
						}
					}
					super.gameState.buttonSeat = (super.saveData[477]);
					super.gameState.turnDealt = (super.saveData[478]);
					super.gameState.riverDealt = (super.saveData[479]);

					for (i = 0; i < 4; ++i) {
						super.gameState.roundTotals[i] = (Resources.readInt(super.saveData, 507 + i * 4));
					}
					for (i = 0; i < 4; ++i) {
						super.gameState.sidePots[i] = (Resources.readInt(super.saveData, 523 + i * 4));
					}
					for (i = 0; i < super.gameState.seatFolded.length; ++i) {
						super.gameState.seatFolded[i] = (super.saveData[(539 + i)] != 0);
					}
					super.gameState.raiseCount = (super.saveData[550]);
					// Counters are read as 4-byte ints from 560 and topHandRank sits at 620, which
					// leaves room for at most 15 counters.
					for (i = 0; i < super.statCounters.length; ++i) {
						super.statCounters[i] = (Resources.readInt(super.saveData, 560 + i * 4));
					}
					super.topHandRank = (super.saveData[620]);
					for (i = 0; i < 5; ++i) {
						super.topHandRanks[i] = (super.saveData[(621 + i)]);
						super.topHandSuits[i] = (super.saveData[(626 + i)]);
					}
					super.bestWin = (Resources.readInt(super.saveData, 631));
					super.bestWinHand = (super.saveData[635]);
					for (i = 0; i < 5; ++i) {
						super.bestWinRanks[i] = (super.saveData[(636 + i)]);
						super.bestWinSuits[i] = (super.saveData[(641 + i)]);
					}
					super.worstLoss = (Resources.readInt(super.saveData, 646));
					super.worstLossHand = (super.saveData[650]);
					for (i = 0; i < 5; ++i) {
						super.worstLossRanks[i] = (super.saveData[(651 + i)]);
						super.worstLossSuits[i] = (super.saveData[(656 + i)]);
					}

					// historyCount is capped at the 60 stored history points.
					if (super.gameState.handCount > 60)
						super.historyCount = (60);
					else {
						super.historyCount = (super.gameState.handCount);
					}
					for (i = 0; i < 60; ++i) {
						super.historyPoints[i] = (Resources.readInt(super.saveData, 661 + i * 4));
					}
					GameFlags.logCount = (super.saveData[901]);
					for (i = 0; i < 9; ++i) {
						GameFlags.log[i] = Resources.readInt(super.saveData, 902 + i * 4);
					}
				}
				break;
			}
		case 2:
			{
				// A non-fresh table loads only the menu bank of the seat picked by
				// seatOrder[ladderStep].
				if (loadMode != 0) {
					Resources.openArchive("/9");
					int seat = super.seatOrder[super.ladderStep];

					PokerCanvas.menuBanks[0 + seat] = new Buffer();
					PokerCanvas.menuBanks[(0 + seat)].load(Resources.readEntry(0 + seat), 0);

					Resources.closeArchive();
					return;
				}
				int mode = super.gameSettings[4];

				byte[] kinds = super.gameState.seatKinds;
				int[] order = new int[kinds.length];

				for (int i = 0; i < order.length; ++i) {
					order[i] = kinds[i];
				}

				// Kinds are visited in sortedOrder; a kind shared by several seats is loaded once
				// because a filled bank is skipped.
				int[] sorted = Resources.sortedOrder(order);
				Resources.openArchive("/7");

				for (int i = 0; i < kinds.length; ++i) {
					byte kind;
					if (((kind = kinds[sorted[i]]) != -1) && (PokerCanvas.tableBanks[(0 + kind)] == null)) {
						PokerCanvas.tableBanks[(0 + kind)] = new Buffer();
						// In mode 1 the kind-13 bank reads an entry offset by the top byte of the
						// current profile's first word, where createSlot keeps its flag in bit 24.
						if ((mode == 1) && (0 + kind == 13))
							PokerCanvas.tableBanks[(0 + kind)].load(Resources.readEntry(0 + kind + ((super.profileTable[super.currentProfile][0] & 0xFF000000) >> 24)), 0);
						else {
							PokerCanvas.tableBanks[(0 + kind)].load(Resources.readEntry(0 + kind), 0);
						}
					}
				}
				// Banks 11 and 12 get their palettes from entries 15 to 23 and 24 to 29.
				if (PokerCanvas.tableBanks[11] != null) {
					for (int i = 0; i < 9; ++i) {
						PokerCanvas.tableBanks[11].setPaletteData(i, Resources.readEntry(15 + i));
					}
				}
				if (PokerCanvas.tableBanks[12] != null) {
					for (int i = 0; i < 6; ++i) {
						PokerCanvas.tableBanks[12].setPaletteData(i, Resources.readEntry(24 + i));
					}
				}
				Resources.closeArchive();
				return;
			}
		case 3:
			if (loadMode != 0) {
				int seat = super.seatOrder[super.ladderStep];
				Resources.openArchive("/8");

				if (PokerCanvas.portraitBanks[0 + seat] == null) {
					PokerCanvas.portraitBanks[(0 + seat)] = new Buffer();
					PokerCanvas.portraitBanks[(0 + seat)].load(Resources.readEntry(0 + seat), 0);
				}
				Resources.closeArchive();
			} else {
				byte[] kinds = super.gameState.seatKinds;
				int[] order = new int[kinds.length];

				for (int i = 0; i < order.length; ++i) {
					order[i] = kinds[i];
				}

				int[] sorted = Resources.sortedOrder(order);
				Resources.openArchive("/8");

				for (int i = 0; i < kinds.length; ++i) {
					byte kind;
					// Kind 13 gets no dealer sprite. unloadGame clears only portraitBanks 0..12,
					// and drawScene checks kind < 13 before using one.
					if (((kind = kinds[sorted[i]]) != -1) && (kind != 13) && (PokerCanvas.portraitBanks[(0 + kind)] == null)) {
						PokerCanvas.portraitBanks[(0 + kind)] = new Buffer();
						PokerCanvas.portraitBanks[(0 + kind)].load(Resources.readEntry(0 + kind), 0);
					}
				}
				Resources.closeArchive();
			}

			// quickStart sets nextAction 7 for a new game and 15 otherwise; a resume sets 7 and
			// returns.
			if ((super.quickStart )) {
				if ((super.newGame )) {
					super.nextAction = 7;
				} else {
					super.nextAction = 15;
				}
			}
			if ((super.resumeGame )) {
				super.nextAction = 7;
				return;
			}
			break;
		case 4:
			// Text banks 0 and 2 are reloaded from archive /2; steps 5 and 6 build their images
			// and load their metrics.
			PokerCanvas.textBanks[2] = null;
			Resources.openArchive("/2");
			PokerCanvas.textBanks[0] = new Buffer();
			PokerCanvas.textBanks[0].load(Resources.readEntry(0), 0);
			PokerCanvas.textBanks[2] = new Buffer();
			PokerCanvas.textBanks[2].load(Resources.readEntry(2), 0);
			Resources.closeArchive();
			return;
		case 5:
			PokerCanvas.textBanks[0].buildImages(0, 1, -1, -1);
			PokerCanvas.textBanks[0].freeData();
			PokerCanvas.textBanks[2].buildImages(0, 1, -1, -1);
			PokerCanvas.textBanks[2].buildImages(1, 1, -1, -1);
			PokerCanvas.textBanks[2].freeData();
			return;
		case 6:
			{
				Resources.openArchive("/2");
				PokerCanvas.textBanks[0].loadMetrics((byte[])Resources.readObject(3));

				PokerCanvas.textBanks[2].loadMetrics((byte[])Resources.readObject(5));
				// Line gap is a sixth of the spacing, so spacing 12 gives 2.
				PokerCanvas.textBanks[2].setLineGap(PokerCanvas.textBanks[2].getSpacing() / 6);
				Resources.closeArchive();
				return;
			}
		case 7:
			{
				byte kind = super.gameState.tableType;
				// A non-fresh table loads card banks 10 and 11 with the theme palette, each only
				// when empty; a fresh one loads the screen for tableType.
				if (loadMode != 0) {
					Resources.openArchive("/10");
					int seat = getTheme();

					if (PokerCanvas.cardBanks[11] == null) {
						PokerCanvas.cardBanks[11] = new Buffer();
						PokerCanvas.cardBanks[11].load(Resources.readEntry(11), 0);
						PokerCanvas.cardBanks[11].buildImages(seat, 0, -1, -1);
						PokerCanvas.cardBanks[11].freeData();
						PokerCanvas.cardBanks[11].setPalette(seat);
					}
					if (PokerCanvas.cardBanks[10] == null) {
						PokerCanvas.cardBanks[10] = new Buffer();
						PokerCanvas.cardBanks[10].load(Resources.readEntry(10), 0);
						PokerCanvas.cardBanks[10].buildImages(seat, 0, -1, -1);
						PokerCanvas.cardBanks[10].freeData();
						PokerCanvas.cardBanks[10].setPalette(seat);
					}
					Resources.closeArchive();

					if (super.resumeGame ) {
						super.nextAction = 11;
						return;
					}
					break;
				}
				loadScreen(kind);
				return;
			}
		case 8:
			// Steps 8 to 10 build sprites for a fresh table only.
			if (loadMode != 0) {
				return;
			}
			loadSprites();
			return;
		case 9:
			if (loadMode != 0) {
				return;
			}
			updateSprites();
			return;
		case 10:
			if (loadMode != 0) {
				return;
			}
			createSprites();
			if (super.newGame) {
				super.nextAction = 15;
				return;
			}
			break;
		case 11:
			Resources.openArchive("/6");
			if (!(super.resumeGame )) {
				PokerCanvas.effectBanks[0] = new Buffer();
				PokerCanvas.effectBanks[0].load(Resources.readEntry(0), 0);
				PokerCanvas.effectBanks[1] = new Buffer();
				PokerCanvas.effectBanks[1].load(Resources.readEntry(1), 0);
				PokerCanvas.effectBanks[2] = new Buffer();
				PokerCanvas.effectBanks[2].load(Resources.readEntry(2), 0);
				PokerCanvas.effectBanks[3] = new Buffer();
				PokerCanvas.effectBanks[3].load(Resources.readEntry(3), 0);
				PokerCanvas.effectBanks[4] = new Buffer();
				PokerCanvas.effectBanks[4].load(Resources.readEntry(4), 0);
				PokerCanvas.effectBanks[5] = new Buffer();
				PokerCanvas.effectBanks[5].load(Resources.readEntry(5), 0);
				PokerCanvas.effectBanks[6] = new Buffer();
				PokerCanvas.effectBanks[6].load(Resources.readEntry(6), 0);
				PokerCanvas.effectBanks[8] = new Buffer();
				PokerCanvas.effectBanks[8].load(Resources.readEntry(8), 0);
				PokerCanvas.effectBanks[9] = new Buffer();
				PokerCanvas.effectBanks[9].load(Resources.readEntry(9), 0);
				PokerCanvas.effectBanks[15] = new Buffer();
				PokerCanvas.effectBanks[15].load(Resources.readEntry(15), 0);
			}

			// A fresh table loads effect bank 10; any other loads bank 7 and attaches a new
			// animator to it, starting sequence 0.
			if (loadMode == 0) {
				PokerCanvas.effectBanks[10] = new Buffer();
				PokerCanvas.effectBanks[10].load(Resources.readEntry(10), 0);
			} else {
				PokerCanvas.effectBanks[7] = new Buffer();
				PokerCanvas.effectBanks[7].load(Resources.readEntry(7), 0);
				super.animator = new SoundManager();
				super.animator.attach(PokerCanvas.effectBanks[7]);
				super.animator.startSequence(0, -1);
			}

			if (!(super.resumeGame )) {
				PokerCanvas.effectBanks[11] = new Buffer();
				PokerCanvas.effectBanks[11].load(Resources.readEntry(11), 0);

				byte[] palette0 = Resources.readEntry(12);
				byte[] palette1 = Resources.readEntry(13);
				byte[] palette2 = Resources.readEntry(14);

				PokerCanvas.effectBanks[5].setPaletteData(0, palette0);
				PokerCanvas.effectBanks[5].setPaletteData(1, palette1);
				PokerCanvas.effectBanks[5].setPaletteData(2, palette2);
			}
			Resources.closeArchive();
			return;
		case 12:
			if (!(super.resumeGame )) {
				PokerCanvas.effectBanks[0].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[0].freeData();
				PokerCanvas.effectBanks[1].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[1].freeData();
				PokerCanvas.effectBanks[2].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[2].freeData();
				PokerCanvas.effectBanks[3].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[3].buildImages(1, 0, -1, -1);
				PokerCanvas.effectBanks[3].freeData();
				PokerCanvas.effectBanks[4].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[4].freeData();
				PokerCanvas.effectBanks[5].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[5].freeData();
				PokerCanvas.effectBanks[6].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[6].freeData();
				// Effect bank 8 has seven image groups.
				for (int i = 0; i < 7; ++i) {
					PokerCanvas.effectBanks[8].buildImages(i, 0, -1, -1);
				}
				PokerCanvas.effectBanks[8].freeData();
				PokerCanvas.effectBanks[9].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[9].freeData();
			}

			if (loadMode == 0) {
				PokerCanvas.effectBanks[10].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[10].freeData();
			} else {
				PokerCanvas.effectBanks[7].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[7].freeData();
			}

			if (!(super.resumeGame )) {
				PokerCanvas.effectBanks[11].buildImages(0, 0, -1, -1);
				PokerCanvas.effectBanks[11].freeData();
			}

			if (super.resumeGame ) {
				super.nextAction = 15;
				return;
			}
			break;
		case 13:
			// themeIndex picks one theme sample, 4 + themeIndex; unloadGame uses the same index to
			// release it, so it must not change while a game is loaded.
			super.themeIndex = getTheme();

			SoundManager.loadSample("/3", 1);
			SoundManager.loadSample("/3", 2);
			SoundManager.loadSample("/3", 3);
			SoundManager.loadSample("/3", 4 + super.themeIndex);
			SoundManager.loadSample("/3", 13);
			SoundManager.loadSample("/3", 14);
			SoundManager.loadSample("/3", 15);
			SoundManager.loadSample("/3", 16);
			SoundManager.loadSample("/3", 20);
			SoundManager.loadSample("/3", 21);
			SoundManager.loadSample("/3", 22);
			SoundManager.loadSample("/3", 23);
			return;
		case 14:
			Resources.openArchive("/1");
			// The odds data starts with two ints, entry count at 0 and entry size at 4, so entries
			// begin at offset 8.
			Item.data = Resources.readEntry(0);
			Item.dataOffset = 8;
			Item.entryCount = Resources.readInt(Item.data, 0);
			Item.entrySize = Resources.readInt(Item.data, 4);
			Resources.closeArchive();

			Item.winOdds = new int[13][13];

			for (int i = 0; i < 13; ++i) {
				for (int j = 0; j < 13; ++j) {
					// (v << 10) * 1000 / 10240 equals v * 100 exactly, so a table value of 37
					// gives 3700.
					Item.winOdds[i][j] = ((GameFlags.oddsTable[i][j] << 10) * 1000 / 10240);
				}
			}
			break;
		case 15:
			{
				Item[] items = super.gameState.players;

				// Only the first seat request of a non-fresh table moves the human to seat 1
				// (except in gameMode 2), clears its old seat and switches to the two-player view.
				if ((loadMode != 0) && 
						(requested == 15)) {
					if (super.gameState.gameMode != 2) {
						Item item = null;
						for (int i = 0; i < items.length; ++i) {
							if ((items[i] != null) && (items[i].isHuman())) {
								item = items[i];
								items[i] =  null;
								break;
							}
						}
						items[1] = (item);
						int slot = item.seat;
						super.gameState.seatKinds[slot] = -1;
						super.gameState.seatStyles[slot] = 0;
						super.gameState.seatLevels[slot] = 0;
						super.gameState.seatKinds[1] = (item.kind);
						super.gameState.seatStyles[1] = ((byte)item.style);
						super.gameState.seatLevels[1] = ((byte)item.level);
						item.seat = 1;
					}
					super.gameState.twoPlayers = true;
					super.selectedItem = items[1];
					super.selectedItem.setStack(super.selectedItem.getChips());
					super.selectedItem.animState = 32;
				}

				int index = requested - 15;
				// Each active seat restarts its animation with its shown stack set to its chips.
				if ((items[index] != null) && (items[index].isActive())) {
					items[index].resetAnimation();
					items[index].animState = 1;
					items[index].shownStack = (items[index].getChips());
				}

				// The last seat request, index 8, restores the saved round.
				if (((super.resumeReady )) && 
						(index == 8))
					super.gameState.restoreRound();
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Frees what the loaders built. With clear false the game state and players survive, losing
	 * only their sprites, the table, menu and portrait banks and effect banks 0, 1 and 10; with
	 * clear true text bank 0, every effect bank, the odds data, players, GameFlags data and the
	 * game's samples go too. Sound always stops and Resources is flushed.
	 */
	public final void unloadGame(boolean clear)
			throws Exception
	{
		clearSprites();

		if (clear) {
			PokerCanvas.textBanks[0] = null;
		}
		PokerCanvas.effectBanks[0] = null;
		PokerCanvas.effectBanks[1] = null;
		PokerCanvas.effectBanks[10] = null;

		if (clear) {
			PokerCanvas.effectBanks[2] = null;
			PokerCanvas.effectBanks[3] = null;
			PokerCanvas.effectBanks[4] = null;
			PokerCanvas.effectBanks[5] = null;
			PokerCanvas.effectBanks[6] = null;
			PokerCanvas.effectBanks[8] = null;
			PokerCanvas.effectBanks[9] = null;
			PokerCanvas.effectBanks[11] = null;
			PokerCanvas.effectBanks[7] = null;

			super.animator =  null;
		}

		if (clear) {
			Item.data =  null;

			for (int i = 0; i < 13; ++i) {
				if (Item.winOdds != null)
					Item.winOdds[i] =  null;
			}
			Item.winOdds =  null;
		}

		if (super.gameState != null) {
			if (clear) {
				super.gameState.log =  null;

				for (int i = 0; i < super.gameState.players.length; ++i) {
					super.gameState.players[i] =  null;
				}
				super.human =  null;
				super.selectedItem =  null;

				for (int i = 0; i < 30; ++i)
					PokerCanvas.tableBanks[i] =  null;
			}
			else
			{
				for (int i = 0; i < super.gameState.players.length; ++i) {
					if (super.gameState.players[i] != null) {
						super.gameState.players[i].sprite =  null;
					}
				}
				for (int i = 0; i < 30; ++i) {
					PokerCanvas.tableBanks[i] =  null;
				}
			}
			for (int i = 0; i < 30; ++i)
				PokerCanvas.menuBanks[i] =  null;
			for (int i = 0; i < 13; ++i) {
				PokerCanvas.portraitBanks[i] =  null;
			}
			if (clear) {
				GameFlags.tableData =  null;
				super.gameState.deck =  null;
				super.gameState = null;
			}
		}

		SoundManager.stopAll();
		if (clear) {
			SoundManager.unloadSample(3);
			SoundManager.unloadSample(1);
			SoundManager.unloadSample(2);
			// Releases the theme sample loaded in step 13, so themeIndex must still hold the value
			// used there.
			SoundManager.unloadSample(4 + super.themeIndex);
			SoundManager.unloadSample(13);
			SoundManager.unloadSample(14);
			SoundManager.unloadSample(15);
			SoundManager.unloadSample(16);
			SoundManager.unloadSample(20);
			SoundManager.unloadSample(21);
			SoundManager.unloadSample(22);
			SoundManager.unloadSample(23);
		}
		Resources.flush();
	}

	/**
	 * For every step of an animation group, maps each part's module through the palette map when
	 * one is active and builds that module's image on layer if it is missing.
	 */
	static void fillEmptyEntries(Buffer buffer, int group, int layer) {
		int mapIndex = buffer.paletteMapIndex();

		for (int step = 0; step < buffer.getFrameCount(group); ++step) {
			int frame = buffer.stepFrame(group, step);
			for (int cell = 0; cell < buffer.partCount(frame); ++cell) {
				int tile = buffer.partModule(frame, cell);
				if (mapIndex >= 0) {
					tile = buffer.paletteMaps[mapIndex][tile];
				}
				if (buffer.getImage(tile, layer) == null)
					buffer.buildImages(layer, tile, tile, -1);
			}
		}
	}

	/**
	 * Counterpart of fillEmptyEntries: walks the same modules and releases the images that exist
	 * on layer.
	 */
	static void clearEntries(Buffer buffer, int group, int layer)
	{
		int mapIndex = buffer.paletteMapIndex();

		for (int step = 0; step < buffer.getFrameCount(group); ++step) {
			int frame = buffer.stepFrame(group, step);
			for (int cell = 0; cell < buffer.partCount(frame); ++cell) {
				int tile = buffer.partModule(frame, cell);
				if (mapIndex >= 0) {
					tile = buffer.paletteMaps[mapIndex][tile];
				}
				if (buffer.getImage(tile, layer) != null)
					buffer.releaseImage(layer, tile);
			}
		}
	}

	/**
	 * Menu loading, one step per call. Step 0 first frees a finished game when nextScreen is 2 or
	 * more.
	 */
	final void performLoadStep(int step) throws Exception {
		switch (step) {
		case 0:
			if (super.nextScreen >= 2)
				unloadGame(true);
			Resources.playTrack(PokerCanvas.bgmId, 1);
			return;
		case 1:
			PokerCanvas.textBanks[2] = null;
			Resources.openArchive("/2");
			PokerCanvas.textBanks[2] = new Buffer();
			PokerCanvas.textBanks[2].load(Resources.readEntry(2), 0);
			Resources.closeArchive();
			return;
		case 2:
			PokerCanvas.textBanks[2].buildImages(0, 1, -1, -1);
			PokerCanvas.textBanks[2].buildImages(1, 1, -1, -1);
			PokerCanvas.textBanks[2].buildImages(2, 1, -1, -1);
			PokerCanvas.textBanks[2].freeData();
			return;
		case 3:
			{
				Resources.openArchive("/2");
				PokerCanvas.textBanks[2].loadMetrics((byte[])Resources.readObject(5));
				PokerCanvas.textBanks[2].setLineGap(PokerCanvas.textBanks[2].getSpacing() / 6);
				Resources.closeArchive();
				return;
			}
		case 4:
			Resources.openArchive("/5");
			PokerCanvas.screenBanks[0] = new Buffer();
			PokerCanvas.screenBanks[0].load(Resources.readEntry(0), 0);
			PokerCanvas.screenBanks[1] = new Buffer();
			PokerCanvas.screenBanks[1].load(Resources.readEntry(1), 0);
			PokerCanvas.screenBanks[2] = new Buffer();
			PokerCanvas.screenBanks[2].load(Resources.readEntry(2), 0);
			PokerCanvas.screenBanks[3] = new Buffer();
			PokerCanvas.screenBanks[3].load(Resources.readEntry(3), 0);
			PokerCanvas.screenBanks[4] = new Buffer();
			PokerCanvas.screenBanks[4].load(Resources.readEntry(4), 0);
			PokerCanvas.screenBanks[5] = new Buffer();
			PokerCanvas.screenBanks[5].load(Resources.readEntry(5), 0);
			Resources.closeArchive();
			// Needs screenBanks[3] from the archive just read.
			countMatchingItems();
			return;
		// Steps 5 and 6 do nothing.
		case 5:
			return;
		case 7:
			PokerCanvas.screenBanks[1].buildImages(0, 0, -1, -1);
			PokerCanvas.screenBanks[0].buildImages(0, 0, -1, -1);
			PokerCanvas.screenBanks[0].freeData();
			PokerCanvas.screenBanks[2].buildImages(0, 0, -1, -1);
			PokerCanvas.screenBanks[2].freeData();

			PokerCanvas.textBanks[2].buildImages(2, 0, -1, -1);

			clearMenuGraphics();
			return;
		case 8:
			SoundManager.loadSample("/3", 0);
			SoundManager.loadSample("/3", 12);
			return;
		case 9:
			Resources.openArchive("/4");
			PokerCanvas.uiBanks[2] = new Buffer();
			PokerCanvas.uiBanks[2].load(Resources.readEntry(2), 0);
			Resources.closeArchive();

			PokerCanvas.uiBanks[2].buildImages(0, 0, -1, -1);
			PokerCanvas.uiBanks[2].freeData();
			return;
		case 10:
			// Menu music starts only when nextScreen is positive and the track is not already
			// playing.
			if ((super.nextScreen > 0) && (!(SoundManager.isPlaying(0)))) {
				SoundManager.play(0, 0, 1, super.soundOn ? 100 : 0, 0);
			}
			initMenuArrays();
			resetAndPush(0);
			// nextScreen 2 or higher, except 4, means a game has just ended. The branches below
			// pick the page to reopen from the mode and the result.
			if ((super.nextScreen >= 2) && 
					(super.nextScreen != 4)) {
				if (super.gameSettings[4] == 1) {
					// Mode 1, variant 1 at the last cardTable level with bonusChips above 0 loads
					// the extra screen bank, unlocks the last rule and opens screen 89.
					if (super.bonusChips > 0 && super.gameSettings[5] == 1 && super.gameSettings[6] == PokerCanvas.cardTable.length - 1) {
						Resources.openArchive("/5");
						PokerCanvas.screenBanks[6] = new Buffer();
						PokerCanvas.screenBanks[6].load(Resources.readEntry(6), 0);
						Resources.closeArchive();
						PokerCanvas.screenBanks[6].buildImages(0, 0, -1, -1);
						PokerCanvas.screenBanks[6].freeData();
						// Shift binds looser than +, so this sets bit 8 + screenTable.length - 1,
						// the unlock bit of the last hand rule. countUnlocked reads the same bits.
						PokerCanvas.unlockFlags |= 1 << 8 + PokerCanvas.screenTable.length - 1;
						resetAndPush(89);
					} else {
						// Otherwise variant 0 stores the hand state and clears saveData[367]
						// before saving, and the menu reopens page 39.
						if (super.gameSettings[5] == 0) {
							storeHandState();
							super.saveData[367] = 0;
							saveState();
						}
						pushMenuPage(39);
					}
				} else if (super.gameSettings[4] == 0) {
					pushMenuPage(1);
				} else if (super.bonusChips == 0) {
					pushMenuPage(3);
				} else if (super.ladderStep < 7) {
					super.ladderStep++;
					resetAndPush(39);
				} else {
					Resources.openArchive("/5");
					PokerCanvas.screenBanks[6] = new Buffer();
					PokerCanvas.screenBanks[6].load(Resources.readEntry(6), 0);
					Resources.closeArchive();
					PokerCanvas.screenBanks[6].buildImages(0, 0, -1, -1);
					PokerCanvas.screenBanks[6].freeData();
					super.saveData[367] = 0;
					saveState();
					resetAndPush(89);
				}
			} else {
				// nextScreen 4 with variant 0 saves, storing the hand state first in mode 1.
				if (super.nextScreen == 4 && super.gameSettings[5] == 0) {
					if (super.gameSettings[4] == 1) {
						storeHandState();
					}
					super.saveData[367] = 0;
					saveState();
				}
				super.menuMode = 0;
			}
			resetCounters();
			super.hideOverlay = false;
			super.needsRedraw = true;
			initParticles();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads startup resources one step per call: UI banks and their images, text bank 1 with
	 * metrics, three samples, and the rule tables from archive /12, read in a fixed order before
	 * initSlots creates the profile slots. Step 5 and steps above 7 do nothing.
	 */
	final void runStartupStep(int step)
			throws Exception
	{
		switch (step) {
		case 0:
			Resources.openArchive("/4");
			PokerCanvas.uiBanks[1] = new Buffer();
			PokerCanvas.uiBanks[1].load(Resources.readEntry(1), 0);
			PokerCanvas.uiBanks[3] = new Buffer();
			PokerCanvas.uiBanks[3].load(Resources.readEntry(3), 0);
			PokerCanvas.uiBanks[4] = new Buffer();
			PokerCanvas.uiBanks[4].load(Resources.readEntry(4), 0);
			PokerCanvas.uiBanks[5] = new Buffer();
			PokerCanvas.uiBanks[5].load(Resources.readEntry(5), 0);
			Resources.closeArchive();
			// Off-screen background image, screen width by 232 pixels.
			super.background = PokerCanvas.makeImage(Resources.screenWidth(), 232);
			return;
		case 1:
			PokerCanvas.uiBanks[1].buildImages(0, 0, -1, -1);
			PokerCanvas.uiBanks[1].freeData();
			PokerCanvas.uiBanks[3].buildImages(0, 0, -1, -1);
			PokerCanvas.uiBanks[3].buildImages(1, 0, -1, -1);
			PokerCanvas.uiBanks[3].freeData();
			PokerCanvas.uiBanks[4].buildImages(0, 0, -1, -1);
			PokerCanvas.uiBanks[4].freeData();
			PokerCanvas.uiBanks[5].buildImages(0, 0, -1, -1);
			PokerCanvas.uiBanks[5].freeData();
			return;
		case 2:
			Resources.openArchive("/2");
			PokerCanvas.textBanks[1] = new Buffer();
			PokerCanvas.textBanks[1].load(Resources.readEntry(1), 0);
			Resources.closeArchive();
			return;
		case 3:
			PokerCanvas.textBanks[1].buildImages(0, 1, -1, -1);
			PokerCanvas.textBanks[1].buildImages(0, 1, -1, -1);
			PokerCanvas.textBanks[1].buildImages(0, 1, -1, -1);
			PokerCanvas.textBanks[1].buildImages(3, 1, -1, -1);
			PokerCanvas.textBanks[1].freeData();
			return;
		case 4:
			{
				Resources.openArchive("/2");
				PokerCanvas.textBanks[1].loadMetrics((byte[])Resources.readObject(4));
				Resources.closeArchive();
				return;
			}
		case 6:
			SoundManager.loadSample("/3", 17);
			SoundManager.loadSample("/3", 18);
			SoundManager.loadSample("/3", 19);
			return;
		case 7:
			{
				Resources.openArchive("/12");
				Item.actionTable = (int[][])Resources.readObject(0);
				GameFlags.oddsTable = (byte[][])Resources.readObject(1);
				Resources.readObject(2);
				GameFlags.blindTable = (int[])Resources.readObject(3);
				GameFlags.rankCounts = (byte[])Resources.readObject(4);
				GameFlags.topRanks = (byte[])Resources.readObject(5);
				GameFlags.straightData = (byte[])Resources.readObject(6);
				GameFlags.flushData = (byte[])Resources.readObject(7);
				GameFlags.pairData = (byte[])Resources.readObject(8);
				GameFlags.styleData = (byte[])Resources.readObject(9);
				Resources.closeArchive();
				initSlots();
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Draws the three record rows only when needsRedraw is set: each shows its title and either
	 * the no-record text with five blank cards or its rank text and five cards. A stored value of
	 * 0 gives rankIndex 10, the no-record case.
	 */
	final void drawRecordScreen() throws Exception {
		int lineHeight = PokerCanvas.textBanks[1].getLineHeight();
		int gap = PokerCanvas.textBanks[1].getSpacing();
		if (!super.needsRedraw) {
			return;
		}
		clearScreen();
		drawButtons();
		drawScreenTitle();
		int y = PokerCanvas.textBanks[2].getLineHeight() << 1;
		// Five card frames with quarter-frame gaps are centred: frame width 20 gives a total of
		// 120, and on a 240-wide screen the first centre is at 60 + 10 = 70.
		int totalWidth = PokerCanvas.uiBanks[3].getFrameWidth(0) * 5 + (PokerCanvas.uiBanks[3].getFrameWidth(0) >> 2) * 4;
		int startX = (Resources.screenWidth() - totalWidth >> 1) + (PokerCanvas.uiBanks[3].getFrameWidth(0) >> 1);
		PokerCanvas.uiBanks[3].setPalette(0);
		for (int row = 0; row < 3; row++) {
			int x = startX;
			PokerCanvas.drawSeparator(y + lineHeight);
			PokerCanvas.drawText(PokerCanvas.textBanks[1], 3, localize(22 + row), Resources.screenWidth() >> 1, y, 17);
			int textY = y + (lineHeight + gap);
			int rankIndex;
			int iconY;
			if ((rankIndex = 10 - getProfileValue(5 + row * 6)) >= 10) {
				PokerCanvas.drawText(PokerCanvas.textBanks[1], 0, Resources.getString(198), Resources.screenWidth() >> 1, textY, 17);
				iconY = textY + ((PokerCanvas.uiBanks[3].getFrameHeight(0) >> 1) + lineHeight + gap);
				for (int slot = 1; slot <= 5; slot++) {
					PokerCanvas.uiBanks[3].paintFrame(Resources.graphics, 0, 0, x, iconY, 0, 0, 0);
					x += PokerCanvas.uiBanks[3].getFrameWidth(0) + (PokerCanvas.uiBanks[3].getFrameWidth(0) >> 2);
				}
			} else {
				PokerCanvas.drawText(PokerCanvas.textBanks[1], 0, Resources.getString(118 + rankIndex), Resources.screenWidth() >> 1, textY, 17);
				iconY = textY + ((PokerCanvas.uiBanks[3].getFrameHeight(0) >> 1) + lineHeight + gap);
				// For record 0x4005 the card is 5 and the suit 2, so frame 5 * 4 + 2 = 22 is
				// painted.
				for (int slot = 1; slot <= 5; slot++) {
					int record;
					// Low 13 bits pick the card, bits 13-14 its suit
					int frame = ((record = getProfileValue(5 + row * 6 + slot)) & 0x1fff) * 4 + (record >> 13 & 3);
					PokerCanvas.uiBanks[3].paintFrameOffset(Resources.graphics, frame, x, iconY, 0, 0, 0);
					x += PokerCanvas.uiBanks[3].getFrameWidth(0) + (PokerCanvas.uiBanks[3].getFrameWidth(0) >> 2);
				}
			}
			y = iconY + (lineHeight + gap + (PokerCanvas.uiBanks[3].getFrameHeight(0) >> 1));
		}
		super.needsRedraw = false;
	}

	/**
	 * Builds the text for a dynamic menu row from its screen type, the settings and the profile.
	 * Types 13 and 14 show either a named entry or a label followed by a count such as 3/22;
	 * unknown types return a placeholder.
	 */
	final String describeEntry(int index)
	{
		String text;
		switch (PokerCanvas.rooms[index][0]) {
		case 4:
			if (isHistoryEmpty()) {
				text = Resources.getString(19);
				break;
			}
			text = Resources.getString(20);
			break;
		case 6:
			if (super.gameSettings[5] != 0) {
				text = Resources.getString(168);
				break;
			}
			text = Resources.getString(167);
			break;
		case 10:
		case 11:
		case 12:
			// Types 10 to 12 show the name for slot type - 10, or string 14 when it is null or
			// empty.
			if ((text = playerName(PokerCanvas.rooms[index][0] - 10)) != null && text.length() != 0) {
				break;
			}
			text = Resources.getString(14);
			break;
		case 13:
			if (PokerCanvas.rooms[index][3] == 3) {
				text = Resources.getString(95 + PokerCanvas.playerIndex);
				break;
			}
			text = new StringBuffer().append(Resources.getString(37)).append(PokerCanvas.playerIndex + 1).append("/").append(22).toString();
			break;
		case 14:
			if (super.currentScreen == 8) {
				if (PokerCanvas.rooms[index][3] == 3) {
					text = Resources.getString(82 + PokerCanvas.playerIndex);
					break;
				}
				text = new StringBuffer().append(Resources.getString(39)).append(PokerCanvas.playerIndex + 1).append("/").append(10).toString();
				break;
			}
			if (PokerCanvas.rooms[index][3] == 3) {
				text = Resources.getString(43 + PokerCanvas.playerIndex);
				break;
			}
			text = new StringBuffer().append(Resources.getString(39)).append(PokerCanvas.playerIndex + 1).append("/").append(35).toString();
			break;
		case 16:
			// An empty name falls back to string 16 followed by the 1-based index.
			if ((text = playerName(PokerCanvas.playerIndex)).length() == 0) {
				text = new StringBuffer().append(Resources.getString(16)).append(" ").append(PokerCanvas.playerIndex + 1).toString();
			}
			break;
		case 22:
			text = "(LEVEL INFO)";
			break;
		case 23:
			text = PokerCanvas.formatAmount(getProfileValue(1));
			break;
		case 24:
			text = PokerCanvas.formatAmount(getProfileValue(3));
			break;
		case 25:
			text = PokerCanvas.formatAmount(getProfileValue(4));
			break;
		case 34:
			if (super.gameSettings[5] == 1) {
				text = new StringBuffer().append(Resources.getString(220)).append(super.lastBet).toString();
				break;
			}
			text = "";
			break;
		case 35:
			text = new StringBuffer().append(Resources.getString(221)).append(" ").append(PokerCanvas.formatAmount(PokerCanvas.levelTable[super.gameSettings[6]][4])).toString();
			break;
		case 36:
			text = new StringBuffer().append(Resources.getString(222)).append(" ").append(PokerCanvas.formatAmount(PokerCanvas.levelTable[super.gameSettings[6]][5])).toString();
			break;
		case 37:
			if (Resources.currentState != 16) {
				text = new StringBuffer().append(Resources.getString(223)).append(" ").append(PokerCanvas.formatAmount(super.profileTable[super.currentProfile][1])).toString();
				break;
			}
			text = new StringBuffer().append(Resources.getString(223)).append(" ").append(PokerCanvas.formatAmount(super.profileTable[super.currentProfile][1])).toString();
			break;
		default:
			text = "(DYNAMIC ENTRY)";
			break;
		}
		return text;
	}

	/**
	 * Draws one rooms row: text id -1 hides it, -2 asks describeEntry, and any other id is a
	 * string, shifted for type 5 by Platform variant (2 adds 0, 0 adds 1, 1 adds 2). Id 7 is drawn
	 * with style 2.
	 */
	final void drawMenuEntry(int index, int y, int style) throws Exception {
		if (PokerCanvas.rooms[index][1] == -1) {
			return;
		}
		int textOffset = 0;
		if (PokerCanvas.rooms[index][0] == 5) {
			int variant;
			if ((variant = Platform.getVariant()) == 2) {
				textOffset = 0;
			} else if (variant == 0) {
				textOffset = 1;
			} else if (variant == 1) {
				textOffset = 2;
			}
		}
		String text;
		if (PokerCanvas.rooms[index][1] == -2) {
			text = describeEntry(index);
		} else {
			text = Resources.getString(PokerCanvas.rooms[index][1] + textOffset);
		}
		boolean highlight = false;
		if (PokerCanvas.rooms[index][1] == 7) {
			highlight = true;
		}
		drawMenuText(text, y, style, highlight);
	}

	/**
	 * Draws centred menu text; style 1 marks the cursor row and adds a marker 26 pixels above y at
	 * x 195, except on type-1 screens and on screen 18 of type 7. The marker shows frame 6 every
	 * other two pendingFrames while pendingFlag is set with flash phase 1.
	 */
	final void drawMenuText(String text, int y, int style, boolean highlight) throws Exception {
		PokerCanvas.textBanks[2].updateStringSize(text);
		if (style == 1 && super.currentScreen != 1 && (super.currentScreen != 7 || super.screenState[super.screenIndex] != 18)) {
			if (PokerCanvas.pendingFlag && PokerCanvas.getFlashPhase() == 1 && PokerCanvas.pendingFrames % 4 >= 2) {
				PokerCanvas.uiBanks[1].paintFrameOffset(Resources.graphics, 6, 195, y - 26, 0, 0, 0);
			} else {
				PokerCanvas.uiBanks[1].paintFrameOffset(Resources.graphics, 2, 195, y - 26, 0, 0, 0);
			}
		}
		if (highlight) {
			style = 2;
		}
		PokerCanvas.drawText(PokerCanvas.textBanks[2], style, text, Resources.screenWidth() >> 1, y, 17);
	}

	/**
	 * Mode 0 counts unlock bits 8 + i of unlockFlags, one per hand rule. Other modes count rules
	 * with at least one unlocked entry.
	 */
	public final int countUnlocked() {
		int count = 0;
		if (super.gameSettings[4] == 0) {
			for (int i = 0; i < PokerCanvas.screenTable.length; i++) {
				// Shift binds looser than +, so this tests bit 8 + i.
				if ((PokerCanvas.unlockFlags >> 8 + i & 1) == 1) {
					count++;
				}
			}
		} else {
			for (int i = 0; i < PokerCanvas.screenTable.length; i++) {
				if (countUnlockedIn(i) != 0) {
					count++;
				}
			}
		}
		return count;
	}

	public final int countUnlockedIn(int rule)
	{
		int mode = super.gameSettings[4];
		int count = 0;
		if (mode == 0) {
			// Mode 0 has no per-entry unlocks, so every rule counts zero here.
			return 0;
		}
		for (int i = 0; i < PokerCanvas.screenTable[rule][1]; i++) {
			// In screenTable[r], [1] is the entry count, followed by pairs at 2+2i. A pair (a, b)
			// tests bit a*8 + b, e.g. (1, 3) is bit 11, since + binds tighter than >> and & binds
			// looser.
			if ((super.profileTable[super.currentProfile][0] >> PokerCanvas.screenTable[rule][2 + (i << 1)] * 8 + PokerCanvas.screenTable[rule][2 + (i << 1) + 1] & 1) == 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Lists the entries of rule gameSettings[0]: pairs starting with 1 use string 171 and pairs
	 * starting with 0 string 170, each followed by the pair's second value; other pairs leave a
	 * blank row.
	 */
	final void drawHandRules() throws Exception {
		int lineHeight = PokerCanvas.textBanks[2].getLineHeight();
		int gap = PokerCanvas.textBanks[2].getSpacing();
		if (super.needsRedraw) {
			int top = super.cursorBase;
			int rule = super.gameSettings[0];
			clearScreen();
			PokerCanvas.drawText(PokerCanvas.textBanks[2], 0, Resources.getString(186 + rule), Resources.screenWidth() >> 1, Resources.screenHeight() >> 4, 17);
			drawButtons();
			int y = top + (lineHeight + gap);
			for (int row = 0; row < super.screenCount; row++) {
				int style = 0;
				if (super.screenCursor == row) {
					style = 1;
				}
				if (PokerCanvas.screenTable[rule][2 + (row << 1)] == 1) {
					drawMenuText(new StringBuffer().append(Resources.getString(171)).append(" ").append(PokerCanvas.screenTable[rule][2 + (row << 1) + 1]).toString(), y,
							style, false);
				}
				if (PokerCanvas.screenTable[rule][2 + (row << 1)] == 0) {
					drawMenuText(new StringBuffer().append(Resources.getString(170)).append(" ").append(PokerCanvas.screenTable[rule][2 + (row << 1) + 1]).toString(), y,
							style, false);
				}
				// + binds tighter than <<, so each row takes two line pitches: lineHeight 12 and
				// gap 2 give 28.
				y += lineHeight + gap << 1;
			}
			// Redrawing continues every frame while holdDialog is set.
			if (!PokerCanvas.holdDialog) {
				super.needsRedraw = false;
			}
		}
	}

	/**
	 * Three save slots of 28 ints each. currentProfile -1 means no slot is selected, and the slot
	 * methods below need one.
	 */
	final void initSlots() {
		super.playerNames = new String[3];
		for (int i = 0; i < 3; i++) {
			super.playerNames[i] = "";
		}
		super.profileTable = new int[3][];
		for (int i = 0; i < 3; i++) {
			super.profileTable[i] = new int[28];
		}
		super.currentProfile = -1;
	}

	/**
	 * Names the slot, makes it current, clears it, stores flag in the top byte of word 0 and
	 * saves.
	 */
	final void createSlot(int slot, String name, byte flag) {
		setSlotName(name, slot);
		// currentProfile is set before clearSlot, which works on the current slot.
		super.currentProfile = slot;
		clearSlot();
		// Bit 24 of the first word keeps the flag
		super.profileTable[super.currentProfile][0] = super.profileTable[super.currentProfile][0] & 0xffffff | (flag & 1) << 24;
		saveState();
	}

	/**
	 * Resets the current slot: every word zero, then bit 8 of word 0 set, which countUnlockedIn
	 * reads for the pair (1, 0), and history words 23 to 27 set to -1 as empty markers.
	 * currentProfile must not be -1.
	 */
	final void clearSlot() {
		for (int i = 0; i < 28; i++) {
			super.profileTable[super.currentProfile][i] = 0;
		}
		super.profileTable[super.currentProfile][1] = 0;
		super.profileTable[super.currentProfile][2] = 0;
		super.profileTable[super.currentProfile][0] |= 0x100;
		for (int i = 0; i < 5; i++) {
			super.profileTable[super.currentProfile][23 + i] = -1;
		}
		for (int i = 0; i < 3; i++) {
			super.profileTable[super.currentProfile][5 + 6 * i] = 0;
		}
	}

	final void setSlotName(String name, int slot) {
		super.playerNames[slot] = name;
	}

	// History entries keep one value in the low 16 bits and another in the high 16 bits
	final int getHistoryValue(int index, boolean low) {
		// Returns 0 in modes 0 and 2 and -1 for an empty entry. The high half is shifted
		// arithmetically, so values above 0x7fff come back negative; entry 0x00320046 gives low 70
		// and high 50.
		int value = -1;
		if (super.gameSettings[4] != 0 && super.gameSettings[4] != 2) {
			if (super.profileTable[super.currentProfile][23 + index] == -1) {
				return -1;
			}
			if (index >= 0 && index < 5) {
				if (low) {
					value = super.profileTable[super.currentProfile][23 + index] & 0xffff;
				} else {
					value = (super.profileTable[super.currentProfile][23 + index] & ~0xffff) >> 16;
				}
			}
			return value;
		}
		return 0;
	}

	/**
	 * Packs two 16-bit halves into the next history word. The first five fill words 23 to 27 in
	 * order; after that each new entry enters word 27 and the rest shift down, dropping word 23,
	 * so A B C D E plus F gives B C D E F. Word 2 counts every entry, including those past five.
	 */
	final void addHistory(int low, int high) {
		int count;
		if ((count = super.profileTable[super.currentProfile][2]) < 5) {
			super.profileTable[super.currentProfile][23 + count] = low & 0xffff | (high & 0xffff) << 16;
		} else {
			// Shift older entries along once all five slots are used
			int carried = low & 0xffff | (high & 0xffff) << 16;
			for (int i = 4; i >= 0; i--) {
				int previous = super.profileTable[super.currentProfile][23 + i];
				super.profileTable[super.currentProfile][23 + i] = carried;
				carried = previous;
			}
		}
		super.profileTable[super.currentProfile][2]++;
	}

	/**
	 * True only when all five history words are 0.
	 */
	final boolean isHistoryEmpty() {
		for (int i = 0; i < 5; i++) {
			if (super.profileTable[super.currentProfile][23 + i] != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears and deselects the slot if it is current, blanks its name, and clears saveData[367]
	 * when the saved game recorded at 373 and 383 belongs to this slot, then saves.
	 */
	final void deleteSlot(int slot) {
		if (slot == super.currentProfile) {
			clearSlot();
			super.currentProfile = -1;
		}
		super.playerNames[slot] = "";
		if (hasSavedState() && super.saveData[383] == slot && super.saveData[373] == 1) {
			super.saveData[367] = 0;
		}
		saveState();
	}

	/**
	 * Shows the current screen's title string when its id is positive.
	 */
	final void drawScreenTitle() throws Exception {
		if (PokerCanvas.rooms[super.screenState[super.screenIndex]][2] > 0) {
			showMessage(Resources.getString(PokerCanvas.rooms[super.screenState[super.screenIndex]][2]));
		}
	}

	/**
	 * Blinks string 266 at the screen centre, switching style by blinkTick(500).
	 */
	final void drawNoData() throws Exception {
		int style;
		if (PokerCanvas.blinkTick(500)) {
			style = 3;
		} else {
			style = 0;
		}
		drawTextBox(PokerCanvas.textBanks[1], style, Resources.getString(266), Resources.screenWidth() >> 1, Resources.screenHeight() >> 1, Resources.screenWidth(), Resources.screenHeight(), 0, 3);
	}

	/**
	 * Plots the current slot's history as two lines over five columns, low halves and then high
	 * halves one pixel higher, with a 0 to 10 scale down the left. With one entry or none it shows
	 * the no-data text, which keeps blinking on frames without a redraw.
	 */
	final void drawHistoryChart() throws Exception {
		int top = Resources.screenHeight() / 3;
		if (!super.needsRedraw) {
			if (super.profileTable[super.currentProfile][2] <= 1) {
				drawNoData();
			}
			return;
		}
		// column is a sixth of the width, the chart half the height and each tick a tenth of it:
		// on 240 by 320, column 40, chartHeight 160 and tick 16.
		int column = Resources.screenWidth() / 6;
		int chartHeight;
		int tick = (chartHeight = Resources.screenHeight() >> 1) / 10;
		clearScreen();
		drawButtons();
		drawScreenTitle();
		if (super.profileTable[super.currentProfile][2] <= 1) {
			drawNoData();
			super.needsRedraw = false;
			return;
		}
		PokerCanvas.drawText(PokerCanvas.textBanks[1], 3, Resources.getString(265), PokerCanvas.textBanks[1].getLineHeight(), PokerCanvas.textBanks[2].getLineHeight() + PokerCanvas.textBanks[1].getLineHeight() + PokerCanvas.textBanks[1].getSpacing(), 20);
		Resources.setColor(3355443);
		for (int line = 1; line < 5; line++) {
			Resources.drawLine(column + line * column, top + chartHeight, column + line * column, top);
		}
		int prevX = -1;
		int prevY = -1;
		Resources.setColor(65280);
		// Plotting stops at the first empty (-1) entry.
		for (int point = 0; point < 5 && getHistoryValue(point, true) != -1; point++) {
			int x = column + point * column;
			// chartHeight / 100 is taken first, so with chartHeight 160 each unit is one pixel and
			// a value of 50 sits 50 pixels above the base.
			int y = top + chartHeight - chartHeight / 100 * getHistoryValue(point, true);
			if (prevX != -1 && prevY != -1 && x != -1 && y != -1) {
				Resources.drawLine(prevX, prevY, x, y);
			}
			prevX = x;
			prevY = y;
		}
		int lastX = -1;
		int lastY = -1;
		Resources.setColor(16711680);
		for (int point = 0; point < 5 && getHistoryValue(point, false) != -1; point++) {
			int x = column + point * column;
			int y = top + chartHeight - chartHeight / 100 * getHistoryValue(point, false) - 1;
			if (lastX != -1 && lastY != -1 && x != -1 && y != -1) {
				Resources.drawLine(lastX, lastY, x, y);
			}
			lastX = x;
			lastY = y;
		}
		Resources.setColor(16777215);
		PokerCanvas.drawText(PokerCanvas.textBanks[1], 0, Resources.getString(196), column - (column >> 2), top - tick, 3);
		for (int mark = 0; mark <= 10; mark++) {
			Resources.drawLine(column, top + mark * tick, column - (column >> 3), top + mark * tick);
			PokerCanvas.drawText(PokerCanvas.textBanks[1], 0, new StringBuffer().append("").append(10 - mark).toString(), column - (column >> 2), top + mark * tick, 10);
		}
		PokerCanvas.drawText(PokerCanvas.textBanks[1], 0, Resources.getString(195), Resources.screenWidth() - column, top + chartHeight + tick, 3);
		Resources.drawLine(column, top + chartHeight, Resources.screenWidth() - column, top + chartHeight);
		Resources.drawLine(column, top + chartHeight, column, top);
		Resources.setColor(65280);
		PokerCanvas.drawText(PokerCanvas.textBanks[1], 0, Resources.getString(193), Resources.screenWidth() - column, top, 40);
		Resources.drawLine(Resources.screenWidth() - (column >> 1), top - (PokerCanvas.textBanks[1].baseline() >> 1), Resources.screenWidth() - column, top - (PokerCanvas.textBanks[1].baseline() >> 1));
		Resources.setColor(16711680);
		PokerCanvas.drawText(PokerCanvas.textBanks[1], 0, Resources.getString(194), Resources.screenWidth() - column, top - (column >> 1), 10);
		Resources.drawLine(Resources.screenWidth() - (column >> 1), top - (column >> 1), Resources.screenWidth() - column, top - (column >> 1));
		super.needsRedraw = false;
	}

	/**
	 * Counts the human's action: 0 goes to counter 5 or 6 by actionFlag, 1 to 4, 2 to 3, 3 to 2, 4
	 * to 1 and 5 to 7; action 6 is not counted, and every other action also adds to total counter
	 * 14.
	 */
	public final void recordAction() {
		switch (super.human.action) {
		case 0:
			if (super.actionFlag != 0) {
				super.statCounters[5]++;
				break;
			}
			super.statCounters[6]++;
			break;
		case 1:
			super.statCounters[4]++;
			break;
		case 2:
			super.statCounters[3]++;
			break;
		case 3:
			super.statCounters[2]++;
			break;
		case 4:
			super.statCounters[1]++;
			break;
		case 5:
			super.statCounters[7]++;
			break;
		case 6:
			return;
		default:
			break;
		}
		super.statCounters[14]++;
	}

	/**
	 * Counts showdowns reached at round 3 without folding, split by whether the turn and river
	 * were dealt into counters 11, 12 and 13.
	 */
	public final void recordShowdown() {
		if (super.gameState.round == 3 && !super.human.hasFolded()) {
			super.statCounters[10]++;
			if (super.gameState.turnDealt == 0) {
				super.statCounters[11]++;
				return;
			}
			if (super.gameState.riverDealt == 0) {
				super.statCounters[12]++;
				return;
			}
			super.statCounters[13]++;
		}
	}

	/**
	 * Ties replace the stored best, so the latest equal key wins. ranks and suits need at least
	 * five entries.
	 */
	public final void updateBest(int net, int handRank, int[] ranks, int[] suits) {
		// bestWin is 0 after resetStats, so negative nets are never kept.
		if (net < super.bestWin) {
			return;
		}
		super.bestWin = net;
		super.bestWinHand = handRank;
		for (int i = 0; i < 5; i++) {
			super.bestWinRanks[i] = ranks[i];
			super.bestWinSuits[i] = suits[i];
		}
	}

	/**
	 * Keeps the lowest net, with ties replacing it as in updateBest; since resetStats sets
	 * worstLoss to 0, only nets of 0 or less are recorded.
	 */
	public final void updateWorst(int net, int handRank, int[] ranks, int[] suits) {
		if (net > super.worstLoss) {
			return;
		}
		super.worstLoss = net;
		super.worstLossHand = handRank;
		for (int i = 0; i < 5; i++) {
			super.worstLossRanks[i] = ranks[i];
			super.worstLossSuits[i] = suits[i];
		}
	}

	/**
	 * Replaces the best hand only when it is strictly better: ranks are compared first and equal
	 * ranks are decided by compareHands over the stored cards, so a tie keeps the old hand.
	 */
	public final void updateTop(int handRank, int[] ranks, int[] suits) {
		if (handRank < super.topHandRank) {
			return;
		}
		int comparison;
		if ((comparison = GameFlags.compareRank(super.topHandRank, handRank)) == 0) {
			comparison = GameFlags.compareHands(super.topHandRanks, ranks, super.topHandRank);
		}
		if (comparison >= 0) {
			return;
		}
		super.topHandRank = handRank;
		for (int i = 0; i < 5; i++) {
			super.topHandRanks[i] = ranks[i];
			super.topHandSuits[i] = suits[i];
		}
	}

	/**
	 * -1 marks empty card slots in all three hand records.
	 */
	public final void resetStats() {
		for (int i = 0; i < super.statCounters.length; i++) {
			super.statCounters[i] = 0;
		}
		super.topHandRank = 0;
		for (int i = 0; i < 5; i++) {
			super.topHandRanks[i] = -1;
			super.topHandSuits[i] = -1;
		}
		super.bestWin = 0;
		super.bestWinHand = 0;
		for (int i = 0; i < 5; i++) {
			super.bestWinRanks[i] = -1;
			super.bestWinSuits[i] = -1;
		}
		super.worstLoss = 0;
		super.worstLossHand = 0;
		for (int i = 0; i < 5; i++) {
			super.worstLossRanks[i] = -1;
			super.worstLossSuits[i] = -1;
		}
	}

	/**
	 * Derives percentages from the counters by integer division: win rate from counter 9 over 8,
	 * showdown rate from 10 over 0, showdown shares by street from 11 to 13 over 10, and
	 * aggression.
	 */
	public final void computeSummary() {
		super.handsPlayed = super.statCounters[0];
		if (super.statCounters[8] > 0) {
			super.winRate = super.statCounters[9] * 100 / super.statCounters[8];
		} else {
			super.winRate = 0;
		}
		if (super.statCounters[10] > 0) {
			super.showdownRate = super.statCounters[10] * 100 / super.statCounters[0];
		} else {
			super.showdownRate = 0;
		}
		if (super.statCounters[10] > 0) {
			super.flopShowdownShare = super.statCounters[11] * 100 / super.statCounters[10];
			super.turnShowdownShare = super.statCounters[12] * 100 / super.statCounters[10];
			super.riverShowdownShare = super.statCounters[13] * 100 / super.statCounters[10];
			// Three showdowns, one per street, give 33 each and a total of 99, so the river share
			// becomes 34.
			int total;
			// Give the rounding remainder to one of the shares so they add up to 100
			if ((total = super.flopShowdownShare + super.turnShowdownShare + super.riverShowdownShare) < 100) {
				if (super.riverShowdownShare > 0) {
					super.riverShowdownShare += 100 - total;
				} else {
					super.turnShowdownShare += 100 - total;
				}
			}
		} else {
			super.flopShowdownShare = 0;
			super.turnShowdownShare = 0;
			super.riverShowdownShare = 0;
		}
		super.comboA = super.showdownRate;
		// Aggression leaves action 4 (counter 1) out of the total: 10 actions, 2 of them action 4
		// and 4 counted in counters 4 to 7, give 4 * 100 / 8 = 50.
		if (super.statCounters[14] > 0) {
			int counted = super.statCounters[14] - super.statCounters[1];
			int aggressive = super.statCounters[4] + super.statCounters[5] + super.statCounters[6] + super.statCounters[7];
			if (counted > 0) {
				super.aggression = aggressive * 100 / counted;
				return;
			}
			super.aggression = 0;
			return;
		}
		super.aggression = 0;
	}

	/**
	 * Allocates the 64 particles and scatters them.
	 */
	public final void initParticles() {
		particles = new int[64];
		resetParticles();
	}

	// Each entry packs a direction bit, a swing phase, x and y coordinates and an animation frame into one int
	public final void resetParticles() {
		// Each particle starts with a random direction, a phase from 0 to 14, x within the screen
		// width, y drawn from one screen height above the top up to 0, and frame 0.
		for (int i = 0; i < 64; i++) {
			particles[i] = 0;
			particles[i] = particles[i] & 0x7fffffff | (Resources.random(0, 1) & 1) << 31;
			particles[i] = particles[i] & 0x81ffffff | (Resources.random(0, 14) & 0x3f) << 25;
			particles[i] = particles[i] & 0xfe01ffff | (Resources.random(0, Resources.screenWidth()) & 0x1ff) << 16;
			particles[i] = particles[i] & ~0x1ff00 | (Resources.random(-Resources.screenHeight(), 0) & 0x1ff) << 7;
			particles[i] = particles[i] & ~0xff | 0;
		}
	}

	/**
	 * Advances every particle: the phase steps in its direction when random(0, 64) returns 16 or
	 * more and the direction flips at 14 and 0; x moves by phase - 7; y moves down by twice 7 -
	 * phase (direction 0, phase below 7) or 14 - phase (direction 1, phase above 7), else by 1.
	 * When all 64 are below the screen they are scattered again; otherwise needsRedraw is set.
	 */
	public final void updateParticles() {
		int offscreen = 0;
		for (int i = 0; i < 64; i++) {
			int phase = particles[i] >> 25 & 0x3f;
			if ((particles[i] >> 31 & 1) == 0) {
				if (Resources.random(0, 64) >= 16) {
					phase++;
				}
				if (phase > 14) {
					particles[i] = particles[i] & 0x7fffffff | ((particles[i] >> 31 & 1) + 1 & 1 & 1) << 31;
					phase = 14;
				}
				particles[i] = particles[i] & 0x81ffffff | (phase & 0x3f) << 25;
				particles[i] = particles[i] & 0xfe01ffff | ((particles[i] >> 17 & 0xff) + (particles[i] >> 25 & 0x3f) - 7 & 0xff) << 17;
				if (phase < 7) {
					particles[i] = particles[i] & ~0x1ff00 | ((particles[i] >> 8 & 0x1ff) + (7 - (particles[i] >> 25 & 0x3f) << 1) & 0x1ff) << 8;
				} else {
					particles[i] = particles[i] & ~0x1ff00 | ((particles[i] >> 8 & 0x1ff) + 1 & 0x1ff) << 8;
				}
			} else {
				if (Resources.random(0, 64) >= 16) {
					phase--;
				}
				if (phase < 0) {
					particles[i] = particles[i] & 0x7fffffff | ((particles[i] >> 31 & 1) + 1 & 1 & 1) << 31;
					phase = 0;
				}
				particles[i] = particles[i] & 0x81ffffff | (phase & 0x3f) << 25;
				particles[i] = particles[i] & 0xfe01ffff | ((particles[i] >> 17 & 0xff) + (particles[i] >> 25 & 0x3f) - 7 & 0xff) << 17;
				if (phase > 7) {
					particles[i] = particles[i] & ~0x1ff00
							| ((particles[i] >> 8 & 0x1ff) + (14 - (particles[i] >> 25 & 0x3f) << 1) & 0x1ff) << 8;
				} else {
					particles[i] = particles[i] & ~0x1ff00 | ((particles[i] >> 8 & 0x1ff) + 1 & 0x1ff) << 8;
				}
			}
			// The frame is phase / 14 of the last frame index, computed in fixed point.
			int frame = Resources.fromFixed(Resources.toFixed(particles[i] >> 25 & 0x3f) / 14 * (PokerCanvas.screenBanks[2].getFrameCount(0) - 1));
			if ((particles[i] >> 8 & 0x1ff) > Resources.screenHeight()) {
				offscreen++;
			}
			particles[i] = particles[i] & ~0xff | frame & 0xff;
		}
		if (offscreen == 64) {
			resetParticles();
			return;
		}
		super.needsRedraw = true;
	}

	/**
	 * Paints each particle's frame from screenBanks[2], only on frames where needsRedraw is set.
	 */
	public final void drawParticles() throws Exception {
		if (super.needsRedraw) {
			for (int i = 0; i < 64; i++) {
				PokerCanvas.screenBanks[2].paintFrame(Resources.graphics, 0, particles[i] & 0xff, particles[i] >> 16 & 0x1ff, particles[i] >> 7 & 0x1ff, 0, 0, 0);
			}
		}
	}

	public GameScreen2(Object owner, Object display) {
		super(owner, display);
	}
}
