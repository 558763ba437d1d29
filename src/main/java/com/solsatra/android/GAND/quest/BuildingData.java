/*
 * Holds one quest record: its goals, reward rules, stages, requirements and timer, plus the
 * running flags the quest screens and manager read. Triggering goes through matchesTrigger and
 * checkGoals. Starting goes through start or setActive, which reset the stages, open stages[0] and
 * send event 101 through restartTimer; after that, events reach only started stages via
 * dispatchEvent, and tick delivers any scheduled signal before refreshing stage unlocks. The start
 * checks use the current city's pedestrians and buildings: the required slots from
 * getRequiredMask, the level block and the type-224 building requirement. writeTo and readFrom
 * keep the saved state, and readFrom needs goals, rules and stages assigned before it runs.
 */
package com.solsatra.android.GAND.quest;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.state.TycoonGameState;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class BuildingData implements Persistable
{
    public int id;
    public String description;
    /**
     * Reward rules; rule 0 supplies the consumable ids in params[2..4] read by isRewardReady,
     * getRuleFloat and isRuleFlag, and readFlags restores each rule's pending flag.
     */
    public QuestReward[] rules;
    /**
     * Stage 0 is the one resetAll opens; getStage, countMatches and allStagesDone look only at
     * indices 1 to length-2, and notifyQuest skips the last entry.
     */
    public Quest[] stages;
    /**
     * Trigger goals; checkGoals marks them done and readFlags restores each done flag from a save.
     */
    public QuestFlag[] goals;
    public boolean suspended;
    public boolean locked;
    /**
     * Milliseconds: setTimer stores seconds*1000+millis here or, for a negative second count, the
     * scaled duration.
     */
    public long timer;
    public long elapsed;
    public boolean timerRunning;
    public boolean timerInfinite;
    public boolean failed;
    public int priority;
    public int duration;
    /**
     * Requirements of type 223 add their item id as a slot bit in getRequiredMask; the first one
     * of type 224 names the building that hasActiveRequirement and getActiveRequirement look up.
     */
    public QuestEvent[] requirements;
    public boolean started;
    public boolean hidden;
    public boolean autoStart;
    /**
     * Pedestrian slot of the quest's own character; its bit is always set in getRequiredMask.
     */
    public int slot;
    public int posX;
    public int posY;
    int currentStage;
    boolean enabled;
    boolean persistent;
    boolean reset;
    public int sequenceId;
    /**
     * Only the values 2 and 3 can block starting in isBlockedByLevel; the constructor sets 3.
     */
    public int level;
    public boolean cancelled;
    public int progressCount;
    public int maxProgress;
    public int lastSeen;
    public int maxTime;
    /**
     * When set, dispatchEvent swallows the next event 101 and clears this flag; it is saved and
     * restored with the full record.
     */
    boolean skipReset;
    
    /**
     * Sets defaults only; rules, stages, goals and requirements stay null, so they must be
     * assigned before readFrom, canStart or any loop over them.
     */
    public BuildingData() {
        this.suspended = false;
        this.locked = false;
        this.timer = 0L;
        this.elapsed = 0L;
        this.timerRunning = false;
        this.timerInfinite = false;
        this.failed = false;
        this.reset = false;
        this.priority = 0;
        this.sequenceId = -1;
        this.started = false;
        this.level = 3;
        this.cancelled = false;
        this.hidden = false;
        this.progressCount = 0;
        this.maxProgress = 0;
        this.autoStart = true;
        this.skipReset = false;
        this.posX = 0;
        this.posY = 0;
        this.lastSeen = -1;
        new Vector();
        this.currentStage = -1;
        this.enabled = true;
        this.persistent = true;
    }
    
    /**
     * True only when level is 2 or 3 and the pedestrian in slot exists, is interactable and has an
     * unrotated level below this quest's level; for example, a quest of level 3 is blocked by a
     * character at level 2 but not by one at level 3.
     */
    private boolean isBlockedByLevel() {
        final boolean b = this.level >= 2 && this.level <= 3;
        if (this.slot >= 0) {
            CityManager.getCurrentCity().getPedestrian(this.slot);
        }
        if (b) {
            final Pedestrian pedestrian = CityManager.getCurrentCity().getPedestrian(this.slot);
            if (pedestrian != null && pedestrian.interactable && TimeUtil.unrotateInt(pedestrian.level) < this.level) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks bits 0 to 35 of getRequiredMask and fails as soon as one set bit has no pedestrian in
     * the current city; a mask of 136 needs pedestrians in slots 3 and 7.
     */
    private boolean areDependenciesLoaded() {
        final long requiredMask = this.getRequiredMask();
        for (int i = 0; i < 36; ++i) {
            if ((1L << i & requiredMask) != 0x0L && CityManager.getCurrentCity().getPedestrian(i) == null) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Only the first type-224 requirement counts, and null entries are skipped. With no such
     * requirement the check passes; with one, it passes only while getBuilding(0, otherId) returns
     * a building whose canBeCollected is true.
     */
    private boolean hasActiveRequirement() {
        int otherId = -1;
        final QuestEvent[] requirements = this.requirements;
        for (int length = requirements.length, i = 0; i < length; ++i) {
            final QuestEvent requirement = this.getRequirement(i);
            if (requirement != null && requirement.type == 224) {
                otherId = requirement.getOtherId();
                break;
            }
        }
        if (otherId != -1) {
            final CityBuilding building = CityManager.getCurrentCity().getBuilding(0, otherId);
            if (building == null || !building.canBeCollected()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Reads and discards one saved record: with empty goals, rules and stages, every stored flag
     * and stage is consumed into throwaway storage, leaving the stream at the next record.
     */
    public static void skipRecord(final DataInputStream dataInputStream) throws IOException {
        final BuildingData data = new BuildingData();
        data.goals = new QuestFlag[0];
        data.rules = new QuestReward[0];
        data.stages = new Quest[0];
        data.readFrom(dataInputStream);
    }
    
    /**
     * The counts come from the stream, not the arrays. With 5 stored goals and 3 defined, goals 0
     * to 2 get their done flags and the other two booleans are read and dropped, which keeps the
     * stream aligned; defined goals beyond the stored count keep their current values.
     */
    private void readFlags(final DataInputStream dataInputStream) throws IOException {
        this.enabled = dataInputStream.readBoolean();
        this.cancelled = dataInputStream.readBoolean();
        final byte goalCount = dataInputStream.readByte();
        final int min = Math.min(goalCount, this.goals.length);
        for (int i = 0; i < goalCount; ++i) {
            if (i < min) {
                this.goals[i].done = dataInputStream.readBoolean();
            }
            else {
                dataInputStream.readBoolean();
            }
        }
        final byte ruleCount = dataInputStream.readByte();
        final int minRules = Math.min(ruleCount, this.rules.length);
        for (int j = 0; j < ruleCount; ++j) {
            if (j < minRules) {
                this.rules[j].pending = dataInputStream.readBoolean();
            }
            else {
                dataInputStream.readBoolean();
            }
        }
    }
    
    /**
     * Needs at least one stage, since stages[0] is marked started after every stage is reset.
     * Setting locked makes checkGoals return false until locked is cleared again, and both timer
     * flags end false.
     */
    public final void resetAll() {
        for (int i = 0; i < this.stages.length; ++i) {
            this.stages[i].reset();
        }
        this.stages[0].started = true;
        this.suspended = false;
        this.locked = true;
        this.reset = false;
        final boolean timerInfinite = false;
        this.timerRunning = timerInfinite;
        this.timerInfinite = timerInfinite;
    }
    
    public final void clearGoals() {
        for (int i = 0; i < this.goals.length; ++i) {
            this.goals[i].done = false;
        }
    }
    
    public final int getQuestId() {
        return this.id;
    }
    
    public final void cancel() {
        this.cancelled = true;
    }
    
    public final boolean isActive() {
        return this.started && !this.cancelled;
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }
    
    /**
     * Scales duration by LevelManager.getCostMultiplier and truncates, so a duration of 60 with a
     * multiplier of 0.5 gives 30.
     */
    public final int getDuration() {
        return (int)(this.duration * LevelManager.getCostMultiplier());
    }
    
    /**
     * Uses params 2, 3 and 4 of rule 0, so at least one rule must exist.
     */
    public final boolean isRewardReady() {
        return Inventory.anyConsumableAvailable(this.getRule(0).params[2], this.getRule(0).params[3], this.getRule(0).params[4]);
    }
    
    /**
     * Short-circuits in this order: failed, already active, level block, then the city lookups for
     * the required pedestrians and the type-224 building.
     */
    public final boolean canStart() {
        return !this.failed && !this.isActive() && !this.isBlockedByLevel() && this.areDependenciesLoaded() && this.hasActiveRequirement();
    }
    
    /**
     * Passes getTimeLeft, cut to an int, to Inventory.interpolateTimeMillis; getSkipCost and
     * getCost return this same value.
     */
    public final int getRemainingSeconds() {
        return Inventory.interpolateTimeMillis((int)this.getTimeLeft());
    }
    
    public final int getSlot() {
        return this.slot;
    }
    
    // Bit mask of the slots this quest depends on
    public final long getRequiredMask() {
        // Slot 3 plus one type-223 requirement with item 7 gives (1<<3)|(1<<7) = 136. Java takes a
        // long shift count modulo 64, and the 36-slot scans in this class read only bits 0 to 35.
        long mask = 0x0L | 1L << this.slot;
        for (int length = this.requirements.length, i = 0; i < length; ++i) {
            final QuestEvent requirement = this.getRequirement(i);
            if (requirement.type == 223) {
                mask |= 1L << requirement.getItemId();
            }
        }
        return mask;
    }
    
    /**
     * Returns the lowest set bit among bits 0 to 35 other than slot, so mask 136 with slot 3 gives
     * 7; when several other slots are required, only the lowest is reported.
     */
    public final int findOtherSlot() {
        final long requiredMask = this.getRequiredMask();
        for (int i = 0; i < 36; ++i) {
            if ((1L << i & requiredMask) != 0x0L && i != this.slot) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Repeats the type-224 lookup of hasActiveRequirement to return the building itself. The
     * result is null when there is no such requirement, or when the building is missing or cannot
     * be collected.
     */
    public final CityBuilding getActiveRequirement() {
        CityBuilding result = null;
        if (this.hasActiveRequirement()) {
            int otherId = -1;
            final QuestEvent[] requirements = this.requirements;
            for (int length = requirements.length, i = 0; i < length; ++i) {
                final QuestEvent requirement = this.getRequirement(i);
                if (requirement.type == 224) {
                    otherId = requirement.getOtherId();
                    break;
                }
            }
            if (otherId != -1) {
                final CityBuilding building = CityManager.getCurrentCity().getBuilding(0, otherId);
                if (building != null && building.canBeCollected()) {
                    result = building;
                }
            }
        }
        return result;
    }
    
    /**
     * True as soon as any requirement has type 224, whether or not its building exists.
     */
    public final boolean hasRequirement() {
        final QuestEvent[] requirements = this.requirements;
        int i = 0;
        final int length = requirements.length;
        while (i < length) {
            if (this.getRequirement(i).type == 224) {
                return true;
            }
            ++i;
        }
        return false;
    }
    
    /**
     * Needs the type-224 building, every required pedestrian present, and the building's accepts
     * returning true for each of them, the quest's own slot included.
     */
    public final boolean allGoalsMet() {
        final CityBuilding activeRequirement = this.getActiveRequirement();
        if (activeRequirement == null || !this.areDependenciesLoaded()) {
            return false;
        }
        final long requiredMask = this.getRequiredMask();
        if (requiredMask == 0L) {
            return false;
        }
        for (int i = 0; i < 36; ++i) {
            if ((1L << i & requiredMask) != 0x0L && !activeRequirement.accepts(CityManager.getCurrentCity().getPedestrian(i))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * With timerInfinite false, the result is duration*1000 whatever timer holds; with it true,
     * the stored timer counts only while timerRunning is set, otherwise 0.
     */
    public final long getTimeLeft() {
        long n;
        if (!this.timerInfinite) {
            n = this.duration * 1000;
        }
        else {
            n = (this.timerRunning ? this.timer : 0L);
        }
        return n;
    }
    
    /**
     * Clears timerRunning before sending event 101 to the started stages; a set skipReset turns
     * this send into a no-op.
     */
    public final void restartTimer() {
        this.timerRunning = false;
        this.dispatchEvent(101, 0, 0, 0, 0);
    }
    
    /**
     * Ignores the first and last stage, so with two or fewer stages the loop never runs and the
     * result is true.
     */
    boolean allStagesDone() {
        for (int i = 1; i < this.stages.length - 1; ++i) {
            if (!this.stages[i].isComplete()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns false at once for a negative id, a suspended or locked quest, or one with no goals.
     * Otherwise an undone goal of the event's type may be marked: 213 when param equals params[0],
     * 214 when the visiting state matches params[0]==1; other types are never marked here. The
     * result is true only if every goal of any type is now done, e.g. one goal done earlier plus a
     * 213 goal with params[0]=7, given event 213 with param 7.
     */
    final boolean checkGoals(final int eventType, final int param, final int extra) {
        if (this.id < 0 || this.suspended || this.locked || this.goals.length == 0) {
            return false;
        }
        boolean allDone = true;
        for (int i = 0; i < this.goals.length; ++i) {
            final QuestFlag questFlag = this.goals[i];
            if (!questFlag.done && questFlag.typeId == eventType) {
                switch (eventType) {
                    case 213: {
                        if (param == questFlag.params[0]) {
                            questFlag.done = true;
                        }
                        break;
                    }
                    case 214: {
                        // param 1 expects visiting, otherwise expects not visiting
                        final boolean wantsVisit = questFlag.params[0] == 1;
                        if (wantsVisit && TycoonGameState.isVisiting()) {
                            questFlag.done = true;
                            break;
                        }
                        if (!wantsVisit && !TycoonGameState.isVisiting()) {
                            questFlag.done = true;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            if (!questFlag.done) {
                allDone = false;
            }
        }
        return allDone;
    }
    
    /**
     * Sets stage to 1 on each started stage, the last one excluded, whose target id equals the
     * given quest's id.
     */
    final void notifyQuest(final BuildingData buildingData) {
        for (int i = 0; i < this.stages.length - 1; ++i) {
            final Quest quest = this.stages[i];
            if (quest.started && quest.getTargetId() == buildingData.id) {
                quest.stage = 1;
            }
        }
    }
    
    /**
     * Flags always come first. A mode byte of 0 stops there; any other value reads the full state
     * in the order writeTo writes it. Stored stages beyond stages.length are loaded into throwaway
     * Quest objects with no objectives, so the stream stays aligned.
     */
    @Override
    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
        Log2.debug("Reading quest id " + this.id);
        this.readFlags(dataInputStream);
        final byte readMode = dataInputStream.readByte();
        if (readMode == 0) {
            Log2.debug("smart read");
        }
        else {
            Log2.debug("full read");
            this.persistent = dataInputStream.readBoolean();
            this.suspended = dataInputStream.readBoolean();
            this.locked = dataInputStream.readBoolean();
            this.timer = dataInputStream.readLong();
            this.timerRunning = dataInputStream.readBoolean();
            this.timerInfinite = dataInputStream.readBoolean();
            this.reset = dataInputStream.readBoolean();
            this.skipReset = dataInputStream.readBoolean();
            this.currentStage = dataInputStream.readInt();
            final byte stageCount = dataInputStream.readByte();
            final int min = Math.min(stageCount, this.stages.length);
            for (int i = 0; i < stageCount; ++i) {
                if (i < min) {
                    this.stages[i].load(dataInputStream);
                }
                else {
                    final Quest quest = new Quest();
                    quest.objectives = new Effect[0];
                    quest.load(dataInputStream);
                }
            }
        }
    }
    
    /**
     * Writes the flags, mode 1 for a full record, then the fields in exactly the order readFrom
     * reads them; a new field must be added at the same place in both methods.
     */
    @Override
    public final void writeTo(final DataOutputStream dataOutputStream) throws IOException {
        this.writeFlags(dataOutputStream);
        dataOutputStream.writeByte(1);
        dataOutputStream.writeBoolean(this.persistent);
        dataOutputStream.writeBoolean(this.suspended);
        dataOutputStream.writeBoolean(this.locked);
        dataOutputStream.writeLong(this.timer);
        dataOutputStream.writeBoolean(this.timerRunning);
        dataOutputStream.writeBoolean(this.timerInfinite);
        dataOutputStream.writeBoolean(this.reset);
        dataOutputStream.writeBoolean(this.skipReset);
        dataOutputStream.writeInt(this.currentStage);
        dataOutputStream.writeByte(this.stages.length);
        for (int i = 0; i < this.stages.length; ++i) {
            this.stages[i].save(dataOutputStream);
        }
    }
    
    /**
     * Orders by priority only: 2 against 5 gives -1, and equal priorities give 0 whatever the
     * other fields hold.
     */
    public final int compareTo(final BuildingData buildingData) {
        return (this.priority == buildingData.priority) ? 0 : ((this.priority > buildingData.priority) ? 1 : -1);
    }
    
    public final void setReset(final boolean reset) {
        this.reset = reset;
    }
    
    /**
     * A negative seconds value ignores millis and starts an infinite, running timer of
     * duration*multiplier*1000 ms (60 and 0.5 give 30000). Otherwise timer is seconds*1000+millis
     * (4 and 250 give 4250), and the running flags stay as they were.
     */
    final void setTimer(final int seconds, final int millis) {
        if (seconds < 0) {
            this.timerRunning = true;
            this.timerInfinite = true;
            this.timer = (long)(this.duration * LevelManager.getCostMultiplier() * 1000.0f);
        }
        else {
            this.timer = seconds * 1000 + millis;
        }
    }
    
    /**
     * Sums, over the incomplete stages 1 to length-2, the objectives whose category and type both
     * match.
     */
    public final int countMatches(final int category, final int type) {
        int total = 0;
        for (int i = 1; i < this.stages.length - 1; ++i) {
            if (!this.stages[i].isComplete()) {
                final Quest quest = this.stages[i];
                int count = 0;
                for (int j = 0; j < quest.objectives.length; ++j) {
                    if (quest.objectives[j].getCategory() == category && quest.objectives[j].getType() == type) {
                        ++count;
                    }
                }
                total += count;
            }
        }
        return total;
    }
    
    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }
    
    /**
     * Each count is written as one byte. readFlags reads one boolean per goal and per rule, so
     * this order and the per-entry write methods must match what it reads.
     */
    void writeFlags(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeBoolean(this.enabled);
        dataOutputStream.writeBoolean(this.cancelled);
        dataOutputStream.writeByte(this.goals.length);
        for (int i = 0; i < this.goals.length; ++i) {
            this.goals[i].write(dataOutputStream);
        }
        dataOutputStream.writeByte(this.rules.length);
        for (int j = 0; j < this.rules.length; ++j) {
            this.rules[j].writeState(dataOutputStream);
        }
    }
    
    /**
     * A pending skipReset consumes only event 101 and forwards nothing; every other event goes to
     * each started stage in index order.
     */
    final void dispatchEvent(final int event, final int arg1, final int arg2, final int arg3, final int arg4) {
        if (this.skipReset && event == 101) {
            this.skipReset = false;
            return;
        }
        for (int i = 0; i < this.stages.length; ++i) {
            if (this.stages[i].started) {
                this.stages[i].dispatchEvent(event, arg1, arg2, arg3, arg4);
            }
        }
    }
    
    /**
     * Index 0 maps to stages[1], and the first and last stages are never returned; with 5 stages,
     * indices 0 to 2 are valid and any other index gives null.
     */
    public final Quest getStage(final int index) {
        if (index >= 0 && index < this.stages.length - 2) {
            return this.stages[index + 1];
        }
        return null;
    }
    
    /**
     * Returns null outside 0 to rules.length-1; callers that use rule 0 directly assume it exists.
     */
    public final QuestReward getRule(final int index) {
        if (index >= 0 && index < this.rules.length) {
            return this.rules[index];
        }
        return null;
    }
    
    /**
     * The index maps to params[index+1] of rule 0, so index 1 reads params[2]; isRuleFlag uses the
     * same mapping.
     */
    public final float getRuleFloat(final int index) {
        return this.getRule(0).getRewardChance(this.getRule(0).params[index + 1]);
    }
    
    public final boolean isRuleFlag(final int index) {
        return Inventory.hasConsumable(this.getRule(0).params[index + 1]);
    }
    
    /**
     * Only type-202 rules count, and only their params 2 to 4; the first match ends the search.
     */
    public final boolean hasTriggerFor(final int itemId) {
        for (int i = 0; i < this.rules.length; ++i) {
            final QuestReward rule = this.getRule(i);
            boolean found = false;
            Label_0129: {
                if (rule.type == 202) {
                    for (int j = 0; j < 3; ++j) {
                        if (rule.params[j + 2] == itemId) {
                            found = true;
                            break Label_0129;
                        }
                    }
                }
                found = false;
            }
            if (found) {
                return true;
            }
        }
        return false;
    }
    
    public final QuestEvent getRequirement(final int index) {
        if (index >= 0 && index < this.requirements.length) {
            return this.requirements[index];
        }
        return null;
    }
    
    /**
     * The scheduled signal goes first, so the stages receive its event before refreshUnlocks runs.
     */
    public final void tick() {
        this.pollSignal();
        for (int i = 0; i < this.stages.length; ++i) {
            this.stages[i].refreshUnlocks();
        }
    }

    // ---- state and description QuestManager keeps per quest record ----
    /** Story quests run one at a time per category; the others start as soon as they are queued. */
    public boolean isStory;
    public boolean isChained;
    /** Ignores the per-category limit of running story quests. */
    public boolean bypassLimits;
    public int category;
    /** Output flags compared by hasOutput; story quests with the same output type queue together. */
    public int outputType;
    public boolean hasReward;
    public boolean persistReady;
    public int requiredLevel;
    public boolean pinned;
    public boolean running;
    public boolean ready;
    public boolean waiting;
    public boolean completed;
    /**
     * -1 means nothing is scheduled; a new scheduleSignal replaces one that is still pending.
     */
    private int scheduledSignal = -1;
    private long signalTime;

    /** Starts (or restarts) the quest: its stages are reset and the first one opens. */
    public final void start() {
        // resetAll needs stages[0], so a quest with no stages skips it.
        if (this.stages.length > 0) this.resetAll();
        this.started = true;
        this.running = true;
        this.enabled = true;
        this.completed = false;
        this.waiting = false;
        // Sends event 101 to the stages that resetAll has just opened.
        this.restartTimer();
    }

    /** The quest's reward description (its first rules). */
    public final QuestReward getDescriptor(final int index) { return this.getRule(index); }

    /** Sends the event to this quest's stages once the delay has passed (see pollSignal). */
    public final void scheduleSignal(final int event, final int delayMs) {
        // A negative event is never delivered, since pollSignal only accepts values of 0 or more.
        this.scheduledSignal = event;
        this.signalTime = System.currentTimeMillis() + delayMs;
    }

    /** Called each frame by QuestManager through tick(): delivers a scheduled event that is due. */
    final void pollSignal() {
        if (this.scheduledSignal >= 0 && System.currentTimeMillis() >= this.signalTime) {
            final int event = this.scheduledSignal;
            // Cleared before dispatching, so a stage that schedules a new signal in response keeps
            // it.
            this.scheduledSignal = -1;
            this.waiting = false;
            this.dispatchEvent(event, 0, 0, 0, 0);
        }
    }

    public final boolean hasOutput(final int flag) { return (this.outputType & flag) != 0; }

    public final void onQueued() { this.ready = false; }

    /** The quest is triggered once all its goals (QuestFlag: 213 quest finished, 214 visit mode) are met; a finished quest (enabled false, saved) is not triggered again. */
    public final boolean matchesTrigger(final int signal, final int value, final int extra) { return this.enabled && this.checkGoals(signal, value, extra); }

    public final void onQuestActivated(final BuildingData quest) { this.notifyQuest(quest); }

    public final int countProgress(final int category, final int type) { return this.countMatches(category, type); }

    public final boolean isUnlockable() { return !this.locked; }

    public final long getTypeMask() { return this.getRequiredMask(); }

    public final int getValue() { return this.progressCount; }

    // ---- names the quest steps, rewards and screens use ----
    /** Key of this quest in balance table 57 (extra consumable chance) and the icon of its reward dialog. */
    public int rewardKey;
    public int rewardIcon;
    /** Values a quest script writes (QuestOperation SET_VALUE). */
    private final int[] values = new int[8];

    /** All the characters this quest needs are in the city. */
    public final boolean hasRequiredCharacters() { return this.areDependenciesLoaded(); }

    /** Reward tier used for the consumable drop chances: the quest's level. */
    public final int getTier() { return this.level; }

    public final int getType() { return this.slot; }

    /** The character the quest belongs to. */
    public final int getCharacterType() { return this.slot; }

    public final QuestEvent getConstraint(final int index) { return this.getRequirement(index); }

    /**
     * Valid indices are 0 to 7; any other index is ignored.
     */
    public final void setValue(final int index, final int value) {
        if (index >= 0 && index < this.values.length) this.values[index] = value;
    }

    /** Not yet started (a quest script adds it once). */
    public final boolean isNew() { return !this.started; }

    /** Starts the quest and puts it among the manager's active quests, or stops it. */
    public final void setActive(final boolean active) {
        // With a null manager the quest still starts or stops and only the list update is skipped;
        // the contains check keeps the quest from being added twice.
        final QuestManager manager = com.solsatra.android.GAND.GloftDMKP.CatalogHolder.questManager;
        if (active) {
            this.start();
            if (manager != null && !manager.activeQuests.contains(this)) manager.activeQuests.addElement(this);
        } else {
            this.running = false;
            this.started = false;
            if (manager != null) manager.activeQuests.removeElement(this);
        }
    }

    /** Ends the quest now; QuestManager.update moves it to the ready list (or chains on) on its next frame. */
    public final void complete() {
        // Clearing enabled makes matchesTrigger return false from now on, and clearing started
        // makes isActive false.
        this.completed = true;
        this.running = false;
        this.enabled = false;
        this.started = false;
    }

    public final void finish() { this.complete(); }

    public final long getRemainingTime() { return this.getTimeLeft(); }
    public final long getRemainingMillis() { return this.getTimeLeft(); }
    public final int getDurationSeconds() { return this.getDuration(); }
    /** Gems to finish the running timer now. */
    public final int getSkipCost() { return this.getRemainingSeconds(); }

    /** The building the quest sends its characters to. */
    public final CityBuilding getBuilding() { return this.getActiveRequirement(); }

    /** The other character this quest needs (its pair with slot), or -1. */
    public final int getSecondType() { return this.findOtherSlot(); }

    // ---- names the screens use ----
    public final QuestReward getReward(final int index) { return this.getRule(index); }
    public final boolean isAvailable() { return this.canStart(); }
    public final boolean isUnlocked() { return this.isUnlockable(); }
    public final QuestEvent getEvent(final int index) { return this.getRequirement(index); }
    /** The quest's task stages, by index (null past the last). */
    public final Quest getQuest(final int index) { return this.getStage(index); }
    public final Quest getLink(final int index) { return this.getStage(index); }
    /** Drop chance of consumable slot index of the first reward, and whether the player already has that consumable. */
    public final float getChance(final int index) { return this.getRuleFloat(index); }
    public final float getBonusChance(final int index) { return this.getRuleFloat(index); }
    public final boolean isUnlocked(final int index) { return this.isRuleFlag(index); }
    public final boolean isBonusActive(final int index) { return this.isRuleFlag(index); }
    public final int getId() { return this.id; }
    public final int getCost() { return this.getSkipCost(); }
    public final long getRemainingMs() { return this.getRemainingMillis(); }
    public final int getDurationSec() { return this.getDuration(); }

    /** Where the quest dialog's "go" button of this quest leads (5 character, 10 building, 13 character level, 14 building level) and its target. */
    public int actionType;
    public int targetId;

    public final void setAction(final int type, final int target) {
        this.actionType = type;
        this.targetId = target;
    }

    /** The quest waits for its character to reach the quest's level (levels 2..3). */
    public final boolean isLevelQuest() { return this.isBlockedByLevel(); }
    /** The quest takes the consumable as a bonus item (a type-202 rule names it). */
    public final boolean acceptsItem(final int itemType) { return this.hasTriggerFor(itemType); }
}
