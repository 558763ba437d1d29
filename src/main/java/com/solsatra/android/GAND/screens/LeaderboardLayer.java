/*
 * Leaderboard screen held as layer 164, with two tabs: button 14 lists Leaderboards.topEntries
 * around myGlobalEntry and button 15 lists friendsEntries around myFriendsEntry. onEnter() pauses
 * the city map, deactivates the game menu, clears the static dataLoaded flag and starts a fetch
 * whose LeaderboardLoadListener sets it, or shows an offline dialog. onShow() keeps a loading
 * sprite and label up until dataLoaded is set, then builds one list, guarded by refreshing. Each
 * build fills the player's own row (labels 20 to 23, sprites 18 and 19) and scroll pane 13 with
 * one FriendListElement2 copy per entry.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.Leaderboards;
import com.solsatra.android.GAND.social.LeaderboardEntry;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class LeaderboardLayer extends GUILayer
{
   /**
    * Static so the load listener can set it without holding the layer; onEnter() clears it before
    * each fetch, and while it is false both list builders show only message 8317.
    */
   static boolean          dataLoaded  = false;
   public static boolean   liveFlag    = false;
   /**
    * Replaced by every list build; onEnter() resets the previous one if there is one.
    */
   private ListContainer    elementList = null;
   /**
    * Set by onShow() at the first build after data has loaded, so later onShow() calls only hide
    * the loading indicators; onEnter() clears it.
    */
   private boolean         refreshing  = false;
   /**
    * Read once when the class loads and written into slot 10 of scroll pane 13 before each list is
    * filled.
    */
   private static int rowSpacing = Log2.getConfigValue(86);

   LeaderboardLayer(int n, short[][] array)
   {
      super(n, array);
   }

   /**
    * Fills the global tab from topEntries and myGlobalEntry; the rows and the player's own row
    * appear only when data has loaded and the player's entry exists.
    */
   private void buildLocalList()
   {
      getLabel(8).setTextOnly(StringTable.getString(8316));

      final int n = Leaderboards.topEntries.size();
      if ((LeaderboardLayer.dataLoaded) && (Leaderboards.myGlobalEntry != null))
      {
         getLabel(16).setVisible(false);
         getScrollPane(13).setVisible(true);

         getLabel(20).setVisible(true);
         getLabel(21).setVisible(true);
         getLabel(23).setVisible(true);
         getLabel(22).setVisible(true);
         getSprite(18).setVisible(true);
         getSprite(19).setVisible(true);

         // An entry without a name falls back to the trimmed account user name, and that in turn
         // to "Guest-" plus the credential when it is empty or starts with the fixed prefix
         // tested.
         final LeaderboardEntry localSelf = Leaderboards.myGlobalEntry;
         if (localSelf != null)
         {
            getLabel(21).setTextOnly(StringTable.intToString(localSelf.playerLevel));
            getLabel(23).setIntText(localSelf.rank);
            String join = localSelf.getName();
            if (join == null)
            {
               join = DmkOnline.getUserName().trim();
               if (join == null || join.equals("") || join.startsWith("YW5kcm9"))
               {
                  join = "Guest-" + DmkOnline.getCredential();
               }
            }
            UserAge.alwaysTrueS();
            getLabel(22).setTextAndLayout(StringTable.translate(join), true, true, false);
            getLabel(20).setIntText(localSelf.score);
         }
         else
         {
            getLabel(21).setTextOnly(StringTable.getLocalizedString(Inventory.getItemIdAt(3)));
            getLabel(23).setIntText(LevelManager.getNextLevel());
            String userName = DmkOnline.getUserName().trim();
            if (userName == null || userName.equals("") || userName.startsWith("YW5kcm9"))
            {
               userName = "Guest-" + DmkOnline.getCredential();
            }
            UserAge.alwaysTrueS();
            getLabel(22).setTextAndLayout(StringTable.translate(userName), true, true, false);
            getLabel(20).setTextOnly("?");
         }
      }
      else
      {
         getScrollPane(13).setVisible(false);
         getLabel(16).setVisible(true);
         getLabel(16).setTextOnly(StringTable.getString(8317));

         getLabel(20).setVisible(false);
         getLabel(21).setVisible(false);
         getLabel(23).setVisible(false);
         getLabel(22).setVisible(false);
         getSprite(18).setVisible(false);
         getSprite(19).setVisible(false);
      }

      // Each row is a fresh copy of the layer-165 template made by setFocusable(true) and bound to
      // entry i, so the template itself is not bound here.
      if (LeaderboardLayer.dataLoaded && Leaderboards.myGlobalEntry != null)
      {
         this.elementList = new ListContainer(1);
         for (int i = 0; i < n; ++i)
         {
            final FriendListElement2 friendListElement2 = (FriendListElement2)FriendListElement2.getInstance().setFocusable(true);
            friendListElement2.bind(Leaderboards.topEntries.get(i));
            // In layout mode 17 the row's fields are re-laid across sprite 1's span, using its x
            // position and width.
            if (17 == StringTable.getLayoutMode())
            {
               final AnimatedSprite sprite = friendListElement2.getSprite(1);
               ScreenManager.layoutRow(sprite.getXPos(), sprite.getWidth(), friendListElement2.getLabel(3), friendListElement2.getLabel(6), friendListElement2.getSprite(2), friendListElement2.getLabel(5), friendListElement2.getLabel(4));
            }
            this.elementList.addChild(friendListElement2);
         }

         // Spacing goes into slot 10 before reset(), and setContent() then receives the row count
         // together with the container.
         final ScrollPane scrollPane = getScrollPane(13);
         scrollPane.setValueAt(10, rowSpacing);
         scrollPane.reset();
         scrollPane.setContent(n, this.elementList);
      }
   }

   public static LeaderboardLayer getInstance()
   {
      return (LeaderboardLayer)ScreenManager.getLayer(164);
   }

   /**
    * Does nothing while button 14 is locked; otherwise the two tab buttons are toggled exclusively
    * and the global list is rebuilt.
    */
   private void showLocalTab()
   {
      final boolean locked = this.getComponent(14).isLocked();
      if (!locked)
      {
         this.getComponent(15).setToggled(false);
         this.getComponent(14).setToggled(true);
         this.buildLocalList();
      }
   }

   /**
    * Mirror of showLocalTab() for button 15 and the friends list.
    */
   private void showRemoteTab()
   {
      final boolean locked = this.getComponent(15).isLocked();
      if (!locked)
      {
         this.getComponent(15).setToggled(true);
         this.getComponent(14).setToggled(false);
         this.buildRemoteList();
      }
   }

   /**
    * Same flow as buildLocalList() over friendsEntries and myFriendsEntry; in the own row the rank
    * is shown through getLocalizedString() rather than setIntText().
    */
   private void buildRemoteList()
   {
      getLabel(8).setTextOnly(StringTable.getString(8316));

      final int n = Leaderboards.friendsEntries.size();
      if (LeaderboardLayer.dataLoaded && Leaderboards.myFriendsEntry != null)
      {
         getLabel(16).setVisible(false);
         getScrollPane(13).setVisible(true);

         getLabel(20).setVisible(true);
         getLabel(21).setVisible(true);
         getLabel(23).setVisible(true);
         getLabel(22).setVisible(true);
         getSprite(18).setVisible(true);
         getSprite(19).setVisible(true);

         final LeaderboardEntry remoteSelf = Leaderboards.myFriendsEntry;
         if (remoteSelf != null)
         {
            getLabel(21).setTextOnly(StringTable.intToString(remoteSelf.playerLevel));
            getLabel(23).setTextOnly(StringTable.getLocalizedString(remoteSelf.rank));
            String join = remoteSelf.getName();
            if (join == null)
            {
               join = DmkOnline.getUserName().trim();
               if (join == null || join.equals("") || join.startsWith("YW5kcm9"))
               {
                  join = "Guest-" + DmkOnline.getCredential();
               }
            }
            UserAge.alwaysTrueS();
            getLabel(22).setTextAndLayout(StringTable.translate(join), true, true, false);
            getLabel(20).setIntText(remoteSelf.score);
         }
         else
         {
            getLabel(21).setTextOnly(StringTable.getLocalizedString(Inventory.getItemIdAt(3)));
            getLabel(23).setIntText(LevelManager.getNextLevel());
            String userName = DmkOnline.getUserName().trim();
            if (userName == null || userName.equals("") || userName.startsWith("YW5kcm9"))
            {
               userName = "Guest-" + DmkOnline.getCredential();
            }
            UserAge.alwaysTrueS();
            getLabel(22).setTextAndLayout(StringTable.translate(userName), true, true, false);
            getLabel(20).setTextOnly("?");
         }
      }
      else
      {
         getScrollPane(13).setVisible(false);
         getLabel(16).setVisible(true);
         getLabel(16).setTextOnly(StringTable.getString(8317));

         getLabel(20).setVisible(false);
         getLabel(21).setVisible(false);
         getLabel(23).setVisible(false);
         getLabel(22).setVisible(false);
         getSprite(18).setVisible(false);
         getSprite(19).setVisible(false);
      }

      if (LeaderboardLayer.dataLoaded && Leaderboards.myFriendsEntry != null)
      {
         this.elementList = new ListContainer(1);
         for (int i = 0; i < n; ++i)
         {
            final FriendListElement2 friendListElement2 = (FriendListElement2)FriendListElement2.getInstance().setFocusable(true);
            friendListElement2.bind(Leaderboards.friendsEntries.get(i));
            if (17 == StringTable.getLayoutMode())
            {
               final AnimatedSprite sprite = friendListElement2.getSprite(1);
               ScreenManager.layoutRow(sprite.getXPos(), sprite.getWidth(), friendListElement2.getLabel(3), friendListElement2.getLabel(6), friendListElement2.getSprite(2), friendListElement2.getLabel(5), friendListElement2.getLabel(4));
            }
            this.elementList.addChild(friendListElement2);
         }

         final ScrollPane scrollPane = getScrollPane(13);
         scrollPane.setValueAt(10, rowSpacing);
         scrollPane.reset();
         scrollPane.setContent(n, this.elementList);
      }
   }

   /**
    * Back (-1) runs command 3 when button 3 is enabled, and key 3 is consumed with no action;
    * every other key, including -1 while button 3 is disabled, is reported unhandled.
    */
   @Override
   public final boolean onKeyEvent(final int n, final int... array)
   {
      boolean b = true;
      if (n == -1 && getComponent(3).isEnabled())
      {
         this.onCommand(3);
      }
      else if (n != 3)
      {
         b = false;
      }
      return b;
   }

   @Override
   public final void tick()
   {
      super.tick();
   }

   /**
    * Tab commands log event 35 only when their button is unlocked, and the show methods repeat the
    * lock check, so a locked tab only produces the log line.
    */
   @Override
   public final void onCommand(final int n)
   {
      Log2.log("GUILayer_Leaderboard");
      switch (n)
      {
         case 3: // '\003'
            Analytics.trackEvent(30);
            this.exitLayer();
            return;
         case 14: // '\016'
         {
            if (!this.getComponent(14).isLocked())
            {
               Analytics.trackEvent(35);
            }
            this.showLocalTab();
            return;
         }
         case 15: // '\017'
         {
            if (!this.getComponent(15).isLocked())
            {
               Analytics.trackEvent(35);
            }
            this.showRemoteTab();
            return;
         }
         default:
            return;
      }
   }

   /**
    * Deactivates this layer, reactivates the game menu that onEnter() may have turned off, then
    * resets the online session and InputState.
    */
   public final void exitLayer()
   {
      this.activateLayer(false);
      ((GameMenuScreen)ScreenManager.getLayer(1)).setActiveRaw(true);
      DmkOnline.resetSession();
      InputState.reset();
   }

   /**
    * dataLoaded and refreshing are cleared before the fetch starts, so a result the listener
    * reports right away is not overwritten and onShow() builds the list again.
    */
   @Override
   public final void onEnter()
   {
      this.setFlag2(true);
      this.setFlag64(true);
      com.solsatra.android.GAND.city.CityManager.setMapPaused(true);
      if (((GameMenuScreen)ScreenManager.getLayer(1)).isActive())
      {
         ((GameMenuScreen)ScreenManager.getLayer(1)).setActiveRaw(false);
      }
      this.refreshing = false;
      LeaderboardLayer.dataLoaded = false;
      if (DmkOnline.isOnlineEnabled() && DmkOnline.isFederationReady())
      {
         Leaderboards.fetchTopEntries(new LeaderboardLoadListener(this));
      }
      else
      {
         // Without online play dataLoaded stays false, so onShow() keeps the loading indicators,
         // and ConfirmListener's onOpen leaves the screen.
         ScreenManager.showTitledDialog(StringTable.getString(8332), StringTable.getString(32972), new ConfirmListener(this), new CancelListener(this));
      }
      if (this.elementList != null)
      {
         this.elementList.reset();
      }
      // On screens taller than 720 pixels the tab buttons are moved to 50 pixels above the bottom
      // edge. For example, with a height of 800 they go to y = 750.
      if (GLLib.getScreenHeight() > 720)
      {
         final int screenHeight = GLLib.getScreenHeight();
         final Button2 component = this.getComponent(14);
         final Button2 component2 = this.getComponent(15);
         component.bounds.y = screenHeight - 50;
         component2.bounds.y = screenHeight - 50;
      }
      // The friends tab is hidden unless the connection state is 2 and UserAge.neverEnabled() is
      // false; the global tab button is then centred horizontally.
      if (DmkOnline.getConnectionState() != 2 || UserAge.neverEnabled())
      {
         this.getComponent(15).setVisible(false);
         this.getComponent(14).setPosX(GLLib.getScreenWidth() >> 1);
      }
      final AnimatedSprite sprite = this.getSprite(2);
      final TextLabel label = this.getLabel(7);
      final AnimatedSprite sprite2 = this.getSprite(5);
      final int xPos = sprite.getXPos();
      // Centres label 7 and sprite 5 on sprite 2's midpoint: with x 40 and width 200 that is 140.
      ScreenManager.layoutIconTextCentered(label, sprite2, (sprite.getWidth() >> 1) + xPos, 17 != StringTable.getLayoutMode(), 10);
      // Layout mode 17 also re-lays the header along sprite 2 and the player's own row along
      // sprite 18.
      if (17 == StringTable.getLayoutMode())
      {
         final AnimatedSprite sprite3 = this.getSprite(2);
         ScreenManager.layoutHeaderRow(sprite3.getXPos(), sprite3.getWidth(), this.getLabel(9), this.getLabel(10), this.getLabel(11), this.getSprite(6), this.getLabel(12));
         final AnimatedSprite sprite4 = this.getSprite(18);
         ScreenManager.layoutRow(sprite4.getXPos(), sprite4.getWidth(), this.getLabel(20), this.getLabel(23), this.getSprite(19), this.getLabel(22), this.getLabel(21));
      }
   }

   @Override
   public final void onHide()
   {
      // Resumes the city map paused in onEnter().
      com.solsatra.android.GAND.city.CityManager.setMapPaused(false);
   }

   /**
    * Loading sprite 17 and label 16 are shown first and hidden only once dataLoaded is set. At the
    * first show after loading, the global list is built when button 15 is unlocked, otherwise the
    * friends list.
    */
   @Override
   public final void onShow()
   {
      this.getSprite(17).setVisible(true);
      this.getLabel(16).setVisible(true);
      if (LeaderboardLayer.dataLoaded)
      {
         if (!this.refreshing)
         {
            this.refreshing = true;
            this.getSprite(17).setVisible(false);
            this.getLabel(16).setVisible(false);
            if (!this.getComponent(15).isLocked())
            {
               this.buildLocalList();
            }
            else
            {
               this.buildRemoteList();
            }
         }
         else
         {
            this.getSprite(17).setVisible(false);
            this.getLabel(16).setVisible(false);
         }
      }
      // Checks only the connection state, on every show, and hides the friends tab again when it
      // is not 2.
      if (DmkOnline.getConnectionState() != 2)
      {
         this.getComponent(15).setVisible(false);
         this.getComponent(14).setPosX(GLLib.getScreenWidth() >> 1);
      }
   }
}
