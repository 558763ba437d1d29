package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.quest.Quest;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.ThunderEffect;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.android.GAND.view.Camera;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.Image;
import java.util.Vector;

public final class CityManager implements com.solsatra.android.GAND.quest.ButtonListener, com.solsatra.android.GAND.util.Persistable {

  public int viewX;
  public int viewY;
  public CityGrid grid = null;
  public Vector entities = new Vector();
  public ConnectedState board;
  public int kind2Count;
  public int kind4Count;
  public Camera camera;

  // --- Gameplay flags & tutorial bookkeeping ---
  private static int tutorialCooldown = 1000;     // value the tutorial timer is set to when it fires
  private int exitTimer;                          // tutorial timer; the trigger only fires while it is zero
  public int finishMode;                           // tutorial step id to wait for
  public boolean pendingExit;
  public boolean pendingSave;
  public boolean allowCommand;
  public int spawnCount;                           // number of units created by createBuilding

  // Spawn region bounds (tile coordinates).
  public static int firstX = 49;
  public static int secondX = 51;
  public static int firstY = 53;
  public static int secondY = 33;

  public final void triggerTutorial(int tutorialId) {
    Log2.log("MINIGAME ZURG: ", "Send Crow Tutorial Trigger trigger: " + tutorialId + ", step: " + finishMode);
    // The trigger fires only when the id matches the awaited step and the timer is zero. Setting
    // the timer to the cooldown blocks repeat firing until the timer is back at zero.
    if (tutorialId == finishMode && exitTimer == 0) {
      exitTimer = tutorialCooldown;
      com.solsatra.android.GAND.screens.MinigameScreen mn = com.solsatra.android.GAND.screens.MinigameScreen.getInstance();
      mn.getWidget(21).show();
      mn.getWidget(21).setVisible(true);
      com.solsatra.android.GAND.balance.Analytics.logEvent(0x60);
    }
  }

  /**
   * Picks a random tile inside the configured spawn rectangle.
   * A non-negative retryMode keeps picking until a tile is found;
   * a negative one tries only once and may return null.
   */
  public final MapNode pickRandomTile(int retryMode) {
    // A non-negative retryMode never returns null and keeps drawing random cells. Only a negative
    // retryMode gives up after one miss.
    while (true) {
      // The Y range is given as (secondY, firstY) because secondY (33) is below firstY (53). Picks
      // fall in X 49..51 and Y 33..53.
      MapNode cell = getCell(
          Log2.randomInRange(firstX, secondX),
          Log2.randomInRange(secondY, firstY));
      if (cell != null) return cell;
      if (retryMode >= 0) continue;
      return null;
    }
  }

  @Override
  public final void onEvent(int arg) {
  }

  // Applies the setup rows of the level table for the given level.
  public final void loadLevelScript(int arg) {
    int i;
    com.solsatra.android.GAND.balance.Inventory.setCount(1, CatalogHolder.extract(arg, 0, 3));
    com.solsatra.android.GAND.balance.Inventory.setCount(2, CatalogHolder.extract(arg, 2, 3));
    // The level table is indexed at 41 + arg, so level 2 reads table level 43. Each block below
    // sets it again before its row search, so later blocks read the same level.
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    // The scan starts at the row found for type 3 and stops at the first row whose column 0
    // differs. This relies on rows of one type being contiguous.
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 3);
    if (i >= 0) {
      do {
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) != 3)
          break;
        int count = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(2, i);
        if (count > 0) {
          int j = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1,i);
          Pedestrian actor = null;
          if (j == 0) actor = findBuildingByType(j);
          if (actor != null) {
            MapNode sp = getAnchorPoint(0);
            // The actor is placed 64 pixels to the right of anchor point 0.
            actor.setPosition(64 + sp.pixelX, sp.pixelY);
          } else {
            actor = findObjectAt(j, 0);
            actor.resetState();
          }
          actor.moving = false;
          actor.visible = true;
          // Column 2 is used both as the type id here and as the ready count passed below.
          actor.setTypeId(count);
          if (count > 1)
            CatalogHolder.questManager.markReadyByType(j, count);
        }
        i++;
      } while (true);
    }

    // Buildings to store (type 4 rows)
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 4);
    if (i >= 0) {
      do {
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) != 4)
          break;
        int k = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1,i);
        int count = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(2, i);
        if (count > 0) {
          CityBuilding actor2 = CityBuilding.create(0, k, this, 0);
          // The stored capacity is one less than the table count, so a count of 3 stores capacity
          // 2.
          actor2.setCapacity(count - 1);
          com.solsatra.android.GAND.balance.ShopManager.storeBuilding(actor2);
        }
        i++;
      } while (true);
    }

    // Further stored buildings (type 5 rows)
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 5);
    if (i >= 0) {
      for (; com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) == 5; i++) {
        int gem = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1, i);
        int cap = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(3, i);
        // Column 3 gives the number of copies. A value of 2 stores two separate buildings, and 0
        // or less stores none.
        while (cap > 0) {
          cap--;
          CityBuilding deco = CityBuilding.create(1, gem, this, 0);
          com.solsatra.android.GAND.balance.ShopManager.storeBuilding(deco);
        }
      }
    }

    // Buildings to remove (type 6 rows), along with category-4 units under them
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 6);
    if (i >= 0) {
      do {
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) != 6)
          break;
        int type1 = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1, i);
        // Rows with column 3 at zero or below are skipped without removing anything.
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(3, i) > 0) {
          CityBuilding ch = findCharacterByType(type1);
          if (ch != null) {
            removeUnit(ch);
            // Positions and the actor lookup are refreshed before the find, so the lookup no
            // longer reflects the removed unit.
            refreshPositions();
            ActorLookup.rebuild();
            Actor av = ActorLookup.find(ch);
            if (av != null) av.visible = true;
            // screenToTile writes its result into viewX and viewY. The values are copied to locals
            // so the footprint scan uses the building's top-left tile.
            screenToTile(ch.getX(), ch.getY());
            int k = viewX, i1 = viewY;
            int workTiles1 = ch.getWidthTiles(), height1 = ch.getHeightTiles();
            // Every tile of the removed building's footprint is checked. Only category-4 occupants
            // are removed with it, and tiles outside the grid are skipped.
            for (int dy = 0; dy < height1; dy++) {
              for (int dx = 0; dx < workTiles1; dx++) {
                MapNode thenode = grid.getCell(k + dx, i1 + dy);
                if (thenode != null) {
                  CityBuilding occ = thenode.getOccupant();
                  if (occ != null && occ.category == 4) removeUnit(occ);
                }
              }
            }
          }
        }
        i++;
      } while (true);
    }

    // Buildings set to the ready state (type 7 rows)
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 7);
    if (i >= 0) {
      do {
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) != 7)
          break;
        int type2 = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1, i);
        int count = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(2, i);
        CityBuilding actor3 = findCityBuilding(0, type2);
        if (actor3 != null && count > 0) {
          if (actor3.type == 5)
            ThunderEffect.getInstance().setActive(false);
          com.solsatra.android.GAND.balance.LevelManager.increaseXpBonus(0.1f);
          Image shBg = com.solsatra.android.GAND.balance.SpriteBank.getSheet(com.solsatra.android.GAND.data.BuildingTable.getState(0, type2), 3);
          // The sprite is replaced and the extra layers are cleared, so the building shows only
          // its ready-state animation.
          actor3.sprite = new AnimationPlayer(shBg, 0, 0);
          actor3.sprite.play(com.solsatra.android.GAND.data.BuildingTable.identity(type2), -1);
          actor3.spriteLayers = null;
          // Start and end times are both reset to time zero.
          actor3.startTime = com.solsatra.android.GAND.util.TimeUtil.fromMillis(0L);
          actor3.endTime = com.solsatra.android.GAND.util.TimeUtil.fromMillis(0L);
          actor3.productionRate = 3;
          actor3.isCollected = true;
          actor3.setState(ReadyState.getInstance());
          if (count > 0) {
            actor3.setCapacity(count - 1);
            // Coins are granted after the capacity is set, so getCoinAmount sees the new capacity.
            com.solsatra.android.GAND.balance.Inventory.addItem(3, actor3.getCoinAmount());
            com.solsatra.android.GAND.balance.Analytics.logEvent(0x63);
          }
        }
        i++;
      } while (true);
    }

    CityBuilding sp = getSpecialUnit();
    sp.setState(DefaultState.getInstance());
    sp.visible = true;
    // The special unit restarts with a 5000 ms start time.
    sp.startTime = com.solsatra.android.GAND.util.TimeUtil.fromMillis(5000L);

    // Minimum level (type 8 row)
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 8);
    if (i >= 0) {
      int k = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1, i);
      // A level of zero or below in the type 8 row leaves the player level unchanged.
      if (k > 0) com.solsatra.android.GAND.balance.LevelManager.ensureLevel(k);
    }

    // Inventory adjustments (type 10 rows)
    com.solsatra.android.GAND.balance.GameBalance.setCurrentLevel(41 + arg);
    i = com.solsatra.android.GAND.balance.GameBalance.getLevelRow(0, 10);
    if (i >= 0) {
      do {
        if (com.solsatra.android.GAND.balance.GameBalance.getLevelValue(0, i) != 3)
          break;
        int gem = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(1, i);
        int amt = com.solsatra.android.GAND.balance.GameBalance.getLevelValue(3, i);
        com.solsatra.android.GAND.balance.Inventory.adjust(gem, amt);
        i++;
      } while (true);
    }

    // These flags and HUD switches are set only after all table rows are applied, so the city is
    // unlocked for play once setup is done.
    pendingExit = true;
    pendingSave = true;
    allowCommand = true;
    setPaused(true);
    GameMenuScreen.getInstance().setCloseButtonEnabled(true);
    QuickHud.getInstance().reset();
    QuickHud.getInstance().setCharacterAllowed(true);
    QuickHud.getInstance().setSpecialEnabled(true);
    com.solsatra.android.GAND.balance.Bonuses.setEnabled(true);
    QuestManager manager = CatalogHolder.questManager;
    manager.saveEnabled = true;
    // Unlock every quest whose unlock level has been reached
    for (int q = 0; q < manager.quests.length; q++) {
      Quest quest = manager.quests[q];
      // Quests with a negative typeId or unlockLevel are never unlocked here. Otherwise a quest
      // unlocks once arg is at least its unlock level, so level 5 unlocks quests with unlock level
      // 0..5.
      if (quest.typeId >= 0 && quest.unlockLevel >= 0 && arg >= quest.unlockLevel)
        quest.unlocked = true;
    }

    Camera.setCanScrollX(true);
    findBuildingByType(0).setTarget(0, 0, 0);
  }

  public final void collectIdleBuildings(Vector vector) {
    vector.removeAllElements();
    Actor actor;
    for (int i = 0; i < entities.size(); i++)
      if ((actor = (Actor) entities.elementAt(i)) instanceof Pedestrian) {
        Pedestrian building = (Pedestrian) actor;
        if (building.isIdle())
          vector.addElement(building);
      }
  }

  public final void addAndTrack(CityBuilding building) {
    trackBuilding(building);
    // A category-0 building with id 28 also becomes the level manager's current character.
    if (building.category == 0 && building.buildingId == 28)
      com.solsatra.android.GAND.balance.LevelManager.currentCharacter = building;
  }

  public final void collectAllBuildings(Vector vector) {
    vector.removeAllElements();
    for (int i = 0; i < entities.size(); i++) {
      Actor actor = (Actor) entities.elementAt(i);
      if (actor instanceof Pedestrian)
        vector.addElement(actor);
    }
  }

  // Adds the ids of collectable category-0 buildings on the map (except id 28).
  public final void collectUnitTypes(Vector vector) {
    for (int i = 0; i < entities.size(); i++) {
      Object actor = entities.elementAt(i);
      if (actor instanceof CityBuilding) {
        CityBuilding character = (CityBuilding) actor;
        if (character.category == 0) {
          int id = character.buildingId;
          if (character.canBeCollected() && id != 28) {
            // A building passes if it is not visitable, or if it is visitable and already
            // collected.
            boolean ok = !character.isVisitableBuilding() || character.isVisitableBuilding() && character.isCollected;
            if (ok)
              vector.addElement(id);
          }
        }
      }
    }
  }

  public final void addEntity(Actor actor) {
    // Only Pedestrian and CityBuilding instances are checked for duplicates. Other actor types can
    // be added more than once.
    if ((actor instanceof Pedestrian || actor instanceof CityBuilding) && entities.contains(actor)) {
      Log2.warn();
      return;
    }
    entities.addElement(actor);
  }

  public final Pedestrian findBuilding(int a, boolean f) {
    return spawnVillain(a, f, -1);
  }

  public final boolean canPlace(CityBuilding building) {
    int cells = building.getBasePadding();
    int w = building.getWidthTiles();
    int h = building.getHeightTiles();
    screenToTile(building.getX(), building.getY());
    // Placement is tested at the tile that screenToTile stored in viewX/viewY, padded by the
    // building's base padding.
    return grid.canPlace(viewX, viewY, w, h, cells);
  }

  public final Pedestrian createBuilding(int category, int buildingId, int gemType) {
    updateMarkers();
    // Category 0 spawns at anchor 1 and leaves toward anchor 9. Every other category uses anchors
    // 7 and 10.
    int town = category == 0 ? 1 : 7;
    isBuildingActive(town);
    Log2.warn();
    MapNode moveTarget = com.solsatra.android.GAND.balance.CityRegistry.getCurrentCity().getAnchorPoint(town);
    Pedestrian crow = new Pedestrian();
    crow.init(1, 0, this, moveTarget);
    crow.resetState();
    addEntity(crow);
    int exitTile = (town == 1) ? 9 : 10;
    MapNode exitPoint = com.solsatra.android.GAND.balance.CityRegistry.getCurrentCity().getAnchorPoint(exitTile);
    // The maximum priority puts the new unit ahead of every other priority value.
    crow.priority = Integer.MAX_VALUE;
    crow.type = gemType;
    crow.attachTo(exitPoint, 200, 1);
    crow.spawned = true;
    // spawnCount grows even while visiting. Only the achievement update is skipped then.
    spawnCount++;
    if (!TycoonGameState.isVisiting())
      com.solsatra.android.GAND.balance.Achievements.getInstance().advanceStep(6, spawnCount);
    return crow;
  }

  public final void setFlagByGroup(int targetTag, boolean value) {
    for (int i = 0; i < entities.size(); i++) {
      Actor actor = (Actor) entities.elementAt(i);
      if (actor instanceof CityBuilding) {
        CityBuilding building = (CityBuilding) actor;
        if (building.accessLevel == targetTag)
          building.visible = value;
      }
    }
  }

  // Updates the actor at the camera's zoom, then activates it unless visiting.
  public final void activateEntity(Actor actor) {
    // Bounds are computed at the camera's zoom percent, and the level is restored to 100 right
    // after so later code sees the default.
    Log2.setLevel(camera.zoomPercent);
    actor.updateBounds();
    Log2.setLevel(100.0f);
    if (!TycoonGameState.isVisiting())
      actor.activate();
  }

  public final boolean removeUnit(CityBuilding building) {
    ConnectedState ch = board;
    // If the board's toolbar points at this building, it is detached first so it does not keep a
    // removed building.
    if (ch.toolbar == building)
      ch.detach();
    untrackBuilding(building);
    boolean result = removeEntity(building);
    refreshPositions();
    // Each removed building of category 2 or 4 is counted, whether or not removeEntity found it.
    if (building.category == 2)
      kind2Count++;
    else if (building.category == 4)
      kind4Count++;
    return result;
  }

}
