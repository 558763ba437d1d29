/*
 * Drives the social screen's three tabs, picked by tabMode: 0 friends, 1 gift mail, 2 invite
 * messages. updateTabs sets the tab buttons and title, then fills scroll pane 8 from DmkOnline
 * data through buildFriendList, buildMailList or buildInviteList. onCommand maps button ids to tab
 * switches, the login or invite action, gift sending and closing, and onKeyEvent routes the back
 * key to the same close command. onEnter hides the main menu and map HUD and registers
 * socialListener for a connected profile; command 20 removes it and refreshLayer restores those
 * layers. tick applies the static refresh and sync requests and updates gift cooldown labels,
 * while FacebookCallback2 and SocialStateListener call back into the update methods.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.ResetListener;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.social.FacebookLoginCallback2;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.social.InboxMessage;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.callback.FlagCallback;
import com.solsatra.gllib.GLLib;

import java.util.ArrayList;
import java.util.Calendar;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class FriendListContainer extends GUILayer {
   /**
    * Rows of the list last built by buildFriendList or buildInviteList; buildMailList fills the
    * pane from layer 64 instead and leaves this untouched.
    */
   ListContainer friendScroll;
   /**
    * Created on first use by getAvatarCallback and reused for every later login attempt.
    */
   private ResetListener avatarCallback;
   /**
    * Together with facebookDialogAllowed this makes onFacebookToggle show the connect dialog once
    * per disconnect and hide it once per reconnect; onEnter resets both.
    */
   private boolean facebookDialogShown = false;
   private boolean facebookDialogAllowed = true;
   /**
    * Set when onInviteClick starts a login so a second tap does nothing; cleared by
    * FacebookCallback2 and onEnter, and while set the back key does not close the screen.
    */
   boolean requestPending = false;
   /**
    * Whether QuickHud was active when the screen opened; refreshLayer hands the same value back to
    * QuickHud and WorldMap.
    */
   private boolean wasFriendsOpen = false;
   private int tabMode = 0;
   /**
    * Consumed by tick, which clears it and rebuilds the tabs on the next tick.
    */
   public static boolean sRefreshPending = false;
   /**
    * Set by onEnter for a connected profile whose online services are not ready; tick clears it
    * and enables the avatar buttons once both checks pass.
    */
   private static boolean sSyncPending = false;
   /**
    * Kept so onFacebookToggle can hide and reshow the same dialog instead of opening a new one;
    * onEnter drops it.
    */
   private GUILayer facebookDialog = null;
   private int scrollOffset = 0;
   /**
    * Built once so the same instance can be added in onEnter and removed by command 20.
    */
   private FlagCallback socialListener;

   FriendListContainer(int id, short[][] layout) {
      super(id, layout);
      // Half the amount by which the value from GLLib.getScreenHeight() exceeds 720, e.g. 1000 gives 140;
      // refreshLayer subtracts it and restoreScroll adds it back, so the two must stay paired.
      this.scrollOffset = GLLib.getScreenHeight() - 720 >> 1;
      this.socialListener = new SocialStateListener(this);
   }

   /**
    * Shows the placeholder and hides the avatar first, then swaps them only when the friend has a
    * handler, loading the picture by the friend's credential. A null friend keeps the placeholder;
    * an exception is printed and swallowed, leaving whichever visibility was set last.
    */
   private static void setFacebookAvatarImage2(FacebookAvatar avatar, AnimatedSprite placeholder, Friend friend) {
      Log2.log("GUILayer_FriendListContainer: setFacebookAvatarImage. Setting image for friend " + friend + " for GUI avatar " + avatar);
      avatar.setVisible(false);
      placeholder.setVisible(true);

      try {
         if (friend != null && friend.getHandler() != null) {
            avatar.setLoadedForCredential(friend.getCredential());
            avatar.setVisible(true);
            placeholder.setVisible(false);
         } else if (friend != null) {
            Log2.log("setFacebookAvatarImage(): => Friend HAS NOT FACEBOOK GraphUser associated => " + friend);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Gift button 16 and its sprite 18 always share one visibility.
    */
   private void setButtonsVisible(boolean visible) {
      this.getSprite(18).setVisible(visible);
      this.getComponent(16).setVisible(visible);
   }

   /**
    * Property 20 becomes 3 for the selected tab and 0 otherwise, alongside the toggle state.
    */
   private void setTabButton(int buttonId, boolean selected) {
      this.getComponent(buttonId).setToggled(selected);
      this.getComponent(buttonId).setValueAt(20, selected ? 3 : 0);
   }

   public final void open() { this.activateLayer(true); }

   /**
    * Assumes the layer registered under id 50 is this screen.
    */
   public static FriendListContainer getInstance() {
      return (FriendListContainer)ScreenManager.getLayer(50);
   }

   /**
    * Counts the same DmkOnline.getPopUps() list the friend tab reads its rows from.
    */
   public static int getFriendCount() {
      return DmkOnline.getPopUps().size();
   }

   public static int getMailCount() {
      return DmkOnline.getInboxCount();
   }

   private static boolean isFacebookConnected() {
      return DmkOnline.isOnlineEnabled() && DmkOnline.isFederationReady();
   }

   /**
    * Enables gift button 16 only when online and federation are both ready and at least one friend
    * has finished its cooldown. Hint sprite 17 shows on the friend tab only when the gift button
    * is visible and online is enabled but nothing can be sent, for example when every friend is
    * still cooling down.
    */
   final void updateInviteButton() {
      boolean canSend = false;
      Button2 sendButton = this.getComponent(16);
      if (isFacebookConnected()) {
         int count = DmkOnline.getPopUps().size();
         boolean found = false;
         int i = 0;

         // Stops at the first friend whose cooldown has finished; if none has, the loop ends with
         // found still false.
         while(true) {
            if (i < count) {
               if (!((Friend)DmkOnline.getPopUps().elementAt(i)).isCooldownFinished()) {
                  ++i;
                  continue;
               }

               found = true;
            }

            if (found) {
               canSend = true;
            }
            break;
         }
      }

      AnimatedSprite hint = this.getSprite(17);
      boolean showHint;
      if (canSend || this.tabMode != 0 || !sendButton.isVisible() || !DmkOnline.isOnlineEnabled()) {
         showHint = false;
      } else {
         showHint = true;
      }

      hint.setVisible(showHint);
      // The opacity is set to 60 whether or not the hint is visible.
      this.getSprite(17).setOpacity(60);
      sendButton.setEnabled(canSend);
   }

   /**
    * Suspends layer 9 before the rebuild, then enables avatar buttons only if online and
    * federation are both ready.
    */
   private void switchToMailTab() {
      this.tabMode = 1;
      ScreenManager.suspendLayer(9);
      this.hideGiftPanel();
      this.updateTabs();
      this.updateAvatars(DmkOnline.isOnlineEnabled() && DmkOnline.isFederationReady());
   }

   /**
    * The shared dialog is reset before it is closed.
    */
   public static void refreshSocialState() {
      DialogManager.getInstance().reset();
      DialogManager.getInstance().close();
   }

   /**
    * Builds one row per inbox message. With no messages the pane and scroll bar are hidden and
    * text 23 shows string 8317. All friend tab controls are hidden, and the pane is reset before
    * setContent, with scroll bar 22 attached but hidden.
    */
   private void buildInviteList() {
      this.getText(24).setTextOnly(StringTable.getString(8316));
      int count = DmkOnline.getInbox().messages.size();
      if (count == 0) {
         this.getScrollPane(8).setVisible(false);
         this.getScrollBar(22).setVisible(false);
         this.getText(23).setVisible(true);
         this.getText(23).setTextOnly(StringTable.getString(8317));
      } else {
         this.getText(23).setVisible(false);
      }

      this.getComponent(11).setVisible(false);
      this.getSprite(15).setVisible(false);
      this.getSprite(14).setVisible(false);
      this.getComponent(16).setVisible(false);
      this.getSprite(18).setVisible(false);
      this.getSprite(17).setVisible(false);
      this.friendScroll = new ListContainer(1);

      for(int i = 0; i < count; ++i) {
         FriendListElement element = (FriendListElement)FriendListElement.getInstance().setFocusable(true);
         element.bindFriendMail(DmkOnline.getInbox().messages.get(i));
         element.getAvatar(7);
         this.friendScroll.addItem(element);
      }

      ScrollPane scrollPane = this.getScrollPane(8);
      scrollPane.setValueAt(10, 109);
      scrollPane.reset();
      scrollPane.setContent(count, this.friendScroll);
      scrollPane.scrollBar = this.getScrollBar(22);
      scrollPane.scrollBar.setVisible(false);
   }

   /**
    * Binds at most one row, for the first friend, and hides the invite and gift controls. When the
    * profile is not connected, it opens the dialog on that row and disables the tabs and buttons.
    * It then moves the gift controls onto the invite button's position.
    */
   private void buildFriendList() {
      this.getText(24).setTextOnly(StringTable.getString(8219));
      int count = DmkOnline.getPopUps().size();
      if (count == 0) {
         this.getScrollPane(8).setVisible(false);
         this.getScrollBar(22).setVisible(false);
         this.getText(23).setVisible(true);
         this.getText(23).setTextOnly(StringTable.getString(173));
         Browser.logEvent("Inbox_NoMessages");
      } else {
         this.getText(23).setVisible(false);
         this.getComponent(11).setVisible(true);
         this.getSprite(14).setVisible(true);
         this.updateInviteState();
      }

      this.getComponent(11).setVisible(false);
      this.getSprite(15).setVisible(false);
      this.getSprite(14).setVisible(false);
      this.getComponent(16).setVisible(false);
      this.getSprite(18).setVisible(false);
      this.getSprite(17).setVisible(false);
      Log2.log("GUILayer_FriendListContainer: Creating a new Scroll showing " + count + " friends");
      this.friendScroll = new ListContainer(1);
      FriendListElement.getInstance().reset();
      // only the first friend gets a row
      count = Math.min(count, 1);

      for(int i = 0; i < count; ++i) {
         FriendListElement element = (FriendListElement)FriendListElement.getInstance().setFocusable(true);
         // Only reached when at least one friend exists.
         Friend friend = (Friend)DmkOnline.getPopUps().elementAt(0);
         // A friend that can be visited gets its visit actions reset before the row is bound.
         if (friend.canPerformVisit()) {
            friend.resetVisitActions();
         }

         element.getSprite(4).setVisible(false);
         element.getText(15).setVisible(false);
         element.bindFriend(friend);
         setFacebookAvatarImage2(element.getAvatar(7), element.getSprite(2), friend);
         // When StringTable.getPlatform() returns 17, the row's widgets are aligned right inside
         // row sprite 1 and the gift button keeps its right margin.
         if (17 == StringTable.getPlatform()) {
            AnimatedSprite rowSprite = element.getSprite(1);
            ScreenManager.alignRight(rowSprite.getX(), rowSprite.getWidth(), element.getAvatar(7), element.getSprite(2), element.getText(6), element.getSprite(3), element.getText(14), element.getSprite(4), element.getText(15), element.getText(17), element.getSprite(12), element.getComponent(8), element.getSprite(18), element.getSprite(10), element.getText(16), element.getComponent(9), element.getSprite(13), element.getSprite(11));
            element.getComponent(9).moveMarginRight();
            // Puts the avatar's left edge half a placeholder width left of the placeholder's x; a
            // placeholder at 200 that is 80 wide gives 160.
            element.getAvatar(7).bounds.x = element.getSprite(2).bounds.x - (float)(element.getSprite(2).getWidth() >> 1) + 0.0F;
         }

         this.friendScroll.addItem(element);
      }

      ScrollPane scrollPane = this.getScrollPane(8);
      scrollPane.setValueAt(10, 109);
      scrollPane.reset();
      scrollPane.setContent(count, this.friendScroll);
      scrollPane.scrollBar = this.getScrollBar(22);
      scrollPane.scrollBar.setVisible(false);
      // Without a connected profile the list is frozen: the dialog opens on the first row, the
      // pane is suspended, and tab, invite, gift and close buttons plus the row's gift button 9
      // are disabled. This reads row 0, so it relies on the list holding a friend.
      if (!PlayerProfile.getCurrent().connected) {
         this.updateSelectedAvatar();
         this.getScrollPane(8).suspended = true;
         this.getComponent(13).setEnabled(false);
         this.getComponent(11).setEnabled(false);
         this.getComponent(16).setEnabled(false);
         this.getComponent(10).setEnabled(false);
         this.getComponent(20).setEnabled(false);
         this.friendScroll.getLayer(0).getComponent(9).setEnabled(false);
      }

      this.getComponent(11).setVisible(false);
      this.getSprite(15).setVisible(false);
      this.getSprite(14).setVisible(false);
      // Shifts sprite 18, button 16 and hint 17 left by the gap between buttons 16 and 11; with 16
      // at 500 and 11 at 300 all three move 200 left. After the first call 16 sits at 11's x, so
      // later rebuilds compute 0 unless either button moves.
      int offset = this.getComponent(16).getX() - this.getComponent(11).getX();
      this.getSprite(18).bounds.x -= (float)offset;
      this.getComponent(16).bounds.x -= (float)offset;
      this.getSprite(17).bounds.x -= (float)offset;
   }

   /**
    * Fills pane 8 from shared layer 64, reset first, and lays out each message in its own block of
    * ids. Only messages of type gift are filled in; other messages still advance the slot but
    * leave their block untouched. With no messages text 23 shows string 172 instead of the pane.
    */
   private void buildMailList() {
      this.getText(24).setTextOnly(StringTable.getString(8220));
      int count = DmkOnline.getInboxCount();
      Log2.log("GUILayer_FriendListContainer: Creating a new Scroll showing " + count + " mails");
      ScrollPane scrollPane = this.getScrollPane(8);
      scrollPane.setValueAt(10, 109);
      FriendMailElement.getInstance().reset();
      scrollPane.reset();
      scrollPane.setContent(count, ScreenManager.getLayer(64));
      scrollPane.scrollBar = this.getScrollBar(22);
      scrollPane.scrollBar.setVisible(false);
      GUILayer mailLayer = ScreenManager.getLayer(64);
      // each mail row uses ten consecutive component ids
      int slot = 0;

      for(int i = 0; i < count; ++i) {
         InboxMessage message = (InboxMessage)DmkOnline.getInbox().messages.elementAt(i);
         if (message.hasType("gift")) {
            TextLabel senderLabel = mailLayer.getText(slot + 2);
            String senderName = message.getString("senderName");
            senderLabel.setTextAndLayout(senderName == null ? "" : StringTable.formatName(senderName), true, true, false);
            senderLabel.setVisible(true);
            mailLayer.getSprite(slot + 0).setVisible(true);
            mailLayer.getSprite(slot + 8).setVisible(true);
            mailLayer.getSprite(slot + 7).setVisible(true);
            mailLayer.getComponent(slot + 5).setVisible(true);
            // Claim button 5 and its sprite 7 work while the gift is unclaimed, and button 6 and
            // sprite 8 only once it is claimed, so exactly one of the pair is usable.
            mailLayer.getComponent(slot + 5).setEnabled(!message.claimed);
            mailLayer.getSprite(slot + 7).setLocked(message.claimed);
            mailLayer.getComponent(slot + 6).setVisible(true);
            mailLayer.getComponent(slot + 6).setEnabled(message.claimed);
            mailLayer.getSprite(slot + 8).setLocked(!message.claimed);
            mailLayer.getWidget(slot + 1).setVisible(true);
            TextLabel dateLabel = mailLayer.getText(slot + 9);
            dateLabel.setVisible(true);
            dateLabel.setValueAt(9, message.claimed ? 2 : 7);
            Calendar sentDate = message.sentDate;
            // Calendar fields 5, 2 and 1 are day of month, zero-based month and year; March gives
            // month 2, which becomes 3, and % 12 folds a month value of 12 to 0 before adding 1.
            dateLabel.setTextOnly(StringTable.getFormatted(8221, 2) + " " + StringTable.formatDate(sentDate.get(5), sentDate.get(2) % 12 + 1, sentDate.get(1)));
            mailLayer.getSprite(slot + 4).setVisible(false);
            // The sender is looked up by credential; when no friend matches, the placeholder
            // sprite stays visible.
            setFacebookAvatarImage2(mailLayer.getAvatar(slot + 3), mailLayer.getSprite(slot + 0), DmkOnline.getFriendFromCredentials(message.senderCredential));
            if (17 == StringTable.getPlatform()) {
               ScreenManager.alignRight(0.0F, scrollPane.getWidth(), mailLayer.getAvatar(slot + 3), mailLayer.getSprite(slot + 0), mailLayer.getSprite(slot + 4), mailLayer.getText(slot + 2), mailLayer.getText(slot + 9), mailLayer.getComponent(slot + 5), mailLayer.getSprite(slot + 7), mailLayer.getComponent(slot + 6), mailLayer.getSprite(slot + 8));
               mailLayer.getComponent(slot + 6).moveMarginRight();
               mailLayer.getComponent(slot + 5).moveMarginRight();
               mailLayer.getAvatar(slot + 3).bounds.x = mailLayer.getSprite(slot + 0).bounds.x - (float)(mailLayer.getSprite(slot + 0).getWidth() >> 1);
            }
         }

         slot += 10;
      }

      if (count == 0) {
         this.getScrollPane(8).setVisible(false);
         this.getScrollBar(22).setVisible(false);
         this.getText(23).setVisible(true);
         this.getText(23).setTextOnly(StringTable.getString(172));
         Browser.logEvent("Inbox_NoMessages");
      } else {
         this.getText(23).setVisible(false);
      }

      this.getComponent(11).setVisible(false);
      this.getSprite(15).setVisible(false);
      this.getSprite(14).setVisible(false);
      this.getSprite(17).setVisible(false);
   }

   /**
    * Social states 0 and 1 start a login unless one is already pending, and the shared
    * FacebookCallback2 is passed as state listener so its onStart and onStop clear requestPending.
    * State 2 processes the social queue, and other states do nothing.
    */
   private void onInviteClick() {
      switch(DmkOnline.getSocialState()) {
      case 0:
      case 1:
         if (!this.requestPending) {
            FacebookLoginCallback2 loginCallback = new FacebookLoginCallback2((byte)1);
            loginCallback.stateListener = this.getAvatarCallback();
            this.requestPending = true;
            DmkOnline.startFacebookLogin(loginCallback);
         }
         break;
      case 2:
         DmkOnline.processSocialQueue();
         break;
      default:
         break;
      }
   }

   private ResetListener getAvatarCallback() {
      return (ResetListener)(this.avatarCallback != null ? this.avatarCallback : (this.avatarCallback = new FacebookCallback2(this)));
   }

   /**
    * Collects every friend whose cooldown has finished, bots always and real friends only while
    * online is enabled. Three friends with one bot ready, one real friend ready and online off
    * give just the bot, which takes the local branch: no network call, the first row's gift button
    * is disabled and the first listed friend starts its daily cooldown. Other non-empty sets go
    * through sendGiftsTo behind a loading overlay; an empty set shows dialog 32970.
    */
   private void sendGifts() {
      ArrayList<Friend> recipients = new ArrayList<>();
      int count = DmkOnline.getPopUps().size();

      Friend friend;
      for(int i = 0; i < count; ++i) {
         friend = (Friend)DmkOnline.getPopUps().elementAt(i);
         if (friend.isCooldownFinished()) {
            if (friend.isFakeBot()) {
               recipients.add(friend);
            } else if (DmkOnline.isOnlineEnabled()) {
               recipients.add(friend);
            }
         }
      }

      if (recipients.size() == 1 && recipients.get(0).isFakeBot()) {
         Analytics.trackEvent(31);
         friend = (Friend)DmkOnline.getPopUps().elementAt(0);
         ((FriendListElement)this.friendScroll.getLayer(0)).getComponent(9).setEnabled(false);
         friend.startDailyCooldown();
         this.updateInviteButton();
      } else if (recipients.size() > 0) {
         Analytics.trackEvent(31);
         LoadingLayer.showWithText(StringTable.getString(8216), false);
         DmkOnline.sendGiftsTo(recipients, new FriendPageCallback(this, recipients));
      } else {
         Analytics.trackEvent(33);
         ScreenManager.showDialog(StringTable.getString(32970), new FriendsMenuListener(this), new FriendsTaskAdapter(this));
      }

   }

   /**
    * Key -1 for a profile that is not connected opens layer 128 instead of closing. Otherwise it
    * runs close command 20 when no login is pending and button 20 is enabled. Key 3 is swallowed
    * with no action, and everything else, including -1 when neither branch applies, returns false.
    */
   @Override
   public final boolean onKeyEvent(int key, int... args) {
      boolean handled = false;
      if (key == -1) {
         if (!PlayerProfile.getCurrent().connected) {
            ScreenManager.registerLayer(128);
            ScreenManager.showLayer(128);
            handled = true;
            return handled;
         }

         if (!this.requestPending && this.getComponent(20).isEnabled()) {
            this.onCommand(20);
            handled = true;
            return handled;
         }
      } else if (key == 3) {
         handled = true;
         return handled;
      }

      return false;
   }

   /**
    * Handles a pending refresh request, updates the gift button labels on the friend tab, and
    * finishes a deferred avatar sync once online and federation are ready.
    */
   @Override
   public final void tick() {
      super.tick();
      if (sRefreshPending) {
         sRefreshPending = false;
         this.updateTabs();
         if (PlayerProfile.getCurrent().connected) {
            this.updateAvatars(DmkOnline.isOnlineEnabled() && DmkOnline.isFederationReady());
         }
      }

      // Runs only when the row count equals the friend count; since buildFriendList makes at most
      // one row, three friends give one row and the labels are skipped.
      if (this.tabMode == 0 && this.friendScroll.items.size() == DmkOnline.getPopUps().size()) {
         for(int i = 0; i < this.friendScroll.items.size(); ++i) {
            FriendListElement element = (FriendListElement)this.friendScroll.getLayer(i);
            if (element != null && (Friend)DmkOnline.getPopUps().elementAt(i) != null) {
               Button2 giftButton = element.getComponent(9);
               long cooldown = element.friend.getDailyCooldown();
               if (cooldown > 0L) {
                  giftButton.setText(StringTable.formatDuration(cooldown));
                  element.hasMail = true;
               } else {
                  element.hasMail = false;
                  giftButton.setText(StringTable.getString(32791));
               }

               // sending holds the previous tick's hasMail, so updateButtons runs once, on the
               // tick a friend's cooldown drops to zero.
               if (element.sending && !element.hasMail) {
                  element.updateButtons();
               }

               element.sending = element.hasMail;
            }
         }
      }

      if (sSyncPending && DmkOnline.isOnlineEnabled() && DmkOnline.isFederationReady()) {
         sSyncPending = false;
         this.updateAvatars(true);
      }

   }

   /**
    * Pairs rows with friends by index up to the shorter of the two lists. Each real friend's
    * button 8 follows enabled, bots keep theirs as is, and every row then refreshes its own
    * buttons.
    */
   public final void updateAvatars(boolean enabled) {
      this.getComponent(12).isLocked();
      if (this.friendScroll != null) {
         for(int i = 0; i < this.friendScroll.items.size() && i < DmkOnline.getPopUps().size(); ++i) {
            GUILayer row = this.friendScroll.getLayer(i);
            if (row != null) {
               Friend friend = (Friend)DmkOnline.getPopUps().elementAt(i);
               if (friend != null) {
                  if (!friend.isFakeBot()) {
                     row.getComponent(8).setEnabled(enabled);
                  }

                  ((FriendListElement)row).updateButtons();
               }
            }
         }
      }

   }

   /**
    * Ids 10, 12 and 13 act only when that tab is not already open, while id 3 always switches to
    * the invite tab. The friend and invite tabs also request a friend refresh. Id 20 unregisters
    * socialListener before closing and shows the visit HUD while visiting; unknown ids do nothing.
    */
   @Override
   public final void onCommand(int command) {
      Log2.log("GUILayer_FriendListContainer");
      switch(command) {
      case 3:
         Analytics.trackEvent(35);
         this.tabMode = 2;
         this.updateTabs();
         break;
      case 10:
         if (this.tabMode != 1) {
            Analytics.trackEvent(35);
            this.switchToMailTab();
         }
         break;
      case 11:
         Analytics.trackEvent(101);
         this.onInviteClick();
         break;
      case 12:
         if (this.tabMode != 0) {
            Analytics.trackEvent(35);
            this.tabMode = 0;
            this.updateTabs();
            this.updateAvatars(!DmkOnline.isOnlineEnabled() || !DmkOnline.isFederationReady() ? false : true);
            DmkOnline.refreshFriends();
         }
         break;
      case 13:
         if (this.tabMode != 2) {
            Analytics.trackEvent(35);
            this.tabMode = 2;
            this.updateTabs();
            DmkOnline.refreshFriends();
         }
         break;
      case 16:
         this.sendGifts();
         break;
      case 20:
         Analytics.trackEvent(30);
         DmkOnline.removeFlagListener(this.socialListener);
         this.refreshLayer();
         if (TycoonGameState.isVisiting()) {
            VisitFriendHudLayer.getInstance();
            VisitFriendHudLayer.show();
         }
      }

   }

   /**
    * Closes the screen and shortens the pane and scroll bar by scrollOffset, the reverse of
    * restoreScroll; a viewHeight of 600 with an offset of 140 gives 460. Unless visiting, it hides
    * the top social bar, brings back the main menu, and sets QuickHud and WorldMap to their state
    * on entry.
    */
   public final void refreshLayer() {
      this.activateLayer(false);
      ScrollPane scrollPane = this.getScrollPane(8);
      scrollPane.setValueAt(8, scrollPane.viewHeight - this.scrollOffset);
      this.getScrollBar(22).setValueAt(7, scrollPane.viewHeight - this.scrollOffset);
      TutorialScreen.getInstance().completeStep();
      if (!TycoonGameState.isVisiting()) {
         TopBarSocialLayer.getInstance().setActiveRaw(false);
         ((GameMenuScreen)ScreenManager.getLayer(1)).setActiveRaw(true);
         QuickHud.getInstance().setActiveRaw(this.wasFriendsOpen);
         WorldMap.getInstance().setActiveRaw(this.wasFriendsOpen);
      }

      DmkOnline.refreshFriends();
   }

   /**
    * Saves the QuickHud state before hiding it and pauses the map until onHide. It resets dialog
    * and login flags and hides the invite and gift controls before updateInviteState and
    * updateTabs rebuild them. A connected profile whose services are not ready gets sSyncPending,
    * so tick enables the avatar buttons later.
    */
   @Override
   public final void onEnter() {
      this.setFlag2(true);
      this.setFlag64(true);
      if (((GameMenuScreen)ScreenManager.getLayer(1)).isActive()) {
         ((GameMenuScreen)ScreenManager.getLayer(1)).setActiveRaw(false);
      }

      if (VisitFriendHudLayer.getInstance().isActive()) {
         VisitFriendHudLayer.getInstance();
         VisitFriendHudLayer.hide();
      }

      com.solsatra.android.GAND.city.CityManager.setMapPaused(true);
      this.wasFriendsOpen = QuickHud.getInstance().isActive();
      if (this.wasFriendsOpen) {
         WorldMap.getInstance().setActiveRaw(false);
         QuickHud.getInstance().setActiveRaw(false);
      }

      this.facebookDialog = null;
      this.facebookDialogShown = false;
      this.facebookDialogAllowed = true;
      this.requestPending = false;
      this.getComponent(11).setVisible(false);
      this.getSprite(15).setVisible(false);
      this.getSprite(14).setVisible(false);
      this.getComponent(10).setVisible(false);
      this.getComponent(16).setVisible(false);
      this.getSprite(18).setVisible(false);
      this.getSprite(17).setVisible(false);
      this.getComponent(13).setVisible(false);
      if (PlayerProfile.getCurrent().connected) {
         DmkOnline.addFlagListener(this.socialListener);
      }

      this.hideGiftPanel();
      this.updateInviteState();
      this.updateTabs();
      sSyncPending = false;
      if (PlayerProfile.getCurrent().connected) {
         if (!DmkOnline.isOnlineEnabled() || !DmkOnline.isFederationReady()) {
            sSyncPending = true;
         }

         this.updateAvatars(DmkOnline.isOnlineEnabled() && DmkOnline.isFederationReady());
      }

      // On platform 17 the header row is aligned right, and then friend tab button 12 and mail
      // button 10 swap x positions. Text 21 and sprite 19 move back by how far button 12 moved, so
      // if 12 goes from 100 to 300 they shift 200 left.
      if (17 == StringTable.getPlatform()) {
         AnimatedSprite header = this.getSprite(6);
         ScreenManager.alignRight(header.getX(), header.getWidth(), this.getComponent(12), this.getComponent(10), this.getText(21), this.getSprite(19), this.getSprite(14), this.getComponent(11), this.getSprite(15), this.getComponent(16), this.getSprite(18), this.getSprite(17));
         this.getComponent(11).moveMarginRight();
         this.getComponent(11).setMarginRight(50);
         this.getComponent(16).moveMarginRight();
         this.getComponent(16).setMarginRight(this.getComponent(16).marginRight - 10);
         int friendsX = this.getComponent(12).getX();
         this.getComponent(12).setPosX(this.getComponent(10).getX());
         this.getComponent(10).setPosX(friendsX);
         int shift = (int)(this.getComponent(12).bounds.x - friendsX);
         this.getText(21).bounds.x -= (float)shift;
         this.getSprite(19).bounds.x -= (float)shift;
      }

   }

   /**
    * Undoes the map pause set in onEnter.
    */
   @Override
   public final void onHide() {
      com.solsatra.android.GAND.city.CityManager.setMapPaused(false);

   }

   /**
    * Opens on the friend tab and lengthens the header sprite, pane and scroll bar by scrollOffset,
    * the inverse of refreshLayer.
    */
   public final void restoreScroll() {
      this.tabMode = 0;
      this.activateLayer(true);
      AnimatedSprite header = getInstance().getSprite(6);
      header.setSrcHeight(header.getSrcY() + this.scrollOffset);
      ScrollPane scrollPane = this.getScrollPane(8);
      scrollPane.setValueAt(8, scrollPane.viewHeight + this.scrollOffset);
      this.getScrollBar(22).setValueAt(7, scrollPane.viewHeight + this.scrollOffset);
   }

   public final boolean isFriendTab() {
      return this.tabMode == 0;
   }

   /**
    * Does nothing unless the layer registered as 50 is active. Each tab selects exactly one of
    * buttons 13, 12 and 10, sets title 7 and rebuilds its list; on the friend tab the gift button
    * is updated before the list is built.
    */
   public final void updateTabs() {
      if (getInstance().isActive()) {
         if (this.tabMode == 0) {
            this.setTabButton(13, false);
            this.setTabButton(12, true);
            this.setTabButton(10, false);
            this.getText(7).setTextOnly(StringTable.getFormatted(8219, 2));
            this.setButtonsVisible(true);
            this.updateInviteButton();
            this.buildFriendList();
         } else if (this.tabMode == 1) {
            this.setButtonsVisible(false);
            this.setTabButton(13, false);
            this.setTabButton(12, false);
            this.setTabButton(10, true);
            this.getText(7).setTextOnly(StringTable.getFormatted(8220, 2));
            this.buildMailList();
         } else if (this.tabMode == 2) {
            this.setButtonsVisible(false);
            this.setTabButton(13, true);
            this.setTabButton(12, false);
            this.setTabButton(10, false);
            this.getText(7).setTextOnly(StringTable.getString(8316));
            this.buildInviteList();
         }
      }

   }

   /**
    * For a connected profile the invite button's enabled state follows
    * DmkOnline.isOnlineEnabled(). On the friend tab, social state 0 uses margin 75, shows icon 15
    * only while the button is visible and takes its label from a time key. States 1 and 2 use
    * margin 22, hide the icon and show strings 8211 or 8214.
    */
   public final void updateInviteState() {
      boolean showIcon = false;
      Log2.log("A");
      Button2 inviteButton = this.getComponent(11);
      if (PlayerProfile.getCurrent().connected) {
         inviteButton.setEnabled(DmkOnline.isOnlineEnabled());
      }

      AnimatedSprite icon = this.getSprite(15);
      if (this.tabMode == 0) {
         switch(DmkOnline.getSocialState()) {
         case 0:
            inviteButton.setMarginRight(75);
            if (inviteButton.isVisible()) {
               showIcon = true;
            }

            icon.setVisible(showIcon);
            inviteButton.setText(StringTable.localize(TimeUtil.getTimeKey(1778036954)));
            break;
         case 1:
            inviteButton.setMarginRight(22);
            icon.setVisible(false);
            inviteButton.setText(StringTable.getString(8211));
            break;
         case 2:
            inviteButton.setMarginRight(22);
            icon.setVisible(false);
            inviteButton.setText(StringTable.getString(8214));
            break;
         default:
            break;
         }
      }

      Log2.log("B");
   }

   /**
    * Hides gift panel sprite 19 and text 21 as a pair.
    */
   public final void hideGiftPanel() {
      this.getSprite(19).setVisible(false);
      this.getText(21).setVisible(false);
   }

   /**
    * Acts only when pane 8 has content, opening and activating the dialog on button 8 of the first
    * row.
    */
   public final void updateSelectedAvatar() {
      if ((ListContainer)this.getScrollPane(8).content != null) {
         GUILayer row = this.friendScroll.getLayer(0);
         if (row != null) {
            Button2 button = row.getComponent(8);
            DialogManager.getInstance().show(this, button, this.friendScroll, 0, false, true);
            DialogManager.getInstance().activateLayer(true);
         }
      }

   }

   /**
    * While disconnected, the first call shows the connect dialog, built once with event 34 and
    * reshown after that, and later calls do nothing. After reconnecting, the first call hides it,
    * rebuilds the tabs for a connected profile and re-arms the dialog.
    */
   public final void onFacebookToggle() {
      if (!isFacebookConnected()) {
         if (!this.facebookDialogShown) {
            UserAge.alwaysTrueS();
            if (this.facebookDialog == null) {
               Analytics.trackEvent(34);
               ScreenManager.showDialog(StringTable.getString(8234), StringTable.getString(32972), null, new FriendsRequestListener(this), new FriendsRequestAdapter(this));
               // Relies on showDialog leaving the new dialog as the top visible layer.
               this.facebookDialog = ScreenManager.getTopVisibleLayer();
            } else {
               this.facebookDialog.setVisible(true);
            }

            this.facebookDialogAllowed = false;
            this.facebookDialogShown = true;
         }
      } else if (!this.facebookDialogAllowed) {
         if (this.facebookDialog != null) {
            this.facebookDialog.setVisible(false);
         }

         if (PlayerProfile.getCurrent().connected) {
            this.updateTabs();
         }

         this.facebookDialogAllowed = true;
         this.facebookDialogShown = false;
      }

   }
}
