/*
 * Drives a character's quest dialog, which has two views: a quest list drawn as rows on the
 * selection layer, and an upgrade-details view that lists the items the character's next level
 * needs. A caller first stores its options through show, openQuest or bindQuest, which also hide
 * the four HUD sides. On show, onShow runs refreshQuestList, which orders the quests into
 * questOrder and fills one 33-id block of selection elements per row. startQuest and
 * triggerQuestActions take a row index and map it through questOrder, so they rely on the last
 * refresh. restoreHud closes the layer and brings the HUD back; the close command, a successful
 * upgrade and both quest actions call it.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.Quest;
import com.solsatra.android.GAND.quest.QuestEvent;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.quest.QuestReward;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.city.BuildingStateStoring;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.CountdownState2;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.gllib.GLUtil;

import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
/**
 * The dialog is the screen layer with id 19, reached through getInstance. Its per-show options
 * live in instance fields, so each show or bind replaces those of the previous opening.
 */
public final class CharQuestDialog extends GUILayer {

    /**
     * Character whose quests and upgrade needs are shown; every lookup passes it to
     * CityManager.getCity().getCharacter or to the quest manager.
     */
    int characterId;
    /**
     * Quest id (compared with BuildingData.id) that the list scrolls to and points at; openQuest
     * passes -1, which matches no row.
     */
    private int targetQuestId;
    /**
     * When true, refreshQuestList brings the dialog to front and points DialogManager at the
     * target row's button 6, and onHide hides DialogManager again.
     */
    private boolean focusOnSelection;
    /**
     * Set by bindQuest and setLocked; refreshQuestList reads it only for the row whose quest id
     * equals targetQuestId.
     */
    private boolean lockedToTarget;
    /**
     * True unless the final city is active; it is passed to every countQuests and getQuest call,
     * so counts and indices come from the same quest set.
     */
    boolean isOnlineWorld;
    /**
     * True only when the caller asked for it and targetQuestId is non-negative; it shrinks the
     * list to the target row and controls whether close button 8 is enabled.
     */
    private boolean forcesTarget;
    /**
     * When true, refreshQuestList hides both view buttons 17 and 18, so the user cannot switch
     * views.
     */
    private boolean hidesSwitchButtons;
    /**
     * Quest id whose row title gets highlight 1 and whose row the list scrolls to; -1 matches no
     * quest.
     */
    private int highlightQuestId;
    /**
     * True for the quest list and false for the upgrade-details view; most element visibility in
     * refreshQuestList follows this flag. bindQuest resets it to true.
     */
    private boolean listView;
    /**
     * Maps a displayed row to the quest's index within this character's quests. It is rebuilt as a
     * permutation of 0..questCount-1 on every refresh and read by startQuest and
     * triggerQuestActions.
     */
    int[] questOrder;
    /**
     * Maps a shown requirement slot (0 to 2) to an index in the character's upgrade-requirement
     * table. refreshQuestList fills it; showRewardItem uses it through the slot buttons 31, 39 and
     * 47.
     */
    private int[] rewardIndices = {0, 0, 0};

    /**
     * Copied into the enabled state of view button 18 on each onShow, unless the character's
     * upgrade is already done.
     */
    public boolean switchEnabled = true;
    /**
     * Gate for the per-row action buttons (row offsets 4 and 6); those buttons are also disabled
     * while the character is busy.
     */
    public boolean actionsEnabled = true;

    /**
     * The layer id and animation table are passed unchanged to GUILayer.
     */
    CharQuestDialog(int id, short[][] anim) {
        super(id, anim);
    }

    /**
     * Returns the shared dialog held by ScreenManager as layer 19.
     */
    public static CharQuestDialog getInstance() {
        return (CharQuestDialog) ScreenManager.getLayer(19);
    }

    /**
     * Tutorial hook that raises this dialog and the selection layer, shows and enables upgrade
     * button 10, and points DialogManager at it. onCommand(10) later checks isPointingAt on that
     * same button to end the upgrade tutorial.
     */
    public static void focusUpgradeButton() {
        getInstance().bringToFront();
        SelectionScreen.getInstance().bringToFront();
        GUILayer layer = (CharQuestDialog) ScreenManager.getLayer(19);
        layer.getButton(10).setEnabled(true);
        layer.getButton(10).setVisible(true);
        // Property 20 on a view button is the value refreshQuestList sets to 3 for the selected
        // view and 0 otherwise; here it is set to 0.
        layer.getButton(18).setProperty(20, 0);
        DialogManager.getInstance().pointAt(layer, layer.getButton(10), null, 0, false, false);
        DialogManager.getInstance().setActive(true);
    }

    /**
     * Same as bindQuest; the matching onShow is expected from the layer system after activation.
     */
    public final void show(int characterId, int targetQuestId, boolean focusOnSelection, boolean lockedToTarget, boolean forcesTarget, boolean hidesSwitchButtons, int highlightQuestId) {
        bindQuest(characterId, targetQuestId, focusOnSelection, lockedToTarget, forcesTarget, hidesSwitchButtons, highlightQuestId);
    }

    /**
     * Opens the plain list: no target quest, no focus arrow, not locked, not forced, view buttons
     * shown and no highlighted row.
     */
    public final void openQuest(int characterId) {
        show(characterId, -1, false, false, false, false, -1);
    }

    /**
     * Handles only key code -1, which acts as back. It closes through command 8 while the close
     * button is enabled; otherwise it registers and shows layer 128. The method returns true only
     * for that key.
     */
    @Override
    public final boolean onKeyEvent(int keyCode, int... args) {
        boolean handled = false;
        if (keyCode == -1) {
            if (getButton(8).isEnabled()) {
                onCommand(8);
            } else {
                ScreenManager.registerLayer(128);
                ScreenManager.showLayer(128);
            }

            handled = true;
        }
        return handled;
    }

    /**
     * Stores the options and marks the world kind, then activates the layer and hides every HUD
     * side, which restoreHud undoes. listView is reset, so each bind starts on the quest list.
     */
    public final void bindQuest(int characterId, int targetQuestId, boolean focusOnSelection, boolean lockedToTarget, boolean forcesTarget, boolean hidesSwitchButtons, int highlightQuestId) {
        this.characterId = characterId;
        this.targetQuestId = targetQuestId;
        this.focusOnSelection = focusOnSelection;
        this.lockedToTarget = lockedToTarget;
        this.isOnlineWorld = !CityManager.isFinalCityActive();
        // Example: show(c, -1, ..., forcesTarget=true, ...) still leaves forcesTarget false,
        // because there is no quest to force.
        this.forcesTarget = forcesTarget && (this.targetQuestId >= 0);
        this.hidesSwitchButtons = hidesSwitchButtons;
        this.highlightQuestId = highlightQuestId;
        this.listView = true;
        setActiveWithFlag(true, false);
        Log2.debug("hide from  char quest dialog");
        QuickHud.getInstance().setTopHudVisible(false);
        QuickHud.getInstance().setBottomHudVisible(false);
        QuickHud.getInstance().setLeftHudVisible(false);
        QuickHud.getInstance().setRightHudVisible(false);
        // When tab button 17 is disabled, its property 20 is cleared so it does not keep the
        // selected style value 3.
        Button2 questPanelButton = getButton(17);
        if (!questPanelButton.isEnabled()) {
            questPanelButton.setProperty(20, 0);
        }
    }

    public final void setLocked(boolean locked) { this.lockedToTarget = locked; }

    /**
     * onKeyEvent reads button 8's enabled state to decide between closing and opening layer 128.
     */
    public final void setCloseEnabled(boolean enabled) {
        getButton(8).setEnabled(enabled);
    }

    /**
     * Dispatches the dialog's buttons: 8 closes, 10 upgrades the character, 17 and 18 switch
     * views, and 31, 39 and 47 open the requirement items for slots 0, 1 and 2.
     */
    @Override
    public final void onCommand(int buttonId) {
        switch (buttonId) {
            case 8: {
                // Close logs analytics event 30 before giving the screen back to the HUD.
                Analytics.logEvent(30);
                restoreHud();
                break;
            }
            // The slot is (buttonId - 31) >> 3 because subtraction binds tighter than the shift,
            // e.g. 47 gives 16 >> 3 = 2. The slot is then translated through rewardIndices into a
            // requirement index.
            case 31:
            case 39:
            case 47:
                // buttons 31, 39 and 47 map to reward slots 0, 1 and 2
                showRewardItem(rewardIndices[buttonId - 31 >> 3]);
                break;
            // The next level is the decoded current level plus one. If the character cannot reach
            // it, the bonus quest screen opens for its type; otherwise it upgrades, is notified,
            // the dialog closes and analytics event 31 is logged. Event 113 fires in both cases.
            case 10:
                Pedestrian ped = CityManager.getCity().getCharacter(characterId);
                if (!ped.canUpgrade(1 + TimeUtil.decode(ped.level))) {
                    BonusQuestScreen.getInstance().startNormal(ped.characterType);
                } else {
                    ped.upgrade(1 + TimeUtil.decode(ped.level));
                    ped.onUpgraded();
                    restoreHud();

                    Analytics.logEvent(31);
                }
                CatalogHolder.questManager.fireEvent(113, 19, -1, -1, -1);
                // Ends the upgrade tutorial started through focusUpgradeButton or step 14. This
                // happens only when the arrow is on button 10; the tutorial flag is then cleared
                // and event 167 fires.
                if (PlayerProfile.getInstance().upgradeTutorialPending && DialogManager.getInstance().isPointingAt(this, getButton(10))) {
                    DialogManager.getInstance().clear();
                    DialogManager.getInstance().hide();
                    PlayerProfile.getInstance().upgradeTutorialPending = false;
                    CatalogHolder.questManager.fireEvent(167, 19, -1, -1, -1);
                }
                break;
            // Shows the list view; the rows are rebuilt only when switching from details, so
            // repeated taps on 17 only log nothing and re-show the pane.
            case 17: {
                ScrollPane list = getScrollPane(9);
                list.setVisible(true);
                if (!this.listView) {
                    Analytics.logEvent(35);
                    this.listView = true;
                    refreshQuestList();
                }
                break;
            }
            // Switches to the details view, rebuilding only on an actual switch, and hides the
            // quest list pane.
            case 18:
                if (this.listView) {
                    Analytics.logEvent(35);
                    this.listView = false;
                    refreshQuestList();
                }
                ScrollPane list2 = getScrollPane(9);
                list2.setVisible(false);
                CatalogHolder.questManager.fireEvent(113, 19, -1, -1, -1);
                // During the details tutorial, arriving here with the arrow on button 18 moves on
                // to step 14 and the upgrade tutorial only when the next level is reachable
                // without a missing building. Otherwise step 13 is shown again and the details
                // flag stays set.
                if (PlayerProfile.getInstance().detailsTutorialPending && DialogManager.getInstance().isPointingAt(this, getButton(18))) {
                    DialogManager.getInstance().clear();
                    DialogManager.getInstance().hide();
                    Pedestrian ped2 = CityManager.getCity().getCharacter(characterId);
                    if (ped2.canUpgrade(1 + TimeUtil.decode(ped2.level)) && !ped2.needsBuilding(1 + TimeUtil.decode(ped2.level))) {
                        PlayerProfile.getInstance().detailsTutorialPending = false;
                        PlayerProfile.getInstance().upgradeTutorialPending = true;
                        TutorialScreen.getInstance().showStep(14);
                    } else {
                        TutorialScreen.getInstance().showStep(13);
                    }
                } else {
                    // If the upgrade tutorial is already pending, returning to details with the
                    // arrow on 18 shows step 14 again.
                    if (PlayerProfile.getInstance().upgradeTutorialPending && DialogManager.getInstance().isPointingAt(this, getButton(18))) {
                        DialogManager.getInstance().clear();
                        DialogManager.getInstance().hide();
                        TutorialScreen.getInstance().showStep(14);
                    }
                }
                break;
        }
    }

    /**
     * Acts on the requirements of the quest in displayed row index (mapped through questOrder)
     * after closing the dialog. Every requirement is processed, so one call can both open a store
     * and highlight or spawn characters.
     */
    public final void triggerQuestActions(int index) {
        restoreHud();
        int questIndex = questOrder[index];
        BuildingData qData = CatalogHolder.questManager.getQuest(this.characterId, questIndex, this.isOnlineWorld);
        for (int i = 0; i < qData.requirements.length; i++) {
            QuestEvent event = qData.getEvent(i);
            if (event.type == 224) {
                // A building requirement opens its store slot when the shop has one (-1 means
                // none) and otherwise hands the building to Quest.applyAction.
                int slotId = ShopManager.findShopSlot(0, event.getBuildingId());
                if (slotId != -1) {
                    StorePanel.getInstance().open(slotId, false);
                } else {
                    Quest.applyAction(0, event.getBuildingId(), false);
                }
            } else if (event.type == 223) {
                // A character requirement spawns that character if the city lacks it; otherwise
                // the existing character is highlighted.
                Pedestrian target = CityManager.getCity().getCharacter(event.getCharacterId());
                if (target == null) {
                    CityManager.getCurrentCity().spawnCharacters(event.getCharacterId());
                } else {
                    target.highlight(1500, -1, 3);
                }
            }
        }
    }

    /**
     * Tries to start the quest in displayed row index. It closes the dialog, checks the
     * requirements in order, then either starts the quest through the quest manager or opens
     * DownloadScreen for a required character that is busy. Any missing character or unusable
     * building stops it without starting.
     */
    public final void startQuest(int index) {
        int errorCode = 0;
        restoreHud();
        QuestManager questMgr = CatalogHolder.questManager;
        int questIndex = questOrder[index];
        com.solsatra.android.GAND.city.CityManager city = CityManager.getCity();
        BuildingData qData = questMgr.getQuest(this.characterId, questIndex, this.isOnlineWorld);
        // A quest that is already running is only logged; nothing else changes.
        if (qData.running) {
            Log2.log("(*) Error: character already in quest.");
            return;
        }
        Pedestrian targetPed = null;
        int eventIndex = 0;
        // The scan stops at the first busy required character, so requirements after it are not
        // checked in that case.
        while (true) {
            if (eventIndex >= qData.requirements.length) {
                break;
            }
            QuestEvent event = qData.getEvent(eventIndex);
            if (event.type == 223) {
                int targetId = event.getCharacterId();
                // A requirement naming the quest's own character (slot) is skipped, so that
                // character's own state does not block the start.
                if (targetId != qData.slot) {
                    Pedestrian targetPed2 = city.getCharacter(targetId);
                    if (targetPed2 == null) {
                        Log2.log("(*) Error: character required not in world.");
                        return;
                    }
                    if (targetPed2.isBusy()) {
                        targetPed = targetPed2;
                        break;
                    }
                }
            } else if (event.type == 224) {
                int buildingId = event.getBuildingId();
                CityBuilding targetBuilding = CityManager.getCity().getBuilding(0, buildingId);
                // A building blocks the start when it is absent, not built, or in the countdown or
                // storing state; the player then gets dialog 33012/32972 and the quest stays
                // unstarted.
                boolean interrupt = targetBuilding == null || !targetBuilding.isBuilt() || targetBuilding.state == CountdownState2.getInstance() || targetBuilding.state == BuildingStateStoring.getInstance();
                if (interrupt) {
                    Analytics.logEvent(33);
                    ScreenManager.showDialog(StringTable.get(33012), StringTable.get(32972), null, new ActionListener(this),
                            new EmptyWidget(this));
                    return;
                }
            }
            eventIndex++;
        }
        // No busy helper was found. The quest is fetched again, and the labeled block below leaves
        // errorCode 0 only when every check passes.
        if (targetPed == null) {
            BuildingData qData1 = questMgr.getQuest(this.characterId, questIndex, this.isOnlineWorld);
            startBlock: {
                // Code 2 means the quest runs or its own character already has an active quest.
                // Code 1 means a required character (id >= 0) has one. Code 3 means the quest is
                // already in activeQuests.
                if (qData1.running) {
                    errorCode = 2;
                } else if (questMgr.findActiveQuest(qData1.slot) != null) {
                    errorCode = 2;
                } else {
                    for (int i = 0; i < qData1.requirements.length; i++) {
                        QuestEvent event2 = qData1.getEvent(i);
                        if (event2 != null) {
                            int targetId2 = event2.getCharacterId();
                            if (targetId2 >= 0 && questMgr.findActiveQuest(targetId2) != null) {
                                errorCode = 1;
                                break startBlock;
                            }
                        }
                    }

                    // The quest leaves readyQuests before the activeQuests check, so even the
                    // code-3 path removes it from the ready list.
                    questMgr.readyQuests.removeElement(qData1);
                    if (questMgr.activeQuests.contains(qData1)) {
                        errorCode = 3;
                    } else {
                        // Start order: mark the quest started, add it to activeQuests, register
                        // it, flag the manager dirty, then fire event 110 with the quest id, so
                        // listeners see a fully registered quest.
                        qData1.start();
                        questMgr.activeQuests.addElement(qData1);
                        questMgr.register(qData1);
                        questMgr.dirty = true;
                        questMgr.fireEvent(110, qData1.id, -1, -1, -1);
                    }
                }
            }
            if (errorCode != 0) {
                Log2.log("(*) Error starting character quest.");
            }
        } else {
            // A busy required character goes to DownloadScreen with no task when it is idle, or
            // with the active quest found for its character type.
            DownloadScreen download = DownloadScreen.getInstance();
            download.item = targetPed;
            if (download.item.isIdle()) {
                download.downloadTask = null;
            } else {
                download.downloadTask = CatalogHolder.questManager.findActiveQuest(download.item.characterType);
            }
            download.setActiveWithFlag(true, false);
        }
    }

    /**
     * Undoes bindQuest: deactivates this layer, shows every HUD side, leaves the "Book_Of_Quest"
     * browser screen and resumes ads when the ad manager exists and is initialized.
     */
    public final void restoreHud() {
        activateLayer(false);
        Log2.debug("show from  char quest dialog");
        QuickHud.getInstance().setTopHudVisible(true);
        QuickHud.getInstance().setBottomHudVisible(true);
        QuickHud.getInstance().setLeftHudVisible(true);
        QuickHud.getInstance().setRightHudVisible(true);
        Browser.leaveScreen("Book_Of_Quest");

        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
            AdManager.resume();
        }
    }

    /**
     * Resets the one-time slot shift, selects the list tab by default and rebuilds everything
     * through refreshQuestList. It then limits view button 18 (off when switchEnabled is false or
     * the upgrade is done) and hides elements 17, 18 and 21 plus the list pane in details view.
     */
    @Override
    public final void onShow() {
        // Clearing this lets refreshQuestList recenter the requirement slots once for this
        // showing.
        this.layoutShifted = false;
        Analytics.logEvent(34);
        setActive(true);
        Button2 button = getButton(17);
        button.setSelected(true);
        button = getButton(18);
        button.setSelected(false);
        refreshQuestList();
        button = getButton(18);
        button.setEnabled(this.switchEnabled);
        // A finished upgrade disables the details button even when switchEnabled is true.
        if (CityManager.getCity().getCharacter(this.characterId).isUpgradeDone()) {
            button.setEnabled(false);
        }
        if (!this.listView) {
            getScrollPane(9).setVisible(false);
        }
        getElement(17).setVisible(false);
        getElement(18).setVisible(false);
        getElement(21).setVisible(false);
        // Language 17 gets value 7 at index 26 on the heading label; the rows get the same
        // treatment in refreshQuestList.
        if (17 == StringTable.getLanguage()) {
            TextLabel tl = getLabel(7);
            tl.setValueAt(26, 7);
        }

    }

    /**
     * Only a dialog opened with focusOnSelection hides DialogManager on close, matching the arrow
     * it set up in refreshQuestList.
     */
    @Override
    public final void onHide() {
        if (this.focusOnSelection) {
            DialogManager.getInstance().hide();
        }
    }

    /**
     * Closes like command 8, but only when close button 8 is visible and enabled and the layer
     * timer has reached 500.
     */
    public final void onCancel() {
        Button2 button = getButton(8);
        if (button.isVisible() && button.isEnabled() && getTimer() >= 500L) {
            Analytics.logEvent(30);
            restoreHud();
        }
    }

    /**
     * Full rebuild: reset the layer, then run onShow, which calls refreshQuestList.
     */
    @Override
    public final void refreshContent() {
        reset();
        onShow();
    }

    /**
     * Guards the horizontal shift of elements 24 to 47 so that repeated refreshes in one showing
     * do not shift the slots twice; onShow clears it.
     */
    private boolean layoutShifted = false;

    /**
     * Rebuilds both views. It sets the tab styles, fills the heading and avatar, orders the quests
     * into questOrder and blocked flags, and writes each row into a 33-id block on the selection
     * layer. It then focuses the target row and fills the details view with upgrade state and up
     * to three requirement slots.
     */
    private void refreshQuestList() {
        AnimatedSprite element;
        AnimatedSprite avatar;
        int listRowY;
        Button2 button2 = getButton(17);
        button2.setSelected(this.listView);
        // Property 20 is 3 on the tab for the current view and 0 on the other.
        button2.setProperty(20, this.listView ? 3 : 0);
        Button2 button2b = getButton(18);
        button2b.setSelected(!this.listView);
        button2b.setProperty(20, this.listView ? 0 : 3);
        // Blend sprites 25, 32 and 40 are the requirement-slot backgrounds, shown only in the
        // details view.
        getBlendSprite(25).setVisible(!this.listView);
        getBlendSprite(32).setVisible(!this.listView);
        getBlendSprite(40).setVisible(!this.listView);
        if (this.hidesSwitchButtons) {
            button2.setVisible(false);
            button2b.setVisible(false);
        }
        QuestManager questMgr = CatalogHolder.questManager;
        int questCount = questMgr.countQuests(this.characterId, this.isOnlineWorld);
        ScrollPane list = getScrollPane(9);
        SelectionScreen item = SelectionScreen.getInstance();
        item.reset();
        // Labels 7 and 6 both get string 32973 with '#' replaced by the character name and its
        // decoded level.
        getLabel(7).setText(StringTable.replace(StringTable.get(32973), '#', CharacterDefinitions.getName(this.characterId),
                String.valueOf(TimeUtil.decode(CityManager.getCity().getCharacter(this.characterId).level))));
        getLabel(6).setText(StringTable.replace(StringTable.get(32973), '#', CharacterDefinitions.getName(this.characterId),
                String.valueOf(TimeUtil.decode(CityManager.getCity().getCharacter(this.characterId).level))));
        element = getSprite(4);
        element.setAnimation(CharacterDefinitions.getAnimation(this.characterId));
        element.setProperty(8, CharacterDefinitions.getPalette(this.characterId));
        // The avatar (sprite 3) copies the position and palette of character sprite 4 and shows
        // frame characterId + 3 of animation 5 with tint on.
        avatar = getSprite(3);
        avatar.hasTint = true;
        avatar.setProperty(6, 5);
        avatar.setProperty(7, this.characterId + 3);
        avatar.setPosition((int) element.bounds.x, (int) element.bounds.y);
        avatar.paletteId = element.paletteId;
        avatar.setVisible(true);
        // questOrder starts as the identity and blockedFlags as all false; every later swap moves
        // both arrays together so flags stay with their quest.
        this.questOrder = new int[questCount];
        boolean[] blockedFlags = new boolean[questCount];
        for (int i = 0; i < questCount; i++) {
            this.questOrder[i] = i;
            blockedFlags[i] = false;
        }

        // a quest is blocked while a running quest still links to it
        for (int i = 0; i < questCount; i++) {
            BuildingData qData_i1 = questMgr.getQuest(this.characterId, i, this.isOnlineWorld);
            // Scans every quest in the manager; for a running one, getLink is walked from 0 until
            // it returns null. An unfinished link to quest i marks i as blocked. The cost is
            // questCount times manager size times link count.
            for (int j = 0; j < questMgr.size(); j++) {
                BuildingData qData_j = questMgr.getAt(j);
                if (qData_j.running) {
                    int k = 0;
                    for (Quest q = qData_j.getLink(0); q != null; q = qData_j.getLink(k)) {
                        if (q.getQuestId() == qData_i1.id && !q.isDone()) {
                            blockedFlags[i] = true;
                        }
                        k++;
                    }
                }
            }
        }

        // Single pass with at most one swap per position. It swaps in the first later row that is
        // blocked while row i is not, or that has a smaller quest index. Example: flags
        // [false,true,false], order [0,1,2]: at i=0, row 1 is blocked, so the result is order
        // [1,0,2] with flags [true,false,false]; at i=1 nothing qualifies.
        for (int i = 0; i < questCount - 1; i++) {
            int j = i + 1;
            while (true) {
                if (j >= questCount) {
                    j = i;
                    break;
                }
                if (blockedFlags[j] && !blockedFlags[i] || this.questOrder[j] < this.questOrder[i]) {
                    break;
                }
                j++;
            }
            if (i != j) {
                Log2.swapInts(this.questOrder, i, j);
                Log2.swapFlags(blockedFlags, i, j);
            }
        }

        // Second pass: an unblocked row whose quest is not both available and unlocked takes the
        // first later quest that is both, whatever that quest's blocked flag.
        for (int i = 0; i < questCount; i++) {
            if (!blockedFlags[i]) {
                BuildingData qData_k = questMgr.getQuest(this.characterId, this.questOrder[i], this.isOnlineWorld);
                boolean availableCurrent = qData_k.isAvailable();
                boolean unlockedCurrent = qData_k.isUnlocked();
                if (!availableCurrent || !unlockedCurrent) {
                    for (int j = i + 1; j < questCount; j++) {
                        BuildingData qData_l = questMgr.getQuest(this.characterId, this.questOrder[j], this.isOnlineWorld);
                        boolean availableOther = qData_l.isAvailable();
                        boolean unlockedOther = qData_l.isUnlocked();
                        if (availableOther && unlockedOther) {
                            Log2.swapInts(this.questOrder, i, j);
                            Log2.swapFlags(blockedFlags, i, j);
                            break;
                        }
                    }
                }
            }
        }

        // Third pass: an unblocked row still not fully ready takes the first later quest that is
        // unlocked but unavailable.
        for (int i = 0; i < questCount; i++) {
            BuildingData qData_m = questMgr.getQuest(this.characterId, this.questOrder[i], this.isOnlineWorld);
            boolean availableCurrent = qData_m.isAvailable();
            boolean unlockedCurrent = qData_m.isUnlocked();
            if (!blockedFlags[i] && (!availableCurrent || !unlockedCurrent)) {
                for (int j = i + 1; j < questCount; j++) {
                    BuildingData qData_n = questMgr.getQuest(this.characterId, this.questOrder[j], this.isOnlineWorld);
                    boolean availableOther = qData_n.isAvailable();
                    boolean unlockedOther = qData_n.isUnlocked();
                    if (!availableOther && unlockedOther) {
                        Log2.swapInts(this.questOrder, i, j);
                        Log2.swapFlags(blockedFlags, i, j);
                        break;
                    }
                }
            }
        }

        // Fourth pass: an unblocked locked row takes the first later quest that is available but
        // locked. The isAvailable result on this row is not used.
        for (int i = 0; i < questCount; i++) {
            BuildingData qData_k = questMgr.getQuest(this.characterId, this.questOrder[i], this.isOnlineWorld);
            qData_k.isAvailable();
            boolean unlockedCurrent = qData_k.isUnlocked();
            if (!blockedFlags[i] && !unlockedCurrent) {
                for (int j = i + 1; j < questCount; j++) {
                    BuildingData qData_i2 = questMgr.getQuest(this.characterId, this.questOrder[j], this.isOnlineWorld);
                    boolean availableOther = qData_i2.isAvailable();
                    boolean unlockedOther = qData_i2.isUnlocked();
                    if (availableOther && !unlockedOther) {
                        Log2.swapInts(this.questOrder, i, j);
                        Log2.swapFlags(blockedFlags, i, j);
                        break;
                    }
                }
            }
        }

        // With a forced target, its row moves to position 0 and questCount becomes 1, so only that
        // row is drawn. If no quest has that id, the whole list stays.
        if (this.forcesTarget) {
            for (int i = 0; i < questCount; i++) {
                if (questMgr.getQuest(this.characterId, this.questOrder[i], this.isOnlineWorld).id == this.targetQuestId) {
                    Log2.swapInts(this.questOrder, i, 0);
                    Log2.swapFlags(blockedFlags, i, 0);
                    questCount = 1;
                    break;
                }
            }
        }

        // The close button is hidden here, and it is enabled only when no target is forced, which
        // onKeyEvent and onCancel both check.
        getButton(8).setVisible(false);
        getButton(8).setEnabled(!this.forcesTarget);
        list.setItemCount(questCount);
        list.scrollBar = this.getScrollBar(23);
        this.getPanel(23);
        // Rows are written into layer 20 (the selection screen). Row r uses element ids r*33 +
        // offset; for example, row 2's title is id 66 + 3 = 69.
        SelectionScreen selection = (SelectionScreen) ScreenManager.getLayer(20);
        int targetIndex = -1;
        int row = 0;
        listRowY = 0;
        int rowBase = 0;
        while (row < questCount) {
            BuildingData qData_i3 = questMgr.getQuest(this.characterId, this.questOrder[row], this.isOnlineWorld);
            // targetIndex ends as the displayed row of the target quest, or -1 when it is absent.
            boolean isTarget = qData_i3.id == this.targetQuestId;
            if (isTarget) {
                targetIndex = row;
            }

            TextLabel title;
            QuestReward qRew_i1;
            TextLabel label_limited;
            TextLabel subtitle;
            selection.getElement(rowBase + 6).setVisible(this.listView);
            selection.getElement(rowBase + 7).setVisible(this.listView);
            Pedestrian targetChar = CityManager.getCity().getCharacter(this.characterId);
            // In forced mode row 0's action buttons keep their current enabled state; other rows
            // depend on actionsEnabled and the character not being busy.
            if (!this.forcesTarget || row > 0) {
                ((Button2) selection.getElement(rowBase + 6)).setEnabled(this.actionsEnabled && !targetChar.isBusy());
                ((Button2) selection.getElement(rowBase + 4)).setEnabled(this.actionsEnabled && !targetChar.isBusy());

            }
            // Each row starts with its three reward slots cleared: backgrounds at offsets
            // 19/24/29, icons at 20/25/30 and frames at 22/27/32.
            selection.getElement(rowBase + 4).setVisible(false);
            selection.getElement(rowBase + 9).setVisible(false);
            selection.getSprite(rowBase + 9).setVisible(true);
            selection.getElement(rowBase + 10).setVisible(this.listView);
            BlendSprite slotBack1 = selection.getBlendSprite(rowBase + 19);
            BlendSprite slotBack2 = selection.getBlendSprite(rowBase + 24);
            BlendSprite slotBack3 = selection.getBlendSprite(rowBase + 29);
            slotBack1.setVisible(false);
            slotBack2.setVisible(false);
            slotBack3.setVisible(false);
            AnimatedSprite slotIcon1 = selection.getSprite(rowBase + 20);
            AnimatedSprite slotIcon2 = selection.getSprite(rowBase + 25);
            AnimatedSprite slotIcon3 = selection.getSprite(rowBase + 30);
            slotIcon1.setVisible(false);
            slotIcon2.setVisible(false);
            slotIcon3.setVisible(false);
            AnimatedSprite slotFrame1 = selection.getSprite(rowBase + 22);
            AnimatedSprite slotFrame2 = selection.getSprite(rowBase + 27);
            AnimatedSprite slotFrame3 = selection.getSprite(rowBase + 32);
            slotFrame1.setVisible(false);
            slotFrame2.setVisible(false);
            slotFrame3.setVisible(false);

            title = selection.getLabel(rowBase + 3);
            // A negative quest id has no string entry, so a fixed placeholder title is shown.
            if (qData_i3.id < 0) {
                title.setText("PLEASE PUT TITLE FOR THIS QUEST");
            } else {
                title.setText(StringTable.get(qData_i3.id));
            }

            if (blockedFlags[row] || (this.lockedToTarget && this.targetQuestId == qData_i3.id)) {
                title.setProperty(9, 7);
                hideRowControls(selection, rowBase);
            } else {
                title.setProperty(9, 7);
                hideRowControls(selection, rowBase);
            }

            title.setVisible(this.listView);
            subtitle = selection.getLabel(rowBase + 8);
            subtitle.setVisible(this.listView);
            {

                // The subtitle comes from the first character requirement: string 28682 with time
                // and name when the duration is positive, else the name alone. The title box then
                // widens by dx = max(subtitleBox - textWidth - 5, 0), e.g. box 120 with text 80
                // gives 35, or by the whole subtitle box when the subtitle is hidden.
                int duration = qData_i3.getDuration();
                boolean showed = false;
                for (int i = 0; !showed && i < qData_i3.requirements.length; ++i) {
                    QuestEvent event = qData_i3.getEvent(i);
                    if (event.type == 223) {
                        int questId = event.getCharacterId();
                        if (duration > 0) {
                            subtitle.setText(
                                    StringTable.format(28682).with(StringTable.formatTime(duration * 1000))
                                            .with(CharacterDefinitions.getName(questId)).build());
                        } else {
                            subtitle.setProperty(10, 4);
                            subtitle.setText(CharacterDefinitions.getName(questId));
                        }
                        TextLabel sub = selection.getLabel(rowBase + 8);
                        TextLabel title2 = selection.getLabel(rowBase + 3);
                        int textWidth = sub.getTextWidth();
                        int boxWidth = sub.getBoxWidth();
                        int dx = GLUtil.max(boxWidth - textWidth - 5, 0);
                        int x = sub.isVisible() ? title2.getBoxWidth() + dx : title2.getBoxWidth() + boxWidth;
                        title2.setBoxWidth(x);
                        showed = true;
                    }
                }
                // Without a character requirement, the subtitle shows only the time, with the same
                // title widening, or hides when the duration is not positive.
                if (!showed) {
                    if (duration > 0) {
                        subtitle.setText(StringTable.formatTime(duration * 1000));
                        TextLabel sub = selection.getLabel(rowBase + 8);
                        TextLabel title2 = selection.getLabel(rowBase + 3);
                        int textWidth = sub.getTextWidth();
                        int boxWidth = sub.getBoxWidth();
                        int dx = GLUtil.max(boxWidth - textWidth - 5, 0);
                        int x = sub.isVisible() ? title2.getBoxWidth() + dx : title2.getBoxWidth() + boxWidth;
                        title2.setBoxWidth(x);
                    } else {
                        subtitle.setVisible(false);
                    }
                }
            }

            // Offset 10 is the requirement label. It starts hidden, and its later visibility tells
            // the rest of the row that a requirement is unmet, which hides the reward values.
            label_limited = selection.getLabel(rowBase + 10);
            label_limited.setVisible(false);

            hideRowControls(selection, rowBase);
            qRew_i1 = qData_i3.getReward(0);
            int rewardIdx = 0;


            selection.getSprite(rowBase + 20).setVisible(false);
            selection.getSprite(rowBase + 22).setVisible(false);
            selection.getBlendSprite(rowBase + 19).setVisible(false);

            selection.getSprite(rowBase + 25).setVisible(false);
            selection.getSprite(rowBase + 27).setVisible(false);
            selection.getBlendSprite(rowBase + 24).setVisible(false);

            selection.getSprite(rowBase + 30).setVisible(false);
            selection.getSprite(rowBase + 32).setVisible(false);
            selection.getBlendSprite(rowBase + 29).setVisible(false);

            // Bonus items 1 to 3 come from params[2..4]. Each shows when its id is positive and
            // either its bonus is active with chance above 0, or it is inactive with params[8..10]
            // nonzero and showInactiveBonuses set. rewardIdx packs them, so if bonus 1 is absent,
            // bonus 2 lands in slot 1.
            if (qRew_i1 != null && qRew_i1.params[2] > 0 && qData_i3.getBonusChance(1) > 0.0F && qData_i3.isBonusActive(1)) {
                int itemId = qRew_i1.params[2];
                rewardIdx += 1;
                addRewardRows(itemId, rewardIdx, selection, qData_i3, rowBase);
            } else if (qRew_i1 != null && qRew_i1.params[2] > 0 && qRew_i1.params[8] != 0 && qRew_i1.showInactiveBonuses && !qData_i3.isBonusActive(1)) {
                int itemId = qRew_i1.params[2];
                rewardIdx += 1;
                addRewardRows(itemId, rewardIdx, selection, qData_i3, rowBase);
            }

            if (qRew_i1 != null && qRew_i1.params[3] > 0 && qData_i3.getBonusChance(2) > 0.0F && qData_i3.isBonusActive(2)) {
                int itemId = qRew_i1.params[3];
                rewardIdx += 1;
                addRewardRows(itemId, rewardIdx, selection, qData_i3, rowBase);
            } else if (qRew_i1 != null && qRew_i1.params[3] > 0 && qRew_i1.params[9] != 0 && qRew_i1.showInactiveBonuses && !qData_i3.isBonusActive(2)) {
                int itemId = qRew_i1.params[3];
                rewardIdx += 1;
                addRewardRows(itemId, rewardIdx, selection, qData_i3, rowBase);
            }

            if (qRew_i1 != null && qRew_i1.params[4] > 0 && qData_i3.getBonusChance(3) > 0.0F && qData_i3.isBonusActive(3)) {
                int itemId = qRew_i1.params[4];
                rewardIdx += 1;
                addRewardRows(itemId, rewardIdx, selection, qData_i3, rowBase);
            } else if (qRew_i1 != null && qRew_i1.params[4] > 0 && qRew_i1.params[10] != 0 && qRew_i1.showInactiveBonuses && !qData_i3.isBonusActive(3)) {
                int itemId = qRew_i1.params[4];
                rewardIdx += 1;
                addRewardRows(itemId, rewardIdx, selection, qData_i3, rowBase);
            }

            // The reward values params[0] and params[1] go to labels 14 and 13; each label and its
            // icon (sprites 12 and 11) show only when the matching amount is positive.
            int firstAmount = qData_i3.getReward(0).getFirstAmount();
            int secondAmount = qData_i3.getReward(0).getSecondAmount();
            int firstValue = qData_i3.getReward(0).params[0];
            int firstType = qData_i3.getReward(0).getFirstType();
            int secondValue = qData_i3.getReward(0).params[1];
            int secondType = qData_i3.getReward(0).getSecondType();
            selection.getLabel(rowBase + 14).setIntText(firstValue);
            selection.getLabel(rowBase + 13).setIntText(secondValue);
            selection.getLabel(rowBase + 14).setVisible(firstAmount > 0);
            selection.getSprite(rowBase + 12).setVisible(firstAmount > 0);
            selection.getLabel(rowBase + 13).setVisible(secondAmount > 0);
            selection.getSprite(rowBase + 11).setVisible(secondAmount > 0);


            // For a level quest at level 2 or 3, the row is ready when the quest's own character
            // exists, is interactable and sits exactly one level below, e.g. target 3 needs level
            // 2. Other levels show string 63. The row is disabled in every case, and readiness
            // only re-shows action button 4 with action 13.
            if (qData_i3.isLevelQuest()) {
                boolean isDeliveryReady = false;
                int targetLevel = qData_i3.level;
                boolean isTimedBind = targetLevel >= 2 && targetLevel <= 3;
                Pedestrian castPed = null;
                if (qData_i3.slot >= 0) {
                    castPed = CityManager.getCity().getCharacter(qData_i3.slot);
                }

                if (isTimedBind) {
                    castPed = CityManager.getCity().getCharacter(qData_i3.slot);
                    if (castPed != null && castPed.interactable && TimeUtil.decode(castPed.level) == targetLevel - 1) {
                        isDeliveryReady = true;
                    }
                }

                TextLabel reqLabel = selection.getLabel(rowBase + 10);
                if (isTimedBind) {
                    reqLabel.setText(StringTable.format(201).with(castPed.getName()).withInt(targetLevel).build());
                } else {
                    reqLabel.setText(StringTable.get(63));
                }
                reqLabel.setVisible(this.listView);
                disableRow(selection, rowBase);
                if (isDeliveryReady) {
                    selection.getButton(rowBase + 4).setVisible(true);
                    selection.getLabel(rowBase + 5).setVisible(false);
                    selection.getButton(rowBase + 6).setVisible(false);
                    selection.getLabel(rowBase + 7).setVisible(true);
                    selection.getSprite(rowBase + 9).setVisible(true);
                    qData_i3.setAction(13, qData_i3.slot);
                } else {
                    selection.getButton(rowBase + 4).setVisible(false);
                    selection.getLabel(rowBase + 5).setVisible(false);
                    selection.getButton(rowBase + 6).setVisible(true);
                    selection.getButton(rowBase + 6).setEnabled(false);
                    selection.getLabel(rowBase + 7).setVisible(this.listView);
                    selection.getLabel(rowBase + 7).setProperty(25, 2);
                    selection.getSprite(rowBase + 9).setVisible(false);
                    hideRewardSlots(selection, rowBase);
                }

                if (selection.getLabel(rowBase + 10).isVisible()) {
                    hideStatLabels(selection, rowBase);
                }

            } else {
                // Unmet building requirements are checked first; character requirements are
                // checked only if every building requirement is met. binding_evt keeps the first
                // unmet requirement, and bindRequirement has already disabled the row and written
                // its label.
                QuestEvent binding_evt = null;
                boolean bShowedBinding = false;

                if (qData_i3.requirements.length > 0) {
                    for (int i = 0; !bShowedBinding && i < qData_i3.requirements.length; ++i) {
                        QuestEvent event = qData_i3.getEvent(i);
                        if (event.type == 224) {
                            bShowedBinding = bindRequirement(selection, qData_i3, rowBase, event);
                            if (bShowedBinding && binding_evt == null) {
                                binding_evt = event;
                            }
                        }
                    }

                    if (!bShowedBinding) {
                        for (int i = 0; !bShowedBinding && i < qData_i3.requirements.length; ++i) {
                            QuestEvent event = qData_i3.getEvent(i);
                            if (event.type == 223) {
                                bShowedBinding = bindRequirement(selection, qData_i3, rowBase, event);
                                if (bShowedBinding && binding_evt == null) {
                                    binding_evt = event;
                                }
                            }
                        }
                    }

                    // The action depends on shop availability: slot type 0 for buildings and type
                    // 1 for characters. requiredLevel (set by bindRequirement) picks the code: a
                    // present but too-low target gets 14 or 13, a missing one gets 10 or 5.
                    if (bShowedBinding) {

                        boolean canAct = true;
                        if (binding_evt.type == 224) {
                            int stock = ShopManager.findSlot(0, binding_evt.getBuildingId());
                            if (!ShopManager.isAvailable(0, stock)) {
                                canAct = false;
                            } else {
                                if (qData_i3.requiredLevel >= 0) {
                                    qData_i3.setAction(14, binding_evt.getBuildingId());
                                } else {
                                    qData_i3.setAction(10, binding_evt.getBuildingId());
                                }
                            }
                        } else if (binding_evt.type == 223) {
                            int stock = ShopManager.findSlot(1, binding_evt.getCharacterId());
                            if (!ShopManager.isAvailable(1, stock)) {
                                canAct = false;
                            } else {
                                if (qData_i3.requiredLevel >= 0) {
                                    qData_i3.setAction(13, binding_evt.getCharacterId());
                                } else {
                                    qData_i3.setAction(5, binding_evt.getCharacterId());
                                }
                            }
                        }

                        // With a purchasable target, action button 4 replaces button 6; otherwise
                        // button 6 is shown disabled and the reward slots are hidden.
                        if (canAct) {
                            selection.getButton(rowBase + 4).setVisible(true);
                            selection.getLabel(rowBase + 5).setVisible(false);
                            selection.getButton(rowBase + 6).setVisible(false);
                            selection.getLabel(rowBase + 7).setVisible(true);
                            selection.getSprite(rowBase + 9).setVisible(true);
                        } else {
                            selection.getButton(rowBase + 4).setVisible(false);
                            selection.getLabel(rowBase + 5).setVisible(false);
                            selection.getButton(rowBase + 6).setVisible(true);
                            selection.getLabel(rowBase + 7).setVisible(true);
                            selection.getButton(rowBase + 6).setEnabled(false);
                            selection.getLabel(rowBase + 7).setProperty(25, 2);
                            selection.getSprite(rowBase + 9).setVisible(false);
                            selection.getLabel(rowBase + 5).setVisible(false);
                            hideRewardSlots(selection, rowBase);
                        }

                    }

                    if (selection.getLabel(rowBase + 10).isVisible()) {
                        hideStatLabels(selection, rowBase);
                    }
                }

            }

            // An unmet requirement also hides the reward value labels 14 and 13.
            if (selection.getLabel(rowBase + 10).isVisible()) {
                label_limited = selection.getLabel(rowBase + 14);
                label_limited.setVisible(false);
                label_limited = selection.getLabel(rowBase + 13);
                label_limited.setVisible(false);
            }

            label_limited = selection.getLabel(rowBase + 7);
            label_limited.setText(label_limited.text);
            // The highlighted quest's row title gets highlight 1, and listRowY becomes rowHeight *
            // row, e.g. row 4 at height 90 gives 360. With no match it stays 0, so the list
            // scrolls to the top.
            if (qData_i3.id == this.highlightQuestId) {
                label_limited = selection.getLabel(rowBase + 3);
                label_limited.setHighlight(1);
                listRowY = list.getRowHeight() * row;
            }

            if (17 == StringTable.getLanguage()) {
                label_limited = selection.getLabel(rowBase + 3);
                label_limited.setValueAt(26, 7);
                label_limited = selection.getLabel(rowBase + 10);
                label_limited.setValueAt(26, 7);
            }

            ++row;
            rowBase += 33;
        }
        list.scrollTo(0, listRowY);
        this.getPanel(23).setVisible(false);

        // Focuses the target row. Its buttons are found with stride 33, and the list is centred on
        // it. Example: row 5, one column, itemHeight 100, viewHeight 400 gives offsetY = -500 +
        // 150 = -350, which clampScroll then limits. The arrow is added only with
        // focusOnSelection.
        if (targetIndex >= 0) {
            if (this.focusOnSelection) {
                bringToFront();
            }
            Button2 selectButton = selection.getRowButton(4, targetIndex, 33);
            TextLabel selectLabel;
            (selectLabel = selection.getLabel(5)).setVisible(false);
            selectButton.setVisible(false);
            if ((selectButton = selection.getRowButton(6, targetIndex, 33)) != null) {
                // A non-positive column count is treated as 1 so the division and modulo below
                // cannot fail.
                int columns = list.columns <= 0 ? 1 : list.columns;
                int columnOffset = (targetIndex % columns) * list.itemWidth;
                int rowOffset = targetIndex / columns * list.itemHeight;
                list.offsetY = -rowOffset + (list.viewHeight - list.itemHeight) / 2;
                list.offsetX = -columnOffset + (list.viewWidth - list.itemWidth) / 2;
                list.clampScroll();
                list.updateScrollBar();
                list.updateItems();
                list.invalidate();
                if (this.focusOnSelection) {
                    selectButton.setEnabled(true);
                    DialogManager.getInstance().pointAt(selection, selectButton, null, 0, true, false);
                    DialogManager.getInstance().setActive(true);
                }
            }
            // Row 0's title box is set to end where its subtitle box ends, less the subtitle text
            // width plus 5 when the subtitle is visible.
            TextLabel subtitleLabel = selection.getLabel(8);
            TextLabel titleLabel = selection.getLabel(3);
            int titleWidth = subtitleLabel.getX() + subtitleLabel.getBoxWidth() - titleLabel.getX();
            titleLabel.setBoxWidth(subtitleLabel.isVisible() ? titleWidth - subtitleLabel.getTextWidth() - 5 : titleWidth);
        }

        // All detail-view elements are hidden first; the branches below re-show only those that
        // apply to the character's upgrade state.
        getElement(13).setVisible(false);
        getElement(29).setVisible(false);
        getElement(37).setVisible(false);
        getElement(45).setVisible(false);


        getElement(26).setVisible(false);
        getElement(34).setVisible(false);
        getElement(42).setVisible(false);
        getElement(28).setVisible(false);
        getElement(36).setVisible(false);
        getElement(44).setVisible(false);

        getElement(10).setVisible(false);

        Pedestrian character = CityManager.getCity().getCharacter(this.characterId);
        getElement(25).setVisible(false);
        getElement(32).setVisible(false);
        getElement(40).setVisible(false);

        TextLabel deliveryInfoLabel = getLabel(12);
        {
            // Label 12 shows the character's decoded current level.
            deliveryInfoLabel.setNumber(TimeUtil.decode(character.level));
        }
        getElement(31).setVisible(false);
        getElement(39).setVisible(false);
        getElement(39).setVisible(false);

        getElement(15).setVisible(false);
        getElement(20).setVisible(false);
        getElement(14).setVisible(false);

        // While upgrading, element 21 appears until the upgrade is done, and button 18 is pushed
        // right by that sprite's width plus 10. Label 19 shows string 131 with the name, in
        // details view only.
        if (character.isUpgrading()) {
            boolean isSleeping = !character.isUpgradeDone();
            getElement(21).setVisible(isSleeping);
            if (isSleeping) {
                Button2 removeButton = getButton(18);
                removeButton.setOffset(getSprite(21).getWidth() + 10);
            }
            getElement(16).setVisible(false);
            getElement(25).setVisible(false);
            getElement(32).setVisible(false);
            getElement(40).setVisible(false);
            getElement(19).setVisible(!this.listView);

            TextLabel timersLabel = getLabel(19);
            {
                timersLabel.setText(StringTable.format(131).with(CharacterDefinitions.getName(this.characterId)).build());
            }
        } else {
            getElement(21).setVisible(false);
            getElement(19).setVisible(false);
            // If the next level needs a building, its name (through Inventory.getNameId) and
            // string 130 are shown instead of requirement slots.
            if (character.needsBuilding(TimeUtil.decode(character.level) + 1)) {
                getElement(13).setVisible(false);
                getElement(20).setVisible(!this.listView);
                getElement(16).setVisible(false);
                getElement(15).setVisible(!this.listView);
                getElement(14).setVisible(!this.listView);

                int nameId = Inventory.getNameId(character.getRequiredBuilding(TimeUtil.decode(character.level) + 1));
                TextLabel requiredLabel = this.getLabel(14);
                requiredLabel.setText(StringTable.getName(nameId));
                this.getElement(15).setVisible(!this.listView);
                TextLabel requiredInfoLabel = this.getLabel(15);
                requiredInfoLabel.setText(StringTable.format(130).with(StringTable.getName(nameId)).with(CharacterDefinitions.getName(this.characterId)).build());
            } else {
                // A locked next level shows string 164 and no slots.
                if (character.isLevelLocked(TimeUtil.decode(character.level) + 1)) {
                    getElement(16).setVisible(!this.listView);
                    TextLabel lockedLabel = this.getLabel(16);
                    lockedLabel.setText(StringTable.format(164).with(CharacterDefinitions.getName(this.characterId)).build());
                } else {
                    getElement(13).setVisible(!this.listView);
                    getElement(16).setVisible(false);
                    getElement(10).setVisible(!this.listView);
                    // Each requirement row holds an encoded item id and count, decoded with
                    // TimeUtil.decode. Only the three rows with a count above zero take slots,
                    // packed from slot 0. Example: counts [0,5,2] give slot 0 for requirement 1
                    // and slot 1 for requirement 2, and rewardIndices starts {1,2}.
                    int[][] requirements = character.getUpgradeRequirements(TimeUtil.decode(character.level) + 1);
                    int slotCount = 0;
                    for (int reqIndex = 0; reqIndex < 3; ++reqIndex) {
                        this.rewardIndices[slotCount] = 0;
                        if (TimeUtil.decode(requirements[reqIndex][1]) > 0) {
                            this.rewardIndices[slotCount] = reqIndex;
                            int nextSlot = slotCount + 1;
                            AnimatedSprite icon;
                            HitBox hitBox;
                            BlendSprite background;
                            Button2 buyButton;
                            AnimatedSprite checkMark;
                            TextLabel countLabel;
                            // Slot element ids step by 8 (25-31, 32-39, 40-47), matching buy
                            // buttons 31, 39 and 47 and the >> 3 in onCommand.
                            switch (slotCount) {
                                case 1: {
                                    icon = getSprite(34);
                                    countLabel = getLabel(36);
                                    hitBox = getHitBox(38);
                                    checkMark = getSprite(37);
                                    buyButton = getButton(39);
                                    background = getBlendSprite(32);
                                    break;
                                }
                                case 2: {
                                    icon = getSprite(42);
                                    countLabel = getLabel(44);
                                    hitBox = getHitBox(46);
                                    checkMark = getSprite(45);
                                    buyButton = getButton(47);
                                    background = getBlendSprite(40);
                                    break;
                                }
                                default: {
                                    icon = getSprite(26);
                                    countLabel = getLabel(28);
                                    hitBox = getHitBox(30);
                                    checkMark = getSprite(29);
                                    buyButton = getButton(31);
                                    background = getBlendSprite(25);
                                    break;
                                }
                            }

                            int itemId = TimeUtil.decode(requirements[reqIndex][0]);
                            int ownedCount = Inventory.getCount(itemId);
                            int neededCount = TimeUtil.decode(requirements[reqIndex][1]);
                            background.setVisible(!this.listView);
                            // The slot's hit box rectangle is written into the shared Log2.tmpRect
                            // and the icon is fitted to it.
                            hitBox.getRectOnGui(Log2.tmpRect, 0, 0);
                            icon.setVisible(!this.listView);
                            icon.setProperty(7, itemId);
                            icon.fitToRect(Log2.tmpRect, true, true, true, 0);
                            // The progress text compares the owned and needed counts, with the
                            // language-17 flag passed through.
                            String progressText = CatalogHolder.formatProgress(ownedCount, neededCount,
                                    17 == StringTable.getLanguage());
                            countLabel.setVisible(!this.listView);
                            countLabel.setText(progressText);
                            // A short item shows its buy button, a satisfied one its check mark;
                            // either way the slot is used and slotCount moves on.
                            if (ownedCount < neededCount) {
                                buyButton.setVisible(!this.listView);
                                slotCount = nextSlot;
                            } else {
                                checkMark.setVisible(!this.listView);
                                slotCount = nextSlot;
                            }
                        }
                    }

                    // center the requirement slots when fewer than three are shown
                    if (!this.layoutShifted) {
                        // shift is the x gap between slot 0 and slot 1 icons. It is halved for two
                        // slots, dropped for three and kept whole otherwise. Example: icons at 100
                        // and 180 give 80, or 40 with two slots. Elements 24 to 47 drop their
                        // offset before moving, so the shift does not add up.
                        int firstX = getSprite(26).getX();
                        int shift = getSprite(34).getX() - firstX;
                        switch (slotCount) {
                            case 2: {
                                shift /= 2;
                                break;
                            }
                            case 3: {
                                shift = 0;
                                break;
                            }
                            default: {
                                break;
                            }
                        }

                        if (shift > 0) {
                            for (int elementId = 24; elementId < 48; ++elementId) {
                                getElement(elementId).resetOffset();
                                getElement(elementId).bounds.x += (float) shift;
                            }
                            this.layoutShifted = true;
                        }
                    }
                }
            }
        }

    }

    /**
     * Places a bonus reward into slot index (1 to 3, from rewardIdx): index 2 uses icon n+25,
     * index 3 uses n+30, and any other value uses n+20. The frame two ids above gets
     * bindRewardIcon's frame, the background one id below is hidden, and hit box n+15, n+16 or
     * n+17 sizes the icon.
     */
    private void addRewardRows(int id, int index, SelectionScreen selection, BuildingData qData_i3, int n) {
        AnimatedSprite icon;
        AnimatedSprite frame;
        int base;
        switch (index) {
            default: {
                base = n + 20;
                (icon = selection.getSprite(base)).setVisible(this.listView);
                icon.setAnimation(Collectable.getAnimation(id));
                icon.setProperty(7, Collectable.getFrame(id));
                icon.setProperty(9, Collectable.getPalette(id));
                bindRewardIcon(qData_i3, selection.getSprite(base + 2), id);
                (frame = selection.getSprite(base + 2)).setVisible(this.listView);
                selection.getBlendSprite(base - 1).setVisible(false);
                selection.getHitBox(n + 15).getRectOnGui(Log2.tmpRect, 0, 0);

                // The x scale is set to 25 before fitToRect so the fit works from that scale.
                icon.setScaleX(25);
                icon.fitToRect(Log2.tmpRect, true, true, true, 0);
                break;
            }
            case 2: {
                base = n + 25;
                (icon = selection.getSprite(base)).setVisible(this.listView);
                icon.setAnimation(Collectable.getAnimation(id));
                icon.setProperty(7, Collectable.getFrame(id));
                icon.setProperty(9, Collectable.getPalette(id));
                bindRewardIcon(qData_i3, selection.getSprite(base + 2), id);
                (frame = selection.getSprite(base + 2)).setVisible(this.listView);
                selection.getBlendSprite(base - 1).setVisible(false);
                selection.getHitBox(n + 16).getRectOnGui(Log2.tmpRect, 0, 0);
                icon.setScaleX(25);
                icon.fitToRect(Log2.tmpRect, true, true, true, 0);
                break;
            }
            case 3: {
                base = n + 25 + 5;
                (icon = selection.getSprite(base)).setVisible(this.listView);
                icon.setAnimation(Collectable.getAnimation(id));
                icon.setProperty(7, Collectable.getFrame(id));
                icon.setProperty(9, Collectable.getPalette(id));
                bindRewardIcon(qData_i3, selection.getSprite(base + 2), id);
                (frame = selection.getSprite(base + 2)).setVisible(this.listView);
                selection.getBlendSprite(base - 1).setVisible(false);
                selection.getHitBox(n + 17).getRectOnGui(Log2.tmpRect, 0, 0);
                icon.setScaleX(25);
                icon.fitToRect(Log2.tmpRect, true, true, true, 0);
                break;
            }
        }
    }

    /**
     * Greys a row: action button 6 is disabled, labels 3, 8 and 10 get property 9 = 2, and all
     * reward slots are hidden.
     */
    private void disableRow(SelectionScreen selection, int n) {
        selection.getButton(n + 6).setEnabled(false);
        TextLabel label = selection.getLabel(n + 3);
        label.setProperty(9, 2);
        label = selection.getLabel(n + 8);
        label.setProperty(9, 2);
        label = selection.getLabel(n + 10);
        label.setProperty(9, 2);
        hideRowControls(selection, n);
    }

    /**
     * The frame is the reward item's icon frame from Inventory, offset by 242, taken from reward
     * 0's item value for the given index.
     */
    private static void bindRewardIcon(BuildingData qData, AnimatedSprite element, int index) {
        element.setProperty(7, Inventory.getIconFrame(qData.getReward(0).getItemValue(index)) + 242);
    }

    /**
     * Returns true when the requirement is unmet and writes the reason into label 10. itemLevel
     * stays -1 when the character is absent or not interactable, or when the building is absent,
     * unbuilt, counting down or storing. requiredLevel is set only when the target exists below
     * event.params[1], e.g. building level 2 versus 3 gives string 201 with 3.
     */
    private boolean bindRequirement(SelectionScreen selection, BuildingData qData_i3, int rowBase,
                                    QuestEvent event) {
        String itemName = "";
        int itemLevel = -1;
        CityBuilding targetBuilding = null;
        int requiredLevel = event.params[1];
        TextLabel singleLabel = selection.getLabel(rowBase + 10);
        // Reset first so a met requirement, or a missing target, leaves requiredLevel at -1, which
        // makes the caller choose action 10 or 5.
        qData_i3.requiredLevel = -1;
        if (event.type == 223) { // bind to npc
            int characterId = event.getCharacterId();
            itemName = CharacterDefinitions.getName(characterId);
            Pedestrian charObj = CityManager.getCity().getCharacter(characterId);
            if (charObj != null) {
                if (charObj.interactable) {
                    itemLevel = TimeUtil.decode(charObj.level);
                }
            }
        } else if (event.type == 224) {
            int buildingId = event.getBuildingId();
            itemName = BuildingTable.getName(0, buildingId);
            targetBuilding = CityManager.getCity().getBuilding(0, buildingId);
            if (targetBuilding != null) {
                if (targetBuilding.isBuilt()) {
                    if (targetBuilding.state != CountdownState2.getInstance()
                            && targetBuilding.state != BuildingStateStoring.getInstance()) {
                        itemLevel = TimeUtil.decode(targetBuilding.levelIndex);
                    }
                }
            }
        }
        if (itemLevel == -1 || itemLevel < requiredLevel) {
            if (itemLevel == -1) {
                if (event.type == 223) {
                    singleLabel.setText(StringTable.format(202).with(itemName).build());
                } else {
                    singleLabel.setText(StringTable.format(200).with(itemName).build());
                }
            } else {
                qData_i3.requiredLevel = requiredLevel;
                singleLabel.setText(StringTable.format(201).with(itemName).withInt(requiredLevel).build());
            }
            disableRow(selection, rowBase);
            // The highlighted quest's requirement label gets highlight 2 instead of only being
            // greyed.
            if (qData_i3.id == this.highlightQuestId) {
                singleLabel.setHighlight(2);
                hideRowControls(selection, rowBase);
            }
            singleLabel.setVisible(this.listView);
            return true;
        }
        return false;
    }

    /**
     * Hides the reward icons and backgrounds but leaves the frames at offsets 22, 27 and 32,
     * unlike hideRowControls.
     */
    private static void hideRewardSlots(SelectionScreen selection, int rowBase) {
        (selection.getSprite(rowBase + 20)).setVisible(false);
        (selection.getBlendSprite(rowBase + 19)).setVisible(false);
        (selection.getSprite(rowBase + 25)).setVisible(false);
        (selection.getBlendSprite(rowBase + 24)).setVisible(false);
        (selection.getSprite(rowBase + 30)).setVisible(false);
        (selection.getBlendSprite(rowBase + 29)).setVisible(false);
    }

    /**
     * Hides every reward-slot part of a row: backgrounds, icons and frames.
     */
    private static void hideRowControls(SelectionScreen selection, int rowBase) {
        (selection.getSprite(rowBase + 20)).setVisible(false);
        (selection.getBlendSprite(rowBase + 19)).setVisible(false);
        (selection.getSprite(rowBase + 22)).setVisible(false);
        (selection.getSprite(rowBase + 25)).setVisible(false);
        (selection.getBlendSprite(rowBase + 24)).setVisible(false);
        (selection.getSprite(rowBase + 27)).setVisible(false);
        (selection.getSprite(rowBase + 30)).setVisible(false);
        (selection.getBlendSprite(rowBase + 29)).setVisible(false);
        (selection.getSprite(rowBase + 32)).setVisible(false);
    }

    /**
     * Hides the two reward values and their icons (label/sprite pairs 14/12 and 13/11).
     */
    private static void hideStatLabels(SelectionScreen selection, int rowBase) {
        (selection.getSprite(rowBase + 12)).setVisible(false);
        (selection.getLabel(rowBase + 14)).setVisible(false);
        (selection.getSprite(rowBase + 11)).setVisible(false);
        (selection.getLabel(rowBase + 13)).setVisible(false);
    }

    /**
     * index is a requirement index for the next level, not a slot. It passes the decoded item id,
     * the needed count, the owned count from Inventory (held in itemCategory) and the character to
     * ItemListScreen.
     */
    private void showRewardItem(int index) {
        Pedestrian character = CityManager.getCity().getCharacter(this.characterId);
        int[][] requirements = character.getUpgradeRequirements(TimeUtil.decode(character.level) + 1);
        int itemDefId = TimeUtil.decode(requirements[index][0]);
        int itemCount = TimeUtil.decode(requirements[index][1]);
        int itemCategory = Inventory.getCount(itemDefId);
        ItemListScreen.getInstance().setParams(itemDefId, itemCount, itemCategory, this.characterId);
    }

}
