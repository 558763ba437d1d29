/*
 * Moves one Pedestrian through an integer state machine aimed at a chosen CityBuilding. A static
 * weight table, built from the city's civilian units and balance table 25, is shared by all
 * brains, and pickUnit chooses targets from it. update runs once per frame: it counts frame delta
 * against timer limits and moves to a new state through the start methods. onEnter and currentCell
 * answer the walker's tile requests, and setDelay interrupts the current phase. attach must run
 * first, because nearly every path dereferences controller.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Persistable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class UnitBrain implements SaveableState, Persistable {
    /**
     * Sum of offsets. It stays -1 until buildWeights runs, read overwrites it from a save, and
     * pickUnit picks only while it is positive.
     */
    private static int totalWeight;
    /**
     * offsets[0] holds the base weight from the balance table and offsets[i+1] holds
     * entries[i].accumulatedValue; null means the table hasn't been built.
     */
    private static int[] offsets;
    /**
     * When false, advanceState keeps the current unit instead of picking a new one at turn end.
     */
    public static boolean randomEnabled;
    private static Vector entries;
    public static int spawnCount;
    public boolean waitingFlag;
    private MapNode lastTile;
    /**
     * Milliseconds of frame delta spent on one tile; moving to another tile or a successful nudge
     * resets it.
     */
    int stuckCounter;
    MapNode currentTarget;
    private MapNode previousTarget;
    private MapNode savedTarget;
    /**
     * Set through setState. The start methods use 1, 3, 4, 6, 7, 8 and 9, setDelay produces 2 and
     * 5, and onEnter turns 11 into 10. With 0, the next onEnter picks a fresh plan.
     */
    public int state;
    /**
     * Accumulates frame delta and is compared against threshold, and in states 2, 5 and 8 first
     * against idleLimit.
     */
    private int timer;
    private int threshold;
    private int idleLimit;
    boolean skipRequested;
    public boolean finishing;
    public CityBuilding currentUnit;
    public Pedestrian controller;
    int spawnDelay;
    int spare;

    public UnitBrain() {
        this.spare = 0;
        this.skipRequested = false;
        this.state = 0;
        this.finishing = false;
    }

    private void advanceState(boolean isTurnEnd) {
        // With isTurnEnd false the current unit is kept. The root building leads to a
        // counter-attack, another unit to guarding, and no unit at all to retreating.
        if(isTurnEnd && randomEnabled) {
            this.currentUnit = pickUnit();
        }

        if(this.getCurrentUnit() != null) {
            CityBuilding unit = this.getCurrentUnit();
            CityManager.getCurrentCity();
            if(unit == com.solsatra.android.GAND.city.CityManager.getRootBuilding()) {
                this.startCounterAttack();
            } else {
                this.startGuard();
            }
        } else {
            this.startRetreat();
        }

    }

    /**
     * Counts frame time while the tile stays the same. Once tolerance ms pass and
     * Pedestrian.canMoveNow() holds, the walker is nudged back onto its tile, or a new target is
     * chosen if it can't be. Moving to another tile resets the count.
     */
    private void checkStuck(int tolerance) {
        if(this.getCurrentUnit() != null) {
            CityBuilding unit = this.getCurrentUnit();
            CityManager.getCurrentCity();
            // The walker of the root building is exempt from stuck checks once the city is loaded.
            if(unit == com.solsatra.android.GAND.city.CityManager.getRootBuilding() && CityManager.getCurrentCity().cityLoaded) {
                return;
            }
        }

        this.lastTile = this.controller.getTile();
        if(this.lastTile != null) {
            // The first sample seeds previousTarget, so the comparison below never sees null.
            if(this.previousTarget == null) {
                this.previousTarget = this.controller.getTile();
            }

            if(this.lastTile.x == this.previousTarget.x && this.lastTile.y == this.previousTarget.y) {
                this.stuckCounter += FrameTimer.getDelta();
                if(this.stuckCounter >= tolerance && Pedestrian.canMoveNow()) {
                    this.controller.startAction(this.controller.state, 0);
                    stuckCounter = 0;
                    // moveToTarget fails when the tile is still available or there is no
                    // controller; the brain then re-plans with a fresh unit.
                    if(!this.moveToTarget()) {
                        this.advanceState(true);
                    }
                }
            } else {
                this.stuckCounter = 0;
                this.previousTarget = this.controller.getTile();
            }

        }
    }

    private void handleTurnDone() {
        if(this.getCurrentUnit() != null) {
            // While the unit is in an edit state (Turn, Panel or Drag) the walker re-plans;
            // otherwise it just resumes pace 100.
            if(!(this.getCurrentUnit().state instanceof TurnState) && !(this.getCurrentUnit().state instanceof PanelState) && !(this.getCurrentUnit().state instanceof DragState)) {
                if(this.controller != null) {
                    this.controller.setPace(100);
                }
            } else {
                this.advanceState(true);
            }
        }
    }

    /**
     * Base weight example from table 25: the loop finds the first row r ≥ 1 whose column 0 exceeds
     * the owned count of item 3 and takes column 1 of row r-1. With column 0 = 0, 10, 50 and owned
     * = 12, row 2 matches, so the weight is column 1 of row 1. With owned = 60 nothing matches,
     * row ends at the row count, and the last row's column 1 is used. When the city isn't loaded,
     * the base stays 0.
     */
    public static void buildWeights() {
        entries = null;
        offsets = new int[(entries = CityManager.getCurrentCity().listCivilianUnits()).size() + 1];
        int baseWeight = 0;
        if(CityManager.getCurrentCity().cityLoaded) {
            int owned = Inventory.getCount(3);
            int row;
            for(row = 1; row < GameBalance.getRowCount(25); ++row) {
                if(GameBalance.getValue(25, 0, row) > owned) {
                    baseWeight = GameBalance.getValue(25, 1, row - 1);
                    break;
                }
            }

            if(row >= GameBalance.getRowCount(25)) {
                baseWeight = GameBalance.getValue(25, 1, row - 1);
            }
        }

        offsets[0] = baseWeight;
        int total = offsets[0];
        if(!entries.isEmpty()) {
            for(int index = 0; index < entries.size(); ++index) {
                offsets[index + 1] = ((CityBuilding)entries.elementAt(index)).accumulatedValue;
                total += offsets[index + 1];
            }
        }

        totalWeight = total;
    }

    private static CityBuilding pickUnit() {
        CityBuilding picked = null;
        if(offsets == null) {
            UnitBrain.buildWeights();
        }

        // The index is uniform over entries, and the weights only decide whether any pick happens.
        // The method returns null when totalWeight ≤ 0 or the list is empty.
        if(totalWeight > 0 && offsets != null && entries.size() > 0) {
            int index = Log2.randomInt(0, entries.size() - 1);
            picked = (CityBuilding)entries.elementAt(index);
        }

        return picked;
    }

    private void startAttack() {
        this.setState(1);
        this.controller.startAction(this.controller.state, 0);
        CityBuilding unit = this.getCurrentUnit();
        CityManager.getCurrentCity();
        // A non-root target only waits a long interval in state 1. The root target leads to a
        // counter-attack if an idle ally shares this tile, or otherwise to facing a direction and
        // resting.
        if(unit != com.solsatra.android.GAND.city.CityManager.getRootBuilding()) {
            this.scheduleNext(true);
            return;
        }
        if(this.isSpotOccupiedByAlly()) {
            this.startCounterAttack();
            return;
        }
        this.setDefense();
        this.startRest();
    }

    private void startWait() {
        this.setState(3);
        this.controller.startAction(this.controller.state, 1);
        this.handleTurnDone();
    }

    private void startRetreat() {
        this.setState(4);
        this.controller.startAction(this.controller.state, 0);
        this.scheduleNext(false);
    }

    private void startGuard() {
        this.setState(6);
        this.controller.startAction(this.controller.state, 1);
        this.scheduleNext(true);
        CityBuilding unit = this.getCurrentUnit();
        CityManager.getCurrentCity();
        // The root target is walked at pace 250, any other at 100.
        int pace = unit == com.solsatra.android.GAND.city.CityManager.getRootBuilding() ? 250 : 100;
        this.controller.setPace(pace);
    }

    private boolean moveToTarget() {
        // Snaps the walker onto the stored tile's pixel position, 64 to the right, only when that
        // tile is no longer available. Callers treat false as a failed nudge.
        if(this.lastTile != null && !this.lastTile.isAvailable()) {
            MapNode tile = CityManager.getCurrentCity().grid.tileAt(this.lastTile.x, this.lastTile.y);
            if(this.controller != null) {
                this.controller.setPosition(tile.pixelX + 64, tile.pixelY);
                return true;
            }
        }

        return false;
    }

    private boolean isSpotOccupiedByAlly() {
        Vector found = new Vector();
        CityManager.getCurrentCity().collectIdleBuildings(found);
        if(!found.isEmpty()) {
            Pedestrian other = null;
            for(int index = 0; index < found.size(); ++index) {
                other = (Pedestrian)found.elementAt(index);
                // A match needs both tile x and y equal and the other walker idle.
                if(other.isIdle() && other.getTile().x == this.controller.getTile().x && other.getTile().y == this.controller.getTile().y) {
                    return true;
                }
            }

        }

        return false;
    }

    private void startRest() {
        this.setState(7);
        this.controller.startAction(this.controller.state, 0);
        this.scheduleNext(false);
        this.waitingFlag = true;
    }

    private void startIdle() {
        this.setState(8);
        this.controller.startAction(this.controller.state, 0);
        this.resetTimers();
    }

    private void startCharge() {
        this.setState(9);
        this.controller.startAction(this.controller.state, 1);
        this.scheduleNext(true);
        this.controller.setPace(100);
    }

    private void resetTimers() {
        this.timer = 0;
        this.idleLimit = Log2.randomInt(0, 1000);
        // threshold is increased rather than replaced, so after setDelay(500) it becomes 500 plus
        // randomInt(0, 2000).
        this.threshold += Log2.randomInt(0, 2000);
    }

    private void setDefense() {
        this.controller.setSpeed(100);
        this.waitingFlag = true;
        int direction = 0;
        // Checked in order, so a tile on firstX that is also on secondY gets direction 1; a tile
        // matching none gets 0.
        if(this.controller.getTile().x == com.solsatra.android.GAND.city.CityManager.firstX) {
            direction = 1;
        } else if(this.controller.getTile().x == com.solsatra.android.GAND.city.CityManager.secondX) {
            direction = 2;
        } else if(this.controller.getTile().y == com.solsatra.android.GAND.city.CityManager.secondY) {
            direction = 3;
        }

        this.controller.setDirection(direction);
    }

    public static boolean hasSpawnsLeft() {
        // The bound is drawn fresh on each call, so two calls with the same spawnCount can
        // disagree.
        return UnitBrain.spawnCount <= Log2.randomInt(1, 2) + 1;
    }

    private CityBuilding getCurrentUnit() {
        // Picks lazily. It may still return null when no candidate exists, and then it tries again
        // on the next call.
        if(this.currentUnit == null) {
            this.currentUnit = UnitBrain.pickUnit();
        }

        return this.currentUnit;
    }

    public final void attach(Pedestrian pedestrian) {
        this.controller = pedestrian;
        this.spawnDelay = Log2.randomInt(0, 0) * 9000 + 4000;
        // Seeding previousTarget here lets the first checkStuck compare against the spawn tile.
        this.previousTarget = this.controller.getTile();
    }

    @Override
    public final void read(DataInputStream stream) throws IOException {
        // The read order must match write. totalWeight is static, so loading any brain overwrites
        // the shared value; offsets and entries aren't stored and are rebuilt lazily.
        this.state = stream.readInt();
        this.timer = stream.readInt();
        this.threshold = stream.readInt();
        this.idleLimit = stream.readInt();
        totalWeight = stream.readInt();
    }

    @Override
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeInt(this.state);
        stream.writeInt(this.timer);
        stream.writeInt(this.threshold);
        stream.writeInt(this.idleLimit);
        stream.writeInt(totalWeight);
    }

    @Override
    public final void update() {
        // States 7 to 11 skip the 6 s stuck check; state 9 runs its own tighter 1 s check below.
        if(this.state != 7 && this.state != 8 && this.state != 9 && this.state != 10 && this.state != 11) {
            this.checkStuck(6000);
        }

        switch(this.state) {
            case 1:
                int delta = FrameTimer.getDelta();
                CityBuilding unit = this.getCurrentUnit();
                CityManager.getCurrentCity();
                // For the root target state 1 never advances here. For other targets, after
                // threshold a coin flip stored in threshold picks: 0 waits, anything else
                // re-plans.
                if(unit != com.solsatra.android.GAND.city.CityManager.getRootBuilding()) {
                    if(this.timer < this.threshold) {
                        this.timer += delta;
                    } else if(Pedestrian.canMoveNow()) {
                        this.threshold = Log2.randomInt(0, 1);
                        if(this.threshold == 0) {
                            this.startWait();
                            break;
                        }

                        this.advanceState(true);
                    }
                }
                break;
            case 2:
                delta = FrameTimer.getDelta();
                // States 2, 5 and 8 share a pattern: count to idleLimit, make sure the controller
                // is in subState 3 (restarting the timer if it had to switch), then count to
                // threshold. State 2 stops there and leaves only through outside calls.
                if(this.timer < this.idleLimit) {
                    this.timer += delta;
                } else if(this.controller.subState == 3) {
                    if(this.timer < this.threshold) {
                        this.timer += delta;
                    }
                } else {
                    this.timer = 0;
                    this.controller.startAction(this.controller.state, 3);
                }
                break;
            case 3:
                FrameTimer.getDelta();
                break;
            case 4:
                delta = FrameTimer.getDelta();
                if(this.timer < this.threshold) {
                    this.timer += delta;
                } else if(Pedestrian.canMoveNow()) {
                    // Passing false keeps the same unit when leaving the retreat.
                    this.advanceState(false);
                }
                break;
            case 5:
                delta = FrameTimer.getDelta();
                if(this.timer < this.idleLimit) {
                    this.timer += delta;
                } else if(this.controller.subState == 3) {
                    if(this.timer < this.threshold) {
                        this.timer += delta;
                    } else if(Pedestrian.canMoveNow()) {
                        this.endAttack();
                    }
                } else {
                    this.timer = 0;
                    this.controller.startAction(this.controller.state, 3);
                }
                break;
            case 6:
                delta = FrameTimer.getDelta();
                if(this.timer < this.threshold) {
                    this.timer += delta;
                } else {
                    // Unlike states 4 and 7, this switch doesn't wait for Pedestrian.canMoveNow().
                    this.startRetreat();
                }
                break;
            case 7:
                delta = FrameTimer.getDelta();
                if(this.timer < this.threshold) {
                    this.timer += delta;
                } else if(Pedestrian.canMoveNow()) {
                    this.startIdle();
                }
                break;
            case 8:
                delta = FrameTimer.getDelta();
                if(this.timer < this.idleLimit) {
                    this.timer += delta;
                } else if(this.controller.subState == 3) {
                    if(this.timer < this.threshold) {
                        this.timer += delta;
                    } else if(!CityManager.getCurrentCity().cityLoaded && !this.finishing) {
                        this.endAttack();
                    } else {
                        this.startRest();
                    }
                } else {
                    this.timer = 0;
                    this.controller.startAction(this.controller.state, 3);
                }
                break;
            case 9:
                delta = FrameTimer.getDelta();
                this.checkStuck(1000);
                break;
        }
    }

    public void scheduleNext(boolean longWait) {
        // Long waits draw 6000 to 20000 ms and short ones 800 to 3000 ms, always counted from a
        // reset timer.
        timer = 0;
        if(longWait) {
            threshold = Log2.randomInt(6000,20000);
        } else {
            threshold = Log2.randomInt(800,3000);
        }
    }

    public final void setDelay(int value) {
        // In states 1 and 3, and in 4 and 6, resetTimers adds a random amount to this value.
        // States 7 and 9 go through startIdle, which does the same. Every other state keeps just
        // the new threshold.
        this.threshold = value;
        if(this.state == 1 || this.state == 3) {
            this.setState(2);
            this.controller.startAction(this.controller.state, 0);
            this.resetTimers();
            return;
        }

        if(this.state == 4 || this.state == 6) {
            this.setState(5);
            this.controller.startAction(this.controller.state, 1);
            this.resetTimers();
            return;
        }

        if(this.state == 7 || this.state == 9) {
            this.startIdle();
        }
    }

    public final void setState(int newState) {
        if(newState == 0) {
            Log2.log("GOTCHA");
        }
        this.state = newState;
    }

    @Override
    public final void onEnter() {
        this.moveToTarget();
        // Any pending nudge is applied before dispatching. State 3 repeats the wait-or-attack coin
        // flip, and state 6 compares tiles by reference.
        switch (this.state) {
            case 0:
                this.advanceState(true);
                break;
            case 3:
                this.threshold = Log2.randomInt(0, 1);
                if(this.threshold == 0) {
                    this.startWait();
                    break;
                }
                this.startAttack();
                break;
            case 6:
                if(this.currentTarget == this.lastTile) {
                    this.startAttack();
                } else {
                    this.startRetreat();
                }
                break;
            case 9:
                if(this.isSpotOccupiedByAlly()) {
                    this.startCounterAttack();
                } else {
                    this.setDefense();
                    this.startRest();
                }
                break;
            case 11:
                // Hides the walker and refreshes bonuses; endAttack later makes it visible again.
                this.getCurrentUnit().playEffect(13, 2, 0);
                this.setState(10);
                this.controller.startAction(this.controller.state, 0);
                Bonuses.refresh();
                this.controller.visible = false;
                break;
        }
    }

    @Override
    public final MapNode currentCell() {
        // Cleared first, so states not listed return null.
        this.currentTarget = null;
        switch (this.state) {
            case 3:
                MapNode next = this.getCurrentUnit().nextPathTile(this.controller.getTile());
                if(next == null) {
                    this.currentTarget = this.savedTarget;
                } else {
                    // When the unit gives no next path tile, state 3 falls back to the previously
                    // saved target.
                    this.savedTarget = this.currentTarget;
                    this.currentTarget = next;
                }
                break;
            case 6:
                next = this.getCurrentUnit().nextPathTile(this.controller.getTile());
                if(next == null) {
                    // With no path left, state 6 retreats and returns null for this request.
                    this.startRetreat();
                } else {
                    this.savedTarget = this.currentTarget;
                    this.currentTarget = next;
                }
                break;
            case 9:
                this.currentTarget = CityManager.getCurrentCity().pickTile(10);
                // When the picked tile is missing or unavailable, a fallback tile is used instead,
                // even if that fallback is null.
                if(this.currentTarget == null || !this.currentTarget.isAvailable()) {
                    this.currentTarget = CityManager.getCurrentCity().pickFallbackTile(3);
                    break;
                }
                break;
            case 11:
                MapNode tile = this.controller.getTile();
                this.currentTarget = this.getCurrentUnit().exitPathTile(tile);
                break;
        }
        return this.currentTarget;
    }

    public final void endAttack() {
        this.waitingFlag = false;
        this.finishing = false;
        this.controller.setSpeed(100);
        // Re-plans with a freshly picked unit and undoes the hiding done in onEnter for state 11.
        this.advanceState(true);
        this.controller.visible = true;
    }

    public final void startCounterAttack() {
        // finishing changes the exit taken from state 8, and speed 200 doubles the normal 100.
        this.finishing = true;
        this.controller.setSpeed(200);
        this.startCharge();
    }

    public final void restartState() {
        // Only states 3 and 6 restart; every other state is left unchanged.
        if(this.state == 3) {
            this.startAttack();
            return;
        }

        if(this.state == 6) {
            this.startRetreat();
        }
    }

    @Override
    public final void clear() {
        // State 0 makes the next onEnter re-plan, and reseeding previousTarget restarts stuck
        // detection from the current tile.
        this.setState(0);
        this.previousTarget = this.controller.getTile();
    }

    static {
        UnitBrain.totalWeight = -1;
        UnitBrain.randomEnabled = true;
        UnitBrain.spawnCount = 0;
    }
}
