package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.data.BuildingInfo;
import com.solsatra.android.GAND.data.CatalogEntry;
import com.google.android.gms.games.Player;
import com.solsatra.android.GAND.game.Sound;
import com.solsatra.android.GAND.game.Stats;
import com.solsatra.android.GAND.game.TextManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.util.Crypt;
import com.solsatra.android.GAND.util.Easing;
import com.solsatra.android.GAND.world.Building;
import com.solsatra.android.GAND.world.Production;

import com.solsatra.android.GAND.data.GameData;
public final class GameScreen extends GUILayer {
    private int currentTab;
    public Building building;

    GameScreen(int id, short[][] layout) {
        super(id, layout);
    }

    private static void setItemIcon(Building target, AnimatedSprite icon, int itemId) {
        // The icon frame is the category frame shifted by 242 into the icon sheet's range.
        icon.setParam(7, Player.getItemIconFrame(target.getProduction(0).getItemCategory(itemId)) + 242);
    }

    /**
     * Slots 2 and 3 use their own sprite, frame and effect ids. Any other value, including 1,
     * fills the first slot.
     */
    private void showItemSlot(int itemId, int slot) {
        switch (slot) {
            case 2:
                getSprite(37).setVisible(true);
                getSprite(37).setValueAt(7, itemId);
                setItemIcon(building, getSprite(39), itemId);
                getSprite(39).setVisible(true);
                getFrame(36).setShown(false);
                getEmitter(40).play(Easing.DEFAULT, 0, 0);
                getSprite(37).setAnimation(40);
                getSprite(37).animate(Easing.DEFAULT, true, true, true, 0);
                break;
            case 3:
                getSprite(43).setVisible(true);
                getSprite(43).setValueAt(7, itemId);
                setItemIcon(building, getSprite(45), itemId);
                getSprite(45).setVisible(true);
                getFrame(42).setShown(false);
                getEmitter(46).play(Easing.DEFAULT, 0, 0);
                getSprite(43).setAnimation(40);
                getSprite(43).animate(Easing.DEFAULT, true, true, true, 0);
                break;
            default:
                getSprite(32).setVisible(true);
                getSprite(32).setValueAt(7, itemId);
                setItemIcon(building, getSprite(34), itemId);
                getSprite(34).setVisible(true);
                getFrame(31).setShown(false);
                getEmitter(29).play(Easing.DEFAULT, 0, 0);
                getSprite(32).setAnimation(40);
                getSprite(32).animate(Easing.DEFAULT, true, true, true, 0);
                break;
        }
    }

    private void showTab(int tab) {
        int slot = 1;
        currentTab = tab;
        getLabel(25).setVisible(true);
        getLabel(21).setVisible(true);
        getLabel(23).setVisible(true);
        getSprite(22).setVisible(true);
        getSprite(24).setVisible(true);
        Production production = building.getProduction(0);
        // All three slots are hidden first so that slots left over from a previous tab or building
        // do not stay visible.
        getSprite(32).setVisible(false);
        getSprite(34).setVisible(false);
        getFrame(31).setShown(false);
        getSprite(37).setVisible(false);
        getSprite(39).setVisible(false);
        getFrame(36).setShown(false);
        getSprite(43).setVisible(false);
        getSprite(45).setVisible(false);
        getFrame(42).setShown(false);
        // each available output item takes the next free slot
        if (production != null && production.amounts[2] > 0 && building.getOutputRate(1) > 0.0F && building.isOutputUnlocked(1)) {
            showItemSlot(production.amounts[2], 1);
        } else {
            slot = 0;
        }
        if (production != null && production.amounts[3] > 0 && building.getOutputRate(2) > 0.0F && building.isOutputUnlocked(2)) {
            int itemId = production.amounts[3];
            slot++;
            showItemSlot(itemId, slot);
        }
        if (production != null && production.amounts[4] > 0 && building.getOutputRate(3) > 0.0F && building.isOutputUnlocked(3)) {
            int itemId = production.amounts[4];
            slot++;
            showItemSlot(itemId, slot);
        }
    }

    private void refreshInfo() {
        getSprite(17).setAnimation(65);
        int type = building.typeId;
        showTab(0);
        getLabel(9).setText(BuildingInfo.getName(type));
        AnimatedSprite preview = getSprite(27);
        preview.setSpriteId(BuildingInfo.getSpriteId(type));
        preview.setParam(8, BuildingInfo.getFrame(type));
        AnimatedSprite shadow = getSprite(26);
        shadow.drawMode = 8;
        shadow.setValueAt(6, 5);
        shadow.setValueAt(7, type + 3);
        shadow.setPosition((int) preview.bounds.x, (int) preview.bounds.y);
        shadow.setTransform(preview.transform);
        shadow.setVisible(true);
        CatalogEntry entry = GameData.getBuildingCatalog().findByType(type);
        // A building with no catalog entry hides the price label and its companion element instead
        // of showing a price.
        if (entry != null) {
            getLabel(19).setValue(Crypt.decode(entry.price));
        } else {
            getElement(19).setVisible(false);
            getElement(18).setVisible(false);
        }
        getLabel(10).setText(TextManager.getString(building.nameId));
        Production production = building.getProduction(0);
        getLabel(25);
        getSprite(22);
        TextLabel extraLabel = getLabel(21);
        getSprite(24);
        TextLabel baseLabel = getLabel(23);
        // This assumes getProduction(0) is non-null here, unlike showTab(), which checks for null.
        int baseAmount = production.amounts[0];
        int baseBonus = production.getBaseBonus();
        int extraAmount = production.amounts[1];
        int extraBonus = production.getExtraBonus();
        TextHelper.setAmountText(baseLabel, baseAmount, baseBonus);
        TextHelper.setAmountText(extraLabel, extraAmount, extraBonus);
        // When a catalog entry exists, both title labels switch to a template with '#' replaced by
        // the name and the decoded price. This overwrites the plain name set above.
        if (entry != null) {
            getLabel(9).setText(TextManager.replace(TextManager.getString(32973), '#',
                    BuildingInfo.getName(type),
                    String.valueOf(Crypt.decode(GameData.getBuildingCatalog().findByType(type).price))));
            getLabel(8).setText(TextManager.replace(TextManager.getString(32973), '#',
                    BuildingInfo.getName(type),
                    String.valueOf(Crypt.decode(GameData.getBuildingCatalog().findByType(type).price))));
        }
    }

    public static GameScreen getInstance() {
        return (GameScreen) ScreenManager.getLayer(23);
    }

    public final void show(Building target, int mode) {
        if (Analytics.getInstance() != null && Analytics.isInitialized()) {
            Analytics.logScreenOpened();
        }
        building = target;
        // percent done, from the remaining milliseconds and the duration in seconds
        if ((int) (100L - building.getRemainingTime() / (building.getDuration() * 10)) < 100 && !building.completed) {
            HudScreen.getInstance().setControlsEnabled(false);
            HudScreen.getInstance().setToolbarEnabled(false);
            HudScreen.getInstance().setCurrencyBarEnabled(false);
            HudScreen.getInstance().setXpBarEnabled(false);
            // The HUD is only locked and the screen only opened while the timer is still running.
            // A finished building gets the widget setup below without being shown.
            open(true, true);
            if (mode == 1) {
                bringToFront();
            }
        }
        getButton(2).setEnabled(false);
        TextLabel tabLabel = getLabel(25);
        AnimatedSprite extraIcon = getSprite(22);
        TextLabel extraLabel = getLabel(21);
        AnimatedSprite baseIcon = getSprite(24);
        TextLabel baseLabel = getLabel(23);
        Widget[] rewardWidgets = {extraIcon, extraLabel, baseIcon, baseLabel};
        // For language 17, the reward and slot widgets are laid out again in one row across
        // container 47, and the progress bar is animated.
        if (17 == TextManager.getLanguage()) {
            getProgressBar(12).setAnimated(true);
            Widget row = getHitBox(47);
            ScreenManager.layoutRow(row.getLeft(), row.getWidth(), tabLabel, getEmitter(29), getImage(30), getFrame(31), getSprite(32), getImage(33), getSprite(34), getEmitter(40), getImage(35), getFrame(36),
                    getSprite(37), getImage(38), getSprite(39), getEmitter(46), getImage(41), getFrame(42), getSprite(43), getImage(44), getSprite(45), extraIcon, extraLabel, baseIcon, baseLabel);
        }
    }

    @Override
    public final boolean onKeyEvent(int key, int... args) {
        boolean handled;
        // Key -1 acts like pressing the close button.
        if (key == -1) {
            onCommand(11);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public final void onCommand(int buttonId) {
        if (buttonId != -1) {
            switch (buttonId) {
                case 11:
                    Sound.play(30);
                    close();
                    break;
                case 14:
                    Sound.play(30);
                    close();
                    break;
                case 15:
                    {
                        Stats.onSkipPressed();
                        finishNow();
                        break;
                    }
                case 20:
                    Sound.play(31);
                    // Button 20 toggles between tab 0 and tab 1. Any other tab value is left as it
                    // is.
                    if (currentTab == 0) {
                        showTab(1);
                        break;
                    }
                    if (currentTab == 1) {
                        showTab(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onCommandExtra(int buttonId) {}

    public final void close() {
        activateLayer(false);
        HudScreen.getInstance().setControlsEnabled(true);
        HudScreen.getInstance().setToolbarEnabled(true);
        HudScreen.getInstance().setCurrencyBarEnabled(true);
        HudScreen.getInstance().setXpBarEnabled(true);
    }

    @Override
    public final void onEnter() {
        Sound.play(34);
        setFlag2(true);
        refreshInfo();
        // Language 17 shrinks the title texts to fit the labels.
        if (17 == TextManager.getLanguage()) {
            getLabel(10).fitText();
            getLabel(9).fitText();
        }
    }

    @Override
    public final void onHide() {}

    @Override
    public final void onShow() {
        ProgressBar2 progressBar = getProgressBar(12);
        // This is the same percent formula as in show(), so the bar and the auto-close test agree
        // with the open test. Reaching 100 or a completed building closes the screen on the next
        // update.
        int percent = (int) (100L - building.getRemainingTime() / (building.getDuration() * 10));
        progressBar.setProgress(percent);
        getLabel(13).setText(TextManager.formatTime(building.getRemainingTime()));
        int cost = building.getSkipCost();
        Button2 skipButton = getButton(15);
        skipButton.setText(String.valueOf(cost));
        skipButton.setEnabled(building.skippable);
        if (percent >= 100 || building.completed) {
            close();
        }
    }

    @Override
    public final void onPause() {}

    public final void onBackPressed() {
        Button2 closeButton = getButton(11);
        // This ignores back presses during the first 500 ms after opening, so a press that opened
        // the screen cannot close it at once.
        if (closeButton.isVisible() && closeButton.isEnabled() && getTimer() >= 500L) {
            Sound.play(30);
            close();
        }
    }

    /**
     * The screen is closed before payment, so it closes whether or not the spend succeeds. Pending
     * coin and cash rewards are cleared first.
     */
    public final void finishNow() {
        close();
        int cost = building.getSkipCost();
        Player.setCoinsToAdd(0);
        Player.setCashToAdd(0);
        if (Player.spendCash(cost)) {
            Sound.play(82);
            // Seconds left are read before finish(), because finish() may reset the remaining time
            // that analytics reports.
            int secondsLeft = (int) (building.remainingMillis / 1000L);
            building.finish();
            if (Analytics.getInstance() != null && Analytics.isInitialized()) {
                // The result of this decode is discarded. The lookup assumes the shop catalog
                // holds an entry for this type, otherwise it would throw.
                Crypt.decode(GameData.getShopCatalog().findByType(building.typeId).price);
                Analytics.logSkip(secondsLeft, building);
            }
        } else {
            Sound.play(33);
        }
    }

    @Override
    public final void refreshContent() {
        // On reload the widgets are reset before being refilled from the current building.
        reset();
        refreshInfo();
    }
}
