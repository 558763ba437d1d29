/*
 * Character information popup held as layer 127. showWithParams() stores a tab index and a string
 * id and activates the layer; onEnter() then uses them to get the character type, write slot 7 of
 * sprite 7, show label 8 for types 1 and 3, set label 6's string and place portrait sprite 4
 * against sprite 3. The back key maps to command 9, which logs event 30 and deactivates the layer,
 * and onHide() sets CatalogHolder's state to 150. refreshContent() resets the layer and replays
 * onEnter().
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.city.CharacterDefinitions;

public final class InfoLayer extends GUILayer
{
   /**
    * Both fields are read only by onEnter(), so showWithParams() sets them before activating the
    * layer.
    */
   private int tabIndex;
   private int rangeEnd;

   InfoLayer(int n, short[][] array)
   {
      super(n, array);
   }

   public static InfoLayer getInstance()
   {
      return (InfoLayer)ScreenManager.getLayer(127);
   }

   /**
    * Only the back key (-1) is handled, by running command 9.
    */
   @Override
   public final boolean onKeyEvent(int key, int... args)
   {
      boolean handled;
      if(key == -1)
      {
         this.onCommand(9);
         handled = true;
      }
      else
      {
         handled = false;
      }

      return handled;
   }

   public final void showWithParams(int tabIndex, int rangeEnd)
   {
      this.tabIndex = tabIndex;
      this.rangeEnd = rangeEnd;
      this.activateLayer(true);
   }

   @Override
   public final void onCommand(int command)
   {
      switch(command)
      {
      // Command 9 closes the layer; every other command, including -1, is ignored.
      case 9:
         Analytics.trackEvent(30);
         this.activateLayer(false);
      default:
      case -1:
         return;
      }
   }

   @Override
   public final void onEnter()
   {
      Analytics.trackEvent(32);
      int[] rect = new int[]{0, 0, 0, 0};
      this.setFlag2(true);
      this.setFlag64(true);
      int type = CharacterDefinitions.getType(this.tabIndex);
      this.getSprite(7).setValueAt(7, CharacterDefinitions.getMappedId(type));
      if(type == 1 || type == 3)
      {
         TextLabel label = this.getLabel(8);
         label.setTextOnly("2");
         label.setVisible(true);
      }

      this.getLabel(6).setStringId(this.rangeEnd);
      // Sprite 3's rect in GUI space supplies the left and bottom edges the portrait is anchored
      // to.
      this.getSprite(3).getRectOnGui(rect, 0, 0);
      int left = rect[0];
      int bottom = rect[3];
      AnimatedSprite portrait = this.getSprite(4);
      int imageId = CharacterDefinitions.getHeight(this.tabIndex);
      portrait.setFrame(imageId);
      int animId = CharacterDefinitions.getOffsetX(this.tabIndex);
      portrait.setValueAt(8, animId);
      portrait.getBounds(rect);
      int right = rect[2];
      int portraitBottom = rect[3];
      // Portrait bounds are relative to its origin, so x puts its right edge 25 pixels right of
      // sprite 3's left edge and y lines up the bottoms: left 100 and a portrait right of 60 give
      // x = 65 and a right edge at 125.
      int x = left - right + 25;
      int y = bottom - portraitBottom;
      portrait.setPosition(x, y);
   }

   @Override
   public final void onHide()
   {
      CatalogHolder.instance.setState(150, -1, -1, -1, -1);
   }

   /**
    * reset() runs first, then onEnter() reapplies the character data.
    */
   @Override
   public final void refreshContent()
   {
      this.reset();
      this.onEnter();
   }
}
