/*
 * Drives the main in-game overlay layer: it decides when the layer and the world map are shown,
 * keeps a ranked list of city characters for the player to cycle through, turns button taps into
 * screen, map, store and offer actions, and slides a countdown banner in and out. Inventory
 * increases, quest progress and camera moves arrive through the listener methods. The constructor
 * registers the inventory listener, onEnter adds the quest and camera listeners, and onHide
 * removes those two again. rebuildCharacterList and refreshCharacters share shownCharacters,
 * selectedCharacter and a scratch candidate vector, and tick re-reads the selection every frame.
 * The slide animation in tick uses limits that onEnter measures from the layer's sprites. readFrom
 * reads the same ten booleans, in the same order, that writeTo writes.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.camera.CameraListener;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.GameEventListener;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.social.ItemHandler;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.ProgressListener;
import com.solsatra.android.GAND.quest.Quest;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Vec2;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class QuickHud extends GUILayer implements CameraListener, GameEventListener, ProgressListener, Persistable {

   /**
    * Gate for showing the layer: showHud does nothing while it is false, so after disableHud the
    * layer stays hidden until enableHud runs. It is persisted.
    */
   private boolean hudEnabled;
   /**
    * Combined with specialFlag for button 12 and promo element 23, and with button16Flag for
    * button 16 and highlight element 8; clearing it hides all of them.
    */
   private boolean visibleFlag;
   private boolean characterFlag;
   /**
    * Drives the visibility of button 13 in updateButton13. setTimerFlag can set it true only while
    * the player is logged in, and readFrom never clears it once it is true.
    */
   private boolean tutorialFlag;
   private boolean timerFlag;
   /**
    * One of the three conditions updateTimerGroup needs before it shows the offer timer group.
    */
   private boolean autoPlayFlag;
   /**
    * Persisted; setToggleFlag also writes the matching value into slot 22 of close button 11.
    */
   boolean toggleFlag;
   /**
    * Controls both enabled state and visibility of button 11 and sprite 9 through
    * updateCloseButton.
    */
   private boolean closeButtonFlag;
   private boolean specialFlag;
   private boolean button16Flag;
   private boolean characterEnabledFlag;
   /**
    * Derived from the selected character's layer in updateSelectedCharacter: layer 3 gives 1,
    * layer 2 gives 2, layer 4 gives 3, anything else 0. It picks which one of elements 1, 2 and 4
    * is shown.
    */
   private int selectedSlotType;
   /**
    * Cleared when the player picks a character through buttons 0 or 11. While it is true a busy
    * city hides the layer. updateVisibility sets it back to true once the city is no longer busy,
    * so one pick lets the layer stay up through a single busy period.
    */
   private boolean firstPickFlag;
   /**
    * Set when an inventory increase completes a character's requirements. It shows element 8 and
    * makes command 16 open unlockIndex instead of the building map.
    */
   private boolean highlightFlag;
   /**
    * Character index found by onResourceAmountChanged; it stays -1 until one is found.
    */
   private int unlockIndex;
   /**
    * Public one-shot request: command 16 clears it and opens pendingIndex with pendingFlag2,
    * unless one of the profile branches runs first.
    */
   public boolean pendingFlag3;
   public int pendingIndex;
   public boolean pendingFlag2;
   /**
    * Makes openButton11Prompt run once; it is public, so only outside code can reset it.
    */
   public boolean dialogShown;
   private long lastResetTime;
   /**
    * Whole seconds last written to label 21. -1 forces the next updateTimeText call to write.
    */
   private long lastDisplayedSeconds;
   /**
    * Pinned quest count last written to label 15. A change triggers the icon pulse.
    */
   private int cachedCount;
   /**
    * Slide banner state: 0 hidden, 2 sliding in, 3 holding, 1 sliding out.
    */
   private int animState;
   /**
    * Current y of sprite 29. It moves between animMinPosition (from sprite 28) and animMaxPosition
    * (sprite 29's laid-out y).
    */
   private int animPosition;
   private int animMaxPosition;
   private int animMinPosition;
   /**
    * Milliseconds spent in the holding state. Reaching 3000 starts the slide out.
    */
   private int animHoldTimer;
   /**
    * Fixed vertical distance from sprite 29 to label 30, so the label moves together with the
    * sprite.
    */
   private int animOffset;
   /**
    * These mirror the intended group visibility, so the value is kept even while the layer is
    * inactive and widgets are not touched.
    */
   private boolean secondaryGroupVisible;
   private boolean timerGroupVisible;
   private boolean button23Visible;
   /**
    * Character the cycle buttons point at; it is either null or a member of shownCharacters after
    * onEnter and refreshCharacters.
    */
   private Pedestrian selectedCharacter;
   /**
    * Ordered list the player cycles through, rebuilt by rebuildCharacterList. Each member's layer
    * field holds its rank, 1 to 4.
    */
   private Vector shownCharacters;
   /**
    * Snapshot of shownCharacters taken by refreshCharacters before rebuilding, emptied afterwards.
    */
   private Vector previousCharacters;
   /**
    * Scratch vector filled by collectReady and emptied by rebuildCharacterList and command 11
    * after use.
    */
   private Vector candidateCharacters;
   /**
    * Layer of each shownCharacters entry before a rebuild, indexed in parallel with
    * previousCharacters.
    */
   private byte[] previousStates;
   boolean refreshFlag;
   /**
    * Milliseconds during which onCommand ignores taps. showHudLayers sets it to 500 and tick
    * counts it down to 0.
    */
   private int cooldownTimer;

   /**
    * Sets every flag to its default and allocates the character vectors. Registering with
    * Inventory is what later delivers onResourceAmountChanged calls here.
    */
   QuickHud(int layerType, short[][] elementsDesc) {
      super(layerType, elementsDesc);
      this.hudEnabled = true;
      this.cooldownTimer = 0;
      this.visibleFlag = true;
      this.characterFlag = true;
      this.tutorialFlag = false;
      this.timerFlag = true;
      this.autoPlayFlag = true;
      this.toggleFlag = true;
      this.closeButtonFlag = true;
      this.specialFlag = true;
      this.button16Flag = true;
      this.characterEnabledFlag = true;
      this.selectedSlotType = 0;
      this.firstPickFlag = true;
      this.highlightFlag = false;
      this.unlockIndex = -1;
      this.pendingFlag3 = false;
      this.pendingIndex = -1;
      this.pendingFlag2 = false;
      this.dialogShown = false;
      this.cachedCount = 0;
      this.refreshFlag = true;
      GLLib.getScreenOffset();
      GLLib.getUtil();
      this.shownCharacters = new Vector(36);
      this.previousCharacters = new Vector(36);
      this.candidateCharacters = new Vector(36);
      this.previousStates = new byte[36];
      Inventory.register(this);
   }

   /**
    * The field is always stored, but the four widgets of the offer timer group are only touched
    * while the layer is active.
    */
   private void setTimerGroupVisible(boolean visible) {
      this.timerGroupVisible = visible;
      if(this.isActive()) {
         this.getElement(21).setVisible(visible);
         this.getElement(17).setVisible(visible);
         this.getElement(6).setVisible(visible);
         this.getElement(18).setVisible(visible);
      }

   }

   /**
    * Same pattern as setTimerGroupVisible, for elements 22, 19, 7 and 20.
    */
   private void setSecondaryGroupVisible(boolean visible) {
      this.secondaryGroupVisible = visible;
      if(this.isActive()) {
         this.getElement(22).setVisible(visible);
         this.getElement(19).setVisible(visible);
         this.getElement(7).setVisible(visible);
         this.getElement(20).setVisible(visible);
      }

   }

   /**
    * Elements 0 and 3 follow enabled directly. Elements 1, 2 and 4 also need a matching
    * selectedSlotType, so at most one of them shows; for example slot type 2 shows element 2 only.
    */
   private void setCharacterButtonsEnabled(boolean enabled) {
      if(!enabled) {
         Log2.log("I\'m the invisible man!");
      }

      this.getElement(0).setVisible(enabled);
      this.getElement(3).setVisible(enabled);
      this.getElement(1).setVisible(enabled && this.selectedSlotType == 1);
      this.getElement(2).setVisible(enabled && this.selectedSlotType == 2);
      this.getElement(4).setVisible(enabled && this.selectedSlotType == 3);
   }

   /**
    * Sprite 29 and label 30 form the slide banner. Each time it is shown, analytics event 93 is
    * logged.
    */
   private void setCountdownVisible(boolean visible) {
      this.getSprite(29).setVisible(visible);
      this.getLabel(30).setVisible(visible);
      if(visible) {
         Analytics.logEvent(93);
      }

   }

   /**
    * Acts only when the value changes. Turning it on shows element 8 only if button 16 is allowed,
    * visibleFlag is set and the layer is active; updateButton16 applies the same rule on later
    * refreshes.
    */
   private void setHighlightFlag(boolean highlight) {
      if(this.highlightFlag != highlight) {
         this.highlightFlag = highlight;
         if(!this.highlightFlag) {
            this.getElement(8).setVisible(false);
         } else if(this.button16Flag && this.visibleFlag && this.isActive()) {
            this.getElement(8).setVisible(true);
         }
      }

   }

   private void setButton23Visible(boolean visible) {
      this.button23Visible = visible;
      if(this.isActive()) {
         this.getElement(23).setVisible(visible);
      }

   }

   /**
    * Moves the banner to y and keeps the label at animOffset below it; for example, y 100 with
    * offset 12 puts label 30 at 112.
    */
   private void setAnimProgress(int y) {
      this.getSprite(29).bounds.y = y;
      this.getLabel(30).bounds.y = this.animOffset + y;
   }

   /**
    * Null ranks 0, so refreshCharacters prefers any changed character (ranked 1 to 4) over an
    * empty selection.
    */
   private static int getPriority(Pedestrian character) {
      return character == null?0:character.layer;
   }

   /**
    * Runs when the layer is enabled or currently active.
    */
   private void hideHud() {
      if(this.hudEnabled || this.isActive()) {
         this.hideHudLayers();
         Log2.log("qhud hide");
      }

   }

   /**
    * Does nothing while hudEnabled is false.
    */
   private void showHud() {
      if(this.hudEnabled) {
         this.showHudLayers();
         Log2.log("qhud show");
      }

   }

   /**
    * The gift badge (sprite 25 and label 26) shows only while button 13 is visible and the gift
    * count is positive; with 3 gifts the label reads 3.
    */
   private void updateTimerLabels() {
      if(this.getComponent(13).isVisible()) {
         int giftCount = DmkOnline.countGiftMessages();
         this.getSprite(25).setVisible(giftCount > 0);
         TextLabel label = this.getLabel(26);
         label.setVisible(giftCount > 0);
         label.setIntText(giftCount);
      } else {
         this.getSprite(25).setVisible(false);
         this.getLabel(26).setVisible(false);
      }
   }

   /**
    * Turns on online sync and re-evaluates button 13 on the registered layer instance.
    */
   public static void refreshHud() {
      DmkOnline.setSyncEnabled(true);
      getInstance().updateButton13();
   }

   /**
    * Shows the offer timer group only while no consumable slot is active, an offer is running,
    * autoPlayFlag is set and the main menu's slot10Enabled is true. An offer counts as running
    * when the starter pack or progress saver has time left, or the active bundle has items.
    */
   private void updateTimerGroup() {
      ItemHandler bundle = BundlesManager.getActiveBundle();
      boolean offerRunning;
      if(StarterPack.getRemainingMillis() > 0L || ProgressSaver.getRemainingMillis() > 0L || bundle != null && !bundle.items.isEmpty()) {
         offerRunning = true;
      } else {
         offerRunning = false;
      }

      boolean slot10Enabled = ((GameMenuScreen)ScreenManager.getLayer(1)).slot10Enabled;
      ConsumableNotice notice = (ConsumableNotice)ScreenManager.getLayer(96);
      if(notice.hasActiveSlot()) {
         if(this.timerGroupVisible) {
            this.setTimerGroupVisible(false);
         }
      } else if(this.timerGroupVisible) {
         if(offerRunning && this.autoPlayFlag && slot10Enabled) {
            this.updateTimeText();
         } else {
            this.setTimerGroupVisible(false);
         }
      } else if(offerRunning && this.autoPlayFlag && slot10Enabled) {
         this.updateTimeText();
         this.setTimerGroupVisible(true);
      }

      // Hides the group whenever no offer is running, even if the branches above just showed it.
      if(!offerRunning) {
         this.setTimerGroupVisible(false);
      }

   }

   /**
    * Uses the larger of the starter pack and progress saver countdowns when either is positive.
    * Otherwise it uses the active bundle's unrotated stateTime, clamped at 0.
    */
   private void updateTimeText() {
      long var2 = StarterPack.getRemainingMillis();
      long saverMillis = ProgressSaver.getRemainingMillis();
      long remainingMillis;
      if(var2 > 0L || saverMillis > 0L) {
         // Picks the maximum; for example a starter pack with 5000 ms and a saver with 9000 ms
         // gives 9000.
         remainingMillis = saverMillis;
         if(saverMillis <= var2) {
            remainingMillis = var2;
         }
      } else {
         remainingMillis = var2;
         ItemHandler bundle = BundlesManager.getActiveBundle();
         if(bundle != null) {
            remainingMillis = GLUtil.max(TimeUtil.unrotateLong(bundle.stateTime), 0L);
         }
      }

      // Reuses the variable for whole seconds, so 9000 and 9400 ms both give 9 and the label is
      // written only once.
      var2 = remainingMillis / 1000L;
      if(var2 != this.lastDisplayedSeconds) {
         this.lastDisplayedSeconds = var2;
         this.getLabel(21).setTextOnly(StringTable.formatTime(remainingMillis));
      }

   }

   /**
    * Any call made while the group is visible hides it, whether or not a consumable slot is
    * active.
    */
   private void updateSecondaryGroup() {
      GameEvents.isSupported();
      boolean slot10Enabled = ((GameMenuScreen)ScreenManager.getLayer(1)).slot10Enabled;
      ConsumableNotice notice = (ConsumableNotice)ScreenManager.getLayer(96);
      if(notice.hasActiveSlot()) {
         if(this.secondaryGroupVisible) {
            this.setSecondaryGroupVisible(false);
         }
      } else if(this.secondaryGroupVisible) {
         this.setSecondaryGroupVisible(false);
      }

   }

   /**
    * Casts layer 22 of the screen manager, which this code assumes is the QuickHud instance.
    */
   public static QuickHud getInstance() {
      return (QuickHud)ScreenManager.getLayer(22);
   }

   /**
    * Builds shownCharacters in rank groups. Category 1 and 2 ready characters come first, in city
    * order, with layers 3 and 4. Interactable ones tied to a non-final stage of a running quest
    * follow with layer 2. Characters of shop buildings in state 3 come last with layer 1. Blocked
    * characters are then removed.
    */
   private void rebuildCharacterList() {
      this.shownCharacters.removeAllElements();
      com.solsatra.android.GAND.city.CityManager city = CityManager.getCity();
      QuestManager quests = CatalogHolder.questManager;
      city.collectReady(this.candidateCharacters);

      Pedestrian character;
      int i;
      // Drops characters whose quest is already completed. The --i re-checks the index after
      // removeElementAt shifts the rest left.
      for(i = 0; i < this.candidateCharacters.size(); ++i) {
         character = (Pedestrian)this.candidateCharacters.elementAt(i);
         BuildingData quest = quests.findByTypeOrMask(character.characterType);
         if(quest != null && quest.completed) {
            Log2.log("removed character " + character.characterType);
            this.candidateCharacters.removeElementAt(i);
            --i;
         }
      }

      for(i = 0; i < this.candidateCharacters.size(); ++i) {
         character = (Pedestrian)this.candidateCharacters.elementAt(i);
         if(character.category == 1) {
            this.shownCharacters.addElement(character);
            character.layer = 3;
         } else if(character.category == 2) {
            this.shownCharacters.addElement(character);
            character.layer = 4;
         }
      }

      for(i = 0; i < this.candidateCharacters.size(); ++i) {
         character = (Pedestrian)this.candidateCharacters.elementAt(i);
         // A needsCheck character is shown only if one of its building records is the target of a
         // non-final stage in an active quest; the found flag ends all three nested loops on the
         // first match.
         if(character.interactable && !this.shownCharacters.contains(character)) {
            int questCount = quests.countByType(character.characterType);
            boolean found = false;

            for(int typeIndex = 0; !found && typeIndex < questCount; ++typeIndex) {
               BuildingData typeQuest = quests.findByType(character.characterType, typeIndex);

               for(int activeIndex = 0; !found && activeIndex < quests.activeQuests.size(); ++activeIndex) {
                  BuildingData activeQuest = quests.getActive(activeIndex);
                  if(activeQuest.running) {
                     int stageIndex = 0;

                     // getStage returning null ends the stage walk for this quest.
                     for(Quest stage = activeQuest.getStage(0); !found && stage != null; stage = activeQuest.getStage(stageIndex)) {
                        if(stage.getTargetId() == typeQuest.targetId && !stage.isFinalStage()) {
                           this.shownCharacters.addElement(character);
                           character.layer = 2;
                           found = true;
                        }

                        ++stageIndex;
                     }
                  }
               }
            }
         }
      }

      // For each shop entry in category 1 with state 3, looks up its building's character. The
      // character is added only if it is still a candidate, in state 1, not busy, not already
      // listed and has at least one quest of its type.
      for(i = 0; i < ShopManager.getCategorySize(1); ++i) {
         if(ShopManager.getStateValue(1, i) == 3) {
            character = city.findBuildingByType(GameBalance.getValue(7, 0, i));
            if(character != null && character.interactable) {
               int questCount = quests.countByType(character.characterType);
               if(this.candidateCharacters.contains(character) && character.state == 1 && !character.isBusy() && !this.shownCharacters.contains(character) && questCount > 0) {
                  this.shownCharacters.addElement(character);
                  character.layer = 1;
               }
            }
         }
      }

      // Runs after all four passes, so a block reason removes a character whichever rank it got.
      for(i = 0; i < this.shownCharacters.size(); ++i) {
         character = (Pedestrian)this.shownCharacters.elementAt(i);
         if(character.getBlockReason() != 0) {
            Log2.log("removed character " + character.characterType);
            this.shownCharacters.removeElementAt(i);
            --i;
         }
      }

      // Leaves the scratch vector empty between uses.
      this.candidateCharacters.removeAllElements();
   }

   private void updateCharacterButtons() {
      boolean enabled;
      // Both the caller-controlled characterEnabledFlag and characterFlag must be set.
      if(this.characterEnabledFlag && this.characterFlag) {
         enabled = true;
      } else {
         enabled = false;
      }

      this.setCharacterButtonsEnabled(enabled);
   }

   /**
    * The close button and its sprite share one flag, so a disabled button is also hidden.
    */
   private void updateCloseButton() {
      Button2 closeButton = this.getComponent(11);
      closeButton.setEnabled(this.closeButtonFlag);
      closeButton.setVisible(this.closeButtonFlag);
      this.getSprite(9).setVisible(this.closeButtonFlag);
   }

   /**
    * Button 12 needs specialFlag and visibleFlag. Marker 24 also needs the layer enabled and at
    * least one shop item available.
    */
   private void updateButton12() {
      Button2 button = this.getComponent(12);
      boolean visible;
      if(this.specialFlag && this.visibleFlag) {
         visible = true;
      } else {
         visible = false;
      }

      button.setVisible(visible);
      if(this.hudEnabled && this.specialFlag && this.visibleFlag && ShopManager.hasAnyAvailable()) {
         visible = true;
      } else {
         visible = false;
      }

      this.getElement(24).setVisible(visible);
   }

   /**
    * Element 8 additionally needs highlightFlag, so it can only show while button 16 itself is
    * visible.
    */
   private void updateButton16() {
      Button2 button = this.getComponent(16);
      boolean visible = true;
      if(!this.button16Flag || !this.visibleFlag) {
         visible = false;
      }

      button.setVisible(visible);
      if(this.button16Flag && this.visibleFlag && this.highlightFlag) {
         this.getElement(8).setVisible(true);
      } else {
         this.getElement(8).setVisible(false);
      }

   }

   /**
    * Fires menu action 17 when the button first appears before the hint was shown, or while it
    * stays visible outside a visit before the hint was dismissed. The gift badge is refreshed
    * afterwards because it depends on this button's visibility.
    */
   private void updateButton13() {
      boolean wasVisible = this.getComponent(13).isVisible();
      boolean visible = this.tutorialFlag;
      this.getComponent(13).setVisible(visible);
      if(!wasVisible && visible && !PlayerProfile.getInstance().hintShown || visible && wasVisible && !TycoonGameState.isVisiting() && !PlayerProfile.getInstance().hintDismissed) {
         CityManager.getCity().triggerMenuAction(17);
      }

      this.updateTimerLabels();
   }

   /**
    * Called every tick. Label 15 is rewritten and icon 14 pulses only when the pinned quest count
    * changes; for example 2 to 3 sets the label to 3 and scales the icon from 80 back up to 100.
    */
   private void updateSelectedCharacter() {
      TextLabel countLabel = this.getLabel(15);
      int pinnedCount = CatalogHolder.questManager.countPinned();
      int previousCount = this.cachedCount;
      if(pinnedCount != previousCount) {
         this.cachedCount = pinnedCount;
         countLabel.setIntText(pinnedCount);
      }

      AnimatedSprite countIcon = this.getSprite(14);
      if(pinnedCount != previousCount) {
         Tween.scaleFrom(countIcon.scale, new Vec2(80.0F, 80.0F), 0, 80.0F, 0.0F, null).then(Tween.scaleTo(countIcon.scale, new Vec2(100.0F, 100.0F), 8, 250.0F, 0.0F, null));
      }

      Button2 characterButton = this.getComponent(0);
      // When either character flag is off, the character buttons are left untouched here.
      if(this.characterEnabledFlag && this.characterFlag) {
         if(this.selectedCharacter != null) {
            if(this.selectedCharacter.layer == 3) {
               this.selectedSlotType = 1;
            } else if(this.selectedCharacter.layer == 4) {
               this.selectedSlotType = 3;
            } else if(this.selectedCharacter.layer == 2) {
               this.selectedSlotType = 2;
            } else {
               this.selectedSlotType = 0;
            }

            // Writes the character type into value slot 22 of button 0 before the buttons are
            // shown.
            characterButton.setValueAt(22, this.selectedCharacter.characterType);
            this.setCharacterButtonsEnabled(true);
         } else {
            this.setCharacterButtonsEnabled(false);
         }
      }

   }

   /**
    * The 500 ms cooldown makes onCommand ignore taps that arrive right after the layer appears.
    * Notices are handled only outside a visit.
    */
   private void showHudLayers() {
      this.cooldownTimer = 500;
      this.activateLayer(true);
      WorldMap.getInstance().activateLayer(true);
      if(!TycoonGameState.isVisiting()) {
         ConsumableNotice.getInstance().showIfHidden();
         TycoonGameState.getInstance();
         if(TycoonGameState.isSocialVisitPending()) {
            ConsumableNotice.getInstance().showNotice(0, true);
         }
      }

      if(AdManager.getInstance() != null && AdManager.isInitialized()) {
         AdManager.refresh();
      }

      this.updateCharacterButtons();
   }

   /**
    * Counterpart of showHudLayers; it leaves cooldownTimer and flags untouched.
    */
   private void hideHudLayers() {
      this.activateLayer(false);
      WorldMap.getInstance().activateLayer(false);
      ConsumableNotice.getInstance().hideIfShown();
   }

   @Override
   public final void readFrom(DataInputStream in) throws IOException {
      // This boolean is the active state saved by writeTo; it is read only to keep the stream
      // aligned and is not applied.
      in.readBoolean();
      this.hudEnabled = in.readBoolean();
      this.visibleFlag = in.readBoolean();
      this.characterFlag = in.readBoolean();
      boolean tutorial = in.readBoolean();
      // A loaded false never clears a tutorialFlag that is already true.
      if(!this.tutorialFlag) {
         this.tutorialFlag = tutorial;
      }

      this.specialFlag = in.readBoolean();
      this.characterEnabledFlag = in.readBoolean();
      this.firstPickFlag = in.readBoolean();
      this.button16Flag = in.readBoolean();
      this.toggleFlag = in.readBoolean();
   }

   @Override
   public final void writeTo(DataOutputStream out) throws IOException {
      out.writeBoolean(this.isActive());
      out.writeBoolean(this.hudEnabled);
      out.writeBoolean(this.visibleFlag);
      out.writeBoolean(this.characterFlag);
      out.writeBoolean(this.tutorialFlag);
      out.writeBoolean(this.specialFlag);
      out.writeBoolean(this.characterEnabledFlag);
      out.writeBoolean(this.firstPickFlag);
      out.writeBoolean(this.button16Flag);
      out.writeBoolean(this.toggleFlag);
   }

   public final void setCloseButtonEnabled(boolean enabled) {
      this.closeButtonFlag = enabled;
      this.updateCloseButton();
   }

   public final void setCharacterAllowed(boolean allowed) {
      this.characterEnabledFlag = allowed;
      this.updateCharacterButtons();
   }

   public final void setSpecialEnabled(boolean enabled) {
      this.specialFlag = enabled;
      this.updateButton12();
   }

   public final void setButton16Enabled(boolean enabled) {
      this.button16Flag = enabled;
      this.updateButton16();
   }

   public final void setVisibleFlag(boolean visible) {
      this.visibleFlag = visible;
      this.updateButton12();
      this.updateButton16();
   }

   public final void setTimerFlag(boolean enabled) {
      // Requires a logged-in player as well, so enabling while logged out leaves button 13 hidden.
      this.tutorialFlag = enabled && DmkOnline.isLoggedIn();
      this.updateButton13();
   }

   public final void setTimerEnabled(boolean enabled) {
      this.timerFlag = enabled;
      this.updateSecondaryGroup();
   }

   public final void setAutoPlay(boolean autoPlay) {
      this.autoPlayFlag = autoPlay;
      this.updateTimerGroup();
   }

   /**
    * Writes six widgets directly, without updating the group mirror fields or checking activity.
    * Elements 18 and 20 of the two groups keep their state.
    */
   public final void setAllGroupsVisible(boolean visible) {
      this.getElement(22).setVisible(visible);
      this.getElement(19).setVisible(visible);
      this.getElement(7).setVisible(visible);
      this.getElement(21).setVisible(visible);
      this.getElement(17).setVisible(visible);
      this.getElement(6).setVisible(visible);
   }

   /**
    * Only the flag and value slot 22 of button 11 change here; no visibility is updated.
    */
   public final void setToggleFlag(boolean on) {
      this.toggleFlag = on;
      Button2 closeButton = this.getComponent(11);
      if(on) {
         closeButton.setValueAt(22, 28);
      } else {
         closeButton.setValueAt(22, 22);
      }

   }

   @Override
   public final void onResourceAmountChanged(int resourceId, int oldAmount, boolean isEarned) {
      // Fires only when the owned amount rose above the previous amount oldAmount; decreases and
      // no-change updates are ignored.
      int owned = Inventory.getOwned(resourceId);
      if(owned > oldAmount) {
         int unlockCandidate = -1;
         boolean found = false;

         // look for a character whose three requirements are all met now that this item crossed its amount
         for(int character = 0; character < 36 && !found; ++character) {
            // Locked characters are skipped entirely.
            if(CharacterDefinitions.isUnlocked(character)) {
               boolean usesResource = false;
               int metSlots = 0;

               // A slot counts as met when it is empty (item 0) or owned stock covers it. For the
               // changed resource it counts only if this increase crossed the amount: with 10
               // needed, going from 8 to 12 counts, but going from 11 to 12 does not, so an
               // already satisfied character does not trigger again.
               for(int slot = 0; slot < 3; ++slot) {
                  int slotItem = CharacterDefinitions.getSlotItem(character, slot);
                  if(slotItem == resourceId) {
                     int needed = CharacterDefinitions.getSlotAmount(character, slot);
                     if(oldAmount < needed && owned >= needed) {
                        unlockCandidate = character;
                        ++metSlots;
                     }

                     usesResource = true;
                  } else if(slotItem == 0) {
                     ++metSlots;
                  } else {
                     int slotNeeded = CharacterDefinitions.getSlotAmount(character, slot);
                     if(Inventory.getOwned(slotItem) >= slotNeeded) {
                        ++metSlots;
                     }
                  }
               }

               // found can only become true for a character whose crossing slot set
               // unlockCandidate in the same pass, so the stored index matches that character.
               found = usesResource && metSlots == 3;
            }
         }

         if(found) {
            this.unlockIndex = unlockCandidate;
            this.setHighlightFlag(true);
         }
      }

   }

   /**
    * Quest events 0, 1 and 4 rebuild the character list. Event 1 also slides the countdown banner
    * in.
    */
   @Override
   public final void onProgress(int event) {
      if(event == 0) {
         this.refreshCharacters();
      } else if(event == 1) {
         Log2.log("subq completed");
         this.refreshCharacters();
         this.startSlideIn();
      } else if(event == 4) {
         this.refreshCharacters();
      }

   }

   @Override
   public final void onCommand(int command) {
      // -1 means no command, and taps during the cooldown after showing are dropped.
      if(command != -1 && this.cooldownTimer <= 0) {
         switch(command) {
         case 0:
            this.openButton0Dialog();
            this.firstPickFlag = false;
            Analytics.logEvent(31);
            Vec2 button0Scale = this.getComponent(0).scale;
            Tween.scaleFrom(button0Scale, new Vec2(80.0F, 80.0F), 0, 80.0F, 0.0F, null).then(Tween.scaleTo(button0Scale, new Vec2(100.0F, 100.0F), 8, 250.0F, 0.0F, null));
            Pedestrian previousCharacter = this.selectedCharacter;
            // Advances to the next shown character and wraps; with 3 shown and index 2 selected it
            // goes to 0. If the selection is not in the list, indexOf gives -1 and the result is
            // 0.
            int selectedIndex = this.shownCharacters.indexOf(this.selectedCharacter);
            if(selectedIndex + 1 < this.shownCharacters.size()) {
               ++selectedIndex;
            } else {
               selectedIndex = 0;
            }

            this.selectedCharacter = (Pedestrian)this.shownCharacters.elementAt(selectedIndex);
            // Activates the character that was selected when the tap arrived, not the newly
            // selected one.
            previousCharacter.activate();
            break;
         case 11:
            if(DialogManager.getInstance().show(this, this.getComponent(11))) {
               DialogManager.getInstance().reset();
               DialogManager.getInstance().close();
            }

            Vec2 button11Scale = this.getComponent(11).scale;
            Tween.scaleFrom(button11Scale, new Vec2(80.0F, 80.0F), 0, 80.0F, 0.0F, null).then(Tween.scaleTo(button11Scale, new Vec2(100.0F, 100.0F), 8, 250.0F, 0.0F, null));
            WorldMap map = WorldMap.getInstance();
            Pedestrian character;
            int nextIndex;
            // Map states 0 and 3 open the map or point at a character; states 1 and 2 close the
            // map.
            switch(map.state) {
            case 0:
            case 3:
               // Pinned quests take priority over pointing at a character.
               if(CatalogHolder.questManager.countPinned() > 0) {
                  Analytics.logEvent(98);
                  map.showMap(true, false);
               } else {
                  // Prefers the current selection if it is category 1; otherwise it takes the
                  // first category 1 character among the city's ready ones, or null.
                  if(this.selectedCharacter != null && this.selectedCharacter.category == 1) {
                     character = this.selectedCharacter;
                  } else {
                     com.solsatra.android.GAND.city.CityManager city = CityManager.getCity();
                     city.collectReady(this.candidateCharacters);

                     int i;
                     for(i = 0; i < this.candidateCharacters.size() && ((Pedestrian)this.candidateCharacters.elementAt(i)).category != 1; ++i) {
                        ;
                     }

                     if(i < this.candidateCharacters.size()) {
                        character = (Pedestrian)this.candidateCharacters.elementAt(i);
                     } else {
                        character = null;
                     }

                     this.candidateCharacters.removeAllElements();
                  }

                  // Skips a character that is already the board's target.
                  if(character != null && CityManager.getCityOrPending().board.target != character && character != null) {
                     this.firstPickFlag = false;
                     Analytics.logEvent(31);
                     // When the chosen character is the selection, the selection also advances, as
                     // in command 0.
                     if(character == this.selectedCharacter) {
                        this.openButton0Dialog();
                        nextIndex = this.shownCharacters.indexOf(this.selectedCharacter);
                        if(nextIndex + 1 < this.shownCharacters.size()) {
                           ++nextIndex;
                        } else {
                           nextIndex = 0;
                        }

                        this.selectedCharacter = (Pedestrian)this.shownCharacters.elementAt(nextIndex);
                     }

                     character.activate();
                  }
               }
               break;
            case 1:
            case 2:
               Analytics.logEvent(97);
               map.showMap(false, false);
            }
            break;
         case 12:
            this.openButton12Dialog();
            Analytics.logEvent(31);
            Vec2 button12Scale = this.getComponent(12).scale;
            Tween.scaleFrom(button12Scale, new Vec2(80.0F, 80.0F), 0, 80.0F, 0.0F, null).then(Tween.scaleTo(button12Scale, new Vec2(100.0F, 100.0F), 8, 250.0F, 0.0F, null));
            // Enables every store tab before resuming the last one.
            StorePanel.getInstance().setAllTabsEnabled(true);
            StorePanel.getInstance().resumeTab();
            break;
         case 13:
            // Marks the hint as shown before the quest broadcast, so updateButton13 will not
            // trigger menu action 17 for a first appearance.
            PlayerProfile.getInstance().hintShown = true;
            if(DialogManager.getInstance().show(this, this.getComponent(13))) {
               DialogManager.getInstance().reset();
               DialogManager.getInstance().close();
            }

            Analytics.logEvent(34);
            CatalogHolder.questManager.broadcastToActive(113, 13, -1, -1, -1);
            if(DialogManager.getInstance().isVisible()) {
               DialogManager.getInstance().close();
            }

            FriendListContainer.getInstance().restoreScroll();
            break;
         case 16:
            if(DialogManager.getInstance().show(this, this.getComponent(16))) {
               DialogManager.getInstance().reset();
               DialogManager.getInstance().close();
            }

            Analytics.logEvent(114);
            Vec2 button16Scale = this.getComponent(16).scale;
            Tween.scaleFrom(button16Scale, new Vec2(80.0F, 80.0F), 0, 80.0F, 0.0F, null).then(Tween.scaleTo(button16Scale, new Vec2(100.0F, 100.0F), 8, 250.0F, 0.0F, null));
            // Branches in order: profile unlocked, profile pending (first time or later), a
            // pending request from pendingFlag3, the building map when nothing is highlighted, and
            // otherwise the highlighted unlockIndex.
            if(PlayerProfile.getInstance().zurgUnlocked) {
               BuildingScreen.getInstance().openItem(0, true);
               ScreenManager.getLayer(154);
            } else if(PlayerProfile.getInstance().zurgPending) {
               if(PlayerProfile.getInstance().zurgFirst) {
                  PlayerProfile.getInstance().zurgFirst = false;
                  BuildingScreen.getInstance().openAt(0, true, true);
               } else {
                  DialogManager.getInstance().reset();
                  DialogManager.getInstance().close();
                  BuildingScreen.getInstance().openAt(0, true, false);
                  int itemIndex = ShopManager.findIndexByItemId(1, 0);
                  BuildingScreen.getInstance().selectItem(0, itemIndex, new Position(0.0F, 0.0F, 0.0F));
                  TutorialScreen.getInstance().setStep(14);
               }
            } else if(this.pendingFlag3) {
               this.pendingFlag3 = false;
               BuildingScreen.getInstance().openItem(this.pendingIndex, this.pendingFlag2);
            } else if(!this.highlightFlag) {
               BuildingScreen buildingScreen = BuildingScreen.getInstance();
               // Restores the saved map position; a saved column of -1 means none was saved, so it
               // falls back to 0,0.
               buildingScreen.mapCol = buildingScreen.savedCol;
               buildingScreen.mapRow = buildingScreen.savedRow;
               if(buildingScreen.mapCol == -1) {
                  buildingScreen.mapCol = 0;
                  buildingScreen.mapRow = 0;
               }

               buildingScreen.selectedIndex = -1;
               buildingScreen.autoMode = false;
               buildingScreen.prepareMap();
            } else {
               BuildingScreen.getInstance().openItem(this.unlockIndex, false);
            }

            if(AdManager.getInstance() != null && AdManager.isInitialized()) {
               AdManager.refresh();
            }
            break;
         case 17:
            // Same priority as updateTimeText: starter pack, then progress saver, then the active
            // bundle.
            if(StarterPack.getRemainingMillis() > 0L) {
               StarterPack.getInstance().show(true);
            } else if(ProgressSaver.getRemainingMillis() > 0L) {
               ProgressSaver.getInstance().show(true);
            } else {
               ItemHandler bundle = BundlesManager.getActiveBundle();
               if(bundle != null) {
                  BundlePopup.getInstance().openBundle(bundle);
               }
            }

            if(AdManager.getInstance() != null && AdManager.isInitialized()) {
               AdManager.refresh();
            }
            break;
         case 19:
            Analytics.logEvent(34);
            ShopState shop = ShopState.getInstance();
            // Reopens the building screen at purchaseResult only when a restore is pending and no
            // purchase is; otherwise it requests cash.
            if(!ShopState.purchasePending && ShopState.restorePending) {
               BuildingScreen.getInstance().openAt(ShopState.purchaseResult, false, true);
            } else {
               shop.requestCash(0, null, false);
            }
         }
      }

   }

   @Override
   public final void onCommandExtra(int command) {
   }

   @Override
   public final void onResourceUpdated(int resourceId) {
   }

   /**
    * Only buttons that were enabled are marked sticky, so onCameraShaken re-enables exactly those
    * and leaves disabled ones as they were.
    */
   @Override
   public final void onCameraMoved() {
      boolean button12Enabled = this.getComponent(12).isEnabled();
      boolean button11Enabled = this.getComponent(11).isEnabled();
      boolean button16Enabled = this.getComponent(16).isEnabled();
      boolean button13Enabled = this.getComponent(13).isEnabled();
      boolean button19Enabled = this.getComponent(19).isEnabled();
      boolean button17Enabled = this.getComponent(17).isEnabled();
      if(button12Enabled) {
         getInstance().getComponent(12).sticky = true;
         getInstance().getComponent(12).setEnabled(false);
      }

      if(button11Enabled) {
         getInstance().getComponent(11).sticky = true;
         getInstance().getComponent(11).setEnabled(false);
      }

      if(button16Enabled) {
         getInstance().getComponent(16).sticky = true;
         getInstance().getComponent(16).setEnabled(false);
      }

      if(button13Enabled) {
         getInstance().getComponent(13).sticky = true;
         getInstance().getComponent(13).setEnabled(false);
      }

      if(button19Enabled) {
         getInstance().getComponent(19).sticky = true;
         getInstance().getComponent(19).setEnabled(false);
      }

      if(button17Enabled) {
         getInstance().getComponent(17).sticky = true;
         getInstance().getComponent(17).setEnabled(false);
      }

   }

   @Override
   public final void onCameraShaken() {
      // Reads all six sticky flags first, then re-enables only the buttons that onCameraMoved
      // disabled.
      boolean button12Sticky = this.getComponent(12).sticky;
      boolean button11Sticky = this.getComponent(11).sticky;
      boolean button16Sticky = this.getComponent(16).sticky;
      boolean button13Sticky = this.getComponent(13).sticky;
      boolean button19Sticky = this.getComponent(19).sticky;
      boolean button17Sticky = this.getComponent(17).sticky;
      if(button12Sticky) {
         getInstance().getComponent(12).sticky = false;
         getInstance().getComponent(12).setEnabled(true);
      }

      if(button11Sticky) {
         getInstance().getComponent(11).sticky = false;
         getInstance().getComponent(11).setEnabled(true);
      }

      if(button16Sticky) {
         getInstance().getComponent(16).sticky = false;
         getInstance().getComponent(16).setEnabled(true);
      }

      if(button13Sticky) {
         getInstance().getComponent(13).sticky = false;
         getInstance().getComponent(13).setEnabled(true);
      }

      if(button19Sticky) {
         getInstance().getComponent(19).sticky = false;
         getInstance().getComponent(19).setEnabled(true);
      }

      if(button17Sticky) {
         getInstance().getComponent(17).sticky = false;
         getInstance().getComponent(17).setEnabled(true);
      }

   }

   @Override
   public final void onEnter() {
      // Vertical inset scaled by the screen offset over the base width. Top widgets move down by
      // it and bottom widgets move up.
      float offsetY = (float)GLLib.getScreenOffset() / AppPaths.getBaseWidth() * AppPaths.cutoutInset;
      this.getSprite(9).bounds.y += offsetY;
      this.getComponent(11).bounds.y += offsetY;
      this.getSprite(14).bounds.y += offsetY;
      this.getLabel(15).bounds.y += offsetY;
      this.getComponent(13).bounds.y += offsetY;
      this.getSprite(25).bounds.y += offsetY;
      this.getLabel(26).bounds.y += offsetY;
      this.getWidget(27).bounds.y += offsetY;
      this.getSprite(28).bounds.y += offsetY;
      this.getSprite(29).bounds.y += offsetY;
      this.getLabel(30).bounds.y += offsetY;
      this.getComponent(16).bounds.y -= offsetY;
      this.getSprite(24).bounds.y -= offsetY;
      this.getSprite(23).bounds.y -= offsetY;
      this.getComponent(12).bounds.y -= offsetY;
      this.getSprite(8).bounds.y -= offsetY;
      // The camera listener is added only when none of the three profile flags is set, but onHide
      // removes it in every case.
      if(!PlayerProfile.getInstance().zurgUnlocked && !PlayerProfile.getInstance().zurgPending && !PlayerProfile.getInstance().zurgFirst) {
         CityManager.getCity().camera.addListener(this);
      }

      CatalogHolder.questManager.addListener(this);
      Button2 button12 = this.getComponent(12);
      this.getComponent(16);
      Button2 button13 = this.getComponent(13);
      AnimatedSprite promoSprite = this.getSprite(23);
      this.getSprite(25);
      this.getLabel(26);
      button12.getValue(2);
      button13.getValue(2);
      button13.measureWidth();
      promoSprite.getValue(2);
      button12.getValue(2);
      this.getComponent(12).setMarginLeft(4);
      this.getComponent(12).setMarginRight(4);
      this.getComponent(16).setMarginLeft(4);
      this.getComponent(16).setMarginRight(4);
      this.getComponent(13).setMarginLeft(4);
      this.getComponent(13).setMarginRight(4);
      // Slide limits are measured after the inset shift. The maximum is sprite 29's laid-out y and
      // the minimum is sprite 28's y.
      this.resetAnimation();
      this.animMaxPosition = (int)this.getSprite(29).bounds.y;
      this.animOffset = (int)this.getLabel(30).bounds.y - this.animMaxPosition;
      this.animMinPosition = (int)this.getSprite(28).bounds.y;
      // A slide primed by startSlideIn while inactive becomes visible here.
      if(this.animState == 2) {
         this.setCountdownVisible(true);
      }

      this.rebuildCharacterList();
      // Keeps the previous selection if it survived the rebuild; otherwise it selects the first
      // shown character, or null for an empty list.
      if(this.shownCharacters.indexOf(this.selectedCharacter) < 0) {
         if(this.shownCharacters.size() > 0) {
            this.selectedCharacter = (Pedestrian)this.shownCharacters.elementAt(0);
         } else {
            this.selectedCharacter = null;
         }
      }

      TextLabel countLabel = this.getLabel(15);
      countLabel.setIntText(this.cachedCount);
      countLabel.setVisible(false);
      this.getSprite(8).setOpacity(30);
      this.getSprite(7).setOpacity(30);
      this.getSprite(6).setOpacity(30);
      // Runs the full refresh chain and then hides the count icon and label again, after
      // updateSelectedCharacter may have pulsed them.
      this.updateSelectedCharacter();
      this.updateCloseButton();
      this.updateCharacterButtons();
      this.updateButton12();
      this.updateButton16();
      this.updateButton13();
      this.getSprite(14).setVisible(false);
      this.getLabel(15).setVisible(false);
   }

   @Override
   public final void onHide() {
      // Undoes the onEnter registrations and drops any slide, so a later onEnter starts hidden
      // unless startSlideIn primes it.
      CityManager.getCity().camera.removeListener(this);
      CatalogHolder.questManager.listeners.removeElement(this);
      this.animState = 0;
      this.setCountdownVisible(false);
   }

   @Override
   public final void tick() {
      this.updateSelectedCharacter();
      // 2: sliding in, 3: holding, 1: sliding out, 0: hidden
      if(this.animState == 2) {
         // Moves 1.8 units per millisecond of frame delta; a 16 ms frame advances (int)28.8 = 28.
         // Clamping stops overshoot, so the equality test below can end the slide.
         this.animPosition += (int)(FrameTimer.getDelta() * 1.8F);
         if(this.animPosition >= this.animMaxPosition) {
            this.animPosition = this.animMaxPosition;
         }

         this.setAnimProgress(this.animPosition);
         if(this.animPosition == this.animMaxPosition) {
            this.animHoldTimer = 0;
            this.animState = 3;
         }
      } else if(this.animState == 1) {
         // Same speed downwards; reaching animMinPosition hides the banner and returns to state 0.
         this.animPosition -= (int)(FrameTimer.getDelta() * 1.8F);
         if(this.animPosition <= this.animMinPosition) {
            this.animPosition = this.animMinPosition;
         }

         this.setAnimProgress(this.animPosition);
         if(this.animPosition == this.animMinPosition) {
            this.setCountdownVisible(false);
            this.animState = 0;
         }
      } else if(this.animState == 3) {
         // Holds the banner for 3000 ms of accumulated frame delta before sliding out.
         this.animHoldTimer += FrameTimer.getDelta();
         if(this.animHoldTimer >= 3000) {
            this.animState = 1;
         }
      }

      if(this.refreshFlag) {
         GameEvents.isSupported();
      }

      boolean promoEligible = com.solsatra.android.GAND.social.PromoManager.isPromoEligible();
      // Element 23 follows promo eligibility together with visibleFlag and specialFlag, and is
      // changed only when its state differs.
      if(this.button23Visible) {
         if(!promoEligible || !this.visibleFlag || !this.specialFlag) {
            this.setButton23Visible(false);
         }
      } else if(promoEligible && this.visibleFlag && this.specialFlag) {
         this.setButton23Visible(true);
      }

      // Clamped at 0 so onCommand's cooldown test works.
      if(this.cooldownTimer > 0) {
         this.cooldownTimer -= FrameTimer.getDelta();
         if(this.cooldownTimer < 0) {
            this.cooldownTimer = 0;
         }
      }

      // True during the first 500 ms of every 30 s window of stateElapsed, so the gift badge
      // refreshes on several consecutive ticks each window.
      if(com.solsatra.android.GAND.state.DialogManager.getInstance().stateElapsed % 30000L < 500L) {
         this.updateTimerLabels();
      }

   }

   @Override
   public final void onResume() {
   }

   public final void openButton12Dialog() {
      // A true result from show means the dialog manager is reset and closed immediately.
      if(DialogManager.getInstance().show(this, this.getComponent(12))) {
         DialogManager.getInstance().reset();
         DialogManager.getInstance().close();
      }

   }

   public final void showTutorialHint() {
      // The hint popup is looked up by id. A result of -1 means no such dialog, and then hintShown
      // stays false so a later call tries again.
      DialogManager.getInstance().show(this, this.getComponent(13), null, 0, true, true);
      DialogManager.getInstance().setActive(true);
      if(!PlayerProfile.getInstance().hintShown) {
         int dialogIndex = PopupDialog.indexOfDialog(26274);
         if(dialogIndex != -1) {
            PopupDialog.getInstance().showDialogGroup(dialogIndex);
            PlayerProfile.getInstance().hintShown = true;
         }
      }

   }

   /**
    * All four sides map to the same whole-layer switch.
    */
   public final void setTopHudVisible(boolean visible) { this.setHudShown(visible); }
   public final void setBottomHudVisible(boolean visible) { this.setHudShown(visible); }
   public final void setLeftHudVisible(boolean visible) { this.setHudShown(visible); }
   public final void setRightHudVisible(boolean visible) { this.setHudShown(visible); }

   /**
    * Showing enables first because showHud does nothing while disabled. Hiding is done through
    * disableHud.
    */
   private void setHudShown(boolean shown) {
      if(shown) {
         this.enableHud();
         this.showHud();
      } else {
         this.disableHud();
      }
   }

   /**
    * Disabling keeps which buttons were enabled (sticky), so enabling again restores exactly those.
    */
   public final void setButtonsEnabled(boolean enabled) {
      if(enabled) {
         this.onCameraShaken();
      } else {
         this.onCameraMoved();
      }
   }

   public final void refresh() { this.updateVisibility(); }

   public final void enableHud() {
      Log2.log("qhud enabled");
      this.hudEnabled = true;
   }

   /**
    * Hides right away only if the layer is active; otherwise it only prevents later showing.
    */
   public final void disableHud() {
      Log2.log("qhud disabled");
      this.hudEnabled = false;
      if(this.isActive()) {
         this.hideHud();
      }

   }

   public final void updateButton24() {
      this.getSprite(24).setVisible(ShopManager.hasAnyAvailable());
   }

   /**
    * Hides all three groups and sets lastDisplayedSeconds to -1 so the next updateTimeText
    * rewrites label 21.
    */
   public final void resetAnimation() {
      this.lastResetTime = -1L;
      this.lastDisplayedSeconds = -1L;
      this.setSecondaryGroupVisible(false);
      this.setTimerGroupVisible(false);
      this.setButton23Visible(false);
   }

   /**
    * Only runs while the layer is active. It finds the first position where the rebuilt list
    * differs from the old one in character or layer; that character becomes selected if it
    * outranks the current selection. With old [A(3), B(2)] and new [A(3), C(2)], C is found at
    * index 1. Characters appended past the old length do not count as changes.
    */
   public void refreshCharacters() {
      if(this.isActive()) {
         int var1;
         for(var1 = 0; var1 < this.shownCharacters.size(); ++var1) {
            Pedestrian character = (Pedestrian)this.shownCharacters.elementAt(var1);
            this.previousStates[var1] = (byte)character.layer;
         }

         // The comparison below treats previousCharacters as the list before the rebuild.
         Log2.copy(this.previousCharacters, this.shownCharacters);
         this.rebuildCharacterList();
         var1 = Math.min(this.previousCharacters.size(), this.shownCharacters.size());
         int index = 0;

         // first entry of the new list that differs from the old one, or null
         Pedestrian changed;
         while(true) {
            if(index >= var1) {
               changed = null;
               break;
            }

            Pedestrian previous = (Pedestrian)this.previousCharacters.elementAt(index);
            changed = (Pedestrian)this.shownCharacters.elementAt(index);
            if(previous != changed || previous.layer != this.previousStates[index]) {
               break;
            }

            ++index;
         }

         if(changed != null) {
            // A tie or a lower rank keeps the current selection.
            if(getPriority(changed) > getPriority(this.selectedCharacter)) {
               this.selectedCharacter = changed;
            }
         } else if(!this.shownCharacters.contains(this.selectedCharacter)) {
            if(this.shownCharacters.size() > 0) {
               this.selectedCharacter = (Pedestrian)this.shownCharacters.elementAt(0);
            } else {
               this.selectedCharacter = null;
            }
         }

         this.previousCharacters.removeAllElements();
         this.updateSelectedCharacter();
      }

   }

   public final void updateVisibility() {
      boolean shouldShow = true;
      // Resets the pick flag once the city is idle, so the busy test below hides the layer again
      // on the next busy period.
      if(!this.firstPickFlag && CityManager.getCity() != null && !CityManager.getCityState().isBusy()) {
         this.firstPickFlag = true;
      }

      boolean wasActive = this.isActive();
      if(CityManager.getCity() != null) {
         // The layer is hidden by screen flag 64, an active city state, a busy city before a pick,
         // a paused city, the profile's hidePanels, or the absence of a city.
         if(ScreenManager.hasLayerFlag64() || CityManager.getCity().isInActiveState() || CityManager.getCityState().isBusy() && this.firstPickFlag || com.solsatra.android.GAND.city.CityManager.isPaused() || PlayerProfile.getInstance().hidePanels) {
            shouldShow = false;
         }
      } else {
         shouldShow = false;
      }

      // Only changes of state call hide or show, so repeated calls with the same result do
      // nothing.
      if(wasActive && !shouldShow) {
         this.hideHud();
      } else if(!wasActive && shouldShow) {
         this.showHud();
      }

   }

   /**
    * When the layer is inactive only the state is primed; onEnter later makes the countdown
    * visible for animState 2. A slide-in while holding restarts the hold, and one while sliding
    * out reverses direction from the current position.
    */
   public final void startSlideIn() {
      Analytics.logEvent(93);
      if(!this.isActive()) {
         this.animState = 2;
         this.animPosition = this.animMinPosition;
      } else if(this.animState == 0) {
         this.animState = 2;
         this.animPosition = this.animMinPosition;
         this.setAnimProgress(this.animPosition);
         this.setCountdownVisible(true);
      } else if(this.animState == 3) {
         this.animHoldTimer = 0;
      } else if(this.animState == 1) {
         this.animState = 2;
      }

   }

   /**
    * Closes the button 12 dialog and clears the highlight, which hides element 8.
    */
   public final void dismissSpecial() {
      this.openButton12Dialog();
      this.setHighlightFlag(false);
   }

   public final void openButton12Prompt() {
      // Unlike openButton12Dialog, this leaves the dialog open and marks it active.
      DialogManager.getInstance().show(this, this.getComponent(12), null, 0, true, true);
      DialogManager.getInstance().setActive(true);
   }

   public final void openButton16Prompt() {
      DialogManager.getInstance().show(this, this.getComponent(16), null, 0, true, true);
      DialogManager.getInstance().setActive(true);
   }

   public final void openButton0Prompt() {
      // Same as the other prompts except false for the fifth argument of show.
      DialogManager.getInstance().show(this, this.getComponent(0), null, 0, false, true);
      DialogManager.getInstance().setActive(true);
   }

   public final void openButton11Prompt() {
      // Runs once until outside code clears the public dialogShown.
      if(!this.dialogShown) {
         this.dialogShown = true;
         DialogManager.getInstance().show(this, this.getComponent(11), null, 0, true, true);
         DialogManager.getInstance().setActive(true);
      }

   }

   /**
    * Same show, reset and close sequence as openButton12Dialog, for button 0.
    */
   public final void openButton0Dialog() {
      if(DialogManager.getInstance().show(this, this.getComponent(0))) {
         DialogManager.getInstance().reset();
         DialogManager.getInstance().close();
      }

   }
   public final boolean isHudEnabled() { return this.hudEnabled; }
}
