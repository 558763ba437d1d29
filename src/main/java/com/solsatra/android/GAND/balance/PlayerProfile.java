/*
 * Keeps one shared profile, created on first access through getInstance or its aliases, beside
 * four static fields. reset() puts a new instance in place, so a reference a caller kept from
 * before still sees the old flags. writeTo and readFrom store two ints and then a fixed list of
 * flags, including the static firstBuildingDone and firstCollect; both methods must list the same
 * fields in the same order, or every field after a mismatch loads into the wrong flag. Flags
 * missing from that list, such as connected, busy or isVisiting, live only for the session.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.engine.Persistable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's tutorial progress and the flags of the tutorial and hint flows (which tutorial
 * steps and hints were shown, intro, first lair/visit/shop tutorials), plus session state
 * (connected, visiting, busy). The progress flags are saved with the quests (RmsManager's Quest record);
 * a new player starts with every flag off.
 */
public final class PlayerProfile implements Persistable {
    /**
     * Created by the first getInstance() call and replaced by reset().
     */
    private static PlayerProfile instance;

    /** Set once the first building was completed / the first production collected. */
    public static boolean firstBuildingDone;
    /**
     * Static like firstBuildingDone, yet written and read with the instance's record, so a load
     * overwrites it for the whole class.
     */
    public static boolean firstCollect;
    /** Raised by a quest script for the tutorial screen to pick up. */
    public static boolean triggerFlag;
    /** Target the tutorial points at while it waits for the player. */
    public static Object tutorialTarget;

    /**
     * -1 means no counted tutorial; completeTutorial sets it back to -1.
     */
    public int tutorialCounter = -1;
    /**
     * Raised by advanceTutorial and resumeTutorial with no upper bound; only reset() and readFrom
     * set it otherwise.
     */
    public int tutorialStep;
    public boolean tutorialActive;
    /**
     * Session state: not in the saved record, so a load leaves it as it was.
     */
    public boolean connected;
    public boolean tutorialUpgradeActive;
    public boolean finalTutorialDone;
    public boolean hintShown;
    public boolean upgradeTutorialPending;
    public boolean tutorialStep1;
    public boolean blocked;
    public boolean zurgFirst;
    public boolean tutorialUpgradePending;
    public boolean firstLairTutorial;
    public boolean autoCancel;
    public boolean tutorialStepShown;
    public boolean tutorialEnabled;
    public boolean isVisiting;
    public boolean visitDone;
    public boolean cutsceneMode;
    public boolean visitorOnlyMode;
    public boolean questFourDone;
    public boolean visitTutorialShown;
    public boolean inputBlocked;
    public boolean tutorialStep5;
    public boolean tutorialStep6;
    public boolean isMember;
    public boolean zurgUnlocked;
    public boolean zurgPending;
    public boolean pendingSave;
    public boolean inTutorial;
    public boolean detailsTutorialPending;
    public boolean tutorialBuildActive;
    public boolean busy;
    public boolean hasNewItem;
    public boolean tapToCancel;
    public boolean notifyOnSelect;
    public boolean isBusy;
    public boolean isLocked;
    public boolean boardTapped;
    public boolean keepHidden;
    public boolean shopFromCity;
    public boolean saveDirty;
    public boolean introSeen;
    public boolean tutorial16Shown;
    public boolean tutorial8Shown;
    public boolean tutorial36Shown;
    public boolean tutorial4Shown;
    public boolean tutorial17Shown;
    public boolean closeHintActive;
    public boolean pickHintActive;
    public boolean syncing;
    public boolean saving;
    public boolean specialUnitUnlocked;
    /**
     * Set when a change waits to be saved; flushPending clears it and writes the record. Not saved
     * itself.
     */
    public boolean hasPendingFlush;
    public boolean introPending;
    public boolean introStarted;
    public boolean tutorialStep2;
    public boolean tutorialStep3;
    public boolean tutorialStep4;
    public boolean tutorialStep7;
    public boolean tutorialStep8;
    public boolean tutorialStep1Skipped;
    public boolean hasPendingGift;
    public boolean hintDismissed;
    public boolean hidePanels;
    public boolean wishReady;
    public boolean rewardIntroPending;
    public boolean previewMode;
    public boolean rewardGiven;
    public boolean rewardPending;
    public boolean tutorialFreeRoam;
    public boolean dragTutorialActive;
    public boolean friendVisitTutorialDone;
    public boolean friendTutorialSeen;
    public boolean charEntranceTutorialPending;
    public boolean shopTutorialPending;
    public boolean shopTutorialDone;
    public boolean visitPointTutorialPending;
    public boolean reputationTutorialDone;

    private PlayerProfile() {}

    public static PlayerProfile getInstance() {
        // Later calls return the same object until reset() replaces it.
        if (instance == null) instance = new PlayerProfile();
        return instance;
    }

    /**
     * Both aliases return the same instance as getInstance().
     */
    public static PlayerProfile getProfile() { return getInstance(); }
    public static PlayerProfile getCurrent() { return getInstance(); }

    /** Quest system start: makes sure the profile exists (a loaded one is kept). */
    public static void initialize() { getInstance(); }

    /** New game. */
    public static void reset() {
        // The new instance starts with tutorialCounter -1 and every other field false, zero or
        // null; the static fields live outside it and are cleared by hand below.
        instance = new PlayerProfile();
        firstBuildingDone = false;
        firstCollect = false;
        triggerFlag = false;
        tutorialTarget = null;
    }

    /** Writes the Quest record, which holds the profile. */
    public static void save() { RmsManager.saveMask(4); }

    /**
     * Forwards to LevelManager; the profile stores no level of its own.
     */
    public static int getNextLevel() { return LevelManager.getNextLevel(); }

    public static void advanceTutorial() { getInstance().tutorialStep++; }

    /**
     * Held in a static field, so it is not part of the saved record and reset() clears it.
     */
    public static void setTutorialTarget(Object target) { tutorialTarget = target; }

    /** The tutorial continues after the player reached its target. */
    public static void resumeTutorial() {
        // The target clears before the step advances, so the next step starts with nothing pointed
        // at.
        tutorialTarget = null;
        advanceTutorial();
    }

    /** The resumed tutorial steps are done: none is pending any more. */
    public static void resetTutorialStep() {
        PlayerProfile p = getInstance();
        // Chained assignments set all eight step flags false; tutorialStep1Skipped and
        // tutorialStepShown keep their values.
        p.tutorialStep1 = p.tutorialStep2 = p.tutorialStep3 = p.tutorialStep4 = false;
        p.tutorialStep5 = p.tutorialStep6 = p.tutorialStep7 = p.tutorialStep8 = false;
    }

    /**
     * Clears the pending flag and sets started and seen together; all three are in the saved
     * record.
     */
    public void startIntro() {
        introPending = false;
        introStarted = true;
        introSeen = true;
    }

    /** Saves the progress a tutorial step left pending. */
    public void flushPending() {
        if (!hasPendingFlush) return;
        // Cleared before save(), so each pending change triggers one write and a second call
        // returns above.
        hasPendingFlush = false;
        save();
    }

    public void startTutorial() {
        // startTutorial and endTutorial set both flags to the same value.
        tutorialActive = true;
        inTutorial = true;
    }

    /**
     * Leaves the step, counter and every progress flag as they are; only the two running flags go
     * false.
     */
    public void endTutorial() {
        tutorialActive = false;
        inTutorial = false;
    }

    public void completeTutorial() {
        // Ends the tutorial, then marks it finished; the record is only written when flushPending
        // runs.
        endTutorial();
        finalTutorialDone = true;
        // Back to -1, the value a new profile starts with.
        tutorialCounter = -1;
        hasPendingFlush = true;
    }

    public void finishReputationTutorial() {
        // Like completeTutorial, waits for flushPending to write the record.
        reputationTutorialDone = true;
        hasPendingFlush = true;
    }

    /**
     * setBusy writes busy, the flag isInputLocked reads; isBusy is a separate field.
     */
    public void setBusy(boolean value) { busy = value; }
    public void setMarked(boolean value) { hasNewItem = value; }
    /**
     * Input counts as locked if any of three flags is on; none of the three is in the saved
     * record.
     */
    public boolean isInputLocked() { return inputBlocked || busy || cutsceneMode; }
    /**
     * Only wishReady changes; the flag is saved, so the next writeTo stores it false.
     */
    public void resetWish() { wishReady = false; }
    public void clearRewardIntro() { rewardIntroPending = false; }

    /**
     * Each int takes four bytes and each flag one, so two ints and 65 flags make a 73-byte record;
     * e.g. tutorialCounter -1 and tutorialStep 3 open it as the ints -1 and 3.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(tutorialCounter);
        out.writeInt(tutorialStep);
        // The static flags are written from the class, so the record carries them along with the
        // instance.
        out.writeBoolean(firstBuildingDone);
        out.writeBoolean(firstCollect);
        out.writeBoolean(tutorialActive);
        out.writeBoolean(tutorialUpgradeActive);
        out.writeBoolean(finalTutorialDone);
        out.writeBoolean(hintShown);
        out.writeBoolean(upgradeTutorialPending);
        out.writeBoolean(tutorialStep1);
        out.writeBoolean(blocked);
        out.writeBoolean(zurgFirst);
        out.writeBoolean(tutorialUpgradePending);
        out.writeBoolean(firstLairTutorial);
        out.writeBoolean(autoCancel);
        out.writeBoolean(tutorialStepShown);
        out.writeBoolean(tutorialEnabled);
        out.writeBoolean(visitDone);
        out.writeBoolean(questFourDone);
        out.writeBoolean(visitTutorialShown);
        out.writeBoolean(tutorialStep5);
        out.writeBoolean(tutorialStep6);
        out.writeBoolean(isMember);
        out.writeBoolean(zurgUnlocked);
        out.writeBoolean(zurgPending);
        out.writeBoolean(inTutorial);
        out.writeBoolean(detailsTutorialPending);
        out.writeBoolean(tutorialBuildActive);
        out.writeBoolean(hasNewItem);
        out.writeBoolean(tapToCancel);
        out.writeBoolean(notifyOnSelect);
        out.writeBoolean(boardTapped);
        out.writeBoolean(keepHidden);
        out.writeBoolean(shopFromCity);
        out.writeBoolean(introSeen);
        out.writeBoolean(tutorial16Shown);
        out.writeBoolean(tutorial8Shown);
        out.writeBoolean(tutorial36Shown);
        out.writeBoolean(tutorial4Shown);
        out.writeBoolean(tutorial17Shown);
        out.writeBoolean(closeHintActive);
        out.writeBoolean(pickHintActive);
        out.writeBoolean(specialUnitUnlocked);
        out.writeBoolean(introPending);
        out.writeBoolean(introStarted);
        out.writeBoolean(tutorialStep2);
        out.writeBoolean(tutorialStep3);
        out.writeBoolean(tutorialStep4);
        out.writeBoolean(tutorialStep7);
        out.writeBoolean(tutorialStep8);
        out.writeBoolean(tutorialStep1Skipped);
        out.writeBoolean(hasPendingGift);
        out.writeBoolean(hintDismissed);
        out.writeBoolean(hidePanels);
        out.writeBoolean(wishReady);
        out.writeBoolean(rewardIntroPending);
        out.writeBoolean(rewardGiven);
        out.writeBoolean(rewardPending);
        out.writeBoolean(tutorialFreeRoam);
        out.writeBoolean(dragTutorialActive);
        out.writeBoolean(friendVisitTutorialDone);
        out.writeBoolean(friendTutorialSeen);
        out.writeBoolean(charEntranceTutorialPending);
        out.writeBoolean(shopTutorialPending);
        out.writeBoolean(shopTutorialDone);
        out.writeBoolean(visitPointTutorialPending);
        out.writeBoolean(reputationTutorialDone);
    }

    /**
     * Reads into the current instance in the writeTo order. A record shorter than 73 bytes throws
     * EOFException partway, leaving the fields read before that point already changed.
     */
    public void readFrom(DataInputStream in) throws IOException {
        tutorialCounter = in.readInt();
        tutorialStep = in.readInt();
        // Overwrites the static flags as well, for the whole class.
        firstBuildingDone = in.readBoolean();
        firstCollect = in.readBoolean();
        tutorialActive = in.readBoolean();
        tutorialUpgradeActive = in.readBoolean();
        finalTutorialDone = in.readBoolean();
        hintShown = in.readBoolean();
        upgradeTutorialPending = in.readBoolean();
        tutorialStep1 = in.readBoolean();
        blocked = in.readBoolean();
        zurgFirst = in.readBoolean();
        tutorialUpgradePending = in.readBoolean();
        firstLairTutorial = in.readBoolean();
        autoCancel = in.readBoolean();
        tutorialStepShown = in.readBoolean();
        tutorialEnabled = in.readBoolean();
        visitDone = in.readBoolean();
        questFourDone = in.readBoolean();
        visitTutorialShown = in.readBoolean();
        tutorialStep5 = in.readBoolean();
        tutorialStep6 = in.readBoolean();
        isMember = in.readBoolean();
        zurgUnlocked = in.readBoolean();
        zurgPending = in.readBoolean();
        inTutorial = in.readBoolean();
        detailsTutorialPending = in.readBoolean();
        tutorialBuildActive = in.readBoolean();
        hasNewItem = in.readBoolean();
        tapToCancel = in.readBoolean();
        notifyOnSelect = in.readBoolean();
        boardTapped = in.readBoolean();
        keepHidden = in.readBoolean();
        shopFromCity = in.readBoolean();
        introSeen = in.readBoolean();
        tutorial16Shown = in.readBoolean();
        tutorial8Shown = in.readBoolean();
        tutorial36Shown = in.readBoolean();
        tutorial4Shown = in.readBoolean();
        tutorial17Shown = in.readBoolean();
        closeHintActive = in.readBoolean();
        pickHintActive = in.readBoolean();
        specialUnitUnlocked = in.readBoolean();
        introPending = in.readBoolean();
        introStarted = in.readBoolean();
        tutorialStep2 = in.readBoolean();
        tutorialStep3 = in.readBoolean();
        tutorialStep4 = in.readBoolean();
        tutorialStep7 = in.readBoolean();
        tutorialStep8 = in.readBoolean();
        tutorialStep1Skipped = in.readBoolean();
        hasPendingGift = in.readBoolean();
        hintDismissed = in.readBoolean();
        hidePanels = in.readBoolean();
        wishReady = in.readBoolean();
        rewardIntroPending = in.readBoolean();
        rewardGiven = in.readBoolean();
        rewardPending = in.readBoolean();
        tutorialFreeRoam = in.readBoolean();
        dragTutorialActive = in.readBoolean();
        friendVisitTutorialDone = in.readBoolean();
        friendTutorialSeen = in.readBoolean();
        charEntranceTutorialPending = in.readBoolean();
        shopTutorialPending = in.readBoolean();
        shopTutorialDone = in.readBoolean();
        visitPointTutorialPending = in.readBoolean();
        // Reads the 65th flag, the last byte of a 73-byte record.
        reputationTutorialDone = in.readBoolean();
    }
}
