/*
 * Shows the win result of a minigame on layer 98 and credits the city's production. onEnter fills
 * labels with the cured count against its goal, the elapsed time, the time multiplier when
 * enabled, and the two production rates. It adds those rates to inventory items 1 and 0 and
 * right-aligns label pairs for language code 17. onCommand(17), also reached by the back key,
 * closes the layer, clears the current minigame and reports the rates read again from the city.
 * refreshContent reruns onEnter with refreshing set, so the rebuild skips the credit.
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
public final class MinigameWinScreen extends GUILayer {

    public MinigameWinScreen(int id, short[][] components) {
        super(id, components);
    }

    public static MinigameWinScreen create() {
        return (MinigameWinScreen) ScreenManager.getLayer(98);
    }

    @Override
    public final boolean onKeyEvent(int type, int... params) {
        switch(type) {
            case -1:    // KeyPressed[BACK]
                onCommand(17);
                return true;
        }
        return false;
    }

    private boolean enabled = true;

    private boolean refreshing = false;

    /**
     * Sets the layout choice and activates the layer. A disabled screen also clears dialogShown,
     * which onEnter sets back to true.
     */
    public final void setEnabled2(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            ScreenManager.dialogShown = false;
        }
        setActive(true);
    }

    @Override
    public final void onCommand(int selection) {
        switch (selection) {
            case 17:
                com.solsatra.android.GAND.city.CityManager city = CityManager.getCurrentCity();
                Analytics.trackEvent(30);
                Log2.log("EEENNNNNNNNNNNNNNNNNNNNNNNNNNND");
                setActive(false);
                ScreenManager.dialogShown = false;
                Browser.leaveScreen("Minigame");
                CityManager.getCurrentCity().currentMinigame = -1;
                // Outcome index 1 marks a win in the close event, and enabled is logged as 1 or
                // -1.
                CatalogHolder.instance.logEvent(149, enabled ? 1 : -1, 1, -1, -1);
                Rewards.update();
                GameEvents.refresh();
                AdManager.trackReward(city.getProductionRate(), 0, city.getAltProductionRate(), 284229, 0, 0);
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
        // Unlike the other result screens, these six labels show in both layouts; only icons 22
        // and 23 and sprite 2 follow enabled.
        getLabel(8).setVisible(true);
        getLabel(12).setVisible(true);
        getLabel(10).setVisible(true);
        getLabel(14).setVisible(true);
        getLabel(9).setVisible(true);
        getLabel(13).setVisible(true);
        getFrame(0).setVisible(true);
        getIcon(23).setVisible(enabled);
        getIcon(22).setVisible(enabled);
        getSprite(2).setVisible(enabled);
        com.solsatra.android.GAND.city.CityManager city = CityManager.getCurrentCity();

        int mBonus = city.curedCount;
        int mProg = city.cureGoal;
        boolean isCN = 17 == StringTable.getLanguage();
        // Label 12 shows curedCount against cureGoal, with the language-17 flag passed to the
        // formatter.
        getLabel(12).setTextOnly(CatalogHolder.formatProgress(mBonus, mProg, isCN));

        getLabel(14).setTextOnly(StringTable.formatTime(city.elapsed));
        if (enabled) {
            int mTime = city.getTimeMultiplier();
            TextLabel text = getLabel(7);
            text.setTextOnly(StringTable.getString(108));
            text = getLabel(15);
            text.setTextOnly("x" + StringTable.formatNumber(mTime));
            getButton(17).setText(StringTable.getString(5));
        } else {
            TextLabel text = getLabel(7);
            text.setTextOnly(StringTable.getString(109));
            getButton(17).setText(StringTable.getString(16406));
        }

        // Label 13 repeats the production rate that label 20 also shows.
        getLabel(13).setTextOnly(StringTable.formatNumber(city.getProductionRate()));

        int mProd = city.getProductionRate();
        int mAltProd = city.getAltProductionRate();

        TextLabel label1 = getLabel(20);
        TextLabel label2 = getLabel(18);

        label1.setTextOnly(StringTable.formatNumber(mProd));
        label2.setTextOnly(StringTable.formatNumber(mAltProd));

        Analytics.trackEvent(46);
        // Inventory is credited on entry only; a refreshContent rebuild does not credit again.
        if (!refreshing) Inventory.updateAmount(1, mProd);
        Analytics.trackEvent(40);
        if (!refreshing) Inventory.updateAmount(0, mAltProd);

        if (17 == StringTable.getLanguage()) {
            AnimatedSprite label22 = getSprite(21);
            AnimatedSprite cname2 = getSprite(19);
            AnimatedSprite mask = getSprite(3);
            ScreenManager.alignRight(mask.getPosXExact(), mask.getWidth(), getLabel(16), label1, label2, label22, cname2);
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(8), getLabel(12)});
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(9), getLabel(13)});
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(10), getLabel(14)});
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(11), getLabel(15)});
        }
    }

    @Override
    public final void refreshContent() {
        reset();
        // refreshing is raised after reset, and the finally block lowers it even if onEnter
        // throws, so a failed rebuild cannot make later entries skip the inventory credit.
        refreshing = true;
        try {
            onEnter();
        } finally {
            refreshing = false;
        }
    }
}
