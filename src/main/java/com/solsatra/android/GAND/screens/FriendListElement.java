/*
 * One row of the friends list (layer 51), filled either from a Friend by bindFriend or from an
 * inbox message by bindFriendMail. The two paths show different sprite, label and button sets, and
 * onEnter reapplies the set that matches whichever was bound. onCommand handles the row's visit
 * and send-gift buttons: a visit goes through DmkOnline.loadFriendCity with FriendAddCallback, and
 * a gift through DmkOnline.sendGift with FriendSendCallback, while fake bot friends skip the
 * network in both cases. updateButtons derives the send button's enabled, locked and label state
 * from the friend's daily cooldown and the online status.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.social.InboxMessage;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class FriendListElement extends GUILayer {
    boolean hasMail = false;
    Friend friend = null;
    private InboxMessage friendMail = null;
    boolean sending = false;

    FriendListElement(int id, short[][] buf) {
        super(id, buf);
    }

    private FriendListElement(FriendListElement other, boolean state) {
        super(other, state);
    }

    private void setRankText(short rank) {
        getLabel(15).setLabelText(StringTable.getRankName(rank));
    }

    private void setDotVisible(boolean visible) {
        getSprite(10).setVisible(visible);
    }

    private void showName(String displayName) {
        Log2.print(displayName);
        // shorten "First Last" to "First L."
        if (displayName.indexOf(".") == -1 && !displayName.equals("Mickey Skywalker")) {
            int pos = displayName.indexOf(" ");
            if (displayName.length() - 2 > pos) {
                pos += 2;
                displayName = displayName.substring(0, pos) + ".";
            }
        }
        getLabel(6).setTextAndLayout(StringTable.prepareText(displayName), true, true, false);
    }

    private void setLevel(int level) {
        getLabel(14).setNumber(level);
    }

    private void showMailCount(int count) {
        getSprite(18).setVisible(true);
        getLabel(16).setVisible(true);
        getLabel(16).setLabelText(StringTable.getTemplate(8319).withValue(count).build());
    }

    private void showMailStatus(int status) {
        getLabel(17).setVisible(true);
        getLabel(17).setLabelText(StringTable.getTemplate(8318).withValue(status).build());
    }

    public static FriendListElement getInstance() {
        return (FriendListElement) ScreenManager.getLayer(51);
    }

    public final void bindFriend(Friend f) {
        this.friend = f;
        showName(f.getName());
        updateButtons();
        setLevel(f.level);
        setRankText((short) f.rank);
        // The dot shows only when the friend reports no visit actions.
        setDotVisible(!f.hasVisitActions());
    }

    public final void bindFriendMail(InboxMessage mail) {
        this.friendMail = mail;
        showName(mail.getString("senderName"));
        // A claimed message shows status 1 and count 0; an unclaimed one shows status 0 and count
        // 1.
        showMailStatus(mail.claimed ? 1 : 0);
        showMailCount(mail.claimed ? 0 : 1);
        getSprite(2).setVisible(true);
        getSprite(3).setVisible(false);
        getSprite(4).setVisible(false);
        getSprite(13).setVisible(false);
        getSprite(12).setVisible(false);
        getSprite(11).setVisible(false);
        getSprite(10).setVisible(false);
        getPanel(5).setVisible(true);
        getLabel(14).setVisible(false);
        getLabel(15).setVisible(false);
        getLabel(6).setVisible(true);
        getButton(8).setVisible(false);
        getButton(9).setVisible(false);
    }

    /**
     * Returns a new row copied from this one through the private constructor, rather than changing
     * this row.
     */
    public final Widget setFocusable(boolean r) {
        return new FriendListElement(this, r);
    }

    public final void onCommand(int val) {
        if (val == -1) {
            Log2.print("GUILayer_FriendListElement. ERROR: Invalid Input: " + val);
            return;
        }
        // Only the remainder modulo 19 picks the button, so any multiple of 19 added to the id is
        // ignored: 46 gives 46 % 19 = 8, the visit button.
        int layerId = val % 19;
        Friend friend2 = this.friend;
        if (layerId == 8) {
            PlayerProfile.save();
            AdManager.pause();
            Log2.print("Esto es una preciosa traza para comprobar que mi amigo Pedro Ramos realmente esta visitando a su colega " + friend2.getName() + " y no me esta troleando");
            CatalogHolder.instance.logEvent(113, 8, -1, -1, -1);
            try {
                Log2.print("Friend selected: " + friend2.getName());
                String credential = friend2.getCredential();
                // The home city is captured only when none is stored and no visit is in progress,
                // so visiting one friend from another friend's city keeps the player's own city.
                if (DmkOnline.homeCity == null && !TycoonGameState.isVisiting()) {
                    DmkOnline.homeCity = CityManager.getCurrentCity();
                }
                ConsumableNotice.getInstance().hideIfShown();
                // Bot friends have no online city, so the visit starts directly with a null city
                // and with analytics switched off.
                if (friend2.isFakeBot()) {
                    Analytics.setEnabled(false);
                    Analytics.setActive(false);
                    Analytics.trackEvent(35);
                    LoadingLayer.showWithText(StringTable.getString(8209), false);
                    FriendListContainer.getInstance().refreshLayer();
                    DialogManager.getInstance().switchToVisitGameplay(0, StringTable.getString(8209), friend2, null, friend2.getName(), friend2.level);
                    return;
                }
                Analytics.trackEvent(35);
                LoadingLayer.showWithText(StringTable.getString(8209), false);
                // The visit continues in FriendAddCallback, which closes the loading layer and
                // either switches to visit gameplay or shows string 8208, the same message the
                // catch below shows.
                DmkOnline.loadFriendCity(credential, new FriendAddCallback(this, friend2));
            } catch (Exception e) {
                e.printStackTrace();
                ScreenManager.showMessage(StringTable.getString(8208));
            }
        } else if (layerId == 9) {
            // A finished cooldown allows a gift; otherwise string 32970 is shown in a dialog
            // instead.
            if (friend2.isCooldownFinished()) {
                Analytics.trackEvent(35);
                LoadingLayer.showWithText(StringTable.getString(8216), false);
                // For a bot the gift completes locally: its cooldown starts, the list is
                // refreshed, the task counter advances and data is saved, much as
                // FriendSendCallback does for a real friend after the server replies.
                if (friend2.isFakeBot()) {
                    friend2.startDailyCooldown();
                    FriendListContainer.getInstance().updateTabs();
                    FriendListContainer.getInstance().updateAvatars(DmkOnline.isOnlineEnabled() && DmkOnline.isFederationReady());
                    ClosePopupLayer.getInstance().activateLayer(true);
                    ScreenManager.suspendLayer(9);
                    CatalogHolder.instance.logEvent(138, 1, 0, 0, 0);
                    DmkOnline.saveData();
                    TaskTracker.get().advanceOne(9);
                    return;
                }
                DmkOnline.sendGift(friend2, new FriendSendCallback(this, friend2));
                return;
            }
            Analytics.trackEvent(33);
            ScreenManager.showDialog(StringTable.getString(32970), new FriendsMenuAdapter(this), new FriendsMenuCancelAdapter(this));
        }
    }

    /**
     * Mail rows and friend rows show different widget sets; the mail branch shows the name label,
     * as bindFriendMail does.
     */
    public final void onEnter() {
        if (this.friendMail != null) {
            getSprite(2).setVisible(true);
            getSprite(3).setVisible(false);
            getSprite(4).setVisible(false);
            getSprite(13).setVisible(false);
            getSprite(12).setVisible(false);
            getPanel(5).setVisible(true);
            getLabel(14).setVisible(false);
            getLabel(15).setVisible(false);
            getLabel(6).setVisible(true);
            getButton(8).setVisible(false);
            getButton(9).setVisible(false);
            return;
        }
        getSprite(2).setVisible(true);
        getSprite(3).setVisible(true);
        getSprite(4).setVisible(false);
        getSprite(13).setVisible(true);
        getSprite(12).setVisible(true);
        getPanel(5).setVisible(true);
        getLabel(14).setVisible(true);
        getLabel(15).setVisible(false);
        getLabel(6).setVisible(true);
        getButton(8).setVisible(true);
        getButton(9).setVisible(true);
    }

    public final void updateButtons() {
        boolean cooldownOk = this.friend.isCooldownFinished();
        Button2 btnSend = getButton(9);
        boolean sendok = DmkOnline.isOnlineEnabled() && DmkOnline.isFederationReady();
        // Bots can always be sent gifts, so for them only the cooldown can lock the button; for
        // other friends the button is also locked while offline or before federation is ready.
        if (this.friend.isFakeBot()) {
            sendok = true;
        }
        btnSend.setEnabled(sendok);
        btnSend.setLocked(!sendok || !cooldownOk);
        getSprite(11).setVisible(!cooldownOk && DmkOnline.isOnlineEnabled());
        getSprite(11).setOpacity(60);
        // The label changes only while the cooldown is pending: it shows the remaining time when
        // positive and string 32791 when zero or less. After the cooldown ends, the last text
        // stays.
        if (!cooldownOk) {
            long t = this.friend.getDailyCooldown();
            if (t > 0) {
                btnSend.setText(StringTable.formatTime(t));
            } else {
                btnSend.setText(StringTable.getString(32791));
            }
        }
    }
}
