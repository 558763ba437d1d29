/*
 * A confirm dialog that shows progress and a price for whatever screen is held in target. Each
 * onShow picks a branch by the runtime type of target. The branch fills progress bar 9, time label
 * 10 and name label 5, and stores a TimeUtil-encoded value in remainingTime, which component 7
 * displays. Command 7 forwards the confirm to the target's own action method, while commands 13
 * and 8 only log and close. Whenever the decoded value ends at zero, the dialog closes itself at
 * the end of onShow.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.Quest;
import com.solsatra.android.GAND.quest.QuestObjective;

import com.solsatra.android.GAND.balance.StringTable;
public final class ProgressScreen extends GUILayer {
    /**
     * Its runtime type selects both the action in command 7 and the branch in onShow; null makes
     * onShow return at once, and onHide resets it to null.
     */
    private Object target;
    /**
     * Read only when target is a FormationScreen, as the Quest passed to updateSlot and shown in
     * onShow.
     */
    private Object pendingItem;
    /**
     * Cast to Integer in command 7 for a FormationScreen target, so it must hold an Integer there.
     */
    private Object pendingSlot;
    /**
     * Despite the name, most branches store a gem-style cost here, such as a skip cost or
     * Inventory.timeToCost output. It is always TimeUtil-encoded and read back with decode.
     */
    private int remainingTime;

    ProgressScreen(int id, short[][] data) {
        super(id, data);
        this.target = null;
        this.pendingItem = null;
        this.pendingSlot = null;
        this.remainingTime = 0;
    }

    /**
     * Integer percent, truncated. Example: value 45, maximum 60 gives 75. A maximum of zero throws
     * ArithmeticException.
     */
    private void setProgressDisplay(int value, int maximum) {
        ProgressBar2 progressBar = getProgressBar(9);
        // Widening to long keeps value*100 from overflowing when value is above about 21.4
        // million.
        int percent = (int) ((long) value * 100 / maximum);
        progressBar.setVisible(true);
        progressBar.setValue(percent);
    }

    @Override
    public final boolean onKeyEvent(int keyCode, int... eventArgs) {
        if (keyCode == -1) {
            onCommand(13);
            return true;
        }
        return false;
    }

    @Override
    public final void onCommand(int commandId) {
        switch (commandId) {
        // Cancel: logs event 30 and closes without calling into target.
        case 13:
            Analytics.trackEvent(30);
            setActiveRaw(false);
            return;
        // Confirm: the close at the end runs after whichever branch matched, and also when target
        // matches none of the listed types.
        case 7:
            if ((this.target instanceof TimedEventLayer)) {
                TimedEventLayer timedEventLayer = (TimedEventLayer) this.target;
                timedEventLayer.claimReward();
                timedEventLayer.currentItem.setSelected(false);
            } else if ((this.target instanceof GameScreen)) {
                ((GameScreen) this.target).tryStart();
            } else if ((this.target instanceof UpgradeScreen2)) {
                ((UpgradeScreen2) this.target).handleActionButton();
                // For an UpgradeScreen2 target, the ScreenManager2 singleton is also flagged and
                // its onShow is rerun after the action.
                ScreenManager2.getInstance().setFlag16(true);
                ScreenManager2.getInstance().onShow();
            } else if ((this.target instanceof DownloadScreen)) {
                ((DownloadScreen) this.target).confirmDownload();
            } else if ((this.target instanceof FormationScreen)) {
                ((FormationScreen) this.target).updateSlot((Quest) this.pendingItem, ((Integer) this.pendingSlot).intValue());
            } else if ((this.target instanceof BonusQuestScreen)) {
                ((BonusQuestScreen) this.target).tryPurchase();
            } else if ((this.target instanceof BuildingScreen)) {
                ((BuildingScreen) this.target).confirmPurchase();
            } else if ((this.target instanceof SpeedUpScreen)) {
                ((SpeedUpScreen) this.target).handleActionButton();
            } else if ((this.target instanceof ChallengeScreen)) {
                ((ChallengeScreen) this.target).onConfirm();
            }
            setActiveRaw(false);
            return;
        // Decline: the same as cancel except that it logs event 29.
        case 8:
            Analytics.trackEvent(29);
            setActiveRaw(false);
            return;
        }
    }

    @Override
    public final void onEnter() {
        setFlag2(true);
        // Only for language 17 does the bar flash and labels 4 and 5 get refreshed.
        if (17 == StringTable.getLanguage()) {
            getProgressBar(9).setFlashing(true);
            getLabel(4).refresh();
            getLabel(5).refresh();
        }
        Analytics.trackEvent(34);
    }

    @Override
    public final void onHide() {
        this.target = null;
    }

    @Override
    public final void onShow() {
        if (this.target == null) {
            return;
        }
        // Times here are seconds; they are multiplied by 1000 because formatTime and timeToCost
        // take milliseconds. Example: production 120, elapsed 90 gives a bar of 75 and a label of
        // formatTime(30000).
        if ((this.target instanceof TimedEventLayer)) {
            CityBuilding building = ((TimedEventLayer) this.target).currentItem;
            long productionTime = building.getProductionTime();
            long elapsed = building.getElapsedSeconds();
            setProgressDisplay((int) elapsed, (int) productionTime);
            getLabel(10).setCaption(StringTable.formatTime((int) (productionTime - elapsed) * 1000));
            // Once elapsed reaches production time the cost becomes zero, so the final check
            // closes the dialog.
            if (elapsed * 1000L >= productionTime * 1000L) {
                this.remainingTime = TimeUtil.encode(0);
            } else {
                this.remainingTime = TimeUtil.encode(Inventory.timeToCost((int) (productionTime * 1000L - elapsed * 1000L)));
            }
            getComponent(7).setText(String.valueOf(TimeUtil.decode(this.remainingTime)));
        } else if ((this.target instanceof GameScreen)) {
            BuildingData buildingData = ((GameScreen) this.target).building;
            // Dividing remaining milliseconds by duration*10 yields the remaining percent, because
            // one percent of duration*1000 ms is duration*10. Example: 60 s duration and 15000 ms
            // remaining gives 15000/600 = 25, so the bar shows 75.
            int percent = (int) (100L - buildingData.getRemainingMillis() / (buildingData.getDurationSeconds() * 10));
            getProgressBar(9).setValue(percent);
            getLabel(10).setCaption(StringTable.formatTime(buildingData.getRemainingMillis()));
            getLabel(5).setCaption(StringTable.getString(buildingData.id));
            this.remainingTime = TimeUtil.encode(buildingData.getSkipCost());
            getComponent(7).setText(StringTable.formatNumber(TimeUtil.decode(this.remainingTime)));
            // The skip cost is stored first, but a full bar or a completed flag closes the dialog
            // anyway.
            if ((percent >= 100) || (buildingData.completed)) {
                setActiveRaw(false);
            }
        } else if ((this.target instanceof UpgradeScreen2)) {
            // While running, each onShow advances timer2 by the frame time. When it finishes, the
            // primary item is completed and running is cleared, and no progress is drawn on that
            // pass.
            if (((UpgradeScreen2) this.target).running) {
                if (!((UpgradeScreen2) this.target).timer2.isFinished()) {
                    ((UpgradeScreen2) this.target).timer2.advance(FrameTimer.getFrameTime());
                } else {
                    ((UpgradeScreen2) this.target).completeItem(((UpgradeScreen2) this.target).primaryItem);
                    ((UpgradeScreen2) this.target).running = false;
                }
            } else if (((UpgradeScreen2) this.target).hasActiveItem()) {
                int mode = ((UpgradeScreen2) this.target).mode;
                Pedestrian primary = ((UpgradeScreen2) this.target).primaryItem;
                Pedestrian secondary = ((UpgradeScreen2) this.target).secondaryItem;
                int total;
                int done;
                // Mode 0 tracks the primary item's XP; other modes use the BuildingData of the
                // primary item, or of the secondary one when primary is null.
                if (mode == 0) {
                    total = TimeUtil.decode(primary.xpMax);
                    done = TimeUtil.decode(primary.xpValue);
                    setProgressDisplay(done, total);
                    getLabel(10).setCaption(StringTable.formatTime(total - done));
                    this.remainingTime = TimeUtil.encode(primary.getSkipCost());
                    getComponent(7).setText(StringTable.formatNumber(TimeUtil.decode(this.remainingTime)));
                    getLabel(5).setVisible(false);
                    if (done >= total) {
                        this.remainingTime = TimeUtil.encode(0);
                    }
                } else {
                    BuildingData upgradeData;
                    if (primary != null) {
                        upgradeData = ((UpgradeScreen2) this.target).getItemInfo(primary);
                    } else {
                        upgradeData = ((UpgradeScreen2) this.target).getItemInfo(secondary);
                    }
                    if (upgradeData != null) {
                        // Duration is in seconds and is scaled to milliseconds to match
                        // getRemainingMillis, so done is the elapsed milliseconds.
                        total = upgradeData.getDurationSeconds() * 1000;
                        done = total - (int) upgradeData.getRemainingMillis();
                        setProgressDisplay(done, total);
                        getLabel(10).setCaption(StringTable.formatTime(total - done));
                        this.remainingTime = TimeUtil.encode(upgradeData.getSkipCost());
                        getComponent(7).setText(StringTable.formatNumber(TimeUtil.decode(this.remainingTime)));
                        getLabel(5).setCaption(StringTable.getString(upgradeData.id));
                        // A finished upgrade overrides the skip cost with zero, which closes the
                        // dialog.
                        if (done >= total) {
                            this.remainingTime = TimeUtil.encode(0);
                        }
                    } else {
                        getLabel(5).setVisible(false);
                    }
                }
            }
        } else if ((this.target instanceof DownloadScreen)) {
            // Only state 3 keeps the dialog open, showing just the getProgress value in component
            // 7; any other state closes it.
            switch (((DownloadScreen) this.target).item.state) {
            case 3:
                getProgressBar(9).setVisible(false);
                getLabel(10).setVisible(false);
                getLabel(5).setVisible(false);
                this.remainingTime = TimeUtil.encode(((DownloadScreen) this.target).getProgress());
                getComponent(7).setText(StringTable.formatNumber(TimeUtil.decode(this.remainingTime)));
                break;
            default:
                setActiveRaw(false);
            }
        } else if ((this.target instanceof FormationScreen)) {
            // The dialog closes if there is no quest, no active task, the quest is complete, or
            // the quest both can perform and has an action.
            Quest quest = (Quest) this.pendingItem;
            if (quest == null) {
                setActiveRaw(false);
                return;
            }
            QuestObjective objective = quest.findActiveTask();
            if (objective == null) {
                setActiveRaw(false);
                return;
            }
            if (quest.isComplete()) {
                setActiveRaw(false);
                return;
            }
            if ((quest.canPerformAction()) && (quest.hasAction())) {
                setActiveRaw(false);
                return;
            }
            // The cost is the remaining objective units times balance value (3, 1, 12). Example:
            // target 10, progress 4 and a value of 5 give 30.
            int cost = (objective.getTarget() - objective.getProgress())
                    * GameBalance.getValue(3, 1, 12);
            getProgressBar(9).setVisible(false);
            getLabel(10).setVisible(false);
            getLabel(5).setVisible(false);
            this.remainingTime = TimeUtil.encode(cost);
            getComponent(7).setText(StringTable.formatNumber(TimeUtil.decode(this.remainingTime)));
        } else if ((this.target instanceof BonusQuestScreen)) {
            getProgressBar(9).setVisible(false);
            getLabel(10).setVisible(false);
            getLabel(5).setVisible(false);
            // totalCost is copied without encode, so it is expected to be in encoded form already.
            this.remainingTime = ((BonusQuestScreen) this.target).totalCost;
            getComponent(7).setText(StringTable.formatNumber(TimeUtil.decode(this.remainingTime)));
        } else if ((this.target instanceof BuildingScreen)) {
            BuildingScreen buildingScreen = (BuildingScreen) this.target;
            // The dialog closes when component 25 of the building screen is visible or element 20
            // is hidden.
            if (buildingScreen.getComponent(25).isVisible() || !buildingScreen.getElement(20).isVisible()) {
                setActiveRaw(false);
                return;
            }
            Pedestrian item = CityManager.getCityOrPending().getBuilding(
                    buildingScreen.itemId);
            int total;
            int progress;
            // Mode 0 measures the item's wait timer against its wait limit; other modes measure
            // decoded XP against decoded XP max.
            if (buildingScreen.mode == 0) {
                total = item.waitLimit;
                progress = item.waitTimer;
            } else {
                total = TimeUtil.decode(item.xpMax);
                progress = TimeUtil.decode(item.xpValue);
            }
            int remaining = total - progress;
            setProgressDisplay(progress, total);
            getLabel(10).setCaption(StringTable.formatTime(remaining));
            getLabel(5).setVisible(false);
            this.remainingTime = TimeUtil.encode(Inventory.timeToCost(total - progress));
            getComponent(7).setText(StringTable.formatNumber(TimeUtil.decode(this.remainingTime)));
            // A full bar replaces the time cost with zero, so the dialog closes.
            if (progress >= total) {
                this.remainingTime = TimeUtil.encode(0);
            }
        } else if ((this.target instanceof SpeedUpScreen)) {
            SpeedUpScreen speedUpScreen = (SpeedUpScreen) this.target;
            // With no queue item, the cost is zero and the final check closes the dialog.
            if (speedUpScreen.queueItem != null) {
                long totalTime = speedUpScreen.totalTime;
                long elapsed = TimeUtil.elapsedSince(speedUpScreen.queueItem.startTime);
                long remaining = totalTime - elapsed;
                setProgressDisplay((int) elapsed, (int) totalTime);
                getLabel(10).setCaption(StringTable.formatTime(remaining));
                getLabel(5).setVisible(false);
                this.remainingTime = TimeUtil
                        .encode(Inventory.timeToCost((int) remaining));
                // A finished timer, or a queue item with buildingId 0 whose visit is not unlocked,
                // triggers the speed-up screen's own action right here and closes this dialog.
                if ((elapsed >= totalTime)
                        || ((speedUpScreen.queueItem.buildingId == 0) && (!speedUpScreen.queueItem.isVisitUnlocked))) {
                    this.remainingTime = TimeUtil.encode(0);
                    ((SpeedUpScreen) this.target).handleActionButton();
                    setActiveRaw(false);
                }
                getComponent(7).setText(StringTable.formatNumber(TimeUtil.decode(this.remainingTime)));
            } else {
                this.remainingTime = TimeUtil.encode(0);
            }
        } else if ((this.target instanceof ChallengeScreen)) {
            CityBuilding building = CityManager.getCityOrPending()
                    .getSpecialUnit();
            long count = building.storageCount;
            long limit = building.storageLimit;
            // The bar shows limit as a share of count, and remaining is their difference. Example:
            // count 200 and limit 50 give a bar of 25 and a remaining value of 150.
            long remaining = count - limit;
            int count_int = (int) count;
            int limit_int = (int) limit;
            setProgressDisplay(limit_int, count_int);
            getLabel(10).setCaption(StringTable.formatTime(remaining));
            getLabel(5).setVisible(false);
            this.remainingTime = TimeUtil.encode(Inventory.timeToCost((int) remaining));
            // When limit reaches count, the cost is zero and the dialog closes.
            if (limit >= count) {
                this.remainingTime = TimeUtil.encode(0);
                setActiveRaw(false);
            }
            getComponent(7).setText(String.valueOf(TimeUtil.decode(this.remainingTime)));
        }
        // When the time label is hidden, label 6 moves to its vertical position.
        if (!getLabel(10).isVisible()) {
            getLabel(6).setPosY(getLabel(10).getPosY());
        }
        // This check is shared by every branch: a decoded value of zero closes the dialog, even if
        // a branch above already did.
        if (TimeUtil.decode(this.remainingTime) == 0) {
            setActiveRaw(false);
        }
    }
}
