/*
 * Provides a debug page of toggles and one-shot actions for quests, the current city, online mode
 * and rewards. onEnter sets the fixed captions and then calls refreshLabels. Every command that
 * changes a shown On/Off value or the quest browser calls refreshLabels again. The On/Off buttons
 * read their state from the quest manager, the current city and the online layer. A quest browser
 * steps selectedIndex through the quest array and shows the matching entry with a launch button.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.DefaultState;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.social.PriceCheck;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.social.DmkOnline;
public final class FlowDebugScreen extends GUILayer {
    /**
     * Quest id shown in the browser. It wraps within 0 to quests.length - 1 when stepped by the
     * +/- buttons.
     */
    private int selectedIndex = 0;

    /**
     * Re-reads live state into the On/Off buttons 34, 38, 36 and 32 and rebuilds quest label 23.
     * Launch button 26 is enabled only when a quest was found for selectedIndex and its canStart
     * returns true.
     */
    private void refreshLabels() {
        QuestManager tq = CatalogHolder.questManager;
        getComponent(34).setText(tq.enabled ? "On" : "Off");
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        getComponent(38).setText(city.flagMode6 ? "On" : "Off");
        getComponent(36).setText(city.xpActive ? "On" : "Off");
        getComponent(32).setText(DmkOnline.isOnline() ? "On" : "Off");
        BuildingData d = CatalogHolder.questManager.findLastById(this.selectedIndex);
        // No quest for this id: the label shows the id followed by ": ---" and launching is
        // disabled.
        if (d == null) {
            getLabel(23).setTextOnly(this.selectedIndex + ": ---");
            getComponent(26).setEnabled(false);
            return;
        }
        String str;
        // An id of -1 means no character, so the second line shows "( --- )" instead of a
        // character name.
        if (d.id != -1) {
            str = "( " + CharacterDefinitions.getName(d.id) + " )";
        } else {
            str = "( --- )";
        }
        getLabel(23).setTextOnly(this.selectedIndex + ": " + d.description + "\n" + str);
        getComponent(26).setEnabled(d.canStart());
    }

    FlowDebugScreen(int i, short[][] sArr) {
        super(i, sArr);
    }

    /**
     * Returns the layer registered under id 68, the same id DebugTabScreen shows for its FLOW tab.
     */
    public static FlowDebugScreen getInstance() {
        return (FlowDebugScreen) ScreenManager.getLayer(68);
    }

    /**
     * Sets flag 2 and fills in the static captions. refreshLabels runs last so the On/Off texts
     * and the quest label match current state.
     */
    @Override
    public final void onEnter() {
        setFlag2(true);
        getLabel(31).setTextOnly("Elapse Joy days:");
        getLabel(2).setTextOnly("FLOW");
        getLabel(33).setTextOnly("Quests");
        QuestManager tq = CatalogHolder.questManager;
        getComponent(34).setText(tq.enabled ? "On" : "Off");
        getLabel(18).setTextOnly("Spawn Zurg");
        getComponent(19).setText("Go!");
        getLabel(20).setTextOnly("Spawn Jafar");
        getComponent(21).setText("Go!");
        getLabel(22).setTextOnly("Spawn Scar");
        getComponent(24).setText("Go!");
        getLabel(28).setTextOnly("Spawn Crows");
        getComponent(29).setText("Go!");
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        getLabel(35).setTextOnly("XP Active");
        getComponent(36).setText(city.xpActive ? "On" : "Off");
        getLabel(33).setTextOnly("Quests");
        getLabel(30).setTextOnly("Online Active");
        getComponent(32).setText(DmkOnline.isOnline() ? "On" : "Off");
        getLabel(37).setTextOnly("Minigame Tutorial");
        getComponent(38).setText(city.flagMode6 ? "On" : "Off");
        getLabel(3).setTextOnly("Unlock Buildings");
        getComponent(4).setText("Go!");
        getLabel(6).setTextOnly("Unlock Characters");
        getComponent(7).setText("Go!");
        getComponent(5).setText("Get consumables");
        getLabel(16).setTextOnly("Unlock Expansions");
        getComponent(17).setText("Go!");
        getLabel(39).setTextOnly("Unlock Lair");
        getComponent(40).setText("Go!");
        getLabel(41).setTextOnly("Summon Premium");
        getComponent(42).setText("Maximus");
        getLabel(47).setTextOnly("Unlock Parade");
        getComponent(48).setText("Go!");
        getLabel(43).setTextOnly("Unlock char quests");
        getComponent(44).setText("Go!");
        getLabel(45).setTextOnly("Restore Key Building");
        getComponent(46).setText("Go!");
        getComponent(25).setText("Put all buildings");
        getComponent(27).setText("Put all decorations");
        getComponent(26).setText("Launch quest");
        getComponent(9).setText("-1");
        getComponent(8).setText("-30");
        getComponent(10).setText("+1");
        getComponent(11).setText("+30");
        refreshLabels();
    }

    /**
     * z starts true and is only used by the quest toggle in case 34. Most actions log analytics
     * event 35 first. The quest-browser steps and the placement and launch commands log nothing.
     */
    @Override
    public final void onCommand(int i) {
        CityManager city;
        boolean z = true;
        Log2.log("GUIFacebookLogin - Input! : " + i);
        switch (i) {
            case 4:
                Analytics.track(35);
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                // Calls CityManager.enableInput and then refreshes the labels.
                CityManager.enableInput();
                refreshLabels();
                return;
            case 5:
                Analytics.track(35);
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                CityManager.loadSpriteTables();
                return;
            case 7:
                Analytics.track(35);
                // Grants 9000 of inventory type 3. For each of the ids 27, 31, 33 and 18, it adds
                // that PriceCheck item online and removes the same id's entities from the current
                // city.
                Inventory.grant(3, 9000);
                refreshLabels();
                DmkOnline.getInstance().addItem(PriceCheck.getItem(27));
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().removeEntities(27);
                DmkOnline.getInstance().addItem(PriceCheck.getItem(31));
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().removeEntities(31);
                DmkOnline.getInstance().addItem(PriceCheck.getItem(33));
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().removeEntities(33);
                DmkOnline.getInstance().addItem(PriceCheck.getItem(18));
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().removeEntities(18);
                return;
            case 8:
                // Stepping down past 0 jumps to the last quest rather than wrapping by the
                // remainder. For example, from index 10 with 50 quests, -30 gives -20, which
                // becomes 49.
                this.selectedIndex += -30;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = CatalogHolder.questManager.quests.length - 1;
                }
                refreshLabels();
                return;
            case 9:
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = CatalogHolder.questManager.quests.length - 1;
                }
                refreshLabels();
                return;
            case 10:
                this.selectedIndex++;
                // Stepping past the end returns to 0.
                if (this.selectedIndex >= CatalogHolder.questManager.quests.length) {
                    this.selectedIndex = 0;
                }
                refreshLabels();
                return;
            case 11:
                this.selectedIndex += 30;
                // Overshooting the end also resets to 0, not to the remainder. For example, from
                // 40 with 50 quests, +30 gives 70, which becomes 0.
                if (this.selectedIndex >= CatalogHolder.questManager.quests.length) {
                    this.selectedIndex = 0;
                }
                refreshLabels();
                return;
            case 12:
                Analytics.track(35);
                Bonuses.setBonus(2);
                return;
            case 13:
                Analytics.track(35);
                Bonuses.setBonus(3);
                return;
            case 14:
                Analytics.track(35);
                Bonuses.setBonus(4);
                return;
            case 15:
                Analytics.track(35);
                Bonuses.setBonus(5);
                return;
            case 17:
                Analytics.track(35);
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().unlockAllBuildings();
                refreshLabels();
                return;
            case 19:
                Analytics.track(35);
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().spawnVillain(0);
                return;
            case 21:
                Analytics.track(35);
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().spawnVillain(1);
                return;
            case 24:
                Analytics.track(35);
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().spawnVillain(2);
                return;
            case 25:
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().placeAll(0);
                return;
            case 26:
                QuestManager tQ = CatalogHolder.questManager;
                // Resolves selectedIndex through indexOfId and then starts that quest. It also
                // appends the quest to activeQuests so the manager tracks it as active.
                int indexOfId = tQ.indexOfId(this.selectedIndex);
                tQ.quests[indexOfId].start();
                tQ.activeQuests.addElement(tQ.quests[indexOfId]);
                return;
            case 27:
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().placeAll(1);
                return;
            case 29:
                Analytics.track(35);
                city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                // Reads two tiles from getTile(61, 1) and getTile(61, 2) and points the view at
                // them. It then creates or reuses pedestrian 35 at the view position, sets its
                // type to 15, moves it to those tiles and makes it interactable.
                int tile = city.getTile(61, 1);
                int tile2 = city.getTile(61, 2);
                city.pointToTile(tile, tile2);
                Log2.debug("Redios!", "Spawning trigger 35");
                Pedestrian q = city.getOrCreatePedestrian(35, city.viewX, city.viewY);
                q.setType(15);
                // Records 35 as the villain trigger, matching the spawned trigger id.
                city.villainTrigger = 35;
                q.setPosition(tile, tile2);
                q.interactable = true;
                return;
            case 32:
                Analytics.track(35);
                DmkOnline.toggleOnline();
                // The timer flag on the quick HUD is set from isOnline after the toggle, so the
                // HUD follows the new state.
                QuickHud.getInstance().setTimerFlag(DmkOnline.isOnline());
                refreshLabels();
                return;
            case 34:
                Analytics.track(35);
                QuestManager tQ2 = CatalogHolder.questManager;
                // Flips the quest manager's enabled flag: z stays true unless quests were on.
                if (tQ2.enabled) {
                    z = false;
                }
                tQ2.enabled = z;
                refreshLabels();
                return;
            case 36:
                Analytics.track(35);
                city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                city.xpActive = !city.xpActive;
                refreshLabels();
                return;
            case 38:
                Analytics.track(35);
                city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                city.flagMode6 = !city.flagMode6;
                refreshLabels();
                return;
            case 40:
                Analytics.track(35);
                // Resets the special unit to the default state and makes it visible with an end
                // time 5000 ms from now. It also sets TabbedCharacterScreen.unlockAll.
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getSpecialUnit().setState(DefaultState.getInstance());
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getSpecialUnit().visible = true;
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().getSpecialUnit().endTime = TimeUtil.fromNow(5000L);
                TabbedCharacterScreen.unlockAll = true;
                return;
            case 42:
                Analytics.track(35);
                // Uses getCityOrPending rather than getCurrentCity and removes entities of ids 27,
                // 18, 33 and 31 in one call.
                com.solsatra.android.GAND.balance.CityManager.getCityOrPending().removeEntities(27, 18, 33, 31);
                refreshLabels();
                return;
            case 44:
                Analytics.track(35);
                CatalogHolder.questManager.markAllReady();
                return;
            case 46:
                Analytics.track(35);
                com.solsatra.android.GAND.balance.CityManager.getCurrentCity().scheduleAlerts();
                return;
            case 48:
                Analytics.track(35);
                ShopManager.unlockDefaultItem();
                return;
            case 49:
                Analytics.track(101);
                // Logs event 101 instead of 35. It marks the online layer unlocked before
                // reconnect and initialize run.
                DmkOnline.getInstance().unlocked = true;
                DmkOnline.reconnect();
                DmkOnline.initialize();
                return;
            default:
                return;
        }
    }
}
