/*
 * Detail view of the four bonus reward tiers. onEnter fills two value labels per tier from
 * Bonuses, and in language 17 right-aligns the columns. Key -1 and command 28 both close this
 * layer and return to RewardScreen2 through its reopen. refreshContent rebuilds the view by
 * resetting, refilling and activating.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;

import com.solsatra.android.GAND.balance.StringTable;
public final class RewardDetailScreen extends GUILayer
{
  RewardDetailScreen(int paramInt, short[][] paramArrayOfShort)
  {
    super(paramInt, paramArrayOfShort);
  }

  @Override
  public final boolean onKeyEvent(int paramInt, int... paramArrayOfInt) {
    boolean bool = false;
    // Only key -1 is consumed, through the close command 28; other keys return false.
    if (paramInt == -1) {
      onCommand(28);
      bool = true;
    }

    return bool;
  }

  @Override
  public final void onCommand(int paramInt) {
    switch (paramInt)
    {
      case 28:
        Analytics.logEvent(30);
        activateLayer(false);
        RewardScreen2.getInstance().reopen();
        break;
    }
  }

  @Override
  public final void onEnter()
  {
    setFlag2(true);
    setFlag64(true);

    // Rows use labels 6/7 for tier 0, 12/13 for tier 1, 18/19 for tier 2 and 24/25 for tier 3.
    // Tier 2 XP and tier 3 coins and gems are shown as differences from an earlier tier. For
    // example, tier-2 XP 500 minus tier-0 XP 200 shows 300. These match the figures
    // RewardScreen2.showTier uses.
    getTextLabel(6).setTextOnly(StringTable.getTemplate(32981).addInt(Bonuses.getCoinReward(0)).build());
    getTextLabel(7).setTextOnly(StringTable.getTemplate(32983).addInt(Bonuses.getXpReward(0)).build());

    getTextLabel(12).setTextOnly(StringTable.getTemplate(32986).addInt(Bonuses.getXpBonus(1)).build());
    getTextLabel(13).setTextOnly(StringTable.getTemplate(32988).addInt(Bonuses.getGemReward(1)).build());

    getTextLabel(18).setTextOnly(StringTable.getTemplate(32983).addInt(Bonuses.getXpReward(2) - Bonuses.getXpReward(0)).build());
    getTextLabel(19).setTextOnly(StringTable.getTemplate(32985).addInt(Bonuses.getItemReward(2)).build());

    getTextLabel(24).setTextOnly(StringTable.getTemplate(32981).addInt(Bonuses.getCoinReward(3) - Bonuses.getCoinReward(0)).build());
    getTextLabel(25).setTextOnly(StringTable.getTemplate(32988).addInt(Bonuses.getGemReward(3) - Bonuses.getGemReward(2)).build());

    // Language 17 uses a right-aligned layout
    if (StringTable.getLanguage() == 17)
    {
      AnimatedSprite localAnimatedSprite = getSprite(2);

      // Every column group uses sprite 2's x and width as its alignment span. Panels, headers,
      // icon sprites and the two value columns are aligned as separate groups.
      ScreenManager.alignRight(localAnimatedSprite.bounds.x, localAnimatedSprite.getWidth(), new GuiElement[] { getPanel(4), getPanel(10), getPanel(16), getPanel(22) });
      ScreenManager.alignRight(localAnimatedSprite.bounds.x, localAnimatedSprite.getWidth(), new GuiElement[] { getTextLabel(5), getTextLabel(11), getTextLabel(17), getTextLabel(23) });
      ScreenManager.alignRight(localAnimatedSprite.bounds.x, localAnimatedSprite.getWidth(), new GuiElement[] { getSprite(8), getSprite(9), getSprite(15), getSprite(14), getSprite(20), getSprite(21), getSprite(26), getSprite(27) });

      // This opacity change happens only in the language 17 branch.
      getSprite(21).setOpacity(50);

      ScreenManager.alignRight(localAnimatedSprite.bounds.x, localAnimatedSprite.getWidth(), new GuiElement[] { getTextLabel(6), getTextLabel(12), getTextLabel(18), getTextLabel(24) });
      ScreenManager.alignRight(localAnimatedSprite.bounds.x, localAnimatedSprite.getWidth(), new GuiElement[] { getTextLabel(7), getTextLabel(13), getTextLabel(19), getTextLabel(25) });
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
    // Resetting first lets onEnter write into fresh elements before the layer is activated again.
    reset();
    onEnter();
    activateLayer(true);
  }
}
