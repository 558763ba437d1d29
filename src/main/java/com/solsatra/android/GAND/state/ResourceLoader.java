/*
 * Runs a loading sequence spread over many frames, where each call to runSteps executes at most
 * one entry of the steps array, identified by an integer code. Most codes run once and move on,
 * sprite-pack codes repeat until SpriteBank reports the pack finished, and several codes wait on
 * outside conditions. Progress combines finished steps with subProgress against subTotal for the
 * current pack; getProgressPercent turns that into a percentage and drawProgress paints the bar.
 * The waiting and delayTicks fields pause the sequence: pauseLoading sets waiting, and
 * updateWaitState clears it at once or after five ticks.
 */
package com.solsatra.android.GAND.state;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.CurrencyRules;
import com.solsatra.android.GAND.balance.FontManager;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.PromoManager2;
import com.solsatra.android.GAND.social.QuestListener;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.stream.RmsStore;
import com.solsatra.gllib.tilemap.Image;
import com.solsatra.gllib.tilemap.GuiNode;
import com.solsatra.net.OnlineUtils;

/**
 * Subclasses supply the lifecycle hooks; this base class owns the step sequencing and progress
 * drawing they share.
 */
public abstract class ResourceLoader {
   protected byte phase;
   /**
    * When false, step 24 queries GameEvents.isSupported again before moving on.
    */
   boolean iapReady;
   /**
    * Set by step 27 and read by step 33, which cannot advance until this is true.
    */
   private boolean onlineShopReady;
   /**
    * Set by step 34 once the dialog state has run for 3000 ms; drawProgress uses it to switch
    * background sprites.
    */
   protected boolean splashDone = false;
   /**
    * Countdown armed by updateWaitState; when it reaches zero in runSteps, waiting is cleared.
    */
   private int delayTicks = 0;
   /**
    * Index into steps; reset sets it to -1 so the next active runSteps only moves it to 0.
    */
   public int stepIndex = 0;
   /**
    * Step codes run in array order; a code without a case only logs and leaves stepIndex
    * unchanged.
    */
   public int[] steps;
   /**
    * Units loaded so far in the current sprite pack, added chunk by chunk and cleared on every
    * advance.
    */
   private int subProgress = 0;
   /**
    * Size of the pack being loaded, refreshed on each loadSprites call; zero means the current
    * step has no fractional progress.
    */
   private int subTotal = 0;
   /**
    * While true, runSteps does nothing except count down delayTicks.
    */
   private boolean waiting;

   abstract void onFinish();

   abstract void onTick(int value);

   abstract int getProgressWeight();

   abstract void onDraw();

   abstract void onEnter();

   abstract void onExit();

   abstract void onUpdate();

   abstract void onTouch();

   /**
    * Called once per tick; the step switch runs only when not waiting, and after it the end of the
    * array is checked so the dialog state is reset in the same tick the last step advances.
    */
   protected void runSteps() {
      boolean isRtl = true;
      // The countdown runs even while waiting, so a delay armed by updateWaitState ends the pause
      // after that many calls.
      if (this.delayTicks > 0) {
         --this.delayTicks;
         if (this.delayTicks == 0) {
            this.waiting = false;
         }
      }

      if (!this.waiting) {
         // After reset the first active call only moves the index from -1 to 0; step 0 runs on the
         // following call.
         if (this.stepIndex < 0) {
            this.advanceStep();
         } else if (this.steps == null) {
            DialogManager.getInstance().resetState();
         } else {
            if (this.stepIndex < this.steps.length) {
               int step = this.steps[this.stepIndex];
               Log2.log("LOADING STEP " + step);
               switch (step) {
                  case 0:
                     Log2.log("LOADING STEP: FLUSH_SPLASH_SPRITES");
                     Log2.log("LOADING STEP: Flush unused sprites");
                     SpriteBank.flushUnused(1);
                     this.advanceStep();
                     break;
                  case 1:
                     Log2.log("LOADING STEP: LOAD_GUI_SPRITES");
                     // The GUI pack is reset before loading, so its sprites are loaded again
                     // rather than reused.
                     SpriteBank.resetPack(0);
                     this.loadSpritePack(0, true, false, false);
                     break;
                  case 2:
                     Log2.log("LOADING STEP: LOAD_SPLASH_SPRITES");
                     this.loadSpritePack(1, true, false, false);
                     break;
                  case 3:
                     Log2.log("LOADING STEP: LOAD_TEXT");
                     int language = StringTable.getLanguage();
                     Log2.log("LOADING STEP: Load text for language: " + language);
                     FontManager.initFonts(language);
                     StringTable.load(language);
                     // isRtl starts true and is cleared for every language other than 17, so only
                     // that language lays out right to left.
                     if (17 != language) {
                        isRtl = false;
                     }

                     GuiNode.setRightToLeft(isRtl);
                     this.advanceStep();
                     break;
                  case 4:
                     Log2.log("LOADING STEP: LOAD_GUILAYERS");
                     ScreenManager.loadLayers();
                     this.advanceStep();
                     break;
                  case 5:
                     Log2.log("LOADING STEP: LOAD_ODS");
                     GameBalance.loadAll();
                     this.advanceStep();
                     break;
                  case 6:
                     Log2.log("LOADING STEP: INIT_CITY");
                     CityManager.loadCity();
                     this.advanceStep();
                     break;
                  case 7:
                     Log2.log("LOADING STEP: LOAD_TILESET");
                     CityManager.loadCityScreen(0, false);
                     this.advanceStep();
                     break;
                  case 8:
                     Log2.log("LOADING STEP: LOAD_BG_TILEMAPS");
                     CityManager.renderCityMap(0);
                     this.advanceStep();
                     break;
                  case 9:
                     boolean buildingDebug = Log2.debugLoading;
                     Log2.log("LOADING STEP: LOAD_BUILDING_SPRITES");
                     // Sprite (4, 3) is loaded on its own first; pack 3 then loads with a chunk
                     // size of 1, one unit per tick.
                     if (!SpriteBank.isLoaded(4, 3)) {
                        SpriteBank.load(4, 3, false, false);
                     }

                     this.loadSprites(3, true, false, false, 1);
                     break;
                  case 10:
                     boolean decorationDebug = Log2.debugLoading;
                     Log2.log("LOADING STEP: LOAD_DECORATION_SPRITES");
                     this.loadSpritePack(4, true, false, false);
                     break;
                  case 11:
                     boolean pedestrianDebug = Log2.debugLoading;
                     Log2.log("LOADING STEP: LOAD_PEDESTRIAN_SPRITES");
                     this.loadSpritePack(5, true, true, false);
                     break;
                  case 12:
                     Log2.log("LOADING STEP: LOAD_BGDECORATION_SPRITES");
                     // Captured before loadSpritePack sets subTotal, so it is true only on the
                     // first tick of this step and the buffer size is shifted just once, e.g.
                     // 1048576 becomes 262144.
                     boolean firstBgPass = this.subTotal == 0;
                     this.loadSpritePack(7, true, false, false);
                     // Temporary image buffers are released here only when both flags are set;
                     // otherwise step 13 handles it.
                     if (Log2.releaseTempArrays && Log2.releaseTempArraysEarly) {
                        Log2.log(" ------------------- Release tmp arrays ------------------- ");
                        Image.releaseDecodeBuffer();
                        Image.releasePixelBuffer();
                        Image.releaseTransformBuffer();
                     }

                     if (firstBgPass) {
                        FeatureFlags.bufferSize >>= 2;
                     }
                     break;
                  case 13:
                     Log2.log("LOADING STEP: LOAD_ISOTILES");
                     this.loadSpritePack(6, true, false, false);
                     if (Log2.releaseTempArrays) {
                        Log2.log(" ------------------- Release tmp arrays ------------------- ");
                        Image.releaseDecodeBuffer();
                        Image.releasePixelBuffer();
                        Image.releaseTransformBuffer();
                     }

                     // Clearing the flag means later ticks of steps 12 and 13 skip the release,
                     // and the buffer size is set back to 524288 on every tick of this step.
                     Log2.releaseTempArrays = false;
                     FeatureFlags.bufferSize = 524288;
                     break;
                  case 14:
                     try {
                        Log2.log("LOADING STEP: LOAD_MATH_TABLES");
                        // A failure is only logged, and the sequence still advances to the next
                        // step.
                        GLUtil.loadMathTables("/1", 1, 0);
                     } catch (Exception e) {
                        Log2.log("Error loading math tables");
                     }

                     this.advanceStep();
                     break;
                  case 16:
                     Log2.log("LOADING STEP: LOAD_QUEST_SYSTEM");
                     // Quest data and the player profile are built only when not visiting and no
                     // tutorial is pending.
                     if (!TycoonGameState.isVisiting() && !TycoonGameState.getInstance().pendingTutorial) {
                        BuildingData[] buildings = CatalogHolder.createBuildingData();
                        CatalogHolder.questManager = new QuestManager(buildings);
                        CatalogHolder.questManager.setListener(new QuestListener());
                        PlayerProfile.initialize();
                     }

                     this.advanceStep();
                     break;
                  case 18:
                     Log2.log("LOADING STEP: READ_RMS");
                     RmsStore.open(GLLib.getContext(), false);
                     // The stored mask is read once the store has been opened on the line before.
                     RmsManager.savedMask = RmsManager.loadMask(2147482619);
                     BundlesManager.init();
                     AdManager.systemFlag = RmsManager.systemFlagB;
                     this.advanceStep();
                     break;
                  case 19:
                     Log2.log("LOADING STEP: LOAD_SHOP");
                     ShopManager.init();
                     CurrencyRules.initialize();
                     this.advanceStep();
                     break;
                  case 20:
                     boolean fxDebug = Log2.debugLoading;
                     Log2.log("LOADING STEP: LOAD_FX_SPRITES");
                     this.loadSpritePack(8, true, false, false);
                     // Palette 1 is applied on every tick of this step, including ticks before the
                     // pack has finished.
                     Image fxSprite = SpriteBank.getSprite(3, 8);
                     if (fxSprite != null) {
                        fxSprite.setPalette(1);
                     }
                     break;
                  case 21:
                     boolean expansionDebug = Log2.debugLoading;
                     Log2.log("LOADING STEP: LOAD_EXPANSION_SPRITES");
                     this.loadSpritePack(9, true, false, false);
                     break;
                  case 23:
                     Log2.log("LOADING STEP: LOAD_IAP");
                     GameEvents.isSupported();
                     this.advanceStep();
                     break;
                  case 24:
                     Log2.log("LOADING STEP: LOADING_IAP");
                     if (!this.iapReady) {
                        GameEvents.isSupported();
                     }

                     this.advanceStep();
                     break;
                  case 25:
                     Log2.log("LOADING STEP: INIT_ACHIEVEMENTS");
                     TaskTracker.ensureInstance();
                     this.advanceStep();
                     break;
                  case 26:
                     Log2.log("LOADING STEP: INIT_SOUND_MANAGER");
                     Analytics.init();
                     this.advanceStep();
                     break;
                  case 27:
                     Log2.log("LOADING STEP: LOAD_ONLINE_SHOP");
                     this.onlineShopReady = true;
                     this.advanceStep();
                     break;
                  case 28:
                     Log2.log("LOADING STEP: FLUSH_SPLASH_SPRITES");
                     this.advanceStep();
                     break;
                  case 29:
                     Log2.log("LOADING STEP: LOAD_SPLASH_SPRITES");
                     if (!SpriteBank.isLoaded(0, 0)) {
                        SpriteBank.load(0, 0, true, false);
                     }

                     if (!SpriteBank.isLoaded(9, 0)) {
                        SpriteBank.load(9, 0, true, false);
                     }

                     this.advanceStep();
                     break;
                  case 31:
                     Log2.log("LOADING STEP: INIT_TRACKING");
                     AdManager.initTracking(OnlineUtils.getSystemId(), OnlineUtils.getIgpCode(), DmkOnline.getCredential());
                     GameEvents.isSupported();
                     this.advanceStep();
                     break;
                  case 32:
                     Log2.log("LOADING STEP: PLAY_INTRO_MUSIC");
                     Analytics.playMusic(16, true);
                     this.advanceStep();
                     break;
                  case 33:
                     // Stalls until step 27 has run, so 27 must come before 33 in the array.
                     if (this.onlineShopReady) {
                        this.advanceStep();
                     }
                     break;
                  case 34:
                     // Stays on this step until the dialog state has run for at least 3000 ms.
                     if (DialogManager.getInstance().stateElapsed >= 3000L) {
                        this.splashDone = true;
                        this.advanceStep();
                     }
                     break;
                  case 35:
                     Log2.log("LOADING STEP: SPLASH INTRO");
                     Analytics.loadSound(16);
                     this.advanceStep();
                     break;
                  case 36:
                     Analytics.resumeAll();
                     this.advanceStep();
                     break;
                  case 37:
                     this.advanceStep();
                     break;
                  case 38:
                     Log2.log("LOADING STEP: WAIT FEDERATION CONNECTION");
                     // Waits until StateLogo no longer reports a federation wait; step 49 starts
                     // that wait.
                     if (!StateLogo.isWaitingForFederation()) {
                        this.advanceStep();
                     }
                     break;
                  case 39:
                     // The buffer size goes back to 1048576 and the three image buffers are
                     // released, but only when the size was changed by steps 12 or 13.
                     if (FeatureFlags.bufferSize != 1048576) {
                        FeatureFlags.bufferSize = 1048576;
                        Image.releaseTransformBuffer();
                        Image.releasePixelBuffer();
                        Image.releaseDecodeBuffer();
                     }

                     this.advanceStep();
                     break;
                  case 49:
                     StateLogo.beginFederationWait();
                     this.advanceStep();
                     break;
                  case 50:
                     // Keeps updating the promo manager each tick and moves on only once it is no
                     // longer active.
                     if (PromoManager2.active) {
                        PromoManager2.update();
                     } else {
                        this.advanceStep();
                     }
                     break;
                  default:
                     Log2.log("LOADING STEP: WRONG VALUE " + step);
               }
            }

            if (this.stepIndex >= this.steps.length) {
               DialogManager.getInstance().resetState();
            }
         }
      }

   }

   /**
    * Each call refreshes subTotal from the pack size; if loadPack reports completion the step
    * advances, otherwise chunkSize is added to subProgress, so a chunk of 6 shows 6, 12, 18 on
    * successive unfinished calls.
    */
   private void loadSprites(int pack, boolean loadImages, boolean loadPalettes, boolean forceReload, int chunkSize) {
      Log2.log("LOADING STEP: Sprites (pack " + pack + ")");
      this.subTotal = SpriteBank.getPackSize(pack);
      if (SpriteBank.loadPack(pack, loadImages, loadPalettes, forceReload, chunkSize)) {
         this.advanceStep();
      } else {
         this.addSubProgress(chunkSize);
      }

   }

   /**
    * While the social state is 1 nothing changes, so the current step runs again on the next tick.
    */
   private void advanceStep() {
      if (DmkOnline.getSocialState() != 1) {
         ++this.stepIndex;
         this.subProgress = 0;
         this.subTotal = 0;
      }
   }

   private void addSubProgress(int amount) {
      this.subProgress += amount;
   }

   /**
    * Returns the sequence to its start; steps itself is kept, so the same list runs again.
    */
   public final void reset() {
      this.stepIndex = -1;
      this.subProgress = 0;
      this.subTotal = 0;
      this.waiting = false;
      this.splashDone = false;
   }

   /**
    * Whole steps give stepIndex * 100 / length, and the pack fraction adds subProgress * 100 /
    * subTotal / length, all in integer division; with 10 steps, index 3 and 12 of 30 loaded, that
    * is 30 + 40 / 10 = 34.
    */
   public final int getProgressPercent() {
      int percent;
      if (this.steps == null || this.steps.length == 0) {
         percent = 0;
      } else {
         percent = this.stepIndex * 100 / this.steps.length;
         if (this.subTotal > 0) {
            percent += this.subProgress * 100 / this.subTotal / this.steps.length;
         }
      }

      return percent;
   }

   /**
    * loadingType picks the screen: 0 shows the bar when sprite (0, 0) is loaded, 1 fills black, 2
    * shows only a splash, 3 shows the loading frame, and any other value fills white.
    */
   protected void drawProgress() {
      switch(DialogManager.getInstance().loadingType) {
         case 0:
            if (SpriteBank.isLoaded(0, 0)) {
               SpriteBank.draw(0, 0, 0, false);
               DialogManager dialogManager = DialogManager.getInstance();
               Image sprite = SpriteBank.getSprite(1, 0);
               // Frame 917 is centred horizontally with its origin 100 pixels above the bottom of
               // the screen.
               int x = (GLLib.getScreenWidth() - sprite.getFrameWidth(917)) / 2;
               int y = GLLib.getScreenHeight() - 100;
               sprite.paintFrame(917, x, y);
               // The current clip is saved so it can be restored after frame 918 is painted
               // through the narrower progress clip.
               DialogManager.savedClip[0] = GLLib.getClipX();
               DialogManager.savedClip[1] = GLLib.getClipY();
               DialogManager.savedClip[2] = GLLib.getClipWidth();
               DialogManager.savedClip[3] = GLLib.getClipHeight();
               if (17 == StringTable.getLanguage()) {
                  // Language 17 fills the bar from the right.
                  int barLeft = (int)(sprite.getFrameWidth(918) + x - dialogManager.currentState.getProgressPercent() / 100.0F * sprite.getFrameWidth(918));
                  // The clip starts inside the bar and keeps the saved width, so only its right
                  // part shows; with width 200, x 100 and 25 percent the left edge is 200 + 100 -
                  // 50 = 250, leaving the last 50 pixels visible.
                  DialogManager.progressClip[0] = barLeft;
                  DialogManager.progressClip[1] = DialogManager.savedClip[1];
                  DialogManager.progressClip[2] = DialogManager.savedClip[2];
                  DialogManager.progressClip[3] = DialogManager.savedClip[3];
                  GLLib.setClip(DialogManager.progressClip[0], DialogManager.progressClip[1], DialogManager.progressClip[2], DialogManager.progressClip[3]);
                  sprite.paintFrame(918, x, y);
                  GLLib.setClip(DialogManager.savedClip[0], DialogManager.savedClip[1], DialogManager.savedClip[2], DialogManager.savedClip[3]);
               } else {
                  DialogManager.progressClip[0] = DialogManager.savedClip[0];
                  DialogManager.progressClip[1] = DialogManager.savedClip[1];
                  // The clip's right limit grows with progress; if the saved clip starts at 0,
                  // with width 200, x 100 and 25 percent the width is 50 + 100 = 150, showing the
                  // bar's first 50 pixels.
                  DialogManager.progressClip[2] = dialogManager.currentState.getProgressPercent() * sprite.getFrameWidth(918) / 100 + x;
                  DialogManager.progressClip[3] = DialogManager.savedClip[3];
                  GLLib.setClip(DialogManager.progressClip[0], DialogManager.progressClip[1], DialogManager.progressClip[2], DialogManager.progressClip[3]);
                  sprite.paintFrame(918, x, y);
                  GLLib.setClip(DialogManager.savedClip[0], DialogManager.savedClip[1], DialogManager.savedClip[2], DialogManager.savedClip[3]);
               }

               drawLoadingLabel();
               // The game screen is drawn over the loader only when the current state is the
               // tycoon state and its first frame is done.
               if (DialogManager.getInstance().currentState == TycoonGameState.getInstance() && TycoonGameState.getInstance().isFirstFrameDone()) {
                  ScreenManager.render();
               }
            } else if (this.splashDone) {
               SpriteBank.draw(1, 1, 0, false);
               if (SpriteBank.isLoaded(0, 0)) {
                  DialogManager.getInstance();
                  DialogManager.drawLoadingFrame();
               }
            } else {
               SpriteBank.draw(0, 1, 0, true);
            }
            break;
         case 1:
            GLLib.setColor(0);
            GLLib.fillRect(0.0F, 0.0F, GLLib.getScreenWidth(), GLLib.getScreenHeight());
            break;
         case 2:
            if (this.splashDone) {
               SpriteBank.draw(1, 1, 0, false);
            } else {
               SpriteBank.draw(0, 1, 0, true);
            }
            break;
         case 3:
            if (SpriteBank.isLoaded(0, 0)) {
               SpriteBank.draw(0, 0, 0, false);
               DialogManager.getInstance();
               DialogManager.drawLoadingFrame();
               drawLoadingLabel();
               if (DialogManager.getInstance().currentState == TycoonGameState.getInstance() && TycoonGameState.getInstance().isFirstFrameDone()) {
                  ScreenManager.render();
               }
            }
            break;
         default:
            GLLib.setColor(16777215);
            GLLib.fillRect(0.0F, 0.0F, GLLib.getScreenWidth(), GLLib.getScreenHeight());
      }

   }

   /**
    * The label is drawn twice: first one pixel right and down in palette 5, then at the centre in
    * palette 0, so the second copy lies on top.
    */
   private static void drawLoadingLabel() {
      FontManager.selectFonts(1);
      FontManager.getInstance().setPalette(5);
      FontManager.getInstance().drawString(StringTable.get(190), (GLLib.getScreenWidth() >> 1) + 1, GLLib.getScreenHeight() - 44, 1, 55.0F);
      FontManager.getInstance().setPalette(0);
      FontManager.getInstance().drawString(StringTable.get(190), GLLib.getScreenWidth() >> 1, GLLib.getScreenHeight() - 45, 1, 55.0F);
   }

   public final byte getPhase() {
      return this.phase;
   }

   public final void setPhase(byte phase) {
      this.phase = phase;
   }

   /**
    * Only loadPalettes is passed on; images are always loaded, force reload is always false and
    * the chunk size is fixed at 6, whatever loadImages and forceReload say.
    */
   public final void loadSpritePack(int pack, boolean loadImages, boolean loadPalettes, boolean forceReload) {
      this.loadSprites(pack, true, loadPalettes, false, 6);
   }

   /**
    * In dialog state 1, steps must be non-null; steps 9, 10 and 12 get a five-tick delay before
    * waiting clears, and any other step clears it at once.
    */
   public void updateWaitState() {
      if (DialogManager.getInstance().isStateId(1)) {
         if (this.stepIndex < this.steps.length && this.stepIndex >= 0) {
            if (this.steps[this.stepIndex] != 9 && this.steps[this.stepIndex] != 10 && this.steps[this.stepIndex] != 12) {
               this.waiting = false;
            } else {
               this.delayTicks = 5;
            }
         }
      } else {
         this.waiting = false;
      }
   }

   /**
    * Pauses both the step sequence and the analytics audio; updateWaitState undoes the step pause.
    */
   public void pauseLoading() {
      this.waiting = true;
      Analytics.pauseAll();
   }
}
