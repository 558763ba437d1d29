/*
 * Gift inbox layer (id 64) whose commands open or delete inbox messages held by DmkOnline. It
 * chooses the popup by message format and refreshes the friends list afterwards.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.social.InboxMessage;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.social.DmkOnline;
public final class FriendMailElement extends GUILayer {
    FriendMailElement(int id, short[][] buf) {
        super(id, buf);
    }

    public static FriendMailElement getInstance() {
        return (FriendMailElement) ScreenManager.getLayer(64);
    }

    public final void onCommand(int val) {
        if (val == -1) {
            Log2.print("GUILayer_FriendMailElement. ERROR: Invalid Input: " + val);
            return;
        }
        // Commands pack message index and action as index * 10 + action: 35 opens message 3
        // (action 5), 36 deletes it (action 6), and other actions do nothing.
        int index = val / 10;
        switch (val % 10) {
            case 5:
                Analytics.trackEvent(34);
                InboxMessage myMessage = DmkOnline.getGift(index);
                Log2.printTagged("FriendMailElement", "Opening Inbox message: " + myMessage);
                ResultCallback tempCallback = null;
                // Only unclaimed messages from players get a MailInboxCallback; system messages
                // and already-claimed messages open with no callback.
                if (!myMessage.isClaimed()) {
                    if (!myMessage.isFromSystem()) {
                        tempCallback = new MailInboxCallback(this);
                    }
                }
                // Because the message is marked claimed before it is displayed, reopening the same
                // message creates no second callback.
                myMessage.claimed = true;
                if (myMessage.isJsonGift()) {
                    GiftPopup giftPopup = GiftPopup.getInstance();
                    // While the game is busy, the JSON gift is queued as a GiftAcceptAction
                    // instead of being shown now; the callback is attached to the popup in both
                    // cases.
                    if (TycoonGameState.get().isBusy()) {
                        ScreenManager.enqueueDialog(new GiftAcceptAction(giftPopup, myMessage));
                    } else {
                        giftPopup.showJsonGift(myMessage);
                    }
                    giftPopup.callback = tempCallback;
                    DmkOnline.saveData();
                } else {
                    Friend t = DmkOnline.findFriend(myMessage.getSenderId());
                    // Only type "gift" opens a popup, with one reward slot from
                    // Inventory.pickRewards; other types are just marked claimed.
                    if (myMessage.getType().compareTo("gift") == 0) {
                        GiftPopup giftPopup2 = GiftPopup.getInstance();
                        int[] tempSlots = Inventory.pickRewards(1);
                        TycoonGameState.get().isBusy();
                        giftPopup2.showGift(t, tempSlots);
                        giftPopup2.callback = tempCallback;
                        DmkOnline.saveData();
                    }
                }
                FriendListContainer.getInstance().updateTabs();
                FriendListContainer.getInstance().hideGiftPanel();
                return;
            case 6:
                Analytics.trackEvent(35);
                DmkOnline.removeGift(DmkOnline.getGift(index));
                FriendListContainer.getInstance().updateTabs();
                return;
            default:
                return;
        }
    }
}
