/*
 * Holds one quest step: an ordered array of objectives walked by currentIndex, plus an optional
 * action described by actionType and its parameters. canPerformAction checks the action's
 * preconditions against the current city. performAction then carries it out by triggering a
 * building or unit, moving the camera, or opening the store or building screens; onCharacterTapped
 * runs the check and the action in that order. dispatchEvent forwards events only to the objective
 * at currentIndex, and completeObjective advances that index. save and load share one binary
 * layout, and load needs objectives already filled in the same order as when saved.
 */
package com.solsatra.android.GAND.quest;


import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.city.BaseState;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Actor;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.CountdownState2;
import com.solsatra.android.GAND.city.DefaultState;
import com.solsatra.android.GAND.city.FogRubState;
import com.solsatra.android.GAND.city.LairState;
import com.solsatra.android.GAND.city.MapNode;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.city.RecoverState;
import com.solsatra.android.GAND.city.ResetState;
import com.solsatra.android.GAND.city.SearchState;
import com.solsatra.android.GAND.screens.MinigameScreen2;
import com.solsatra.android.GAND.screens.BuildingScreen;
import com.solsatra.android.GAND.screens.CharQuestDialog;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.LairDialog;
import com.solsatra.android.GAND.screens.ScreenManager2;
import com.solsatra.android.GAND.screens.StorePanel;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.android.GAND.engine.Position;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Quest implements Persistable {

    /**
     * Returned by isActive; no code here sets it, and save/load do not persist it.
     */
    public boolean active;

    public BuildingData level;

    /**
     * Order matters: currentIndex walks it, and load matches saved entries by position. Category 0
     * entries are cast to QuestObjective and category 2 entries to CounterEffect.
     */
    public Effect[] objectives;

    public int score;

    /**
     * Action data
     */
    public int actionType, subjectId, targetId, amount, timeLimit, slot;
    /**
     * Passed as the insta/skip flag to the store and building screens; in applyAction its negation
     * also decides whether store tabs stay enabled.
     */
    public boolean skipAnimation;

    /* state */
    boolean started = false;

    /**
     * Index of the objective in progress; it equals objectives.length once the quest is complete,
     * and refreshUnlocks jumps it there directly.
     */
    int currentIndex = 0;

    /**
     * Saved with writeByte and read back with readByte, so only -128..127 round-trips; 200 would
     * come back as -56.
     */
    public int mode = 0;

    /**
     * Persisted as a single byte like mode; isFinalStage treats 3 as the last stage.
     */
    int stage = 0;

    public final boolean hasAction()
    {
        // Zero means no action. onCharacterTapped and refreshUnlocks both test this before
        // touching the action.
        return actionType != 0;
    }

    public final int getTargetId()
    {
        // Only action 11 gives targetId a meaning, as a catalog id resolved through questManager;
        // every other action reports -1.
        return actionType == 11 ? targetId : -1;
    }

    public final boolean canPerformAction()
    {
        CityManager instance = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        switch (actionType) {
            case 1: {
                Actor entity = instance.findBuildingById(0, subjectId);
                return (entity == null) || (entity.state instanceof SearchState)
                        || (entity.state instanceof DefaultState);
            }
            case 2:
                // Needs building 13 active and the entity of type 5 to be a CityBuilding in
                // FogRubState that is not highlighted.
                if (instance.isBuildingActive(13)) {
                    Actor target = instance.findEntityByType(5);
                    if (target instanceof CityBuilding) {
                        CityBuilding tower = (CityBuilding) target;
                        return (tower.state instanceof FogRubState) && !tower.isHighlighted;
                    }
                }
                return false;
            case 3:
                // Category 1 with subjectId; see canAct.
                return canAct(1);
            case 4: {
                CityBuilding building = instance.findBuildingById(0, subjectId);
                // Either the building exists and can be collected, or the shop lists it, so
                // performAction can open the store instead.
                if ((building != null) && (building.canBeCollected())) {
                    return true;
                }
                return ShopManager.findBuildingIndex(0, subjectId) != -1;
            }
            case 5: {
                Pedestrian character = instance.findBuildingByType(slot);
                // False only when the character exists and is interactable or pending.
                if ((character == null) || !(character.interactable || character.isPending())) {
                    return true;
                }
                return false;
            }
            case 6: {
                Pedestrian character = instance.findBuildingByType(slot);
                return (character != null);
            }
            case 7: {
                Actor target = instance.findEntityByType(7);
                if (target instanceof CityBuilding) {
                    CityBuilding building = (CityBuilding) target;
                    return (building.state instanceof FogRubState) && !building.isHighlighted;
                }
                return false;
            }
            case 8:
                return true;
            case 9: {
                CityBuilding house = instance.findBuildingById(1, subjectId);
                return (house != null) && (house.canBeCollected());
            }
            case 10:
                return canAct(0);
            case 11: {
                // The catalog entry's slot gives the character type to look for.
                BuildingData bd = CatalogHolder.questManager.findById(targetId);
                int itemId = bd.slot;
                Pedestrian aux = instance.findBuildingByType(itemId);
                boolean UnitUpgrading = (aux == null) || (aux.interactable);
                // If that character is interactable and the catalog's current entry for its type
                // has this same id, the action is refused. Otherwise the result is true when the
                // character is absent or interactable, and false when it exists but is not
                // interactable.
                if (aux != null && aux.interactable) {
                    BuildingData upgradingData = CatalogHolder.questManager.findByTypeOrMask(itemId);
                    if (upgradingData != null && (upgradingData.id == bd.id)) {
                        return false;
                    }
                }
                return UnitUpgrading;
            }
            case 12:
                return instance.findTowerBuilding(3) != null;
            case 13: {
                Pedestrian character = instance.findBuildingByType(slot);
                // The character must exist, be interactable and not be occupied, which matches the
                // select() path in performAction.
                return (character != null) && character.interactable && !character.isOccupied();
            }
            // Action 14 has no case of its own and lands here as well, so it is always allowed.
            case 15:
            default:
                return true;

        }
    }
    
    /**
     * True when there is no building or its state is not CountdownState2. For category 0 and id 6
     * it also needs the shop to have no entry; with a shop index of 2 it returns false even when
     * no building exists.
     */
    private boolean canAct(int ctype) {
        CityManager instance = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        Actor target = instance.findBuildingById(ctype, subjectId);
        /* check 1: target null, or target is not counting down */
        boolean canDo = (target == null) || !(target.state instanceof CountdownState2);
        /* check 2: building 6 of type 0 must also not be found in the shop */
        return (ctype != 0 || subjectId != 6
                || ShopManager.findBuildingIndex(ctype, subjectId) == -1) && canDo;
    }

    public final void performAction()
    {
        CityManager instance = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();

        // Preconditions are not re-checked here; callers such as onCharacterTapped call
        // canPerformAction first.
        switch (actionType) {
            case 1: {
                CityBuilding building = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingById(0, subjectId);
                if (building != null) {
                    building.trigger(0, -1, 2);
                    if (building.state instanceof SearchState) {
                        LairDialog.getInstance().setLair(building);
                    }
                } else {
                    // some buildings are stood in for by an entity of another type
                    int entityType;
                    // Subject 0 maps to entity type 5, 9 to 8, 11 to 11, 23 to 10 and 29 to 9. Any
                    // other id gets -1 and nothing is triggered.
                    switch (subjectId) {
                        case 0:
                            entityType = 5;
                            break;
                        case 9:
                            entityType = 8;
                            break;
                        case 11:
                            entityType = 11;
                            break;
                        case 23:
                            entityType = 10;
                            break;
                        case 29:
                            entityType = 9;
                            break;
                        default:
                            entityType = -1;
                            break;
                    }
                    if (entityType >= 0) {
                        Actor entity = instance.findEntityByType(entityType);
                        if (entity != null) {
                            ((CityBuilding) entity).trigger(0, -1, 2);
                        }
                    }
                }
                // Each branch notifies AdManager only when it has an instance and is initialized.
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
                break;
            }
            case 2: {
                if (instance.isBuildingActive(13)) {
                    MapNode anchor = instance.getAnchorPoint(14);
                    // Centers the camera 64 pixels to the right of anchor 14.
                    instance.camera.moveToTarget(anchor.pixelX + 64, anchor.pixelY, 0, -1, 3);
                }
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
            }
                break;
            case 3:
                // Here amount, not subjectId, is used as the item id within category 1.
                applyAction(1, amount, skipAnimation);
                break;
            case 4: {
                CityBuilding building = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingById(0, subjectId);
                if (building != null) {
                    building.trigger(0, -1, 2);
                    if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
                } else {
                    // With no building placed, the store path opens, and the shop-opened
                    // notification is sent instead of the quest-action one.
                    applyAction(0, subjectId, skipAnimation);
                    if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyShopOpened();
                }
                break;
            }
            case 5: {
                instance.findBuildingByType(slot);
                // Opens the building screen on the slot's character and selects it, using the
                // category-1 shop index at the origin position.
                BuildingScreen.getInstance().openAt(slot, skipAnimation, false);
                int index = ShopManager.findIndexByItemId(1, slot);
                BuildingScreen.getInstance().selectItem(slot, index, new Position(0.0F, 0.0F, 0.0F));
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
                break;
            }
            case 6: {
                Pedestrian character = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingByType(slot);
                if (character != null)
                    character.trigger(0, -1, 2);
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
                break;
            }
            case 7: {
                Actor entity = instance.findEntityByType(7);
                if (entity != null) {
                    CityBuilding building2 = (CityBuilding) entity;
                    building2.trigger(0, -1, 2);
                    // The state is checked after trigger. Interaction is enabled only if the
                    // building is still fog-rubbing, not highlighted and not being removed.
                    if (building2.state instanceof FogRubState && !building2.isHighlighted && !building2.isRemoving) {
                        building2.setInteractionEnabled(true);
                    }
                }
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
                break;
            }
            case 8: {
                Actor entity = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findMinigameTarget();
                if (entity != null) {
                    CityBuilding tower = (CityBuilding) entity;
                    // The state is captured before trigger, so the branches below act on the state
                    // the tower had before it was triggered.
                    BaseState state = entity.state;
                    if (state != null && tower.isReady()) {
                        tower.trigger(0, -1, 2);
                        if (state instanceof LairState) {
                            CityBuilding.openLair();
                        } else if (state instanceof RecoverState) {
                            state.onEnter(tower);
                        } else if (state instanceof ResetState) {
                            // Slot 24 selects variant 1, 25 selects 3, 28 selects 2 and anything
                            // else selects 0; the value is set before state.onEnter runs.
                            switch (slot) {
                                case 24:
                                    MinigameScreen2.variant = 1;
                                    break;
                                case 25:
                                    MinigameScreen2.variant = 3;
                                    break;
                                case 28:
                                    MinigameScreen2.variant = 2;
                                    break;
                                default:
                                    MinigameScreen2.variant = 0;
                                    break;
                            }
                            state.onEnter(tower);
                        }
                    }
                }
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
                break;
            }
            case 9: {
                CityBuilding house = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingById(1, subjectId);
                if (house != null) {
                    house.trigger(0, -1, 2);
                }
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
                break;
            }
            case 10:
                applyAction(0, subjectId, skipAnimation);
                break;
            case 11: {
                // If no character of the entry's slot type exists, only the character info view
                // opens and the branch ends.
                BuildingData data = CatalogHolder.questManager.findById(targetId);
                Pedestrian target = instance.findBuildingByType(data.slot);
                if (target == null) {
                    BuildingScreen.getInstance();
                    CatalogHolder.openCharacterInfo(data.slot, skipAnimation);
                    break;
                }
                // A locked entry or a negative slot makes this action do nothing, with no
                // AdManager notification.
                if (!data.locked && data.slot >= 0) {
                    // A building tied to the character takes priority; triggering it ends the
                    // action.
                    CityBuilding target2 = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findCharacterFor(target);
                    if (target2 != null) {
                        target2.trigger(0, -1, 2);
                        if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
                        break;
                    }
                    // A character that is neither constructing nor pending is triggered directly.
                    // This path breaks without an AdManager notification.
                    if (!target.isConstructing() && !target.isPending()) {
                        target.trigger(0, -1, 2);
                        /* open the build menu for the unit */
                        if (target.interactable && !target.isOccupied() && !target.isBusy())
                            vectorize_object(data.slot, data.id);
                        break;
                    }
                    // Reached while the character is constructing or pending; the building screen
                    // opens on it instead.
                    BuildingScreen.getInstance().openAt(data.slot, skipAnimation, false);
                    int index = ShopManager.findIndexByItemId(1, data.slot);
                    BuildingScreen.getInstance().selectItem(data.slot, index, new Position(0.0F, 0.0F, 0.0F));
                }
            }
            break;
            case 12: {
                Pedestrian tower = instance.findTowerBuilding(3);
                if (tower != null)
                    instance.camera.moveToTarget(tower.getX(), tower.getY(), 0, -1, 0);
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
            }
            break;
            case 13: {
                // A free character is selected. An occupied one triggers the building tied to it,
                // or the character itself when no building is found.
                Pedestrian character = instance.findBuildingByType(slot);
                if (character != null && character.interactable) {
                    if (!character.isOccupied()) {
                        character.select();
                    } else {
                        CityBuilding building = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findCharacterFor(character);
                        if (building != null) {
                            building.trigger(0, -1, 2);
                        } else {
                            character.trigger(0, -1, 2);
                        }
                    }
                }
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
                break;
            }
            case 14: {
                CityBuilding lab = com.solsatra.android.GAND.balance.CityManager.getCurrentCity().findBuildingById(0, subjectId);
                if (lab != null) {
                    lab.trigger(0, -1, 2);
                    // Only when the building with subjectId exists is it triggered and passed to
                    // ScreenManager2's enter.
                    ScreenManager2.getInstance().enter(lab);
                }
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
            }
            break;
            case 15: {
                // Falls back in order: leader unit, then a selectable unit, then the first unit;
                // the camera moves only if one is found.
                CityBuilding target = instance.findLeaderUnit();
                if (target == null) {
                    target = instance.findSelectableUnit();
                    if (target == null) {
                        target = instance.getFirstUnit();
                    }
                }
                if (target != null)
                    instance.camera.moveToTarget(target.getCenterX(), target.getCenterY(), 0, -1, 0);
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyQuestAction();
            }
            break;
            default:
                break;
        }
    }

    /**
     * For an existing character of the given type, it triggers the character with argument 3 when
     * the catalog has an entry for that type and the camera is not busy. With no entry, it hides
     * dependent dialogs and shows CharQuestDialog with the building id as its last argument. If no
     * character exists, nothing happens.
     */
    private static void vectorize_object(int item, int building) {
        CityManager instance = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();

        Pedestrian target = instance.findBuildingByType(item);
        if (target != null) {
            boolean BuildingUpgrading = CatalogHolder.questManager.findByTypeOrMask(item) != null;
            if (BuildingUpgrading) {
                if (!instance.camera.isBusy())
                    target.trigger(0, -1, 3);
            } else {
                ScreenManager.hideDependentDialogs();
                CharQuestDialog.getInstance().show(item, -1, false, false, false, false, building);
            }
        }
    }

    /**
     * A placed building in any category except 1 is triggered, but only while the camera is
     * neither moving nor busy. Category 1, or a missing building, opens the store: the shop's own
     * index shows tab 3; otherwise the item is unlocked and category 0 shows tab 0 while every
     * other category shows tab 2. Tabs stay enabled only when insta is false.
     */
    public static void applyAction(int ctype, int id, boolean insta) {
        CityManager instance = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        CityBuilding entity = instance.findBuildingById(ctype, id);
        if (entity != null && ctype != 1) {
            Camera camera = instance.camera;
            if (!camera.isMoving() && !camera.isBusy())
                entity.trigger(0, -1, 3);
        } else {
            // Maps the category to the type used for the item-index lookups below.
            int categoryType = ShopManager.getCategoryType(ctype);
            if (ShopManager.findBuildingIndex(ctype, id) != -1) {
                StorePanel.getInstance().setAllTabsEnabled(!insta);
                StorePanel.getInstance().showTab3(ShopManager.findBuildingIndex(ctype, id), insta);
            } else {
                int found = ShopManager.findIndexByItemId(categoryType, id);

                if (found < 0)
                    Log2.log("");

                ShopManager.unlockItem(ctype, ShopManager.findIndexByItemId(categoryType, id));
                switch (ctype) {
                    case 0:
                        StorePanel.getInstance().setAllTabsEnabled(!insta);
                        StorePanel.getInstance().showTab0(id, insta);
                        break;
                    case 1:
                    default:
                        StorePanel.getInstance().setAllTabsEnabled(!insta);
                        StorePanel.getInstance().showTab2(id, insta);
                        break;
                }
            }
        }
    }

    /**
     * @return True if this quest is active.
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * @return True if all the objectives in this quest are complete.
     */
    public final boolean isComplete() {
        // An empty objectives array counts as complete at once, and an index beyond the end still
        // counts as complete.
        return currentIndex >= objectives.length;
    }

    /**
     * Retrieves a task objective of this quest, preferring the first one whose target is above one.
     * 
     * @return The task objective, or null if there is none.
     */
    public final QuestObjective findActiveTask() {

        // With no category 0 objective above one, the loop leaves the last category 0 objective
        // found, not the first; the result is null only when there is none at all.
        QuestObjective task = null;
        for (int i = 0; i < objectives.length; i++) {
            // only action tasks
            if (objectives[i].getCategory() == 0) {
                task = (QuestObjective) objectives[i];
                if (task.getTarget() > 1)
                    break;
            }
        }
        return task;
    }

    // loads this quest's progress and the state of its objectives
    @Override
    public final void load(DataInputStream in) throws IOException {
        // Fields are read in the same order save writes them: boolean, short, byte, byte, then a
        // short count of entries.
        started = in.readBoolean();
        currentIndex = in.readShort();
        mode = in.readByte();
        stage = in.readByte();
        boolean valid = true;

        int len = in.readShort();
        for (int i = 0; i < len; i++) {
            byte tag = in.readByte();
            int o = in.readShort();

            // Once any entry fails to match, valid stays false, so every later entry is skipped
            // even if it matches. If the save holds fewer entries than objectives, the remaining
            // objectives keep their in-memory state.
            valid = valid && i < objectives.length && tag == objectives[i].getCategory() && o == objectives[i].getType();

            if (valid) {
                // still in sync; load state directly.
                objectives[i].readState(in);
            } else {
                // no longer in sync; skip the saved state.
                skipEntry(in, tag, o);
                valid = false;
            }
        }
    }

    // skips the saved state of an objective that no longer matches this quest
    private static void skipEntry(DataInputStream in, int tag, int type) throws IOException {
        // Only category 0 state is consumed here. Other categories are skipped without reading
        // bytes, so the stream stays aligned only if their writeState writes nothing.
        if (tag == 0) {
            QuestObjective.read(in, type);
        }
    }

    /**
     * Handles dispatching an event to the active action quest associated with this quest.
     * 
     * @param id
     *            The event id being dispatched.
     */
    final void dispatchEvent(int id, int param0, int subject, int numHits, int numHitsAccumul) {
        // The isComplete test comes first so objectives[currentIndex] is never read past the end;
        // only id, param0 and subject reach the objective.
        if (!isComplete() && objectives[currentIndex].getCategory() == 0)
            ((QuestObjective) objectives[currentIndex]).onEvent(id, param0, subject);
    }

    /**
     * Resets the action state associated with this quest.
     */
    final void reset() {
        // start again from the first objective
        currentIndex = 0;

        // mode and stage are left unchanged and objectives of other categories keep their state;
        // only the index, started and category 0 objectives are reset.
        started = false;
        // reset each action quest
        for (int i = 0; i < objectives.length; i++) {
            if (objectives[i].getCategory() == 0)
                ((QuestObjective) objectives[i]).reset();
        }
    }

    // saves this quest's progress and the state of its objectives
    @Override
    public final void save(DataOutputStream out) throws IOException {
        // Each objective's layout is a category byte, a type short and then its own state; load
        // uses the first two to decide whether to read or skip the state.
        out.writeBoolean(started);
        // Written as a short, so only indexes up to 32767 survive a save and load.
        out.writeShort(currentIndex);
        out.writeByte(mode);
        out.writeByte(stage);
        out.writeShort(objectives.length);

        for (int i = 0; i < objectives.length; i++) {
            out.writeByte(objectives[i].getCategory());
            out.writeShort(objectives[i].getType());
            objectives[i].writeState(out);
        }
    }

    public final void refreshUnlocks() {
        // mark all objectives as done
        currentIndex = objectives.length;
        // Scans every stage of every quest in the catalog. Each stage that has an action and is
        // this same object (Quest does not override equals) slides in QuickHud layer 22, once per
        // matching stage.
        int size = CatalogHolder.questManager.quests.length;
        for (int i = 0; i < size; i++) {
            int len2 = CatalogHolder.questManager.quests[i].stages.length;
            for (int j = 0; j < len2; j++) {
                if (CatalogHolder.questManager.quests[i].stages[j].hasAction()
                        && CatalogHolder.questManager.quests[i].stages[j].equals(this)) {
                    ((QuickHud) ScreenManager.getLayer(22)).startSlideIn();
                }
            }
        }
    }

    /**
     * Called when an objective in this quest has been completed. Moves to the next objective.
     */
    final void completeObjective() {
        Log2.log("objective completed");
        // No bound check is needed; isComplete already treats any index at or past the end as
        // complete.
        currentIndex++;
    }

    /**
     * Searches this quest's objectives for one associated with the character in question.
     * 
     * @param character
     *            The character type being looked for.
     * @return The objective's index, or -1 if there is none.
     */
    final int findTaskIndexFor(int character) {
        for (int i = 0; i < objectives.length; i++) {
            // Only category 2 entries are checked, cast to CounterEffect; the first match wins.
            if (objectives[i].getCategory() == 2
                    && ((CounterEffect) objectives[i]).matchesCounter(character)) {
                return i;
            }
        }
        return -1;

    }

    public final boolean isFinalStage() {
        return stage == 3;
    }

    public final BuildingData getLevel() {
        return level;
    }


    /** The quest's character was tapped while it shows the quest emote: the step's action runs. */
    public final void onCharacterTapped(Pedestrian character) {
        // Both checks must pass; a step without an action, or one whose preconditions fail,
        // ignores the tap.
        if (hasAction() && canPerformAction()) {
            performAction();
        }
    }

    /** The quest this step points at (action 11), or -1. */
    public final int getQuestId() { return getTargetId(); }
    /**
     * Same result as isComplete.
     */
    public final boolean isDone() { return isComplete(); }
}
