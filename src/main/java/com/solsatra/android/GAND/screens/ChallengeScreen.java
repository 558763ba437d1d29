/*
 * Shows a challenge panel with up to three character slots, their required levels, coin and gem
 * rewards and a countdown. It can also shorten the countdown by paying for the remaining time.
 * showMode opens it in one of two layouts, either showResult or showProgress. Both run
 * setupScreen, which loads the slot characters, spaces and fills the slots and then sets up the
 * reward widgets. The static cannotAfford flag is set while the slots are laid out and read
 * afterwards to hide rewards and change styles. The countdown lives on the city's building:
 * storageCount is the full duration and storageLimit is the elapsed part.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.DefaultState;
import com.solsatra.android.GAND.city.LairState;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.balance.StringTable;
public final class ChallengeScreen extends GUILayer
{
	/**
	 * Set by layoutSlot when any required slot is short or absent, and read afterwards by
	 * showResult and setupButtons. It is reset to false in showResult and showProgress before each
	 * layout.
	 */
	private static boolean cannotAfford;
	/**
	 * Cached from widget 26 and label 27 in onEnter. showProgress and onShow use these statics, so
	 * onEnter must run before either of them.
	 */
	private static ProgressBar2 progressBar;
	private static TextLabel timerLabel;
	/**
	 * Taken from column 11 of the challenge row in setupScreen. setupButtons shows the reward
	 * image only when this value is above zero.
	 */
	private static int rewardId;
	/**
	 * Filled by loadItems only when the character exists in the city. loadItems clears them first,
	 * so a slot the current challenge leaves empty stays null.
	 */
	private static Pedestrian firstItem;
	private static Pedestrian secondItem;
	private static Pedestrian thirdItem;

	ChallengeScreen(int nFlags1, short[][] tilesets)
	{
		super(nFlags1, tilesets);
	}

	/**
	 * Fills one slot from the challenge row and sets cannotAfford when the city's character is
	 * missing or its level is too low. Any cIndex other than 2 or 3 falls to the first slot's
	 * widgets.
	 */
	private static void layoutSlot(int cIndex, int nChallengeId)
	{
		ChallengeScreen screen = getInstance();
		TextLabel nameLabel = screen.getLabel(45);
		AnimatedSprite iconSprite;
		AnimatedSprite frameSprite;
		TextLabel itemLabel;
		AnimatedSprite itemSprite;
		int itemCount;
		HitBox iconHitBox;
		int propIndex;

		// Each slot reads a pair of columns (category, required count): slot 1 uses (5, 6), slot 2
		// uses (7, 8) and slot 3 uses (9, 10). The same category columns drive loadItems and
		// spaceSlots.
		switch (cIndex)
		{
			case 2:
				iconSprite = screen.getSprite(32);
				frameSprite = screen.getSprite(31);
				itemLabel = screen.getLabel(39);
				itemSprite = screen.getSprite(38);
				itemCount = 8;
				iconHitBox = screen.getHitBox(21);
				propIndex = 7;
				break;
			case 3:
				iconSprite = screen.getSprite(34);
				frameSprite = screen.getSprite(33);
				itemLabel = screen.getLabel(41);
				itemSprite = screen.getSprite(40);
				propIndex = 9;
				itemCount = 10;
				iconHitBox = screen.getHitBox(22);
				break;
			default:
				iconSprite = screen.getSprite(30);
				frameSprite = screen.getSprite(29);
				itemLabel = screen.getLabel(37);
				itemSprite = screen.getSprite(36);
				itemCount = 6;
				iconHitBox = screen.getHitBox(20);
				propIndex = 5;
				break;
		}

		int requiredCount = GameBalance.getValue(20, itemCount, nChallengeId);
		int categoryId = GameBalance.getValue(20, propIndex, nChallengeId);

		if (categoryId >= 0)
		{
			iconSprite.setFrame(CharacterDefinitions.getHeight(categoryId));
			iconSprite.setValueAt(7, CharacterDefinitions.getOffsetX(categoryId));
			Pedestrian pedestrian = CityManager.getCurrentCity().getPedestrian(categoryId);
			iconSprite.setVisible(true);
			itemLabel.setIntText(requiredCount);

			if (pedestrian != null)
			{
				// The level is stored encoded, so it is decoded before the comparison. With
				// requiredCount 5, a decoded level of 4 locks the slot, while a level of 5 passes.
				if (TimeUtil.decodeInt(pedestrian.level) < requiredCount)
				{
					cannotAfford = true;
					iconSprite.setLocked(true);
					// Label 45 is shared by all three slots, so when several slots fail, the last
					// one laid out sets the message. setupButtons later puts label 44's text in
					// front of it.
					nameLabel.setTextOnly(StringTable.getText(28735, 7));
				}

				else
				{
					iconSprite.setLocked(false);
				}
			}

			else
			{
				cannotAfford = true;
				iconSprite.setLocked(true);
				nameLabel.setTextOnly(StringTable.getText(28736, 7));
			}

			// fit the icon into the slot's hit box
			iconHitBox.getRectOnGui(Log2.defaultRect, 0, 0);
			iconSprite.fitToRect(Log2.defaultRect, true, true, true, 0);
			frameSprite.paletteId = 8;
			frameSprite.setValueAt(6, 5);
			frameSprite.setValueAt(7, categoryId + 3);
			// The frame copies the icon's position and scale, so these lines must follow
			// fitToRect, which has just moved and scaled the icon.
			frameSprite.setPosition((int) iconSprite.bounds.x, (int) iconSprite.bounds.y);
			frameSprite.setScale(iconSprite.scale);
			frameSprite.setVisible(true);
		}

		else
		{
			// A negative category hides every widget of the slot and leaves cannotAfford
			// unchanged.
			iconSprite.setVisible(false);
			frameSprite.setVisible(false);
			iconSprite.setVisible(false);
			itemLabel.setVisible(false);
			itemSprite.setVisible(false);
		}
	}

	/**
	 * Starts a new challenge on the building: it records the challenge id, sets the elapsed time
	 * to zero and sets the full duration to column 4 times 1000.
	 */
	private static void showResult(int nId)
	{
		CityBuilding building = CityManager.getCityOrPending().getBuilding();
		cannotAfford = false;
		building.productionRate = nId;
		building.storageLimit = 0;
		building.storageCount = GameBalance.getValue(20, 4, nId) * 1000;
		ChallengeScreen screen = getInstance();
		TextLabel statusText = screen.getLabel(44);
		statusText.setVisible(false);
		screen.getLabel(45).setVisible(false);
		screen.getLabel(16).setVisible(true);
		// cannotAfford was cleared above, so after setupScreen it only reflects this challenge's
		// slots. The styles chosen below depend on that.
		setupScreen(nId);
		AnimatedSprite tubeSprite = screen.getSprite(23);
		tubeSprite.setVisible(true);
		TextLabel timerLabel = screen.getLabel(24);
		timerLabel.setTextOnly(StringTable.formatTime(GameBalance.getValue(20, 4, nId) * 1000));
		timerLabel.setVisible(true);

		if (cannotAfford)
		{
			timerLabel.setValueAt(9, 2);
		}

		else
		{
			timerLabel.setValueAt(9, 3);
		}

		AnimatedSprite liquidSprite = screen.getSprite(25);
		liquidSprite.setVisible(false);
		ProgressBar2 progressBar = screen.getProgressBar(26);
		progressBar.setVisible(false);
		TextLabel scoreLabel = screen.getLabel(27);
		scoreLabel.setTextOnly(StringTable.formatTime(GameBalance.getValue(20, 4, nId) * 1000));
		scoreLabel.setVisible(false);
		screen.getSprite(28).setVisible(false);
		Button2 cashButton = screen.getComponent(13);
		AnimatedSprite cashIcon = screen.getSprite(42);

		// When a slot is short, the cash button is replaced by an icon fitted to hit box 43.
		if (cannotAfford)
		{
			cashButton.setVisible(false);
			cashIcon.setVisible(true);

			HitBox cashHitBox = screen.getHitBox(43);
			cashHitBox.getRectOnGui(Log2.defaultRect, 0, 0);
			cashIcon.fitToRect(Log2.defaultRect, true, true, true, 0);
		}

		else
		{
			cashButton.setVisible(true);
			cashIcon.setVisible(false);
		}

		Button2 skipButton = screen.getComponent(14);
		skipButton.setVisible(false);
		screen.getComponent(9).setVisible(true);
		screen.getComponent(35).setVisible(false);
		AnimatedSprite pipeSprite = screen.getSprite(5);
		pipeSprite.setValueAt(7, GameBalance.getValue(20, 3, nId));
		pipeSprite.setVisible(true);
		pipeSprite.setLocked(false);
	}

	/**
	 * The in-progress layout: it shows the liquid, progress bar, skip button and cancel button
	 * instead of the tube, cash button and OK button. The coin sprite stays locked.
	 */
	private static void showProgress(int nId)
	{
		ChallengeScreen screen = getInstance();
		cannotAfford = false;
		setupScreen(nId);
		AnimatedSprite tubeSprite = screen.getSprite(23);
		tubeSprite.setVisible(false);
		TextLabel timerLabel = screen.getLabel(24);
		timerLabel.setVisible(false);
		AnimatedSprite liquidSprite = screen.getSprite(25);
		liquidSprite.setVisible(true);
		ChallengeScreen.progressBar.setVisible(true);
		ChallengeScreen.timerLabel.setTextOnly(StringTable.formatTime(GameBalance.getValue(20, 4, nId) * 1000));
		ChallengeScreen.timerLabel.setVisible(true);
		screen.getSprite(28).setVisible(true);
		Button2 cashButton = screen.getComponent(13);
		cashButton.setVisible(false);
		Button2 skipButton = screen.getComponent(14);
		// The skip cost is first computed from the full duration. onShow replaces it with the cost
		// of the remaining time.
		skipButton.setText("" + Inventory.formatAmount(GameBalance.getValue(20, 4, nId) * 1000));
		skipButton.setVisible(true);
		Button2 okButton = screen.getComponent(9);
		okButton.setVisible(false);
		Button2 cancelButton = screen.getComponent(35);
		cancelButton.setVisible(true);
		AnimatedSprite coinSprite = screen.getSprite(5);
		coinSprite.setValueAt(7, GameBalance.getValue(20, 3, nId));
		coinSprite.setVisible(true);
		coinSprite.setLocked(true);
		AnimatedSprite iconSprite = screen.getSprite(42);
		iconSprite.setVisible(false);
		TextLabel itemLabel = screen.getLabel(44);
		itemLabel.setVisible(false);
	}

	/**
	 * Moves the slots that are in use so that the k used slots and the k+1 gaps around them fill
	 * the width of sprite 2. Each slot's hit box, icon, frame, item sprite and label are shifted
	 * by the same distance.
	 */
	private static void spaceSlots(int slotLevel)
	{
		int firstCharId = GameBalance.getValue(20, 5, slotLevel);
		int secondCharId = GameBalance.getValue(20, 7, slotLevel);
		int thirdCharId = GameBalance.getValue(20, 9, slotLevel);
		int i = 0;
		int j = 0;
		// A column value of -1 marks an empty slot. With k equal to 0 the loop below never runs.
		int k = (firstCharId != -1 ? 1 : 0) + (secondCharId != -1 ? 1 : 0) + (thirdCharId != -1 ? 1 : 0);
		int[] slotOrder = new int[k];

		if (firstCharId != -1)
		{
			slotOrder[j++] = 1;
		}

		if (secondCharId != -1)
		{
			slotOrder[j++] = 2;
		}

		if (thirdCharId != -1)
		{
			slotOrder[j++] = 3;
		}

		// spread the used slots evenly across the panel
		int totalSlotWidth = getInstance().getSprite(2).getWidth();
		int paddingWidth = getInstance().getHitBox(20).getBoxWidth();
		// With a panel width of 300, a box width of 60 and k equal to 2, spacing is (300 - 120) /
		// 3 = 60. The slots then start at the panel's x plus 60 and at x plus 180.
		int spacing = (totalSlotWidth - (paddingWidth * k)) / (k + 1);
		int offsetX = getInstance().getSprite(2).getX() + spacing;

		for (i = 0; i < k; i++)
		{
			if (slotOrder[i] == 1)
			{
				int distance = getInstance().getHitBox(20).getX() - offsetX;
				getInstance().getHitBox(20).bounds.x -= (float) distance;
				getInstance().getSprite(30).bounds.x -= (float) distance;
				getInstance().getSprite(29).bounds.x -= (float) distance;
				getInstance().getSprite(36).bounds.x -= (float) distance;
				getInstance().getLabel(37).bounds.x -= (float) distance;
				offsetX += (spacing + paddingWidth);
			}

			else if (slotOrder[i] == 2)
			{
				int distance = getInstance().getHitBox(21).getX() - offsetX;
				getInstance().getHitBox(21).bounds.x -= (float) distance;
				getInstance().getSprite(32).bounds.x -= (float) distance;
				getInstance().getSprite(31).bounds.x -= (float) distance;
				getInstance().getSprite(38).bounds.x -= (float) distance;
				getInstance().getLabel(39).bounds.x -= (float) distance;
				offsetX += (spacing + paddingWidth);
			}

			else if (slotOrder[i] == 3)
			{
				int distance = getInstance().getHitBox(22).getX() - offsetX;
				getInstance().getHitBox(22).bounds.x -= (float) distance;
				getInstance().getSprite(34).bounds.x -= (float) distance;
				getInstance().getSprite(33).bounds.x -= (float) distance;
				getInstance().getSprite(40).bounds.x -= (float) distance;
				getInstance().getLabel(41).bounds.x -= (float) distance;
				offsetX += (spacing + paddingWidth);
			}
		}
	}

	/**
	 * Order matters here: loadItems and spaceSlots must run before layoutSlot, and all three
	 * layoutSlot calls must finish before setupButtons reads cannotAfford.
	 */
	private static void setupScreen(int nMissionId)
	{
		ChallengeScreen screen = getInstance();
		rewardId = GameBalance.getValue(20, 11, nMissionId);
		loadItems(nMissionId);
		spaceSlots(nMissionId);

		layoutSlot(1, nMissionId);
		layoutSlot(2, nMissionId);
		layoutSlot(3, nMissionId);

		TextLabel missionText = screen.getLabel(10);
		missionText.setVisible(true);
		int level = GameBalance.getValue(20, 1, nMissionId);
		missionText.setTextOnly(StringTable.getText(level, 9));

		TextLabel levelText = screen.getLabel(12);
		level = GameBalance.getValue(20, 0, nMissionId);
		levelText.setIntText(level);
		levelText.setVisible(true);
		setupButtons(nMissionId);
	}

	/**
	 * Resets all three fields on every call, so characters from an earlier challenge never remain.
	 * A slot is filled only when its id is non-negative and the city has that character.
	 */
	private static void loadItems(int nId)
	{
		int firstCharId = GameBalance.getValue(20, 5, nId);
		int secondCharId = GameBalance.getValue(20, 7, nId);
		int thirdCharId = GameBalance.getValue(20, 9, nId);
		firstItem = null;
		secondItem = null;
		thirdItem = null;

		if (firstCharId >= 0 && CityManager.getCityOrPending().hasPedestrian(firstCharId))
		{
			firstItem = CityManager.getCityOrPending().getPedestrian(firstCharId);
		}

		if (secondCharId >= 0 && CityManager.getCityOrPending().hasPedestrian(secondCharId))
		{
			secondItem = CityManager.getCityOrPending().getPedestrian(secondCharId);
		}

		if (thirdCharId >= 0 && CityManager.getCityOrPending().hasPedestrian(thirdCharId))
		{
			thirdItem = CityManager.getCityOrPending().getPedestrian(thirdCharId);
		}
	}

	/**
	 * Coins (column 13) and gems (column 14) are shown only when the value is positive and every
	 * slot passed. The reward image needs the reward to be unlocked as well.
	 */
	private static void setupButtons(int nMissionId)
	{
		ChallengeScreen screen = getInstance();
		TextLabel textLabel = screen.getLabel(15);
		int CoinsTrueFalse = GameBalance.getValue(20, 13, nMissionId);
		AnimatedSprite imageView = screen.getSprite(19);

		if ((CoinsTrueFalse > 0) && !cannotAfford)
		{
			textLabel.setTextOnly(StringTable.formatCount(CoinsTrueFalse));
			textLabel.setVisible(true);
			imageView.setVisible(true);
		}

		else
		{
			textLabel.setVisible(false);
			imageView.setVisible(false);
		}

		TextLabel textLabel2 = screen.getLabel(17);
		int GEMSTrueFalse = GameBalance.getValue(20, 14, nMissionId);
		AnimatedSprite imageView2 = screen.getSprite(18);

		if ((GEMSTrueFalse > 0) && !cannotAfford)
		{
			textLabel2.setTextOnly(StringTable.formatCount(GEMSTrueFalse));
			textLabel2.setVisible(true);
			imageView2.setVisible(true);
		}

		else
		{
			textLabel2.setVisible(false);
			imageView2.setVisible(false);
		}

		// Lines up the gem and coin icons and their texts after their visibility has been set, so
		// hidden elements are included in that layout state.
		ScreenManager.layoutChain(new GuiElement[]
		{
			screen.getSprite(18), screen.getLabel(17), screen.getSprite(19), screen.getLabel(15)
		});

		if (cannotAfford)
		{
			TextLabel title2 = screen.getLabel(44);
			TextLabel textLabel3 = screen.getLabel(45);
			textLabel3.setVisible(true);
			// Builds the message by joining label 44's text and the slot message with a space,
			// then shows it in place of label 16.
			textLabel3.setTextOnly(title2.text + " " + textLabel3.text);
			screen.getLabel(16).setVisible(false);
		}

		else
		{
			screen.getLabel(45).setVisible(false);
			screen.getLabel(16).setVisible(true);
		}

		AnimatedSprite imageBox = screen.getSprite(49);

		if (rewardId > 0)
		{
			imageBox.setFrame(Collectable.getSizeClass(rewardId));
			imageBox.setValueAt(7, Collectable.getFrame(rewardId));
			imageBox.setValueAt(9, Collectable.getGroup(rewardId));
			imageBox.setVisible((!cannotAfford && Inventory.isUnlocked(rewardId)));
			AnimatedSprite image = screen.getSprite(51);
			image.setVisible((!cannotAfford && Inventory.isUnlocked(rewardId)));
			int cash = GameBalance.getValue(20, 12, nMissionId);
			// The sprite frame is derived from the cash value in column 12, with an offset of 242.
			image.setValueAt(7, Inventory.getFrameForValue(cash) + 242);
			ImageWidget iconView = screen.getImage(48);
			iconView.setVisible(false);
			HitBox box3 = screen.getHitBox(46);
			box3.getRectOnGui(Log2.defaultRect, 0, 0);
			imageBox.fitToRect(Log2.defaultRect, true, true, true, 0);
		}

		else
		{
			imageBox.setVisible(false);
			ImageWidget image = screen.getImage(48);
			image.setVisible(false);
			screen.getSprite(51).setVisible(false);
		}

		TextLabel title3 = screen.getLabel(16);

		if (cannotAfford)
		{
			title3.setValueAt(9, 2);
		}

		else
		{
			// For language 17 only, the reward row is right-aligned so that it ends at the right
			// edge of hit box 46.
			if (17 == StringTable.getLanguage())
			{
				AnimatedSprite gemSprite = screen.getSprite(18);
				AnimatedSprite coinView = screen.getSprite(19);
				TextLabel gemText = screen.getLabel(17);
				TextLabel coinText = screen.getLabel(15);
				HitBox box2 = screen.getHitBox(46);
				ScreenManager.alignRight(title3.bounds.x, box2.getX() + box2.getBoxWidth() - title3.getPosXExact(), title3, gemSprite, gemText, coinView, coinText, box2, screen.getSprite(49), screen.getImage(48), screen.getFrame(47), screen.getSprite(51));
			}

			title3.setValueAt(9, 3);
		}
	}

	public static ChallengeScreen getInstance()
	{
		return (ChallengeScreen) ScreenManager.getLayer(59);
	}

	/**
	 * Sets the elapsed time equal to the full duration, which marks the countdown as finished.
	 */
	public static void finishTimer()
	{
		CityBuilding building = CityManager.getCityOrPending().getBuilding();
		building.storageLimit = building.storageCount;
	}

	/**
	 * When why is true, the tabbed character screen is shown again after this layer is
	 * deactivated.
	 */
	public final void closeScreen(boolean why)
	{
		activateLayer(false);

		if (why)
		{
			TabbedCharacterScreen.getInstance().setActiveWithFlag(true, false);
			TabbedCharacterScreen.getInstance().activated = true;

		}
	}

	public final void showMode(boolean flag, int nId)
	{
		setActiveWithFlag(true, false);

		if (flag)
		{
			ChallengeScreen.showResult(nId);
		}

		else
		{
			ChallengeScreen.showProgress(nId);
		}
	}

	/**
	 * Key -1 triggers OK when OK is visible and Cancel otherwise. It is the only key reported as
	 * handled.
	 */
	@Override
	public final boolean onKeyEvent(int nKey, int... parameters)
	{
		boolean isHandled = false;

		if (nKey == -1)
		{
			if (getComponent(9).isVisible())
			{
				onCommand(9);
			}

			else
			{
				onCommand(35);
			}

			isHandled = true;
		}

		return isHandled;
	}

	/**
	 * Caches the progress bar and timer label that later calls use. The skip button is enabled
	 * only when LairState.allArrived returns true.
	 */
	@Override
	public final void onEnter()
	{
		Analytics.trackEvent(34);
		setFlag2(true);
		setFlag64(true);
		progressBar = getProgressBar(26);
		timerLabel = getLabel(27);

		if (17 == StringTable.getLanguage())
		{
			progressBar.setFlashing(true);
		}

		CityManager.getCityOrPending().getBuilding();
		CityBuilding.refreshStorage();
		Button2 timerButton = getComponent(14);
		timerButton.setEnabled(LairState.allArrived());
	}

	@Override
	public final void onHide()
	{
	}

	/**
	 * Shows progress as elapsed × 100 / duration, so 15000 of 60000 gives 25. storageCount must be
	 * nonzero here, because integer division by zero throws. The skip price and timer text both
	 * use the remaining time.
	 */
	@Override
	public final void onShow()
	{
		CityBuilding building = CityManager.getCityOrPending().getBuilding();
		progressBar.setValue(building.storageLimit * 100 / building.storageCount);
		ChallengeScreen screen = getInstance();
		Button2 timerButton = screen.getComponent(14);
		timerButton.setText("" + Inventory.formatAmount(building.storageCount - building.storageLimit));
		timerButton.setEnabled(LairState.allArrived());
		timerLabel.setTextOnly(StringTable.formatTime(building.storageCount - building.storageLimit));
	}

	@Override
	public final void onDispose()
	{
		Button2 cancelButton = getComponent(35);
		Button2 okButton = getComponent(9);

		// Closes only when Cancel or OK is visible and enabled, and only once at least 500 has
		// passed on the layer timer.
		boolean why = (cancelButton.isVisible() && cancelButton.isEnabled() || okButton.isVisible() && okButton.isEnabled()) && getTimer() >= 500L;

		if (why)
		{
			Analytics.trackEvent(30);
			closeScreen(false);
		}
	}

	/**
	 * Pending coins and gems are cleared first. When the player can pay for the remaining time,
	 * the countdown is finished and an ad is requested. The screen closes in both cases.
	 */
	public final void onConfirm()
	{
		Inventory.setPendingCoins(0);
		Inventory.setPendingGems(0);
		CityBuilding building = CityManager.getCityOrPending().getBuilding();

		if (Inventory.canAfford(Inventory.formatAmount(building.storageCount - building.storageLimit)))
		{
			Analytics.trackEvent(82);
			// Uses the remaining duration divided by 1000, computed before finishTimer sets it to
			// zero.
			int minutes = (building.storageCount - building.storageLimit) / 1000;
			finishTimer();

			if (AdManager.getInstance() != null && AdManager.isInitialized())
			{
				AdManager.requestAd(minutes);
			}

		}

		else
		{
			Analytics.trackEvent(33);
		}


		closeScreen(false);
	}

	@Override
	public final void onCommand(int cmdId)
	{
		boolean flag;

		switch (cmdId)
		{
			case 35:
				Analytics.trackEvent(30);
				closeScreen(false);
				break;

			case 9:
				Analytics.trackEvent(30);
				closeScreen(true);
				break;

			case 14:
				UserAge.alwaysTrueS();
				onConfirm();
				break;

			// Opens the download screen for the first ready character, checked in slot order 1, 2,
			// 3. If none is ready, it returns the building to its default state. The screen closes
			// afterwards either way.
			case 13:
				Analytics.trackEvent(31);

				if (firstItem != null && firstItem.isReady())
				{
					DownloadScreen.getInstance().openForItem(firstItem);
					flag = false;
				}

				else
				{
					if (secondItem != null && secondItem.isReady())
					{
						DownloadScreen.getInstance().openForItem(secondItem);
						flag = false;
					}

					else
					{
						if (thirdItem != null && thirdItem.isReady())
						{
							DownloadScreen.getInstance().openForItem(thirdItem);
							flag = false;
						}

						else
						{
							flag = true;
						}
					}
				}

				if (flag)
				{
					DefaultState.enterDefault(CityManager.getCurrentCity().getBuilding());
				}

				closeScreen(false);
				break;
			default:
				break;
		}
	}
}
