/*
 * Tracks a 30-day reward calendar in static state shared by all callers: currentDay, a claimable
 * nextDay, previousDay and lastDay, with -1 meaning unset. Days form rows of six. Reward type,
 * count and cost come from GameBalance table 28, looked up by row and position. startDay and
 * advance move days between these fields and redraw one row on LevelInfoScreen. tryClaim pays for
 * and grants nextDay, and save writes the state out.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.screens.GiftPopup;
import com.solsatra.android.GAND.screens.LevelInfoScreen;
import com.solsatra.android.GAND.screens.PurchaseScreen;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import java.io.DataOutputStream;
import java.io.IOException;

public class DailyRewardManager {

	public static int currentDay;
	public static int previousDay;
	public static int nextDay; // claimable day, -1 if none
	public static int lastDay;

	public final Position pendingRewards;
	public static boolean rewardReady;

	/**
	 * Cleared by startDay and set by advance; written out by save.
	 */
	static boolean saved;

	public DailyRewardManager() {
		new Position();
		pendingRewards = new Position();
	}

	private static void updateSlot(int posIdx, int status, int stars) {
		LevelInfoScreen.getInstance().setupItemLayout(posIdx, status);
	}

	/**
	 * Writes the fields in a fixed order that any reader must match.
	 */
	public static void save(DataOutputStream dos) throws IOException {
		dos.writeBoolean(rewardReady);
		dos.writeInt(currentDay);
		dos.writeInt(previousDay);
		dos.writeInt(lastDay);
		dos.writeInt(nextDay);
		dos.writeBoolean(saved);
		Log2.log("SAVED DAILY RMS");
	}

	public static void grantReward(int day) {

		// Slots 0, 1 and 2 hold magic, gem and item amounts; encode(-1) marks a slot with no gift.
		int[] gifts = new int[] { TimeUtil.encode(-1), TimeUtil.encode(-1),
				TimeUtil.encode(-1) };

		switch (getRewardType(day)) {
		case 0: // magic
			gifts[0] = TimeUtil.encode(getRewardCount(day));
			break;

		case 1: // gems
			gifts[1] = TimeUtil.encode(getRewardCount(day));
			break;

		case 2: // special item
			if (getRewardCount(day) > 0) {
				// Keeps only the first rolled gift that decodes non-negative, checking item, then
				// gems, then magic; if none does, every slot stays empty.
				int[] final_gifts = Inventory.rollGifts(1);
				if (TimeUtil.decode(final_gifts[2]) >= 0) {
					gifts[2] = final_gifts[2];
					Log2.log("GIVEN CONSUMABLE "
							+ TimeUtil.decode(final_gifts[2]));
				} else if (TimeUtil.decode(final_gifts[1]) >= 0) {
					gifts[1] = final_gifts[1];
					Log2.log("GIVEN GEMS "
							+ TimeUtil.decode(final_gifts[1]));
				} else if (TimeUtil.decode(final_gifts[0]) >= 0) {
					gifts[0] = final_gifts[0];
					Log2.log("GIVEN MAGIC "
							+ TimeUtil.decode(final_gifts[0]));
				}
			}
			break;
		}
		GiftPopup.getInstance().showGift(null, gifts);
	}

	private static int slotKind(int day) {
		// Checks nextDay first, then previousDay, then currentDay, giving 2, 1 or 3; any other day
		// is 0 if earlier than currentDay and 4 if later.
		return (day == nextDay ? 2 : (day == previousDay ? 1
				: (day == currentDay ? 3 : (day < currentDay ? 0 : 4))));
	}

	private static void refreshDay(int topDay) {
		// Covers one row of six days; row 2 is days 12 to 17.
		for (int d = topDay * 6 + 0; d < (topDay + 1) * 6; d++)
			refreshSlot(d);
	}

	private static void refreshSlot(int day) {
		updateSlot(day, slotKind(day), countClaimedBefore(day));
	}

	public static int getRewardValue(int day) {
		if (isInvalidDay(day))
			return 0;

		// Shifts the day back by the count, so the lookup uses row (day - count) / 6 and position
		// (day - count) % 6. Day 9 with nextDay 7 gives 8, so row 1, position 2. Column 4 holds
		// the value, and 0 is returned if no row matches.
		int count = countClaimedBefore(day);

		int dayThis = (day - count) / 6;

		int rowCount = GameBalance.getRowCount(28);
		for (int i = 0; i < rowCount; i++) {
			int dayNo = GameBalance.getValue(28, 0, i);
			int posInRow = GameBalance.getValue(28, 1, i);

			if (dayNo == dayThis && posInRow == (day - count) % 6) {
				return GameBalance.getValue(28, 4, i);
			}
		}
		return 0;
	}

	public static int getRewardCount(int day) {
		if (isInvalidDay(day))
			return 0;

		// Same lookup as getRewardValue, reading column 3.
		int count = countClaimedBefore(day);

		int dayThis = (day - count) / 6;

		int rowCount = GameBalance.getRowCount(28);
		for (int i = 0; i < rowCount; i++) {
			int dayNo = GameBalance.getValue(28, 0, i);
			int posInRow = GameBalance.getValue(28, 1, i);

			if (dayNo == dayThis && posInRow == (day - count) % 6) {
				return GameBalance.getValue(28, 3, i);
			}
		}
		return 0;
	}

	/**
	 * 
	 * @param day
	 *            from 0 to 29
	 * @return reward type
	 */
	public static int getRewardType(int day) {
		if (isInvalidDay(day))
			return 0;

		// Same lookup, reading column 2; day -1 gives 0 through isInvalidDay.
		int count = countClaimedBefore(day);

		int dayThis = (day - count) / 6;

		int rowCount = GameBalance.getRowCount(28);
		for (int i = 0; i < rowCount; i++) {
			int dayNo = GameBalance.getValue(28, 0, i);
			int posInRow = GameBalance.getValue(28, 1, i);

			if (dayNo == dayThis && posInRow == (day - count) % 6) {
				return GameBalance.getValue(28, 2, i);
			}
		}
		return 0;
	}

	private static int countClaimedBefore(int day) {
		int count = 0;
		// Days in the first or last position of a row are never shifted.
		if (day % 6 == 5 || day % 6 == 0)
			return 0;

		if (nextDay != -1 && nextDay < day)
			count++;
		if (previousDay != -1 && previousDay < day)
			count++;
		return count;
	}

	private static boolean isInvalidDay(int day) {
		return day < 0 || day > 29;
	}

	/**
	 * Display current day and set days status according to new conditions
	 */
	public static void advance() {

		if (nextDay != -1) {
			// A claimable day two or more days behind becomes the previous day and lastDay.
			if (nextDay <= currentDay - 2) {
				previousDay = nextDay;
				nextDay = -1;
				lastDay = previousDay;
			}
		}

		// A single skipped day becomes claimable: with currentDay 5 and lastDay 3, nextDay is set
		// to 4.
		if (lastDay == currentDay - 2) {
			nextDay = currentDay - 1;
		}

		int topDay = 0;
		// With nextDay -1 this test fails, since -1 % 6 is -1 in Java. A claimable day in the last
		// position of a row shows that row; otherwise the current row is shown, and pending days
		// are cleared when the current day opens a row.
		if (nextDay != -1 && (nextDay % 6 == 5)) {
			topDay = (nextDay / 6);
		} else {
			topDay = (currentDay / 6);
			if (currentDay % 6 == 0) {
				resetPending();
			}
		}

		final LevelInfoScreen INFO_SCREEN = LevelInfoScreen.getInstance();
		INFO_SCREEN.activateLayer(true);

		INFO_SCREEN.showLevelText(topDay);
		refreshDay(topDay);

		int rewardType = getRewardType(nextDay);
		if (nextDay % 6 == 5) {
			PurchaseScreen.getInstance().showItemDetails(nextDay);
		} else if (rewardType == 2) {
			PurchaseScreen.getInstance().showItemDetails(nextDay);
		} else if (rewardType != 2 && previousDay != -1 && nextDay != -1) {
			PurchaseScreen.getInstance().showItemDetails(nextDay);
		}

		updateButtons();
		saved = true;
	}

	/**
	 * Day start (new day): moves the pending claim to the previous slot and
	 * wraps around after day 29
	 */
	public static void startDay() {
		// rewardReady is set only when a cycle begins at day 0.
		if (currentDay == 0)
			rewardReady = true;

		lastDay = currentDay;

		// last claimed day
		if (nextDay != -1) {
			previousDay = nextDay;
			nextDay = -1;
		}

		// Past day 29 every field resets and a new cycle starts at day 0.
		if (currentDay >= 29) {
			currentDay = 0;
			previousDay = -1;
			rewardReady = false;
			lastDay = -1;
			nextDay = -1;
		}

		saved = false;
		RmsManager.saveMask(2048);
	}

	private static void advanceAfterGrant() {

		// When called from tryClaim, nextDay is already -1, so only the wrap at day 29 applies.
		if (nextDay != -1) {
			lastDay = nextDay;
			nextDay = -1;
		}

		if (currentDay >= 29) {
			currentDay = 0;
			previousDay = -1;
			rewardReady = false;
			lastDay = -1;
			nextDay = -1;
		}

		RmsManager.saveMask(2048);
	}

	private static void resetPending() {
		nextDay = -1;
		previousDay = -1;
		RmsManager.saveMask(2048);
	}

	private static void updateButtons() {
		// Shows a hint for a claimable day, a tip when only a previous day is set, and the title
		// otherwise.
		if (nextDay != -1) {
			LevelInfoScreen.getInstance().showHint();
		} else if (previousDay != -1) {
			LevelInfoScreen.getInstance().showTip();
		} else {
			LevelInfoScreen.getInstance().showTitle();
		}
	}

	public void release() {
	}

	public static void tryClaim() {
		// Nothing changes if spending fails. On success, advance runs after nextDay is cleared,
		// redrawing the slots and buttons.
		if (Inventory.trySpend(getRewardValue(nextDay))) {
			grantReward(nextDay);
			lastDay = nextDay;
			nextDay = -1;
			advanceAfterGrant();
			advance();
			LevelInfoScreen.getInstance().showFooter();
		}
	}

}
