/*
 * Gift claim layer. onEnter fills its labels with the gift count, amount and cash from Bonuses and
 * picks one of two label layouts, depending on whether a gift timer exists. It then claims the
 * gift and saves it. onShow rewrites the timer label whenever a timer exists. onGiftReceived is
 * the entry point that activates the layer. Key -1 and command 18 both close it and notify
 * DmkOnline.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.social.Browser;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class GiftScreen extends GUILayer
{
  GiftScreen(int layerType, short[][] elementsDesc)
  {
    super(layerType, elementsDesc);
  }

  public static GiftScreen getInstance() {
    return (GiftScreen)ScreenManager.getLayer(151);
  }

  @Override
  public final boolean onKeyEvent(int key, int... args) {
    boolean handled = false;
    // Only key -1 is consumed; it goes through the same close command 18 as the button. All other
    // keys return false.
    if (key == -1) {
      onCommand(18);
      handled = true;
    }

    return handled;
  }

  @Override
  public final void onCommand(int command) {
    switch (command)
    {
      case 18:
        Analytics.logEvent(30);
        activateLayer(false);
        DmkOnline.onGiftScreenClosed();
        break;
    }
  }

  @Override
  public final void onEnter()
  {
    Analytics.logEvent(32);

    setFlag2(true);
    setFlag64(false);

    getTextLabel(12).setIntText(Bonuses.getGiftCount());

    TextLabel localTextLabel1 = getTextLabel(11);
    TextLabel localTextLabel2 = getTextLabel(10);
    TextLabel localTextLabel3 = getTextLabel(15);
    TextLabel localTextLabel4 = getTextLabel(14);
    TextLabel localTextLabel5 = getTextLabel(17);

    // The amount is inserted as an int into template 33000. The cash is formatted first by
    // formatNumber and inserted as a string into template 16513.
    int i = Bonuses.getGiftAmount();

    localTextLabel4.setTextOnly(StringTable.getTemplate(33000).addInt(i).build());
    int j = Bonuses.getGiftCash();
    String str = StringTable.formatNumber(j);
    getTextLabel(13).setTextOnly(StringTable.getTemplate(16513).addString(str).build());

    AnimatedSprite localAnimatedSprite1 = getSprite(20);
    AnimatedSprite localAnimatedSprite2 = getSprite(19);

    localAnimatedSprite1.setVisible(true);
    localAnimatedSprite2.setVisible(true);

    // The two layouts exclude each other. With a timer, labels 11, 10, 15 and 14 are shown and
    // label 17 is hidden; without one, only label 17 is shown.
    if (Bonuses.hasGiftTimer())
    {
      localTextLabel1.setVisible(true);
      localTextLabel2.setVisible(true);
      localTextLabel3.setVisible(true);
      localTextLabel4.setVisible(true);
      localTextLabel5.setVisible(false);
    }
    else
    {
      localTextLabel1.setVisible(false);
      localTextLabel2.setVisible(false);
      localTextLabel3.setVisible(false);
      localTextLabel4.setVisible(false);
      localTextLabel5.setVisible(true);
    }

    // The claim runs after every label is filled, so the screen shows the count and amounts read
    // before claiming. The gift state is saved right after the claim.
    Bonuses.claimGift();
    Bonuses.saveGifts();

    getButton(3).setVisible(true);
    getButton(2).setVisible(true);
    getButton(4).setVisible(true);

    // Language 17 uses a right-aligned layout
    if (StringTable.getLanguage() == 17) {
      // Each span runs from the left label's x to the right edge of its partner. For example,
      // label 14 at x=100 and label 15 at x=150 with maxWidth 80 give a width of 130.
      ScreenManager.alignRight(localTextLabel4.getX(), localTextLabel3.getX() + localTextLabel3.getMaxWidth() - localTextLabel4.getX(), new GuiElement[] { localTextLabel4, localTextLabel3 });




      ScreenManager.alignRight(localTextLabel2.getX(), localTextLabel1.getX() + localTextLabel1.getMaxWidth() - localTextLabel2.getX(), new GuiElement[] { localTextLabel2, localTextLabel1 });
    }
  }

  @Override
  public final void onHide()
  {
  }

  @Override
  public final void onShow() {
    if (Bonuses.hasGiftTimer()) {
      // Only label 11 is rewritten here. Without a timer it stays hidden, as onEnter left it.
      getTextLabel(11).setTextOnly(Bonuses.getGiftTimerText());
    }
  }

  public final void onGiftReceived() {
    activateLayer(true);

    Browser.logEvent("Gift_Received");
  }
}
