/*
 * Keeps the quest catalogue and moves quests through queues. Game events put matching quests into
 * a ranked pending list. activatePending starts non-story quests at once, and launchNextQuest
 * starts one story quest at a time under per-category limits. update runs the stages of each
 * active quest, then either drops a finished quest or moves it to the ready list when it has a
 * reward. launchNextQuest increments activeCountByType and update decrements it, so each launch
 * must be paired with a completion. load must read exactly the sequence that save writes.
 */
package com.solsatra.android.GAND.quest;


import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Bonuses;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.android.GAND.screens.WorldMap;
import com.solsatra.android.GAND.engine.DataReader;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Persistable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class QuestManager implements Persistable {
    /**
     * Counts completed quests that AdManager.reportQuest accepted; being static, it is shared by
     * every manager instance.
     */
    public static int rewardCount;
    /**
     * The full catalogue; every lookup scans it linearly, and load and save find records by quest
     * id.
     */
    public BuildingData[] quests;
    /**
     * Running quests, walked in order by update on each tick.
     */
    public Vector activeQuests;
    /**
     * Completed quests with a reward, handed out oldest first by pollReadyQuest.
     */
    public Vector readyQuests;
    /**
     * Triggered quests awaiting launch, kept in rank order by insertPending.
     */
    private Vector pendingQuests;
    /**
     * Saved after the per-category counts; load clears it and merges the saved ids into
     * readyQuests instead.
     */
    public Vector extraQueue;
    /**
     * Active story quests that do not bypass limits, per category; indexed by quest.category, so
     * only categories 0 and 1 fit.
     */
    private int[] activeCountByType = new int[2];
    public Vector listeners = new Vector(4, 4);
    /**
     * When false, update does nothing at all.
     */
    public boolean enabled = true;
    /**
     * Persisted; together with changed, it makes update request a save.
     */
    public boolean saveEnabled = false;
    /**
     * Once set, it stops update's quest walk at once and forces an immediate flagged save; it is
     * cleared at the end of update.
     */
    public boolean saveRequested = false;
    /**
     * Set when a stage or quest completes; reset at the end of every enabled update.
     */
    public boolean changed = false;
    /**
     * Set when the active list changes; it triggers notifyListeners(0) at the end of update.
     */
    public boolean dirty;
    /**
     * Only read and written by load and save here.
     */
    public boolean restored = false;

    /**
     * The catalogue array reference is kept as given; the queues start at capacity 16 and grow by
     * 8, except extraQueue, which starts at 4 and grows by 2.
     */
    public QuestManager(BuildingData[] quests) {
        this.quests = quests;
        activeQuests = new Vector(16, 8);
        readyQuests = new Vector(16, 8);
        pendingQuests = new Vector(16, 8);
        extraQueue = new Vector(4, 2);
    }

    /**
     * Starts every non-story pending quest in the same tick, ignoring the launch limits; story
     * quests stay pending until launchNextQuest takes them.
     */
    private void activatePending() {
        for (int i = 0; i < pendingQuests.size(); i++) {
            BuildingData quest = (BuildingData) pendingQuests.elementAt(i);

            if (!quest.isStory) {
                quest.start();
                pendingQuests.removeElementAt(i);
                activeQuests.addElement(quest);
                QuickHud.getInstance().refresh();
                finishQuest(quest);
                dirty = true;

                // Step back after the removal so the element that shifted into slot i is not
                // skipped.
                --i;
            }
        }
    }

    /**
     * Counts down each positive quest timer; the tick that takes it to zero or below stops the
     * timer and dispatches event 101 once. Running quests also accumulate frame time in elapsed.
     */
    private void updateActiveTimers() {
        for (int i = 0; i < activeQuests.size(); i++) {
            BuildingData quest = (BuildingData) activeQuests.elementAt(i);

            if (quest.timer > 0) {
                quest.timer = Log2.subtract(quest.timer, FrameTimer.getElapsed());

                if (quest.timer <= 0) {
                    quest.timerRunning = false;
                    quest.dispatchEvent(101, 0, 0, 0, 0);
                }
            }

            if (quest.running) {
                quest.elapsed += FrameTimer.getFrameTime();
            }
        }
    }

    /**
     * The quest goes before the first pending entry it compares greater than, or equal to when the
     * flag is set, so ties normally land behind existing entries. Example: if compareTo against A
     * then B gives -1 and 0, the quest lands before B with the flag set, and after B without it.
     * Quests that bypass limits are always appended. onQueued runs in every case.
     */
    private void insertPending(BuildingData quest,
                               boolean inFrontOfOnesWithSameOutputType) {
        boolean inserted = false;
        if (!quest.bypassLimits) {
            for (int i = 0; i < pendingQuests.size(); ++i) {
                int compareResult = quest.compareTo((BuildingData) pendingQuests.elementAt(i));
                if ((compareResult > 0) ||
                    (compareResult == 0) && inFrontOfOnesWithSameOutputType) {
                    pendingQuests.insertElementAt(quest, i);
                    inserted = true;
                    break;
                }
            }
        }

        if (!inserted) {
            pendingQuests.addElement(quest);
        }

        quest.onQueued();
    }

    /**
     * Clears target, then reads a short count and that many short ids. Ids missing from the
     * catalogue are dropped, so the list can come back shorter than it was saved.
     */
    private void readQuestList(Vector target, DataInputStream in) throws IOException {
        target.removeAllElements();

        int count = in.readShort();
        target.ensureCapacity(count);

        for (int i = 0; i < count; ++i) {
            int questId = in.readShort();
            loadQuestInto(questId, target);
        }
    }

    private void loadQuestInto(int questId, Vector target) {
        BuildingData quest = findById(questId);
        if (quest != null) {
            target.addElement(quest);
        }
    }

    /**
     * Reads one value per format character: b is a signed byte, B an unsigned byte, s a signed
     * short, S an unsigned short and i an int. Example: "bS" reads a byte, then a short masked to
     * 0..65535, so the bytes FF FF give 65535 rather than -1. Any other character reads nothing
     * and leaves 0 in its slot.
     */
    public static int[] parseFieldTypes(String format, DataReader dis) {
        int[] values = new int[format.length()];

        for (int i = 0; i < format.length(); ++i) {
            switch (format.charAt(i)) {
                case 'b':
                    values[i] = dis.readByte();
                    break;

                case 'B':
                    values[i] = dis.readUnsignedByte();
                    break;

                case 's':
                    values[i] = dis.readShort();
                    break;

                case 'S':
                    values[i] = dis.readShort() & 0xFFFF;
                    break;

                case 'i':
                    values[i] = dis.readInt();
                    break;
            }
        }

        return values;
    }

    /**
     * Used when a non-story quest completes. For each active story quest, every started stage
     * except the last that targets this quest and sits at stage 1 moves to stage 2 if its active
     * objective still needs more than this one hit. Otherwise it moves to stage 3. Example: with a
     * target of 3 and progress 1, 1+1<3 gives stage 2; with progress 2 it gives stage 3.
     */
    private void onTargetReached(BuildingData targetQuest) {
        for (int i = 0; i < activeQuests.size(); i++) {
            BuildingData quest = (BuildingData) activeQuests.elementAt(i);

            if (quest.isStory) {
                for (int j = 0; j < quest.stages.length - 1; j++) {
                    Quest task = quest.stages[j];

                    if (task.started && (task.getTargetId() == targetQuest.id) &&
                        (task.stage == 1)) {
                        QuestObjective obj = task.findActiveTask();
                        if ((obj != null) && (obj.getTarget() > 1) &&
                            (obj.getProgress() + 1 < obj.getTarget())) task.stage = 2;

                        // Reached when there is no active objective, the target is 1, or this hit
                        // finishes the objective.
                        if (task.stage == 1) task.stage = 3;
                    }
                }
            }
        }

        // Refreshes the character held in the finished quest's slot, looked up with
        // getCityOrPending, and then the world map.
        Pedestrian npc = com.solsatra.android.GAND.balance.CityManager.getCityOrPending()
                                  .getNpc(targetQuest.slot);

        if (npc != null) {
            CityManager.refresh(npc);
        }

        WorldMap.getInstance()
                .refresh();
    }

    public static void notifyQuestEvent(BuildingData quest) {
        CatalogHolder.instance.post(4, quest);
    }

    /**
     * Counts non-story catalogue quests in the slot whose isChained equals micros, whatever their
     * state. findQuest uses the same filter, so findQuest(type, i, micros) finds a quest for every
     * i below this count.
     */
    public final int countAvailable(int type, boolean micros) {
        int total = 0;

        for (int i = 0; i < quests.length; i++) {
            if (!quests[i].isStory &&
                (quests[i].slot == type) &&
                (micros == quests[i].isChained)) {
                total++;
            }
        }

        return total;
    }

    /**
     * Logs both flags on each call.
     */
    public final boolean needsSave() {
        Log2.log("SAVE ENABLED = " + saveEnabled + "," + saveRequested);

        return (saveEnabled || saveRequested);
    }

    /**
     * Quests with a negative id and story quests are left unchanged.
     */
    public final void markAllReady() {
        for (int i = 0; i < quests.length; i++) {
            BuildingData quest = quests[i];

            if (quest.id >= 0 && !quest.isStory) {
                quest.ready = true;
            }
        }
    }

    public final int countPinned() {
        int total = 0;
        for (int i = 0; i < activeQuests.size(); i++) {
            if (((BuildingData) activeQuests.elementAt(i)).pinned) {
                total++;
            }
        }
        return total;
    }

    /**
     * Removes and returns the oldest ready quest, or null when the list is empty.
     */
    public final BuildingData pollReadyQuest() {
        BuildingData quest = null;
        if (readyQuests.size() > 0) {
            quest = (BuildingData) readyQuests.elementAt(0);
            readyQuests.removeElementAt(0);
        }

        return quest;
    }

    public final boolean hasReadyQuests() {
        return !readyQuests.isEmpty();
    }

    /**
     * Launches at most one story quest per call. It takes the first pending one, in queue order,
     * that either bypasses limits or fits under both caps: fewer than 3 limited story quests
     * active, and fewer than 2 in its category. pinnedCount counts active story quests without
     * bypassLimits; it does not read the pinned field. Example: with 3 limited story quests
     * active, only a quest that bypasses limits can start. Non-story pending quests are passed
     * over here.
     */
    public final void launchNextQuest() {
        int pinnedCount = 0;

        for (int i = 0; i < activeQuests.size(); i++) {
            BuildingData q = (BuildingData) activeQuests.elementAt(i);
            if (q.isStory && !q.bypassLimits) {
                pinnedCount++;
            }
        }

        for (int i = 0; i < pendingQuests.size(); i++) {
            BuildingData quest = (BuildingData) pendingQuests.elementAt(i);

            if (quest.isStory) {
                // At most 3 limited story quests at once, and 2 per category
                if (quest.bypassLimits ||
                    (pinnedCount < 3)) {
                    if (quest.bypassLimits ||
                        (activeCountByType[quest.category] < 2)) {
                        // Logs the id and priority of every waiting story quest before the launch.
                        String sx = "QUESTS WAITING ";
                        for (int j = 0; j < pendingQuests.size(); j++) {
                            BuildingData q = (BuildingData) pendingQuests.elementAt(j);
                            if (q.isStory) {
                                sx += ("(" + q.id + "," + q.priority + ") ");
                            }
                        }
                        Log2.log(sx);

                        // Only limited quests use up a category slot; update frees the same slot
                        // when the quest completes.
                        if (!quest.bypassLimits) {
                            activeCountByType[quest.category]++;
                        }

                        Log2.log("QUEST LANUCHED " + quest.id);
                        quest.start();
                        pendingQuests.removeElementAt(i);
                        activeQuests.addElement(quest);
                        QuickHud.getInstance().refresh();
                        dirty = true;

                        // Stop after one launch; the next call picks up the next candidate.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Queues every catalogue quest whose trigger matches the signal and value1 and that is not
     * already pending; the duplicate check covers only the pending list. For signal 213, value1 is
     * the id of a quest that has just completed. A limited story quest with the same non-zero
     * outputType as that quest is placed ahead of pending quests that compare equal to it.
     */
    public final void onGameEvent(int signalType, int value1, int value2) {
        BuildingData from = null;

        if (signalType == 213) {
            from = findById(value1);
        }

        for (int i = 0; i < quests.length; i++) {
            BuildingData quest = quests[i];

            if (quest.matchesTrigger(signalType, value1, -1) &&
                !pendingQuests.contains(quest)) {
                boolean inFrontOfOnesWithSameOutputType = (from != null) &&
                                                           (quest.isStory) &&
                                                           (!quest.bypassLimits) &&
                                                           (quest.outputType != 0) &&
                                                           (from.outputType ==
                                                            quest.outputType);
                insertPending(quest, inFrontOfOnesWithSameOutputType);
            }
        }
    }

    /**
     * Adding the same listener twice has no effect.
     */
    public final void addListener(ProgressListener l) {
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    /**
     * Called after a quest has entered the active list. It tells each active story quest, then
     * Bonuses and the listeners, with reason 3. A story quest that is already active is also
     * passed to its own onQuestActivated.
     */
    public void finishQuest(BuildingData quest) {
        for (int i = 0; i < activeQuests.size(); i++) {
            BuildingData q = (BuildingData) activeQuests.elementAt(i);

            if (q.isStory) {
                q.onQuestActivated(quest);
            }
        }

        Bonuses.onQuestStarted(quest.id);
        notifyListeners(3, quest);
    }

    /**
     * Must mirror save field for field. Records whose id is not in the catalogue are passed over
     * with skipRecord so the stream stays aligned. The id loop ends at -1.
     */
    @Override
    public final void load(DataInputStream in) throws IOException {
        saveEnabled = in.readBoolean();
        restored = in.readBoolean();

        for (short read = in.readShort(); read != -1; read = in.readShort()) {
            BuildingData quest = findById(read);

            if (quest == null) {
                BuildingData.skipRecord(in);
            } else {
                quest.readFrom(in);
            }
        }

        // Lists are read in the order save writes them: active, ready, then pending.
        readQuestList(activeQuests, in);
        readQuestList(readyQuests, in);
        readQuestList(pendingQuests, in);

        // One byte per category, written by save.
        for (int i = 0; i < activeCountByType.length; i++) {
            activeCountByType[i] = in.readByte();
        }

        // The saved extra list is not put back into extraQueue. Its ids are appended to
        // readyQuests after the saved ready ones, and duplicates are skipped.
        extraQueue.removeAllElements();
        Vector frontReadyQueue = new Vector();
        readQuestList(frontReadyQueue, in);
        if (frontReadyQueue.size() > 0) {
            for (int i = 0; i < frontReadyQueue.size(); i++) {
                Object onQuest = frontReadyQueue.elementAt(i);
                if (!readyQuests.contains(onQuest)) {
                    readyQuests.addElement(onQuest);
                }
            }
        }
    }

    /**
     * Active quests write their full record. Any other quest writes only its flags and a zero
     * byte, and only if it is disabled, is ready with persistReady, holds a pending rule or has a
     * done goal. Quests with none of these are omitted, and load leaves them in their in-memory
     * state.
     */
    @Override
    public final void save(DataOutputStream out) throws IOException {
        out.writeBoolean(saveEnabled);
        out.writeBoolean(restored);

        boolean toBeSaved;
        for (int i = 0; i < quests.length; i++) {
            BuildingData quest = quests[i];
            if (activeQuests.contains(quest)) {
                out.writeShort(quest.id);
                quest.writeTo(out);
            } else {
                // Inactive quests are only written when they hold state worth keeping
                toBeSaved = false;
                if (!quest.enabled) {
                    toBeSaved = true;
                } else if (quest.persistReady && quest.ready) {
                    toBeSaved = true;
                } else {
                    for (int j = 0; j < quest.rules.length; j++) {
                        if (quest.rules[j].pending) {
                            toBeSaved = true;
                            break;
                        }
                    }

                    if (!toBeSaved) {
                        for (int j = 0; j < quest.goals.length; j++) {
                            if (quest.goals[j].done) {
                                toBeSaved = true;
                                break;
                            }
                        }
                    }
                }

                if (toBeSaved) {
                    out.writeShort(quest.id);
                    quest.writeFlags(out);
                    out.writeByte(0);
                }
            }
        }
        // The -1 terminator ends load's record loop.
        out.writeShort(-1);

        // Sizes and ids are written as shorts, the same width readQuestList reads.
        out.writeShort((short) activeQuests.size());
        for (int i = 0; i < activeQuests.size(); i++) {
            out.writeShort(((BuildingData) activeQuests.elementAt(i)).id);
        }

        out.writeShort((short) readyQuests.size());
        for (int i = 0; i < readyQuests.size(); ++i) {
            out.writeShort(((BuildingData) readyQuests.elementAt(i)).id);
        }

        out.writeShort((short) pendingQuests.size());
        for (int i = 0; i < pendingQuests.size(); i++) {
            out.writeShort(((BuildingData) pendingQuests.elementAt(i)).id);
        }

        for (int i = 0; i < activeCountByType.length; i++) {
            out.writeByte((byte) activeCountByType[i]);
        }

        // A non-empty queue is copied and written as a count plus ids; an empty one writes a count
        // of 0, which load reads as an empty list.
        if (extraQueue.size() > 0) {
            Vector saveList = new Vector();
            for (int i = 0; i < extraQueue.size(); i++) {
                saveList.addElement(extraQueue.elementAt(i));
            }

            out.writeShort((short) saveList.size());
            for (int i = 0; i < saveList.size(); i++) {
                out.writeShort(((BuildingData) saveList.elementAt(i)).id);
            }
        } else {
            out.writeShort(0);
        }
    }

    /**
     * One tick. Stage 0 opens a quest; when it completes, the middle stages start, and the last
     * stage starts once allStagesDone holds. When the last stage completes, the quest completes
     * and is retired. After the walk, timers advance, non-story pending quests start, listeners
     * are told, and a save is made or requested.
     */
    public final void update() {
        if (enabled) {
            int i = 0;
            // A set saveRequested ends the walk at once; the remaining quests wait for a later
            // tick.
            while (!saveRequested) {
                BuildingData quest;
                if (i < activeQuests.size()) {
                    quest = (BuildingData) activeQuests.elementAt(i);
                } else {
                    break;
                }
                // A completion step scheduled by scheduleSignal is delivered once it is due.
                quest.pollSignal();

                for (int j = 0; !saveRequested && j < quest.stages.length; j++) {
                    Quest task = quest.stages[j];

                    if (task.started) {
                        // A waiting quest, flagged below after scheduling signal 2, runs no stage
                        // at all.
                        if (quest.waiting) {
                            break;
                        }

                        // Executes the current objective again while it returns true and the stage
                        // is incomplete; a false return pauses the stage until a later tick.
                        for (boolean cont = true;
                             !saveRequested &&
                             cont && !task.isComplete();
                             cont = task.objectives[task.currentIndex].execute(this)) {
                            ;
                        }

                        if (task.isComplete()) {
                            task.started = false;

                            // Completing the opening stage starts every middle stage together.
                            if (j == 0) {
                                for (int k = 1;
                                     k < quest.stages.length - 1; k++) {
                                    quest.stages[k].started = true;
                                }

                                // When allStagesDone already holds, the last stage starts in the
                                // same tick.
                                if (quest.allStagesDone()) {
                                    quest.stages[quest.stages.length - 1].started = true;
                                }
                            } else if (j == quest.stages.length - 1) {
                                quest.completed = true;
                                quest.running = false;
                                quest.enabled = false;
                                quest.started = false;
                                Log2.log("Quest completed" + quest.id);
                            } else {
                                // A pinned story quest with stages still open tells the listeners
                                // with reason 1.
                                if (quest.isStory && quest.pinned &&
                                    (!quest.allStagesDone())) {
                                    notifyListeners(1, null);
                                }

                                quest.currentStage = j;

                                // After the last middle stage, a story quest whose final stage has
                                // objectives may pause with scheduleSignal(2, 500) and waiting. It
                                // always pauses when the stage's actionType is 11; otherwise it
                                // pauses only when the active objective's type is 115 or 132.
                                if (quest.allStagesDone()) {
                                    if (quest.isStory &&
                                        (quest.stages[quest.stages.length -
                                                  1].objectives.length > 0)) {
                                        QuestObjective objective = task.findActiveTask();
                                        if (task.actionType != 11) {
                                            if (objective != null) {
                                                switch (objective.type) {
                                                    case 115:
                                                    case 132:

                                                        quest.scheduleSignal(2,
                                                                500);
                                                        quest.waiting = true;
                                                }
                                            }
                                        } else {
                                            quest.scheduleSignal(2,
                                                    500);
                                            quest.waiting = true;
                                        }
                                    }

                                    quest.stages[quest.stages.length -
                                              1].started = true;
                                }
                            }

                            changed = true;
                        }
                    }
                }

                // Retires a quest whose last stage completed this tick.
                if (quest.completed) {
                    if (quest.isStory && !quest.bypassLimits) {
                        // Pairs with the increment in launchNextQuest to free the category slot.
                        activeCountByType[quest.category]--;
                    }

                    // The i-- offsets the removal, so the i++ below lands on the element that
                    // shifted into this slot.
                    activeQuests.removeElementAt(i--);
                    if (quest.hasReward) {
                        quest.getDescriptor(0);
                        readyQuests.addElement(quest);
                    }

                    quest.pinned = false;
                    if (!PlayerProfile.getInstance().questFourDone &&
                        (quest.id == 4)) {
                        PlayerProfile.getInstance().questFourDone = true;
                    }

                    // Only non-story quests advance story stages that target them.
                    if (!quest.isStory) {
                        onTargetReached(quest);
                    }

                    // A quest without a reward at once triggers signal 213 so that follow-up
                    // quests queue, and broadcasts event 109 to the quests still active.
                    if (!quest.hasReward) {
                        onGameEvent(213,
                                quest.id, -1);
                        broadcastToActive(109,
                                quest.id, 0, 0,
                                0);
                    }

                    dirty = true;
                    changed = true;
                    QuickHud.getInstance().refresh();
                    QuickHud.getInstance().refresh();

                    // rewardCount rises only when the ad manager exists and is initialised, the
                    // quest has a descriptor, and reportQuest returns true.
                    if (AdManager.getInstance() != null &&
                        AdManager.isInitialized() &&
                        quest != null && quest.getDescriptor(0) != null &&
                        AdManager.reportQuest(quest)) {
                        rewardCount++;
                    }

                    WorldMap.getInstance()
                            .refresh();
                }
                i++;
            }

            // These steps run even after the walk was cut short by saveRequested.
            updateActiveTimers();
            activatePending();
            if (dirty) {
                notifyListeners(0, null);
            }

            // An explicit request saves at once through saveFlagged; otherwise a change with
            // saving enabled only requests a save.
            if (saveRequested) {
                Log2.log("RMS SAVE CALLED -------------------------------");
                RmsManager.saveFlagged();
            } else if (saveEnabled && changed) {
                RmsManager.requestSave();
            }

            // All three flags reset on each enabled tick, so each one covers a single tick.
            dirty = false;
            changed = false;
            saveRequested = false;
        }
    }

    /**
     * Scans the 36 character slots. For each visible character in the current city, it appends the
     * startable non-chained quests that have the output flag, skipping any already in target.
     */
    public final void collectAvailable(Vector target, int outputFlag) {
        for (int type = 0; type < 36; type++) {
            Pedestrian npc = com.solsatra.android.GAND.balance.CityManager.getCurrentCity()
                                      .getNpc(type);

            if ((npc != null) && npc.visible) {
                int size = countAvailable(type, false);
                for (int i = 0; i < size; i++) {
                    BuildingData quest = findQuest(type, i, false);

                    if ((!target.contains(quest)) && quest.canStart() &&
                        (quest.hasOutput(outputFlag))) {
                        target.addElement(quest);
                    }
                }
            }
        }
    }

    public final void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    /**
     * Both arguments are ignored; the result sums countProgress(0, 149) over the active quests.
     */
    public final int totalProgress(int unused1, int unused2) {
        int total = 0;
        for (int i = 0; i < activeQuests.size(); i++) {
            total += ((BuildingData) activeQuests.elementAt(i)).countProgress(0,
                    149);
        }
        return total;
    }

    /**
     * The second argument acts as a level bound: it marks ready the unlockable non-story quests of
     * the slot whose requiredLevel is at or below it. Example: 5 marks a quest needing level 5 but
     * not one needing 6.
     */
    public final void markReadyByType(int type, int unused) {
        for (int i = 0; i < quests.length; i++) {
            BuildingData quest = quests[i];

            if (quest.id >= 0 && !quest.isStory &&
                quest.slot == type && quest.isUnlockable() &&
                unused >= quest.requiredLevel) {
                quest.ready = true;
            }
        }
    }

    public final BuildingData findByType(int type, int index) {
        return findQuest(type, index, false);
    }

    /**
     * Returns the zero-based index-th startable non-chained non-story quest of the slot, or null
     * when fewer exist.
     */
    public final BuildingData getAvailableByType(int type, int index) {
        int idx = 0;
        for (int i = 0; i < quests.length; i++) {
            BuildingData quest = quests[i];
            if (!quest.isStory && quest.slot == type &&
                quest.canStart() && !quest.isChained) {
                if (idx == index) {
                    return quest;
                }
                idx++;
            }
        }
        return null;
    }

    /**
     * param is not passed on; listeners receive only the reason code.
     */
    public final void notifyListeners(int reason,
                               Object param) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ProgressListener) listeners.elementAt(i)).onProgress(reason);
        }
    }

    /**
     * Quests with a negative id or already completed are skipped.
     */
    public final void broadcastToActive(int eventId,
                                        int param1, int param2,
                                        int param3, int param4) {
        for (int i = 0; i < activeQuests.size(); i++) {
            BuildingData quest = (BuildingData) activeQuests.elementAt(i);
            if (quest.id >= 0 && !quest.completed) {
                quest.dispatchEvent(eventId, param1, param2, param3,
                        param4);
            }
        }
    }

    /**
     * Returns the zero-based index-th non-story quest of the slot whose isChained equals chain, so
     * index 1 gives the second match; null when there are fewer.
     */
    public final BuildingData findQuest(int type, int index,
                                        boolean chain) {
        for (int i = 0; i < quests.length; i++) {
            if (!quests[i].isStory && (quests[i].slot == type) &&
                chain == quests[i].isChained) {
                if (index-- == 0) {
                    return quests[i];
                }
            }
        }
        return null;
    }

    /**
     * Scans from the end, so with duplicate ids it returns the last match, while findById returns
     * the first.
     */
    public final BuildingData findLastById(int id) {
        for (int i = quests.length - 1; i >= 0; i--) {
            if (quests[i].id == id) {
                return quests[i];
            }
        }

        return null;
    }

    public final BuildingData getActive(int index) {
        return (index >= 0) && (index < activeQuests.size()) ?
               (BuildingData) activeQuests.elementAt(index) : null;
    }

    /**
     * The index counts pinned quests only, but it is first checked against the size of the whole
     * active list. Example: for [A pinned, B, C pinned], index 1 returns C.
     */
    public final BuildingData getPinnedActive(int index) {
        BuildingData quest = null;

        if ((index >= 0) && (index < activeQuests.size())) {
            int idx = 0;
            for (int i = 0; i < activeQuests.size(); i++) {
                quest = (BuildingData) activeQuests.elementAt(i);
                if (quest.pinned) {
                    if (idx == index) {
                        return quest;
                    }
                    idx++;
                }
            }
            quest = null;
        }

        return quest;
    }

    public final int countByType(int type) {
        return countAvailable(type, false);
    }

    /**
     * Returns the position in the catalogue array, with no check on the id's sign.
     */
    public final int indexOfId(int id) {
        for (int i = 0; i < quests.length; i++) {
            if (quests[i].id == id) {
                return i;
            }
        }

        return -1;
    }

    public final int countAvailableByType(int type) {
        int count = 0;
        for (int i = 0; i < quests.length; i++) {
            BuildingData quest = quests[i];
            if (!quest.isStory && quest.slot == type &&
                quest.canStart() && !quest.isChained) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first active non-story quest whose slot equals busy or whose type mask has bit
     * busy set, or null. The shift is done on a long, so values up to 63 test a real bit; for
     * example, 5 tests 0x20.
     */
    public final BuildingData findByTypeOrMask(int busy) {
        BuildingData quest = null;

        for (int i = 0; i < activeQuests.size(); i++) {
            quest = (BuildingData) activeQuests.elementAt(i);
            if ((!quest.isStory && quest.slot == busy) ||
                (!quest.isStory && ((quest.getTypeMask() & (1L << busy)) !=
                                0))) {
                break;
            }

            quest = null;
        }
        return quest;
    }

    /**
     * Averages value*100/chance over the startable non-story quests of visible characters.
     * Example: value 10 and chance 25 give 40. Quests with chance 0, no descriptor, or a rate
     * below 1 count toward neither the sum nor the divisor; the result is 0 when none qualify.
     */
    public final float averageRate(int target) {
        int partsum = 0;
        float totalrate = 0;
        for (int type = 0; type < 36; type++) {
            Pedestrian npc = com.solsatra.android.GAND.balance.CityManager.getCurrentCity()
                                      .getNpc(type);

            if ((npc != null) && npc.visible) {
                int size = countAvailable(type, false);

                for (int i = 0; i < size; i++) {
                    BuildingData quest = findQuest(type, i, false);
                    float rate = 0;

                    if (!quest.canStart()) {
                        rate = 0;
                    } else if (quest.isStory) {
                        rate = 0;
                    } else {
                        QuestReward data = quest.getDescriptor(0);

                        if (data == null) {
                            rate = 0;
                        } else {
                            int value = quest.getValue();
                            float chance = data.getRewardChance(target);

                            if (chance == 0) {
                                rate = 0;
                            } else {
                                rate = value * (100f / chance);
                            }
                        }
                    }
                    if ((int) rate > 0) {
                        partsum++;
                        totalrate += rate;
                    }
                }
            }
        }
        return partsum > 0 ? totalrate / partsum : 0;
    }

    /**
     * Returns true at the first startable quest of a visible character that has the output flag.
     */
    public final boolean hasQuestWithFlag(int target) {
        for (int type = 0; type < 36; type++) {
            Pedestrian npc = com.solsatra.android.GAND.balance.CityManager.getCurrentCity()
                                      .getNpc(type);

            if ((npc != null) && npc.visible) {
                int size = countAvailable(type, false);

                for (int i = 0; i < size; i++) {
                    BuildingData q = findQuest(type, i, false);
                    if (q.canStart()) {
                        if (q.hasOutput(target)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * A negative id returns null without scanning; otherwise the first match wins.
     */
    public final BuildingData findById(int id) {
        if (id >= 0) {
            for (int i = 0; i < quests.length; i++) {
                BuildingData quest = quests[i];

                if (quest.id == id) {
                    return quest;
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Acts only on a story quest that bypasses limits and is not running: it removes the quest
     * from the ready list and starts it if it is not already active. No listener, QuickHud or
     * dirty update happens here, and activeCountByType is untouched.
     */
    public final void unlockAndActivate(int questId) {
        if (questId >= 0) {
            BuildingData quest = findById(questId);

            if ((quest != null) && quest.bypassLimits && quest.isStory &&
                !quest.running) {
                readyQuests.removeElement(quest);

                if (!activeQuests.contains(quest)) {
                    quest.start();
                    activeQuests.addElement(quest);
                }
            }
        }
    }

    public final void setListener(ProgressListener l) { addListener(l); }

    /** Game events from the quest steps (QuestStepListener) go to the active quests. */
    public final void postEvent(int eventId, int a, int b, int c, int d) { broadcastToActive(eventId, a, b, c, d); }

    /** Set by a quest step that asks for the reward of the running quest to be shown now. */
    public boolean completionRequested;

    // ---- names the screens use ----
    public final BuildingData getQuest(int type, int index, boolean chain) { return findQuest(type, index, chain); }
    /**
     * fireEvent and sendCommand, like postEvent, only forward to broadcastToActive.
     */
    public final BuildingData findDataById(int id) { return findById(id); }
    public final void fireEvent(int eventId, int a, int b, int c, int d) { broadcastToActive(eventId, a, b, c, d); }
    public final void sendCommand(int eventId, int a, int b, int c, int d) { broadcastToActive(eventId, a, b, c, d); }
    /** The running quest of a character. */
    public final BuildingData findActiveQuest(int characterType) { return findByTypeOrMask(characterType); }
    /**
     * The same lookup as findActiveQuest.
     */
    public final BuildingData findBuildingDataByCity(int characterType) { return findByTypeOrMask(characterType); }
    /**
     * Counts by slot and chain flag, as countAvailable does.
     */
    public final int countQuests(int type, boolean chain) { return countAvailable(type, chain); }
    /** Active quests, by index. */
    public final int size() { return activeQuests.size(); }
    /**
     * Returns null for an out-of-range index rather than throwing.
     */
    public final BuildingData getAt(int index) { return getActive(index); }
    /** A quest a screen just put into the active list: the other quests and the listeners are told. */
    public final void register(BuildingData quest) { finishQuest(quest); }
    /** Quests run (the switch FlowDebugScreen toggles): bundle characters are handed out only then. */
    public final boolean isReady() { return enabled; }
}
