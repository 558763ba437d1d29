/*
 * Runs the timed starter pack offer. The offer state lives in the encoded static starterPackTime:
 * decoded, -1 means not started, -2 means disabled or bought, and 0 or more means active with that
 * much time left. init() caches the widgets, shows a loading text and sends an IAP request whose
 * result reaches StarterPackResponseHandler. That handler calls onIapFeedReceived to pick the
 * three feed items and then fills in the prices. Buying through command 20 stores the displayed
 * pack amount in savedPackIndex, which grantPack later reads. load and save persist the timer and
 * that amount in a fixed order.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.GAND.social.IapStateMachine;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.state.TycoonGameState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class StarterPack extends GUILayer {

   /**
    * Kept encoded through TimeUtil and decoded before every comparison; the decoded -1 and -2 are
    * sentinels.
    */
   static long starterPackTime = TimeUtil.encode(-1L);
   /**
    * Encoded with TimeUtil.encodeInt, copied from packPriceIndex when a purchase starts.
    */
   private static int savedPackIndex;
   static ShopItem starterPackItem;
   static ShopItem pack3Item;
   static ShopItem charRexItem;
   /**
    * Encoded pack amount set by the response handler from the feed's cash item.
    */
   static int packPriceIndex;
   private AnimatedSprite background;
   private AnimatedSprite frame;
   private AnimatedSprite closeButton;
   private AnimatedSprite buttonPanel;
   private AnimatedSprite itemPanel;
   private AnimatedSprite leftImage;
   private AnimatedSprite rightImage;
   private AnimatedSprite header;
   private AnimatedSprite shadowA;
   private AnimatedSprite shadowB;
   private AnimatedSprite shadowC;
   private TextLabel timerLabel;
   TextLabel priceLabel;
   TextLabel priceSuffixLabel;
   TextLabel discountLabel;
   TextLabel titleLabel;
   Button2 buyButtonText;
   boolean forcedShow;
   private Button2 buyButton;
   private Button2 laterButton;
   /**
    * Last remaining time shown, so refreshTimer skips rebuilding the label when nothing changed.
    */
   private long lastTimerValue;
   private boolean timerChanged;
   public boolean showRequested;


   public StarterPack(int id, short[][] data) {
      super(id, data);
   }

   /**
    * Reads a long and then an int, matching save; the long is stored decoded and re-encoded here.
    */
   public static void load(DataInputStream stream) throws IOException {
      starterPackTime = TimeUtil.encode(stream.readLong());
      savedPackIndex = stream.readInt();
      Log2.log("Loading starterpack time: " + TimeUtil.decode(starterPackTime));
   }

   public static void save(DataOutputStream stream) throws IOException {
      Log2.log("Saving starterpack time: " + TimeUtil.decode(starterPackTime));
      stream.writeLong(TimeUtil.decode(starterPackTime));
      stream.writeInt(savedPackIndex);
   }

   public static void setStarterPackTime(long time) {
      starterPackTime = TimeUtil.encode(time);
   }

   private void updateTimerLabel(long remaining) {
      if(remaining > 0L) {
         this.timerLabel.setTextOnly(StringTable.formatTime(remaining));
         // Positions the countdown next to the close button, centered on a point 5% of the header
         // width left of its x.
         ScreenManager.layoutIconTextCentered(this.timerLabel, this.closeButton, (int)(this.header.bounds.x - this.header.getWidth() * 0.05F), true, 15);
      } else {
         // Time is up: show the expiry text and move the buy button into place.
         this.timerLabel.setTextOnly(StringTable.getString(175));
         this.timerLabel.setFormatArg(0);
         this.timerLabel.setAlign(4);
         this.timerLabel.setPosX((GLLib.getScreenWidth() - this.timerLabel.getMaxWidth()) / 2);
         this.header.setVisible(true);
         this.closeButton.setVisible(false);
         this.buyButton.setVisible(true);
         this.laterButton.setVisible(false);
         // Each call moves the buy button text and text 30 right by another scaled 110;
         // refreshTimer calls this again only when the remaining time changes.
         int offset = Log2.scaleX(110);
         this.buyButtonText.bounds.x += (float)offset;
         Position bounds = this.getText(30).bounds;
         bounds.x += (float)offset;
      }

   }

   public static void onIapFeedReceived(Vector items) {
      Log2.log("StarterPack : OnIapFeedReceived");
      // All three picks are cleared first, so no item from an earlier feed survives.
      starterPackItem = charRexItem = null;
      pack3Item = null;
      if(items == null) {
         Log2.log("StarterPack : No items");
      } else {
         for(int i = 0; i < items.size(); ++i) {
            ShopItem item = (ShopItem)items.elementAt(i);
            // If the feed lists a type twice, the later entry wins.
            if(item.type.compareTo("starterpack") == 0) {
               starterPackItem = item;
            } else if(item.type.compareTo("starterpack_pack3") == 0) {
               pack3Item = item;
            } else if(item.type.compareTo("char_rex") == 0) {
               charRexItem = item;
            }
         }

         // The pack3 entry is replaced by the cash item of the same tier.
         ShopItem cashItem = null;
         // Takes the first Cash item whose tier equals pack3's; without a pack3 entry, cashItem
         // stays null.
         if(pack3Item != null) {
            for(int i = 0; i < items.size(); ++i) {
               ShopItem item = (ShopItem)items.elementAt(i);
               if("Cash".compareTo(item.type) == 0 && item.tier == pack3Item.tier) {
                  cashItem = item;
                  break;
               }
            }
         }

         // A pack3 with no matching Cash item becomes null here, which then clears the whole offer
         // below.
         pack3Item = cashItem;
         if(starterPackItem == null || pack3Item == null || charRexItem == null) {
            charRexItem = null;
            pack3Item = null;
            starterPackItem = null;
         } else if(charRexItem.price + pack3Item.price * 2.0F <= starterPackItem.price) {
            // The offer only stands while it is cheaper than buying its parts.
            charRexItem = null;
            pack3Item = null;
            starterPackItem = null;
         }

         Log2.log("StarterPack : s_starterPack != null? " + (starterPackItem != null));
      }

   }

   public static void checkFeedForPack(Vector items) {
      // Only an active offer is checked; a pack that is disabled or not started is left alone.
      if(isActive3()) {
         boolean hasPack3 = false;
         boolean hasStarterPack = false;

         for(int i = 0; i < items.size(); ++i) {
            ShopItem item = (ShopItem)items.elementAt(i);
            if(item.type.compareTo("starterpack") == 0) {
               hasStarterPack = true;
            } else if(item.type.compareTo("starterpack_pack3") == 0) {
               hasPack3 = true;
               // Stops at pack3 only once the starterpack entry has also been seen.
               if(hasStarterPack) {
                  break;
               }
            }
         }

         // Either entry missing from the feed disables the offer.
         if(!hasStarterPack || !hasPack3) {
            Log2.log("StarterPack is not present in feed -> DISABLED");
            disablePack();
         }
      }

   }

   public static void disableIfCharRexOwned() {
      if(DmkOnline.getInstance().hasItem("char_rex")) {
         disablePack();
      }

   }

   public static boolean isActive3() {
      // True when the decoded time is zero or more, so the sentinels -1 and -2 both count as
      // inactive.
      return TimeUtil.decode(starterPackTime) == 0L || TimeUtil.decode(starterPackTime) > 0L;
   }

   public static StarterPack getInstance() {
      return (StarterPack)ScreenManager.getLayer(130);
   }

   public static void grantPack() {
      Analytics.track(82);
      // The stored amount is added to currency 2 as is, and its converted value to currency 1.
      int packAmount = TimeUtil.decodeInt(savedPackIndex);
      Inventory.addCurrency(2, packAmount);
      int convertedAmount = Inventory.convertAmount(TimeUtil.decodeInt(savedPackIndex));
      Analytics.track(46);
      Inventory.addCurrency(1, convertedAmount);
      if(CatalogHolder.instance.isEnabled()) {
         CityManager.getCurrentCity().showHints(false, 27);
      }

      Inventory.convertAmount(TimeUtil.decodeInt(packPriceIndex));
      GameEvents.isSupported();
      Bonuses.refresh();
      // Granting also disables the offer, so isPurchased reports true afterwards.
      disablePack();
      BuildingScreen.getInstance().exitToMap(1, -1);
   }

   public static int getPackPrice() {
      return TimeUtil.decodeInt(savedPackIndex);
   }

   public static int getPackPriceHR() {
      return Inventory.convertAmount(TimeUtil.decodeInt(savedPackIndex));
   }

   final void showIfNotShowing() {
      if(!this.isActive()) {
         this.activateLayer(true);
      }

   }

   public static long getRemainingTime() {
      return TimeUtil.decode(starterPackTime);
   }

   public static void resetTimer() {
      // -1 returns the offer to the not-started state, unlike disablePack's -2.
      starterPackTime = TimeUtil.encode(-1L);
      if(getInstance() != null && getInstance().isActive()) {
         getInstance().hide();
      }

   }

   public static void disablePack() {
      // -2 is the value isPurchased and isActive3 read as a finished offer.
      starterPackTime = TimeUtil.encode(-2L);
      if(getInstance() != null && getInstance().isActive()) {
         getInstance().hide();
      }

   }

   public static long getRemainingMillis() {
      long remaining = TimeUtil.decode(starterPackTime);
      // Both sentinels clamp to 0, so callers get only non-negative times.
      return remaining >= 0L?remaining:0L;
   }

   final void refreshTimer() {
      long remaining = TimeUtil.decode(starterPackTime);
      // The first call after init always updates, because init clears timerChanged; later calls
      // update only when the time changed.
      if(!this.timerChanged || this.lastTimerValue != remaining) {
         Log2.log("> " + remaining);
         this.timerChanged = true;
         this.lastTimerValue = remaining;
         this.updateTimerLabel(remaining);
      }

   }

   @Override
   public final boolean onKeyEvent(int key, int ... args) {
      boolean handled = false;
      if(key == -1) {
         // The back key confirms the purchase when the buy button shows and otherwise closes the
         // popup.
         if(this.buyButton.isVisible()) {
            this.onCommand(19);
         } else {
            this.onCommand(21);
         }

         handled = true;
      }

      return handled;
   }

   public final void show(boolean forced) {
      // Guards against repeated requests; onHide clears the flag again.
      if(!this.showRequested) {
         this.forcedShow = forced;
         this.showRequested = true;
         // A busy user gets the popup later, through a queued callback that shows it if it is not
         // already showing.
         if(TycoonGameState.getInstance().isUserBusy()) {
            ScreenManager.enqueueDialog(new StarterPackReadyCallback(this));
         } else {
            this.showIfNotShowing();
         }
      }

   }

   @Override
   public final void onCommand(int command) {
      switch(command) {
      default:
         break;
      case 19:
         Analytics.track(30);
         Analytics.track(34);
         // Opens the confirmation dialog; the purchase callback tracks the choice and disables the
         // pack.
         ScreenManager.showDialog(StringTable.getString(177), (String)null, new StarterPackPurchaseCallback(this), new StarterPackFeedDialog(this));
         break;
      case 20:
         Analytics.track(31);
         Analytics.track(34);
         // Copies the displayed pack amount before buying, so grantPack pays out what the popup
         // showed.
         savedPackIndex = packPriceIndex;
         PurchaseFlow.buyItem(starterPackItem);
         break;
      case 21:
         Analytics.track(30);
         this.hide();
      }

   }

   public final void hide() {
      if(this.isActive()) {
         this.activateLayer(false);
      }

   }

   @Override
   public final void onEnter() {
      this.init();
   }

   @Override
   public final void onHide() {
      this.showRequested = false;
      // An offer whose time reads exactly 0 is disabled when the popup closes.
      if(TimeUtil.decode(starterPackTime) == 0L) {
         starterPackTime = TimeUtil.encode(-2L);
      }

   }

   @Override
   public final void onShow() {
      this.refreshTimer();
   }

   public void showDailyPack() {
      // Starts a 24-hour offer (86,400,000 ms) before showing the popup unforced.
      starterPackTime = TimeUtil.encode(86400000L);
      this.show(false);
   }

   public final void init() {
      // reset() runs before the widgets are fetched again; the response handler relies on these
      // fields once the feed arrives.
      this.reset();
      this.setFlag2(true);
      this.timerChanged = false;
      this.background = this.getSprite(22);
      this.buttonPanel = this.getSprite(14);
      this.itemPanel = this.getSprite(15);
      this.frame = this.getSprite(16);
      this.leftImage = this.getSprite(24);
      this.rightImage = this.getSprite(25);
      this.closeButton = this.getSprite(17);
      this.header = this.getSprite(5);
      this.shadowA = this.getSprite(11);
      this.shadowB = this.getSprite(12);
      this.shadowC = this.getSprite(13);
      this.timerLabel = this.getText(7);
      this.priceLabel = this.getText(8);
      this.priceSuffixLabel = this.getText(9);
      this.discountLabel = this.getText(23);
      this.titleLabel = this.getText(18);
      this.buyButtonText = this.getComponent(20);
      this.buyButton = this.getComponent(19);
      this.laterButton = this.getComponent(21);
      this.background.setOpacity(150);
      this.itemPanel.setOpacity(70);
      this.buttonPanel.setOpacity(80);
      this.frame.setOpacity(50);
      this.leftImage.setOpacity(75);
      this.rightImage.setOpacity(75);
      this.shadowA.setOpacity(20);
      this.shadowB.setOpacity(20);
      this.shadowC.setOpacity(20);
      this.timerLabel.setAlign(1);
      // Flag 16 stays set until the response handler clears it after processing the feed.
      this.setFlag16(true);
      Analytics.track(34);
      LoadingLayer.showWithText(StringTable.getString(16384), false);
      IapStateMachine.getInstance().retryAllowed = false;
      // Retries are turned off before the request, and the result goes to the response handler.
      IapStateMachine.getInstance().runRequest(new StarterPackResponseHandler(this));
   }

   public final boolean isPurchased() {
      return TimeUtil.decode(starterPackTime) == -2L || DmkOnline.getInstance().hasItem("starterpack");
   }

}
