/*
 * Runs a step-by-step tutorial overlay. Each step shows one or more texts in a box placed inside a
 * hit box chosen for that step, waits for a tap, plays an arrow animation, pauses, then shows the
 * next text or finishes the step. setStep prepares the game for a step, for example by locking the
 * camera, hiding the HUD or focusing a building, and then activates the layer. onEnter resets the
 * sub-step and lays out the first text, onShow drives a three-phase timer from frame deltas, and
 * onCommand accepts the tap. completeStep reverses or finalizes that setup, deactivates the layer,
 * and for some steps starts the next one at once.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.city.Actor;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.MapNode;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.social.Banning;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class TutorialScreen extends GUILayer {
   // Per step: hit box id, then text anchor (16 places the text at the top of the box).
   private static final int[] TUTORIAL_SECTIONS = new int[]{7, 16, 8, 32, 12, 16, 11, 32, 8, 4, 10, 16, 10, 16, 10, 16, 10, 16, 10, 16, 10, 16, 8, 16, 10, 16, 10, 16, 10, 16, 10, 16, 10, 16, 10, 16, 10, 16, 10, 32, 10, 32, 10, 32, 10, 32, 12, 64, 7, 8, 8, 32, 13, 32, 13, 16, 8, 32, 8, 32, 9, 32, 9, 32, 9, 32, 9, 32, 9, 32, 9, 32, 10, 32, 10, 32, 10, 32};
   /**
    * Scaled padding between the hit box edge, the text and the box; MARGIN << 1 is both the total
    * horizontal padding and the lowest allowed text y.
    */
   private static final int MARGIN = Log2.scaleX(32);
   /**
    * One row of string ids per step, 39 rows to match the 39 pairs in TUTORIAL_SECTIONS; each
    * entry is one sub-step shown in turn, so step 1 shows two texts. setStep overwrites the first
    * entry for steps 29 and 30, and because the array is static the new value stays for every
    * later use.
    */
   private static final int[][] TUTORIAL_HIGHLIGHTS = new int[][]{{25090}, {26585, 25089}, {25086}, {25091}, {26448}, {26449}, {26450}, {26451}, {26452}, {26453}, {26454}, {26455}, {26444}, {26445}, {26446}, {26447}, {26441}, {26442}, {26443}, {26461}, {26462}, {26463}, {26464}, {26566}, {26567}, {26568}, {26583}, {26584}, {26585}, {26586}, {26587}, {26590}, {26537}, {26538}, {26539}, {26540}, {26202}, {26203}, {26536}};
   // 0: waiting for a tap, 1: tap animation playing, 2: delay before the next text
   private int phase;
   /**
    * Time summed from frame deltas in phases 0 and 2 and compared against 500 in both.
    */
   private float elapsed;
   /**
    * Index into both static tables, so only values 0 to 38 can be laid out.
    */
   public int step;
   /**
    * Index of the text being shown within TUTORIAL_HIGHLIGHTS[step]; reset only in onEnter.
    */
   private int subStep;

   public TutorialScreen(int id, short[][] layout) {
      super(id, layout);
   }

   /**
    * Returns the layer registered under id 120; the cast throws if that layer is not a
    * TutorialScreen.
    */
   public static TutorialScreen getInstance() {
      return (TutorialScreen)ScreenManager.getLayer(120);
   }

   /**
    * Sizes and places the text, its background box (sprite 5), the arrow (15) and the pointer (14)
    * for the current step and sub-step, then rearms the tap wait. Example with MARGIN at 32, a hit
    * box at (100, 200) sized 400 by 300 and a text 60 high: the label is 336 wide at x 132; anchor
    * 16 puts it at y 232, any other anchor puts it at y 408, and the box is 124 high, one margin
    * above and left of the label.
    */
   private void layoutStep() {
      AnimatedSprite box = this.getSprite(5);
      TextLabel label = this.getTextLabel(6);
      AnimatedSprite arrow = this.getSprite(15);
      // The even entry is the hit box id and the odd entry the anchor, so step n reads indices 2n
      // and 2n+1.
      HitBox area = this.getHitBox(TUTORIAL_SECTIONS[this.step * 2]);
      int anchor = TUTORIAL_SECTIONS[this.step * 2 + 1];
      // When this string comes up outside a visit, the step is completed right away, but the
      // layout below still runs.
      if (TUTORIAL_HIGHLIGHTS[this.step][this.subStep] == 26567 && !TycoonGameState.isVisiting()) {
         this.completeStep();
      }

      if (StringTable.getLanguage() == 17) {
         label.setAlign(6);
      }

      // The text may use the box width minus one margin on each side.
      label.setMaxWidth(area.getBoxWidth() - (MARGIN << 1));
      label.setPosX((int)area.bounds.x + MARGIN);
      label.setStringId(TUTORIAL_HIGHLIGHTS[this.step][this.subStep]);
      // These two ids are shown through a different string id than the one stored in the table.
      if (TUTORIAL_HIGHLIGHTS[this.step][this.subStep] == 26566) {
         label.setStringId(26569);
      } else if (TUTORIAL_HIGHLIGHTS[this.step][this.subStep] == 26568) {
         label.setStringId(26570);
      }

      // Measured before placing the label, because the bottom placement and the box height both
      // depend on it.
      int textHeight = label.measureHeight();
      label.measureMaxLine();
      // Anchor 16 places the text one margin below the box top; every other anchor places its
      // bottom one margin above the box bottom. Both are clamped so the text never starts above 2
      // * MARGIN.
      if (anchor == 16) {
         label.setPosY(Math.max(MARGIN << 1, (int)area.bounds.y + MARGIN));
      } else {
         label.setPosY(Math.max(MARGIN << 1, (int)area.bounds.y + area.getBoxHeight() - MARGIN - textHeight));
      }

      // The box spans the full hit box width but only the text height plus top and bottom margins.
      box.setSrcWidth(area.getBoxWidth());
      box.setSrcHeight((MARGIN << 1) + textHeight);
      box.setPosX(label.getX() - MARGIN);
      box.setPosY(label.getY() - MARGIN);
      // The arrow sits 20 scaled units inside the bottom-right corner of the box and stays hidden
      // until onCommand starts it.
      arrow.setPosition(box.getX() + box.getWidth() - Log2.scale(20), box.getY() + box.getHeight() - Log2.scale(20));
      arrow.setVisible(false);
      AnimatedSprite pointer = this.getSprite(14);
      pointer.bounds.x = box.bounds.x + box.getWidth() - Log2.scaleX(20);
      pointer.bounds.y = box.bounds.y + box.getHeight() - Log2.scaleY(25);
      pointer.setVisible(true);
      // Restarts the state machine so a new tap is needed and the 500 delay counts from zero.
      this.phase = 0;
      this.elapsed = 0.0F;
      // Steps 28 to 30 show extra sprites that completeStep hides again for the same step.
      if (this.step == 28) {
         this.getSprite(2).setVisible(true);
      } else if (this.step == 29) {
         this.getSprite(3).setVisible(true);
      } else if (this.step == 30) {
         this.getSprite(0).setVisible(true);
         this.getSprite(1).setVisible(true);
      }

   }

   /**
    * Handles only event -1 and reports every other event as not handled. While the text box or any
    * of the extra sprites is visible, it brings layer 128 forward, unless the ban dialog is up, in
    * which case the event is left unhandled. Otherwise it forwards the event as a tap via
    * onCommand.
    */
   @Override
   public final boolean onKeyEvent(int eventId, int... params) {
      boolean handled = false;
      if (eventId == -1) {
         if (this.getSprite(5).isVisible() || this.getSprite(1).isVisible() || this.getSprite(0).isVisible() || this.getSprite(3).isVisible() || this.getSprite(2).isVisible()) {
            if (Banning.isDialogShown()) {
               return handled;
            }

            // Suspending before registering and showing puts layer 128 forward again even if it
            // was already open.
            ScreenManager.suspendLayer(128);
            ScreenManager.registerLayer(128);
            ScreenManager.showLayer(128);
         } else {
            this.onCommand(15);
         }

         handled = true;
      }

      return handled;
   }

   /**
    * Same as setStep.
    */
   public final void showStep(int step) { setStep(step); }

   /**
    * Stores the step, runs that step's game-side setup, then activates the layer. Sub-step reset
    * and layout happen in onEnter, not here. Steps 13 to 15 and any step without a branch only
    * activate the layer.
    */
   public final void setStep(int step) {
      this.step = step;
      // Steps 0 and 3 turn off the HUD special control; completeStep turns it back on for step 3.
      if (this.step == 0) {
         QuickHud.getInstance().setSpecialEnabled(false);
         ((GameMenuScreen)ScreenManager.getLayer(1)).showTutorialHint();
      } else if (this.step == 3) {
         QuickHud.getInstance().setSpecialEnabled(false);
         StorePanel.getInstance().selectAvailable();
      } else if (this.step == 27) {
         // Selection made here is paired with notifyStateChanged(false) when step 27 completes.
         CityBuilding building = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingById(0, 0);
         if (building != null) {
            building.setSelected(true);
            ScreenManager2.getInstance().markPending();
         }
      } else if (this.step == 4) {
         // Steps 4, 8, 16, 20 and 36 share a pattern: HUD disabled, game menu closed, horizontal
         // scrolling locked, camera zoomed, then a building or map node brought into view.
         QuickHud.getInstance().disableHud();
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(false);
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.camera.setCanScrollX(false);
         CharQuestDialog.getInstance().setCloseEnabled(false);
         city.camera.zoomTo(0, 100, 500, 0);
         CityBuilding building = city.findBuildingById(0, 2);
         if (building != null) {
            building.focus(500, -1, 0);
         }

         ScreenManager.hideDependentDialogs();
         ScreenManager2.getInstance().closeLayer();
         TimedEventLayer.getInstance().closeLayer();
         if (building != null) {
            building.notifyStateChanged(true);
         }
      } else if (this.step == 5) {
         com.solsatra.android.GAND.balance.CityManager.getCurrentCity().triggerMenuAction(13);
      } else if (this.step == 6) {
         com.solsatra.android.GAND.balance.CityManager.getCurrentCity().triggerMenuAction(8);
         ScreenManager2.getInstance().openLayer();
      } else if (this.step == 19) {
         QuickHud.getInstance().openButton0Prompt();
      } else if (this.step == 8) {
         QuickHud.getInstance().disableHud();
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(false);
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.camera.setCanScrollX(false);
         city.camera.zoomTo(0, 100, 500, 0);
         CityBuilding building = city.findBuildingById(0, 6);
         if (building != null) {
            building.focus(500, -1, 0);
            // The building is switched to type 16 and its notifications are turned off; completing
            // step 10 turns them back on.
            building.type = 16;
            city.selectBuildingType(16);
         }

         if (building != null) {
            building.visible = true;
            building.notifyEnabled = false;
         }
      } else if (this.step == 9) {
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.triggerMenuAction(9);
         // Buildings stay hidden until step 11 completes.
         city.setBuildingsVisible(false);
      } else if (this.step == 10) {
         com.solsatra.android.GAND.balance.CityManager.getCurrentCity().board.close();
      } else if (this.step == 16) {
         QuickHud.getInstance().disableHud();
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(false);
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.camera.setCanScrollX(false);
         city.camera.zoomTo(0, 100, 500, 0);
         // The camera pans only if node 57 exists, aiming 64 pixels right of it.
         if (city.hasNode(57)) {
            MapNode node = city.getNode(57);
            city.camera.moveToTarget(node.pixelX + 64, node.pixelY, 2000, -1, 0);
         }

         city.setCharactersVisible(false);
         // The type-3 character is frozen so the player cannot click or drag it during the step.
         city.setFlagByGroup(2, true);
         CityBuilding found = city.findCharacterByType(3);
         if (found != null && found instanceof CityBuilding) {
            CityBuilding building = (CityBuilding)found;
            building.setClickable(false);
            building.setMovable(false);
         }
      } else if (this.step == 17) {
         QuickHud.getInstance().disableHud();
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(false);
      } else if (this.step == 18) {
         PlayerProfile.getInstance().dragTutorialActive = false;
      } else if (this.step == 20) {
         QuickHud.getInstance().disableHud();
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(false);
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.camera.setCanScrollX(false);
         city.camera.zoomTo(0, 100, 500, 0);
         CityBuilding building = city.findBuildingById(0, 28);
         if (building != null) {
            building.focus(500, -1, 0);
            ParadeScreen.getInstance().openWithProfile(building, true);
         }

         city.triggerMenuAction(14);
      } else if (this.step == 21) {
         com.solsatra.android.GAND.balance.CityManager.getCurrentCity().triggerMenuAction(15);
      } else if (this.step == 22) {
         com.solsatra.android.GAND.balance.CityManager.getCurrentCity().triggerMenuAction(16);
      } else if (this.step == 36) {
         QuickHud.getInstance().disableHud();
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(false);
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.camera.setCanScrollX(false);
         city.camera.zoomTo(0, 100, 500, 0);
         CityBuilding building = city.findBuildingById(0, 28);
         if (building != null) {
            building.focus(500, -1, 0);
            ParadeScreen.getInstance().openWithProfile(building, true);
         }
      } else if (this.step == 37) {
         com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
      } else if (this.step == 38) {
         com.solsatra.android.GAND.balance.CityManager.getCurrentCity().triggerMenuAction(16);
      } else if (this.step == 12) {
         // Step 12 locks scrolling in both directions and zooming and flips two city flags;
         // completing step 13 reverses every one of these.
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.camera.setCanScrollX(false);
         city.camera.setCanScrollY(false);
         city.camera.setCanZoom(false);
         CityManager.setKtFlag(true);
         com.solsatra.android.GAND.balance.CityManager.setItemsFlag(false);
         ScreenManager.hideDependentDialogs();
         QuickHud.getInstance().enableHud();
         QuickHud.getInstance().updateVisibility();
         QuickHud.getInstance().closeLayer();
         WorldMap.getInstance().closeLayer();
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(false);
      } else if (this.step != 13 && this.step != 14 && this.step != 15) {
         // Replaces the first text of steps 30 and 29 in the shared table before the layer lays it
         // out.
         if (this.step == 30) {
            GameEvents.isSupported();
            TUTORIAL_HIGHLIGHTS[this.step][0] = 26588;
         } else if (this.step == 29) {
            GameEvents.isSupported();
            TUTORIAL_HIGHLIGHTS[this.step][0] = 26589;
         }
      }

      // Runs for every step, including those with no setup.
      this.activateLayer(true);
   }

   /**
    * Accepts a tap only while waiting (phase 0) and only after at least 500 of elapsed time, so
    * very early taps are dropped. An accepted tap logs an analytics event, swaps the pointer for
    * the arrow animation and moves to phase 1. The command id is not used.
    */
   @Override
   public final void onCommand(int commandId) {
      if (this.phase == 0 && this.elapsed >= 500.0F) {
         Analytics.logEvent(96);
         AnimatedSprite arrow = this.getSprite(15);
         arrow.restartAnimation();
         arrow.setVisible(true);
         this.getSprite(14).setVisible(false);
         this.phase = 1;
         // Clears pending input so the same touch does not also reach layers underneath.
         InputState.reset();
      }

   }

   /**
    * Hides the arrow, runs that step's teardown, deactivates the layer, and then chains straight
    * into the next step for 5, 8, 20, 21, 32, 36 and 37. Other steps end here and wait for an
    * outside call to setStep.
    */
   public final void completeStep() {
      this.getSprite(15).setVisible(false);
      if (this.step == 0) {
         DialogManager.getInstance().resetState();
         DialogManager.getInstance().dismiss();
      } else if (this.step == 3) {
         StorePanel.getInstance().startTransition(1, -1);
         QuickHud.getInstance().setSpecialEnabled(true);
      } else if (this.step == 27) {
         CityBuilding building = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingById(0, 0);
         if (building != null) {
            building.notifyStateChanged(false);
         }
      } else if (this.step == 23) {
         Log2.log("Visit friend tutorial step 1");
         FriendListContainer.getInstance().closeLayer();
         FriendListContainer.refreshSocialState();
      } else if (this.step == 24) {
         Log2.log("Visit friend tutorial step 2");
         VisitFriendHudLayer.getInstance().hideFriendSelector();
         VisitFriendHudLayer.getInstance().hideOtherElements();
         int dialogIndex = PopupDialog.indexOfDialog(26205);
         if (dialogIndex != -1) {
            PopupDialog.getInstance().showDialogGroup(dialogIndex);
         }
      } else if (this.step == 25) {
         // Marks the friend-visit tutorial as done and seen in the profile.
         PlayerProfile.getInstance().friendVisitTutorialDone = true;
         PlayerProfile.getInstance().friendTutorialSeen = true;
         Log2.log("Visit friend tutorial step 3");
      } else if (this.step == 26) {
         ShopState.getInstance();
         ShopState.getInstance().refreshContent();
      } else if (this.step == 19) {
         QuickHud.getInstance().openButton0Dialog();
      } else if (this.step == 8) {
         DialogManager.getInstance().resetState();
         DialogManager.getInstance().dismiss();
      } else if (this.step == 10) {
         // Restores the scrolling and notifications that step 8 turned off for building (0, 6).
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.camera.setCanScrollX(true);
         Actor actor = city.findBuildingById(0, 6);
         if (actor != null) {
            actor.notifyEnabled = true;
         }
      } else if (this.step == 11) {
         // Reverses the HUD, menu, scroll and building visibility changes made by steps 8 and 9,
         // and clears the character-entrance pending flag.
         QuickHud.getInstance().enableHud();
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(true);
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.camera.setCanScrollX(true);
         city.setBuildingsVisible(true);
         PlayerProfile.getInstance().charEntranceTutorialPending = false;
         CatalogHolder.instance.sendEvent(167, 9, -1, -1, -1);
      } else if (this.step == 16) {
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.refreshSelection();
         city.triggerMenuAction(11);
      } else if (this.step == 12) {
         QuickHud.getInstance().getComponent(16).setEnabled(true);
         QuickHud.getInstance().openButton16Prompt();
      } else if (this.step == 13) {
         // Reverses everything step 12 locked and marks the shop tutorial as done, then unlocks
         // the building screen and its components 5 and 6.
         CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
         city.camera.setCanScrollX(true);
         city.camera.setCanScrollY(true);
         city.camera.setCanZoom(true);
         CityManager.setKtFlag(false);
         com.solsatra.android.GAND.balance.CityManager.setItemsFlag(true);
         QuickHud.getInstance().enableHud();
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(true);
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(true);
         PlayerProfile.getInstance().shopTutorialPending = false;
         PlayerProfile.getInstance().shopTutorialDone = true;
         BuildingScreen.getInstance().getComponent(6).setEnabled(true);
         BuildingScreen.getInstance().getComponent(5).setEnabled(true);
         BuildingScreen.getInstance().setLocked(false);
      } else if (this.step == 14) {
         ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(false);
         // Attaches the dialog manager to component 20 of the purchase menu (layer 158).
         GUILayer purchaseMenu = (PurchaseMenu)ScreenManager.getLayer(158);
         DialogManager.getInstance().attachTo(purchaseMenu, purchaseMenu.getComponent(20), null, 0, false, false);
         DialogManager.getInstance().activateLayer(true);
      } else if (this.step != 15) {
         if (this.step == 4) {
            com.solsatra.android.GAND.balance.CityManager.getCurrentCity().triggerMenuAction(7);
         } else if (this.step != 5 && this.step != 6) {
            if (this.step == 28) {
               this.getSprite(2).setVisible(false);
            } else if (this.step == 29) {
               this.getSprite(3).setVisible(false);
            } else if (this.step == 30) {
               this.getSprite(0).setVisible(false);
               this.getSprite(1).setVisible(false);
            }
         } else {
            // Runs only when completing step 5 or 6: dismisses the dialog, clears the visit-point
            // pending flag and sends event 18.
            DialogManager.getInstance().resetState();
            DialogManager.getInstance().dismiss();
            PlayerProfile.getInstance().visitPointTutorialPending = false;
            CatalogHolder.instance.sendEvent(167, 18, -1, -1, -1);
         }
      }

      // Deactivation comes before chaining so that setStep can activate the layer again for the
      // next step.
      this.activateLayer(false);
      if (this.step == 8) {
         this.setStep(9);
      } else if (this.step == 20) {
         this.setStep(21);
      } else if (this.step == 21) {
         this.setStep(22);
      } else if (this.step == 36) {
         this.setStep(37);
      } else if (this.step == 37) {
         this.setStep(38);
      } else if (this.step == 5) {
         this.setStep(6);
      } else if (this.step == 32) {
         this.setStep(33);
      } else if (this.step == 34) {
         PlayerProfile.getInstance();
      } else if (this.step == 35) {
         PlayerProfile.getInstance().finishReputationTutorial();
      }

   }

   /**
    * Pulls hit box 10 right and hit box 11 left by the cutout inset scaled to the screen, then
    * starts at the first text of the step. Example: screen width 1920, base width 960 and inset 40
    * give an offset of 80.
    */
   @Override
   public final void onEnter() {
      float offset = (float)GLLib.getScreenWidth() / AppPaths.getBaseWidth() * AppPaths.cutoutInset;
      this.getHitBox(10).bounds.x += offset;
      this.getHitBox(11).bounds.x -= offset;
      this.setFlag2(true);
      // setStep does not reset the sub-step, so this is where a new step starts again at its first
      // text.
      this.subStep = 0;
      this.layoutStep();
   }

   @Override
   public final void onHide() {
   }

   /**
    * Advances the tap cycle each time it runs. Phase 0 adds frame time for onCommand's 500 gate.
    * Phase 1 waits for the arrow animation to end. Phase 2 waits just over 500 more and then moves
    * on.
    */
   @Override
   public final void onShow() {
      if (this.phase == 0) {
         this.elapsed += (float)FrameTimer.getFrameDelta();
      } else if (this.phase == 1) {
         // The delay starts only once the arrow animation has fully played.
         if (!this.getSprite(15).isAnimating()) {
            this.elapsed = 0.0F;
            this.phase = 2;
         }
      } else if (this.phase == 2) {
         this.elapsed += (float)FrameTimer.getFrameDelta();
         if (this.elapsed > 500.0F) {
            ++this.subStep;
            // Once every text of the step has been shown, the step completes and event 122 is
            // sent. For example, step 1 completes when subStep reaches 2; otherwise layoutStep
            // shows the next text and returns to phase 0.
            if (this.subStep >= TUTORIAL_HIGHLIGHTS[this.step].length) {
               this.completeStep();
               CatalogHolder.instance.sendEvent(122, 0, 0, 0, 0);
            } else {
               this.layoutStep();
            }
         }
      }

   }
}
