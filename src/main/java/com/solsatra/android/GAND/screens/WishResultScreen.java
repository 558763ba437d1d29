/*
 * Shows the rewards of a wish (layer 163) and, when closed with a wish ready, starts the wish
 * sequence. onEnter fills eight labels with formatted coin, xp, food and energy values, some shown
 * as differences between two indices. Under language 17 it also right-aligns four groups of
 * elements within sprite 2's frame. The back key goes through command 28, which disables the HUD
 * and menu options, hides city buildings, opens the group for dialog 26519, grants the wish and
 * points the camera at the wish actor. refreshContent resets the layer, refills it through onEnter
 * and activates it again.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.city.Actor;
import com.solsatra.android.GAND.city.CityManager;

import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.engine.Log2;
public final class WishResultScreen extends GUILayer {
   WishResultScreen(int id, short[][] data) {
      super(id, data);
   }

   public static WishResultScreen getInstance() {
      return (WishResultScreen)ScreenManager.getLayer(163);
   }

   @Override
   public final boolean onKeyEvent(int key, int... args) {
      boolean handled = false;
      if(key == -1) {
         this.onCommand(28);
         handled = true;
      }

      return handled;
   }

   @Override
   public final void onCommand(int command) {
      if(command != -1) {
         switch(command) {
            case 28:
               Analytics.logEvent(30);
               this.activateLayer(false);
               PlayerProfile profile = PlayerProfile.getInstance();
               // Without a ready wish, command 28 only logs the event and closes the layer.
               if(profile.wishReady) {
                  QuickHud.getInstance().disableHud();
                  // Layer 1 is cast to GameMenuScreen. Its options, the slot13Enabled flag and
                  // button 13 are all disabled together.
                  GameMenuScreen flags = (GameMenuScreen)ScreenManager.getLayer(1);
                  flags.setOptionsEnabled(false);
                  flags.slot13Enabled = false;
                  flags.getButton(13).setEnabled(false);
                  CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
                  city.setBuildingsVisible(false);
                  int dialogIndex = PopupDialog.indexOfDialog(26519);
                  // If dialog 26519 is not found, the profile's wish is reset instead of granted.
                  if(dialogIndex == -1) {
                     Log2.log("WTF");
                     profile.resetWish();
                  } else {
                     PopupDialog.getInstance().showDialogGroup(dialogIndex);
                     // The wish state is set to 1 before grantWish, and the actor is read only
                     // after the grant.
                     Bonuses.setWishState(1);
                     Bonuses.grantWish();
                     Actor actor = Bonuses.getWishActor();
                     if(actor == null) {
                        Log2.log("WTF, such wishing, much kid.... wauu");
                     } else {
                        // The camera moves, the actor becomes visible and the profile is saved
                        // only when an actor exists. With a null actor, only a log line is
                        // written.
                        city.camera.focusOn(actor, true, true);
                        actor.visible = true;
                        PlayerProfile.save();
                     }
                  }
               }
            default:
         }
      }
   }

   @Override
   public final void onEnter() {
      this.setFlag2(true);
      this.setFlag64(true);
      this.getTextLabel(24).setTextOnly(StringTable.getFormatter(32981).addInt(Bonuses.getCoinReward(0)).build());
      this.getTextLabel(25).setTextOnly(StringTable.getFormatter(32983).addInt(Bonuses.getXpReward(0)).build());
      this.getTextLabel(18).setTextOnly(StringTable.getFormatter(32986).addInt(Bonuses.getXpBonus(1)).build());
      this.getTextLabel(19).setTextOnly(StringTable.getFormatter(32988).addInt(Bonuses.getFoodReward(1)).build());
      // Labels 12, 6 and 7 show differences. Example: an xp reward of 120 at index 2 and 100 at
      // index 0 shows 20.
      this.getTextLabel(12).setTextOnly(StringTable.getFormatter(32983).addInt(Bonuses.getXpReward(2) - Bonuses.getXpReward(0)).build());
      this.getTextLabel(13).setTextOnly(StringTable.getFormatter(32985).addInt(Bonuses.getEnergyReward(2)).build());
      this.getTextLabel(6).setTextOnly(StringTable.getFormatter(32981).addInt(Bonuses.getCoinReward(3) - Bonuses.getCoinReward(0)).build());
      this.getTextLabel(7).setTextOnly(StringTable.getFormatter(32988).addInt(Bonuses.getFoodReward(3) - Bonuses.getFoodReward(2)).build());
      if(17 == StringTable.getLanguage()) {
         AnimatedSprite frame = this.getAnimatedSprite(2);
         ScreenManager.alignRight(frame.bounds.x, (float)frame.getWidth(), new GuiElement[]{this.getButton(22), this.getButton(16), this.getButton(10), this.getButton(4)});
         ScreenManager.alignRight(frame.bounds.x, (float)frame.getWidth(), new GuiElement[]{this.getTextLabel(23), this.getTextLabel(17), this.getTextLabel(11), this.getTextLabel(5)});
         // All five alignRight calls use the same span, sprite 2's x and width, so the groups
         // share one right edge.
         ScreenManager.alignRight(frame.bounds.x, (float)frame.getWidth(), this.getAnimatedSprite(26), this.getAnimatedSprite(27), this.getAnimatedSprite(21), this.getAnimatedSprite(20), this.getAnimatedSprite(14), this.getAnimatedSprite(15), this.getAnimatedSprite(8), this.getAnimatedSprite(9));
         // Sprite 15 is faded to opacity 50 only under language 17.
         this.getAnimatedSprite(15).setOpacity(50);
         ScreenManager.alignRight(frame.bounds.x, (float)frame.getWidth(), new GuiElement[]{this.getTextLabel(24), this.getTextLabel(18), this.getTextLabel(12), this.getTextLabel(6)});
         ScreenManager.alignRight(frame.bounds.x, (float)frame.getWidth(), new GuiElement[]{this.getTextLabel(25), this.getTextLabel(19), this.getTextLabel(13), this.getTextLabel(7)});
      }

   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onShow() {
   }

   @Override
   public final void refreshContent() {
      // Reset first, then onEnter refills the text and layout, and only then is the layer
      // activated.
      this.reset();
      this.onEnter();
      this.activateLayer(true);
   }
}
