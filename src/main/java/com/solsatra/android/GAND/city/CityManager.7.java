package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.GameApp;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.Game;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.quest.ButtonListener;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.screens.AnimationController;
import com.solsatra.android.GAND.screens.BaseScreen;
import com.solsatra.android.GAND.screens.BuyCharacterScreen;
import com.solsatra.android.GAND.screens.ComboHud;
import com.solsatra.android.GAND.screens.CooldownElement;
import com.solsatra.android.GAND.screens.CooldownResetListener;
import com.solsatra.android.GAND.screens.DialogManager;
import com.solsatra.android.GAND.screens.FriendListContainer;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.screens.HintScreen;
import com.solsatra.android.GAND.screens.MainHud;
import com.solsatra.android.GAND.screens.MinigameScreen2;
import com.solsatra.android.GAND.screens.ParadeScreen;
import com.solsatra.android.GAND.screens.PopupDialog;
import com.solsatra.android.GAND.screens.PurchaseMenu;
import com.solsatra.android.GAND.screens.PurchaseScreen2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.SpeedUpScreen;
import com.solsatra.android.GAND.screens.StageScene;
import com.solsatra.android.GAND.screens.VisitFriendHudLayer;
import com.solsatra.android.GAND.screens.Widget;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.android.GAND.util.Persistable;
import com.solsatra.gllib.GLLib;
import java.util.Vector;

/**
 * Owns the city's entity and collectable lists and drives menu actions, selection, item pickup and
 * the minigame start-up sequences. The entities Vector holds Actors; lookups use instanceof, so
 * one list serves both Pedestrian and CityBuilding entries.
 */
public final class CityManager implements ButtonListener, Persistable {
    private static int maxCharactersPerLevel    = 1000;

    /**
     * Static, so the value is shared across all instances: 7 or 8 after the two full minigame
     * set-ups, 25 or 6 after the rumble-round variants, -1 before any start.
     */
    public static int currentMinigameState = -1;
    /**
     * Used only in the log line of onZurgThrown; the completion check compares against
     * requiredScarThrows.
     */
    public static int requiredZurgThrows = 3;
    private static int requiredScarThrows = 3;
    /**
     * Reloaded into lockTimer each time onScarTimerTrigger fires, so further triggers are ignored
     * until lockTimer is back at zero.
     */
    private static int scarTutorialDelay = 1000;

    public int cellX;
    public int cellY;
    public int viewX;
    public int viewY;

    public CityGrid grid                        = null;
    public int lastMenuAction                   = -1;
    public int menuSelectedIndex                = -1;
    public int selectedBuildingType             = -1;

    public Vector entities                      = new Vector();
    public Vector collectables                  = new Vector();

    private CityBuilding activeBuilding = null;

    public boolean exitRequested                = false;
    public boolean skipSaveOnExit               = false;
    public boolean canMove                      = true;

    private int[][] buildingStates;
    private boolean cityEventsEnabled;

    public ConnectedState board;

    public boolean allowCommand;
    public boolean pendingSave;
    public boolean pendingExit;

    public Pedestrian mainActor;
    private boolean minigameStarted;
    public Pedestrian jafarBuilding;

    private MapObject effectSprite;
    private int effectTimer;

    public int queuedMinigame;
    public int currentMinigame;
    private Pedestrian minigameTarget;

    public int elapsed;
    public int kidCount;
    private int combo;
    public int tutorialStep;
    private int savedDelay;
    private int countdownPhase;
    public int curedCount;
    private Pedestrian curingKid;
    public int scarTutorialStep;
    private int scarTutorialDone;
    public boolean flagMode7;
    public int scarTriggerStep;
    private int lockTimer;
    private int finishProgress;

    private Pedestrian[] decoyActors;
    public int bonusCount2;
    private int minigameTimer;
    public boolean inMenuMode;
    int state;
    public Camera camera;

    // ----------------------------------------------------------------------------------------------
    // Visibility / mode requests
    // ----------------------------------------------------------------------------------------------
    public final void setBuildingsVisible(boolean object) {
        // Only active pedestrians are touched, so inactive ones keep their current visibility.
        for (int a = 0; a < this.entities.size(); ++a) {
            if (this.entities.elementAt(a) instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian) this.entities.elementAt(a);
                if (pedestrian.isActive()) pedestrian.visible = object;
            }
        }
    }

    public final void requestLoad(boolean object) {
        this.allowCommand = true;
    }

    public final void requestSave(boolean object) {
        this.pendingSave = true;
    }

    public final void requestExit(boolean object) {
        this.pendingExit = true;
    }

    /**
     * Order matters: activeBuilding is captured and cleared before the state reset and panel
     * update, so those calls no longer see a controlled building. activeBuilding must be non-null
     * on entry, because both branches dereference it.
     */
    public final void exitCity(boolean wasActive) {
        final CityBuilding building;

        // return camera to free mode
        this.canMove = true;
        this.camera.setMode(0);

        // remove control from building
        building = this.activeBuilding;
        this.activeBuilding = null;

        this.setCityState(0);

        // update button panel
        this.updatePanel();

        // On an exit request the building is detached and removed; otherwise it is reset and
        // placed back on the map.
        if (this.exitRequested) {
            building.setState(IdleState2.getInstance());
            this.removeEntity((Actor) building);

            // Only an active exit that is not flagged to skip saving goes through save-and-close.
            // The skip flag is cleared only on the other path, so it applies to a single exit.
            if (wasActive && !this.skipSaveOnExit) {
                // The ad hook runs only when the manager exists and has been initialized.
                if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.onCityExit();
                MainHud.getInstance().saveAndClose();
            } else {
                MainHud.getInstance().close();
                this.skipSaveOnExit = false;
            }
        } else {
            building.setRotation(0);
            building.stopWork();
            building.resetAnimation();
            this.addAndTrack(building);
            this.refreshPositions();
            // Registering and then unregistering straight away runs both side effects in this
            // order. Swapping or removing either call changes the tracked state.
            this.registerBuilding(building);
            this.unregisterBuilding(building);
        }
    }

    // ----------------------------------------------------------------------------------------------
    // Setters / Getters
    // ----------------------------------------------------------------------------------------------
    public final void setCharactersVisible(boolean wasActive) {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor entity = (Actor) this.entities.elementAt(i);
            if (entity instanceof CityBuilding) {
                ((CityBuilding) entity).visible = wasActive;
            }
        }
    }

    /**
     * Timers reset only on a false-to-true change, so enabling events that are already enabled
     * keeps the running timers.
     */
    public final void setPaused(boolean object) {
        final boolean oldValue = this.cityEventsEnabled;
        this.cityEventsEnabled = object;
        if (!oldValue && this.cityEventsEnabled) this.resetTimers();
    }

    public final void setMenuMode(boolean enabled) {
        this.inMenuMode = enabled;
        // Entering menu mode closes an open speed-up screen, but only while horizontal camera
        // scrolling is allowed.
        if (this.inMenuMode && SpeedUpScreen.getInstance().active && Camera.canScrollX)
            SpeedUpScreen.getInstance().close();
    }

    public final void setBuildingsAnimated(boolean animated) {
        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor entity = (Actor) this.entities.elementAt(i);
            if (entity instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian) entity;
                if (pedestrian.isMoving()) {
                    pedestrian.setAnimated(animated);
                }
            }
        }
    }

    public final CityBuilding findBuildingOccupiedBy(Pedestrian occupant) {
        for (int a = 0; a < this.entities.size(); ++a) {
            final Object temp = this.entities.elementAt(a);
            if (temp instanceof CityBuilding) {
                final CityBuilding building = (CityBuilding) temp;
                if (building.isOccupiedBy(occupant)) return building;
            }
        }
        return null;
    }

    /**
     * Clears the caller's Vector and refills it in place, so any previous contents are lost. The
     * same Vector is returned for chaining.
     */
    public final Vector collectReadyBuildings(Vector allBuildingsUsed) {
        final QuestManager questMgr = GameApp.questManager;

        allBuildingsUsed.removeAllElements();

        for (int i = 0; i < this.entities.size(); ++i) {
            final Actor temp = (Actor) this.entities.elementAt(i);
            if (temp instanceof Pedestrian) {
                final Pedestrian actor = (Pedestrian) temp;
                // Keeps only active pedestrians whose type still has at least one available quest
                // entry.
                if (actor.isActive() && questMgr.countAvailableByType(actor.typeId) > 0) {
                    allBuildingsUsed.addElement(actor);
                }
            }
        }

        return allBuildingsUsed;
    }

    /**
     * Dispatches on collectableId: -1, -2 and -6 go into inventory slots 0, 1 and 2; -3 advances
     * the combo; -4 adds save-game time; -7 adds a bonus; -5 is ignored. Any other id is a quest
     * or character item.
     */
    public final void onItemCollected(Collectable item) {
        Log2.debug("Collect type: " + item.collectableId + ", amount: " + item.count);

        if (item.collectableId == -2) {
            Game.getCity();
            // Analytics is logged only while an overlay is open, but the inventory is credited
            // regardless.
            if (isOverlayOpen()) Analytics.logEvent(46);
            Inventory.add(1, item.count);
            GameApp.questManager.broadcastToActive(133, item.count, 0, 0, 0);
        } else if (item.collectableId == -6) {
            Game.getCity();
            // Unlike -1 and -2, this item is credited only while an overlay is open; otherwise it
            // is dropped.
            if (isOverlayOpen()) {
                Inventory.add(2, item.count);
            }
        } else if (item.collectableId == -1) {
            Game.getCity();
            if (isOverlayOpen()) Analytics.logEvent(40);
            Inventory.add(0, item.count);
        } else if (item.collectableId != -5) {
            if (item.collectableId == -3) {
                // The HUD receives the value before clamping, so it can show 4 or more once while
                // the stored combo stays capped at 3. For example, a stored 3 becomes 4, is shown,
                // and is stored back as 3.
                this.combo++;
                ComboHud.getInstance();
                ComboHud.setCombo(this.combo);
                if (this.combo >= 3) {
                    this.combo = 3;
                }
            } else if (item.collectableId == -4) {
                DmkOnline.addSaveGameTime(item.count);
                GameApp.questManager.broadcastToActive(142, item.count, 0, 0, 0);
            } else if (item.collectableId == -7) {
                Bonuses.addBonus(item.count);
            } else if (item.mode == 1) {
                GameApp.questManager.broadcastToActive(143, item.collectableId, -1, -1, -1);
            } else {
                if (Collectable.isSpecial(item.collectableId)) {
                    final CooldownElement cooldown = CooldownElement.getInstance();
                    final int actorType = item.collectableId;

                    TycoonGameState.getInstance();
                    // While the user is busy, the cooldown reset is queued as a dialog instead of
                    // retargeting the cooldown immediately.
                    if (TycoonGameState.isUserBusy()) {
                        ScreenManager.enqueueDialog(new CooldownResetListener(cooldown, actorType));
                    } else {
                        cooldown.setTargetId(actorType);
                    }
                }

                GameApp.questManager.broadcastToActive(151, item.collectableId, -1, -1, -1);
            }
        }
    }

    public final Actor findEntityByType(int index) {
        final int n = this.entities.size();
        Actor a;
        for (int i = 0; i < n; ++i) {
            // Null slots are skipped. The first entity with a matching type wins, so duplicate
            // types resolve by list order.
            if (this.entities.elementAt(i) != null && ((Actor) this.entities.elementAt(i)).type == index) {
                a = (Actor) this.entities.elementAt(i);
                return a;
            }
        }

        a = null;
        return a;
    }

    public final void setCityState(int index) {
        Log2.info("CITY: ", "City SetState: " + this.state + " -> " + index);
        this.state = index;
    }

    /**
     * The result holds only those buildings from collectBuildings that currently have a target;
     * the passed Vector is filled as a side effect.
     */
    public final Vector filterBuildingsWithOutput(Vector buildings) {
        final Vector buildingList = this.collectBuildings(buildings);
        final Vector characterResult = new Vector();

        for (int i = 0; i < buildingList.size(); ++i) {
            final Pedestrian building = (Pedestrian) buildingList.elementAt(i);
            if (building.getTarget() != null) characterResult.addElement(building);
        }

        return characterResult;
    }

    /**
     * Each throw adds level * 50 to the bonus; at level 4, for example, that is 200 per throw. The
     * thrown actor is cleared from the three decoy slots, so decoyActors must hold at least 3
     * entries.
     */
    public final void onZurgThrown(Pedestrian zurg) {
        this.finishProgress++;
        this.bonusCount2 += this.getLevel() * 50;

        for (int i = 0; i < 3; i++) {
            if (this.decoyActors[i] == zurg) this.decoyActors[i] = null;
        }

        this.removeEntity(zurg);

        Log2.info("MINIGAME ZURG: ", "Throwing Zurg! collected: " + this.kidCount + ", required: " + requiredZurgThrows);

        // Tutorial trigger 2 fires on every throw once the count reaches the threshold, not just
        // once; onTutorialTrigger filters repeats through its own step and delay checks.
        if (this.finishProgress >= requiredScarThrows) {
            Game.getCity().onTutorialTrigger(2);
        }
    }

    public final void removeEntities(int... states) {
        this.showHints(false, states);
    }

    public final boolean hasItemOfType(int flag) {
        boolean anyCollected = false;
        for (int i = 0; i < this.collectables.size(); i++) {
            // Compares directly with collectableId, so the negative special ids can be queried
            // here as well.
            if (((Collectable) this.collectables.elementAt(i)).collectableId == flag + 0) {
                anyCollected = true;
                break;
            }
        }
        return anyCollected;
    }

    public final Pedestrian findTowerBuilding(int index) {
        for (int i = 0; i < this.entities.size(); i++) {
            if (this.entities.elementAt(i) instanceof Pedestrian) {
                final Pedestrian building = (Pedestrian) this.entities.elementAt(i);

                if (building.isMoving() && building.role == 3) return building;
            }
        }

        return null;
    }

    public final boolean isBuildingActive(int i) {
        // Throws if i is outside buildingStates or its row is empty; there is no bounds check.
        return this.buildingStates[i][0] != 0;
    }

    /**
     * Sets viewX and viewY from the tile pair for index as a side effect, then reads the grid cell
     * there; callers may rely on those fields afterwards.
     */
    public final GridCell getAnchorPoint(int index) {
        this.setTileOrigin(this.getTile(index, 1), this.getTile(index, 2));
        return this.grid.getCell(this.viewX, this.viewY);
    }

    public final Pedestrian findBuildingByType(int index) {
        for (int i = 0; i < this.entities.size(); i++) {
            if (this.entities.elementAt(i) instanceof Pedestrian) {
                final Pedestrian building = (Pedestrian) this.entities.elementAt(i);

                // Idle pedestrians also match here, unlike collectReadyBuildings, which requires
                // active.
                if ((building.isActive() || building.isIdle()) && building.typeId == index) return building;
            }
        }

        return null;
    }

    public final boolean hasBuildingOfType(int index) {
        boolean found = false;
        final Vector cBuildings = new Vector();
        this.collectBuildings(cBuildings);

        for (int i = 0; i < cBuildings.size(); ++i) {
            if (((Pedestrian) cBuildings.elementAt(i)).typeId == index) {
                found = true;
                break;
            }
        }

        return found;
    }

    public final void updateBuildingStates(int index) {
        for (int a = 0; a < this.entities.size(); ++a) {
            final Actor entity = (Actor) this.entities.elementAt(a);

            if (entity instanceof Pedestrian) {
                final Pedestrian pedestrian = (Pedestrian) entity;

                // Only active pedestrians in state 1 that are linked to index move to state 2.
                if (pedestrian.isActive() && pedestrian.state == 1) {
                    PopupDialog.getInstance();
                    if (PopupDialog.isLinked(pedestrian.typeId, index)) pedestrian.changeState(1, 2);
                }
            }
        }
    }

    public final Collectable getCollectedItem(int index) {
        return index >= 0 && index < this.collectables.size() ? (Collectable) this.collectables.elementAt(index) : null;
    }

    /**
     * The pedestrian is spawned at 0,0, moved to tile 0's anchor and left hidden; whoever needs it
     * later must make it visible.
     */
    public final void placeBuilding(int type) {
        this.updateMarkers();
        final int posX = this.getTile(0, 1);
        final int posY = this.getTile(0, 2);

        final Pedestrian actor = this.spawnPedestrian(type, 0, 0);
        actor.setRotation(0);
        actor.setPosition(posX, posY);
        actor.resetPath();

        actor.visible = false;
    }

    public final Pedestrian createBuilding(int index) {
        return this.spawnUnit(index, false, -1);
    }

    public final void spawnCharacters(int type) {
        final int levels = BuildingTable.getLevelCount(type);

        for (int i = 0; i < levels; i++) {
            final CityBuilding existing = this.findBuildingById(type, i);

            // A level is spawned when no building exists for it, or when the existing one is found
            // in the shop index.
            if (existing == null || ShopManager.findBuildingIndex(existing) != -1) {
                final CityBuilding nb = CityBuilding.create(type, i, this, 0);
                nb.canCollect = true;
                this.addEntity((Actor) nb);

                // activeBuilding is set temporarily so the placement helpers treat the new
                // building as the one being moved. It is cleared after each level so it never
                // outlives the loop.
                this.activeBuilding = nb;
                // The screen centre is converted to a tile, which writes cellX and cellY used on
                // the next line.
                this.screenToTile(GLLib.NQ() / 2, GLLib.NR() / 2);
                this.moveToCell(nb, this.cellX, this.cellY);

                final GridCell tile = this.grid.findFreeCell(nb.getTileColumn(),
                                                             nb.getTileRow(),
                                                             nb.getWidthTiles(),
                                                             nb.getHeightTiles(),
                                                             nb.getBasePadding());

                // If no free cell fits the footprint, the building keeps its centre position and
                // may overlap others.
                if (tile != null) nb.setPosition(tile.pixelX, tile.pixelY);
                this.addAndTrack(nb);
                nb.setState(ProducingState.getInstance());

                this.activeBuilding = null;
            }
        }

        this.updateRankings();
    }

    public final CityBuilding findCharacterByType(int type) {
        for (int a = 0; a < this.entities.size(); ++a) {
            final Object p = this.entities.elementAt(a);
            if (p instanceof CityBuilding) {
                final CityBuilding building = (CityBuilding) p;
                if (building.category == 2 && building.ownerLevel == type) return building;
            }
        }
        return null;
    }

    public final void updateCharactersByLevel(int characterLevel) {
        for (int a = 0; a < this.entities.size(); ++a) {
            final Actor entity = (Actor) this.entities.elementAt(a);

            if (entity instanceof CityBuilding) {
                final CityBuilding building = (CityBuilding) entity;

                if (building.accessLevel == characterLevel) {
                    building.markLairReady();
                }
            }
        }
    }

    public final Actor getEntity(int index) {
        return index >= 0 && index < this.entities.size() ? (Actor) this.entities.elementAt(index) : null;
    }

    /**
     * Every action clears both selections so only one kind of selection is live at a time.
     */
    public final void triggerMenuAction(int index) {
        this.lastMenuAction = index;
        this.menuSelectedIndex = -1;
        this.selectedBuildingType = -1;
        switch (index) {
        case 0:
            AnimationController.getInstance().showAll();
            break;
        case 1:
            AnimationController.getInstance().showRemove();
            break;
        case 2:
            AnimationController.getInstance().stop();
            break;
        case 3:
            StageScene.getInstance().inspect();
            break;
        case 4:
            GameMenuScreen.getInstance().feed();
            break;
        case 5: {
            final Collectable target = Game.getCity().targetCollectable;

            if (target != null) {
                final ConnectedState cds = Game.getCity().board;

                cds.attachTarget(target);
                cds.startMove(1);
                // The camera aims 100 scaled units above the item so it is not hidden under the
                // HUD, moving over 1000.
                Game.getCity().camera.moveToTarget(target.savedX, target.savedY - Log2.scale(100), 1000, -1, 2);
            }
            break;
        }
        case 6: {
            final BaseScreen purchase = (PurchaseMenu) ScreenManager.getScreen(158);
            DialogManager.getInstance().show(purchase, purchase.getComponent(20), null, 0, false, false);
            DialogManager.getInstance().setActive(true);
            break;
        }
        case 7:
            StageScene.getInstance().showInventoryKeys();
            break;
        case 8:
            // The stage must be owned and opened before multiplying, but only if it is not already
            // visible.
            if (!StageScene.getInstance().isVisible()) {
                StageScene.getInstance().setOwner(Game.getCity().findBuildingById(0, 2));
                StageScene.getInstance().onCommand(4);
            }

            StageScene.getInstance().multiplyCharacter();
            break;
        case 9: {
            final CityBuilding entity = this.findBuildingById(0, 6);
            // The instanceof test also rejects null; the cast is redundant because the lookup
            // already returns CityBuilding.
            if (entity != null && entity instanceof CityBuilding) {
                final CityBuilding building = (CityBuilding) entity;
                final ConnectedState cds = this.board;

                cds.attachTarget(building);
                cds.startMove(9);
            }
            break;
        }
        case 10:
            BuyCharacterScreen.getInstance();
            BuyCharacterScreen.show();
            break;
        case 11:
            PurchaseScreen2.getInstance();
            PurchaseScreen2.unlockHero();
            break;
        case 12:
            StageScene.getInstance().showAnimalCommands();
            break;
        case 13:
            StageScene.getInstance().showMostHp();
            break;
        case 14:
            ParadeScreen.getInstance();
            ParadeScreen.buildArmy();
            break;
        case 15:
            ParadeScreen.getInstance();
            ParadeScreen.upgradeArmy();
            break;
        case 16:
            ParadeScreen.getInstance().showTroops();
            break;
        case 17:
            AnimationController.getInstance().inspectHero();
            break;
        case 18:
            FriendListContainer.getInstance().open();
            break;
        case 19:
            VisitFriendHudLayer.getInstance().visitFriendCity();
            break;
        case 20:
            VisitFriendHudLayer.getInstance().returnToOwnCity();
            break;
        case 21:
            SpeedUpScreen.getInstance().hurryUp();
            break;
        case 22: {
            final GameMenuScreen sellMenu = GameMenuScreen.getInstance();
            final Widget menuPanel = sellMenu.getComponent(13);
            DialogManager.getInstance().show(sellMenu, menuPanel, null, 0, true, true);
            DialogManager.getInstance().setActive(true);
            break;
        }
        default: break;
        }
    }

    public final void selectActor(int index) {
        this.menuSelectedIndex = index;
        this.lastMenuAction = -1;
        this.selectedBuildingType = -1;
        if (index >= 0) {
            final Actor actor = this.findEntityByType(index);

            if (actor != null) {
                if (actor instanceof Pedestrian) {
                    final Pedestrian temp = (Pedestrian) actor;
                    final ConnectedState cds = this.board;
                    cds.attachTarget(temp);
                    cds.startMove(1);
                    // Only pedestrian selection clears the profile's notify flag; buildings leave
                    // it alone.
                    PlayerProfile.getProfile().notifyOnSelect = false;
                } else if (actor instanceof CityBuilding) {
                    final CityBuilding temp = (CityBuilding) actor;
                    final ConnectedState cds = this.board;
                    cds.attachTarget(temp);
                    cds.startMove(1);
                }
            }
        }
    }

    public final void selectBuilding(int index) {
        this.selectedBuildingType = index;
        this.lastMenuAction = -1;
        this.menuSelectedIndex = -1;

        if (index >= 0) {
            final Pedestrian actor = this.findBuildingByType(index);

            if (actor != null) {
                final ConnectedState cds = Game.getCity().board;

                cds.attachTarget(actor);
                cds.startMove(1);
            }
        }
    }

    /**
     * Clears any queued minigame before starting; ids other than 24, 25, 28 and 29 only record
     * currentMinigame.
     */
    public final void startMinigame(int id) {
        Analytics.logEvent(87);
        this.queuedMinigame = -1;
        this.currentMinigame = id;

        switch (id) {
            case 24: {
                this.prepareMinigame();
                Log2.info("MINIGAME JAFAR: ", "Leeeet's get ready to RUMBLE!!!");
                this.setCityState(7);

                this.elapsed          = 0;
                this.bonusCount2      = 0;
                this.curedCount       = 0;
                this.curingKid        = null;

                this.loadBonusSettings();
                // The landscape orientation request comes before the screen is activated so the
                // screen lays out in landscape.
                GLLib.cB("SCREEN_ORIENTATION_LANDSCAPE");

                final MinigameScreen2 mScreen = MinigameScreen2.getInstance();
                ScreenManager.inMinigame = true;
                mScreen.setActive(true);
                mScreen.getComponent(0).setVisible(!Game.getCity().flagMode7);
                mScreen.getSlot(6).setVisible(true);

                this.jafarBuilding = null;

                // The tutorial path places the first target 64 pixels right of anchor 56 and locks
                // vertical scrolling; the normal path starts the countdown instead.
                if (this.flagMode7) {
                    this.advanceJafarTutorial();

                    this.jafarBuilding = this.pickNextTarget();
                    final GridCell pedestal = this.getAnchorPoint(56);
                    // pickNextTarget must return a non-null pedestrian here, or this line throws.
                    this.jafarBuilding.setPosition(pedestal.pixelX + 64, pedestal.pixelY);

                    Camera.setCanScrollY(false);

                    Analytics.setEventFlag(17, true);
                } else {
                    this.countdownPhase = 1;
                    MinigameScreen2.getInstance().startCountdown();

                    Log2.info("Redios!", "Mesmerized kids!!!");
                }

                final GridCell tile = this.getAnchorPoint(54);
                this.camera.moveToTarget(tile.pixelX + 64, tile.pixelY, 1000, 0, 2);
                this.camera.zoomTo(0, 100, 1000, 2);
                Camera.setCanScrollX(false);

                this.minigameStarted = false;
                this.minigameTimer = 0;

                // mainActor must already exist on this path; case 28 is the one that creates it.
                this.mainActor.switchState(6, -1);

                // Event 84 is logged only if neither 84 nor 85 has been logged before, so it is
                // recorded once at most.
                if (!Analytics.hasLogged(84) && !Analytics.hasLogged(85)) {
                    Analytics.logEvent(84);
                }

                this.minigameTarget = null;

                CityManager.currentMinigameState = 7;
                break;
            }
            case 25:
                this.startRumbleRound();
                CityManager.currentMinigameState = 25;
                break;
            case 28: {
                this.prepareMinigame();
                Log2.info("MINIGAME JAFAR: ", "Leeeet's get ready to RUMBLE!!!");
                this.setCityState(8);

                this.elapsed          = 0;
                this.bonusCount2      = 0;
                this.curingKid        = null;

                this.loadPhaseSettings();

                GLLib.cB("SCREEN_ORIENTATION_LANDSCAPE");

                for (int a = 0; a < this.entities.size(); ++a) {
                    final Actor entity = (Actor) this.entities.elementAt(a);

                    if (entity instanceof Pedestrian) {
                        final Pedestrian p = (Pedestrian) entity;
                        // Pedestrians in state 1 or 2 are damaged by 100, except idle ones and the
                        // previous jafar actor. Every entity then gets updateState, not just those
                        // damaged.
                        if (!p.isIdle() && p != this.jafarBuilding && (p.state == 1 || p.state == 2)) {
                            p.applyDamage(100);
                        }
                    }

                    entity.updateState();
                }

                final GridCell tile = this.getAnchorPoint(54);
                this.camera.moveToTarget(tile.pixelX + 64, tile.pixelY, 1000, 0, 2);
                this.camera.zoomTo(0, 125, 1000, 2);
                Camera.setCanZoom(false);

                this.effectSprite = MapObject.create(29, 1, this, this.getTile(54, 1), this.getTile(54, 2), true);

                this.effectSprite.lastIndex = Actor.defaultCounter;
                // The effect timer starts from maxCharactersPerLevel, 1000.
                this.effectTimer = CityManager.maxCharactersPerLevel;

                this.minigameStarted = false;
                this.minigameTimer = 0;

                final GridCell npos1 = this.getAnchorPoint(49);
                final Pedestrian runner = this.getOrCreatePedestrian(28, npos1.tileX, npos1.tileY);
                runner.stopMoving();
                runner.setSpeed(5);
                // The runner replaces mainActor before jafar is spawned, so later minigame logic
                // controls the new actor.
                this.mainActor = runner;

                final GridCell npos2 = this.getAnchorPoint(48);
                final Pedestrian jafar = this.spawnPedestrian(26, npos2.tileX, npos2.tileY);
                jafar.stopMoving();
                jafar.setFlipped(true);
                jafar.setSpeed(5);

                this.jafarBuilding = jafar;
                this.minigameTarget = null;

                CityManager.currentMinigameState = 8;
                break;
            }
            case 29:
                CityManager.currentMinigameState = 6;
                this.startRumbleRound();
                break;
            default:
                break;
        }
    }

    public final void onTutorialTrigger(int trigger) {
        Log2.info("MINIGAME ZURG: ", "Send Tutorial Trigger trigger: " + trigger + ", step: " + this.tutorialStep);
        // Fires only when the trigger matches the current step and no delay is pending, so
        // repeated or out-of-order triggers are ignored.
        if (trigger == this.tutorialStep && this.savedDelay == 0) {
            this.resetDelay();
        }
    }

    public final void onScarTutorialTrigger(int trigger) {
        Log2.info("MINIGAME ZURG: ", "Send Scar Tutorial Trigger trigger: " + trigger + ", step: " + this.scarTutorialStep);
        if (trigger == this.scarTutorialStep && this.scarTutorialDone == 0) {
            this.resetWaitTimer();
        }
    }

    public final void onScarTimerTrigger(int trigger) {
        Log2.info("MINIGAME ZURG: ", "Send Scar Tutorial Trigger trigger: " + trigger + ", step: " + this.scarTriggerStep);
        if (trigger == this.scarTriggerStep && this.lockTimer == 0) {
            // Arming lockTimer first blocks re-entry while hint 17 is shown.
            this.lockTimer = scarTutorialDelay;
            final HintScreen hints = HintScreen.getInstance();
            hints.getHint(17).restart();
            hints.getHint(17).setVisible(true);

            Analytics.logEvent(96);
        }
    }
}
