public abstract class GameScreen2 extends PokerCanvas
{
	int leftPanelX;
	int rightPanelX;
	int listY;
	int slotIndex;
	int phase2;
	int pendingState;
	static int iconIndex = 0;
	public static int frameCounter = 0;
	public static boolean blinkOn = false;
	boolean skipPrompt;
	static int matchCount;
	static int firstMatch;
	static int scrollOffset;
	static int halfHeight;
	int menuX;
	int menuY;
	int spareWidth;
	int altBase;
	int subIndex;
	int subCounter;
	int scrollStep;
	int selectedCount;
	int[] cellStates;

	/**
	 * Finds the next item from slotIndex, skipping empty seats and kinds 11..13, and starts the
	 * panel animation for it. slotIndex ends one past the found item, so repeated calls walk the
	 * list.
	 */
	final boolean advanceItem()
	{
		Item[] items = super.gameState.items;

		for (int i = this.slotIndex; i < items.length; ++i) {
			byte kind;
			if (!((items[i] == null)
					|| ((kind = items[i].kind) == 13)
					|| (kind == 11)
					|| (kind == 12))) {
				this.slotIndex = i + 1;
				this.pendingState = kind;
				setState((byte) 4, null);

				return true;
			}
		}

		return false;
	}

	/**
	 * slotIndex 0 means the walk has not started: show the intro text, or close at once when there
	 * is nothing to show. Otherwise the walk restarts from the first item.
	 */
	public final void advanceOrReset()
	{
		if (this.slotIndex == 0) {
			if (advanceItem()) {
				if (super.handCards[4] != 2) {
					setState((byte) 1, Engine.text(2));
					return;
				}
				setState((byte) 1, Engine.text(1));
				return;
			}

			setState((byte) 3, null);
			return;
		}

		this.slotIndex = 0;
		advanceItem();
	}

	/**
	 * Per-frame step of the item walk-through. Returns false once the closing slide has finished;
	 * key 19 jumps to state 7 and returns false at once.
	 */
	public final boolean updateState()
	{
		PokerCanvas.keyCode = Engine.pollKey();
		if (PokerCanvas.keyCode == 19) {
			setState((byte) 7, null);
			PokerCanvas.setSelection(4, -1);
			return false;
		}
		switch (super.state)
		{
		case 0:
			if (super.ready)
				setState((byte) 1, super.statusText);
			break;
		case 1:
			super.elapsed += Engine.frameTime;
			if (super.elapsed > 2500) {
				advanceOrReset();
				break;
			}
			break;
		case 3:
			if (super.ready) {
				return false;
			}
			break;
		case 4:
			if (super.ready) {
				setState((byte) 5, null);
			}
			break;
		case 5:
			// Phases 1 and 4 hold the list for 8.5 seconds before the next phase.
			if ((this.phase2 == 1) || (this.phase2 == 4)) {
				super.elapsed += Engine.frameTime;

				if (super.elapsed > 8500) {
					++this.phase2;
					super.elapsed = 0;
				}
			}
			if (super.ready) {
				setState((byte) 6, null);
			}
			break;
		case 6:
			if ((super.ready) && 
					(!advanceItem()))
				setState((byte) 7, null);
			break;
		// State 7 only redirects to the closing slide.
		case 7:
			setState((byte) 3, null);
		case 2:
		}

		Engine.flush();
		return true;
	}

	/**
	 * The dialog slides 20 pixels per frame between -80 and 0, taking four frames. The panels move
	 * 80 pixels per frame and snap to the middle or the edges.
	 */
	public final void animateTransition(boolean redraw)
			throws Exception
	{
		if (!(super.suspended) && !(PokerCanvas.frozen ))
		{
			switch (super.state) {
			case 0:
				if (super.offsetY < 0) {
					super.offsetY += 20;
					drawDialog(null, redraw);
				}
				else {
					super.offsetY = 0;
					super.ready = true;
					drawDialog(null, redraw);
				}
				break;
			case 1:
				drawDialog(super.statusText, redraw);
				break;
			case 3:
				if (super.offsetY > -80) {
					super.offsetY -= 20;
					drawDialog(null, redraw);
				}
				else {
					super.offsetY = -80;
					super.ready = true;
				}
				break;
			case 4:
				if (this.leftPanelX < Engine.screenWidth() >> 1)
					this.leftPanelX += 80;
				else
					this.leftPanelX = (Engine.screenWidth() >> 1);
				if (this.rightPanelX > Engine.screenWidth() >> 1)
					this.rightPanelX -= 80;
				else {
					this.rightPanelX = (Engine.screenWidth() >> 1);
				}
				if ((this.rightPanelX == Engine.screenWidth() >> 1) && (this.leftPanelX == Engine.screenWidth() >> 1))
				{
					super.ready = true;
				}
				drawScene(this.pendingState);
				break;
			case 5:
				// phase2 runs 0..5: 0 rows scroll in, 1 hold, 2 scroll out, 3 summary scrolls in,
				// 4 hold, 5 scroll out. drawRowList and drawSummaryRow end the scroll-out phases.
				if ((this.phase2 == 0) || (this.phase2 == 3)) {
					int width = PokerCanvas.uiSprites[1].charHeight();
					// With screen height 320 and charHeight 10, the target is 40 + 40 = 80. listY
					// starts at 280 and moves 70 per frame.
					int target = (Engine.screenHeight() >> 3) + (width << 2);
					if (this.listY > target) {
						this.listY -= 70;
					}
					if (this.listY <= target) {
						this.listY = ((Engine.screenHeight() >> 3) + (width << 2));
						++this.phase2;
					}
				}
				if ((this.phase2 == 2) || (this.phase2 == 5)) {
					this.listY -= 70;
				}
				drawScene(this.pendingState);
				break;
			case 6:
				if (this.leftPanelX > 0)
					this.leftPanelX -= 80;
				else
					this.leftPanelX = 0;
				if (this.rightPanelX < Engine.screenWidth())
					this.rightPanelX += 80;
				else
					this.rightPanelX = Engine.screenWidth();
				if ((this.rightPanelX == Engine.screenWidth()) && (this.leftPanelX == 0))
				{
					super.ready = true;
				}
				drawScene(this.pendingState);
			}

			return;
		}
	}

	public final void drawDialog(String text, boolean redraw)
			throws Exception
	{
		if (redraw) {
			Engine.setColor(26214);
			Engine.fillRect(0, 260, Engine.screenWidth(), 100);
		}

		PokerCanvas.tileSprites[11].drawFrameTransformed(Engine.graphics, 0, super.offsetY, Engine.screenHeight(), 0, 0, 20);

		if (text != null)
			drawWrappedText(text, PokerCanvas.tileSprites[11].frameWidth(0), 260, Engine.screenWidth() - PokerCanvas.tileSprites[11].frameWidth(0), 100, 0, 3);
	}

	/**
	 * Also resets the per-state animation values. State 6 falls through into the empty case 2.
	 */
	public final void setState(byte newState, String text)
	{
		switch (newState) {
		case 0:
			super.statusText = text;
			super.offsetY = -80;
			super.ready = false;
			break;
		case 1:
			super.elapsed = 0;
			super.statusText = text;
			super.offsetY = 0;
			break;
		case 4:
			super.statusText = text;
			this.leftPanelX = 0;
			this.rightPanelX = Engine.screenWidth();
			super.ready = false;
			break;
		case 5:
			super.elapsed = 0;
			this.phase2 = 0;
			this.listY = (Engine.screenHeight() - (Engine.screenHeight() >> 3));
			super.ready = false;
			break;
		case 3:
			super.needsRedraw = true;
			super.offsetY = 0;
			super.ready = false;
			break;
		case 6:
			super.needsRedraw = true;
			super.ready = false;
		case 2:
		}

		super.state = newState;
	}

	/**
	 * Each kind owns five strings from 164 + index*5: the title here, then the four row texts used
	 * by drawRowList.
	 */
	final void drawItemLabel(int index)
			throws Exception
	{
		int width = PokerCanvas.uiSprites[1].charHeight();
		int height = PokerCanvas.uiSprites[1].lineGap();
		int x = this.rightPanelX - width * 3 + (Engine.screenWidth() - (this.rightPanelX - width * 3)) / 3;

		drawTextBlock(PokerCanvas.uiSprites[1], 3, Engine.text(164 + index * 5), x, (Engine.screenHeight() >> 3) + height, Engine.screenWidth() >> 1, (Engine.screenHeight() << 1) / 3, 0, 17);
	}

	final void drawRowList(int index)
			throws Exception
	{
		int width = PokerCanvas.uiSprites[1].charHeight();
		int height = PokerCanvas.uiSprites[1].lineGap();
		int y = this.listY + width;

		int x = this.rightPanelX - (width << 1);
		for (int row = 1; row < 5; ++row) {
			PokerCanvas.drawText(PokerCanvas.uiSprites[1], 3, Engine.text(159 + row), x, y, 20);

			drawTextBlock(PokerCanvas.uiSprites[1], 0, Engine.text(164 + index * 5 + row), x + width, y = y + (width + height), (Engine.screenWidth() >> 1) + width, (Engine.screenHeight() << 1) / 3, 0, 20);

			y += (width + height) * super.spacingTable[0];
		}

		// Once the last row has passed above the target, the summary starts from the bottom again.
		if (y < (Engine.screenHeight() >> 3) + (width << 2)) {
			++this.phase2;
			this.listY = (Engine.screenHeight() - (Engine.screenHeight() >> 3));
		}
	}

	final void drawSummaryRow(int index)
			throws Exception
	{
		int width = PokerCanvas.uiSprites[1].charHeight();
		int height = PokerCanvas.uiSprites[1].lineGap();
		int y = this.listY + width;

		int x = this.rightPanelX - (width << 1);

		int textWidth = (Engine.screenWidth() >> 1) + width + height;
		int textHeight = (Engine.screenHeight() << 1) / 3;
		drawTextBlock(PokerCanvas.uiSprites[1], 0, Engine.text(219 + index), x + (textWidth >> 1), y, textWidth, textHeight, 0, 17);

		y += (width + height) * (super.spacingTable[0] + 1);
		// The summary leaving the top ends the walk-through for this item.
		if (y < (Engine.screenHeight() >> 3) + (width << 2)) {
			++this.phase2;
			super.ready = true;
		}
	}

	static void drawPanelIcon(int index)
			throws Exception
	{
		PokerCanvas.dealerSprites[index].frameHeight(0);
		int width = PokerCanvas.uiSprites[1].charHeight();
		PokerCanvas.dealerSprites[index].drawFrame(Engine.graphics, 0, Engine.screenWidth() - (PokerCanvas.dealerSprites[index].frameWidth(0) >> 1), (Engine.screenHeight() >> 3) + (width << 1), 0);
	}

	final void drawHeader(int index)
			throws Exception
	{
		int width = PokerCanvas.uiSprites[1].charHeight();
		int x = this.rightPanelX - width * 3;
		int y = (Engine.screenHeight() >> 3);
		int w2 = (Engine.screenWidth() >> 1) + width * 3;
		int h2 = width << 2;
		int topH = PokerCanvas.tileSprites[0].frameHeight(1);
		int gap = PokerCanvas.chipSprites[4].frameWidth(3);
		int bottomH = PokerCanvas.chipSprites[4].frameHeight(3);
		Engine.setColor(1326664);
		Engine.fillRect(x, y, w2, h2);

		Engine.setColor(0);
		Engine.drawRect(x, y, w2, h2 + topH);
		Engine.drawRect(x, y, w2, h2);

		PokerCanvas.tileSprites[0].setPalette(0);
		PokerCanvas.tileSprites[0].drawFrame(Engine.graphics, 1, x, y + h2, 0);

		PokerCanvas.chipSprites[4].drawFrame(Engine.graphics, 3, x, y + h2 + topH, 0);
		PokerCanvas.chipSprites[4].drawFrame(Engine.graphics, 3, x + gap, y + h2 + topH, 0);

		Engine.setColor(16777215);
		Engine.drawLine(x + 1, y + h2 + 1, Engine.screenWidth(), y + h2 + 1);

		Engine.setColor(0);
		Engine.drawLine(x, y + h2 + topH + 1, Engine.screenWidth(), y + h2 + topH + 1);

		Engine.drawRect(x, y + h2 + topH, w2, bottomH);

		// Only in state 5, outside watch mode, and for kinds below 13, which are the ones with a
		// dealer sprite.
		if (!super.gameState.watchMode && (index != -1) && (index < 13) && (super.state == 5))
			drawPanelIcon(index);
	}

	final void drawSideIcons(int index)
			throws Exception
	{
		int width = PokerCanvas.uiSprites[1].charHeight();
		int x = this.rightPanelX - width * 3;
		int xLeft = this.leftPanelX - width * 3;
		int y = (Engine.screenHeight() >> 3);
		int h2 = width << 2;
		int leftW = PokerCanvas.tileSprites[0].frameWidth(0);
		int topH = PokerCanvas.tileSprites[0].frameHeight(0);
		int bottomH = PokerCanvas.tileSprites[0].frameHeight(1);

		if (!super.gameState.watchMode) {
			PokerCanvas.tileSprites[0].setPalette(0);
			PokerCanvas.tileSprites[0].drawFrame(Engine.graphics, 0, xLeft, y + h2, 0);
			Engine.setColor(0);
			Engine.drawLine(xLeft - leftW, y + h2 + (bottomH - topH >> 1) - 1, xLeft, y + h2 + (bottomH - topH >> 1) - 1);
			Engine.drawLine(xLeft - leftW, y + h2 + (bottomH + topH >> 1) - 1, xLeft, y + h2 + (bottomH + topH >> 1) - 1);

			if ((index != -1) && (index < 13) && (super.state == 5)) {
				PokerCanvas.tileSprites[1].drawFrame(Engine.graphics, 0, x >> 1, y + h2 + (bottomH >> 1), 0);
				PokerCanvas.cardSprites[0 + index].drawAnimFrame(Engine.graphics, 27, 0, x >> 1, y + h2 + (bottomH >> 1), 0);
			}
		}
	}

	final void drawScene(int index)
			throws Exception
	{
		int width = PokerCanvas.uiSprites[1].charHeight();
		int height = PokerCanvas.uiSprites[1].lineGap();

		drawBackground();

		if (!(super.gameState.watchMode ) && (index != -1) && (index < 13)) {
			PokerCanvas.dealerSprites[index].frameHeight(0);
			PokerCanvas.dealerSprites[index].frameWidth(0);
			PokerCanvas.dealerSprites[index].frameWidth(0);
		}

		Engine.setClip(0, 0, Engine.screenWidth(), Engine.screenHeight());

		drawHeader(index);
		drawSideIcons(index);

		// The list is clipped to the band below the header, so rows scroll in and out under it.
		if ((index != -1) && (index < 13) && (super.state == 5)) {
			drawItemLabel(index);

			Engine.setClip(this.rightPanelX - (width << 1), (Engine.screenHeight() >> 3) + (width << 2) + height, (Engine.screenWidth() >> 1) + (width << 1), (Engine.screenHeight() << 1) / 3 - width * 3 - 16);

			if (this.phase2 < 3)
				drawRowList(index);
			else {
				drawSummaryRow(index);
			}
			Engine.setClip(0, 0, Engine.screenWidth(), Engine.screenHeight());
		}

		PokerCanvas.tileSprites[11].drawFrameTransformed(Engine.graphics, 0, 0, Engine.screenHeight(), 0, 0, 20);
	}

	/**
	 * totalBet doubles as the countdown. It is reset to 0 here, so the scheduled state applies on
	 * the first tick with a non-zero frame time.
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
	 * Applies a scheduled substate once its countdown runs out, and returns false when that ends
	 * the turn. nextState goes back to -1 so handleInput reads keys again.
	 */
	public final boolean tickPending2()
	{
		boolean keepGoing = true;

		super.totalBet -= Engine.frameTime;

		if (super.totalBet < 0) {
			PokerCanvas.chipTotal = 0;

			super.subState = (byte)super.nextState;
			requestRepaint(16);
			switch (super.subState) {
			case 0:
				if (super.nextArg != 1) {
					byte choice = super.playerChips.getChoice(1);

					// Choice 5 leaves the turn open. Choice 2 bets only what is still owed, capped
					// by the stack: owed 150 with a stack of 100 bets 100.
					if (choice != 5) {
						super.playerChips.action = (choice);
						if (choice == 2) {
							int remaining = super.gameState.currentBet - super.playerChips.roundBet;

							int available = super.playerChips.getStack();

							int amount = (remaining > available) ? available : remaining;

							super.playerChips.betAmount = (amount);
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
				// nextArg 4 ends the turn. nextArg 1 opens the bet screen at the minimum raise.
				// Any other value bets the forced amount, capped by the stack.
				if (super.nextArg == 4) {
					keepGoing = false;
				}
				else if (super.nextArg != 1) {
					int remaining;
					if ((remaining = super.playerChips.getStack() - super.gameState.forcedBet) >= 0)
						super.playerChips.betAmount = (super.gameState.forcedBet);
					else {
						super.playerChips.betAmount = (super.playerChips.getStack());
					}
				}
				else {
					int limit = super.gameState.currentBet - super.playerChips.roundBet + super.gameState.minRaise;

					if (super.playerChips.getStack() <= limit)
						super.playerChips.betAmount = (super.playerChips.getStack());
					else {
						super.playerChips.betAmount = limit;
					}
					PokerCanvas.setSelection(4, 5);
				}

				super.needsRedraw = true;
				break;
			case 2:
				super.confirming = false;
				super.needsRedraw = true;
				super.dirtyFlag = true;
				break;
			case 3:
				super.confirming = false;
				super.needsRedraw = true;
				super.dirtyFlag = true;
			}

			super.nextState = -1;
		}
		else {
			super.needsRedraw = true;
		}
		return keepGoing;
	}

	/**
	 * Returns false once the player's action is final; true keeps the turn open. While a state
	 * change is scheduled, keys are ignored and only its countdown runs.
	 */
	public final boolean handleInput() {
		if (super.nextState != -1) {
			return tickPending2();
		}
		// With no chips left, action 5 is forced without waiting for input.
		if (super.playerChips.getStack() <= 0) {
			super.playerChips.action = (5);
			return false;
		}

		byte first = super.playerChips.getChoice(0);
		byte second = super.playerChips.getChoice(1);
		byte third = super.playerChips.getChoice(2);

		// When all three choices are 6 there is nothing to pick, so the turn ends.
		if ((first == 6) && (second == 6) && (third == 6))
			return false;
		switch (super.subState) {
		case 0:
			// Each command listens to a pair of keys (1/8, 3/10, 4/12, 2/14, 5/11), and a negative
			// key state counts as a press.
			if ((Engine.keyStates[1] >= 0) && (Engine.keyStates[8] >= 0)) {
				// Entered when neither key 3 nor key 10 is active (negative or 1), or when a hold
				// is already counting.
				if (((Engine.keyStates[3] >= 0) && (Engine.keyStates[10] >= 0) && (Engine.keyStates[3] != 1) && (Engine.keyStates[10] != 1)) || (PokerCanvas.holdCounter != 0))
				{
					if ((Engine.keyStates[4] >= 0) && (Engine.keyStates[12] >= 0) && (Engine.keyStates[4] != 1) && (Engine.keyStates[12] != 1))
					{
						if ((Engine.keyStates[2] >= 0) && (Engine.keyStates[14] >= 0)) {
							break;
						}
						super.playerChips.action = (4);
						// With nothing to call, action 4 asks for confirmation in subState 3. With
						// a bet to match, it ends the turn on the next tick.
						if (super.gameState.currentBet - super.playerChips.roundBet == 0) {
							scheduleState(3, 1);
							break;
						}
						scheduleState(0, 1);
						break;
					}
					PokerCanvas.chipTotal = 0;
					// Only choices 0 and 1 open the bet screen. If the stack cannot cover the
					// minimum raise, the whole stack goes in as action 5.
					if ((first == 0) || (first == 1)) {
						int limit = super.gameState.currentBet - super.playerChips.roundBet + super.gameState.minRaise;

						if (super.playerChips.getStack() <= limit) {
							super.playerChips.action = (5);
							super.playerChips.betAmount = (super.playerChips.getStack());
						} else {
							super.playerChips.action = (first);
							super.playerChips.betAmount = limit;
						}
						// holdCounter -1 makes the bet screen ignore the held key that opened it
						// until a release resets the counter to 0.
						super.subState = 1;
						// returnTime stores the minimum total shown at the foot of the bet screen.
						super.returnTime = (limit + super.playerChips.committed);
						requestRepaint(16);
						PokerCanvas.holdCounter = -1;
						PokerCanvas.setSelection(4, 5);
					}
					super.needsRedraw = true;
					break;
				}
				// Keys 3/10 take choice 1 on the next tick.
				if (second != 6) {
					scheduleState(super.subState, 2);
				}
				break;
			}
			// Keys 1/8 open the confirmation of subState 2, remembering the current substate to
			// return to.
			if (first != 6) {
				super.prevSubState = super.subState;
				scheduleState(2, 0);
			}
			break;
		case 1:
			{
				if (((Engine.isKeyHeld(3)) || (Engine.isKeyHeld(10)) || (Engine.isKeyHeld(4)) || (Engine.isKeyHeld(12))) && (PokerCanvas.holdCounter >= 0)) {
					++PokerCanvas.holdCounter;
				}
				// The longer the key is held, the larger the bet step
				int step;
				// With bigStep 20, counts 10..19 step 20, 20..39 step 40, 40..79 step 80, and 80
				// or more step 160. Below 10 the step is minStep.
				if (PokerCanvas.holdCounter < 10) {
					step = super.gameState.minStep;
				} else if (PokerCanvas.holdCounter < 20) {
					step = super.gameState.bigStep;
				} else if (PokerCanvas.holdCounter < 40) {
					step = super.gameState.bigStep << 1;
				} else if (PokerCanvas.holdCounter < 80)
					step = super.gameState.bigStep << 2;
				else {
					step = super.gameState.bigStep << 3;
				}

				// Fires on a fresh press or on every fourth count of a held key, and never while
				// holdCounter is -1.
				if ((((Engine.keyStates[3] != 0) && ((Engine.keyStates[3] < 0) || ((Engine.keyStates[3] & 0x3) == 0))) || ((Engine.keyStates[10] != 0) && ((Engine.keyStates[10] < 0) || ((Engine.keyStates[10] & 0x3) == 0)))) && (PokerCanvas.holdCounter >= 0)) {
					// A fresh press restarts the hold count, so stepping starts slow again.
					if ((Engine.keyStates[3] < 0) || (Engine.keyStates[10] < 0)) {
						PokerCanvas.holdCounter = 0;
					}
					Engine.clearKeys();

					PokerCanvas.chipTotal = 0;

					int limit = super.gameState.currentBet - super.playerChips.roundBet + super.gameState.minRaise;

					// Lowering stops at the minimum raise. With limit 60, bet 70 and step 20, the
					// bet snaps to 60; pressing again at 60 falls back to calling.
					if (super.playerChips.betAmount - step > limit)
						super.playerChips.adjustBet(-step);
					else if (super.playerChips.betAmount == limit)
						confirmSelection();
					else {
						super.playerChips.betAmount = limit;
					}
					super.needsRedraw = true;
				}
				else if ((((Engine.keyStates[4] != 0) && ((Engine.keyStates[4] < 0) || ((Engine.keyStates[4] & 0x3) == 0))) || ((Engine.keyStates[12] != 0) && ((Engine.keyStates[12] < 0) || ((Engine.keyStates[12] & 0x3) == 0)))) && (PokerCanvas.holdCounter >= 0))
				{
					if ((Engine.keyStates[4] < 0) || (Engine.keyStates[12] < 0)) {
						PokerCanvas.holdCounter = 0;
					}
					Engine.clearKeys();

					PokerCanvas.chipTotal = 0;
					int limit = super.gameState.currentBet - super.playerChips.roundBet + super.gameState.maxRaise;
					// Raising stops at the maximum raise and at the stack. When the step would
					// reach the stack, the whole stack is bet, so betAmount never exceeds it.
					if ((super.playerChips.betAmount + step < limit) && (super.playerChips.betAmount + step < super.playerChips.getStack()))
						super.playerChips.adjustBet(step);
					else if (super.playerChips.betAmount + step < super.playerChips.getStack())
						super.playerChips.betAmount = limit;
					else {
						super.playerChips.betAmount = super.playerChips.getStack();
					}
					super.needsRedraw = true;
				} else if ((Engine.keyStates[1] >= 0) && (Engine.keyStates[8] >= 0)) {
					if ((Engine.keyStates[2] >= 0) && (Engine.keyStates[14] >= 0)) {
						if ((Engine.keyStates[5] >= 0) && (Engine.keyStates[11] >= 0)) {
							if (Engine.keyStates[19] < 0) {
								confirmSelection();
							}
						} else {
							scheduleState(1, 4);
						}
					} else {
						scheduleState(1, 1);
					}
				} else {
					int limit = super.gameState.currentBet - super.playerChips.roundBet + super.gameState.minRaise;
					// Without key input, the screen switches to the forced bet once that bet
					// exceeds both steps and meets the minimum raise.
					if ((super.gameState.forcedBet > super.gameState.bigStep + super.gameState.minStep) && (super.gameState.forcedBet >= limit)) {
						scheduleState(1, 0);
					}
				}

				// Key 6 only flags holdPressed for the display; the bet is unchanged.
				if (Engine.isKeyPressed(6)) {
					PokerCanvas.chipTotal = 0;
					super.holdPressed = true;
					super.needsRedraw = true;
					break;
				}
				if ((Engine.isKeyReleased(6)) && (super.holdPressed)) {
					super.holdPressed = false;
					super.needsRedraw = true;
				}
				break;
			}
		case 2:
			if ((Engine.keyStates[1] >= 0) && (Engine.keyStates[8] >= 0) && (Engine.keyStates[2] >= 0) && (Engine.keyStates[14] >= 0))
			{
				if ((Engine.keyStates[5] >= 0) && (Engine.keyStates[11] >= 0))
				{
					break;
				}
				// Confirming in subState 2 ends the turn with the whole stack as action 5.
				// Declining returns to the substate saved before.
				if (super.confirming) {
					super.playerChips.betAmount = (super.playerChips.getStack());
					super.playerChips.action = (5);
					return false;
				}
				super.nextState = -1;
				super.subState = super.prevSubState;
				super.needsRedraw = true;
				requestRepaint(16);
				break;
			}
			// The side keys toggle between the two answers.
			super.confirming = (!super.confirming);
			super.dirtyFlag = true;
			break;
		case 3:
			if ((Engine.keyStates[1] >= 0) && (Engine.keyStates[8] >= 0) && (Engine.keyStates[2] >= 0) && (Engine.keyStates[14] >= 0))
			{
				if ((Engine.keyStates[5] >= 0) && (Engine.keyStates[11] >= 0))
				{
					break;
				}
				// Confirming in subState 3 ends the turn with the action set before. Declining
				// returns to subState 0.
				if (super.confirming)
					return false;
				super.nextState = -1;
				super.subState = 0;
				super.needsRedraw = true;
				requestRepaint(16);
				break;
			}
			super.confirming = (!super.confirming);
			super.dirtyFlag = true;
			break;
		default:
			break;
		}
		// Releasing any step key clears holdCounter, which also lifts the -1 block.
		if ((Engine.isKeyReleased(3)) || (Engine.isKeyReleased(10)) || (Engine.isKeyReleased(4)) || (Engine.isKeyReleased(12)))
		{
			PokerCanvas.holdCounter = 0;
		}
		return true;
	}

	/**
	 * Leaves the bet screen and falls back to choice 1 at the amount still owed.
	 */
	public final void confirmSelection()
	{
		super.playerChips.action = (super.playerChips.getChoice(1));
		super.playerChips.betAmount = (super.gameState.currentBet - super.playerChips.roundBet);
		super.subState = 0;
		super.needsRedraw = true;
		PokerCanvas.setSelection(4, -1);
		requestRepaint(16);
	}

	public final void drawHud()
			throws Exception
	{
		SpriteSheet headerSprite = PokerCanvas.tileSprites[2];
		SpriteSheet iconSprite = PokerCanvas.tileSprites[9];
		SpriteSheet labelSprite = PokerCanvas.uiSprites[0];
		SpriteSheet valueSprite = PokerCanvas.uiSprites[1];

		// Nothing is drawn while suspended or modal, or on stages 13 to 15.
		if ((super.suspended) || 
				(super.modal ) || 
				(super.stage ) == 15 || 
				(super.stage ) == 13 || 
				(super.stage ) == 14)
		{
			return;
		}
		labelSprite.setPalette(0);
		if (super.needsRedraw) {
			int flash = PokerCanvas.getFlashPhase();
			// Flash phases 5..9 map to icon frames 1, 4, 2, 3, 5 and alternate with frame 0 every
			// two frames. iconIndex uses the same map.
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
					iconSprite.drawFrameTransformed(Engine.graphics, 0, 89, 268, 0, 0, 0);
				else
					iconSprite.drawFrameTransformed(Engine.graphics, iconId, 89, 268, 0, 0, 0);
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
					// blinkOn was set by the previous call in subState 1, so the blink lags one
					// frame and stops as soon as that screen is left.
					if (frameCounter % 5 == 0) {
						iconId = 0;
					}
					else
						iconId = 5;
				}
				iconSprite.drawFrameTransformed(Engine.graphics, iconId, 89, 268, 0, 0, 0);
			}
		}
		// Cleared on every call; only subState 1 sets it again.
		blinkOn = false;
		switch (super.subState) {
		case 0:
			if (super.playerChips.getStack() <= 0) {
				return;
			}
			if (super.needsRedraw) {
				byte[] bytes = super.playerChips.choices;

				if ((bytes[0] != 6) && (isAvailable())) {
					String text = Engine.text(15);

					labelSprite.drawString(Engine.graphics, text, 89, 198, 3);
				}

				if (((bytes[0] == 0) || (bytes[0] == 1)) && (isAvailable())) {
					String text = Engine.text(10 + bytes[0]);

					labelSprite.drawString(Engine.graphics, text, 156, 267, 3);
				}

				if (bytes[1] != 6) {
					String text = Engine.text(10 + bytes[1]);

					if (bytes[1] == 2) {
						if (isAvailable()) {
							// Shows the amount still owed, capped by the stack, as tickPending2
							// bets it.
							int remaining = super.gameState.currentBet - super.playerChips.roundBet;

							int available = super.playerChips.getStack();

							int amount = (remaining > available) ? available : remaining;

							labelSprite.drawString(Engine.graphics, text, 27, 270, 33);

							valueSprite.drawString(Engine.graphics, PokerCanvas.formatAmount(amount), 27, 270, 17);
						}
					}
					else if (isAvailable()) {
						labelSprite.drawString(Engine.graphics, text, 27, 270, 3);
					}
				}

				if ((bytes[2] != 6) && (isAvailable())) {
					String text = Engine.text(10 + bytes[2]);

					labelSprite.drawString(Engine.graphics, text, 92, 340, 3);
					return;
				}
			}
			break;
		case 1:
			if (super.needsRedraw) {
				blinkOn = true;
				int limit = super.gameState.currentBet - super.playerChips.roundBet + super.gameState.minRaise;

				String text = Engine.text(16);
				String text1 = Engine.text(18);
				Engine.text(21);

				Engine.text(19);

				String amountText = PokerCanvas.formatAmount(super.playerChips.betAmount + super.playerChips.committed);

				text.toUpperCase();

				if ((super.gameState.forcedBet > super.gameState.bigStep + super.gameState.minStep) && (super.gameState.forcedBet >= limit) && (isAvailable()))
				{
					labelSprite.drawString(Engine.graphics, text, 89, 198, 3);
				}
				if ((isAvailable())) {
					valueSprite.drawString(Engine.graphics, amountText, 89, 264, 3);

					valueSprite.measure(amountText);
				}

				int rowY;
				// Totals of five or more digits raise both step markers by the height of frame 5.
				if (super.playerChips.betAmount + super.playerChips.committed >= 10000)
					rowY = 270 - headerSprite.frameHeight(5);
				else {
					rowY = 270;
				}
				// Frame 6 shows while the bet can still be lowered, and the chip frame replaces it
				// at the minimum. Frame 5 is hidden once the bet equals the stack.
				if (super.playerChips.betAmount != limit) {
					headerSprite.drawFrame(Engine.graphics, 6, 27, rowY, 0);
				} else {
					PokerCanvas.chipSprites[4].drawFrame(Engine.graphics, 4, 37, rowY, 0);
				}

				if (super.playerChips.betAmount != super.playerChips.getStack()) {
					headerSprite.drawFrame(Engine.graphics, 5, 149, rowY, 0);
				}

				if ((isAvailable())) {
					labelSprite.drawString(Engine.graphics, text1, 92, 340, 33);

					valueSprite.drawString(Engine.graphics, PokerCanvas.formatAmount(super.returnTime), 92, 340, 17);
					return;
				}
			}

			break;
		case 4:
			if ((isAvailable())) {
				labelSprite.drawString(Engine.graphics, super.labels[2], 156, 267, 3);
				break;
			}
			break;
		case 3:
			drawChoicePrompt(Engine.text(37), Engine.text(85), Engine.text(86), super.confirming);
			return;
		case 2:
			drawChoicePrompt(Engine.text(38), Engine.text(85), Engine.text(86), super.confirming);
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
	 * Rebuilds the screen stack from the root. screenState[0..screenIndex] lists the path, and the
	 * top entry is entered.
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

			// In menuMode 1, page 39 is pushed only while fewer than all hand rules are unlocked.
			if ((super.menuMode == 1) && (count <= PokerCanvas.handRules.length)) {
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
	 * Replaces the top of the screen stack rather than pushing onto it, and clears that entry's
	 * argument.
	 */
	final void pushCommand(int command)
	{
		super.screenState[super.screenIndex] = command;
		super.screenArgs[super.screenIndex] = 0;
		super.pendingKey = -1;
		enterScreen(command);

		// Screen 57 in display mode 16 draws its popup clipped to rows 100..280, then the full
		// clip is restored.
		if ((command == 57) && (Engine.displayMode == 16)) {
			Engine.setClip(0, 100, Engine.screenWidth(), 180);
			drawPopup();
			Engine.setClip(0, 0, Engine.screenWidth(), Engine.screenHeight());
		}
		if ((Engine.displayMode == 16) && (super.currentScreen == 17)) {
			requestRepaint(16);
		} else {
			PokerCanvas.dialogTimer = 0;
			requestRepaint(9);
		}
	}

	final void resetAndPush(int command) {
		super.screenIndex = 0;
		pushCommand(command);
	}

	final void resetScrollState() {
		if (super.menuFlag == 0)
			this.subIndex = 2;
		else {
			this.subIndex = countUnlockedIn(super.menuFlag - 1);
		}

		this.subCounter = 0;
	}

	/**
	 * Puts the cursor on the first child that is shown and selectable: text id not -1 and kind not
	 * 2, 3 or 7. If none qualifies, it ends at screenCount.
	 */
	final void clampCursor() {
		super.screenCursor = 0;
		super.menuFlag = 0;

		// Skip entries that are hidden or not selectable
		while ((super.screenCount > super.screenCursor) && ((PokerCanvas.transitionTable[PokerCanvas.transitionTable[super.screenState[super.screenIndex]][6 + super.screenCursor]][1] == -1) || (PokerCanvas.transitionTable[PokerCanvas.transitionTable[super.screenState[super.screenIndex]][6 + super.screenCursor]][3] == 2) || (PokerCanvas.transitionTable[PokerCanvas.transitionTable[super.screenState[super.screenIndex]][6 + super.screenCursor]][3] == 7) || (PokerCanvas.transitionTable[PokerCanvas.transitionTable[super.screenState[super.screenIndex]][6 + super.screenCursor]][3] == 3)))
		{
			++super.screenCursor;
		}
	}

	/**
	 * Mode 2 lists dealerSeat + 2 entries with dealerSeat selected. Other modes list the unlocked
	 * rules plus one.
	 */
	final void layoutCurrentMenu() {
		super.menuFlag = 0;
		if (super.handCards[4] == 2) {
			super.screenCount = (super.dealerSeat + 2);
			super.menuFlag = super.dealerSeat;
			this.scrollStep = 0;
		} else {
			super.screenCount = (countUnlocked() + 1);
			if (super.handCards[4] == 0)
				super.menuFlag = 1;
			else {
				super.menuFlag = (super.screenCount - 1);
			}
			resetScrollState();
		}
		// Module positions start at firstMatch, so countMatchingItems must have run first.
		this.menuX = (PokerCanvas.panelSprites[3].moduleX(0, super.menuFlag + firstMatch) + (Engine.screenWidth() >> 1) - 54);

		this.menuY = (PokerCanvas.panelSprites[3].moduleY(0, super.menuFlag + firstMatch) + halfHeight);

		scrollOffset = 0;

		Media.play(0, 12, 1, super.soundEnabled ? 100 : 0, 0);
	}

	/**
	 * transitionTable rows: [0] screen type, [1] text id, [2] title text, [3] entry kind, [4]/[5]
	 * selection arguments, [6..] child rows.
	 */
	final void enterScreen(int screen) {
		Engine.clearKeys();
		PokerCanvas.holdCounter = 0;
		int width = PokerCanvas.uiSprites[2].charHeight();
		// currentScreen still holds the screen being left here. Leaving screen 4 in display mode 9
		// plays sound 0.
		if ((Engine.displayMode == 9) && (super.currentScreen == 4)) {
			Media.play(0, 0, 1, super.soundEnabled ? 100 : 0, 0);
		}

		super.currentScreen = PokerCanvas.transitionTable[screen][0];

		PokerCanvas.cursorFlag = false;

		if (super.currentScreen == 0)
			super.screenKind = 0;
		else if (super.currentScreen == 6)
			super.screenKind = 1;
		else if (super.currentScreen == 7)
			super.screenKind = 2;
		// The child count is the row length minus the six header fields.
		super.screenCount = PokerCanvas.transitionTable[super.screenState[super.screenIndex]].length - 6;

		clampCursor();

		super.cursorBase = (width << 1);

		// A kind-6 child chooses the selection from messageBuffer, skipPrompt and soundOn instead
		// of the row's own [4].
		if ((super.screenCount > 0) && (super.screenCursor < super.screenCount) && (PokerCanvas.transitionTable[PokerCanvas.transitionTable[super.screenState[super.screenIndex]][6 + super.screenCursor]][3] == 6))
		{
			if (super.messageBuffer.length() > 0)
			{
				if (!(PokerCanvas.soundOn ))
					PokerCanvas.setSelection(1, PokerCanvas.transitionTable[super.screenState[super.screenIndex]][5]);
				else
					PokerCanvas.setSelection(7, PokerCanvas.transitionTable[super.screenState[super.screenIndex]][5]);
			}
			else if (this.skipPrompt) {
				PokerCanvas.setSelection(-1, PokerCanvas.transitionTable[super.screenState[super.screenIndex]][5]);
			}
			else if (!(PokerCanvas.soundOn ))
				PokerCanvas.setSelection(1, PokerCanvas.transitionTable[super.screenState[super.screenIndex]][5]);
			else {
				PokerCanvas.setSelection(7, PokerCanvas.transitionTable[super.screenState[super.screenIndex]][5]);
			}

		}
		else
		{
			PokerCanvas.setSelection(PokerCanvas.transitionTable[super.screenState[super.screenIndex]][4], PokerCanvas.transitionTable[super.screenState[super.screenIndex]][5]);
		}

		if (super.currentScreen == 4)
			layoutCurrentMenu();
		else if (super.currentScreen == 31) {
			super.screenCount = countUnlockedIn(super.handCards[0]);
			super.screenCursor = 0;
		}

		if (screen == 0)
			super.menuMode = 0;
	}

	/**
	 * Runs once; the screen stack holds at most 10 levels.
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

	static void clearMenuGraphics()
	{
		PokerCanvas.panelSprites[3].buildImages(0, 0, -1, -1);
		PokerCanvas.panelSprites[3].commitImages();

		PokerCanvas.panelSprites[4].buildImages(0, 0, -1, -1);
		PokerCanvas.panelSprites[4].commitImages();

		PokerCanvas.panelSprites[5].buildImages(0, 0, -1, -1);
		PokerCanvas.panelSprites[5].commitImages();
	}

	/**
	 * firstMatch stays -1 when no module of sheet 3 uses image 8.
	 */
	final void countMatchingItems() {
		matchCount = 0;
		firstMatch = -1;
		selectedCount = 0;
		for (int i = 0; i < PokerCanvas.panelSprites[3].moduleCount(0); ++i) {
			if (PokerCanvas.panelSprites[3].moduleImage(0, i) == 8) {
				++matchCount;
				if (firstMatch == -1)
					firstMatch = i;
			}
		}
		halfHeight = (Engine.screenHeight() >> 1);
	}

	/**
	 * Runs one step of game loading per call. Steps above 15 all run case 15 for their own seat:
	 * requested 15..23 gives seat 0..8, and seat 8 also restores the round from save data.
	 */
	public final void loadPhaseStep(int step) throws Exception
	{
		int requested = step;
		if (step > 15)
			step = 15;
		// loadMode 0 is a fresh table: not mode 2, not a resume and not a reload. Mode 1 loads
		// only the sprites of the one seat picked by seatOrder[dealerSeat].
		boolean cornerPending = (super.handCards[4] != 2) && (!(super.resumeGame )) && (!(super.reloading ));

		int loadMode = cornerPending ? 0 : 1;

		switch (step)
		{
		case 0:
			// A resume first calls unloadGame(false). That keeps fonts, most tile sheets, tables
			// and sounds, and drops card, face and dealer sprites and tile sheets 0, 1 and 10.
			if (super.resumeGame ) {
				unloadGame(false);
			}
			Engine.playTrack(PokerCanvas.bgmId, 2);

			if (super.newGame ) {
				super.gameState.tableType = 7;
				super.handCards[0] = 7;
				resetView();
			}

			if (!(super.quickStart ) && !(super.resumeGame )) {
				break;
			}
			super.nextAction = 2;
			return;
		case 1:
			{
				int mode = super.handCards[4];
				int variant = super.handCards[5];

				if (mode == 0) {
					int level = super.handCards[7];
					int slot = super.handCards[1];

					if (variant == 0)
					{
						// Mode 0 blinds by level: 0 gives 10/20, 1 gives 50/100, and anything
						// higher gives 100/200.
						if (level == 0) {
							super.handCards[9] = 10;
							super.handCards[10] = 20;
						} else if (level == 1)
						{
							super.handCards[9] = 50;
							super.handCards[10] = 100;
						} else {
							super.handCards[9] = 100;
							super.handCards[10] = 200;
						}
						super.handCards[2] = (0 + slot);
					} else {
						super.handCards[2] = (3 + slot);
						super.handCards[8] = 1;
					}
					// handCards[11] by slot: 0 gives 30, 1 gives 60, anything else 100.
					if (slot == 0)
						super.handCards[11] = 30;
					else if (slot == 1)
						super.handCards[11] = 60;
					else {
						super.handCards[11] = 100;
					}
					super.handCards[12] = 8;
					super.handCards[13] = 1;

					super.betLimit = 0;
					super.bonusChips = 0;
					super.holdMask = 0;
				}
				else if (mode == 1) {
					int level = super.handCards[6];

					if (variant == 0) {
						super.handCards[2] = (PokerCanvas.levelTable[level][0]);
						super.handCards[9] = (PokerCanvas.levelTable[level][6]);
						super.handCards[10] = (PokerCanvas.levelTable[level][7]);
						super.handCards[11] = (PokerCanvas.levelTable[level][1]);
						super.handCards[12] = (PokerCanvas.levelTable[level][2]);
						super.handCards[13] = (PokerCanvas.levelTable[level][3]);
						super.betLimit = (super.betStep);

						// Entering a level-table game takes betStep off record 1.
						setRecord(1, getRecord(1) - super.betStep);
					} else {
						super.handCards[2] = (PokerCanvas.tierTable[level][0]);
						super.handCards[8] = (PokerCanvas.tierTable[level][4]);
						super.handCards[11] = (PokerCanvas.tierTable[level][1]);
						super.handCards[12] = (PokerCanvas.tierTable[level][2]);
						super.handCards[13] = (PokerCanvas.tierTable[level][3]);
						super.handCards[3] = (0);
						super.betLimit = (PokerCanvas.tierTable[level][5]);
					}
					super.bonusChips = 0;
					super.holdMask = 0;
				} else {
					int slot = super.handCards[1];
					if (slot == 0)
						super.handCards[11] = 30;
					else if (slot == 1)
						super.handCards[11] = 60;
					else {
						super.handCards[11] = 100;
					}
					super.handCards[8] = 1;
				}

				int sheet = super.handCards[2];
				Engine.openArchive("/13");
				GameState.tableData = ((byte[])Engine.readObject(sheet));
				Engine.closeArchive();

				// Previous round data is cleared before a new GameState is built from handCards.
				clearRound();

				super.gameState = new GameState(super.handCards);
				super.playerChips = new Item((byte)13, super.gameState, 0);
				// Fresh tables and reloads shuffle and prepare the deck. Other mode-1 loads skip
				// this.
				if ((loadMode == 0 ) || 
						(super.reloading )) {
					super.gameState.shuffle(super.randomSource);
					super.gameState.prepare();
				}
				super.gameState.seatPlayer(super.playerChips, super.randomSource, super.betStep);

				// The save block is read at fixed offsets that follow one another. Nine 10-byte
				// seat records from 387 end at 476, so 477 starts the street bytes. Moving or
				// resizing any field shifts every field after it.
				if ((super.hasStateData )) {
					super.gameState.blindLevel = (super.saveData[384]);
					super.gameState.blindIndex = (super.saveData[385]);
					super.gameState.handCount = (Engine.readInt(super.saveData, 386));

					if (super.gameState.structure == 1) {
						// blindTable holds three ints per level, so blindIndex 2 reads entries 6
						// and 7 for the two steps.
						super.gameState.minStep = (GameState.blindTable[(super.gameState.blindIndex * 3 + 0)]);
						super.gameState.bigStep = (GameState.blindTable[(super.gameState.blindIndex * 3 + 1)]);
					}

					int i6;
					for (i6 = 0; i6 < super.gameState.seatKinds.length; ++i6) {
						super.gameState.seatKinds[i6] = (super.saveData[(480 + i6)]);
						super.gameState.seatStyles[i6] = (super.saveData[(489 + i6)]);
						super.gameState.seatLevels[i6] = (super.saveData[(498 + i6)]);
					}

					for (i6 = 0; i6 < super.seatOrder.length; ++i6) {
						super.seatOrder[i6] = (super.saveData[(551 + i6)]);
					}
					super.dealerSeat = (super.saveData[559]);

					for (i6 = 0; i6 < 9; ++i6) {
						int offset = i6 * 10;
						int tile;
						// Each seat record holds six bytes and a stack int at +6. A stack of -1
						// marks an empty seat and clears its item and its seat tables.
						if ((tile = Engine.readInt(super.saveData, 387 + offset + 6)) == -1) {
							super.gameState.items[i6] =  null;
							super.gameState.seatKinds[i6] = -1;
							super.gameState.seatStyles[i6] = 0;
							super.gameState.seatLevels[i6] = 0;
						}
						else
						{
							Item item;
							(item = super.gameState.items[i6]).cardA = (super.saveData[387 + offset + 0]);
							item.cardB = (super.saveData[387 + offset + 1]);
							item.lastAction = (super.saveData[387 + offset + 2]);
							item.status = (super.saveData[387 + offset + 3]);
							item.handRank = (super.saveData[387 + offset + 5]);
							item.position = (super.saveData[387 + offset + 4]);

							item.setStack(tile);

							// Seat 0 keeps the strategy it was given when seated. Only the other
							// seats are rebuilt from the saved kind, style and level.
							if (i6 != 0) {
								byte arg0 = super.gameState.seatKinds[i6];
								byte arg1 = super.gameState.seatStyles[i6];
								byte arg2 = super.gameState.seatLevels[i6];

								// In mode 2 or on reload, every opponent takes its kind from
								// seatOrder[dealerSeat] instead of the saved one.
								if ((super.gameState.gameMode == 2) || (super.reloading)) {
									arg0 = (byte)super.seatOrder[super.dealerSeat];
								}

								item.strategy = (GameState.createStrategy(arg1, arg2, arg0));
								item.kind = (arg0);
								item.style = (arg1);
								item.level = (arg2);
							}

							// Only kinds 11 and 12 keep a style and level. Every other kind is set
							// to style -1, level 0.
							if ((item.kind != 11) && (item.kind != 12)) {
								item.style = -1;
								item.level = 0;
							}
						}
					}
					super.gameState.streetIndex = (super.saveData[477]);
					super.gameState.turnDealt = (super.saveData[478]);
					super.gameState.riverDealt = (super.saveData[479]);

					for (i6 = 0; i6 < 4; ++i6) {
						super.gameState.roundTotals[i6] = (Engine.readInt(super.saveData, 507 + i6 * 4));
					}
					for (i6 = 0; i6 < 4; ++i6) {
						super.gameState.roundBets[i6] = (Engine.readInt(super.saveData, 523 + i6 * 4));
					}
					for (i6 = 0; i6 < super.gameState.seatFlags.length; ++i6) {
						super.gameState.seatFlags[i6] = (super.saveData[(539 + i6)] != 0);
					}
					super.gameState.roundState = (super.saveData[550]);
					// Counters are read as 4-byte ints from 560 and topRank sits at 620, which
					// leaves room for at most 15 counters.
					for (i6 = 0; i6 < super.statCounters.length; ++i6) {
						super.statCounters[i6] = (Engine.readInt(super.saveData, 560 + i6 * 4));
					}
					super.topRank = (super.saveData[620]);
					for (i6 = 0; i6 < 5; ++i6) {
						super.topIds[i6] = (super.saveData[(621 + i6)]);
						super.topValues[i6] = (super.saveData[(626 + i6)]);
					}
					super.bestStatKey = (Engine.readInt(super.saveData, 631));
					super.bestStatValue = (super.saveData[635]);
					for (i6 = 0; i6 < 5; ++i6) {
						super.bestStatIds[i6] = (super.saveData[(636 + i6)]);
						super.bestStatValues[i6] = (super.saveData[(641 + i6)]);
					}
					super.worstStatKey = (Engine.readInt(super.saveData, 646));
					super.worstStatValue = (super.saveData[650]);
					for (i6 = 0; i6 < 5; ++i6) {
						super.worstStatIds[i6] = (super.saveData[(651 + i6)]);
						super.worstStatValues[i6] = (super.saveData[(656 + i6)]);
					}

					// All 60 history points are read, but historyCount is capped at 60.
					if (super.gameState.handCount > 60)
						super.historyCount = (60);
					else {
						super.historyCount = (super.gameState.handCount);
					}
					for (i6 = 0; i6 < 60; ++i6) {
						super.historyPoints[i6] = (Engine.readInt(super.saveData, 661 + i6 * 4));
					}
					GameState.handNumber = (super.saveData[901]);
					for (i6 = 0; i6 < 9; ++i6) {
						GameState.seatTotals[i6] = Engine.readInt(super.saveData, 902 + i6 * 4);
					}
				}
				break;
			}
		case 2:
			{
				if (loadMode != 0) {
					Engine.openArchive("/9");
					int seat = super.seatOrder[super.dealerSeat];

					PokerCanvas.faceSprites[0 + seat] = new SpriteSheet();
					PokerCanvas.faceSprites[(0 + seat)].load(Engine.readEntry(0 + seat), 0);

					Engine.closeArchive();
					return;
				}
				int mode = super.handCards[4];

				byte[] tiles = super.gameState.seatKinds;
				int[] order = new int[tiles.length];

				for (int i4 = 0; i4 < order.length; ++i4) {
					order[i4] = tiles[i4];
				}

				// Sprites are read in sorted kind order. Kinds already loaded are skipped, so
				// seats sharing a kind load one sheet.
				int[] shuffled = Engine.sortedOrder(order);
				Engine.openArchive("/7");

				for (int i4 = 0; i4 < tiles.length; ++i4) {
					byte tileId;
					if (((tileId = tiles[shuffled[i4]]) != -1) && (PokerCanvas.cardSprites[(0 + tileId)] == null)) {
						PokerCanvas.cardSprites[(0 + tileId)] = new SpriteSheet();
						// In mode 1, kind 13 picks its entry from the top byte of the slot's first
						// word. createSlot stores its flag in bit 24, so a set flag adds 1 to the
						// entry.
						if ((mode == 1) && (0 + tileId == 13))
							PokerCanvas.cardSprites[(0 + tileId)].load(Engine.readEntry(0 + tileId + ((super.handTable[super.currentHand][0] & 0xFF000000) >> 24)), 0);
						else {
							PokerCanvas.cardSprites[(0 + tileId)].load(Engine.readEntry(0 + tileId), 0);
						}
					}
				}
				// Palette sets: sheet 11 takes nine from entries 15..23, and sheet 12 takes six
				// from entries 24..29.
				if (PokerCanvas.cardSprites[11] != null) {
					for (int i4 = 0; i4 < 9; ++i4) {
						byte[] bytes2 = Engine.readEntry(15 + i4);
						PokerCanvas.cardSprites[11].setPaletteData(i4, bytes2);
					}
				}
				if (PokerCanvas.cardSprites[12] != null) {
					for (int i4 = 0; i4 < 6; ++i4) {
						byte[] bytes2 = Engine.readEntry(24 + i4);
						PokerCanvas.cardSprites[12].setPaletteData(i4, bytes2);
					}
				}
				Engine.closeArchive();
				return;
			}
		case 3:
			if (loadMode != 0) {
				int seat = super.seatOrder[super.dealerSeat];
				Engine.openArchive("/8");

				if (PokerCanvas.dealerSprites[0 + seat] == null) {
					PokerCanvas.dealerSprites[(0 + seat)] = new SpriteSheet();
					PokerCanvas.dealerSprites[(0 + seat)].load(Engine.readEntry(0 + seat), 0);
				}
				Engine.closeArchive();
			} else {
				byte[] tiles = super.gameState.seatKinds;
				int[] order = new int[tiles.length];

				for (int i3 = 0; i3 < order.length; ++i3) {
					order[i3] = tiles[i3];
				}

				int[] shuffled = Engine.sortedOrder(order);
				Engine.openArchive("/8");

				for (int i3 = 0; i3 < tiles.length; ++i3) {
					byte tileId;
					// Kind 13 gets no dealer sprite. unloadGame clears only dealerSprites 0..12,
					// and drawScene checks index < 13 before using one.
					if (((tileId = tiles[shuffled[i3]]) != -1) && (tileId != 13) && (PokerCanvas.dealerSprites[(0 + tileId)] == null)) {
						PokerCanvas.dealerSprites[(0 + tileId)] = new SpriteSheet();
						PokerCanvas.dealerSprites[(0 + tileId)].load(Engine.readEntry(0 + tileId), 0);
					}
				}
				Engine.closeArchive();
			}

			// nextAction set here makes the loader jump ahead. A resume then overrides it with
			// step 7, even when quickStart chose otherwise.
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
			PokerCanvas.uiSprites[2] = null;
			Engine.openArchive("/2");
			PokerCanvas.uiSprites[0] = new SpriteSheet();
			PokerCanvas.uiSprites[0].load(Engine.readEntry(0), 0);
			PokerCanvas.uiSprites[2] = new SpriteSheet();
			PokerCanvas.uiSprites[2].load(Engine.readEntry(2), 0);
			Engine.closeArchive();
			return;
		case 5:
			PokerCanvas.uiSprites[0].buildImages(0, 1, -1, -1);
			PokerCanvas.uiSprites[0].commitImages();
			PokerCanvas.uiSprites[2].buildImages(0, 1, -1, -1);
			PokerCanvas.uiSprites[2].buildImages(1, 1, -1, -1);
			PokerCanvas.uiSprites[2].commitImages();
			return;
		case 6:
			{
				Engine.openArchive("/2");
				Object o = null;
				byte[] bytes = (byte[])Engine.readObject(3);
				PokerCanvas.uiSprites[0].loadMetrics(bytes);

				byte[] bytes1 = (byte[])Engine.readObject(5);
				PokerCanvas.uiSprites[2].loadMetrics(bytes1);
				PokerCanvas.uiSprites[2].setLineGap(PokerCanvas.uiSprites[2].lineGap() / 6);
				Engine.closeArchive();
				return;
			}
		case 7:
			{
				byte kind = super.gameState.tableType;
				if (loadMode != 0) {
					Engine.openArchive("/10");
					int seat = getThemeIndex();

					if (PokerCanvas.extraSprites[11] == null) {
						PokerCanvas.extraSprites[11] = new SpriteSheet();
						PokerCanvas.extraSprites[11].load(Engine.readEntry(11), 0);
						PokerCanvas.extraSprites[11].buildImages(seat, 0, -1, -1);
						PokerCanvas.extraSprites[11].commitImages();
						PokerCanvas.extraSprites[11].setPalette(seat);
					}
					if (PokerCanvas.extraSprites[10] == null) {
						PokerCanvas.extraSprites[10] = new SpriteSheet();
						PokerCanvas.extraSprites[10].load(Engine.readEntry(10), 0);
						PokerCanvas.extraSprites[10].buildImages(seat, 0, -1, -1);
						PokerCanvas.extraSprites[10].commitImages();
						PokerCanvas.extraSprites[10].setPalette(seat);
					}
					Engine.closeArchive();

					if (super.resumeGame ) {
						super.nextAction = 11;
						return;
					}
					break;
				}
				loadTable(kind);
				return;
			}
		case 8:
			if (loadMode != 0) {
				return;
			}
			loadTableSprites();
			return;
		case 9:
			if (loadMode != 0) {
				return;
			}
			loadSeatSprites();
			return;
		case 10:
			if (loadMode != 0) {
				return;
			}
			loadHudSprites();
			if (super.newGame) {
				super.nextAction = 15;
				return;
			}
			break;
		case 11:
			Engine.openArchive("/6");
			// On resume the sheets from the earlier session are kept, so only the per-mode sheet
			// is loaded again.
			if (!(super.resumeGame )) {
				PokerCanvas.tileSprites[0] = new SpriteSheet();
				PokerCanvas.tileSprites[0].load(Engine.readEntry(0), 0);
				PokerCanvas.tileSprites[1] = new SpriteSheet();
				PokerCanvas.tileSprites[1].load(Engine.readEntry(1), 0);
				PokerCanvas.tileSprites[2] = new SpriteSheet();
				PokerCanvas.tileSprites[2].load(Engine.readEntry(2), 0);
				PokerCanvas.tileSprites[3] = new SpriteSheet();
				PokerCanvas.tileSprites[3].load(Engine.readEntry(3), 0);
				PokerCanvas.tileSprites[4] = new SpriteSheet();
				PokerCanvas.tileSprites[4].load(Engine.readEntry(4), 0);
				PokerCanvas.tileSprites[5] = new SpriteSheet();
				PokerCanvas.tileSprites[5].load(Engine.readEntry(5), 0);
				PokerCanvas.tileSprites[6] = new SpriteSheet();
				PokerCanvas.tileSprites[6].load(Engine.readEntry(6), 0);
				PokerCanvas.tileSprites[8] = new SpriteSheet();
				PokerCanvas.tileSprites[8].load(Engine.readEntry(8), 0);
				PokerCanvas.tileSprites[9] = new SpriteSheet();
				PokerCanvas.tileSprites[9].load(Engine.readEntry(9), 0);
				PokerCanvas.tileSprites[15] = new SpriteSheet();
				PokerCanvas.tileSprites[15].load(Engine.readEntry(15), 0);
			}

			if (loadMode == 0) {
				PokerCanvas.tileSprites[10] = new SpriteSheet();
				PokerCanvas.tileSprites[10].load(Engine.readEntry(10), 0);
			} else {
				PokerCanvas.tileSprites[7] = new SpriteSheet();
				PokerCanvas.tileSprites[7].load(Engine.readEntry(7), 0);
				super.animator = new Media();
				super.animator.setSprite(PokerCanvas.tileSprites[7]);
				super.animator.start(0, -1);
			}

			if (!(super.resumeGame )) {
				PokerCanvas.tileSprites[11] = new SpriteSheet();
				PokerCanvas.tileSprites[11].load(Engine.readEntry(11), 0);

				byte[] bytes2 = Engine.readEntry(12);
				byte[] bytes3 = Engine.readEntry(13);
				byte[] bytes4 = Engine.readEntry(14);

				PokerCanvas.tileSprites[5].setPaletteData(0, bytes2);
				PokerCanvas.tileSprites[5].setPaletteData(1, bytes3);
				PokerCanvas.tileSprites[5].setPaletteData(2, bytes4);
			}
			Engine.closeArchive();
			return;
		case 12:
			if (!(super.resumeGame )) {
				PokerCanvas.tileSprites[0].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[0].commitImages();
				PokerCanvas.tileSprites[1].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[1].commitImages();
				PokerCanvas.tileSprites[2].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[2].commitImages();
				PokerCanvas.tileSprites[3].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[3].buildImages(1, 0, -1, -1);
				PokerCanvas.tileSprites[3].commitImages();
				PokerCanvas.tileSprites[4].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[4].commitImages();
				PokerCanvas.tileSprites[5].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[5].commitImages();
				PokerCanvas.tileSprites[6].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[6].commitImages();
				for (int i3 = 0; i3 < 7; ++i3) {
					PokerCanvas.tileSprites[8].buildImages(i3, 0, -1, -1);
				}
				PokerCanvas.tileSprites[8].commitImages();
				PokerCanvas.tileSprites[9].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[9].commitImages();
			}

			// Builds images for whichever of sheets 10 and 7 step 11 loaded for this loadMode.
			if (loadMode == 0) {
				PokerCanvas.tileSprites[10].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[10].commitImages();
			} else {
				PokerCanvas.tileSprites[7].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[7].commitImages();
			}

			if (!(super.resumeGame )) {
				PokerCanvas.tileSprites[11].buildImages(0, 0, -1, -1);
				PokerCanvas.tileSprites[11].commitImages();
			}

			if (super.resumeGame ) {
				super.nextAction = 15;
				return;
			}
			break;
		case 13:
			super.themeIndex = getThemeIndex();

			Media.load("/3", 1);
			Media.load("/3", 2);
			Media.load("/3", 3);
			Media.load("/3", 4 + super.themeIndex);
			Media.load("/3", 13);
			Media.load("/3", 14);
			Media.load("/3", 15);
			Media.load("/3", 16);
			Media.load("/3", 20);
			Media.load("/3", 21);
			Media.load("/3", 22);
			Media.load("/3", 23);
			return;
		case 14:
			Engine.openArchive("/1");
			Item.data = Engine.readEntry(0);
			Item.dataOffset = 8;
			Item.entryCount = Engine.readInt(Item.data, 0);
			Item.entrySize = Engine.readInt(Item.data, 4);
			Engine.closeArchive();

			Item.winOdds = new int[13][13];

			for (int i3 = 0; i3 < 13; ++i3) {
				for (int i4 = 0; i4 < 13; ++i4) {
					// (odds << 10) * 1000 / 10240 equals odds * 100, e.g. 37 gives 37888 * 1000 /
					// 10240 = 3700. Byte-sized odds keep the product within int range.
					Item.winOdds[i3][i4] = ((GameState.oddsTable[i3][i4] << 10) * 1000 / 10240);
				}
			}
			break;
		case 15:
			{
				Item[] items = super.gameState.items;

				// Watch-mode setup runs only on the first seat step. The human item moves to seat
				// 1 and its old seat's tables are cleared, so each seat holds one entry.
				if ((loadMode != 0) && 
						(requested == 15)) {
					if (super.gameState.gameMode != 2) {
						Item item = null;
						for (int i3 = 0; i3 < items.length; ++i3) {
							if ((items[i3] != null) && (items[i3].isHuman())) {
								item = items[i3];
								items[i3] =  null;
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
					super.gameState.watchMode = true;
					super.selectedItem = items[1];
					// Passes the stack back through the setter for the moved item.
					super.selectedItem.setStack(super.selectedItem.getStack());
					super.selectedItem.animState = 32;
				}

				int index = requested - 15;
				// Only active seats start their entry animation. shownStack is synced to the real
				// stack.
				if ((items[index] != null) && (items[index].isActive())) {
					items[index].resetAnimation();
					items[index].animState = 1;
					items[index].shownStack = (items[index].getStack());
				}

				if (((super.hasStateData )) && 
						(index == 8))
					super.gameState.restoreRound();
				break;
			}
		default:
			break;
		}
	}

	/**
	 * With clear false, this keeps fonts, most tile sheets, item objects (minus their sprites),
	 * tables and sounds for a resume. With clear true, it releases all of them and gameState as
	 * well.
	 */
	public final void unloadGame(boolean clear)
			throws Exception
	{
		resetView();

		if (clear) {
			PokerCanvas.uiSprites[0] = null;
		}
		PokerCanvas.tileSprites[0] = null;
		PokerCanvas.tileSprites[1] = null;
		PokerCanvas.tileSprites[10] = null;

		if (clear) {
			PokerCanvas.tileSprites[2] = null;
			PokerCanvas.tileSprites[3] = null;
			PokerCanvas.tileSprites[4] = null;
			PokerCanvas.tileSprites[5] = null;
			PokerCanvas.tileSprites[6] = null;
			PokerCanvas.tileSprites[8] = null;
			PokerCanvas.tileSprites[9] = null;
			PokerCanvas.tileSprites[11] = null;
			PokerCanvas.tileSprites[7] = null;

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

				for (int i = 0; i < super.gameState.items.length; ++i) {
					super.gameState.items[i] =  null;
				}
				super.playerChips =  null;
				super.selectedItem =  null;

				for (int i = 0; i < 30; ++i)
					PokerCanvas.cardSprites[i] =  null;
			}
			else
			{
				for (int i = 0; i < super.gameState.items.length; ++i) {
					if (super.gameState.items[i] != null) {
						super.gameState.items[i].sprite =  null;
					}
				}
				for (int i = 0; i < 30; ++i) {
					PokerCanvas.cardSprites[i] =  null;
				}
			}
			for (int i = 0; i < 30; ++i)
				PokerCanvas.faceSprites[i] =  null;
			for (int i = 0; i < 13; ++i) {
				PokerCanvas.dealerSprites[i] =  null;
			}
			// gameState is dropped last because the loops above still reach through it.
			if (clear) {
				GameState.tableData =  null;
				super.gameState.cardData =  null;
				super.gameState = null;
			}
		}

		Media.stopAll();
		if (clear) {
			Media.unload(3);
			Media.unload(1);
			Media.unload(2);
			// Unloads the theme sound loaded in loadPhaseStep step 13. themeIndex must not change
			// between load and unload, or a different sound is released.
			Media.unload(4 + super.themeIndex);
			Media.unload(13);
			Media.unload(14);
			Media.unload(15);
			Media.unload(16);
			Media.unload(20);
			Media.unload(21);
			Media.unload(22);
			Media.unload(23);
		}
		Engine.flush();
	}

	/**
	 * Builds images on the given layer only for tiles used by the group's frames and still
	 * missing, mapped through the active palette map if there is one.
	 */
	static void fillEmptyEntries(SpriteSheet buffer, int group, int layer) {
		int mapIndex = buffer.paletteMapIndex();

		for (int index = 0; index < buffer.frameCount(group); ++index) {
			int id = buffer.frameModule(group, index);
			for (int cell = 0; cell < buffer.moduleCount(id); ++cell) {
				int tile = buffer.moduleImage(id, cell);
				if (mapIndex >= 0) {
					tile = buffer.paletteMaps[mapIndex][tile];
				}
				if (buffer.getImage(tile, layer) == null)
					buffer.buildImages(layer, tile, tile, -1);
			}
		}
	}

	/**
	 * Counterpart of fillEmptyEntries: releases only the images that are present.
	 */
	static void clearEntries(SpriteSheet buffer, int group, int layer)
	{
		int mapIndex = buffer.paletteMapIndex();

		for (int index = 0; index < buffer.frameCount(group); ++index) {
			int id = buffer.frameModule(group, index);
			for (int cell = 0; cell < buffer.moduleCount(id); ++cell) {
				int tile = buffer.moduleImage(id, cell);
				if (mapIndex >= 0) {
					tile = buffer.paletteMaps[mapIndex][tile];
				}
				if (buffer.getImage(tile, layer) != null)
					buffer.releaseImage(layer, tile);
			}
		}
	}

	/**
	 * Menu loading, one step per call. Step 0 first frees a finished game when loadStage is 2 or
	 * more.
	 */
	final void performLoadStep(int step) throws Exception {
		switch (step) {
		case 0:
			if (super.loadStage >= 2)
				unloadGame(true);
			Engine.playTrack(PokerCanvas.bgmId, 1);
			return;
		case 1:
			PokerCanvas.uiSprites[2] = null;
			Engine.openArchive("/2");
			PokerCanvas.uiSprites[2] = new SpriteSheet();
			PokerCanvas.uiSprites[2].load(Engine.readEntry(2), 0);
			Engine.closeArchive();
			return;
		case 2:
			PokerCanvas.uiSprites[2].buildImages(0, 1, -1, -1);
			PokerCanvas.uiSprites[2].buildImages(1, 1, -1, -1);
			PokerCanvas.uiSprites[2].buildImages(2, 1, -1, -1);
			PokerCanvas.uiSprites[2].commitImages();
			return;
		case 3:
			{
				Engine.openArchive("/2");
				Object o = null;
				byte[] bytes = (byte[])Engine.readObject(5);
				PokerCanvas.uiSprites[2].loadMetrics(bytes);
				PokerCanvas.uiSprites[2].setLineGap(PokerCanvas.uiSprites[2].lineGap() / 6);
				Engine.closeArchive();
				return;
			}
		case 4:
			Engine.openArchive("/5");
			PokerCanvas.panelSprites[0] = new SpriteSheet();
			PokerCanvas.panelSprites[0].load(Engine.readEntry(0), 0);
			PokerCanvas.panelSprites[1] = new SpriteSheet();
			PokerCanvas.panelSprites[1].load(Engine.readEntry(1), 0);
			PokerCanvas.panelSprites[2] = new SpriteSheet();
			PokerCanvas.panelSprites[2].load(Engine.readEntry(2), 0);
			PokerCanvas.panelSprites[3] = new SpriteSheet();
			PokerCanvas.panelSprites[3].load(Engine.readEntry(3), 0);
			PokerCanvas.panelSprites[4] = new SpriteSheet();
			PokerCanvas.panelSprites[4].load(Engine.readEntry(4), 0);
			PokerCanvas.panelSprites[5] = new SpriteSheet();
			PokerCanvas.panelSprites[5].load(Engine.readEntry(5), 0);
			Engine.closeArchive();
			// Must follow loading panel sheet 3, because layoutCurrentMenu positions the menu from
			// the firstMatch and halfHeight set there.
			countMatchingItems();
			return;
		case 5:
			return;
		case 7:
			PokerCanvas.panelSprites[1].buildImages(0, 0, -1, -1);
			PokerCanvas.panelSprites[0].buildImages(0, 0, -1, -1);
			PokerCanvas.panelSprites[0].commitImages();
			PokerCanvas.panelSprites[2].buildImages(0, 0, -1, -1);
			PokerCanvas.panelSprites[2].commitImages();

			PokerCanvas.uiSprites[2].buildImages(2, 0, -1, -1);

			clearMenuGraphics();
			return;
		case 8:
			Media.load("/3", 0);
			Media.load("/3", 12);
			return;
		case 9:
			Engine.openArchive("/4");
			PokerCanvas.chipSprites[2] = new SpriteSheet();
			PokerCanvas.chipSprites[2].load(Engine.readEntry(2), 0);
			Engine.closeArchive();

			PokerCanvas.chipSprites[2].buildImages(0, 0, -1, -1);
			PokerCanvas.chipSprites[2].commitImages();
			return;
		case 10:
			if ((super.loadStage > 0) && (!(Media.isPlaying(0)))) {
				Media.play(0, 0, 1, super.soundEnabled ? 100 : 0, 0);
			}
			initMenuArrays();
			resetAndPush(0);
			// loadStage 2 or higher, except 4, means a game has just ended. The branches below
			// pick the page to reopen from the mode and the result.
			if ((super.loadStage >= 2) && 
					(super.loadStage != 4)) {
				if (super.handCards[4] == 1) {
					if (super.bonusChips > 0 && super.handCards[5] == 1 && super.handCards[6] == PokerCanvas.tierTable.length - 1) {
						Engine.openArchive("/5");
						PokerCanvas.panelSprites[6] = new SpriteSheet();
						PokerCanvas.panelSprites[6].load(Engine.readEntry(6), 0);
						Engine.closeArchive();
						PokerCanvas.panelSprites[6].buildImages(0, 0, -1, -1);
						PokerCanvas.panelSprites[6].commitImages();
						// Shift binds looser than +, so this sets bit 8 + handRules.length - 1,
						// the unlock bit of the last hand rule. countUnlocked reads the same bits.
						PokerCanvas.unlockMask |= 1 << 8 + PokerCanvas.handRules.length - 1;
						resetAndPush(89);
					} else {
						if (super.handCards[5] == 0) {
							commitRecords();
							// saveData[367] is cleared before the save is written.
							super.saveData[367] = 0;
							writeSave();
						}
						pushMenuPage(39);
					}
				} else if (super.handCards[4] == 0) {
					pushMenuPage(1);
				} else if (super.bonusChips == 0) {
					pushMenuPage(3);
				} else if (super.dealerSeat < 7) {
					super.dealerSeat++;
					resetAndPush(39);
				} else {
					Engine.openArchive("/5");
					PokerCanvas.panelSprites[6] = new SpriteSheet();
					PokerCanvas.panelSprites[6].load(Engine.readEntry(6), 0);
					Engine.closeArchive();
					PokerCanvas.panelSprites[6].buildImages(0, 0, -1, -1);
					PokerCanvas.panelSprites[6].commitImages();
					super.saveData[367] = 0;
					writeSave();
					resetAndPush(89);
				}
			} else {
				if (super.loadStage == 4 && super.handCards[5] == 0) {
					if (super.handCards[4] == 1) {
						commitRecords();
					}
					super.saveData[367] = 0;
					writeSave();
				}
				super.menuMode = 0;
			}
			resetCounters();
			super.suspended = false;
			super.needsRedraw = true;
			initParticles();
			break;
		default:
			break;
		}
	}

	final void runStartupStep(int step)
			throws Exception
	{
		switch (step) {
		case 0:
			Engine.openArchive("/4");
			PokerCanvas.chipSprites[3] = new SpriteSheet();
			PokerCanvas.chipSprites[3].load(Engine.readEntry(3), 0);
			PokerCanvas.chipSprites[4] = new SpriteSheet();
			PokerCanvas.chipSprites[4].load(Engine.readEntry(4), 0);
			PokerCanvas.chipSprites[5] = new SpriteSheet();
			PokerCanvas.chipSprites[5].load(Engine.readEntry(5), 0);
			Engine.closeArchive();
			super.layoutInfo = PokerCanvas.computeLayout(Engine.screenWidth(), 232);
			return;
		case 1:
			PokerCanvas.chipSprites[3].buildImages(0, 0, -1, -1);
			PokerCanvas.chipSprites[3].buildImages(1, 0, -1, -1);
			PokerCanvas.chipSprites[3].commitImages();
			PokerCanvas.chipSprites[4].buildImages(0, 0, -1, -1);
			PokerCanvas.chipSprites[4].commitImages();
			PokerCanvas.chipSprites[5].buildImages(0, 0, -1, -1);
			PokerCanvas.chipSprites[5].commitImages();
			return;
		case 2:
			Engine.openArchive("/2");
			PokerCanvas.uiSprites[1] = new SpriteSheet();
			PokerCanvas.uiSprites[1].load(Engine.readEntry(1), 0);
			Engine.closeArchive();
			return;
		case 3:
			PokerCanvas.uiSprites[1].buildImages(0, 1, -1, -1);
			PokerCanvas.uiSprites[1].buildImages(0, 1, -1, -1);
			PokerCanvas.uiSprites[1].buildImages(0, 1, -1, -1);
			PokerCanvas.uiSprites[1].buildImages(3, 1, -1, -1);
			PokerCanvas.uiSprites[1].commitImages();
			return;
		case 4:
			{
				Engine.openArchive("/2");
				Object o = null;
				byte[] bytes = (byte[])Engine.readObject(4);
				PokerCanvas.uiSprites[1].loadMetrics(bytes);
				Engine.closeArchive();
				return;
			}
		case 6:
			Media.load("/3", 17);
			Media.load("/3", 18);
			Media.load("/3", 19);
			return;
		case 7:
			{
				Engine.openArchive("/12");
				Item.actionTable = (int[][])Engine.readObject(0);
				GameState.oddsTable = (byte[][])Engine.readObject(1);
				Engine.readObject(2);
				GameState.blindTable = (int[])Engine.readObject(3);
				GameState.rankData = (byte[])Engine.readObject(4);
				GameState.kickerData = (byte[])Engine.readObject(5);
				GameState.straightData = (byte[])Engine.readObject(6);
				GameState.flushData = (byte[])Engine.readObject(7);
				GameState.pairData = (byte[])Engine.readObject(8);
				GameState.styleData = (byte[])Engine.readObject(9);
				Engine.closeArchive();
				initSlots();
				break;
			}
		default:
			break;
		}
	}

	final void drawRecordScreen() throws Exception {
		int lineHeight = PokerCanvas.uiSprites[1].charHeight();
		int gap = PokerCanvas.uiSprites[1].lineGap();
		if (!super.needsRedraw) {
			return;
		}
		clearScreen();
		drawBorder();
		drawScreenTitle();
		int y = PokerCanvas.uiSprites[2].charHeight() << 1;
		int starsWidth;
		// Five icons plus four quarter-width gaps, centred. Width 20 gives 120 pixels, and the
		// first centre sits half an icon in.
		int totalWidth = (starsWidth = PokerCanvas.chipSprites[3].frameWidth(0) * 5) + (PokerCanvas.chipSprites[3].frameWidth(0) >> 2) * 4;
		int startX = (Engine.screenWidth() - totalWidth >> 1) + (PokerCanvas.chipSprites[3].frameWidth(0) >> 1);
		PokerCanvas.chipSprites[3].setPalette(0);
		for (int row = 0; row < 3; row++) {
			int x = startX;
			PokerCanvas.drawRowBackground(y + lineHeight);
			PokerCanvas.drawText(PokerCanvas.uiSprites[1], 3, getLabel(22 + row), Engine.screenWidth() >> 1, y, 17);
			int textY = y + (lineHeight + gap);
			int rankIndex;
			int iconY;
			// Each row owns six records from 5 + row*6: a rank code, then five cards. A stored 0
			// or less gives rankIndex 10 or more and shows the empty-row text with dimmed icons.
			if ((rankIndex = 10 - getRecord(5 + row * 6)) >= 10) {
				PokerCanvas.drawText(PokerCanvas.uiSprites[1], 0, Engine.text(198), Engine.screenWidth() >> 1, textY, 17);
				iconY = textY + ((PokerCanvas.chipSprites[3].frameHeight(0) >> 1) + lineHeight + gap);
				for (int slot = 1; slot <= 5; slot++) {
					PokerCanvas.chipSprites[3].drawFrameDimmed(Engine.graphics, 0, 0, x, iconY, 0, 0, 0);
					x += PokerCanvas.chipSprites[3].frameWidth(0) + (PokerCanvas.chipSprites[3].frameWidth(0) >> 2);
				}
			} else {
				PokerCanvas.drawText(PokerCanvas.uiSprites[1], 0, Engine.text(118 + rankIndex), Engine.screenWidth() >> 1, textY, 17);
				iconY = textY + ((PokerCanvas.chipSprites[3].frameHeight(0) >> 1) + lineHeight + gap);
				for (int slot = 1; slot <= 5; slot++) {
					int record;
					// Low 13 bits pick the card, bits 13-14 its suit
					int frame = ((record = getRecord(5 + row * 6 + slot)) & 0x1fff) * 4 + (record >> 13 & 3);
					// Record 12 | 2 << 13 = 16396 gives frame 12*4 + 2 = 50.
					PokerCanvas.chipSprites[3].drawFrameTransformed(Engine.graphics, frame, x, iconY, 0, 0, 0);
					x += PokerCanvas.chipSprites[3].frameWidth(0) + (PokerCanvas.chipSprites[3].frameWidth(0) >> 2);
				}
			}
			y = iconY + (lineHeight + gap + (PokerCanvas.chipSprites[3].frameHeight(0) >> 1));
		}
		super.needsRedraw = false;
	}

	final String describeEntry(int index)
	{
		String text;
		switch (PokerCanvas.transitionTable[index][0]) {
		case 4:
			if (isHistoryEmpty()) {
				text = Engine.text(19);
				break;
			}
			text = Engine.text(20);
			break;
		case 6:
			if (super.handCards[5] != 0) {
				text = Engine.text(168);
				break;
			}
			text = Engine.text(167);
			break;
		case 10:
		case 11:
		case 12:
			// Types 10..12 show the names of save slots 0..2, with text 14 when the slot is
			// unnamed.
			if ((text = getSlotName(PokerCanvas.transitionTable[index][0] - 10)) != null && text.length() != 0) {
				break;
			}
			text = Engine.text(14);
			break;
		case 13:
			if (PokerCanvas.transitionTable[index][3] == 3) {
				text = Engine.text(95 + PokerCanvas.listIndex);
				break;
			}
			text = new StringBuffer().append(Engine.text(37)).append(PokerCanvas.listIndex + 1).append("/").append(22).toString();
			break;
		case 14:
			if (super.currentScreen == 8) {
				if (PokerCanvas.transitionTable[index][3] == 3) {
					text = Engine.text(82 + PokerCanvas.listIndex);
					break;
				}
				text = new StringBuffer().append(Engine.text(39)).append(PokerCanvas.listIndex + 1).append("/").append(10).toString();
				break;
			}
			if (PokerCanvas.transitionTable[index][3] == 3) {
				text = Engine.text(43 + PokerCanvas.listIndex);
				break;
			}
			text = new StringBuffer().append(Engine.text(39)).append(PokerCanvas.listIndex + 1).append("/").append(35).toString();
			break;
		case 16:
			if ((text = getSlotName(PokerCanvas.listIndex)).length() == 0) {
				text = new StringBuffer().append(Engine.text(16)).append(" ").append(PokerCanvas.listIndex + 1).toString();
			}
			break;
		case 22:
			text = "(LEVEL INFO)";
			break;
		case 23:
			text = PokerCanvas.formatAmount(getRecord(1));
			break;
		case 24:
			text = PokerCanvas.formatAmount(getRecord(3));
			break;
		case 25:
			text = PokerCanvas.formatAmount(getRecord(4));
			break;
		case 34:
			if (super.handCards[5] == 1) {
				text = new StringBuffer().append(Engine.text(220)).append(super.betStep).toString();
				break;
			}
			text = "";
			break;
		case 35:
			text = new StringBuffer().append(Engine.text(221)).append(" ").append(PokerCanvas.formatAmount(PokerCanvas.levelTable[super.handCards[6]][4])).toString();
			break;
		case 36:
			text = new StringBuffer().append(Engine.text(222)).append(" ").append(PokerCanvas.formatAmount(PokerCanvas.levelTable[super.handCards[6]][5])).toString();
			break;
		case 37:
			if (Engine.displayMode != 16) {
				text = new StringBuffer().append(Engine.text(223)).append(" ").append(PokerCanvas.formatAmount(super.handTable[super.currentHand][1])).toString();
				break;
			}
			text = new StringBuffer().append(Engine.text(223)).append(" ").append(PokerCanvas.formatAmount(super.handTable[super.currentHand][1])).toString();
			break;
		default:
			text = "(DYNAMIC ENTRY)";
			break;
		}
		return text;
	}

	final void drawMenuEntry(int index, int y, int style) throws Exception {
		// Text id -1 hides the row and -2 asks describeEntry for the text. Type 5 rows shift the
		// id by the platform variant.
		if (PokerCanvas.transitionTable[index][1] == -1) {
			return;
		}
		int textOffset = 0;
		if (PokerCanvas.transitionTable[index][0] == 5) {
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
		if (PokerCanvas.transitionTable[index][1] == -2) {
			text = describeEntry(index);
		} else {
			text = Engine.text(PokerCanvas.transitionTable[index][1] + textOffset);
		}
		boolean highlight = false;
		if (PokerCanvas.transitionTable[index][1] == 7) {
			highlight = true;
		}
		drawMenuText(text, y, style, highlight);
	}

	final void drawMenuText(String text, int y, int style, boolean highlight) throws Exception {
		PokerCanvas.uiSprites[2].measure(text);
		if (style == 1 && super.currentScreen != 1 && (super.currentScreen != 7 || super.screenState[super.screenIndex] != 18)) {
			if (PokerCanvas.pendingFlag && PokerCanvas.getFlashPhase() == 1 && PokerCanvas.pendingFrames % 4 >= 2) {
				PokerCanvas.chipSprites[1].drawFrameTransformed(Engine.graphics, 6, 195, y - 26, 0, 0, 0);
			} else {
				PokerCanvas.chipSprites[1].drawFrameTransformed(Engine.graphics, 2, 195, y - 26, 0, 0, 0);
			}
		}
		if (highlight) {
			style = 2;
		}
		PokerCanvas.drawText(PokerCanvas.uiSprites[2], style, text, Engine.screenWidth() >> 1, y, 17);
	}

	/**
	 * Mode 0 counts unlock bits 8 + i of unlockMask, one per hand rule. Other modes count rules
	 * with at least one unlocked entry.
	 */
	public final int countUnlocked() {
		int count = 0;
		int mode;
		if ((mode = super.handCards[4]) == 0) {
			for (int i = 0; i < PokerCanvas.handRules.length; i++) {
				if ((PokerCanvas.unlockMask >> 8 + i & 1) == 1) {
					count++;
				}
			}
		} else {
			for (int i = 0; i < PokerCanvas.handRules.length; i++) {
				if (countUnlockedIn(i) != 0) {
					count++;
				}
			}
		}
		return count;
	}

	public final int countUnlockedIn(int index)
	{
		int mode = super.handCards[4];
		int count = 0;
		if (mode == 0) {
			return 0;
		}
		for (int i = 0; i < PokerCanvas.handRules[index][1]; i++) {
			// In handRules[r], [1] is the entry count, followed by pairs at 2+2i. A pair (a, b)
			// tests bit a*8 + b, e.g. (1, 3) is bit 11, since + binds tighter than >> and & binds
			// looser.
			if ((super.handTable[super.currentHand][0] >> PokerCanvas.handRules[index][2 + (i << 1)] * 8 + PokerCanvas.handRules[index][2 + (i << 1) + 1] & 1) == 1) {
				count++;
			}
		}
		return count;
	}

	final void drawHandRules() throws Exception {
		int lineHeight = PokerCanvas.uiSprites[2].charHeight();
		int gap = PokerCanvas.uiSprites[2].lineGap();
		if (super.needsRedraw) {
			int top = super.cursorBase;
			int rule = super.handCards[0];
			clearScreen();
			PokerCanvas.drawText(PokerCanvas.uiSprites[2], 0, Engine.text(186 + rule), Engine.screenWidth() >> 1, Engine.screenHeight() >> 4, 17);
			drawBorder();
			int y = top + (lineHeight + gap);
			for (int row = 0; row < super.screenCount; row++) {
				int style = 0;
				if (super.screenCursor == row) {
					style = 1;
				}
				if (PokerCanvas.handRules[rule][2 + (row << 1)] == 1) {
					drawMenuText(new StringBuffer().append(Engine.text(171)).append(" ").append(PokerCanvas.handRules[rule][2 + (row << 1) + 1]).toString(), y,
							style, false);
				}
				if (PokerCanvas.handRules[rule][2 + (row << 1)] == 0) {
					drawMenuText(new StringBuffer().append(Engine.text(170)).append(" ").append(PokerCanvas.handRules[rule][2 + (row << 1) + 1]).toString(), y,
							style, false);
				}
				// + binds tighter than <<, so rows are two full line heights apart.
				y += lineHeight + gap << 1;
			}
			// Redrawing continues every frame while cursorFlag is set.
			if (!PokerCanvas.cursorFlag) {
				super.needsRedraw = false;
			}
		}
	}

	/**
	 * Three save slots of 28 ints each. currentHand -1 means no slot is selected, and the slot
	 * methods below need one.
	 */
	final void initSlots() {
		super.slotNames = new String[3];
		for (int i = 0; i < 3; i++) {
			super.slotNames[i] = "";
		}
		super.handTable = new int[3][];
		for (int i = 0; i < 3; i++) {
			super.handTable[i] = new int[28];
		}
		super.currentHand = -1;
	}

	final void createSlot(int currentHand, String name, byte flag) {
		setSlotName(name, currentHand);
		// currentHand is set before clearSlot, which works on the current slot.
		super.currentHand = currentHand;
		clearSlot();
		// Bit 24 of the first word keeps the flag
		super.handTable[super.currentHand][0] = super.handTable[super.currentHand][0] & 0xffffff | (flag & 1) << 24;
		writeSave();
	}

	/**
	 * Zeroes the slot, sets bit 8 of word 0 and marks the five history entries (words 23..27)
	 * empty with -1.
	 */
	final void clearSlot() {
		for (int i = 0; i < 28; i++) {
			super.handTable[super.currentHand][i] = 0;
		}
		super.handTable[super.currentHand][1] = 0;
		super.handTable[super.currentHand][2] = 0;
		super.handTable[super.currentHand][0] |= 0x100;
		for (int i = 0; i < 5; i++) {
			super.handTable[super.currentHand][23 + i] = -1;
		}
		for (int i = 0; i < 3; i++) {
			super.handTable[super.currentHand][5 + 6 * i] = 0;
		}
	}

	final void setSlotName(String name, int slot) {
		super.slotNames[slot] = name;
	}

	// History entries keep one value in the low 16 bits and another in the high 16 bits
	final int getHistoryValue(int index, boolean low) {
		int value = -1;
		// Modes 0 and 2 have no history and always read 0. An empty entry reads -1.
		if (super.handCards[4] != 0 && super.handCards[4] != 2) {
			if (super.handTable[super.currentHand][23 + index] == -1) {
				return -1;
			}
			if (index >= 0 && index < 5) {
				if (low) {
					value = super.handTable[super.currentHand][23 + index] & 0xffff;
				} else {
					// The shift is signed, so a high half of 0x8000 or more comes back negative.
					value = (super.handTable[super.currentHand][23 + index] & ~0xffff) >> 16;
				}
			}
			return value;
		}
		return 0;
	}

	final void addHistory(int low, int high) {
		int count;
		// Word 2 counts every entry ever added and keeps rising past 5.
		if ((count = super.handTable[super.currentHand][2]) < 5) {
			super.handTable[super.currentHand][23 + count] = low & 0xffff | (high & 0xffff) << 16;
		} else {
			// Shift older entries along once all five slots are used
			int carried = low & 0xffff | (high & 0xffff) << 16;
			// The new entry goes to word 27 and each older one moves down one place: A B C D E
			// plus F gives B C D E F.
			for (int i = 4; i >= 0; i--) {
				int previous = super.handTable[super.currentHand][23 + i];
				super.handTable[super.currentHand][23 + i] = carried;
				carried = previous;
			}
		}
		super.handTable[super.currentHand][2]++;
	}

	/**
	 * Looks for all-zero words, so a slot just cleared to -1 markers is not reported empty.
	 */
	final boolean isHistoryEmpty() {
		for (int i = 0; i < 5; i++) {
			if (super.handTable[super.currentHand][23 + i] != 0) {
				return false;
			}
		}
		return true;
	}

	final void deleteSlot(int slot) {
		if (slot == super.currentHand) {
			clearSlot();
			super.currentHand = -1;
		}
		super.slotNames[slot] = "";
		// The stored game is cleared only when it belongs to this slot and saveData[373] is 1.
		if (hasSave() && super.saveData[383] == slot && super.saveData[373] == 1) {
			super.saveData[367] = 0;
		}
		writeSave();
	}

	final void drawScreenTitle() throws Exception {
		if (PokerCanvas.transitionTable[super.screenState[super.screenIndex]][2] > 0) {
			drawTitle(Engine.text(PokerCanvas.transitionTable[super.screenState[super.screenIndex]][2]));
		}
	}

	final void drawNoData() throws Exception {
		int style;
		if (PokerCanvas.isBlinking(500)) {
			style = 3;
		} else {
			style = 0;
		}
		drawTextBlock(PokerCanvas.uiSprites[1], style, Engine.text(266), Engine.screenWidth() >> 1, Engine.screenHeight() >> 1, Engine.screenWidth(), Engine.screenHeight(), 0, 3);
	}

	/**
	 * Plots the two halves of the history entries as lines over five columns. It needs at least
	 * two recorded hands; otherwise the no-data text is shown.
	 */
	final void drawChart() throws Exception {
		int top = Engine.screenHeight() / 3;
		if (!super.needsRedraw) {
			// Without a redraw, only the blinking no-data text is refreshed.
			if (super.handTable[super.currentHand][2] <= 1) {
				drawNoData();
			}
			return;
		}
		int column = Engine.screenWidth() / 6;
		int chartHeight;
		int tick = (chartHeight = Engine.screenHeight() >> 1) / 10;
		clearScreen();
		drawBorder();
		drawScreenTitle();
		if (super.handTable[super.currentHand][2] <= 1) {
			drawNoData();
			super.needsRedraw = false;
			return;
		}
		PokerCanvas.drawText(PokerCanvas.uiSprites[1], 3, Engine.text(265), PokerCanvas.uiSprites[1].charHeight(), PokerCanvas.uiSprites[2].charHeight() + PokerCanvas.uiSprites[1].charHeight() + PokerCanvas.uiSprites[1].lineGap(), 20);
		Engine.setColor(3355443);
		for (int line = 1; line < 5; line++) {
			Engine.drawLine(column + line * column, top + chartHeight, column + line * column, top);
		}
		int prevX = -1;
		int prevY = -1;
		Engine.setColor(65280);
		// Plotting stops at the first empty entry.
		for (int point = 0; point < 5 && getHistoryValue(point, true) != -1; point++) {
			int x = column + point * column;
			// The scale is chartHeight / 100 whole pixels per unit. chartHeight 160 gives 1 pixel,
			// so a value of 50 sits 50 pixels above the axis.
			int y = top + chartHeight - chartHeight / 100 * getHistoryValue(point, true);
			if (prevX != -1 && prevY != -1 && x != -1 && y != -1) {
				Engine.drawLine(prevX, prevY, x, y);
			}
			prevX = x;
			prevY = y;
		}
		int lastX = -1;
		int lastY = -1;
		Engine.setColor(16711680);
		for (int point = 0; point < 5 && getHistoryValue(point, false) != -1; point++) {
			int x = column + point * column;
			// The second series sits one pixel higher, so equal values do not hide each other.
			int y = top + chartHeight - chartHeight / 100 * getHistoryValue(point, false) - 1;
			if (lastX != -1 && lastY != -1 && x != -1 && y != -1) {
				Engine.drawLine(lastX, lastY, x, y);
			}
			lastX = x;
			lastY = y;
		}
		Engine.setColor(16777215);
		PokerCanvas.drawText(PokerCanvas.uiSprites[1], 0, Engine.text(196), column - (column >> 2), top - tick, 3);
		// Eleven ticks labelled 10 down to 0, one every tenth of the chart height.
		for (int mark = 0; mark <= 10; mark++) {
			Engine.drawLine(column, top + mark * tick, column - (column >> 3), top + mark * tick);
			PokerCanvas.drawText(PokerCanvas.uiSprites[1], 0, new StringBuffer().append("").append(10 - mark).toString(), column - (column >> 2), top + mark * tick, 10);
		}
		PokerCanvas.drawText(PokerCanvas.uiSprites[1], 0, Engine.text(195), Engine.screenWidth() - column, top + chartHeight + tick, 3);
		Engine.drawLine(column, top + chartHeight, Engine.screenWidth() - column, top + chartHeight);
		Engine.drawLine(column, top + chartHeight, column, top);
		Engine.setColor(65280);
		PokerCanvas.drawText(PokerCanvas.uiSprites[1], 0, Engine.text(193), Engine.screenWidth() - column, top, 40);
		Engine.drawLine(Engine.screenWidth() - (column >> 1), top - (PokerCanvas.uiSprites[1].baseline() >> 1), Engine.screenWidth() - column, top - (PokerCanvas.uiSprites[1].baseline() >> 1));
		Engine.setColor(16711680);
		PokerCanvas.drawText(PokerCanvas.uiSprites[1], 0, Engine.text(194), Engine.screenWidth() - column, top - (column >> 1), 10);
		Engine.drawLine(Engine.screenWidth() - (column >> 1), top - (column >> 1), Engine.screenWidth() - column, top - (column >> 1));
		super.needsRedraw = false;
	}

	/**
	 * Counts the player's action per kind. Action 6 is not counted at all; every other action,
	 * known or not, adds to the total in counter 14.
	 */
	public final void recordAction() {
		switch (super.playerChips.action) {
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

	public final void recordShowdown() {
		// Counters 11..13 split counter 10 by how far the board went, so their sum equals counter
		// 10. computeSummary relies on this.
		if (super.gameState.round == 3 && !super.playerChips.hasFolded()) {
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
	 * Ties replace the stored best, so the latest equal key wins. ids and values need at least
	 * five entries.
	 */
	public final void updateBest(int bestStatKey, int bestStatValue, int[] ids, int[] values) {
		if (bestStatKey < super.bestStatKey) {
			return;
		}
		super.bestStatKey = bestStatKey;
		super.bestStatValue = bestStatValue;
		for (int i = 0; i < 5; i++) {
			super.bestStatIds[i] = ids[i];
			super.bestStatValues[i] = values[i];
		}
	}

	/**
	 * Keeps the lowest key, and ties replace. After resetStats the key is 0, so only keys of 0 or
	 * less are taken.
	 */
	public final void updateWorst(int worstStatKey, int worstStatValue, int[] ids, int[] values) {
		if (worstStatKey > super.worstStatKey) {
			return;
		}
		super.worstStatKey = worstStatKey;
		super.worstStatValue = worstStatValue;
		for (int i = 0; i < 5; i++) {
			super.worstStatIds[i] = ids[i];
			super.worstStatValues[i] = values[i];
		}
	}

	/**
	 * A lower rank is rejected at once. An equal rank falls to compareHands, and the stored hand
	 * is replaced only when it compares below the new one.
	 */
	public final void updateTop(int topRank, int[] ids, int[] values) {
		if (topRank < super.topRank) {
			return;
		}
		int comparison;
		if ((comparison = GameState.compareRank(super.topRank, topRank)) == 0) {
			comparison = GameState.compareHands(super.topIds, ids, super.topRank);
		}
		if (comparison >= 0) {
			return;
		}
		super.topRank = topRank;
		for (int i = 0; i < 5; i++) {
			super.topIds[i] = ids[i];
			super.topValues[i] = values[i];
		}
	}

	/**
	 * -1 marks unused ids and values, and keys and ranks restart at 0.
	 */
	public final void resetStats() {
		for (int i = 0; i < super.statCounters.length; i++) {
			super.statCounters[i] = 0;
		}
		super.topRank = 0;
		for (int i = 0; i < 5; i++) {
			super.topIds[i] = -1;
			super.topValues[i] = -1;
		}
		super.bestStatKey = 0;
		super.bestStatValue = 0;
		for (int i = 0; i < 5; i++) {
			super.bestStatIds[i] = -1;
			super.bestStatValues[i] = -1;
		}
		super.worstStatKey = 0;
		super.worstStatValue = 0;
		for (int i = 0; i < 5; i++) {
			super.worstStatIds[i] = -1;
			super.worstStatValues[i] = -1;
		}
	}

	/**
	 * Percentages use integer division, and each rate is 0 when its base counter is 0.
	 */
	public final void computeSummary() {
		super.summaryHands = super.statCounters[0];
		if (super.statCounters[8] > 0) {
			super.summaryWinRate = super.statCounters[9] * 100 / super.statCounters[8];
		} else {
			super.summaryWinRate = 0;
		}
		if (super.statCounters[10] > 0) {
			super.summaryShowdownRate = super.statCounters[10] * 100 / super.statCounters[0];
		} else {
			super.summaryShowdownRate = 0;
		}
		if (super.statCounters[10] > 0) {
			super.summaryFirstShare = super.statCounters[11] * 100 / super.statCounters[10];
			super.summarySecondShare = super.statCounters[12] * 100 / super.statCounters[10];
			super.summaryThirdShare = super.statCounters[13] * 100 / super.statCounters[10];
			int total;
			// Give the rounding remainder to one of the shares so they add up to 100
			if ((total = super.summaryFirstShare + super.summarySecondShare + super.summaryThirdShare) < 100) {
				// For example, 33 + 33 + 33 = 99, so the third share becomes 34.
				if (super.summaryThirdShare > 0) {
					super.summaryThirdShare += 100 - total;
				} else {
					super.summarySecondShare += 100 - total;
				}
			}
		} else {
			super.summaryFirstShare = 0;
			super.summarySecondShare = 0;
			super.summaryThirdShare = 0;
		}
		super.summaryPlayRate = super.summaryShowdownRate;
		if (super.statCounters[14] > 0) {
			int actions;
			// Counter 1 is left out of the base. With 20 actions, 5 of them in counter 1 and 6
			// aggressive, the rate is 6*100/15 = 40.
			int counted = (actions = super.statCounters[14]) - super.statCounters[1];
			int aggressive = super.statCounters[4] + super.statCounters[5] + super.statCounters[6] + super.statCounters[7];
			if (counted > 0) {
				super.summaryActionRate = aggressive * 100 / counted;
				return;
			}
			super.summaryActionRate = 0;
			return;
		}
		super.summaryActionRate = 0;
	}

	/**
	 * 64 particles, one packed int each.
	 */
	public final void initParticles() {
		cellStates = new int[64];
		resetParticles();
	}

	// Each entry packs a direction bit, a swing phase, x and y coordinates and an animation frame into one int
	public final void resetParticles() {
		for (int i = 0; i < 64; i++) {
			cellStates[i] = 0;
			cellStates[i] = cellStates[i] & 0x7fffffff | (Engine.random(0, 1) & 1) << 31;
			cellStates[i] = cellStates[i] & 0x81ffffff | (Engine.random(0, 14) & 0x3f) << 25;
			cellStates[i] = cellStates[i] & 0xfe01ffff | (Engine.random(0, Engine.screenWidth()) & 0x1ff) << 16;
			cellStates[i] = cellStates[i] & ~0x1ff00 | (Engine.random(-Engine.screenHeight(), 0) & 0x1ff) << 7;
			cellStates[i] = cellStates[i] & ~0xff | 0;
		}
	}

	/**
	 * Moves each particle one tick. When all 64 are past screenHeight, they respawn together.
	 */
	public final void updateParticles() {
		int offscreen = 0;
		for (int i = 0; i < 64; i++) {
			// Phase swings between 0 and 14. The top bit gives the direction and flips at either
			// end.
			int phase = cellStates[i] >> 25 & 0x3f;
			if ((cellStates[i] >> 31 & 1) == 0) {
				// Some ticks leave the phase unchanged, so particles drift out of step.
				if (Engine.random(0, 64) >= 16) {
					phase++;
				}
				if (phase > 14) {
					cellStates[i] = cellStates[i] & 0x7fffffff | ((cellStates[i] >> 31 & 1) + 1 & 1 & 1) << 31;
					phase = 14;
				}
				cellStates[i] = cellStates[i] & 0x81ffffff | (phase & 0x3f) << 25;
				// Horizontal drift is phase - 7: phase 0 moves 7 one way, 7 holds still and 14
				// moves 7 the other. The 8-bit field wraps.
				cellStates[i] = cellStates[i] & 0xfe01ffff | ((cellStates[i] >> 17 & 0xff) + (cellStates[i] >> 25 & 0x3f) - 7 & 0xff) << 17;
				if (phase < 7) {
					// Particles fall faster just after a turn: phase 2 adds (7-2)*2 = 10 and phase
					// 6 adds 2; from 7 on it adds 1. The reverse branch mirrors this around 14.
					cellStates[i] = cellStates[i] & ~0x1ff00 | ((cellStates[i] >> 8 & 0x1ff) + (7 - (cellStates[i] >> 25 & 0x3f) << 1) & 0x1ff) << 8;
				} else {
					cellStates[i] = cellStates[i] & ~0x1ff00 | ((cellStates[i] >> 8 & 0x1ff) + 1 & 0x1ff) << 8;
				}
			} else {
				if (Engine.random(0, 64) >= 16) {
					phase--;
				}
				if (phase < 0) {
					cellStates[i] = cellStates[i] & 0x7fffffff | ((cellStates[i] >> 31 & 1) + 1 & 1 & 1) << 31;
					phase = 0;
				}
				cellStates[i] = cellStates[i] & 0x81ffffff | (phase & 0x3f) << 25;
				cellStates[i] = cellStates[i] & 0xfe01ffff | ((cellStates[i] >> 17 & 0xff) + (cellStates[i] >> 25 & 0x3f) - 7 & 0xff) << 17;
				if (phase > 7) {
					cellStates[i] = cellStates[i] & ~0x1ff00
							| ((cellStates[i] >> 8 & 0x1ff) + (14 - (cellStates[i] >> 25 & 0x3f) << 1) & 0x1ff) << 8;
				} else {
					cellStates[i] = cellStates[i] & ~0x1ff00 | ((cellStates[i] >> 8 & 0x1ff) + 1 & 0x1ff) << 8;
				}
			}
			// Scales phase 0..14 onto the sheet's frames. With 5 frames, phase 7 gives 7/14*4 = 2.
			int frame = Engine.fromFixed(Engine.toFixed(cellStates[i] >> 25 & 0x3f) / 14 * (PokerCanvas.panelSprites[2].frameCount(0) - 1));
			if ((cellStates[i] >> 8 & 0x1ff) > Engine.screenHeight()) {
				offscreen++;
			}
			cellStates[i] = cellStates[i] & ~0xff | frame & 0xff;
		}
		if (offscreen == 64) {
			resetParticles();
			return;
		}
		super.needsRedraw = true;
	}

	public final void drawParticles() throws Exception {
		if (super.needsRedraw) {
			for (int i = 0; i < 64; i++) {
				PokerCanvas.panelSprites[2].drawAnimFrame(Engine.graphics, 0, cellStates[i] & 0xff, cellStates[i] >> 16 & 0x1ff, cellStates[i] >> 7 & 0x1ff, 0);
			}
		}
	}

	public GameScreen2(Object owner, Object display) {
		super(owner, display);
	}
}
