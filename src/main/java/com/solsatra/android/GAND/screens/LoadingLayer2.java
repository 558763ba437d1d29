/*
 * Shows a tutorial message box on layer 61. The text and anchor image follow the current city's
 * tutorial step, and one indicator sprite per step is made visible. show() and showSimple() fill
 * the text, take a rectangle from an image and pass it to layoutBox, which fits the box, text,
 * retry and corner sprites to it. Step 2 also starts a countdown that onShow spends by frame delta
 * and that fires the city's tutorial trigger 2 once it runs out. refreshContent re-runs show().
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.wrapper.AppPaths;

import com.solsatra.android.GAND.balance.StringTable;
public final class LoadingLayer2 extends GUILayer {

   /**
    * These margins are scaled once, when the class is initialized, and are not recomputed
    * afterwards.
    */
   private static int marginSmall = Log2.scaleX(15);
   private static int marginLarge = Log2.scaleX(30);
   private static int marginTop = Log2.scaleY(25);
   private static int maxWaitTime = 3000;
   private String loadingText = "";
   private int remainingWait = 0;


   LoadingLayer2(int id, short[][] data) {
      super(id, data);
   }

   /**
    * rect holds left, top, right and bottom. For 100, 50, 400, 250 with a margin of 15, the box is
    * 300 by 200, the text starts at x 115 with maxWidth 270 and is 160 high (200 - 30 - 10).
    */
   private static void layoutBox(int[] rect) {
      int left = rect[0];
      int top = rect[1];
      int right = rect[2];
      int bottom = rect[3];
      int width = rect[2] - rect[0];
      int height = rect[3] - rect[1];
      AnimatedSprite box = getInstance().getSprite(0);
      box.setPosition(left, top);
      box.setSrcWidth(width);
      box.setSrcHeight(height);
      int textX = (int)(box.bounds.x + marginSmall);
      int textWidth = width - (marginSmall << 1);
      int textHeight = height - (marginSmall << 1) - 10;
      TextLabel label = getInstance().getText(1);
      label.setPosition(textX, marginSmall + top);
      label.setMaxWidth(textWidth);
      label.setHeight(textHeight);
      label.setMode(9);
      label.setAlign(4);
      // The retry sprite is anchored from the bottom-right corner of the rectangle rather than
      // from the box sprite.
      getInstance().getSprite(14).setPosition(right - marginLarge, bottom - marginTop);
      AnimatedSprite corner = getInstance().getSprite(13);
      // The corner sprite follows the box sprite's own bounds and size, which were set just above.
      corner.bounds.x = box.bounds.x + box.getWidth() - Log2.scaleX(18);
      corner.bounds.y = box.bounds.y + box.getHeight() - Log2.scaleY(20);
      corner.setVisible(true);
   }

   public static void hide() {
      getInstance().activateLayer(false);
   }

   public static void show() {
      getInstance().activateLayer(true);
      int step = CityManager.getCurrentCity().tutorialStep;
      // The string id is the tutorial step offset by 118, so step 0 reads string 118 and step 3
      // reads string 121.
      getInstance().loadingText = StringTable.getString(step + 118);
      Log2.log("Showing Loading Layer with text: " + getInstance().loadingText);
      getInstance().getText(1).setTextOnly(getInstance().loadingText);
      int[] rect = new int[]{0, 0, 0, 0};
      // A step outside 0 to 3 leaves rect at all zeros and keeps the current visibility of sprites
      // 8 to 12.
      switch(step) {
      case 0:
         getInstance().getImage(2).getRectOnGui(rect, 0, 0);
         getInstance().getSprite(8).setVisible(true);
         getInstance().getSprite(9).setVisible(false);
         getInstance().getSprite(10).setVisible(false);
         getInstance().getSprite(11).setVisible(false);
         getInstance().getSprite(12).setVisible(false);
         break;
      case 1:
         getInstance().getImage(3).getRectOnGui(rect, 0, 0);
         getInstance().getSprite(8).setVisible(false);
         getInstance().getSprite(9).setVisible(true);
         getInstance().getSprite(10).setVisible(false);
         getInstance().getSprite(11).setVisible(false);
         getInstance().getSprite(12).setVisible(false);
         break;
      case 2:
         getInstance().getImage(4).getRectOnGui(rect, 0, 0);
         // Only step 2 arms the countdown; onShow then spends it and fires the tutorial trigger.
         getInstance().remainingWait = maxWaitTime;
         getInstance().getSprite(8).setVisible(false);
         getInstance().getSprite(9).setVisible(false);
         getInstance().getSprite(10).setVisible(true);
         getInstance().getSprite(11).setVisible(true);
         getInstance().getSprite(12).setVisible(false);
         break;
      case 3:
         getInstance().getImage(6).getRectOnGui(rect, 0, 0);
         getInstance().getSprite(8).setVisible(false);
         getInstance().getSprite(9).setVisible(false);
         getInstance().getSprite(10).setVisible(false);
         getInstance().getSprite(11).setVisible(false);
         getInstance().getSprite(12).setVisible(false);
      }

      layoutBox(rect);
   }

   /**
    * The sprite is made visible and hidden again within the same call, so only the animation
    * restart carries over.
    */
   public static void pressRetry() {
      getInstance().getSprite(14).restartAnimation();
      getInstance().getSprite(14).setVisible(true);
      Analytics.track(96);
      getInstance().getSprite(14).setVisible(false);
   }

   public static LoadingLayer2 getInstance() {
      return (LoadingLayer2)ScreenManager.getLayer(61);
   }

   /**
    * Unlike show(), this uses fixed string 122 and image 7, shows only sprite 12 and does not
    * touch the countdown.
    */
   public static void showSimple() {
      getInstance().activateLayer(true);
      getInstance().loadingText = "" + StringTable.getString(122);
      Log2.log("Showing Loading Layer with text: " + getInstance().loadingText);
      getInstance().getText(1).setTextOnly(getInstance().loadingText);
      int[] rect = new int[]{0, 0, 0, 0};
      getInstance().getImage(7).getRectOnGui(rect, 0, 0);
      getInstance().getSprite(8).setVisible(false);
      getInstance().getSprite(9).setVisible(false);
      getInstance().getSprite(10).setVisible(false);
      getInstance().getSprite(11).setVisible(false);
      getInstance().getSprite(12).setVisible(true);
      layoutBox(rect);
   }

   @Override
   public final void onEnter() {
      // Converts the cutout inset from base-width units to screen pixels. With a screen 1920 wide,
      // a base width of 960 and an inset of 20, the shift is 40.
      float shift = (float)GLLib.getScreenWidth() / AppPaths.getBaseWidth() * AppPaths.cutoutInset;
      // Each entry subtracts the shift from the current x positions of the text and images 2 to 7.
      this.getText(1).bounds.x -= shift;
      this.getImage(2).bounds.x -= shift;
      this.getImage(3).bounds.x -= shift;
      this.getImage(4).bounds.x -= shift;
      this.getImage(5).bounds.x -= shift;
      this.getImage(6).bounds.x -= shift;
      this.getImage(7).bounds.x -= shift;
      ScreenManager.dialogShown = true;
   }

   @Override
   public final void onExit() {
      com.solsatra.android.GAND.city.CityManager city = CityManager.getCurrentCity();
      // When flagMode6 is set, every non-null slot entity is reactivated as the layer closes;
      // empty slots are skipped.
      if(city.flagMode6) {
         Pedestrian[] slots = city.slots;

         for(int i = 0; i < slots.length; ++i) {
            if(slots[i] != null) {
               city.activateEntity(slots[i]);
            }
         }
      }

   }

   @Override
   public final void onShow() {
      super.onShow();
      // Only a positive countdown is spent. From 3000 at a 16 ms delta it runs out after 188
      // frames.
      if(this.remainingWait > 0) {
         this.remainingWait -= FrameTimer.getDelta();
         if(this.remainingWait <= 0) {
            // Clamping to zero stops the countdown, so trigger 2 fires once per arming.
            this.remainingWait = 0;
            CityManager.getCurrentCity().onTutorialTrigger(2);
         }
      }

   }

   @Override
   public final void refreshContent() {
      show();
   }
}
