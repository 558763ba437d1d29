/*
 * Shows the reward result of a minigame on layer 56 and credits two currency amounts derived from
 * the city's bonus count. onEnter picks a multiplier, the city level when enabled and 1 otherwise,
 * computes the two amounts and keeps them in static fields. It adds them to inventory items 1 and
 * 0 and fills labels for the enabled or disabled layout. onCommand(21), also reached by the back
 * key, closes the layer and reports the stored amounts, so it relies on onEnter having run first.
 * refreshContent rebuilds with refreshing set so the inventory is not credited twice.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.engine.Log2;

import com.solsatra.android.GAND.balance.StringTable;
public final class MinigameRewardScreen extends GUILayer {

    private boolean enabled = true;
    private boolean refreshing;
    /**
     * Static, so the amounts carry over from onEnter to onCommand and are shared by every instance
     * of this class.
     */
    private static int topAmount;
    private static int bottomAmount;

    public MinigameRewardScreen(int id, short[][] components) {
        super(id, components);
    }

    public static MinigameRewardScreen create() {
        return (MinigameRewardScreen) ScreenManager.getLayer(56);
    }

    @Override
    public final boolean onKeyEvent(int type, int... params) {
        switch (type) {
            case -1:    // KeyPressed[BACK]
                onCommand(21);
                return true;
        }
        return false;
    }

    /**
     * Stores the layout choice before activating the layer. A disabled screen clears dialogShown
     * first, though onEnter sets it back to true when it runs.
     */
    public final void setEnabled3(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            ScreenManager.dialogShown = false;
        }
        setActive(true);
    }

    @Override
    public final void onCommand(int selection) {
        switch (selection) {
            case 21:
                Analytics.trackEvent(30);
                Log2.log("EEENNNNNNNNNNNNNNNNNNNNNNNNNNND");
                setActive(false);
                ScreenManager.dialogShown = false;
                Browser.leaveScreen("Minigame");
                CityManager.getCurrentCity().currentMinigame = -1;
                // Outcome index 0 identifies this screen in the close event, and enabled is logged
                // as 1 or -1.
                CatalogHolder.instance.logEvent(149, enabled ? 1 : -1, 0, -1, -1);
                Rewards.update();
                GameEvents.refresh();
                // Reports the amounts computed by the most recent onEnter.
                AdManager.trackReward(topAmount, 0, bottomAmount, 284231, 0, 0);
                break;
        }
    }

    @Override
    public final void onEnter() {
        Analytics.trackValue(17, 2000);
        Analytics.trackEvent(34);
        ScreenManager.dialogShown = true;
        setFlag2(true);
        setFlag64(true);
        getLabel(7).setVisible(enabled);
        getLabel(10).setVisible(enabled);
        getLabel(8).setVisible(enabled);
        getLabel(11).setVisible(enabled);
        // Labels 16 to 19 make up the disabled layout and labels 7, 8, 10 and 11 the enabled one,
        // so exactly one of the two sets is visible.
        getLabel(16).setVisible(!enabled);
        getLabel(18).setVisible(!enabled);
        getLabel(17).setVisible(!enabled);
        getLabel(19).setVisible(!enabled);
        getFrame(0).setVisible(true);
        getIcon(27).setVisible(enabled);
        getIcon(26).setVisible(enabled);
        getSprite(2).setVisible(enabled);
        com.solsatra.android.GAND.city.CityManager city = CityManager.getCurrentCity();

        int diamonds;
        if (enabled) {
            int level = city.getLevel();
            TextLabel text = getLabel(6);
            text.setTextOnly(StringTable.getString(108));
            text = getLabel(10);
            text.setTextOnly(StringTable.formatNumber(city.bonusCount2));
            text = getLabel(8);
            text.setTextOnly(StringTable.getFormat(110).arg(level).build());
            text = getLabel(11);
            // Label 11 shows the bonus count times the level: 40 bonuses at level 3 show 120.
            text.setTextOnly(StringTable.formatNumber(city.bonusCount2 * level));
            getButton(21).setText(StringTable.getString(5));

            diamonds = level;
        } else {
            TextLabel text = getLabel(6);
            text.setTextOnly(StringTable.getString(109));
            text = getLabel(19);
            text.setTextOnly(StringTable.formatNumber(city.bonusCount2));
            int mBonus = city.kidCount;
            int mProg = city.capacity;
            boolean isCN = 17 == StringTable.getLanguage();
            text = getLabel(18);
            // Label 18 shows kidCount against capacity, formatted by CatalogHolder with the
            // language-17 flag.
            text.setTextOnly(CatalogHolder.formatProgress(mBonus, mProg, isCN));
            getButton(21).setText(StringTable.getString(16406));

            diamonds = 1;
        }

        // Integer arithmetic truncates at each division. With bonusCount2 200 and a multiplier of
        // 5, 1000 / 50 = 20, then 20 * 18 / 100 = 3 and 20 * 6 / 100 = 1. Any product under 50
        // gives 0 for both amounts.
        int mProd = city.bonusCount2 * diamonds / 50 * 18 / 100;
        int mAltProd = city.bonusCount2 * diamonds / 50 * 6 / 100;

        topAmount = mProd;
        bottomAmount = mAltProd;

        TextLabel label1 = getLabel(24);
        TextLabel label2 = getLabel(22);

        label1.setTextOnly(StringTable.formatNumber(mProd));
        label2.setTextOnly(StringTable.formatNumber(mAltProd));

        Analytics.trackEvent(46);
        if (!refreshing) Inventory.updateAmount(1, mProd);
        Analytics.trackEvent(40);
        if (!refreshing) Inventory.updateAmount(0, mAltProd);

        TextLabel text = getLabel(12);
        text.setTextOnly(StringTable.formatNumber(city.bestCount));
        // Label 9 is overwritten only on a new record; otherwise it keeps whatever text it already
        // had.
        if (city.newRecord) {
            text = getLabel(9);
            text.setTextOnly(StringTable.getString(112));
        }

        if (17 == StringTable.getLanguage()) {
            AnimatedSprite label22 = getSprite(25);
            AnimatedSprite cname2 = getSprite(23);
            AnimatedSprite mask = getSprite(3);
            ScreenManager.alignRight(mask.getPosXExact(), mask.getWidth(), getLabel(20), label1, label2, label22, cname2);
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(16), getLabel(18)});
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(8), getLabel(11)});
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(7), getLabel(10)});
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(17), getLabel(19)});
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(9), getLabel(12)});
            // After the alignment, label 9 takes label 17's x so the record line starts in the
            // same column.
            getLabel(9).bounds.x = getLabel(17).bounds.x;
        }

    }

    @Override
    public final void refreshContent() {
        // A rebuild does not credit the inventory again.
        refreshing = true;
        // refreshing is raised before reset and onEnter and lowered only after onEnter returns.
        reset();
        onEnter();
        refreshing = false;
    }
}
