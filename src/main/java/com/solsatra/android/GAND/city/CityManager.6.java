package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.CityRegistry;
import com.solsatra.android.GAND.balance.DailyPack;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.quest.ButtonListener;
import com.solsatra.android.GAND.screens.Button2;
import com.solsatra.android.GAND.screens.GuiLayerManager;
import com.solsatra.android.GAND.screens.HudScreen;
import com.solsatra.android.GAND.screens.MinigameScreen;
import com.solsatra.android.GAND.screens.MinigameScreen2;
import com.solsatra.android.GAND.screens.MinigameScreen3;
import com.solsatra.android.GAND.screens.ProgressSaver;
import com.solsatra.android.GAND.screens.StarterPack;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.util.Log2;
import com.solsatra.android.GAND.util.Persistable;
import com.solsatra.android.GAND.util.TimeUtil;
import com.solsatra.android.GAND.util.Tweener;
import com.solsatra.android.GAND.util.debug.Profiler;
import com.solsatra.android.GAND.view.Camera;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import java.util.Vector;

/**
 * Runs the city screen: moving buildings, villain spawns, timed popups and the minigames, chosen
 * by state.
 */
public final class CityManager implements ButtonListener, Persistable {

    public static int frameIndexBase = 19;
    private static int frameIndexRange = 5;
    // Time that passes while a menu is open; applied once play resumes.
    private static long pendingTimeMs = TimeUtil.wrap(0L);
    public int viewX;
    public int viewY;

    private CityBuilding activeBuilding = null;
    public boolean exitRequested    = false;
    public boolean isBonus          = false;
    public boolean canMove          = true;
    private int grabOffsetX         = 0;
    private int grabOffsetY         = 0;

    public ConnectedState board;
    public TimeWheel hud;
    public Pedestrian mainActor;
    private MapObject effectSprite;

    public int currentMinigame;
    private Pedestrian minigameTarget;
    private int pendingDelay;
    private int savedDelay;
    private int highThreshold;

    private boolean soundPlaying;

    /**
     * Called each frame; the GUI and menu checks run before the state machine, and the shared city
     * update runs after it unless a menu is open.
     */
    public final void update() {
        
        // Sound and camera follow only when no GUI layer is stacked and no menu is open; any other
        // frame locks the camera.
        soundPlaying = GuiLayerManager.isStackIdle() && !inMenuMode;
        
        if (soundPlaying) {
            Camera.setLocked(false);
        } else {
            Camera.setLocked(true);
            
            // When either quest is unlocked and no building is held, the exit steps below are
            // skipped so a tutorial step keeps its state.
            if ((CatalogHolder.questManager.findById(604).unlocked && !isBuildingBusy())
                    || (CatalogHolder.questManager.findById(3).unlocked && !isBuildingBusy())) {
            } else {
                // A building that is only being pressed (state 1) is dropped back to idle; a
                // building already lifted (states 2 and 3) leaves placement unless auto-cancel is
                // on or moving is off.
                if (state == 1) {
                    hud.deactivate();
                    activeBuilding = null;
                    setCityState(0);
                } else if ((state == 2 || state == 3)
                        && !PlayerProfile.getProfile().autoCancel
                        && canMove) {
                    exitCity(false);
                }
            }
        }
        
        if (inMenuMode) {
            // While a menu is open, frame time is banked here instead of advancing the city; it is
            // handed back to FrameTimer in one lump on the first frame play resumes.
            pendingTimeMs = TimeUtil.wrap(TimeUtil.unwrap(pendingTimeMs) + FrameTimer.getDeltaMs());
        } else {
            // The bank is only added and cleared while not in menu mode, so the same interval is
            // never counted twice.
            if (TimeUtil.unwrap(pendingTimeMs) > 0L) {
                FrameTimer.addTime(TimeUtil.unwrap(pendingTimeMs));
                pendingTimeMs = TimeUtil.wrap(0L);
            }

            // While quest 604 is unlocked and layer 120 is shown, the whole state machine is
            // paused, but the city, actors and timers below still update.
            if (CatalogHolder.questManager.findById(604).unlocked && GuiLayerManager.getLayer(120).active) {
            } else {
                switch (state) {
                    case 0:
                        handleTouch();
                        break;
                    case 1:
                        if (PlayerProfile.getProfile().hasNewItem) {
                            cancelBuilding();
                        }

                        if (PlayerProfile.getProfile().autoCancel && activeBuilding != null && activeBuilding.buildingId != 6) {
                            cancelBuilding();
                            break;
                        }

                        // A cancel from the time wheel after the press has started ends the press
                        // at once instead of waiting for the 500 threshold.
                        if (buildTimer > 0 && TimeWheel.isCancelled) {
                            TimeWheel.isCancelled = false;
                            finishBuilding();
                            setCityState(0);
                            break;
                        }
                        
                        // The press phase lasts until buildTimer reaches 500 and the hud sprite
                        // finishes; until then a release acts as a tap and a camera shake cancels.
                        if (buildTimer < 500 || !hud.sprite.isDone()) {
                            // A camera moving for longer than the scaled 25 counts as a drag of
                            // the map, so the press is dropped and the state moves to 4.
                            if (camera.isMoving() && camera.shakeTimer > Log2.scaleDuration(25)) {
                                cancelBuilding();
                                setCityState(4);
                                break;
                            }

                            if (InputState.isReleased() && buildTimer < 500) {
                                finishBuilding();
                                setCityState(0);
                                break;
                            }

                            // Ticks add up only while the press continues on a building that is
                            // not visitable; at 500 the hud is shown to signal the building can be
                            // lifted.
                            if (buildTimer < 500 && activeBuilding != null && !activeBuilding.isVisitableBuilding() && isBuildingBusy()) {
                                buildTimer += FrameTimer.getTickCount();

                                if (buildTimer >= 500) {
                                    hud.active = true;
                                    hud.sprite.playSequence(0, 1, -1);
                                }
                            }
                            break;
                        }

                        // A building with occupants can never be lifted; the player gets message
                        // 141 and the press is dropped.
                        if (activeBuilding.occupants.size() > 0) {
                            Analytics.logEvent(33);
                            showDialog(141, 32904);
                            cancelBuilding();
                            setCityState(0);
                            break;
                        }
                        CityBuilding current = activeBuilding;
                        int currentType = current.category;
                        int currentZone = current.buildingId;
                        CityManager cityManager = CityRegistry.getCurrentCity();
                        com.solsatra.android.GAND.quest.QuestManager quests = CatalogHolder.questManager;
                        Vector list = new Vector();
                        // The ready list is checked so a building of category 0 cannot be moved
                        // while an actor tied to the same building id is waiting on it.
                        cityManager.collectReady(list);

                        boolean belongsToActive = false;

                        if (!list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                Pedestrian actor = (Pedestrian) list.elementAt(i);
                                int actorType = actor.typeId;
                                com.solsatra.android.GAND.quest.BuildingData def = quests.findByTypeOrMask(actorType);

                                if (def != null) {
                                    CityBuilding building = def.getBuilding();
                                    if (building != null) {
                                        int type = building.category;
                                        int zone = building.buildingId;

                                        if (type == 0 && currentType == 0 && zone == currentZone) {
                                            belongsToActive = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // A building whose id matches the running bonus is refused the same way.
                        if (belongsToActive || (Bonuses.isActive() && Bonuses.getCurrentId() == activeBuilding.buildingId)) {
                            Analytics.logEvent(33);
                            showDialog(32905, 32904);
                            cancelBuilding();
                            setCityState(0);
                            break;
                        }
                        // Visitable buildings and a released hold restart the press count instead
                        // of lifting.
                        if (activeBuilding.isVisitableBuilding() || !isBuildingBusy()) {
                            buildTimer = 0;
                            break;
                        }

                        if (!PlayerProfile.getProfile().tapToCancel) {
                            board.attached = false;
                        }

                        // Order matters: the state and position are saved before the building is
                        // removed from the map, so a cancelled move can restore them.
                        hud.deactivate();
                        activeBuilding.saveState();
                        activeBuilding.saveCurrentPosition();
                        activeBuilding.setRotation(1);
                        removeBuilding(activeBuilding);

                        // City hall cannot be moved while the level is boosted; the state still
                        // moves to 2 after the message.
                        if (activeBuilding.isCityHall() && LevelManager.isBoosted()) {
                            Analytics.logEvent(33);
                            String noBoost = StringTable.getString(192);
                            GuiLayerManager.showMessage(noBoost);
                        } else {

                            Analytics.logEvent(92);
                            activeBuilding.setState(TurnState.getInstance());
                            refreshPositions();

                            // The touch point at lift time becomes the anchor; state 2 compares
                            // against it to tell a still finger from a drag.
                            anchorScreenX = InputState.getTouchX();
                            anchorScreenY = InputState.getTouchY();

                            refreshBuilding(activeBuilding);
                            camera.setFollowMode(1);
                        }
                        exitRequested = false;
                        isBonus = false;

                        setCityState(2);

                        break;

                    case 2:
                        if (InputState.isDrag()
                                && !GuiLayerManager.getLayer(79).isVisible()
                                && !GuiLayerManager.isTopLayerModal()) {
                            int touchX = InputState.getTouchX();
                            int touchY = InputState.getTouchY();

                            // A touch still on the anchor means the finger has not moved since the
                            // lift; it focuses the building if the touch is over its footprint and
                            // scrolls otherwise.
                            if (touchX == anchorScreenX && touchY == anchorScreenY) {

                                refreshTouch();
                                
                                int tileX = viewX;
                                int tileY = viewY;

                                screenToTile(activeBuilding.getX(), activeBuilding.getY());

                                boolean insideBuilding = isInsideRect(tileX, tileY,
                                        viewX, viewY,
                                        activeBuilding.getWidthTiles(), activeBuilding.getHeightTiles());

                                if (insideBuilding) {
                                    refreshTouch();
                                    
                                    focusOn(activeBuilding,viewX,viewY);
                                } else {
                                    scrollTo(touchX, touchY);
                                }
                            } else if (touchX >= 0 && touchY >= 0) {
                                scrollTo(touchX, touchY);
                            }
                            refreshBuilding(activeBuilding);
                        }
                        
                        if (InputState.isReleased() && !GuiLayerManager.getLayer(79).isVisible() && Button2.getPressedButton() == null) {
                            
                            // Placement waits for a release while the building is still held;
                            // otherwise nothing changes this frame.
                            if (!isBuildingBusy()) {
                                break;
                            }

                            if (activeBuilding.occupants.size() > 0) {
                                String occupantMsg = StringTable.getString(141);
                                GuiLayerManager.showMessage(occupantMsg);
                                hud.deactivate();
                                finishPlacement();
                                break;
                            } else if (canPlace(activeBuilding)) {
                                if (!(activeBuilding.state instanceof DragState)) {
                                    activeBuilding.setState(DragState.getInstance());
                                }
                            } else {
                                if (!(activeBuilding.state instanceof PanelState)) {
                                    activeBuilding.setState(PanelState.getInstance());
                                }
                            }
                            camera.setFollowMode(0);
                            setCityState(3);
                        }
                        
                        break;

                    case 3:
                        if (isBuildingBusy() && InputState.isTapped()) {
                            
                            int touchX = InputState.getTouchX();
                            int touchY = InputState.getTouchY();

                            Camera cam = camera;

                            int screenScrollX = cam.screenToWorldX(touchX);
                            int screenScrollY = cam.screenToWorldY(touchY);

                            // screenToTile writes its result into viewX and viewY, so each result
                            // is copied out before the next call overwrites it.
                            screenToTile(screenScrollX, screenScrollY);
                            
                            int buildingTileX = viewX;
                            int buildingTileY = viewY;

                            screenToTile(activeBuilding.getX(), activeBuilding.getY());

                            int tileX = viewX;
                            int tileY = viewY;

                            boolean insideBuilding = isInsideRect(buildingTileX, buildingTileY,
                                    tileX, tileY,
                                    activeBuilding.getWidthTiles(),
                                    activeBuilding.getHeightTiles());

                            if (insideBuilding) {
                                activeBuilding.setState(TurnState.getInstance());
                                // The grab offset keeps the tile under the finger fixed relative
                                // to the building, so it does not jump to its corner when picked
                                // up again.
                                grabOffsetX = buildingTileX - tileX;
                                grabOffsetY = buildingTileY - tileY;
                                anchorScreenX = touchX;
                                anchorScreenY = touchY;

                                refreshBuilding(activeBuilding);

                                camera.setFollowMode(1);
                                setCityState(2);
                            }
                        }
                        break;

                    case 4:
                        // Any release, tap or blocking layer ends the map-drag state; a tap is
                        // then also handled as a normal touch in the same frame.
                        if (InputState.isReleased() || InputState.isTapped() || GuiLayerManager.hasBlockingLayer()) {
                            setCityState(0);
                        }
                        
                        if (InputState.isTapped()) {
                            handleTouch();
                        }
                        break;
                    case 6:
                        // Countdown phase 1 runs until widget 18 stops animating; only then are
                        // actors spawned and play begins.
                        if (countdownPhase == 1) {
                            countdownTimer = Log2.decrease(countdownTimer, FrameTimer.getDelta());

                            Log2.log("COUNTDOWN " + countdownTimer);

                            if (!HudScreen.getInstance().getWidget(18).isAnimating()) {
                                countdownPhase = 2;
                                HudScreen.getInstance().getWidget(18).setVisible(false);
                                spawnAll();
                            }
                            break;
                        }

                        // A win is checked before a loss; either one waits 1500 ms on fadeTimer
                        // before leaving the minigame.
                        if (kidCount >= capacity) {
                            fadeTimer += FrameTimer.getStepMs();
                            if (fadeTimer >= 1500) {
                                exitJafarMinigame(true);
                            }
                            break;
                        }
                        // The round is lost once the number of actors not yet counted reaches
                        // highThreshold.
                        if (animCount - kidCount >= highThreshold) {
                            fadeTimer += FrameTimer.getStepMs();
                            if (fadeTimer >= 1500) {
                                exitJafarMinigame(false);
                            }
                            break;
                        }

                        if (!frozen) {
                            // savedDelay counts down once to zero and then advances the tutorial a
                            // single time.
                            if (savedDelay > 0) {
                                savedDelay = Log2.decrease(savedDelay, FrameTimer.getDelta());
                                if (savedDelay <= 0) {
                                    savedDelay = 0;
                                    advanceTutorial();
                                }

                            }
                            elapsed = Log2.increase(elapsed, FrameTimer.getDelta());

                            nextSpawnTimer = Log2.decrease(nextSpawnTimer, FrameTimer.getDelta());
                            if (nextSpawnTimer <= 0) {
                                int threshold = spawnDelayMax;
                                int totalKids = animCount;
                                int score = kidCount;
                                int remaining = totalKids - score;
                                // Few remaining uses the spawnDelay bound, many remaining uses
                                // burstCount, anything between uses spawnDelayMax.
                                if (remaining <= bonusValue) {
                                    threshold = spawnDelay;
                                } else if (remaining >= bonusCount) {
                                    threshold = burstCount;
                                }

                                // The delay shrinks as the round goes on, down to a fixed minimum.
                                int clampedTime = elapsed;
                                if (clampedTime > maxDuration) {
                                    clampedTime = maxDuration;
                                }
                                // With maxDuration 60000, burstDelay 2000 and elapsed 30000, drop
                                // is 1000; past maxDuration the drop stays at burstDelay.
                                int drop = clampedTime * burstDelay / maxDuration;
                                nextSpawnTimer = threshold - drop;

                                // The timer is still reset in flagMode6, only the spawn itself is
                                // skipped.
                                if (!flagMode6) {
                                    Log2.logTag("MINIGAME ZURG: ", "Spawning Zurg! Next at: " + nextSpawnTimer);
                                    spawnZurg();
                                }

                            } else {
                                if (!GuiLayerManager.hasBlockingLayer() && !camera.isBusy()) {
                                    boolean justPressed = InputState.isHeld();
                                    boolean justTapped = InputState.isTapped();
                                    if (justPressed || justTapped) {
                                        refreshTouch();
                                        Pedestrian hoverTarget = findSelectableCitizen();

                                        // A collectable under the touch takes priority over any
                                        // citizen at the same point.
                                        Collectable foundItem = findOverlayAtTouch();
                                        if (foundItem != null) {
                                            foundItem.collect();
                                        } else {

                                            if (hoverTarget != null && hoverTarget.isUsable() && mainActor != hoverTarget) {

                                                if (justPressed) {

                                                    // Only a held press acts; a citizen that can be
                                                    // zapped starts the zap unless flagMode6 is on at
                                                    // tutorial step 0.
                                                    if (hoverTarget.canBeZapped()) {

                                                        if (!flagMode6 || tutorialStep != 0) {
                                                            if (Log2.randomInt(0, 1) == 0) {
                                                                Analytics.logEventWith(53, 100, 0);
                                                            } else {
                                                                Analytics.logEvent(111);
                                                            }

                                                            hoverTarget.startZap();
                                                            MapObject.create(15, 1, this, hoverTarget.position.x, hoverTarget.position.y - 120.0F, true);
                                                        }

                                                    } else {
                                                        Log2.log("Redios! Zapped? " + (hoverTarget.stateId == 11) + ", state: " + hoverTarget.stateId);
                                                        // Citizens already in state 11 are ignored; others
                                                        // get the frame 7 animation and overlay and move to
                                                        // state 10 once.
                                                        if (!(hoverTarget.stateId == 11)) {
                                                            Analytics.logEventWith(54, 100, 0);

                                                            hoverTarget.sprite.play(hoverTarget.getFrame(7), -1);
                                                            hoverTarget.overlayAnim = new AnimationPlayer(SpriteBank.getSprite(0, 8), 0, 0);
                                                            hoverTarget.overlayAnim.play(28, -1);

                                                            if (hoverTarget.stateId != 10) {
                                                                hoverTarget.setStateId(10);
                                                                CityRegistry.getCurrentCity().setTutorialFlag(0);
                                                            }

                                                            MapObject.create(15, 1, this, hoverTarget.position.x, hoverTarget.position.y - Log2.scaleDistance(120), true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // In flagMode6 the camera stays locked after touch handling.
                                    Camera.setLocked(flagMode6);
                                }
                            }
                        }
                        break;

                    case 7:
                        // A pending tutorial delay blocks the rest of state 7 until it runs out
                        // and the tutorial advances.
                        if (scarTutorialDone > 0) {
                            scarTutorialDone = Log2.decrease(scarTutorialDone, FrameTimer.getDelta());
                            if (scarTutorialDone <= 0) {
                                scarTutorialDone = 0;
                                advanceJafarTutorial();
                            }
                            break;
                        }
                        if (countdownPhase == 1) {
                            countdownTimer = Log2.decrease(countdownTimer, FrameTimer.getDelta());

                            Log2.log("COUNTDOWN " + countdownTimer);

                            if (!MinigameScreen2.getInstance().getWidget(10).isAnimating()) {
                                countdownPhase = 2;
                                MinigameScreen2.getInstance().getWidget(10).setVisible(false);
                                activateTargets();
                            }
                            break;
                        }

                        // Curing cureGoal kids wins; the camera move and zoom are started only
                        // once through endTriggered, then 1500 ms pass before the exit.
                        if (curedCount >= cureGoal) {
                            if (!endTriggered) {
                                endTriggered = true;

                                mainActor.setAnimation(8, 1);
                                mainActor.setHighlighted(true);

                                Anchor anchor = getAnchorPoint(54);

                                camera.moveToTarget(anchor.pixelX + 64, anchor.pixelY, 1000, 0, 2);
                                camera.zoomTo(0, 100, 1000, 2);
                            }
                            Log2.logTag("Redios!", "Cured everyone! " + curedCount + " >= " + cureGoal);

                            fadeTimer += FrameTimer.getStepMs();
                            if (fadeTimer >= 1500) {
                                exitZurgMinigame(true);
                            }
                            break;
                        }

                        // Running out of gameTime is checked after the win, so curing the last kid
                        // on the final frame still counts as a win.
                        if (elapsed >= gameTime) {
                            elapsed = gameTime;
                            if (!endTriggered) {
                                endTriggered = true;

                                mainActor.setAnimation(8, 1);
                                mainActor.setHighlighted(true);

                                Anchor anchor = getAnchorPoint(54);

                                camera.moveToTarget(anchor.pixelX + 64, anchor.pixelY, 1000, 0, 2);
                                camera.zoomTo(0, 100, 1000, 2);
                            }
                            Log2.logTag("Redios!", "Too much time! " + elapsed + " >= " + gameTime);

                            fadeTimer += FrameTimer.getStepMs();
                            if (fadeTimer >= 1500) {
                                exitZurgMinigame(false);
                            }
                            break;
                        }

                        if (!frozen) {

                            Pedestrian actor = mainActor;
                            int clueId = -1;
                            int actorType = actor.typeId;
                            int subType = actor.subType;
                            // Clue events are sent only for type 24 with subtype 6 and variant 8
                            // or 44.
                            if (actorType == 24 && subType == 6) {
                                int variant = actor.variant;

                                if (variant == 8) {
                                    clueId = 84;
                                } else if (variant == 44) {
                                    clueId = 85;
                                }
                            }
                            if (clueId != -1) {
                                Analytics.logEvent(clueId);
                            }

                            // In flagMode7 the clock and the spawn timer both stand still.
                            if (!flagMode7) {
                                elapsed = Log2.increase(elapsed, FrameTimer.getDelta());
                            }

                            if (!flagMode7) {
                                nextSpawnTimer = Log2.decrease(nextSpawnTimer, FrameTimer.getDelta());
                                if (nextSpawnTimer <= 0) {

                                    // Delay is interpolated between the two bounds by the number of kids left.
                                    int totalKids = deltaY;
                                    int score = curedCount;
                                    int difficulty = totalKids - score;

                                    // Spawn delay runs from minSpawnDelay with few kids left to
                                    // deltaX with many. With deltaX 3000, minSpawnDelay 1000,
                                    // extraTime 2, mesmerizeDistanceFar 10 and 6 kids left, the
                                    // delay is 2000*4/8 + 1000 = 2000.
                                    if (difficulty <= extraTime) {
                                        nextSpawnTimer = minSpawnDelay;
                                    } else if (difficulty >= mesmerizeDistanceFar) {
                                        nextSpawnTimer = deltaX;
                                    } else {

                                        int idealDistance = mesmerizeDistanceFar - extraTime;

                                        // Equal bounds would divide by zero, so deltaX is used
                                        // directly.
                                        if (idealDistance == 0) {
                                            nextSpawnTimer = deltaX;
                                        } else {
                                            int rangeDelay = (deltaX - minSpawnDelay) * (difficulty - extraTime) / idealDistance;
                                            nextSpawnTimer = rangeDelay + minSpawnDelay;
                                        }
                                    }
                                    Log2.logTag("MINIGAME JAFAR: ", "Mesmerize kid! Next at: " + nextSpawnTimer);

                                    activateTargets2();
                                    // A spawn frame skips input handling for that frame.
                                    break;
                                }
                            }
                            if (GuiLayerManager.hasBlockingLayer() || camera.isBusy()) {
                                break;
                            }

                            if (flagMode7 && (jafarMode == 0 || jafarMode == 1) && jafarBuilding != null) {
                                Anchor anchor = getAnchorPoint(56);

                                jafarBuilding.setPosition(anchor.pixelX + 64, anchor.pixelY);
                            }

                            boolean justPressed = InputState.isHeld();
                            boolean justTapped = InputState.isTapped();
                            boolean justMoved = InputState.isDrag();

                            if (flagMode7 && jafarMode == 0) {
                                // In flagMode7 with jafarMode 0 all input is ignored, which also
                                // releases any kid being cured.
                                justTapped = justPressed = justMoved = false;
                            }

                            // Lifting the finger always drops a cure in progress and resets its
                            // progress to zero.
                            if (!justPressed && !justTapped && !justMoved) {
                                if (curingKid != null) {
                                    Analytics.logEventStop(86);
                                    Camera.setLocked(false);
                                    curingKid.releaseCure();
                                    cureProgress = 0;
                                    curingKid = null;

                                    break;
                                } else {
                                    Camera.setLocked(false);
                                }
                                break;
                            }

                            refreshTouch();
                            int curTouchX = viewX;
                            int curTouchY = viewY;

                            Pedestrian foundKid = findCitizenWithFlag();
                            Collectable foundItem = findOverlayAtTouch();

                            if (foundItem != null) {
                                foundItem.collect();
                            } else if (foundKid != null && foundKid.isSelectable()) {

                                if (justTapped || justMoved) {

                                    Log2.logTag("INPUT: ", "Pressed Pedestrian!");

                                    if (foundKid.curable) {
                                        // Moving to a different kid resets progress and releases
                                        // the first one.
                                        if (foundKid != curingKid && curingKid != null) {
                                            Log2.logTag("INPUT: ", "Different Kid!");

                                            cureProgress = 0;

                                            curingKid.releaseCure();
                                        }

                                        Camera.unlockTemporarily(false, 300);
                                        Log2.logTag("INPUT: ", "Mesmerized!");

                                        foundKid.applyCure();

                                        Log2.logTag("Redios!", "Curing kid: " + foundKid);

                                        cureProgress = Log2.increase(cureProgress, FrameTimer.getDelta());

                                        // A cure finishes once 800 ms of hold time add up;
                                        // progress is capped there, the kid counts once and the
                                        // slot is cleared.
                                        if (cureProgress >= 800) {

                                            cureProgress = 800;
                                            Log2.logTag("INPUT: ", "Cured!");

                                            foundKid.setCured(true);

                                            onScarTutorialTrigger(1);

                                            curedCount++;
                                            curingKid = null;
                                            cureProgress = 0;
                                        } else {
                                            Log2.logTag("INPUT: ", "Curing!");
                                            // The cure event is logged only when a new kid is
                                            // picked, not on every frame of the same hold.
                                            if (curingKid != foundKid) {
                                                Analytics.logEvent(86);
                                            }
                                            curingKid = foundKid;
                                        }
                                        foundKid.getX();
                                        foundKid.getY();
                                    }
                                }
                            } else if (foundKid == null && curingKid != null) {
                                // With no kid under the finger, the cure goes on only while the
                                // touch stays on the exact tile of the last frame; any move
                                // cancels it.
                                if (curTouchX != lastTouchX || curTouchY != lastTouchY) {
                                    curingKid.releaseCure();
                                    curingKid = null;
                                    cureProgress = 0;
                                } else {
                                    Log2.logTag("INPUT: ", "Curing OffPos! " + curingKid);
                                    cureProgress = Log2.increase(cureProgress, FrameTimer.getDelta());

                                    curingKid.applyCure();

                                    if (cureProgress >= 800) {
                                        Log2.logTag("INPUT: ", "Cured!");
                                        curingKid.setCured(true);

                                        onScarTutorialTrigger(1);

                                        curedCount++;
                                        curingKid = null;
                                        cureProgress = 0;
                                    }
                                }
                            }

                            // The last touch tile is kept for the still-finger check above on the
                            // next frame.
                            lastTouchX = curTouchX;
                            lastTouchY = curTouchY;
                        }
                        break;

                    case 8:
                        // When the intro timer runs out the effect sprite is swapped and the
                        // panels are set up once; in bonus mode the countdown is skipped.
                        if (introTimer > 0) {
                            introTimer -= FrameTimer.getTickCount();

                            if (introTimer <= 0) {
                                introTimer = 0;
                                effectSprite.releaseSprite();
                                removeEntity(effectSprite);
                                effectSprite = MapObject.create(28, -1, this, getTile(54, 1), getTile(54, 2), true);
                                effectSprite.lastIndex = Actor.defaultCounter;
                                MinigameScreen3 panels = MinigameScreen3.getInstance();

                                GuiLayerManager.dialogShown = true;

                                panels.setPanelsVisible(true);

                                panels.getGroup(8).setVisible(true);

                                boolean bonus = CityRegistry.getCurrentCity().bonusMode;
                                panels.getWidget(19).setVisible(bonus);
                                panels.getLabel(21).setVisible(bonus);
                                panels.getWidget(16).setVisible(bonus);
                                panels.getButton(0).setEnabled(!bonus);
                                panels.getPanel(15).setVisible(bonus);

                                MinigameScreen3.getInstance().animatePanels(false);

                                MinigameScreen3.getInstance().setDisplayValue(roundIndex + 1);

                                if (bonusMode) {
                                    startTutorialCrow();
                                    countdownPhase = 0;

                                    MinigameScreen3.getInstance().setHintEnabled(false);

                                    Analytics.setFlag(17, true);
                                    break;
                                }
                                Analytics.setFlag(21, true);

                                countdownPhase = 1;
                                MinigameScreen3.getInstance().startRound();
                                MinigameScreen3.getInstance().setHintEnabled(false);
                            }
                            break;
                        }
                        // lockTimer holds play for a while and then starts the crow tutorial once.
                        if (lockTimer > 0) {
                            lockTimer = Log2.decrease(lockTimer, FrameTimer.getDelta());
                            if (lockTimer <= 0) {
                                lockTimer = 0;
                                startTutorialCrow();
                            }
                            break;
                        }
                        
                        if (!bonusMode) {
                            
                            if (countdownPhase == 1) {
                                countdownTimer = Log2.decrease(countdownTimer, FrameTimer.getDelta());

                                Log2.log("COUNTDOWN " + countdownTimer);

                                if (!MinigameScreen3.getInstance().getWidget(7).isAnimating()) {
                                    countdownPhase = 2;

                                    MinigameScreen3 panels = MinigameScreen3.getInstance();

                                    panels.getWidget(7).setVisible(false);
                                    panels.getButton(0).setEnabled(true);

                                    MinigameScreen3.getInstance().setHintEnabled(true);
                                    Camera.setLocked(true);

                                    MinigameScreen3 panelsAgain = MinigameScreen3.getInstance();
                                    Tweener.tween(panelsAgain.getLabel(13).bounds, panelsAgain.panelHiddenPos, 3, 1000.0F, 0.0F, null);
                                    Tweener.tween(panelsAgain.getWidget(5).bounds, panelsAgain.bannerHiddenPos, 3, 1000.0F, 0.0F, null);
                                }
                                break;
                            }
                            
                            // The push goal is checked before the progress goal, so reaching both
                            // in the same frame counts as a win.
                            if (pushScore >= pushGoal) {
                                pushScore = pushGoal;

                                if (!endTriggered) {
                                    endTriggered = true;

                                    MinigameScreen3.getInstance().setHintEnabled(false);

                                    phaseWarned = false;

                                    MinigameScreen3.getInstance().setPushEnabled(true);
                                }

                                fadeTimer += FrameTimer.getStepMs();

                                // At 1000 ms the end animations play once through phaseWarned; the
                                // result is recorded at 4000 ms.
                                if (fadeTimer >= 1000 && !phaseWarned) {
                                    phaseWarned = true;

                                    mainActor.setAnimation(13, -1);
                                    jafarBuilding.setAnimation(11, 1);

                                    Analytics.logEvent(109);
                                }

                                if (fadeTimer >= 4000) {
                                    recordResult(true);
                                }

                                break;
                            }

                            if (progress >= goal) {
                                progress = goal;

                                if (!endTriggered) {
                                    endTriggered = true;

                                    MinigameScreen3.getInstance().setHintEnabled(false);

                                    phaseWarned = false;

                                    MinigameScreen3.getInstance().setPushEnabled(false);
                                }

                                Log2.logTag("Redios!", "Too much time! " + elapsed + " >= " + gameTime);

                                fadeTimer += FrameTimer.getStepMs();

                                if (fadeTimer >= 1000 && !phaseWarned) {
                                    phaseWarned = true;

                                    mainActor.setAnimation(11, 1);
                                    jafarBuilding.setAnimation(13, -1);

                                    Analytics.logEvent(108);
                                }

                                if (fadeTimer >= 4000) {
                                    recordResult(false);
                                }

                                break;
                            }

                            if (!frozen) {
                                elapsed = Log2.increase(elapsed, FrameTimer.getDelta());

                                counter = Log2.increase(counter, FrameTimer.getDelta());

                                // Each bonusTime interval adds a step that shrinks as
                                // getProgressPercent2 rises: at 0 percent it adds the full stepX,
                                // at 100 percent only 20 percent of stepX.
                                if (counter >= bonusTime) {
                                    counter -= bonusTime;

                                    int progressPercent = getProgressPercent2();
                                    int increase = (20 + ((100 - progressPercent) * 80 / 100)) * stepX / 100;
                                    progress += increase;
                                }

                                // The percent maps onto frameIndexRange frames from
                                // frameIndexBase: with 5 frames from 19, 100 percent gives 5,
                                // which is clamped to 4 and becomes frame 23.
                                int level2_1 = getProgressPercent() * frameIndexRange / 100;

                                if (level2_1 >= frameIndexRange) {
                                    level2_1 = frameIndexRange - 1;
                                }

                                level2_1 += frameIndexBase;

                                // The animation is restarted only when the frame changes, so it
                                // does not reset every frame.
                                if (pickedFirst != level2_1) {

                                    pickedFirst = level2_1;

                                    jafarBuilding.setAnimation(pickedFirst, -1);
                                }

                                int level2 = getProgressPercent2() * frameIndexRange / 100;

                                if (level2 >= frameIndexRange) {
                                    level2 = frameIndexRange - 1;
                                }

                                level2 += frameIndexBase;

                                if (mainLevelFrame != level2) {
                                    mainLevelFrame = level2;

                                    mainActor.setAnimation(mainLevelFrame, -1);
                                }

                                if (!GuiLayerManager.hasBlockingLayer() && camera.isBusy()) {
                                }
                            }
                        }
                        break;
                    case 10:
                        // After zapGoal is reached and 1500 ms pass, the round is closed; sound is
                        // cut, orientation is restored, the actor is removed, then the score is
                        // saved before the state goes back to idle.
                        if (zapCount >= zapGoal) {
                            fadeTimer += FrameTimer.getStepMs();

                            if (fadeTimer >= 1500) {
                                if (exitEnabled) {
                                    endZapTutorial();
                                }

                                Analytics.setMusicOn(false);
                                Analytics.setSoundOn(false);

                                Log2.logTag("MINIGAME JAFAR: ", "Nothing to see here, go back home!!!");

                                GLLib.setOrientation("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");

                                if (mainActor != null) {
                                    MapObject.create(16, 1, this, mainActor.position.x, mainActor.position.y - 50.0F, true);

                                    removeEntity(mainActor);
                                    Analytics.logEvent(89);
                                }

                                finishRound();

                                updateBestScore(true);

                                // The record mask is saved only when updateBestScore marked a new
                                // record.
                                if (newRecord) {
                                    RmsManager.saveMask(1024);
                                }

                                setCityState(0);
                                MinigameScreen.getInstance().setPanelsVisible(false);
                                Analytics.logEventOnce(21);

                                EnemyAi.preferTargeting = true;
                                UnitBrain.randomEnabled = true;

                                Analytics.setNamedFlag(22, true);
                            }

                            break;
                        }

                        if (!frozen) {
                            // exitTimer ends the zap tutorial once when it reaches zero; play
                            // continues in the same frame.
                            if (exitTimer > 0) {
                                exitTimer = Log2.decrease(exitTimer, FrameTimer.getDelta());
                                if (exitTimer <= 0) {
                                    exitTimer = 0;
                                    endZapTutorial();
                                }

                            }
                            
                            elapsed = Log2.increase(elapsed, FrameTimer.getDelta());
                            
                            if (GuiLayerManager.hasBlockingLayer() || camera.isBusy()) {
                                break;
                            }

                            boolean justPressed = InputState.isHeld();

                            if (justPressed) {
                                refreshTouch();

                                Pedestrian hoverTarget = findSelectableCitizen();

                                if (hoverTarget != null && hoverTarget.isUsable() && mainActor != hoverTarget) {

                                    if (justPressed) {

                                        if (!exitEnabled || zapTutorialStep != 0) {

                                            if (Log2.randomInt(0, 1) == 0) {
                                                Analytics.logEvent(53);
                                            } else {
                                                Analytics.logEvent(111);
                                            }

                                            hoverTarget.startZap();
                                            MapObject.create(15, 1, this, hoverTarget.position.x, hoverTarget.position.y - 120.0F, true);
                                        }
                                    }
                                }
                            }                            
                        }
                        break;
                    default:
                        break;
                }
            }

            if (Log2.profiling) {
                Profiler.begin();
            }
            
            updateCityEvents();
            
            if (Log2.profiling) {
                Profiler.end();
            }
            
            if (Log2.profiling) {
                Profiler.begin();
            }
            
            updateActors();
            
            if (Log2.profiling) {
                Profiler.end();
            }
            
            board.update();
            hud.update();

            // While a minigame runs, the boss timer is reset every frame, so no villain spawn can
            // count down.
            if (currentMinigame != -1) {
                nextSpawnDelay = randomBossTimer();
            } else if (lastMenuAction != -1) {
                // A menu action spawns its villain only while no target exists; the target is
                // removed when pendingDelay runs out.
                if (minigameTarget == null) {
                    spawnVillain(lastMenuAction, false, pendingDelay);
                }

                if (pendingDelay > 0) {
                    pendingDelay = Log2.decrease(pendingDelay, FrameTimer.getDelta());

                    if (pendingDelay <= 0) {

                        pendingDelay = 0;
                        nextSpawnDelay = randomBossTimer();

                        if (minigameTarget != null) {
                            MapObject.create(16, 1, this, minigameTarget.position.x, minigameTarget.position.y - 50.0F, true);
                            removeEntity(minigameTarget);
                        }

                        lastMenuAction = -1;
                    }
                }
            } else if (nextSpawnDelay > 0) {
                nextSpawnDelay = Log2.decrease(nextSpawnDelay, FrameTimer.getDelta());

                if (nextSpawnDelay <= 0) {
                    nextSpawnDelay = 0;

                    // A spawn that finds no target restarts the boss timer instead of waiting
                    // forever.
                    if (spawnPickedTarget() != null) {
                        pendingDelay = randomDelay();
                    } else {
                        nextSpawnDelay = randomBossTimer();
                    }
                }
            }

            StarterPack sp = StarterPack.getInstance();
            long starterTime = StarterPack.getRemainingTime();
            // A remaining time of -3 means the daily pack is shown instead of counting down the
            // starter pack.
            if (starterTime == -3L) {
                DailyPack.prepare();
                sp.showDailyPack();
            } else {
                // The time is clamped at zero so the popup shows once the count reaches zero, and
                // only while no show has been requested.
                if (starterTime > 0L) {
                    starterTime -= FrameTimer.getDeltaMs();

                    if (starterTime <= 0L) {
                        starterTime = 0L;
                    }
                    StarterPack.setStarterPackTime(starterTime);
                }

                if (starterTime == 0L && !sp.showRequested) {
                    sp.show(false);
                }
            }

            ProgressSaver saver = ProgressSaver.getInstance();
            // Same countdown as the starter pack, without the daily pack case.
            long saverTime = ProgressSaver.getRemainingTime();
            if (saverTime > 0L) {
                saverTime -= FrameTimer.getDeltaMs();
                if (saverTime <= 0L) {
                    saverTime = 0L;
                }
                ProgressSaver.setStarterPackTime(saverTime);
            }
            if (saverTime == 0L && !saver.showRequested) {
                saver.show(false);
            }

            // Bonuses advance only in the player's own city, not while visiting.
            if (!TycoonGameState.isVisiting()) {
                Bonuses.update();
            }
        }
    }

    public int tutorialStep;

    public boolean flagMode6;
    public boolean flagMode7;
    public boolean inMenuMode;

    int state;

    public boolean bonusMode;

    public boolean exitEnabled;

    public int zapTutorialStep;

    public int elapsed;

    private int goal;
    private int progress;
    private int stepX;
    private int bonusTime;
    private int counter;

    private int pushScore;
    private int pushGoal;

    private int burstCount;
    private int burstDelay;

    private int deltaX;
    private int deltaY;
    private int extraTime;
    private int mesmerizeDistanceFar;
    private int minSpawnDelay;

    private int animCount;
    public int kidCount;
    public int capacity;
    private int maxDuration;
    private int spawnDelayMax;
    private int spawnDelay;
    
    int cureProgress;
    public int jafarMode;
    private Pedestrian curingKid;

    public int cureGoal;
    public int gameTime;
    public int curedCount;

    private boolean phaseWarned;

    public boolean newRecord;

    private int countdownTimer;

    private int countdownPhase;

    private int lockTimer;

    private int nextSpawnTimer;

    private int mainLevelFrame;
    private int pickedFirst;

    private int fadeTimer;

    private int roundIndex;
    private int zapCount;
    private int zapGoal;

    private int bonusCount;

    private int bonusValue;

    private int exitTimer;

    private int scarTutorialDone;

    private int buildTimer;
    private int anchorScreenX;
    private int anchorScreenY;
    private int introTimer;

    public int lastMenuAction;
    private int nextSpawnDelay;

    public Pedestrian jafarBuilding;

    private Pedestrian[] spawnedActors;
    
    private int lastTouchX;
    private int lastTouchY;
    
    boolean frozen;

    private boolean endTriggered;
    public Camera camera;

}
