/*
 * Drives one pedestrian's behaviour as an integer state machine. update adds frame time to timers,
 * checks every few seconds whether the pedestrian has stayed on one tile, and switches between
 * waiting, chasing, resting and free-walking states when a timer runs out. The building to chase
 * is drawn at random from a static candidate list that all instances share and that
 * rebuildCandidates refills. currentCell supplies the next tile to head for: from the chased
 * building's route in states 0, 3 and 6, from a straight-line search in state 7, and from a fixed
 * waypoint cycle in state 8. setWorld must bind a pedestrian first, since update, clear and the
 * state-entry helpers dereference world.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.screens.FacebookDebugPage;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.net.OnlineUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * State codes used below are 0 initial, 1 waiting on a long timer, 3 countdown, 4 resting on a
 * short timer, 6 chasing on a long timer and 7 free walking. update also handles 2 and 5, and
 * onEnter and currentCell handle 8.
 */
public final class EnemyAi implements SaveableState, com.solsatra.android.GAND.engine.Persistable {
   /**
    * Reference pedestrian whose characterType chooseChaser compares against while the debug
    * override is active; a pedestrian of any other type is sent to building (1, 21) if it exists.
    */
   public static Pedestrian defaultWorld;
   /**
    * When false, refreshMovement never picks a new building and keeps whatever chaser is already
    * set.
    */
   public static boolean preferTargeting = true;
   /**
    * Sum of all weights, -1 until rebuildCandidates runs. It is static, so one value serves every
    * instance, and read overwrites it for all of them.
    */
   private static int totalWeight = -1;
   /**
    * Buildings of the current city, shared by all instances and refilled by rebuildCandidates.
    */
   private static Vector candidates;
   /**
    * weights[i] holds the accumulatedValue of candidates.elementAt(i), so both must keep the same
    * size and order.
    */
   private static int[] weights;
   public int state = 0;
   public int animFrame = 0;
   public Pedestrian world;
   /**
    * Route delay passed to routeToRandom in free-walking state 7; the chase entry, state 8 and
    * handleChaserState pass 100 instead.
    */
   private int idleDelay = 200;
   /**
    * Tile most recently chosen by currentCell or pickNextTile; currentCell clears it at the start
    * of every call.
    */
   private MapNode nextTile;
   /**
    * Fallback tile, used when the chased building gives no next node and by findTileInDirection
    * when it cannot move at all.
    */
   private MapNode lastTile;
   /**
    * Building currently chased; when it is null, refreshMovement falls through to rest state 4.
    */
   private CityBuilding chaser;
   /**
    * Counts up toward threshold, or toward limit in states 2 and 5; resetTimer sets it back to
    * zero.
    */
   private int elapsed;
   /**
    * Timer target, also reused as a 0/1 coin flip in state 1 and in onEnter.
    */
   private int threshold;
   /**
    * Timer bound for states 2 and 5; only read assigns it.
    */
   private int limit;
   /**
    * Time spent on one tile; reaching 3000 triggers the unstick logic in update.
    */
   private int stuckTime;
   /**
    * Time since the last stuck check.
    */
   private int frameTimer;
   /**
    * Random 4800..7200 interval before the next stuck check; it starts at 0, so the first update
    * checks at once.
    */
   private int nextCheck;
   /**
    * Tile at the last check where movement was seen, the reference for stuck detection.
    */
   private MapNode previousTile;
   /**
    * Tile read at the most recent stuck check; moveToTarget tests it.
    */
   private MapNode currentTile;

   /**
    * Uses a fixed search distance of 5 and takes the direction from the pedestrian's baseFrame.
    */
   private MapNode findNearbyTile(MapNode node, int distance) {
      return findTileInDirection(node, 5, this.world.baseFrame);
   }

   /**
    * Finds a tile to head for along direction (0 is -y, 1 is +x, 2 and any other value -x, 3 is
    * +y). It first finds the farthest available tile straight ahead, then the first tile at least
    * distance away with an open side branch. Example: from (10,10) heading 1 on a grid 20 wide,
    * with tiles 11 to 14 available and 15 blocked, farthest is (14,10). The scan would start at x
    * 15, which is not below 14, so no branch is tested and (14,10) is returned.
    */
   private MapNode findTileInDirection(MapNode mapNode, int distance, int direction) {
      MapNode farthest = mapNode;
      MapNode node;
      int i;
      int bound;
      // Walk straight ahead as long as the tiles are available
      switch(direction) {
      case 0:
         // Stops at the first unavailable tile or at y 2. farthest stays mapNode if the first
         // neighbour is already blocked.
         for(i = mapNode.y - 1; i >= 2; --i) {
            node = CityManager.getCurrentCity().grid.getNode(mapNode.x, i);
            if(!node.isAvailable()) {
               break;
            }

            farthest = node;
         }
         break;
      case 1:
         // The walk may reach x = width - 2 inclusive.
         bound = CityManager.getCurrentCity().grid.width - 2;

         for(i = mapNode.x + 1; i <= bound; ++i) {
            node = CityManager.getCurrentCity().grid.getNode(i, mapNode.y);
            if(!node.isAvailable()) {
               break;
            }

            farthest = node;
         }
         break;

      case 2:
      // default joins case 2, so a direction outside 0..3 walks toward lower x here. The branch
      // scan below has no default, so such a direction goes straight to the fallback.
      default:
         for(i = mapNode.x - 1; i >= 2; --i) {
            node = CityManager.getCurrentCity().grid.getNode(i, mapNode.y);
            if(!node.isAvailable()) {
               break;
            }

            farthest = node;
         }
         break;
      case 3:
         bound = CityManager.getCurrentCity().grid.height - 2;

         for(i = mapNode.y + 1; i <= bound; ++i) {
            node = CityManager.getCurrentCity().grid.getNode(mapNode.x, i);
            if(!node.isAvailable()) {
               break;
            }

            farthest = node;
         }
      }

      // Look along that line for a tile with a clear side branch
      MapNode candidate;
      int side;
      int step;
      switch(direction) {
      case 0:
         // Candidates run from distance tiles out toward farthest, excluding farthest itself. Each
         // one is tried first on the side scoreDirection picks, then on its opposite, and the
         // first with distance clear tiles on either side wins.
         for(step = mapNode.y - distance; step > farthest.y; --step) {
            candidate = CityManager.getCurrentCity().grid.getNode(mapNode.x, step);
            side = scoreDirection(candidate, direction, 1);
            if(isPathClear(candidate, side, distance)) {
               return candidate;
            }

            if(isPathClear(candidate, MapNode.opposite(side), distance)) {
               return candidate;
            }
         }
         break;
      case 1:
         for(step = mapNode.x + distance; step < farthest.x; ++step) {
            candidate = CityManager.getCurrentCity().grid.getNode(step, mapNode.y);
            side = scoreDirection(candidate, direction, 1);
            if(isPathClear(candidate, side, distance)) {
               return candidate;
            }

            if(isPathClear(candidate, MapNode.opposite(side), distance)) {
               return candidate;
            }
         }
         break;
      case 2:
         for(step = mapNode.x - distance; step > farthest.x; --step) {
            candidate = CityManager.getCurrentCity().grid.getNode(step, mapNode.y);
            side = scoreDirection(candidate, direction, 1);
            if(isPathClear(candidate, side, distance)) {
               return candidate;
            }

            if(isPathClear(candidate, MapNode.opposite(side), distance)) {
               return candidate;
            }
         }
         break;
      case 3:
         for(step = mapNode.y + distance; step < farthest.y; ++step) {
            candidate = CityManager.getCurrentCity().grid.getNode(mapNode.x, step);
            side = scoreDirection(candidate, direction, 1);
            if(isPathClear(candidate, side, distance)) {
               return candidate;
            }

            if(isPathClear(candidate, MapNode.opposite(side), distance)) {
               return candidate;
            }
         }
      }

      MapNode result;
      // Fallback order is the farthest tile reached if the walk moved at all, else lastTile, else
      // the grid's findPath from the start over the walkable tile types.
      if(farthest != mapNode) {
         result = farthest;
      } else if(this.lastTile != null) {
         result = this.lastTile;
      } else {
         result = CityManager.getCurrentCity().grid.findPath(mapNode, distance, Pedestrian.getWalkableTypes());
      }

      return result;
   }

   /**
    * A new chaser is picked only when pickNew is set and preferTargeting allows it; otherwise the
    * current one is kept. A non-null chaser enters chase state 6 and a null one rest state 4.
    */
   private void refreshMovement(boolean pickNew) {
      if(pickNew && preferTargeting) {
         this.chaser = this.chooseChaser();
      }

      if(this.chaser != null) {
         this.enterChaseState();
      } else {
         this.enterRestState();
      }

   }

   /**
    * Returns a direction in the same 0..3 code to turn to from mapNode while travelling in
    * direction. It gives the open perpendicular side if only one is available, a random side if
    * both are, and the reverse of direction if both are blocked or a neighbour is off the grid.
    * Example: travelling 1 (+x) with the tile above blocked and the tile below open gives 3 (+y).
    */
   private static int scoreDirection(MapNode mapNode, int direction, int scoringMode) {
      int score = 0;
      switch (direction) {
         case 0: {
            MapNode leftNode = CityManager.getCurrentCity().grid.getNode(mapNode.x - 1, mapNode.y);
            MapNode rightNode = CityManager.getCurrentCity().grid.getNode(mapNode.x + 1, mapNode.y);
            if (leftNode == null || rightNode == null) {
               score = 3;
               break;
            }
            if (leftNode.isAvailable() && rightNode.isAvailable()) {
               // Both sides are open, so a coin flip chooses between 2 and 1.
               score = Log2.randomRange(0, 1) == 0 ? 2 : 1;
            } else if (!leftNode.isAvailable() && rightNode.isAvailable()) {
               score = 1;
            } else if (!rightNode.isAvailable() && leftNode.isAvailable()) {
               score = 2;
            } else {
               score = 3;
               break;
            }
            break;
         }
         case 1: {
            MapNode upNode = CityManager.getCurrentCity().grid.getNode(mapNode.x, mapNode.y - 1);
            MapNode downNode = CityManager.getCurrentCity().grid.getNode(mapNode.x, mapNode.y + 1);
            if (upNode == null || downNode == null) {
               score = 2;
               break;
            }
            if (upNode.isAvailable() && downNode.isAvailable()) {
               score = Log2.randomRange(0, 1) == 0 ? 0 : 3;
            } else if (!upNode.isAvailable() && downNode.isAvailable()) {
               score = 3;
            } else if (!downNode.isAvailable() && upNode.isAvailable()) {
               score = 0;
            } else {
               score = 2;
               break;
            }
            break;
         }
         case 2: {
            MapNode upNode = CityManager.getCurrentCity().grid.getNode(mapNode.x, mapNode.y - 1);
            MapNode downNode = CityManager.getCurrentCity().grid.getNode(mapNode.x, mapNode.y + 1);
            if (upNode == null || downNode == null) {
               score = 1;
               break;
            }
            if (upNode.isAvailable() && downNode.isAvailable()) {
               score = Log2.randomRange(0, 1) == 0 ? 3 : 0;
            } else if (!upNode.isAvailable() && downNode.isAvailable()) {
               score = 3;
            } else if (!downNode.isAvailable() && upNode.isAvailable()) {
               score = 0;
            } else {
               score = 1;
               break;
            }
            break;
         }
         case 3: {
            MapNode leftNode = CityManager.getCurrentCity().grid.getNode(mapNode.x - 1, mapNode.y);
            MapNode rightNode = CityManager.getCurrentCity().grid.getNode(mapNode.x + 1, mapNode.y);
            // For direction 3 the reverse is 0, which is already score's initial value, so these
            // bare breaks return 0.
            if (rightNode == null || leftNode == null) {
               break;
            }
            if (leftNode.isAvailable() && rightNode.isAvailable()) {
               score = Log2.randomRange(0, 1) == 0 ? 1 : 2;
            } else if (!leftNode.isAvailable() && rightNode.isAvailable()) {
               score = 1;
            } else if (!rightNode.isAvailable() && leftNode.isAvailable()) {
               score = 2;
            } else {
               break;
            }
         }
      }
      return score;
   }

   /**
    * Checks that mapNode and the next steps - 1 tiles in direction are all available, so steps
    * counts the start tile; steps 5 tests the start plus four more. With steps of 1 or less only
    * the start is tested, and a direction outside 0..3 leaves the walk on the start tile.
    */
   private static boolean isPathClear(MapNode mapNode, int direction, int steps) {
      boolean pathClear = true;
      if (!mapNode.isAvailable()) {
         pathClear = false;
      } else {
         MapNode currentNode = mapNode;
         for (int i = 1; i < steps; i++) {
            switch (direction) {
               case 0: {
                  if (currentNode.x + 1 < CityManager.getCurrentCity().grid.width) {
                     currentNode = CityManager.getCurrentCity().grid.getNode(currentNode.x, currentNode.y - 1);
                     if (currentNode == null || !currentNode.isAvailable()) {
                        return false;
                     }
                     break;
                  } else {
                     return false;
                  }
               }
               case 1: {
                  if (currentNode.x + 1 < CityManager.getCurrentCity().grid.width) {
                     currentNode = CityManager.getCurrentCity().grid.getNode(currentNode.x + 1, currentNode.y);
                     if (currentNode == null || !currentNode.isAvailable()) {
                        return false;
                     }
                     break;
                  } else {
                     return false;
                  }
               }
               case 2: {
                  if (currentNode.x + 1 < CityManager.getCurrentCity().grid.width) {
                     currentNode = CityManager.getCurrentCity().grid.getNode(currentNode.x - 1, currentNode.y);
                     if (currentNode == null || !currentNode.isAvailable()) {
                        return false;
                     }
                     break;
                  } else {
                     return false;
                  }
               }
               case 3: {
                  if (currentNode.x + 1 < CityManager.getCurrentCity().grid.width) {
                     currentNode = CityManager.getCurrentCity().grid.getNode(currentNode.x, currentNode.y + 1);
                     if (currentNode == null || !currentNode.isAvailable()) {
                        return false;
                     }
                     break;
                  } else {
                     return false;
                  }
               }
            }
         }
      }
      return pathClear;
   }

   /**
    * Stores the tile in nextTile as well as returning it.
    */
   private MapNode pickNextTile() {
      this.nextTile = this.findNearbyTile(this.world.getTile(), 5);
      return this.nextTile;
   }

   /**
    * While the chased building is in none of TurnState, PanelState or DragState, the pedestrian
    * just routes again with delay 100. Otherwise a new chaser is chosen and chase or rest is
    * entered. chaser is dereferenced, so one must be set.
    */
   private void handleChaserState() {
      if(!(this.chaser.state instanceof TurnState) && !(this.chaser.state instanceof PanelState) && !(this.chaser.state instanceof DragState)) {
         this.world.routeToRandom(100);
      } else {
         this.refreshMovement(true);
      }

   }

   /**
    * Refills the shared list from the current city and recomputes each weight and their sum. With
    * no buildings, weights is empty and totalWeight is 0, so chooseChaser returns null. Example:
    * accumulatedValue 3, 0 and 5 give weights {3,0,5} and totalWeight 8.
    */
   public static void rebuildCandidates() {
      candidates = null;
      candidates = CityManager.getCurrentCity().getBuildings();
      weights = new int[candidates.size()];
      int sum = 0;
      if(!candidates.isEmpty()) {
         for(int i = 0; i < candidates.size(); ++i) {
            CityBuilding building = (CityBuilding)candidates.elementAt(i);
            weights[i] = building.accumulatedValue;
            sum += weights[i];
         }
      }

      totalWeight = sum;
   }

   /**
    * Returns a building to chase, or null. The weights only gate the pick: a total of 0 or less
    * yields null, and otherwise the index is drawn over the whole list regardless of each
    * building's own weight.
    */
   private CityBuilding chooseChaser() {
      CityBuilding building;
      if(FacebookDebugPage.overrideActive && this.world.characterType != defaultWorld.characterType) {
         building = CityManager.getCityOrPending().findBuildingById(1, 21);
         if(building != null) {
            return building;
         }
      }

      // The list is rebuilt on first use and on every call while visiting, so the visited city's
      // buildings replace the cached list.
      if(weights == null || TycoonGameState.isVisiting()) {
         rebuildCandidates();
      }

      int index;
      if(totalWeight > 0 && weights != null && !OnlineUtils.isEmpty(candidates)) {
         if(candidates.size() > 0) {
            index = Log2.randomRange(0, candidates.size() - 1);
            building = (CityBuilding)candidates.elementAt(index);
         } else {
            building = null;
         }
      } else {
         building = null;
      }

      return building;
   }

   /**
    * Countdown state 3 does nothing in update; the next step is decided at once by
    * handleChaserState.
    */
   private void enterCountdown() {
      this.state = 3;
      this.world.startAction(this.world.state, 1);
      this.handleChaserState();
   }

   /**
    * Chase state 6 runs on a long timer; when it expires, update moves to rest state 4.
    */
   private void enterChaseState() {
      this.state = 6;
      this.world.startAction(this.world.state, 1);
      this.resetTimer(true);
      this.world.routeToRandom(100);
   }

   /**
    * Free-walking state 7; update does nothing here beyond the stuck check.
    */
   private void enterMoveState() {
      this.state = 7;
      this.world.setMoveFlags(1, 1);
      this.world.startAction(this.world.state, 1);
   }

   /**
    * True when the pedestrian's character definition has type 6. The initial state and the stuck
    * check then switch to free walking instead of chasing.
    */
   private boolean isInSpecialMode() {
      return CharacterDefinitions.getType(this.world.characterType) == 6;
   }

   /**
    * When the tile from the last stuck check is no longer available, the pedestrian is placed on
    * the free node the grid finds from it, with 64 added to pixelX, and true is returned. false
    * means nothing moved, and the caller re-plans instead.
    */
   private boolean moveToTarget() {
      if(this.currentTile != null && !this.currentTile.isAvailable()) {
         MapNode freeNode = CityManager.getCurrentCity().grid.findFreeNode(this.currentTile.x, this.currentTile.y);
         if(this.world != null) {
            this.world.setPosition(freeNode.pixelX + 64, freeNode.pixelY);
            return true;
         }
      }

      return false;
   }

   /**
    * Resets to state 0 and snapshots the tile so stuck detection measures from here.
    */
   public final void setWorld(Pedestrian world) {
      this.world = world;
      this.previousTile = this.world.getTile();
      this.state = 0;
   }

   /**
    * Field order must match write exactly. Tiles, chaser and the stuck-check timing are not
    * stored.
    */
   @Override
   public final void read(DataInputStream stream) throws IOException {
      this.state = stream.readInt();
      this.elapsed = stream.readInt();
      this.threshold = stream.readInt();
      this.limit = stream.readInt();
      totalWeight = stream.readInt();
   }

   /**
    * Same order as read: state, elapsed, threshold, limit, totalWeight.
    */
   @Override
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeInt(this.state);
      stream.writeInt(this.elapsed);
      stream.writeInt(this.threshold);
      stream.writeInt(this.limit);
      stream.writeInt(totalWeight);
   }

   /**
    * Called each frame: runs the periodic stuck check, then advances the timer of the current
    * state.
    */
   @Override
   public final void update() {
      this.frameTimer += FrameTimer.getDelta();
      // Periodically check whether the pedestrian has been stuck on the same tile
      if(this.frameTimer >= this.nextCheck) {
         // interval is the whole time since the last check. The first update checks at once and
         // adds only a small amount; the next check about 5000 later pushes stuckTime past 3000 if
         // the tile has not changed.
         int interval = this.frameTimer;
         this.currentTile = this.world.getTile();
         if(this.currentTile != null) {
            // previousTile can still be null if setWorld got no tile, so the current one is taken
            // to keep the comparison below valid.
            if(this.previousTile == null) {
               this.previousTile = this.world.getTile();
            }

            if(this.currentTile.x == this.previousTile.x && this.currentTile.y == this.previousTile.y) {
               this.stuckTime += interval;
               // While the pedestrian is busy or Pedestrian.canMoveNow() is false, stuckTime keeps
               // growing and is retried at the next check.
               if(!this.world.isBusy() && this.stuckTime >= 3000 && Pedestrian.canMoveNow()) {
                  // Placing the pedestrian off a blocked tile is tried first. Otherwise special
                  // mode switches to free walking, and other pedestrians pick a new chaser.
                  if(this.isInSpecialMode()) {
                     this.stuckTime = 0;
                     if(!this.moveToTarget()) {
                        this.enterMoveState();
                        this.world.routeToRandom(this.idleDelay);
                     }
                  } else {
                     this.stuckTime = 0;
                     if(!this.moveToTarget()) {
                        this.refreshMovement(true);
                     }
                  }
               }
            } else {
               // Movement was seen, so stuck measurement restarts from the new tile.
               this.stuckTime = 0;
               this.previousTile = this.world.getTile();
            }
         }

         this.frameTimer = 0;
         this.nextCheck = Log2.randomRange(4800, 7200);
      }

      int delta;
      switch(this.state) {
         // Only special-mode pedestrians leave state 0 here; others leave it through onEnter or
         // the stuck check.
         case 0:
            if(this.isInSpecialMode()) {
               this.nextTile = this.pickNextTile();
               this.enterMoveState();
            }
            break;
         case 1:
            delta = FrameTimer.getDelta();
            // When the long wait ends and movement is allowed, the coin flip stored in threshold
            // chooses countdown (0) or refreshMovement (1). If canMoveNow is false, the check
            // repeats each frame.
            if(this.elapsed < this.threshold) {
               this.elapsed += delta;
            } else if(Pedestrian.canMoveNow()) {
               this.threshold = Log2.randomRange(0, 1);
               if(this.threshold == 0) {
                  this.enterCountdown();
               } else {
                  this.refreshMovement(true);
               }
            }
            break;
         case 2:
            delta = FrameTimer.getDelta();
            // Counts to limit, then keeps counting to threshold while world.subState is 3;
            // otherwise it restarts the world's action with code 3. State 5 repeats this logic.
            if(this.elapsed < this.limit) {
               this.elapsed += delta;
            } else if(this.world.subState == 3) {
               if(this.elapsed < this.threshold) {
                  this.elapsed += delta;
               }
            } else {
               this.world.startAction(this.world.state, 3);
            }
            break;
         case 3:
            // Only the delta is read here; state 3 is left through other calls.
            FrameTimer.getDelta();
            break;
         case 4:
            delta = FrameTimer.getDelta();
            // refreshMovement(false) keeps the chaser, so with one set the pedestrian alternates
            // between chasing for 6000..20000 and resting for 800..3000 on the same building.
            if(this.elapsed < this.threshold) {
               this.elapsed += delta;
            } else {
               this.refreshMovement(false);
            }
            break;
         case 5:
            delta = FrameTimer.getDelta();
            if(this.elapsed < this.limit) {
               this.elapsed += delta;
            } else if(this.world.subState == 3) {
               if(this.elapsed < this.threshold) {
                  this.elapsed += delta;
               }
            } else {
               this.world.startAction(this.world.state, 3);
            }
            break;
         case 6:
            delta = FrameTimer.getDelta();
            // When the chase timer ends, the pedestrian goes to rest.
            if(this.elapsed < this.threshold) {
               this.elapsed += delta;
            } else {
               this.enterRestState();
            }
            break;
         case 7:
            FrameTimer.getDelta();
      }

   }

   /**
    * Starts a new timed wait from zero: 6000..20000 when longWait is set, 800..3000 otherwise.
    */
   public void resetTimer(boolean longWait) {
      this.elapsed = 0;
      if(longWait) {
         this.threshold = Log2.randomRange(6000, 20000);
      } else {
         this.threshold = Log2.randomRange(800, 3000);
      }

   }

   /**
    * Re-enters the behaviour that matches the current state, for example after read restored it.
    */
   @Override
   public final void onEnter() {
      switch(this.state) {
         case 0:
            this.refreshMovement(true);
            break;
         case 3:
            this.threshold = Log2.randomRange(0, 1);
            if(this.threshold == 0) {
               this.enterCountdown();
            } else {
               this.enterWaitState();
            }
            break;
         case 6:
            // Compares references, so two null tiles also count as equal and lead to the wait
            // state.
            if(this.nextTile == this.currentTile) {
               this.enterWaitState();
            } else {
               this.enterRestState();
            }
            break;
         case 7:
            this.world.routeToRandom(this.idleDelay);
            break;
         case 8:
            this.world.routeToRandom(100);
      }

   }

   /**
    * Returns the tile to move toward in the current state, or null. nextTile is cleared first, so
    * states without a case return null.
    */
   @Override
   public final MapNode currentCell() {
      this.nextTile = null;
      switch(this.state) {
         case 0:
            if(this.chaser != null) {
               // Next node on the chased building's route from the pedestrian's tile; when there
               // is none, lastTile is used.
               MapNode next = this.chaser.nextNodeFrom(this.world.getTile());
               if(next == null) {
                  this.nextTile = this.lastTile;
               } else {
                  this.lastTile = this.nextTile;
                  this.nextTile = next;
               }
            }
            break;
         case 3: {
            MapNode next = this.chaser.nextNodeFrom(this.world.getTile());
            if(next == null) {
               this.nextTile = this.lastTile;
            } else {
               this.lastTile = this.nextTile;
               this.nextTile = next;
            }
            break;
         }
         case 6: {
            MapNode next = this.chaser.nextNodeFrom(this.world.getTile());
            if(next == null) {
               this.nextTile = this.lastTile;
            } else {
               this.lastTile = this.nextTile;
               this.nextTile = next;
            }
            break;
         }
         case 7:
            this.nextTile = this.pickNextTile();
            break;
         case 8:
            // animFrame cycles 0..3, so the waypoint index cycles 40..43; animFrame 3 becomes 0
            // and waypoint 40 is used.
            ++this.animFrame;
            this.animFrame %= 4;
            int waypointIndex = this.animFrame + 40;
            this.nextTile = CityManager.getCityOrPending().getWaypoint(waypointIndex);
            break;
         default:
            ;
      }

      return this.nextTile;
   }

   /**
    * Wait state 1 runs on a long timer. When it ends, update flips a coin between countdown and
    * choosing a new chaser.
    */
   void enterWaitState() {
      this.state = 1;
      this.world.startAction(this.world.state, 0);
      this.resetTimer(true);
   }

   /**
    * Rest state 4 runs on a short timer, after which update calls refreshMovement(false).
    */
   void enterRestState() {
      this.state = 4;
      this.world.startAction(this.world.state, 0);
      this.resetTimer(false);
   }

   /**
    * Returns to the initial state and restarts the stuck comparison from the current tile. chaser,
    * the timers and stuckTime are kept.
    */
   @Override
   public final void clear() {
      this.state = 0;
      this.previousTile = this.world.getTile();
   }

   /**
    * Public entry to handleChaserState, so a chaser must already be set.
    */
   public final void startAttack() { this.handleChaserState(); }
   /**
    * Public entry that picks a new chaser when preferTargeting allows, then enters chase or rest.
    */
   public final void startRetreat() { this.refreshMovement(true); }
}
