/*
 * Shows the lose result of a minigame on layer 101 and credits its rewards. onEnter fills labels
 * from the current city: a count of lanes of the target type, the magic multiplier and roar tier
 * when enabled, and two production amounts. It adds those amounts to inventory items 1 and 0 and
 * right-aligns label columns for language code 17. refreshContent reruns onEnter with refreshing
 * set, so the rebuild skips the inventory credit. The back key and button 14 both end in
 * onCommand(14), which closes the layer, clears the current minigame and reports the outcome.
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
public final class MinigameLoseScreen extends GUILayer {

    /**
     * Vertical offsets passed through Log2.scale and added to row positions in the disabled
     * layout: 50 for the production rows and 70 for the lane-count row.
     */
    private static int smallShift = Log2.scale(50);
    private static int largeShift = Log2.scale(70);
    /**
     * True only while refreshContent runs, so that onEnter does not credit the inventory a second
     * time.
     */
    private boolean refreshing;
    /**
     * Public, with no setter in this class. When false, onEnter hides the multiplier and tier
     * rows, uses string 109 for the title and string 16406 for the button, and the close event
     * logs -1 instead of 1.
     */
    public boolean enabled = true;

    static {
        Log2.scaleWidth(130);
    }

    public MinigameLoseScreen(int id, short[][] components) {
        super(id, components);
    }

    public static MinigameLoseScreen create() {
        return (MinigameLoseScreen) ScreenManager.getLayer(101);
    }

    @Override
    public final boolean onKeyEvent(int type, int... params) {
        switch (type) {
            // Back goes through the same close path as button 14, so both exits report the same
            // analytics and reward.
            case -1:    // KeyPressed[BACK]
                onCommand(14);
                return true;
        }
        return false;
    }

    @Override
    public final void onCommand(int selection) {
        switch (selection) {
            case 14:
                // The reward amounts are read from the city again here rather than kept from
                // onEnter. They match what was credited only if the city's production has not
                // changed since entry.
                com.solsatra.android.GAND.city.CityManager city = CityManager.getCurrentCity();
                Analytics.trackEvent(30);
                Log2.log("EEENNNNNNNNNNNNNNNNNNNNNNNNNNND");
                setActive(false);
                ScreenManager.dialogShown = false;
                Browser.leaveScreen("Minigame");
                CityManager.getCurrentCity().currentMinigame = -1;
                // Event 149 logs the close with 1 or -1 for enabled. The third argument is 2 here,
                // 1 on the win screen and 0 on the reward screen.
                CatalogHolder.instance.logEvent(149, enabled ? 1 : -1, 2, -1, -1);
                Rewards.update();
                GameEvents.refresh();
                AdManager.trackReward(city.getMagicProduction(), 0, city.getMagicProductionAlt(), 284230, 0, 0);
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
        getLabel(7).setVisible(true);
        getLabel(10).setVisible(true);
        getLabel(8).setVisible(enabled);
        getLabel(11).setVisible(enabled);
        getLabel(9).setVisible(enabled);
        getLabel(12).setVisible(enabled);
        getFrame(0).setVisible(true);
        getIcon(20).setVisible(enabled);
        getIcon(19).setVisible(enabled);
        getSprite(2).setVisible(enabled);
        getSprite(5).setVisible(enabled);
        com.solsatra.android.GAND.city.CityManager city = CityManager.getCurrentCity();
        TextLabel text = getLabel(10);
        int laneCount = city.laneTypes.length;
        int mRoars = 0;
        // Counts the lanes whose type equals the static target type. For laneTypes {T, A, T}, with
        // T the target, this gives 2, which label 10 shows.
        for (int i = 0; i < laneCount; ++i) {
            if (city.laneTypes[i] == com.solsatra.android.GAND.city.CityManager.targetType) {
                mRoars++;
            }
        }
        text.setTextOnly(StringTable.formatNumber(mRoars));

        if (enabled) {
            int mTime = city.getMagicMultiplier();
            text = getLabel(6);
            text.setTextOnly(StringTable.getString(108));
            text = getLabel(12);
            text.setTextOnly("x" + StringTable.formatNumber(mTime));
            int tier = city.getRoarLevel();
            text = getLabel(11);
            text.setTextOnly(StringTable.getString(tier));
            text.setValueAt(9, city.getRoarTier());
            getButton(14).setText(StringTable.getString(5));
        } else {
            text = getLabel(6);
            text.setTextOnly(StringTable.getString(109));
            // shift texts :(((

            getSprite(4).bounds.y += smallShift;
            getLabel(13).bounds.y += smallShift;
            getSprite(18).bounds.y += smallShift;
            getLabel(17).bounds.y += smallShift;
            getSprite(16).bounds.y += smallShift;
            getLabel(15).bounds.y += smallShift;

            // The lane-count row, made of sprite 5 and labels 7 and 10, moves by the larger
            // offset, below the production rows moved above.
            getSprite(5).bounds.y += largeShift;
            getLabel(7).bounds.y += largeShift;
            getLabel(10).bounds.y += largeShift;
            getButton(14).setText(StringTable.getString(16406));
        }
        int mProd = city.getMagicProduction();
        int mAltProd = city.getMagicProductionAlt();

        TextLabel label1 = getLabel(17);
        TextLabel label2 = getLabel(15);

        label1.setTextOnly(StringTable.formatNumber(mProd));
        label2.setTextOnly(StringTable.formatNumber(mAltProd));

        Analytics.trackEvent(46);
        // Credits inventory on entry only, not when refreshContent rebuilds the screen.
        if (!refreshing) Inventory.updateAmount(1, mProd);
        Analytics.trackEvent(40);
        if (!refreshing) Inventory.updateAmount(0, mAltProd);

        // For language code 17, each group of labels is right-aligned inside the horizontal span
        // of mask sprite 3, from its exact x position across its width.
        if (17 == StringTable.getLanguage()) {
            AnimatedSprite label22 = getSprite(18);
            AnimatedSprite cname2 = getSprite(16);
            AnimatedSprite mask = getSprite(3);
            ScreenManager.alignRight(mask.getPosXExact(), mask.getWidth(), getLabel(13), label1, label2, label22, cname2);
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(7), getLabel(10)});
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(8), getLabel(11)});
            ScreenManager.alignRightTexts(mask.getPosXExact(), mask.getWidth(), new TextLabel[]{getLabel(9), getLabel(12)});
        }
    }

    @Override
    public final void refreshContent() {
        // A rebuild does not credit the inventory again.
        refreshing = true;
        // refreshing is raised before reset and lowered only after onEnter returns.
        reset();
        onEnter();
        refreshing = false;
    }
}
