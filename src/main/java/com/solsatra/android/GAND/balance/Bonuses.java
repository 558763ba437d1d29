/*
 * Runs a static bonus system. Accumulated points set a tier from 0 to 3, and the tier, or tier 3
 * while a temporary top-tier flag is set, picks values from balance table 62. A timed cycle asks
 * an idle pedestrian for a wish, and fulfilling that wish spawns a collectable. tryStart and
 * beginPendingTask claim a pedestrian and choose a reward type, and startPending fills in the
 * target id and countdown. A matching onPending…Ready call then spawns the reward and closes the
 * cycle through finishCycle; an expired countdown closes it without counting an attempt. tick
 * drives all five countdowns while running is set. All state is static, so reset must run before a
 * fresh game, and readState must read fields in exactly the order writeState writes them.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CityManager;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.MapNode;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.city.UnitBrain;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.screens.AnimatedSprite;
import com.solsatra.android.GAND.screens.Button2;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.android.GAND.screens.GiftScreen;
import com.solsatra.android.GAND.screens.LobbyScreen;
import com.solsatra.android.GAND.screens.ModeScreen;
import com.solsatra.android.GAND.screens.ProgressBar2;
import com.solsatra.android.GAND.screens.TextLabel;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.ads.AdManager;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Bonuses {

    private static boolean atMaxLevel;                   // While set, level 3 values are used; cleared when extraTimer runs out
    private static boolean scheduled;                     // True if a bonus reward action has been queued
    private static boolean rechargeEnabled;               // Enables the countdown that starts new bonus tasks
    private static boolean busy;                          // True when a bonus-holder pedestrian is occupied
    private static int attempts;                     // Number of bonus claims used in the current tier
    private static int pendingType;                  // Type of the queued reward: -1 none, 0 item, 1 unit, 2 other
    /**
     * Target ids for the queued reward, one per reward type. startPending sets only the one
     * matching pendingType, and finishCycle sets all of them back to -1.
     */
    private static int pendingUnitId;
    private static int pendingOtherId;
    private static int pendingItemId;
    /**
     * Count handed to claimReward by tick once the game state is ready. claimReward zeroes it, so
     * each value is delivered once. writeState does not save it.
     */
    private static int pendingReward;
    private static int level;                        // Current bonus tier (derived from accumulated units)
    private static int units;                // Accumulated points for tier progression

    private static int multiplier = 1;                   // Reward multiplier, capped at 10
    private static boolean alertActive;                  // Whether the bonus alert HUD elements are visible
    private static Collectable pendingAction;                 // Collectable awaiting pickup
    private static Pedestrian activeTask;                      // The pedestrian currently handling the bonus task

    private static long regenTimer;                  // Cooldown before multiplier resets to 1 (ms)
    private static long alertTimer;                   // countdown before alert is dismissed (ms)
    private static long extraTimer;                       // Countdown before atMaxLevel is cleared (ms)
    private static long retryDelay = 60000L;                 // Countdown before next automatic attempt (ms)
    private static long pendingTimer;                   // Countdown before the queued reward fires (ms)

    private static boolean running;                       // True while the bonus subsystem is active

    /**
     * Stacks the tier's start count onto the multiplier and restarts the regen countdown, after
     * which tick drops the multiplier back to 1. With a start count of 3: 1 becomes 3, then 6,
     * then 9, then 12, which is clamped to 10. The first step replaces the value instead of adding
     * to it, so the starting 1 is not counted.
     */
    public static void stepMultiplier() {

        int nextStack = getStartCount();
        if (multiplier == 1) {
            multiplier = nextStack;
        } else {
            multiplier = multiplier + nextStack;
        }
        if (multiplier > 10) {
            multiplier = 10;
        }

        int cooldown = atMaxLevel ? getRegenSeconds(3) : getRegenSeconds(level);
        // The regen seconds from the table are stored as milliseconds, because tick subtracts
        // frame time in ms.
        regenTimer = cooldown * 1000;

    }

    /**
     * Shows the HUD progress bar and player info and starts an 8-second countdown. Calling it
     * again restarts the countdown at 8000, and tick hides HUD widgets 38 to 43 when it runs out.
     */
    private static void startAlert() {
        GameMenuScreen hud = GameMenuScreen.getInstance();
        ProgressBar2 bar = hud.getProgressBar(39);

        GameMenuScreen.applyHud(bar);
        hud.showPlayerInfo();

        alertActive = true;
        alertTimer = 8000L;
        hud.refreshTimerText();
    }

    /**
     * Runs only when recomputeLevel sees a tier change, so each tier starts with a fresh attempt
     * count and the HUD level info is redrawn.
     */
    private static void resetAttempts() {
        attempts = 0;
        GameMenuScreen.getInstance().refreshLevelInfo();
    }

    /**
     * Acts only during the tutorial. It highlights building (0, 2), stops horizontal camera
     * scrolling and moves the tutorial one step on.
     */
    public static void dismissPanel() {
        if (!PlayerProfile.getInstance().tutorialActive) {
            return;
        }
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
        city.findBuildingById(0, 2).highlight(1000, -1, 2);
        Camera.setCanScrollX(false);
        PlayerProfile.advanceTutorial();
    }

    /**
     * Puts every saved field back to its starting value and drops both object references.
     * pendingReward is left unchanged.
     */
    public static void reset() {
        running = false;
        busy = false;
        scheduled = false;
        rechargeEnabled = false;

        attempts = 0;
        retryDelay = 60L * 1000;
        pendingType = -1;
        pendingUnitId = -1;
        pendingOtherId = -1;
        pendingItemId = -1;
        pendingTimer = -1;

        units = 0;
        level = 0;
        multiplier = 1;
        regenTimer = -1;
        alertActive = false;
        alertTimer = -1;
        atMaxLevel = false;
        extraTimer = -1;

        pendingAction = null;
        activeTask = null;
    }


    /**
     * Like the other tier getters here, it reads tier 3 while atMaxLevel is set and the current
     * level otherwise.
     */
    public static int getLimit() {
        return atMaxLevel ? getLimitForLevel(3) : getLimitForLevel(level);
    }

    public static int getThreshold() {
        return atMaxLevel ? getThresholdForLevel(3) : getThresholdForLevel(level);
    }

    public static int getChance() {
        return atMaxLevel ? getChanceForLevel(3) : getChanceForLevel(level);
    }

    public static int getPendingUnitId() {
        return pendingUnitId;
    }

    /**
     * Limits how many wishes tryStart may start in the current tier. recomputeLevel and
     * claimReward set attempts back to 0.
     */
    private static int getAttemptLimit() {
        return atMaxLevel ? getAttemptCapForLevel(3) : getAttemptCap();
    }

    public static int getPendingType() {
        return pendingType;
    }

    private static int getBaseCount() {
        return getBaseCountForLevel(level);
    }

    private static int getAttemptCap() {
        return getAttemptCapForLevel(level);
    }

    public static String getRegenTimeText() {
        return StringTable.formatTime(regenTimer);
    }

    public static int getUnits() {
        return units;
    }

    public static int getMultiplier() {
        return multiplier;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * Gives the percentage of the way from the current tier's start to the next tier's start.
     * Example: tier sizes 100, 200 and 300, units 250, level 1: prev = 100, next = 300, so (250 -
     * 100) / 200 * 100 = 75. Tier 3 always reports 100.
     */
    public static int getProgressPercent() {
        int result;
        if (level == 3) {
            result = 100;
        } else {
            int prevThreshold = getCumulativeUnits(level);
            int nextThreshold = getCumulativeUnits(level + 1);
            result = (int) ((units - (float) prevThreshold) / (nextThreshold - (float) prevThreshold) * 100.0f);
        }
        return result;
    }

    public static String getProgressText() {
        String percentStr = StringTable.formatNumber(getProgressPercent());
        // String 16512 is a template, and each '#' in it is replaced by the formatted percentage.
        return StringTable.replaceChar(StringTable.getString(16512), '#', percentStr);
    }

    /**
     * Builds the wish text for the queued reward type. It returns null when nothing is queued (-1)
     * or the quest id is not found.
     */
    public static String getPendingDescription() {
        String desc = null;
        switch (pendingType) {
            case 0:
                QuestManager quest = CatalogHolder.questManager;
                BuildingData entry = quest.findById(pendingItemId);
                if (entry == null) {
                    break;
                }
                String slotName = CharacterDefinitions.getName(entry.slot);
                // The second argument is a string looked up by the quest's maxTime field.
                String costStr = StringTable.getString(quest.findById(pendingItemId).maxTime);
                desc = StringTable.getFormat(33003).with(slotName).with(costStr).build();
                break;
            case 1:
                String unitName = BuildingTable.getTypeName(0, pendingUnitId);
                desc = StringTable.getFormat(33002).with(unitName).build();
                break;
            case 2:
                String buildingName = BuildingTable.getTypeName(1, pendingOtherId);
                desc = StringTable.getFormat(33004).with(buildingName).build();
                break;
        }
        return desc;
    }

    public static String getPendingTimeText() {
        return StringTable.formatTime(pendingTimer);
    }

    /**
     * Adds the tier's refill value times the current multiplier. With a column value of 5 and a
     * multiplier of 4, that adds 20 points.
     */
    public static void refillPoints() {
        addPoints(getRefillAmount());
    }

    /**
     * Grants resource 2 by the tier's count and reports the same amount to AdManager as currency
     * income.
     */
    public static void notifyRefill() {
        int refillValue = getCountE();
        Inventory.addResource(2, refillValue);
        AdManager.trackCurrencyItemIncome(0, refillValue, 0, 240948, 0, 233445);
    }

    public static void refillPointsBonus() {
        addPoints(getBonusRefill());
    }

    public static boolean isScheduled() {
        return scheduled;
    }

    public static boolean hasMultiplier() {
        return multiplier > 1;
    }

    public static boolean isRunning() {
        return running;
    }

    // True when the task pedestrian's behaviour is 11 and a unit reward is pending.
    public static boolean isSpecialEventA() {
        // State 11 is the state startPending gives the holder's brain when a unit reward targets
        // an existing building.
        boolean result = false;
        Pedestrian pedestrian = getCurrentTask();
        if (pedestrian != null) {
            boolean holderReady = ((UnitBrain) pedestrian.brain).state == 11;
            boolean wantsUnit = pendingType == 1;
            result = holderReady && wantsUnit;
        }
        return result;
    }

    // True when the task pedestrian's behaviour is 10 and a unit reward is pending.
    public static boolean isSpecialEventB() {
        boolean result = false;
        Pedestrian pedestrian = getCurrentTask();
        if (pedestrian != null) {
            boolean holderReady = ((UnitBrain) pedestrian.brain).state == 10;
            boolean wantsUnit = pendingType == 1;
            result = holderReady && wantsUnit;
        }
        return result;
    }

    // True when the task pedestrian's behaviour is 10 or 11 and a unit reward is pending.
    public static boolean isSpecialEventAny() {
        // tick calls this to hold pendingTimer still while the holder is in state 10 or 11 and
        // waits for its unit.
        boolean result = false;
        Pedestrian pedestrian = getCurrentTask();
        if (pedestrian != null) {
            UnitBrain brain = (UnitBrain) pedestrian.brain;
            if (brain == null) {
                return result;
            }
            int behavior = brain.state;
            result = (behavior == 10 || behavior == 11) && pendingType == 1;
        }
        return result;
    }

    /**
     * Has no effect; recordPhoto delegates to it.
     */
    public static void onIdle() {
    }

    /**
     * Fields must be read in the same order and with the same widths that writeState uses. Any
     * change to one method has to be made in the other, or later fields will be misread.
     */
    public static void readState(DataInputStream in) throws IOException {
        running = in.readBoolean();
        rechargeEnabled = in.readBoolean();
        attempts = in.readInt();
        busy = in.readBoolean();
        retryDelay = in.readLong();
        scheduled = in.readBoolean();
        pendingType = in.readInt();
        pendingUnitId = in.readInt();
        pendingOtherId = in.readInt();
        pendingItemId = in.readInt();
        pendingTimer = in.readLong();
        units = in.readInt();
        level = in.readInt();
        multiplier = in.readInt();
        regenTimer = in.readLong();
        alertActive = in.readBoolean();
        alertTimer = in.readLong();
        atMaxLevel = in.readBoolean();
        extraTimer = in.readLong();
    }

    /**
     * pendingReward, pendingAction and activeTask are not written. getCurrentTask looks activeTask
     * up again on its next call.
     */
    public static void writeState(DataOutputStream out) throws IOException {
        out.writeBoolean(running);
        out.writeBoolean(rechargeEnabled);
        out.writeInt(attempts);
        out.writeBoolean(busy);
        out.writeLong(retryDelay);
        out.writeBoolean(scheduled);
        out.writeInt(pendingType);
        out.writeInt(pendingUnitId);
        out.writeInt(pendingOtherId);
        out.writeInt(pendingItemId);
        out.writeLong(pendingTimer);
        out.writeInt(units);
        out.writeInt(level);
        out.writeInt(multiplier);
        out.writeLong(regenTimer);
        out.writeBoolean(alertActive);
        out.writeLong(alertTimer);
        out.writeBoolean(atMaxLevel);
        out.writeLong(extraTimer);
    }

    //  Per-frame update 
    public static void tick() {
        // Nothing advances until activate or readState sets running.
        if (!running) {
            return;
        }

        // Every flag is read before any countdown runs, so each branch works from the state at the
        // start of the frame.
        boolean doScheduled = scheduled;
        boolean doMultiplier = hasMultiplier();
        boolean doAlert = alertActive;
        boolean doExtra = atMaxLevel;

        // While a wish is queued, its countdown runs and the retry countdown is paused. The wish
        // countdown is itself frozen while the holder waits for a unit.
        if (doScheduled) {
            long now = FrameTimer.getElapsed();
            if (!isSpecialEventAny()) {
                pendingTimer -= now;
                if (pendingTimer < 0) {
                    finishCycle(false);
                    // The overshoot is passed on to the retry countdown that finishCycle has just
                    // set. Example: pendingTimer 100 and 250 ms elapsed gives -150, so retryDelay
                    // loses 150 ms.
                    updateRecharge(-pendingTimer);
                    pendingTimer = 0;
                }
            }
        } else {
            // With no wish queued, frame time only counts down toward the next automatic tryStart.
            updateRecharge(FrameTimer.getElapsed());
        }

        // When regenTimer runs out, the stacked multiplier falls back to 1 and hasMultiplier turns
        // false.
        if (doMultiplier) {
            long now = FrameTimer.getElapsed();
            regenTimer -= now;
            if (regenTimer < 0) {
                multiplier = 1;
                regenTimer = 0;
            }
        }

        // When the alert countdown ends, HUD widgets 38 to 43 are hidden and the alert is cleared.
        if (doAlert) {
            long now = FrameTimer.getElapsed();
            alertTimer -= now;
            if (alertTimer < 0) {
                GameMenuScreen hud = GameMenuScreen.getInstance();
                Button2 flashButton = hud.getButton(38);
                ProgressBar2 progressBar = hud.getProgressBar(39);
                AnimatedSprite iconA = hud.getSprite(40);
                AnimatedSprite iconB = hud.getSprite(41);
                TextLabel timerLabel = hud.getLabel(42);
                TextLabel bonusLabel = hud.getLabel(43);
                flashButton.setVisible(false);
                progressBar.setVisible(false);
                iconA.setVisible(false);
                iconB.setVisible(false);
                timerLabel.setVisible(false);
                bonusLabel.setVisible(false);
                alertActive = false;
                alertTimer = 0;
            }
        }

        // When extraTimer ends, atMaxLevel is cleared, and every tier getter then reads the
        // current level again.
        if (doExtra) {
            long now = FrameTimer.getElapsed();
            extraTimer -= now;
            if (extraTimer < 0) {
                atMaxLevel = false;
                extraTimer = 0;
            }
        }

        // The reward waits until TycoonGameState says the game is ready. claimReward zeroes
        // pendingReward, so it fires once.
        if (pendingReward > 0 && TycoonGameState.isReadyToPlay()) {
            int rewardAmount = pendingReward;
            claimReward(rewardAmount);
        }
    }

    /**
     * Ends the current wish cycle. countAttempt is true only when a reward was actually spawned
     * (triggerAction); timeouts and cancellations pass false.
     */
    private static void finishCycle(boolean countAttempt) {
        if (countAttempt) {
            attempts = attempts + 1;
        }
        pendingType = -1;
        pendingUnitId = -1;
        pendingOtherId = -1;
        pendingItemId = -1;

        // Releases the holder pedestrian: its waiting flag is cleared, its activity is set to 0
        // and its emote is removed.
        Pedestrian pedestrian = getCurrentTask();
        if (pedestrian != null) {
            ((UnitBrain) pedestrian.brain).waitingFlag = false;
            pedestrian.setActivity(0);
            pedestrian.setEmote(-1);
        }

        scheduled = false;
        busy = false;

        // The next automatic attempt waits for column 24 of the current level. Unlike the other
        // getters, this one ignores atMaxLevel.
        int delay = GameBalance.getValue(62, 24, level);
        retryDelay = delay * 1000;

        // A non-negative tutorialCounter chains wishes. Values 0 to 2 start the next wish at once,
        // and a value of 3 or more completes the tutorial. Each pass adds 1.
        if (PlayerProfile.getInstance().tutorialCounter >= 0) {
            int slotIndex = PlayerProfile.getInstance().tutorialCounter;
            PlayerProfile.getInstance().tutorialCounter++;
            if (slotIndex >= 3) {
                PlayerProfile.getInstance().completeTutorial();
            } else {
                tryStart(-1);
            }
        }
    }

    // Reward lifecycle
    public static void enableRecharge(boolean enable) {
        // Once set, rechargeEnabled is cleared only by reset or readState.
        rechargeEnabled = true;
    }

    public static void activate(boolean activate) {
        // Once set, running is cleared only by reset or readState.
        running = true;
    }

    /**
     * Fires the queued unit wish only when a wish is scheduled, its type is 1 and the ids match.
     * Otherwise the call does nothing.
     */
    public static void onPendingUnitReady(int buildingId) {
        if (!scheduled || pendingType != 1 || getPendingUnitId() != buildingId) {
            return;
        }
        triggerAction();

        // triggerAction has just stored the spawned collectable in pendingAction, so the tutorial
        // target and camera can point at it.
        if (PlayerProfile.getInstance().tutorialActive) {
            CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
            Collectable bonusTarget = pendingAction;
            PlayerProfile.setTutorialTarget(bonusTarget);
            city.camera.followActor(bonusTarget, true, true);
        }
    }

    /**
     * Same guard as the unit case, for type 2 with pendingOtherId.
     */
    public static void onPendingOtherReady(int characterId) {
        if (!scheduled || pendingType != 2 || pendingOtherId != characterId) {
            return;
        }
        triggerAction();
    }

    /**
     * Runs when a bonus collectable is picked up. The amount goes into tier points, and during the
     * tutorial the overlay is shown, the tutorial resumes and the camera stops following the
     * collectable.
     */
    public static void onCoinsGranted(int amount) {
        com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
        if (CityManager.isOverlayOpen()) {
            Analytics.logEvent(99);
        }
        addPoints(amount);
        if (!PlayerProfile.getInstance().tutorialActive) {
            return;
        }
        GameMenuScreen hud = GameMenuScreen.getInstance();
        hud.showOverlay = true;
        PlayerProfile.resumeTutorial();
        com.solsatra.android.GAND.balance.CityManager.getCityOrPending().camera.stopFollow();
    }

    /**
     * Same guard as the unit case, for type 0 with pendingItemId, which holds a quest id.
     */
    public static void onPendingItemReady(int itemId) {
        if (!scheduled || pendingType != 0 || pendingItemId != itemId) {
            return;
        }
        triggerAction();
    }

    /**
     * Removes points with a floor of 0, then recomputes the tier. This can lower the tier and so
     * reset attempts.
     */
    public static void consumePoints(int amount) {
        units = units - amount;
        if (units < 0) {
            units = 0;
        }
        recomputeLevel();
        // The alert is shown only while some points remain, both here and in addPoints.
        if (units > 0) {
            startAlert();
        }
    }

    public static void setPendingReward(int ticks) {
        pendingReward = ticks;
    }

    /**
     * seed is the forced reward type passed through from tryStart, with -1 meaning a random roll.
     * If no suitable pedestrian is found, nothing is claimed and busy stays false.
     */
    private static void beginPendingTask(int seed) {
        Pedestrian worker = findIdleTask();
        if (worker != null) {
            activeTask = worker;
            // The pedestrian is marked as waiting and the system as busy before the type is
            // chosen. busy blocks further tryStart calls until finishCycle.
            UnitBrain brain = (UnitBrain) worker.brain;

            brain.waitingFlag = true;
            busy = true;
            worker.setActivity(11);
            choosePending(seed);
            worker.setEmote(19);
        }
    }

    /**
     * Applies the daily reward for a count of days. The first day is free, and each further day
     * costs one cooldown's worth of points. Example: ticks 3 and cooldown 50 consume 100 points.
     * Attempts are zeroed here without a HUD refresh.
     */
    public static void claimReward(int ticks) {
        if (ticks <= 0) {
            return;
        }
        attempts = 0;
        if (ticks >= 2) {
            int cooldown = getCooldown();
            int deduction = (ticks - 1) * cooldown;
            consumePoints(deduction);
        }
        GiftScreen.getInstance().onGiftReceived();
        pendingReward = 0;
    }

    //  Points arsenal 
    public static void addPoints(int amount) {
        // Adds points, capped at the total size of tiers 0 to 2 from column 1. Example: tiers of
        // 100, 200 and 300 cap units at 600, which recomputeLevel maps to tier 3.
        int newTotal = units + amount;
        int maxThreshold = 0;
        for (int i = 0; i < 3; i++) {
            maxThreshold += GameBalance.getValue(62, 1, i);
        }
        if (newTotal > maxThreshold) {
            newTotal = maxThreshold;
        }
        units = newTotal;
        recomputeLevel();
        if (units > 0) {
            startAlert();
        }
    }

    /**
     * Splits a roll from 0 to 99 into consecutive bands: other, then unit, then item. Example:
     * other 20, unit 30, item 40. A roll of 15 gives type 2, 35 gives type 1, 70 gives type 0, and
     * 95 chooses nothing, returns false and leaves pendingType unchanged.
     */
    private static boolean choosePending(int forcedType) {
        boolean result = false;

        int itemChance = atMaxLevel ? GameBalance.getValue(62, 2, 3) : GameBalance.getValue(62, 2, level);
        int unitChance = atMaxLevel ? GameBalance.getValue(62, 5, 3) : GameBalance.getValue(62, 5, level);
        int otherChance = atMaxLevel ? getCostForLevel(3) : getCostForLevel(level);
        int roll = Log2.randomInRange(0, 99);

        // A forced type replaces the random roll
        switch (forcedType) {
            // A forced item roll of 99 lands in the item band only when the three chances add up
            // to at least 100. A forced unit roll is the last value of the unit band (49 in the
            // example above).
            case 0:
                roll = 99;
                break;
            case 1:
                roll = otherChance + unitChance - 1;
                break;
            case 2:
                roll = 0;
                break;
        }

        ModeScreen modeScreen = ModeScreen.getInstance();
        // If the other or unit band has no candidate id, the wish falls back to an item (type 0).
        // The mode screen button always shows the type finally chosen.
        if (roll < otherChance) {
            if (pickOther() >= 0) {
                pendingType = 2;
            } else {
                pendingType = 0;
            }
            modeScreen.setButtonForState(pendingType);
            result = true;
        } else if (roll < otherChance + unitChance) {
            if (pickUnit() >= 0) {
                pendingType = 1;
            } else {
                pendingType = 0;
            }
            modeScreen.setButtonForState(pendingType);
            result = true;
        } else if (roll < itemChance + (unitChance + otherChance)) {
            pendingType = 0;
            modeScreen.setButtonForState(0);
            result = true;
        }

        return result;
    }

    /**
     * Starts a new wish only when no cycle is busy or scheduled, the city is not in a special
     * state, the current holder is not busy and the tier's attempt limit has not been reached.
     * Otherwise it returns without any change.
     */
    public static void tryStart(int forcedType) {
        boolean alreadyBusy = busy;
        boolean alreadyScheduled = scheduled;
        Pedestrian task = getCurrentTask();
        boolean taskPending = task != null ? task.isBusy() : false;
        int currentAttempts = attempts;
        int maxAttempts = getAttemptLimit();
        boolean cityBusy = com.solsatra.android.GAND.balance.CityManager.getCityOrPending().isInSpecialState();
        boolean canStart = !cityBusy && currentAttempts < maxAttempts && !taskPending && !alreadyScheduled;

        if (alreadyBusy || !canStart) {
            return;
        }
        beginPendingTask(forcedType);
    }


    /**
     * Each getter from here down reads one column of balance table 62 for a tier index from 0 to
     * 3.
     */
    private static int getDurationA(int levelIndex) {
        return GameBalance.getValue(62, 22, levelIndex);
    }

    private static int getDurationB(int levelIndex) {
        return GameBalance.getValue(62, 21, levelIndex);
    }

    private static int getRegenSeconds(int levelIndex) {
        return GameBalance.getValue(62, 20, levelIndex);
    }

    private static int getBaseCountForLevel(int levelIndex) {
        return GameBalance.getValue(62, 18, levelIndex);
    }

    private static int getBonusCount(int levelIndex) {
        return GameBalance.getValue(62, 19, levelIndex);
    }

    public static int getCountA(int levelIndex) {
        return GameBalance.getValue(62, 11, levelIndex);
    }

    public static int getCountB(int levelIndex) {
        return GameBalance.getValue(62, 12, levelIndex);
    }

    private static int getCountC(int levelIndex) {
        return GameBalance.getValue(62, 13, levelIndex);
    }

    public static int getCountD(int levelIndex) {
        return GameBalance.getValue(62, 16, levelIndex);
    }

    public static int getLimitForLevel(int levelIndex) {
        return GameBalance.getValue(62, 14, levelIndex);
    }

    private static int getThresholdForLevel(int levelIndex) {
        return GameBalance.getValue(62, 15, levelIndex);
    }

    /**
     * Chance values of 100 or more are clamped to 99; for example, 120 becomes 99.
     */
    public static int getChanceForLevel(int levelIndex) {
        int val = GameBalance.getValue(62, 17, levelIndex);
        return val >= 100 ? 99 : val;
    }

    private static int getRewardA(int levelIndex) {
        return GameBalance.getValue(62, 9, levelIndex);
    }

    private static int getRewardB(int levelIndex) {
        return GameBalance.getValue(62, 6, levelIndex);
    }

    private static int getCostForLevel(int levelIndex) {
        return GameBalance.getValue(62, 8, levelIndex);
    }

    private static int getAttemptCapForLevel(int levelIndex) {
        return GameBalance.getValue(62, 25, levelIndex);
    }

    private static int getRewardC(int levelIndex) {
        return GameBalance.getValue(62, 10, levelIndex);
    }

    private static int getRewardD(int levelIndex) {
        return GameBalance.getValue(62, 7, levelIndex);
    }

    /**
     * Counts down to the next automatic tryStart. When the countdown passes 0, it tries once and
     * parks at 0, so any later call with time tries again.
     */
    private static void updateRecharge(long deltaTime) {
        if (!rechargeEnabled) {
            return;
        }
        Pedestrian holder = getCurrentTask();
        // A holder whose interaction type is 13 ends the cycle instead of counting down, and no
        // attempt is counted.
        if (holder != null && holder.interactionType == 13) {
            finishCycle(false);
            return;
        }
        retryDelay -= deltaTime;
        if (retryDelay < 0) {
            tryStart(-1);
            retryDelay = 0;
        }
    }

    /**
     * Cancels a busy cycle when the city's collectible pool holds exactly two entries: building
     * (0, 0) and the unit just removed.
     */
    public static void onUnitRemoved(CityBuilding unit) {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
        Vector pool = city.getCollectibles();
        boolean condA = pool.size() == 2;
        CityBuilding slotA = city.findBuildingById(0, 0);
        boolean condB = pool.contains(slotA) && pool.contains(unit);
        if (condA && condB && busy) {
            finishCycle(false);
        }
    }

    /**
     * Walks the tier sizes in column 1 until the points run out. Example: sizes 100, 200 and 300
     * with 250 units: 250 - 100 = 150 moves to tier 1, 150 - 200 is negative, so the level is 1.
     */
    private static int recomputeLevel() {
        int remaining = units;
        int targetLevel = 0;
        while (targetLevel <= 3) {
            remaining -= GameBalance.getValue(62, 1, targetLevel);
            if (remaining < 0) {
                break;
            }
            targetLevel++;
        }
        if (targetLevel != level) {
            level = targetLevel;
            resetAttempts();
        }
        return targetLevel;
    }

    public static void notifyTask() {
        Pedestrian task = getCurrentTask();
        if (task != null) task.highlight(1500, -1, 2);
    }

    /**
     * Looks the holder up again from the city on each call and overwrites activeTask. Callers
     * always see the city's current ready pedestrian, which may be null.
     */
    public static Pedestrian getCurrentTask() {
        CityManager cityMgr = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
        activeTask = cityMgr.findReadyPedestrian();
        return activeTask;
    }

    /**
     * Picks a random unit type that the city offers and the shop has not already collected as
     * owned. It returns -1 when none is left.
     */
    private static int pickUnit() {
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
        Vector available = new Vector();
        city.collectUnitTypes(available);

        Vector owned = new Vector();
        ShopManager.collectOwnedIds(owned);

        if (available.size() > 0 && owned.size() > 0) {
            for (int i = 0; i < available.size(); i++) {
                for (int j = 0; j < owned.size(); j++) {
                    if (available.elementAt(i).equals(owned.elementAt(j))) {
                        available.removeElementAt(i);
                        // Stepping i back after a removal makes the loop recheck the element that
                        // shifted into the freed slot.
                        i--;
                        break;
                    }
                }
            }
        }

        int result;
        if (available.size() > 0) {
            result = ((Integer) available.elementAt(Log2.randomInRange(0, available.size() - 1))).intValue();
            // Type 6 becomes 2 until the profile unlocks it, and during the tutorial the result is
            // always 2.
            if (result == 6 && !PlayerProfile.getInstance().specialUnitUnlocked) {
                result = 2;
            }
            if (PlayerProfile.getInstance().tutorialActive) {
                result = 2;
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Picks a random id from the shop's buyable list, or returns -1 when the list is empty.
     */
    private static int pickOther() {
        Vector choices = new Vector();
        ShopManager.collectBuyableIds(choices);
        if (choices.size() > 0) {
            Integer choice = (Integer) choices.elementAt(Log2.randomInRange(0, choices.size() - 1));
            return choice.intValue();
        }
        return -1;
    }

    /**
     * Returns the first idle pedestrian that is not leaving, not inside and is interactable, or
     * null otherwise.
     */
    private static Pedestrian findIdleTask() {
        CityManager cityMgr = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
        Vector workers = new Vector();
        cityMgr.collectIdleBuildings(workers);
        if (!workers.isEmpty()) {
            for (int i = 0; i < workers.size(); i++) {
                Pedestrian worker = (Pedestrian) workers.elementAt(i);
                if (!worker.isLeaving() && !worker.isInside() && worker.interactable) {
                    return worker;
                }
            }
        }
        Log2.reservedLog("WTF");
        return null;
    }

    /**
     * Fills in the target and countdown for the type chosen by choosePending, then marks the wish
     * as scheduled.
     */
    public static void startPending() {
        switch (pendingType) {
            // The default case covers type 0 and any other value, including -1. It picks a random
            // ready pedestrian's character type and then a random available quest of that type.
            // pendingItemId stays -1 when there is no pedestrian or no quest.
            default: {
                CityManager cityMgr = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
                QuestManager questMgr = CatalogHolder.questManager;
                Vector workers = new Vector();
                cityMgr.collectReadyBuildings(workers);
                int pickedItem = -1;
                if (workers.size() > 0) {
                    int selectedType = ((Pedestrian) workers.elementAt(Log2.randomInRange(0, workers.size() - 1))).characterType;
                    int available = questMgr.countAvailableByType(selectedType);
                    BuildingData cat = questMgr.getAvailableByType(selectedType, Log2.randomInRange(0, available - 1));
                    if (cat != null) {
                        pickedItem = cat.id;
                    } else {
                        Log2.reservedLog("");
                    }
                }
                pendingItemId = pickedItem;
                // The countdown comes from column 4 of the tier, in seconds, converted to ms for
                // tick.
                pendingTimer = (atMaxLevel ? GameBalance.getValue(62, 4, 3) : GameBalance.getValue(62, 4, level)) * 1000;
                break;
            }
            case 1: {
                pendingUnitId = pickUnit();
                pendingTimer = (atMaxLevel ? getRewardD(3) : getRewardD(level)) * 1000;
                Pedestrian task = getCurrentTask();
                UnitBrain brain = task != null ? (UnitBrain) task.brain : null;
                if (brain != null) {
                    int targetId = pendingUnitId;
                    CityManager cityMgr = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
                    CityBuilding building = cityMgr.findBuildingById(0, targetId);
                    if (building != null) {
                        // State 11 aims the holder's brain at the target building. It also freezes
                        // pendingTimer in tick through isSpecialEventAny until the unit is ready.
                        brain.setState(11);
                        brain.currentUnit = building;
                        brain.controller.playAnimation(brain.controller.state, 1);
                        brain.scheduleNext(false);
                        brain.controller.setTimer(150);
                        brain.waitingFlag = true;
                    }
                }
                break;
            }
            case 2:
                pendingOtherId = pickOther();
                pendingTimer = (atMaxLevel ? getRewardC(3) : getRewardC(level)) * 1000;
                break;
        }
        // scheduled is set on every path. This pauses the retry countdown in tick until the cycle
        // ends.
        scheduled = true;
    }

    /**
     * Asks for a wish with a random roll.
     */
    public static void requestRefresh() {
        int typeNone = -1;
        tryStart(typeNone);
    }

    //  Cycle lifecycle 
    private static void triggerAction() {
        // Spawns the reward collectable for the fulfilled wish. Its base value depends on the
        // type, from column 3, 6 or 9, and stays -1 for an unknown type.
        int base = -1;
        switch (pendingType) {
            case 0:
                base = atMaxLevel ? GameBalance.getValue(62, 3, 3) : GameBalance.getValue(62, 3, level);
                break;
            case 1:
                base = atMaxLevel ? getRewardB(3) : getRewardB(level);
                break;
            case 2:
                base = atMaxLevel ? getRewardA(3) : getRewardA(level);
                break;
        }
        // The base is scaled by the stacked multiplier; for example, a multiplier of 3 and a base
        // of 20 give a collectable worth 60.
        int value = multiplier * base;
        Analytics.logEvent(43);
        CityManager city = com.solsatra.android.GAND.balance.CityManager.getCityOrPending();
        // The collectable appears at the last holder's node, or at the city's anchor point 0 when
        // there is no holder.
        MapNode spawnNode = activeTask != null
                ? activeTask.getNode()
                : city.getAnchorPoint(0);
        pendingAction = Collectable.spawn(-7, value, city.nextId, city, spawnNode, 4, true);
        Pedestrian pedestrian = getCurrentTask();
        if (pedestrian != null) {
            ((UnitBrain) pedestrian.brain).setDelay(2000);
        }
        // Only a spawned reward counts against the tier's attempt limit.
        finishCycle(true);
    }

    /**
     * The per-day point cost that claimReward uses for missed days after the first.
     */
    private static int getCooldown() {
        return atMaxLevel ? getDurationA(3) : getDurationA(level);
    }

    // Queries
    public static int getRefillAmount() {
        return atMaxLevel ? getDurationB(3) * multiplier : getDurationB(level) * multiplier;
    }

    private static int getStartCount() {
        return atMaxLevel ? getBaseCountForLevel(3) : getBaseCount();
    }

    public static int getBonusRefill() {
        return atMaxLevel ? getBonusCount(3) : getBonusCount(level);
    }

    public static int getCountE() {
        return atMaxLevel ? getCountA(3) : getCountA(level);
    }

    public static int getCountF() {
        return atMaxLevel ? getCountB(3) : getCountB(level);
    }

    public static int getCountG() {
        return atMaxLevel ? getCountC(3) : getCountC(level);
    }

    public static int getCountH() {
        return atMaxLevel ? getCountD(3) : getCountD(level);
    }

    /**
     * Maps a value to a sound id: 1, 3, 4, 6 and 7 have their own ids, 2 and 5 keep the starting
     * id, and anything else, including 0, gets the default.
     */
    public static int getSoundId(int value) {
        int soundId = 287;
        switch (value) {
            case 1:
                soundId = 284;
                break;
            case 2:
            case 5:
                break;
            case 3:
                soundId = 288;
                break;
            case 4:
                soundId = 286;
                break;
            case 6:
                soundId = 288;
                break;
            case 7:
                soundId = 289;
                break;
            default:
                soundId = 283;
                break;
        }
        return soundId;
    }

    /**
     * Sums the sizes of the tiers below stage, which is the point total where that tier begins.
     * Example: sizes 100 and 200 give stage 2 a start of 300, and stage 0 a start of 0.
     */
    public static int getCumulativeUnits(int stage) {
        int total = 0;
        for (int i = 0; i < stage; i++) {
            total += GameBalance.getValue(62, 1, i);
        }
        return total;
    }


    /**
     * save and load only delegate, so both follow writeState's field order.
     */
    public static void save(DataOutputStream out) throws IOException { writeState(out); }
    public static void load(DataInputStream in) throws IOException { readState(in); }

    /** Extra percent on a quest's magic reward (table 62 column 14, reward_perc_quest_magic). */
    public static int getPercentA() { return getLimit(); }
    /** Extra percent on a quest's xp reward (table 62 column 15, reward_perc_quest_xp). */
    public static int getPercentB() { return getThreshold(); }
    /** A started quest may be the one a queued item reward waits for (pendingItemId holds a quest id). */
    public static void onQuestStarted(int questId) { onPendingItemReady(questId); }

    /** The daily joy is given while the joy system runs (DailyRewardCheckCallback). */
    public static boolean isDailyRewardAvailable() { return isRunning(); }

    /** Days passed since the last daily joy (the server's clock): tick gives it (GiftScreen) once the city is ready. */
    public static void setDaysSinceLastReward(Integer days) { setPendingReward(days.intValue()); }

    /** Joy a tier starts at (GameMenuScreen's progress bar runs from this tier's to the next's). */
    public static int getThreshold(int levelIndex) { return getCumulativeUnits(levelIndex); }
    /** Bonus count of the current tier (table 62 column 19). */
    public static int getBonusCount() { return atMaxLevel ? getBonusCount(3) : getBonusCount(level); }

    // names the city uses
    public static boolean isActive() { return isRunning(); }
    /** The pedestrian handling the bonus task. */
    public static Pedestrian getTarget() { return getCurrentTask(); }
    /**
     * Like getTarget, it returns the city's current ready pedestrian.
     */
    public static Pedestrian getFirstPedestrian() { return getCurrentTask(); }
    public static int getType() { return getPendingType(); }
    /** A bonus reward action is queued. */
    public static boolean isReady() { return isScheduled(); }
    public static boolean hasPending() { return isScheduled(); }
    /** Building the queued unit reward waits for. */
    public static int getPendingId() { return getPendingUnitId(); }
    public static int getCurrentId() { return getPendingUnitId(); }
    /**
     * Passes the id through to the unit-wish guard, so it fires only for the queued unit id.
     */
    public static void removeItem(int buildingId) { onPendingUnitReady(buildingId); }
    public static void refresh() { requestRefresh(); }
    public static void update() { tick(); }
    public static void setEnabled(boolean enabled) { activate(enabled); }
    /** A joy collectable was picked up. */
    public static void addBonus(int amount) { onCoinsGranted(amount); }
    public static void onBuildingStored(CityBuilding unit) { onUnitRemoved(unit); }

    // names the screens use
    // Tier perks (table 62): building magic 12, building xp 13, quest xp 15, gems a day 11, consumable drop 16.
    public static int getCoinReward(int tier) { return getCountB(tier); }
    /**
     * Each per-tier perk getter takes an explicit tier index and ignores atMaxLevel.
     */
    public static int getXpReward(int tier) { return getCountC(tier); }
    public static int getXpBonus(int tier) { return getThresholdForLevel(tier); }
    public static int getGemReward(int tier) { return getCountA(tier); }
    /**
     * Reads the same column as getGemReward.
     */
    public static int getFoodReward(int tier) { return getCountA(tier); }
    public static int getItemReward(int tier) { return getCountD(tier); }
    /**
     * Reads the same column as getItemReward.
     */
    public static int getEnergyReward(int tier) { return getCountD(tier); }
    public static int getCurrentTier() { return getLevel(); }
    public static int getAction() { return getLevel(); }
    public static int getTierProgress() { return getProgressPercent(); }
    public static int getTierThreshold(int tier) { return getCumulativeUnits(tier); }
    public static int getPoints() { return getUnits(); }
    public static int getValue() { return getUnits(); }
    /** HUD icon frame of a tier: one frame per tier. */
    public static int getIconFrame(int tier) { return tier; }
    public static String getTimerText() { return getProgressText(); }
    public static boolean isOverlayEnabled() { return alertActive; }
    public static void add(int amount) { addPoints(amount); }
    public static void remove(int amount) { consumePoints(amount); }
    /** The wish button state: the queued reward type. */
    public static int getState() { return getPendingType(); }
    public static boolean hasOffer() { return isSpecialEventA(); }
    public static boolean hasBonus() { return isSpecialEventB(); }
    public static String getPrimaryText() { return getPendingDescription(); }
    public static String getSecondaryText() { return getPendingTimeText(); }
    public static String getBonusText() { return getRegenTimeText(); }
    public static void setWishState(int forcedType) { tryStart(forcedType); }
    public static void grantWish() { startPending(); }
    public static Pedestrian getWishActor() { return getCurrentTask(); }
    public static void showWish(int forcedType) { tryStart(forcedType); }
    /**
     * Defers the daily reward until tick sees that the game is ready.
     */
    public static void setBonus(int days) { setPendingReward(days); }
    /**
     * Claims straight away, without waiting for the readiness check in tick.
     */
    public static void showJoyDaily(int days) { claimReward(days); }
    // the daily joy (GiftScreen) and the bought joy (LobbyScreen)
    public static int getGiftCount() { return getRefillAmount(); }
    public static int getGiftAmount() { return getMultiplier(); }
    public static int getGiftCash() { return getCountE(); }
    public static boolean hasGiftTimer() { return hasMultiplier(); }
    public static String getGiftTimerText() { return getRegenTimeText(); }
    /**
     * Adds the refill points, which are scaled by the multiplier, and then grants the tier's count
     * of resource 2.
     */
    public static void claimGift() { refillPoints(); notifyRefill(); }
    public static void saveGifts() { RmsManager.requestSave(); }
    public static int getBonusPercent() { return getMultiplier(); }
    public static void markBonusesSeen() { refillPointsBonus(); }
    public static String getBonusTimerText() { return getRegenTimeText(); }
    // more names the city uses
    /** Joy drop percent of the current tier (reward_perc_consumable_drop). */
    public static float getBonus() { return getCountH(); }
    /** A decoration was placed: a queued decoration wish may fire. */
    public static void onBuildingPlaced(int buildingId) { onPendingOtherReady(buildingId); }
    public static void notifyCollect() { notifyTask(); }
    public static void recordPhoto() { onIdle(); }
    public static int getStep() { return getPendingType(); }
    public static boolean isComplete() { return isScheduled(); }
}
