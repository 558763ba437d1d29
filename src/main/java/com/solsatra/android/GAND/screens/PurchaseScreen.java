/*
 * Layer 93 that shows the details of one daily reward and lets the player act on it.
 * showItemDetails activates the layer and fills its title, day, icon, amount and two buttons from
 * DailyRewardManager for the given reward index. onCommand then either claims through
 * DailyRewardManager.tryClaim and closes, or opens a dialog whose listener is ConfirmHandler.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.DailyRewardManager;
import com.solsatra.android.GAND.engine.Log2;

import com.solsatra.android.GAND.balance.StringTable;
public final class PurchaseScreen extends GUILayer 
{
    PurchaseScreen(int id, short[][] layout) {
        super(id, layout);
    }

    public static PurchaseScreen getInstance() {
        return (PurchaseScreen)ScreenManager.getLayer(93);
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

    public final void showItemDetails(int rewardIndex) {
        this.activateLayer(true);
        // Type 2 gets title string 32820; every other type gets 32817.
        if (DailyRewardManager.getRewardType(rewardIndex) == 2) {
            this.getLabel(3).setTextOnly(StringTable.getString(32820));
        }
        else {
            this.getLabel(3).setTextOnly(StringTable.getString(32817));
        }
        // The day number is the slot within a six-reward row, plus one, so index 9 gives argument
        // 4.
        this.getLabel(6).setTextOnly(StringTable.getFormat(32810).withArg(rewardIndex % 6 + 1).build());
        final AnimatedSprite rewardIcon = this.getSprite(7);
        switch (DailyRewardManager.getRewardType(rewardIndex)) {
            // Unknown types fall back to the type-0 icon value 178.
            default: {
                rewardIcon.setValueAt(7, 178);
                break;
            }
            case 0: {
                rewardIcon.setValueAt(7, 178);
                break;
            }
            case 1: {
                rewardIcon.setValueAt(7, 177);
                break;
            }
            case 2: {
                rewardIcon.setValueAt(7, 190);
                break;
            }
        }
        final TextLabel amountLabel = this.getLabel(5);
        // The amount label is hidden for type 2, but its text is still set.
        amountLabel.setVisible(DailyRewardManager.getRewardType(rewardIndex) != 2);
        amountLabel.setIntText(DailyRewardManager.getRewardCount(rewardIndex));
        // Log2.tmpRect is a shared scratch rectangle, so each panel rect is used by fitToRect
        // before the next fill overwrites it.
        this.getPanel(8).getRectOnGui(Log2.tmpRect, 0, 0);
        rewardIcon.fitToRect(Log2.tmpRect, true, true, false, 0);
        final AnimatedSprite priceIcon = this.getSprite(16);
        this.getPanel(17).getRectOnGui(Log2.tmpRect, 0, 0);
        priceIcon.fitToRect(Log2.tmpRect, true, true, false, 0);
        final Button2 claimButton = this.getComponent(15);
        claimButton.setVisible(true);
        claimButton.setText(StringTable.getFormat(32812).withArg(DailyRewardManager.getRewardValue(rewardIndex)).build());
        final Button2 resetButton = this.getComponent(14);
        resetButton.setText(StringTable.getFormat(32819).withArg(1).build());
    }

    @Override
    public final void onCommand(final int commandId) {
        // Command 15 claims and closes this layer. Command 14 leaves the layer open and hands over
        // to the dialog, whose ConfirmHandler hides this layer when it opens. -1 and unknown ids
        // do nothing.
        switch (commandId) {
            default:
            case -1:
                return;
            case 15:
                Analytics.logEvent(30);
                DailyRewardManager.tryClaim();
                this.activateLayer(false);
                return;
            case 14:
                Analytics.logEvent(30);
                ScreenManager.showDialog(StringTable.getString(32974), null, null, new ConfirmHandler(this), new PurchaseCallback(this), 1, null);
        }
    }

    @Override
    public final void onEnter() {
        this.setFlag2(true);
    }

    @Override
    public final void onHide() {
    }
}
