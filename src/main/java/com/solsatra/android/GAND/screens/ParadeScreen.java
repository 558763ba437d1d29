/*
 * Runs a GUI layer for one character building that switches between two views. Buttons 4 and 3 are
 * toggled opposite each other: one view is a slot panel rebuilt by refresh, layoutMenu and
 * populateSlots from LevelManager's items and level, and the other is a three-row reward table
 * filled by refreshState. openWithProfile stores the building on LevelManager and then calls
 * refresh. onCommand sends button presses to a view switch, a boost start (button 17) or a
 * character refresh (button 88). onEnter pauses the city map and the QuickHud timer and autoplay,
 * onHide resumes them, and static helpers point the dialog manager at widgets of the instance
 * registered as layer 121.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.Friend;
import com.solsatra.android.GAND.social.SavedInventory;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
/**
 * Every widget is reached by a numeric id through the inherited getters, and the same id names the
 * same widget in every method: 20–24 are the slot text labels, 25–29 the slot frames, 33–41 (odd)
 * the level frames, 34–42 (even) the level labels and 50–54 the avatars, for slots 1 to 5.
 */
public final class ParadeScreen extends GUILayer {
    ParadeScreen(int roomId, short[][] tiles) {
        super(roomId, tiles);
    }

    /**
     * The avatar is hidden first and shown again only after setCredentials succeeds, so a friend
     * without an avatar source stays hidden. Any exception, including the NullPointerException
     * from a null friend, is caught and printed, which also leaves the avatar hidden.
     */
    private static void applyCredentials(FacebookAvatar avatar, Friend friend) {
        avatar.setVisible(false);
        try {
            if (friend.getAvatarSource() != null) {
                avatar.setCredentials(friend.getCredentials());
                Log2.log("PARADE", "Trying to set as loaded credentials: " + friend.getCredentials());
                avatar.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one occupied slot: the frame is unlocked, the label gets the item's name, the level
     * label gets the cost factor with a plus sign, and the avatar follows the friend that
     * DmkOnline returns for the item. populateSlots calls this with 1-based slot numbers.
     */
    private void populateSlot(SavedInventory item, int slot) {
        Friend friend = DmkOnline.getFriend(item);
        AnimatedSprite levelFrame;
        AnimatedSprite nameFrame;
        TextLabel levelLabel;
        TextLabel nameLabel;
        FacebookAvatar avatar;
        // Slot n maps to avatar 49+n, name label 19+n, name frame 24+n, level frame 31+2n and
        // level label 32+2n. For example, slot 3 uses avatar 52, label 22, frame 27, level frame
        // 37 and level label 38.
        switch (slot) {
            case 1:
                avatar = getAvatar(50);
                nameLabel = getLabel(20);
                levelLabel = getLabel(34);
                nameFrame = getSprite(25);
                levelFrame = getSprite(33);
                break;
            case 2:
                avatar = getAvatar(51);
                nameLabel = getLabel(21);
                levelLabel = getLabel(36);
                nameFrame = getSprite(26);
                levelFrame = getSprite(35);
                break;
            case 3:
                avatar = getAvatar(52);
                nameLabel = getLabel(22);
                levelLabel = getLabel(38);
                nameFrame = getSprite(27);
                levelFrame = getSprite(37);
                break;
            case 4:
                avatar = getAvatar(53);
                nameLabel = getLabel(23);
                levelLabel = getLabel(40);
                nameFrame = getSprite(28);
                levelFrame = getSprite(39);
                break;
            case 5:
                avatar = getAvatar(54);
                nameLabel = getLabel(24);
                levelLabel = getLabel(42);
                nameFrame = getSprite(29);
                levelFrame = getSprite(41);
                break;
            default:
                levelFrame = null;
                nameFrame = null;
                levelLabel = null;
                nameLabel = null;
                avatar = null;
                break;
        }
        // A slot outside 1–5 leaves every widget null, so the first call here throws
        // NullPointerException. Callers must pass 1 to 5.
        nameFrame.setLocked(false);
        nameFrame.setVisible(true);
        applyCredentials(avatar, friend);
        nameLabel.setVisible(true);
        nameLabel.setTextAndLayout(item.itemName, false, true, true);
        levelLabel.setVisible(true);
        // For language code 17 the plus sign follows the number, and otherwise it comes first. A
        // cost factor of 4 gives "4+" or "+4".
        levelLabel.setTextOnly(17 == StringTable.getLanguage()
                ? LevelManager.getCostFactor() + "+"
                : "+" + LevelManager.getCostFactor());
        levelFrame.setVisible(true);
    }

    /**
     * Rebuilds the slot view: counters are updated, the avatars are hidden, the toggles are set
     * for this view, and then layoutMenu redraws the panel. skipReset is passed through and only
     * affects which buttons layoutMenu enables.
     */
    private void refresh(boolean skipReset) {
        updateCounters();
        for (int slot = 1; slot <= 5; slot++) {
            hideSlot(slot);
        }
        configureToggles();
        layoutMenu(skipReset);
    }

    /**
     * Hides avatar 49+slot. It has no default branch, so a slot outside 1–5 leaves avatar null and
     * throws on the next line.
     */
    private void hideSlot(int slot) {
        FacebookAvatar avatar = null;
        switch (slot) {
            case 1:
                avatar = getAvatar(50);
                break;
            case 2:
                avatar = getAvatar(51);
                break;
            case 3:
                avatar = getAvatar(52);
                break;
            case 4:
                avatar = getAvatar(53);
                break;
            case 5:
                avatar = getAvatar(54);
                break;
        }
        avatar.setVisible(false);
    }

    /**
     * Marks button 4 as the active toggle and button 3 as the inactive one. refreshState applies
     * the mirror image. Toggle state changes only for enabled buttons, while value 20 is written
     * whatever the enabled state.
     */
    private void configureToggles() {
        Button2 toggle1 = getButton(4);
        Button2 toggle2 = getButton(3);
        if (toggle1.isEnabled()) {
            toggle1.setToggled(true);
        }
        if (toggle2.isEnabled()) {
            toggle2.setToggled(false);
        }
        // Value 20 is 3 on the active toggle and 0 on the inactive one. refreshState and onEnter
        // use the same pair.
        getButton(4).setValueAt(20, 3);
        getButton(3).setValueAt(20, 0);
    }

    /**
     * Resets the five slots and then fills the occupied ones. Frames 25–27 are always shown, while
     * frame 28 needs character level 1 or more and frame 29 needs level 2. Every frame starts
     * locked and every name and level widget starts hidden, and populateSlot then unlocks and
     * reveals the slots that hold an item.
     */
    private void populateSlots() {
        AnimatedSprite sprite25 = getSprite(25);
        AnimatedSprite sprite26 = getSprite(26);
        AnimatedSprite sprite27 = getSprite(27);
        AnimatedSprite sprite28 = getSprite(28);
        AnimatedSprite sprite29 = getSprite(29);

        TextLabel label20 = getLabel(20);
        TextLabel label21 = getLabel(21);
        TextLabel label22 = getLabel(22);
        TextLabel label23 = getLabel(23);
        TextLabel label24 = getLabel(24);

        AnimatedSprite sprite33 = getSprite(33);
        AnimatedSprite sprite35 = getSprite(35);
        AnimatedSprite sprite37 = getSprite(37);
        AnimatedSprite sprite39 = getSprite(39);
        AnimatedSprite sprite41 = getSprite(41);

        TextLabel label34 = getLabel(34);
        TextLabel label36 = getLabel(36);
        TextLabel label38 = getLabel(38);
        TextLabel label40 = getLabel(40);
        TextLabel label42 = getLabel(42);

        AnimatedSprite sprite44 = getSprite(44);
        TextLabel label45 = getLabel(45);
        AnimatedSprite sprite46 = getSprite(46);
        AnimatedSprite sprite47 = getSprite(47);
        TextLabel label48 = getLabel(48);
        AnimatedSprite sprite49 = getSprite(49);

        sprite25.setVisible(true);
        sprite26.setVisible(true);
        sprite27.setVisible(true);
        // Worked levels: level 0 shows three frames, level 1 shows four, and level 2 shows all
        // five.
        sprite28.setVisible(LevelManager.getCharacterLevel() > 0);
        sprite29.setVisible(LevelManager.getCharacterLevel() > 1);

        sprite25.setLocked(true);
        sprite26.setLocked(true);
        sprite27.setLocked(true);
        sprite28.setLocked(true);
        sprite29.setLocked(true);

        label20.setVisible(false);
        label21.setVisible(false);
        label22.setVisible(false);
        label23.setVisible(false);
        label24.setVisible(false);

        sprite33.setVisible(false);
        sprite35.setVisible(false);
        sprite37.setVisible(false);
        sprite39.setVisible(false);
        sprite41.setVisible(false);

        label34.setVisible(false);
        label36.setVisible(false);
        label38.setVisible(false);
        label40.setVisible(false);
        label42.setVisible(false);

        // Indicators 44–46 show while frame 28 is hidden, and 47–49 show while frame 29 is hidden.
        // Their labels read 2 and 3, so at level 0 both groups are visible and at level 2 neither
        // is.
        sprite44.setVisible(LevelManager.getCharacterLevel() <= 0);
        label45.setVisible(LevelManager.getCharacterLevel() <= 0);
        sprite46.setVisible(LevelManager.getCharacterLevel() <= 0);
        sprite47.setVisible(LevelManager.getCharacterLevel() < 2);
        label48.setVisible(LevelManager.getCharacterLevel() < 2);
        sprite49.setVisible(LevelManager.getCharacterLevel() < 2);

        label45.setIntText(2);
        label48.setIntText(3);
        sprite44.setLocked(true);
        sprite47.setLocked(true);

        // Item i fills slot i+1, so getItemCount() above 5 would reach populateSlot's default
        // branch and throw. A null item skips its slot, leaving it locked with its labels hidden.
        int count = LevelManager.getItemCount();
        for (int i = 0; i < count; i++) {
            SavedInventory item = LevelManager.getItem(i);
            if (item != null) {
                populateSlot(item, i + 1);
            }
        }
    }

    /**
     * Hides every widget from 57 to 92, which together make up the reward table that refreshState
     * shows. layoutMenu calls this before it draws the slot view.
     */
    private void hideAllEntries() {
        BlendSprite darkBlend1 = getBlendSprite(57);
        BlendSprite lightBlend1 = getBlendSprite(58);
        AnimatedSprite rowBackground1 = getSprite(59);
        AnimatedSprite col1 = getSprite(60);
        TextLabel t1 = getLabel(61);
        AnimatedSprite col2 = getSprite(62);
        TextLabel t2 = getLabel(63);
        AnimatedSprite col3 = getSprite(64);
        TextLabel t3 = getLabel(65);

        AnimatedSprite col4 = getSprite(67);
        AnimatedSprite col5 = getSprite(70);
        TextLabel t4 = getLabel(68);
        AnimatedSprite col5_dup = getSprite(69);
        TextLabel t5 = getLabel(71);
        AnimatedSprite col6 = getSprite(72);
        TextLabel t6 = getLabel(73);
        AnimatedSprite col7 = getSprite(74);

        AnimatedSprite col8 = getSprite(77);
        TextLabel t7 = getLabel(75);
        AnimatedSprite col9 = getSprite(76);
        TextLabel t8 = getLabel(78);
        AnimatedSprite col10 = getSprite(79);
        TextLabel t9 = getLabel(80);

        TextLabel t10 = getLabel(66);
        AnimatedSprite col11 = getSprite(81);
        AnimatedSprite col12 = getSprite(82);
        AnimatedSprite col13 = getSprite(83);
        AnimatedSprite col14 = getSprite(84);
        AnimatedSprite col15 = getSprite(85);

        BlendSprite darkBlend2 = getBlendSprite(86);
        BlendSprite lightBlend2 = getBlendSprite(87);
        Button2 button88 = getButton(88);
        AnimatedSprite col16 = getSprite(89);
        TextLabel t11 = getLabel(90);
        TextLabel t12 = getLabel(91);
        TextLabel t13 = getLabel(92);

        darkBlend1.setVisible(false);
        lightBlend1.setVisible(false);
        rowBackground1.setVisible(false);
        col1.setVisible(false);
        t1.setVisible(false);
        col2.setVisible(false);
        t2.setVisible(false);
        col3.setVisible(false);
        t3.setVisible(false);
        col4.setVisible(false);
        col5.setVisible(false);
        t4.setVisible(false);
        col5_dup.setVisible(false);
        t5.setVisible(false);
        col6.setVisible(false);
        t6.setVisible(false);
        col7.setVisible(false);
        col8.setVisible(false);
        t7.setVisible(false);
        col9.setVisible(false);
        t8.setVisible(false);
        col10.setVisible(false);
        t9.setVisible(false);
        t10.setVisible(false);
        col11.setVisible(false);
        col12.setVisible(false);
        col13.setVisible(false);
        col14.setVisible(false);
        col15.setVisible(false);
        darkBlend2.setVisible(false);
        lightBlend2.setVisible(false);
        button88.setVisible(false);
        col16.setVisible(false);
        t11.setVisible(false);
        t12.setVisible(false);
        t13.setVisible(false);
    }

    /**
     * These three entry points only forward to the popup helpers below.
     */
    public static void buildArmy() { showStartPopup(); }
    public static void upgradeArmy() { showWarningPopup(); }
    public final void showTroops() { showRewardPopup(); }
    public static void showStartPopup() {
        // The layer registered under id 121 is cast to ParadeScreen, so any other layer type there
        // throws ClassCastException. The dialog is pointed at slot frame 25.
        GUILayer screen = (ParadeScreen) ScreenManager.getLayer(121);
        DialogManager.getInstance().pointAt(screen, screen.getSprite(25), null, 0, true, false);
        DialogManager.getInstance().setActive(true);
    }

    public static void showWarningPopup() {
        GUILayer screen = (ParadeScreen) ScreenManager.getLayer(121);
        // Same as showStartPopup, but aimed at sprite 12 with the extended pointAt overload and
        // arguments 2, 50.0f and 0.0f.
        DialogManager.getInstance().pointAt(screen, screen.getSprite(12), null, 0, true, false, 2, 50.0f, 0.0f);
        DialogManager.getInstance().setActive(true);
    }

    public static ParadeScreen getInstance() {
        return (ParadeScreen) ScreenManager.getLayer(121);
    }

    /**
     * Label 7 shows the character level plus one, so level 0 displays 1. Button 3 is enabled only
     * when no boost is running and the tutorial is off, and it is visible only when the current or
     * pending city allows building. Button 2 is disabled while the tutorial is active.
     */
    private void updateCounters() {
        getLabel(7).setIntText(LevelManager.getCharacterLevel() + 1);

        Button2 button3 = getButton(3);
        button3.setEnabled(!LevelManager.isBoosted() && !PlayerProfile.getInstance().tutorialActive);
        button3.setVisible(CityManager.getCityOrPending().canBuild);

        getButton(2).setEnabled(!PlayerProfile.getInstance().tutorialActive);
    }

    /**
     * Switches to the reward table view. It hides the avatars, the main panel widgets and every
     * slot widget, shows all of 57–92, and then fills the three rows, one per character level 0–2,
     * from LevelManager and Inventory.
     */
    private void refreshState() {
        updateCounters();
        for (int slot = 1; slot <= 5; slot++) {
            hideSlot(slot);
        }

        // Mirror of configureToggles: button 3 becomes active and button 4 inactive, and value 20
        // swaps accordingly.
        Button2 button4 = getButton(4);
        Button2 button3 = getButton(3);
        if (button4.isEnabled()) {
            button4.setToggled(false);
        }
        if (button3.isEnabled()) {
            button3.setToggled(true);
        }

        getButton(3).setValueAt(20, 3);
        getButton(4).setValueAt(20, 0);

        AnimatedSprite sprite8 = getSprite(8);
        TextLabel label9 = getLabel(9);
        AnimatedSprite sprite10 = getSprite(10);
        TextLabel label11 = getLabel(11);
        AnimatedSprite sprite12 = getSprite(12);
        AnimatedSprite sprite13 = getSprite(13);
        TextLabel label14 = getLabel(14);
        TextLabel label15 = getLabel(15);
        Button2 button17 = getButton(17);
        TextLabel label19 = getLabel(19);
        AnimatedSprite sprite30 = getSprite(30);
        TextLabel label32 = getLabel(32);
        AnimatedSprite sprite31 = getSprite(31);

        // These are the same panel widgets that layoutMenu shows, hidden here so that only the
        // table is visible.
        sprite8.setVisible(false);
        label9.setVisible(false);
        sprite10.setVisible(false);
        label11.setVisible(false);
        sprite12.setVisible(false);
        sprite13.setVisible(false);
        label14.setVisible(false);
        label15.setVisible(false);
        button17.setVisible(false);
        label19.setVisible(false);
        sprite30.setVisible(false);
        label32.setVisible(false);
        sprite31.setVisible(false);

        AnimatedSprite sprite25 = getSprite(25);
        AnimatedSprite sprite26 = getSprite(26);
        AnimatedSprite sprite27 = getSprite(27);
        AnimatedSprite sprite28 = getSprite(28);
        AnimatedSprite sprite29 = getSprite(29);
        TextLabel label20 = getLabel(20);
        TextLabel label21 = getLabel(21);
        TextLabel label22 = getLabel(22);
        TextLabel label23 = getLabel(23);
        TextLabel label24 = getLabel(24);
        AnimatedSprite sprite33 = getSprite(33);
        AnimatedSprite sprite35 = getSprite(35);
        AnimatedSprite sprite37 = getSprite(37);
        AnimatedSprite sprite39 = getSprite(39);
        AnimatedSprite sprite41 = getSprite(41);
        TextLabel label34 = getLabel(34);
        TextLabel label36 = getLabel(36);
        TextLabel label38 = getLabel(38);
        TextLabel label40 = getLabel(40);
        TextLabel label42 = getLabel(42);
        AnimatedSprite sprite44 = getSprite(44);
        TextLabel label45 = getLabel(45);
        AnimatedSprite sprite46 = getSprite(46);
        AnimatedSprite sprite47 = getSprite(47);
        TextLabel label48 = getLabel(48);
        AnimatedSprite sprite49 = getSprite(49);

        sprite25.setVisible(false);
        sprite26.setVisible(false);
        sprite27.setVisible(false);
        sprite28.setVisible(false);
        sprite29.setVisible(false);
        label20.setVisible(false);
        label21.setVisible(false);
        label22.setVisible(false);
        label23.setVisible(false);
        label24.setVisible(false);
        sprite33.setVisible(false);
        sprite35.setVisible(false);
        sprite37.setVisible(false);
        sprite39.setVisible(false);
        sprite41.setVisible(false);
        label34.setVisible(false);
        label36.setVisible(false);
        label38.setVisible(false);
        label40.setVisible(false);
        label42.setVisible(false);
        sprite44.setVisible(false);
        label45.setVisible(false);
        sprite46.setVisible(false);
        sprite47.setVisible(false);
        label48.setVisible(false);
        sprite49.setVisible(false);

        BlendSprite darkBlend1 = getBlendSprite(57);
        BlendSprite lightBlend1 = getBlendSprite(58);
        AnimatedSprite rowBackground1 = getSprite(59);
        AnimatedSprite col1 = getSprite(60);
        TextLabel t1 = getLabel(61);
        AnimatedSprite col2 = getSprite(62);
        TextLabel t2 = getLabel(63);
        AnimatedSprite col3 = getSprite(64);
        TextLabel t3 = getLabel(65);
        AnimatedSprite col4 = getSprite(67);
        AnimatedSprite col5 = getSprite(70);
        TextLabel t4 = getLabel(68);
        AnimatedSprite col5_dup = getSprite(69);
        TextLabel t5 = getLabel(71);
        AnimatedSprite col6 = getSprite(72);
        TextLabel t6 = getLabel(73);
        AnimatedSprite col7 = getSprite(74);
        AnimatedSprite col8 = getSprite(77);
        TextLabel t7 = getLabel(75);
        AnimatedSprite col9 = getSprite(76);
        TextLabel t8 = getLabel(78);
        AnimatedSprite col10 = getSprite(79);
        TextLabel t9 = getLabel(80);
        TextLabel t10 = getLabel(66);
        AnimatedSprite col11 = getSprite(81);
        AnimatedSprite col12 = getSprite(82);
        AnimatedSprite col13 = getSprite(83);
        AnimatedSprite col14 = getSprite(84);
        AnimatedSprite col15 = getSprite(85);
        BlendSprite darkBlend2 = getBlendSprite(86);
        BlendSprite lightBlend2 = getBlendSprite(87);
        Button2 button88 = getButton(88);
        AnimatedSprite col16 = getSprite(89);
        TextLabel t11 = getLabel(90);
        TextLabel t12 = getLabel(91);
        TextLabel t13 = getLabel(92);

        darkBlend1.setVisible(true);
        lightBlend1.setVisible(true);
        rowBackground1.setVisible(true);
        col1.setVisible(true);
        t1.setVisible(true);
        col2.setVisible(true);
        t2.setVisible(true);
        col3.setVisible(true);
        t3.setVisible(true);
        col4.setVisible(true);
        col5.setVisible(true);
        t4.setVisible(true);
        col5_dup.setVisible(true);
        t5.setVisible(true);
        col6.setVisible(true);
        t6.setVisible(true);
        col7.setVisible(true);
        col8.setVisible(true);
        t7.setVisible(true);
        col9.setVisible(true);
        t8.setVisible(true);
        col10.setVisible(true);
        t9.setVisible(true);
        t10.setVisible(true);
        col11.setVisible(true);
        col12.setVisible(true);
        col13.setVisible(true);
        col14.setVisible(true);
        col15.setVisible(true);
        darkBlend2.setVisible(true);
        lightBlend2.setVisible(true);
        button88.setVisible(true);
        col16.setVisible(true);
        t11.setVisible(true);
        t12.setVisible(true);
        t13.setVisible(true);

        // All three rows read from this one building: getRewardItemId(row) picks the item whose
        // Inventory count appears in the third column.
        CityBuilding building = LevelManager.fetchCharacter();
        int level = LevelManager.getCharacterLevel();
        boolean belowMax = level < 2;

        // Labels 90–92 carry the row numbers, which are one higher than the level index each row
        // describes.
        t11.setTextOnly("1");
        t12.setTextOnly("2");
        t13.setTextOnly("3");

        // The row of the current level gets a different alignment
        int align0 = level == 0 ? 3 : 2;
        // Row 0: string 16512 with its '#' token replaced by the formatted reward base for level
        // 0, then the reward amount, then the inventory count of the row's reward item. Rows 1 and
        // 2 repeat this with indices 1 and 2 and labels t4–t6 and t7–t9.
        String rewardBase0 = StringTable.formatNumber(LevelManager.getRewardBase(0));
        String rewardTitle0 = StringTable.replaceTokens(StringTable.getString(16512), '#', rewardBase0);
        String rewardAmount0 = StringTable.formatNumber(LevelManager.getRewardAmount(0));
        String rewardItem0 = StringTable.formatNumber(Inventory.getCount(building.getRewardItemId(0)));
        t1.setTextOnly(rewardTitle0);
        t2.setTextOnly(rewardAmount0);
        t3.setTextOnly(rewardItem0);
        t11.setValueAt(9, align0);
        t1.setValueAt(9, align0);
        t2.setValueAt(9, align0);
        t3.setValueAt(9, align0);

        String rewardBase1 = StringTable.formatNumber(LevelManager.getRewardBase(1));
        String rewardTitle1 = StringTable.replaceTokens(StringTable.getString(16512), '#', rewardBase1);
        String rewardAmount1 = StringTable.formatNumber(LevelManager.getRewardAmount(1));
        String rewardItem1 = StringTable.formatNumber(Inventory.getCount(building.getRewardItemId(1)));
        int align1 = level == 1 ? 3 : 2;
        t4.setTextOnly(rewardTitle1);
        t5.setTextOnly(rewardAmount1);
        t6.setTextOnly(rewardItem1);
        t12.setValueAt(9, align1);
        t4.setValueAt(9, align1);
        t5.setValueAt(9, align1);
        t6.setValueAt(9, align1);

        String rewardBase2 = StringTable.formatNumber(LevelManager.getRewardBase(2));
        String rewardTitle2 = StringTable.replaceTokens(StringTable.getString(16512), '#', rewardBase2);
        String rewardAmount2 = StringTable.formatNumber(LevelManager.getRewardAmount(2));
        String rewardItem2 = StringTable.formatNumber(Inventory.getCount(building.getRewardItemId(2)));
        int align2 = level == 2 ? 3 : 2;
        t7.setTextOnly(rewardTitle2);
        t8.setTextOnly(rewardAmount2);
        t9.setTextOnly(rewardItem2);
        t13.setValueAt(9, align2);
        t7.setValueAt(9, align2);
        t8.setValueAt(9, align2);
        t9.setValueAt(9, align2);

        // Level thresholds mirror populateSlots. col12 and col13 follow the level-1 threshold
        // (locked and visible at level 0), and col14, col15 and t10 follow the level-2 threshold.
        // At level 1, col12 is unlocked, col13 hidden, col14 locked and col15 shown.
        col12.setLocked(level <= 0);
        col14.setLocked(level < 2);
        t10.setVisible(level < 2);
        if (belowMax) {
            // The upgrade button and col16 appear only below level 2. The label is written only
            // then, and its cost always comes from getUpgradeCost(0).
            button88.setText(StringTable.formatNumber(building.getUpgradeCost(0)));
        }
        button88.setVisible(belowMax);
        col16.setVisible(belowMax);
        col13.setVisible(level <= 0);
        col15.setVisible(level < 2);
    }

    /**
     * The building is stored on LevelManager before refresh rebuilds the widgets from
     * LevelManager's getters, and the camera is refreshed in between.
     */
    public final void openWithProfile(CityBuilding building, boolean skipReset) {
        activateLayer(true);
        LevelManager.currentCharacter = building;
        CityBuilding.refreshCamera();
        refresh(skipReset);
    }

    @Override
    public final boolean onKeyEvent(int eventType, int... extra) {
        // Event type -1 is handled exactly like pressing button 2, which closes the layer, and the
        // event is reported as consumed. Every other event returns false.
        if (eventType == -1) {
            onCommand(2);
            return true;
        }
        return false;
    }

    /**
     * Draws the slot view. The avatars and the reward table are hidden, the main panel is shown,
     * sprite 30 is fitted, the slots are populated, the reward and bonus texts for the current
     * level are written, and the buttons are enabled according to skipReset and the boost state.
     */
    public final void layoutMenu(boolean skipReset) {
        for (int slot = 1; slot <= 5; slot++) {
            hideSlot(slot);
        }
        hideAllEntries();

        AnimatedSprite sprite8 = getSprite(8);
        TextLabel label9 = getLabel(9);
        AnimatedSprite sprite10 = getSprite(10);
        TextLabel label11 = getLabel(11);
        AnimatedSprite sprite12 = getSprite(12);
        AnimatedSprite sprite13 = getSprite(13);
        TextLabel label14 = getLabel(14);
        TextLabel label15 = getLabel(15);
        Button2 button17 = getButton(17);
        Button2 button2 = getButton(2);
        TextLabel label19 = getLabel(19);
        AnimatedSprite sprite30 = getSprite(30);
        TextLabel label32 = getLabel(32);
        AnimatedSprite sprite31 = getSprite(31);
        HitBox hitBox55 = getHitBox(55);

        sprite8.setVisible(true);
        label9.setVisible(true);
        sprite10.setVisible(true);
        label11.setVisible(true);
        sprite12.setVisible(true);
        sprite13.setVisible(true);
        label14.setVisible(true);
        label15.setVisible(true);
        button17.setVisible(true);
        label19.setVisible(false);
        sprite30.setVisible(true);
        label32.setVisible(true);
        sprite31.setVisible(true);

        // The hit box's on-screen rectangle is written into the shared Log2.tempRect and
        // immediately used to size sprite 30, so nothing may reuse tempRect between these two
        // calls.
        hitBox55.getRectOnGui(Log2.tempRect, 0, 0);
        sprite30.fitToRect(Log2.tempRect, true, true, true, 0);

        populateSlots();

        // The texts describe the current level only: label 11 formats string 32907 with that
        // level's reward base, label 14 shows its reward amount, and label 32 shows the XP bonus
        // truncated to an int.
        label11.setTextOnly(StringTable.getFormatter(32907).arg(StringTable.formatNumber(LevelManager.getRewardBase(LevelManager.getCharacterLevel()))).build());
        label14.setTextOnly(StringTable.formatNumber(LevelManager.getRewardAmount(LevelManager.getCharacterLevel())));
        label32.setTextOnly(StringTable.formatNumber((int) LevelManager.getXpBonus()));

        // While a boost runs, button 17 is replaced by the time label. With a building selected
        // and no boost, both are hidden. Otherwise button 17 stays visible from the step above.
        if (LevelManager.isBoosted()) {
            button17.setVisible(false);
            label19.setVisible(true);
            // The time shown is the reward count times 1000 minus getBoostRemaining(). A count of
            // 60 and 15000 remaining would format 45000.
            label19.setTextOnly(StringTable.formatTime(LevelManager.getRewardCount() * 1000 - LevelManager.getBoostRemaining()));
        } else if (LevelManager.isBuildingSelected()) {
            button17.setVisible(false);
            label19.setVisible(false);
        }

        // skipReset true disables buttons 2, 3 and 17. Button 3 additionally stays disabled during
        // a boost, and its visibility again follows the city's canBuild flag.
        button2.setEnabled(!skipReset);
        getButton(3).setEnabled(!skipReset && !LevelManager.isBoosted());
        getButton(3).setVisible(CityManager.getCityOrPending().canBuild);
        button17.setEnabled(!skipReset);

        // This closing block hides label 16, every slot frame and label, indicators 44–49 and
        // widgets 30–32. Lock states and texts written by populateSlots stay in place, and avatars
        // 50–54 keep the visibility populateSlot gave them.
        getLabel(16).setVisible(false);
        getLabel(20).setVisible(false);
        getLabel(21).setVisible(false);
        getLabel(22).setVisible(false);
        getLabel(23).setVisible(false);
        getLabel(24).setVisible(false);
        getLabel(34).setVisible(false);
        getLabel(36).setVisible(false);
        getLabel(38).setVisible(false);
        getLabel(40).setVisible(false);
        getLabel(42).setVisible(false);
        getSprite(25).setVisible(false);
        getSprite(26).setVisible(false);
        getSprite(27).setVisible(false);
        getSprite(28).setVisible(false);
        getSprite(29).setVisible(false);
        getSprite(33).setVisible(false);
        getSprite(35).setVisible(false);
        getSprite(37).setVisible(false);
        getSprite(39).setVisible(false);
        getSprite(41).setVisible(false);
        getSprite(44).setVisible(false);
        getSprite(46).setVisible(false);
        getSprite(47).setVisible(false);
        getSprite(49).setVisible(false);
        getLabel(45).setVisible(false);
        getLabel(48).setVisible(false);
        label32.setVisible(false);
        sprite30.setVisible(false);
        sprite31.setVisible(false);
    }

    @Override
    public final void onCommand(int commandId) {
        // Id -1 is ignored, and ids other than 2, 3, 4, 17 and 88 fall through the switch with no
        // effect.
        if (commandId == -1) {
            return;
        }
        switch (commandId) {
            case 2:
                Analytics.track(30);
                activateLayer(false);
                break;
            case 3:
                // Analytics event 35 is sent only when the toggle is not locked, but the view
                // switch runs either way.
                if (!getButton(3).isLocked()) {
                    Analytics.track(35);
                }
                refreshState();
                break;
            case 4:
                if (!getButton(4).isLocked()) {
                    Analytics.track(35);
                }
                refresh(false);
                break;
            case 17:
                Analytics.track(31);
                Analytics.trackState(9, false);
                LevelManager.startBoost();
                activateLayer(false);
                // Starting a boost ends an active tutorial, and the clear is followed by event 167
                // with argument 13 to CatalogHolder. The layer is already deactivated by this
                // point.
                if (PlayerProfile.getInstance().tutorialActive) {
                    PlayerProfile.getInstance().tutorialActive = false;
                    CatalogHolder.instance.sendEvent(167, 13, -1, -1, -1);
                }
                break;
            case 88:
                Analytics.track(35);
                LevelManager.refreshCharacter();
                refreshState();
                // After refreshCharacter and the table rebuild, the title is regenerated with the
                // same formula as onEnter, so it shows the new level plus one.
                getLabel(5).setTextOnly(StringTable.replaceTokens(StringTable.getString(32973), '#', StringTable.getString(32892), String.valueOf(LevelManager.getCharacterLevel() + 1)));
                break;
        }
    }

    @Override
    public final void onEnter() {
        // Entering sets the layer flags, logs event 34 and stops the map. onHide reverses the map
        // pause and the HUD changes made below.
        setFlag2(true);
        setFlag64(true);
        Analytics.track(34);
        // The tile map stays paused while this screen is open; onHide resumes it.
        com.solsatra.android.GAND.city.CityManager.setMapPaused(true);

        // For language code 17, these main panel widgets are right-aligned against sprite 1's
        // exact x position and width.
        if (17 == StringTable.getLanguage()) {
            AnimatedSprite sprite1 = getSprite(1);
            ScreenManager.alignRight(
                    sprite1.getPosXExact(),
                    sprite1.getWidth(),
                    getLabel(9), getSprite(12), getLabel(14), getSprite(30), getSprite(31),
                    getLabel(32), getSprite(10), getSprite(13), getLabel(11)
            );
        }

        // The title is string 32973 with '#' tokens replaced by string 32892 and by the level plus
        // one, so a level 0 character shows 1.
        getLabel(5).setTextOnly(StringTable.replaceTokens(StringTable.getString(32973), '#', StringTable.getString(32892), String.valueOf(LevelManager.getCharacterLevel() + 1)));
        QuickHud.getInstance().setTimerEnabled(false);
        QuickHud.getInstance().setAutoPlay(false);
        // Marks button 4 active on entry, matching configureToggles, since the slot view is the
        // one opened first.
        getButton(4).setValueAt(20, 3);
        getLabel(15).setTextOnly(StringTable.getString(32894) + "\n");
        getProgressBar(18).setVisible(LevelManager.isBoosted());

        if (17 == StringTable.getLanguage()) {
            TextLabel t11 = getLabel(90);
            AnimatedSprite col11 = getSprite(81);
            AnimatedSprite col15 = getSprite(85);
            ImageWidget tab = getImage(56);
            // The table header row is right-aligned inside tab image 56, inset 10 from its left
            // edge with 20 taken off its width. Sprites 81, 82 and 84 are then nudged 4 further
            // left.
            ScreenManager.alignRight(
                    tab.bounds.x - 10.0f,
                    tab.getWidth() - 20,
                    t11, col11, getLabel(91), getSprite(82), getSprite(83),
                    getLabel(92), getSprite(84), col15
            );
            getSprite(81).bounds.x -= 4.0f;
            getSprite(82).bounds.x -= 4.0f;
            getSprite(84).bounds.x -= 4.0f;

            // The table's first, second and third columns are aligned as three separate groups
            // inside the same inset bounds as the header.
            ScreenManager.alignRight(
                    tab.bounds.x - 10.0f,
                    tab.getWidth() - 20,
                    getSprite(59), getSprite(60), getLabel(61), getSprite(67), getSprite(70),
                    getLabel(68), getSprite(74), getSprite(77), getLabel(75)
            );
            ScreenManager.alignRight(
                    tab.bounds.x - 10.0f,
                    tab.getWidth() - 20,
                    getSprite(62), getLabel(63), getSprite(69), getLabel(71), getSprite(76), getLabel(78)
            );
            ScreenManager.alignRight(
                    tab.bounds.x - 10.0f,
                    tab.getWidth() - 20,
                    getSprite(64), getLabel(65), getSprite(72), getLabel(73), getSprite(79), getLabel(80)
            );
        }
    }

    @Override
    public final void onHide() {
        // Undoes onEnter: the HUD timer and autoplay are re-enabled and the tile map resumes.
        QuickHud.getInstance().setTimerEnabled(true);
        QuickHud.getInstance().setAutoPlay(true);
        com.solsatra.android.GAND.city.CityManager.setMapPaused(false);
    }

    @Override
    public final void onShow() {
        // Each time the layer is shown, the boost time label and progress bar are refreshed, and
        // the bar is hidden when no boost runs. Flashing is on only for language code 17.
        if (LevelManager.isBoosted()) {
            getLabel(19).setTextOnly(StringTable.formatTime(LevelManager.getRewardCount() * 1000 - LevelManager.getBoostRemaining()));
            ProgressBar2 bar18 = getProgressBar(18);
            bar18.setVisible(true);
            if (17 == StringTable.getLanguage()) {
                bar18.setFlashing(true);
            } else {
                bar18.setFlashing(false);
            }
            // Elapsed boost time as a percentage of the full duration
            long remaining = LevelManager.getBoostRemaining();
            long total = LevelManager.getRewardCount() * 1000;
            // The bar value is remaining times 100 divided by the count times 1000, so 15000
            // remaining of 60000 gives 25. The long division requires getRewardCount() to be
            // nonzero while boosted.
            bar18.setValue((int) (remaining * 100 / total));
        } else {
            getProgressBar(18).setVisible(false);
        }
        getButton(3);
        // Button 2 is enabled exactly when the tutorial is inactive, matching updateCounters.
        getButton(2).setEnabled(PlayerProfile.getInstance().tutorialActive ? false : true);
    }

    /**
     * Points the dialog at button 17 of the layer registered as 121, then enables button 17 on
     * this instance so the highlighted button can be pressed.
     */
    public final void showRewardPopup() {
        GUILayer screen = (ParadeScreen) ScreenManager.getLayer(121);
        DialogManager.getInstance().pointAt(screen, screen.getButton(17), null, 0, true, false);
        DialogManager.getInstance().setActive(true);
        getButton(17).setEnabled(true);
    }
}
