/*
 * Layer 89 that lays out a board of daily rewards in six slots and handles its commands.
 * setupItemLayout maps a reward index to a slot and copies that slot's element ids into a shared
 * static table. It then styles the slot first by its state and then by the reward type from
 * DailyRewardManager, so the type step can override the state step. onCommand sends one group of
 * six command ids to DailyRewardManager.tryClaim, and another group either to a dialog or to
 * granting the current day's reward. The show methods write a banner text and size its backing
 * sprite to fit.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.DailyRewardListener;
import com.solsatra.android.GAND.balance.DailyRewardManager;
import com.solsatra.android.GAND.balance.DailyRewardView;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.StringTable;
public final class LevelInfoScreen extends GUILayer {
    /**
     * Static, lazily built id table rewritten on each setupItemLayout call, so it holds only the
     * most recent slot's ids. By index: 0 badge sprite, 1 sprite made visible only by state 0, 2
     * amount label, 3 day label, 4 reward icon, 5 component made visible only by state 3, 6 claim
     * button, 7 claim icon, 8 and 9 panels bounding those two icons, 10 label made visible only by
     * state 2.
     */
    private static int[] layoutIds;

    LevelInfoScreen(int id, short[][] layout) {
        super(id, layout);
    }

    /**
     * Writes the string into label 79 and centres sprite 78 behind it with 10 units of padding per
     * side. On an 800-wide screen a 140-wide text gives width 160 and x = 400 - 80 = 320.
     */
    private void showCenteredText(int stringId) {
        TextLabel textLabel = getLabel(79);
        AnimatedSprite animatedSprite = getSprite(78);
        textLabel.setTextOnly(StringTable.getString(stringId));
        int width = textLabel.measureWidth() + 20;
        animatedSprite.setSrcWidth(width);
        animatedSprite.setPosX((GLLib.getScreenWidth() / 2) - width / 2);
    }

    public static LevelInfoScreen getInstance() {
        return (LevelInfoScreen) ScreenManager.getLayer(89);
    }

    @Override
    public final boolean onKeyEvent(int key, int... args) {
        boolean handled = true;
        if (key == -1) {
            ScreenManager.registerLayer(128);
            ScreenManager.showLayer(128);
        } else if (key != 3) {
            handled = false;
        }
        return handled;
    }

    /**
     * Styles one slot: rewardIndex picks the slot (index % 6) and its reward data, and state picks
     * visibility. States 0 to 4 are handled. Any other value leaves visibility as an earlier call
     * set it, though the day text and reward-type styling still apply.
     */
    public final void setupItemLayout(int rewardIndex, int state) {
        boolean specialReward = true;
        int rewardType = DailyRewardManager.getRewardType(rewardIndex);
        int rewardCount = DailyRewardManager.getRewardCount(rewardIndex);
        // A negative index gives a negative remainder, which falls to the default case and reuses
        // slot 0's ids.
        int slot = rewardIndex % 6;
        if (LevelInfoScreen.layoutIds == null) {
            LevelInfoScreen.layoutIds = new int[12];
        }
        // element ids of the layout for each of the six slots
        switch (slot) {
            // Slot n uses the block starting at 3 + 11n. Indexes 0-2 take its first three ids, 3-9
            // take the next seven after skipping one, and index 10 takes the skipped one. Slot 1
            // gives 14, 15, 16, then 18 to 24, then 17.
            case 0: {
                LevelInfoScreen.layoutIds[0] = 3;
                LevelInfoScreen.layoutIds[1] = 4;
                LevelInfoScreen.layoutIds[2] = 5;
                LevelInfoScreen.layoutIds[3] = 7;
                LevelInfoScreen.layoutIds[4] = 8;
                LevelInfoScreen.layoutIds[5] = 9;
                LevelInfoScreen.layoutIds[6] = 10;
                LevelInfoScreen.layoutIds[7] = 11;
                LevelInfoScreen.layoutIds[8] = 12;
                LevelInfoScreen.layoutIds[9] = 13;
                LevelInfoScreen.layoutIds[10] = 6;
                break;
            }
            case 1: {
                LevelInfoScreen.layoutIds[0] = 14;
                LevelInfoScreen.layoutIds[1] = 15;
                LevelInfoScreen.layoutIds[2] = 16;
                LevelInfoScreen.layoutIds[3] = 18;
                LevelInfoScreen.layoutIds[4] = 19;
                LevelInfoScreen.layoutIds[5] = 20;
                LevelInfoScreen.layoutIds[6] = 21;
                LevelInfoScreen.layoutIds[7] = 22;
                LevelInfoScreen.layoutIds[8] = 23;
                LevelInfoScreen.layoutIds[9] = 24;
                LevelInfoScreen.layoutIds[10] = 17;
                break;
            }
            case 2: {
                LevelInfoScreen.layoutIds[0] = 25;
                LevelInfoScreen.layoutIds[1] = 26;
                LevelInfoScreen.layoutIds[2] = 27;
                LevelInfoScreen.layoutIds[3] = 29;
                LevelInfoScreen.layoutIds[4] = 30;
                LevelInfoScreen.layoutIds[5] = 31;
                LevelInfoScreen.layoutIds[6] = 32;
                LevelInfoScreen.layoutIds[7] = 33;
                LevelInfoScreen.layoutIds[8] = 34;
                LevelInfoScreen.layoutIds[9] = 35;
                LevelInfoScreen.layoutIds[10] = 28;
                break;
            }
            case 3: {
                LevelInfoScreen.layoutIds[0] = 36;
                LevelInfoScreen.layoutIds[1] = 37;
                LevelInfoScreen.layoutIds[2] = 38;
                LevelInfoScreen.layoutIds[3] = 40;
                LevelInfoScreen.layoutIds[4] = 41;
                LevelInfoScreen.layoutIds[5] = 42;
                LevelInfoScreen.layoutIds[6] = 43;
                LevelInfoScreen.layoutIds[7] = 44;
                LevelInfoScreen.layoutIds[8] = 45;
                LevelInfoScreen.layoutIds[9] = 46;
                LevelInfoScreen.layoutIds[10] = 39;
                break;
            }
            case 4: {
                LevelInfoScreen.layoutIds[0] = 47;
                LevelInfoScreen.layoutIds[1] = 48;
                LevelInfoScreen.layoutIds[2] = 49;
                LevelInfoScreen.layoutIds[3] = 51;
                LevelInfoScreen.layoutIds[4] = 52;
                LevelInfoScreen.layoutIds[5] = 53;
                LevelInfoScreen.layoutIds[6] = 54;
                LevelInfoScreen.layoutIds[7] = 55;
                LevelInfoScreen.layoutIds[8] = 56;
                LevelInfoScreen.layoutIds[9] = 57;
                LevelInfoScreen.layoutIds[10] = 50;
                break;
            }
            // Slot 5 breaks the pattern at index 4, jumping from 62 to 64; 63 is the sprite
            // toggled for type-2 rewards at the end of the method.
            case 5: {
                LevelInfoScreen.layoutIds[0] = 58;
                LevelInfoScreen.layoutIds[1] = 59;
                LevelInfoScreen.layoutIds[2] = 60;
                LevelInfoScreen.layoutIds[3] = 62;
                LevelInfoScreen.layoutIds[4] = 64;
                LevelInfoScreen.layoutIds[5] = 65;
                LevelInfoScreen.layoutIds[6] = 66;
                LevelInfoScreen.layoutIds[7] = 67;
                LevelInfoScreen.layoutIds[8] = 68;
                LevelInfoScreen.layoutIds[9] = 69;
                LevelInfoScreen.layoutIds[10] = 61;
                break;
            }
            default: {
                LevelInfoScreen.layoutIds[0] = 3;
                LevelInfoScreen.layoutIds[1] = 4;
                LevelInfoScreen.layoutIds[2] = 5;
                LevelInfoScreen.layoutIds[3] = 7;
                LevelInfoScreen.layoutIds[4] = 8;
                LevelInfoScreen.layoutIds[5] = 9;
                LevelInfoScreen.layoutIds[6] = 10;
                LevelInfoScreen.layoutIds[7] = 11;
                LevelInfoScreen.layoutIds[8] = 12;
                LevelInfoScreen.layoutIds[9] = 13;
                LevelInfoScreen.layoutIds[10] = 6;
                break;
            }
        }
        final int[] ids = LevelInfoScreen.layoutIds;
        final TextLabel textLabel = this.getLabel(LevelInfoScreen.layoutIds[3]);
        // The day label gets the slot number plus one, so reward index 8 gives argument 3; state 3
        // later replaces this text.
        textLabel.setTextOnly(StringTable.getFormat(32810).withArg(rewardIndex % 6 + 1).build());
        // Each state sets the day label's value 9, the amount label's values 8 and 9, and which
        // optional parts show. States 0 and 1 differ only in whether the index-1 sprite or the
        // badge (value 160) is shown.
        switch (state) {
            case 0: {
                this.getSprite(LevelInfoScreen.layoutIds[0]).setVisible(false);
                this.getSprite(LevelInfoScreen.layoutIds[1]).setVisible(true);
                final TextLabel dayLabel = this.getLabel(LevelInfoScreen.layoutIds[3]);
                dayLabel.setVisible(true);
                dayLabel.setValueAt(9, 7);
                final TextLabel amountLabel = this.getLabel(LevelInfoScreen.layoutIds[2]);
                amountLabel.setVisible(true);
                amountLabel.setValueAt(8, 65);
                amountLabel.setValueAt(9, 2);
                this.getComponent(LevelInfoScreen.layoutIds[5]).setVisible(false);
                this.getComponent(LevelInfoScreen.layoutIds[6]).setVisible(false);
                this.getSprite(LevelInfoScreen.layoutIds[7]).setVisible(false);
                this.getLabel(LevelInfoScreen.layoutIds[10]).setVisible(false);
                break;
            }
            case 1: {
                final AnimatedSprite badge = this.getSprite(LevelInfoScreen.layoutIds[0]);
                badge.setVisible(true);
                badge.setValueAt(7, 160);
                this.getSprite(LevelInfoScreen.layoutIds[1]).setVisible(false);
                final TextLabel dayLabel = this.getLabel(LevelInfoScreen.layoutIds[3]);
                dayLabel.setVisible(true);
                dayLabel.setValueAt(9, 7);
                final TextLabel amountLabel = this.getLabel(LevelInfoScreen.layoutIds[2]);
                amountLabel.setVisible(true);
                amountLabel.setValueAt(8, 65);
                amountLabel.setValueAt(9, 2);
                this.getComponent(LevelInfoScreen.layoutIds[5]).setVisible(false);
                this.getComponent(LevelInfoScreen.layoutIds[6]).setVisible(false);
                this.getSprite(LevelInfoScreen.layoutIds[7]).setVisible(false);
                this.getLabel(LevelInfoScreen.layoutIds[10]).setVisible(false);
                break;
            }
            // State 2 is the only state that shows the claim button, labelled with the reward
            // value. It also shows the claim icon fitted to panel index 9 and label index 10.
            case 2: {
                this.getSprite(LevelInfoScreen.layoutIds[0]).setVisible(false);
                this.getSprite(LevelInfoScreen.layoutIds[1]).setVisible(false);
                this.getComponent(LevelInfoScreen.layoutIds[5]).setVisible(false);
                final TextLabel dayLabel = this.getLabel(LevelInfoScreen.layoutIds[3]);
                dayLabel.setVisible(true);
                dayLabel.setValueAt(9, 7);
                final TextLabel amountLabel = this.getLabel(LevelInfoScreen.layoutIds[2]);
                amountLabel.setVisible(true);
                amountLabel.setValueAt(8, 65);
                amountLabel.setValueAt(9, 2);
                final Button2 claimButton = this.getComponent(LevelInfoScreen.layoutIds[6]);
                claimButton.setVisible(true);
                claimButton.setText("" + DailyRewardManager.getRewardValue(rewardIndex));
                final AnimatedSprite claimIcon = this.getSprite(LevelInfoScreen.layoutIds[7]);
                claimIcon.setVisible(true);
                // Log2.tmpRect is a shared scratch rectangle, so the panel's rect must be consumed
                // by fitToRect before any other getRectOnGui call.
                this.getPanel(LevelInfoScreen.layoutIds[9]).getRectOnGui(Log2.tmpRect, 0, 0);
                claimIcon.fitToRect(Log2.tmpRect, true, true, true, 0);
                this.getLabel(LevelInfoScreen.layoutIds[10]).setVisible(true);
                break;
            }
            // State 3 shows the badge with value 77 and the index-5 component, whose id is in
            // onCommand's second group. It also replaces the day text with string 32816.
            case 3: {
                final AnimatedSprite badge = this.getSprite(LevelInfoScreen.layoutIds[0]);
                badge.setVisible(true);
                badge.setValueAt(7, 77);
                final TextLabel dayLabel = this.getLabel(LevelInfoScreen.layoutIds[3]);
                dayLabel.setVisible(true);
                dayLabel.setValueAt(9, 3);
                dayLabel.setTextOnly(StringTable.getString(32816));
                final TextLabel amountLabel = this.getLabel(LevelInfoScreen.layoutIds[2]);
                amountLabel.setVisible(true);
                amountLabel.setValueAt(8, 100);
                amountLabel.setValueAt(9, 3);
                this.getSprite(LevelInfoScreen.layoutIds[1]).setVisible(false);
                this.getComponent(LevelInfoScreen.layoutIds[5]).setVisible(true);
                this.getComponent(LevelInfoScreen.layoutIds[6]).setVisible(false);
                this.getSprite(LevelInfoScreen.layoutIds[7]).setVisible(false);
                this.getLabel(LevelInfoScreen.layoutIds[10]).setVisible(false);
                break;
            }
            // State 4 hides the badge and optional parts. It differs from states 0 and 1 by using
            // 100 for the amount label's value 8 and 2 for the day label's value 9.
            case 4: {
                this.getSprite(LevelInfoScreen.layoutIds[0]).setVisible(false);
                final TextLabel dayLabel = this.getLabel(LevelInfoScreen.layoutIds[3]);
                dayLabel.setVisible(true);
                dayLabel.setValueAt(9, 2);
                final TextLabel amountLabel = this.getLabel(LevelInfoScreen.layoutIds[2]);
                amountLabel.setVisible(true);
                amountLabel.setValueAt(8, 100);
                amountLabel.setValueAt(9, 2);
                this.getSprite(LevelInfoScreen.layoutIds[1]).setVisible(false);
                this.getComponent(LevelInfoScreen.layoutIds[5]).setVisible(false);
                this.getComponent(LevelInfoScreen.layoutIds[6]).setVisible(false);
                this.getSprite(LevelInfoScreen.layoutIds[7]).setVisible(false);
                this.getLabel(LevelInfoScreen.layoutIds[10]).setVisible(false);
                break;
            }
        }
        // Runs after the state switch, so where both touch the same element this one wins. A type
        // outside 0 to 2 leaves the icon and amount text as they were.
        switch (rewardType) {
            case 0: {
                // Types 0 and 1 differ only in icon value (178 or 177). In both, the amount label
                // shows the count string and the icon is fitted to panel index 8.
                final AnimatedSprite rewardIcon = this.getSprite(LevelInfoScreen.layoutIds[4]);
                rewardIcon.setValueAt(7, 178);
                final TextLabel amountLabel = this.getLabel(LevelInfoScreen.layoutIds[2]);
                amountLabel.setVisible(true);
                amountLabel.setTextOnly(StringTable.getCountString(rewardCount));
                this.getPanel(LevelInfoScreen.layoutIds[8]).getRectOnGui(Log2.tmpRect, 0, 0);
                rewardIcon.fitToRect(Log2.tmpRect, true, true, false, 0);
                break;
            }
            case 1: {
                final AnimatedSprite rewardIcon = this.getSprite(LevelInfoScreen.layoutIds[4]);
                rewardIcon.setValueAt(7, 177);
                final TextLabel amountLabel = this.getLabel(LevelInfoScreen.layoutIds[2]);
                amountLabel.setVisible(true);
                amountLabel.setTextOnly(StringTable.getCountString(rewardCount));
                this.getPanel(LevelInfoScreen.layoutIds[8]).getRectOnGui(Log2.tmpRect, 0, 0);
                rewardIcon.fitToRect(Log2.tmpRect, true, true, false, 0);
                break;
            }
            // Type 2 shows no count. It changes the day label's value 9 to 8 and fills the amount
            // label with one of two strings instead.
            case 2: {
                final AnimatedSprite rewardIcon = this.getSprite(LevelInfoScreen.layoutIds[4]);
                rewardIcon.setValueAt(7, 190);
                this.getLabel(LevelInfoScreen.layoutIds[2]).setVisible(false);
                this.getPanel(LevelInfoScreen.layoutIds[8]).getRectOnGui(Log2.tmpRect, 0, 0);
                final TextLabel dayLabel = this.getLabel(LevelInfoScreen.layoutIds[3]);
                dayLabel.setVisible(true);
                dayLabel.setValueAt(9, 8);
                rewardIcon.fitToRect(Log2.tmpRect, true, true, false, 0);
                final AnimatedSprite badge = this.getSprite(LevelInfoScreen.layoutIds[0]);
                badge.setValueAt(7, 161);
                final TextLabel amountLabel = this.getLabel(LevelInfoScreen.layoutIds[2]);
                amountLabel.setVisible(true);
                amountLabel.setValueAt(8, 65);
                // The badge is visible here only if the state step showed it (states 1 and 3 show
                // it; 0, 2 and 4 hide it), so this value depends on the state switch having run
                // first.
                amountLabel.setValueAt(9, badge.isVisible() ? 8 : 2);
                // The reward is special only when currentDay / 6 is 4 and this is slot 5.
                // currentDay 26 with reward index 29 gives 4 and 5, so it is special; currentDay
                // 30 gives 5, so it is not.
                if (DailyRewardManager.currentDay / 6 != 4 || rewardIndex % 6 != 5) {
                    specialReward = false;
                }
                amountLabel.setTextOnly(specialReward ? StringTable.getString(32968) : StringTable.getString(32831));
                // Sprite 63 is a fixed id outside the slot tables, and this class sets it only
                // here, for type-2 rewards.
                this.getSprite(63).setVisible(specialReward);
                break;
            }
        }
    }

    /**
     * The first group of ids matches each slot's index-6 element (10 + 11n, but 66 for slot 5).
     * The second group matches each slot's index-5 element (9 + 11n, but 65 for slot 5). -1 and
     * other ids do nothing.
     */
    @Override
    public final void onCommand(int commandId) {
        switch (commandId) {
            default:
            case -1:
                return;
            case 10:
            case 21:
            case 32:
            case 43:
            case 54:
            case 66:
                // Logs event 35 and leaves the outcome to DailyRewardManager.tryClaim without
                // closing the layer.
                Analytics.logEvent(35);
                DailyRewardManager.tryClaim();
                return;
            case 53:
            case 42:
            case 31:
            case 20:
            case 9:
            case 65:
                break;
        }
        // Only the second group reaches here, through the break.
        Analytics.logEvent(30);
        // When nextDay is anything but -1, a dialog with string 32824 opens, nothing is granted
        // here, and the layer stays active.
        if (DailyRewardManager.nextDay != -1) {
            ScreenManager.showDialog(StringTable.getString(32824), null, new DailyRewardListener(), new DailyRewardView());
            return;
        }
        // The grant uses currentDay as read at this point; then startDay runs and this layer
        // closes.
        DailyRewardManager.grantReward(DailyRewardManager.currentDay);
        DailyRewardManager.startDay();
        LevelInfoScreen.getInstance().activateLayer(false);
    }

    @Override
    public final void onEnter() {
        this.setFlag2(true);
    }

    @Override
    public final void onHide() {
    }

    public final void showFooter() {
        this.showCenteredText(32815);
    }

    public final void showHint() {
        this.showCenteredText(32813);
    }

    /**
     * Unlike showCenteredText, this only widens sprite 80 to the text width plus 20 and leaves its
     * position. The format gets level + 1, so level 0 shows argument 1.
     */
    public final void showLevelText(int level) {
        final TextLabel textLabel = this.getLabel(81);
        final AnimatedSprite animatedSprite = this.getSprite(80);
        textLabel.setTextOnly(StringTable.getFormat(32821).withArg(level + 1).build());
        animatedSprite.setSrcWidth(textLabel.measureWidth() + 20);
    }

    public final void showTip() {
        this.showCenteredText(32814);
    }

    public final void showTitle() {
        this.showCenteredText(32823);
    }
}
