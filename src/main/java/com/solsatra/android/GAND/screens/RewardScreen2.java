/*
 * Reward progress screen for four bonus tiers. reopen and refreshContent activate it, rotate three
 * progress sprites from the current tier and progress, and fill the detail panel through showTier.
 * Commands 27 to 30 pick a tier. Command 31 closes the screen, or reopens it when inactive, and
 * may continue a pending intro dialog. Command 32 switches to RewardDetailScreen. onEnter hides
 * HUD layer 1 after recording its visibility, and onHide restores it.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.camera.Camera;

import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
public final class RewardScreen2 extends GUILayer
{
  /**
   * Written in onEnter and read back in onHide, so the HUD returns to the state it had before this
   * screen opened.
   */
  private boolean hudWasVisible;
  /**
   * Tier whose details were last shown. refreshContent shows it again; it stays -1 until showTier
   * has run.
   */
  private int selectedTier = -1;

  RewardScreen2(int id, short[][] layerContent)
  {
    super(id, layerContent);
  }

  /**
   * kind selects the icon frame, value slot 7 and the text template. Callers pass 0 for coin
   * rewards, 1 and 2 for XP values, 3 for gems and 4 for items. Kinds 1 and 2 share a branch, and
   * any other kind falls to the default.
   */
  private static void setupReward(AnimatedSprite icon, TextLabel label, int amount, int kind) {
    switch (kind)
    {
      case 1:
      case 2:
        icon.setFrame(1);
        icon.setValueAt(7, 178);
        label.setTextOnly(StringTable.getTemplate(16511).addInt(amount).build());
        break;
      case 3:
        icon.setFrame(1);
        icon.setValueAt(7, 27);
        label.setTextOnly(StringTable.getTemplate(16448).addInt(amount).build());
        break;
      case 4:
        icon.setFrame(3);
        icon.setValueAt(7, 7);
        label.setTextOnly(StringTable.getTemplate(16511).addInt(amount).build());
        break;
      default:
        icon.setFrame(1);
        icon.setValueAt(7, 177);
        label.setTextOnly(StringTable.getTemplate(16513).addInt(amount).build());
    }
  }

  private void showTier(int tier)
  {
    TextLabel titleLabel = getTextLabel(10);
    TextLabel missingLabel = getTextLabel(11);

    this.selectedTier = tier;
    int currentTier = Bonuses.getCurrentTier();
    // For example, a threshold of 1000 with 650 points gives 350. Once points pass the threshold
    // the value turns negative, and the label is hidden.
    int missingPoints = Bonuses.getTierThreshold(tier) - Bonuses.getPoints();
    String missingText = StringTable.formatNumber(missingPoints);
    // The missing points are only shown for tiers not reached yet
    missingLabel.setVisible((currentTier < tier) && (missingPoints > 0));
    switch (tier)
    {
      case 0:
        titleLabel.setTextOnly(StringTable.getString(33048));

        setupReward(getSprite(14), getTextLabel(15), Bonuses.getCoinReward(0), 0);
        setupReward(getSprite(16), getTextLabel(17), Bonuses.getXpReward(0), 1);

        missingLabel.setTextOnly(StringTable.getTemplate(33052).addString(missingText).build());
        break;
      case 1:
        titleLabel.setTextOnly(StringTable.getString(33049));

        setupReward(getSprite(14), getTextLabel(15), Bonuses.getXpBonus(1), 2);
        setupReward(getSprite(16), getTextLabel(17), Bonuses.getGemReward(1), 3);

        missingLabel.setTextOnly(StringTable.getTemplate(33052).addString(missingText).build());
        break;
      case 2:
        titleLabel.setTextOnly(StringTable.getString(33050));

        // Tiers 2 and 3 show increments over earlier tiers, with the same subtractions
        // RewardDetailScreen uses.
        setupReward(getSprite(14), getTextLabel(15), Bonuses.getXpReward(2) - Bonuses.getXpReward(0), 1);

        setupReward(getSprite(16), getTextLabel(17), Bonuses.getItemReward(2), 4);

        missingLabel.setTextOnly(StringTable.getTemplate(33052).addString(missingText).build());
        break;
      case 3:
        titleLabel.setTextOnly(StringTable.getString(33051));

        setupReward(getSprite(14), getTextLabel(15), Bonuses.getCoinReward(3) - Bonuses.getCoinReward(0), 0);

        setupReward(getSprite(16), getTextLabel(17), Bonuses.getGemReward(3) - Bonuses.getGemReward(2), 3);

        missingLabel.setTextOnly(StringTable.getTemplate(33052).addString(missingText).build());
        break;
    }
  }

  public static RewardScreen2 getInstance()
  {
    return (RewardScreen2)ScreenManager.getLayer(149);
  }

  private void layoutTiers() {
    AnimatedSprite localAnimatedSprite1 = getSprite(5);
    AnimatedSprite localAnimatedSprite2 = getSprite(4);
    AnimatedSprite localAnimatedSprite3 = getSprite(3);

    // Rotations come from integer arithmetic before they are stored as floats. With progress 50,
    // tier 0 gives -1650/100+33 = 17, tier 1 gives -20+175 = 155, and tier 2 gives -19+128 = 109.
    int i = Bonuses.getCurrentTier();
    int j = Bonuses.getTierProgress();

    // Sprites for tiers already passed are fixed at 0 and 135, and sprites not yet reached sit at
    // 33. Tier 3 ignores progress. Any other tier value leaves the sprites unchanged.
    switch (i) {
      case 0:
        localAnimatedSprite1.setVisible(true);
        localAnimatedSprite2.setVisible(false);
        localAnimatedSprite3.setVisible(false);
        localAnimatedSprite1.rotation = ((j * -33 / 100) + 33);
        localAnimatedSprite2.rotation = 33.0F;
        localAnimatedSprite3.rotation = 33.0F;
        break;
      case 1:
        localAnimatedSprite1.setVisible(true);
        localAnimatedSprite2.setVisible(true);
        localAnimatedSprite3.setVisible(false);

        int k = j * -40 / 100 + 175;
        localAnimatedSprite1.rotation = 0.0F;
        localAnimatedSprite2.rotation = k;
        localAnimatedSprite3.rotation = 33.0F;
        break;
      case 2:
        localAnimatedSprite1.setVisible(true);
        localAnimatedSprite2.setVisible(true);
        localAnimatedSprite3.setVisible(true);

        int m = j * -38 / 100 + 128;
        localAnimatedSprite1.rotation = 0.0F;
        localAnimatedSprite2.rotation = 135.0F;
        localAnimatedSprite3.rotation = m;
        break;
      case 3:
        localAnimatedSprite1.setVisible(true);
        localAnimatedSprite2.setVisible(true);
        localAnimatedSprite3.setVisible(true);

        localAnimatedSprite1.rotation = 0.0F;
        localAnimatedSprite2.rotation = 135.0F;
        localAnimatedSprite3.rotation = 90.0F;
    }
  }

  @Override
  public final boolean onKeyEvent(int key, int... args)
  {
    boolean handled = false;
    // Only key -1 is consumed, through command 31; other keys return false.
    if (key == -1) {
      onCommand(31);
      handled = true;
    }

    return handled;
  }

  @Override
  public final void onCommand(int command)
  {
    switch (command)
    {
      case 27:
        Analytics.logEvent(35);
        showTier(0);
        break;
      case 28:
        Analytics.logEvent(35);
        showTier(1);
        break;
      case 29:
        Analytics.logEvent(35);
        showTier(2);
        break;
      case 30:
        Analytics.logEvent(35);
        showTier(3);
        break;
      case 31:
        // If the screen is active, it closes. When the profile has a pending reward intro, dialogs
        // are dismissed and cleared, horizontal camera scrolling is enabled, dialog group 26272 is
        // shown if it exists, and the flag is cleared. If the screen is inactive, command 31
        // reopens it instead.
        if (isActive()) {
          activateLayer(false);
          PlayerProfile profile = PlayerProfile.getInstance();
          if (profile.rewardIntroPending) {
            DialogManager.getInstance().dismiss();
            DialogManager.getInstance().clear();
            Camera camera = CityManager.getCityOrPending().camera;
            Camera.setCanScrollX(true);
            int i = PopupDialog.indexOfDialog(26272);
            if (i != -1)
              PopupDialog.getInstance().showDialogGroup(i);
            else {
              Log2.info("WTF");
            }
            profile.clearRewardIntro();
          }
        } else {
          reopen();
        }

        break;
      case 32:
        ((RewardDetailScreen)ScreenManager.getLayer(150)).activateLayer(true);
        // The detail screen is activated before this one hides. Its close command calls reopen to
        // come back here.
        activateLayer(false);
        Analytics.logEvent(34);
    }
  }

  @Override
  public final void onEnter()
  {
    setFlag2(true);
    setFlag64(true);

    // Visibility is recorded before the HUD is hidden, so onHide can restore it.
    hudWasVisible = ((GameMenuScreen)ScreenManager.getLayer(1)).isVisible();
    ((GameMenuScreen)ScreenManager.getLayer(1)).setVisible(false);
  }

  @Override
  public final void onHide()
  {
    Analytics.logEvent(30);

    ((GameMenuScreen)ScreenManager.getLayer(1)).setVisible(hudWasVisible);
  }

  @Override
  public final void onShow() {
    // Splits HUD value 3 into nine decimal digits, most significant in label 18. For example,
    // 123456789 puts 1 in label 18 and 9 in label 26. Higher digits are dropped: 1234567890 shows
    // 2 in label 18.
    int i = ((GameMenuScreen)ScreenManager.getLayer(1)).currentValues[3];

    getTextLabel(18).setIntText(i / 100000000 % 10);
    getTextLabel(19).setIntText(i / 10000000 % 10);
    getTextLabel(20).setIntText(i / 1000000 % 10);

    getTextLabel(21).setIntText(i / 100000 % 10);
    getTextLabel(22).setIntText(i / 10000 % 10);
    getTextLabel(23).setIntText(i / 1000 % 10);

    getTextLabel(24).setIntText(i / 100 % 10);
    getTextLabel(25).setIntText(i / 10 % 10);
    getTextLabel(26).setIntText(i % 10);
  }

  /**
   * The order is activate, lay out the tier sprites, show the current tier, then notify AdManager.
   */
  public final void reopen() {
    activateLayer(true);
    layoutTiers();
    showTier(Bonuses.getCurrentTier());

    AdManager.onScreenShown();
  }

  @Override
  public final void refreshContent()
  {
    // Uses selectedTier rather than the current tier, so the tier the player picked survives a
    // refresh.
    reset();
    onEnter();
    activateLayer(true);
    layoutTiers();
    showTier(this.selectedTier);
  }
}
