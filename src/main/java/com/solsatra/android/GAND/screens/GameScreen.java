/*
 * Drives a screen layer that shows the progress of one BuildingData: a progress bar, the remaining
 * time, a gem cost to finish at once, two reward amounts and up to three output item icons. bind()
 * has to run before the layer is shown, because it stores the building that refreshInfo, onShow
 * and finishNow all read. While the building is under 100 percent and not completed, bind() also
 * switches off the quick HUD, game menu, action bar and social top bar. onShow recomputes progress
 * and closes the layer once it is done, and close() turns those four HUD parts back on. Commands
 * 11 and 14 close the layer, 15 pays gems to finish, and 20 flips between the two tabs.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.data.CatalogEntry;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestReward;

import com.solsatra.android.GAND.data.GameData;
public final class GameScreen extends GUILayer {
    /**
     * Holds 0 or 1. Button 20 flips it, but showTab draws the same widgets for either value.
     */
    private int currentTab;
    /**
     * Set by bind(). Read by every refresh, show and finish method, so those need bind() to have
     * run first.
     */
    public BuildingData building;

    GameScreen(int id, short[][] layout) {
        super(id, layout);
    }

    private static void setItemIcon(BuildingData target, AnimatedSprite icon, int itemId) {
        // Looks up the item's category through production rule 0, then adds 242 to the icon frame
        // Inventory returns for that category.
        icon.setParam(7, Inventory.getItemIconFrame(target.getRule(0).getItemCategory(itemId)) + 242);
    }

    /**
     * Slot 2 uses sprites 37/39, frame 36 and effect 40, and slot 3 uses sprites 43/45, frame 42
     * and effect 46. Any other slot number, 1 included, falls to sprites 32/34, frame 31 and
     * effect 29.
     */
    private void showItemSlot(int itemId, int slot) {
        switch (slot) {
            case 2:
                getSprite(37).setShown(true);
                getSprite(37).setParam(7, itemId);
                setItemIcon(building, getSprite(39), itemId);
                getSprite(39).setShown(true);
                getFrame(36).setShown(false);
                // Log2.tmpRect is a shared scratch rectangle. It is filled with the effect's
                // on-screen box and used right away to size the sprite.
                getEffect(40).getRectOnGui(Log2.tmpRect, 0, 0);
                getSprite(37).setAnimation(40);
                getSprite(37).fitToRect(Log2.tmpRect, true, true, true, 0);
                break;
            case 3:
                getSprite(43).setShown(true);
                getSprite(43).setParam(7, itemId);
                setItemIcon(building, getSprite(45), itemId);
                getSprite(45).setShown(true);
                getFrame(42).setShown(false);
                getEffect(46).getRectOnGui(Log2.tmpRect, 0, 0);
                getSprite(43).setAnimation(40);
                getSprite(43).fitToRect(Log2.tmpRect, true, true, true, 0);
                break;
            default:
                getSprite(32).setShown(true);
                getSprite(32).setParam(7, itemId);
                setItemIcon(building, getSprite(34), itemId);
                getSprite(34).setShown(true);
                getFrame(31).setShown(false);
                getEffect(29).getRectOnGui(Log2.tmpRect, 0, 0);
                getSprite(32).setAnimation(40);
                getSprite(32).fitToRect(Log2.tmpRect, true, true, true, 0);
                break;
        }
    }

    /**
     * Hides all three slot groups first, so an item that is no longer available does not leave a
     * stale icon behind.
     */
    private void showTab(int tab) {
        int slot = 1;
        currentTab = tab;
        getLabel(25).setShown(true);
        getLabel(21).setShown(true);
        getLabel(23).setShown(true);
        getSprite(22).setShown(true);
        getSprite(24).setShown(true);
        QuestReward production = building.getRule(0);
        getSprite(32).setShown(false);
        getSprite(34).setShown(false);
        getFrame(31).setShown(false);
        getSprite(37).setShown(false);
        getSprite(39).setShown(false);
        getFrame(36).setShown(false);
        getSprite(43).setShown(false);
        getSprite(45).setShown(false);
        getFrame(42).setShown(false);
        // each available output item takes the next free slot
        if (production != null && production.params[2] > 0 && building.getRuleFloat(1) > 0.0F && building.isRuleFlag(1)) {
            showItemSlot(production.params[2], 1);
        } else {
            // Dropping to 0 makes the next available item land in slot 1. For example, if only
            // params[3] qualifies, slot goes 0→1 and that item uses the default sprites 32/34.
            slot = 0;
        }
        if (production != null && production.params[3] > 0 && building.getRuleFloat(2) > 0.0F && building.isRuleFlag(2)) {
            int itemId = production.params[3];
            // If params[2] was shown, this becomes slot 2. If params[2] was skipped, it becomes
            // slot 1.
            slot++;
            showItemSlot(itemId, slot);
        }
        if (production != null && production.params[4] > 0 && building.getRuleFloat(3) > 0.0F && building.isRuleFlag(3)) {
            int itemId = production.params[4];
            slot++;
            showItemSlot(itemId, slot);
        }
    }

    /**
     * Calls showTab(0) first, so reopening always starts on tab 0 with the item slots redrawn.
     */
    private void refreshInfo() {
        getSprite(17).setAnimation(65);
        int type = building.slot;
        showTab(0);
        getLabel(9).setText(CharacterDefinitions.getName(type));
        AnimatedSprite preview = getSprite(27);
        preview.setSpriteId(CharacterDefinitions.getSpriteId(type));
        preview.setParam(8, CharacterDefinitions.getFrame(type));
        // The tinted sprite 26 copies the preview's position and scale. For that reason it has to
        // be set up after sprite 27 gets its sprite id and frame.
        AnimatedSprite shadow = getSprite(26);
        shadow.hasTint = true;
        shadow.setParam(6, 5);
        shadow.setParam(7, type + 3);
        shadow.setPosition((int) preview.bounds.x, (int) preview.bounds.y);
        shadow.setScale(preview.scale);
        shadow.setShown(true);
        CatalogEntry entry = GameData.getBuildingCatalog().findByType(type);
        // When the building type has no catalog entry, the price label 19 and element 18 are
        // hidden rather than left showing an old value.
        if (entry != null) {
            getLabel(19).setIntText(TimeUtil.decode(entry.price));
            getElement(19).setVisible(true);
            getElement(18).setVisible(true);
        } else {
            getElement(19).setVisible(false);
            getElement(18).setVisible(false);
        }
        getLabel(10).setText(StringTable.getString(building.id));
        QuestReward production = building.getRule(0);
        getLabel(25);
        getSprite(22);
        TextLabel extraLabel = getLabel(21);
        getSprite(24);
        TextLabel baseLabel = getLabel(23);
        // params[0] plus bonus A goes to label 23, and params[1] plus bonus B goes to label 21,
        // each through TimedEventLayer.setRewardText.
        int baseAmount = production.params[0];
        int baseBonus = production.getBonusA();
        int extraAmount = production.params[1];
        int extraBonus = production.getBonusB();
        TimedEventLayer.setRewardText(baseLabel, baseAmount, baseBonus);
        TimedEventLayer.setRewardText(extraLabel, extraAmount, extraBonus);
        if (entry != null) {
            // With a catalog entry, labels 9 and 8 are overwritten with string 32973. Its '#'
            // markers are replaced by the building name and the decoded price, in that order.
            getLabel(9).setText(StringTable.replace(StringTable.getString(32973), '#',
                    CharacterDefinitions.getName(type),
                    String.valueOf(TimeUtil.decode(GameData.getBuildingCatalog().findByType(type).price))));
            getLabel(8).setText(StringTable.replace(StringTable.getString(32973), '#',
                    CharacterDefinitions.getName(type),
                    String.valueOf(TimeUtil.decode(GameData.getBuildingCatalog().findByType(type).price))));
        }
    }

    public static GameScreen getInstance() {
        return (GameScreen) ScreenManager.getScreen(23);
    }

    public final void bind(BuildingData target, int mode) {
        // The ad hook is called only when an AdManager instance exists and reports it is
        // initialized.
        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
            AdManager.onEnterScreen();
        }
        building = target;
        // percent done, from the remaining milliseconds and the duration in seconds
        if ((int) (100L - building.getRemainingTime() / (building.getDuration() * 10)) < 100 && !building.completed) {
            QuickHud.getInstance().setButtonsEnabled(false);
            GameMenuScreen.getInstance().setButtonsEnabled(false);
            ActionBarScreen.getInstance().setActionsEnabled(false);
            TopBarSocialLayer.getInstance().setActive(false);
            // Activation and the HUD lock happen only for unfinished buildings. A building already
            // at 100 percent still gets the widget setup below, but the layer is not activated
            // here.
            setActiveWithFlag(true, true);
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
        // Only for language 17: the progress bar flashes, and the tab label, slot widgets and
        // reward widgets are laid out in one row across container 47's box.
        if (17 == StringTable.getLanguage()) {
            getProgressBar(12).setFlashing(true);
            HitBox row = getContainer(47);
            ScreenManager.layoutRow(row.getBoxX(), row.getBoxWidth(), tabLabel, getEffect(29), getImage(30), getFrame(31), getSprite(32), getImage(33), getSprite(34), getEffect(40), getImage(35), getFrame(36),
                    getSprite(37), getImage(38), getSprite(39), getEffect(46), getImage(41), getFrame(42), getSprite(43), getImage(44), getSprite(45), extraIcon, extraLabel, baseIcon, baseLabel);
        }
    }

    @Override
    public final boolean onKeyEvent(int key, int... args) {
        boolean handled;
        // Key -1 is handled exactly like pressing the close button, command 11.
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
        // Commands 11 and 14 behave the same way: Analytics.play(30), then close.
        if (buttonId != -1) {
            switch (buttonId) {
                case 11:
                    Analytics.play(30);
                    close();
                    break;
                case 14:
                    Analytics.play(30);
                    close();
                    break;
                case 15:
                    {
                        UserAge.updateUserAge();
                        finishNow();
                        break;
                    }
                case 20:
                    Analytics.play(31);
                    // The break inside this branch stops the switch from flipping back to tab 0 in
                    // the same call.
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

    public final void tryStart() { finishNow(); }

    public final void enableButtons2() { close(); }

    /**
     * Undoes the HUD lock that bind() applies, re-enabling the same four parts in the same order.
     */
    public final void close() {
        activateLayer(false);
        QuickHud.getInstance().setButtonsEnabled(true);
        GameMenuScreen.getInstance().setButtonsEnabled(true);
        ActionBarScreen.getInstance().setActionsEnabled(true);
        TopBarSocialLayer.getInstance().setActive(true);
    }

    @Override
    public final void onEnter() {
        Analytics.play(34);
        setFlag2(true);
        refreshInfo();
        // fitText runs after refreshInfo has set the text of labels 10 and 9, so it fits the final
        // strings.
        if (17 == StringTable.getLanguage()) {
            getLabel(10).fitText();
            getLabel(9).fitText();
        }
    }

    @Override
    public final void onHide() {}

    @Override
    public final void onShow() {
        ProgressBar2 progressBar = getProgressBar(12);
        // Example: duration 120 s and 60000 ms remaining gives 60000 / 1200 = 50, so percent is
        // 50. Integer division truncates, so 59999 ms gives 49, and percent shows 51.
        int percent = (int) (100L - building.getRemainingTime() / (building.getDuration() * 10));
        progressBar.setValue(percent);
        getLabel(13).setText(StringTable.formatTime(building.getRemainingTime()));
        int cost = building.getSkipCost();
        Button2 skipButton = getButton(15);
        skipButton.setText(String.valueOf(cost));
        // The skip button is enabled only while time is left, so a building with 0 ms remaining
        // cannot be paid for.
        skipButton.setEnabled(building.getRemainingTime() > 0);
        if (percent >= 100 || building.completed) {
            close();
        }
    }

    @Override
    public final void onPause() {}

    public final void onBackPressed() {
        Button2 closeButton = getButton(11);
        // Closes only if button 11 is visible and enabled and getTimer() is at least 500. A back
        // press that arrives sooner is ignored.
        if (closeButton.isVisible() && closeButton.isEnabled() && getTimer() >= 500L) {
            Analytics.play(30);
            close();
        }
    }

    public final void finishNow() {
        // The layer closes and the HUD comes back before payment, so the screen is gone whether or
        // not the gems are paid.
        close();
        // The cost is read before the pending coin and gem amounts are reset, and it is passed to
        // payGemsNoCallback.
        int cost = building.getSkipCost();
        Inventory.setPendingCoins(0);
        Inventory.setPendingGems(0);
        if (Inventory.payGemsNoCallback(cost)) {
            Analytics.play(82);
            // Read before finish(), so the value reflects the time that was skipped. For example,
            // 90500 ms becomes 90 seconds, since the division truncates.
            int secondsLeft = (int) (building.getRemainingTime() / 1000L);
            building.finish();
            if (AdManager.getInstance() != null && AdManager.isInitialized()) {
                TimeUtil.decode(GameData.getShopCatalog().findByType(building.slot).price);
                AdManager.reportBuildSkip(secondsLeft);
            }
        } else {
            // Payment failed, so the building is left unfinished and only Analytics.play(33) runs.
            Analytics.play(33);
        }
    }

    @Override
    public final void refreshContent() {
        // reset() runs before refreshInfo, so refreshInfo redraws on a layer that has just been
        // reset.
        reset();
        refreshInfo();
    }
    /** The intro city has ended (balance.CityManager): the timer screen is closed and the HUD buttons given back. */
    public final void setIntroMode(boolean intro) { if (!intro) close(); }
}
