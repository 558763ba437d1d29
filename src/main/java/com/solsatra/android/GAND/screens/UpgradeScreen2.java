/*
 * Runs the upgrade panel for Pedestrian items in one of three modes: 0 handles a single item
 * priced from its own xp values, while 1 and 2 put the item in the primary or secondary slot and
 * look up its BuildingData in the quest catalog. initWithItem fills the labels, price and reward
 * slots, then calls onShow, which on each refresh either advances timer2 while running is set or
 * recomputes progress and price through updateProgressBar and updateTimerLabel. handleActionButton
 * charges the price: mode 0 completes the item at once, other modes restart the building timer and
 * start timer2. Completion then comes from onShow when timer2 finishes, or from checkQueueStatus
 * on a matching pending action.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.quest.BuildingData;
import com.solsatra.android.GAND.quest.QuestManager;
import com.solsatra.android.GAND.quest.QuestReward;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Collectable;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.engine.CountdownTimer;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.balance.StringTable;
public final class UpgradeScreen2 extends GUILayer {
    /**
     * Catalog id of the looked-up BuildingData, or -1 in mode 0; checkQueueStatus matches it
     * against the building's pending actions.
     */
    public int queueItemId;
    public Pedestrian primaryItem = null;
    public Pedestrian secondaryItem = null;

    /**
     * 0, 1 or 2 as passed to initWithItem; selects the slot, the price source and what completion
     * does.
     */
    public int mode;
    /**
     * Replaced by a new CountdownTimer(0, 0) on each initWithItem; started by a purchase in modes
     * 1 and 2 and advanced in onShow.
     */
    public CountdownTimer timer2;

    private QuestManager catalog;
    /**
     * Price index as in TimeUtil.toPriceIndex, set by updateTimerLabel and read back through
     * TimeUtil.priceOf when charging.
     */
    private int cost;
    /**
     * Decides whether the price button is enabled: true in mode 0, otherwise copied from
     * building.timerRunning.
     */
    private boolean canStop = false;
    /**
     * Set after a purchase in modes 1 and 2; while set, onShow only advances timer2 and no longer
     * redraws progress.
     */
    public boolean running = false;

    UpgradeScreen2(int id, short[][] tiles) {
        super(id, tiles);
    }

    /**
     * Copy constructor used by setFocusable.
     */
    private UpgradeScreen2(UpgradeScreen2 other) {
        super(other, true);
    }

    public final void initWithItem(Pedestrian item, int mode_upgrade_requirement) {
        this.catalog = CatalogHolder.questManager;

        this.timer2 = new CountdownTimer(0, 0);

        this.running = false;

        this.mode = mode_upgrade_requirement;
        
        BuildingData building;

        // Mode 1 stores the item as primary and shows its character type in sprite 10; the
        // secondary sprite 9 is hidden while no secondary item is set. Mode 2 mirrors this with
        // the roles swapped.
        if(this.mode == 1) {
        	
            this.primaryItem = item;
            this.getSprite(10).setValueAt(7, (short)this.primaryItem.characterType);
            
            if(this.secondaryItem == null) {
                this.getSprite(9).setVisible(false);
            }

            building = CatalogHolder.questManager.findByTypeOrMask(this.primaryItem.characterType);
        }
        else if(this.mode == 2) {
        	
            this.secondaryItem = item;
            this.getSprite(9).setValueAt(7, (short)this.secondaryItem.characterType);
            if(this.primaryItem == null) {
                this.getSprite(10).setVisible(false);
            }

            building = CatalogHolder.questManager.findByTypeOrMask(this.secondaryItem.characterType);
        }
        else if(this.mode == 0) {
        	
            // Mode 0 uses only the primary sprite and has no catalog entry.
            this.primaryItem = item;
            this.getSprite(10).setValueAt(7, (short)this.primaryItem.characterType);
            this.getSprite(9).setVisible(false);
            building = null;
        } else {
            building = null;
        }

        // Mode 0 prices from the item's own cost and leaves the button enabled; other modes take
        // the name, price and canStop from the catalog entry and fill the reward slots.
        if(this.mode == 0) {
        	
            this.queueItemId = -1;
            this.getLabel(4).setStringId(32908);
            
            this.getComponent(12).setText(StringTable.formatAmount(item.getCost()));
            this.canStop = true;
        }
        else {
        	
            this.queueItemId = building.id;
            
            this.getLabel(4).setTextOnly(StringTable.getString(building.id));
            this.getComponent(12).setText(StringTable.formatAmount(building.getCost()));
            
            if(building.timerRunning) {
                this.canStop = true;
            }
            else {
                this.canStop = false;
            }
            
            this.showItemDetails();
        }

        TextLabel flashingLbl = this.getLabel(36);
        AnimatedSprite visWidget = this.getSprite(37);
        TextLabel hitbox = this.getLabel(38);
        AnimatedSprite sp3 = this.getSprite(39);
        TextLabel tl2 = this.getLabel(40);
        int width = ((int)visWidget.bounds.x) - ((int)visWidget.bounds.x);
        sp3.bounds.x += ((float)width);
        hitbox.bounds.x += ((float)width);
        tl2.bounds.x += ((float)width);

        // On platform id 17 only, the progress bar flashes and the listed widgets are
        // right-aligned against the header element.
        if(17 == StringTable.getPlatformId()) {
        	
            this.getProgressBar(5).setFlashing(true);

            GuiElement header = this.getGuiElement(1);
            
            ScreenManager.alignRight(header.getPosXExact(), header.getWidth(), flashingLbl, this.getHitBox(18), this.getPanel(19), this.getButton(20), this.getSprite(21), this.getPanel(22), this.getSprite(23), this.getHitBox(29), this.getPanel(24), this.getButton(25), this.getSprite(26), this.getPanel(27), this.getSprite(28), this.getHitBox(35), this.getPanel(30), this.getButton(31), this.getSprite(32), this.getPanel(33), this.getSprite(34), visWidget, hitbox, sp3, tl2);
            this.getLabel(4).shiftAlign();
        }

        this.getSprite(16).setOpacity(85);
        // Runs onShow once so progress and price are current before the first refresh.
        this.onShow();
    }

    /**
     * Assigning null only clears the field and leaves the sprite as it is. A non-null secondary
     * item also refits both icons to hit boxes 41 and 42 via resetRow.
     */
    public final void assignItem(Pedestrian item, boolean primary) {
        if(primary) {
            this.primaryItem = item;
            if(item != null) {
                AnimatedSprite sprite = this.getSprite(10);
                sprite.setVisible(true);
                sprite.setValueAt(7, (short)item.characterType);
            }
        }
        else {
            this.secondaryItem = item;
            if(item != null) {
                AnimatedSprite sprite = this.getSprite(9);
                sprite.setVisible(true);
                sprite.setValueAt(7, (short)item.characterType);
                resetRow(this.getSprite(10), this.getHitBox(41));
                resetRow(this.getSprite(9), this.getHitBox(42));
            }
        }
    }

    /**
     * Returns early unless at least one slot holds an active item. The catalog entry comes from
     * the primary item whenever it is non-null, even if only the secondary is active.
     */
    private void showItemDetails() {
        if((this.primaryItem == null || !this.primaryItem.isActive())
                && (this.secondaryItem == null || !this.secondaryItem.isActive())) {
            return;
        }

        BuildingData building;
        
        if(this.primaryItem != null) {
            building = CatalogHolder.questManager.findByTypeOrMask(this.primaryItem.characterType);
        } else {
            building = CatalogHolder.questManager.findByTypeOrMask(this.secondaryItem.characterType);
        }

        TextLabel fl = this.getLabel(40);
        
        fl.setTextOnly(StringTable.formatAmount(building.getReward(0).getRewardA()));
        fl.setVisible(true);
        
        this.getLabel(38).setVisible(true);
        
        // Reward 0's params[0] and params[1] are the two base amounts shown with their bonuses;
        // params[2] to params[4] hold up to three extra reward ids.
        int amountA = building.getReward(0).params[0];
        int bonusA = building.getReward(0).getBonusA();
        int amountB = building.getReward(0).params[1];
        int bonusB = building.getReward(0).getBonusB();
        
        TimedEventLayer.setRewardText(this.getLabel(40), amountA, bonusA);
        TimedEventLayer.setRewardText(this.getLabel(38), amountB, bonusB);

        this.getElement(39).setVisible(true);
        this.getElement(37).setVisible(true);
        this.getElement(36).setVisible(true);
        
        QuestReward reward = building.getReward(0);
        
        // Counts only the extras that pass their check, so slots fill with no gaps: if params[2]
        // fails but params[3] passes, params[3] lands in slot 1.
        int reward_index = 0;
        
        // An extra is shown only if its id is positive, its chance at that index is above zero and
        // that index is unlocked.
        if(reward != null && reward.params[2] > 0 && building.getChance(1) > 0 && building.isUnlocked(1)) {
        	
            this.setupSlots(reward.params[2], 1, building);
            
            reward_index = 1;
        }

        if(reward != null && reward.params[3] > 0 && building.getChance(2) > 0 && building.isUnlocked(2)) {
        	
            int rewardId = reward.params[3];
            ++reward_index;
            
            this.setupSlots(rewardId, reward_index, building);
        }

        if(reward != null && reward.params[4] > 0 && building.getChance(3) > 0 && building.isUnlocked(3)) {
        	
        	int rewardId = reward.params[4];
            ++reward_index;
            
            this.setupSlots(rewardId, reward_index, building);
        }
    }

    public final void completeItem(Pedestrian item) {
        BuildingData building = this.getItemInfo(this.primaryItem);
        
        CityManager.getCurrentCity().findBuilding(item).setItem(building.id);
        
        Analytics.logEvent(35);
    }

    /**
     * Slot 2 uses sprites 26/28, button 25 and hit box 29; slot 3 uses 32/34, 31 and 35; any other
     * index uses 21/23, 20 and 18. Each branch shows the reward icon from Collectable's size
     * class, frame and group, shows the chance sprite, hides the button and fits the icon to the
     * hit box.
     */
    private void setupSlots(int reward_id, int slot_idx, BuildingData building) {
        switch(slot_idx) {
        	case 2:
        		this.getSprite(26).setVisible(true);
                this.getSprite(26).setFrame(Collectable.getSizeClass(reward_id));
                this.getSprite(26).setValueAt(7, Collectable.getFrame(reward_id));
                this.getSprite(26).setValueAt(9, Collectable.getGroup(reward_id));
                this.setSpriteFrame(building, this.getSprite(28), reward_id);
                this.getSprite(28).setVisible(true);
                this.getButton(25).setVisible(false);
                // Log2.screenRect is a shared rectangle: it must be filled from the hit box right
                // before fitToRect reads it.
                this.getHitBox(29).getRectOnGui(Log2.screenRect, 0, 0);
                this.getSprite(26).fitToRect(Log2.screenRect, true, true, true, 0);
                break;
        	case 3:
        		this.getSprite(32).setVisible(true);
                this.getSprite(32).setFrame(Collectable.getSizeClass(reward_id));
                this.getSprite(32).setValueAt(7, Collectable.getFrame(reward_id));
                this.getSprite(32).setValueAt(9, Collectable.getGroup(reward_id));
                this.setSpriteFrame(building, this.getSprite(34), reward_id);
                this.getSprite(34).setVisible(true);
                this.getButton(31).setVisible(false);
                this.getHitBox(35).getRectOnGui(Log2.screenRect, 0, 0);
                this.getSprite(32).fitToRect(Log2.screenRect, true, true, true, 0);
                break;
        	default:
				this.getSprite(21).setVisible(true);
				this.getSprite(21).setFrame(Collectable.getSizeClass(reward_id));
				this.getSprite(21).setValueAt(7, Collectable.getFrame(reward_id));
				this.getSprite(21).setValueAt(9, Collectable.getGroup(reward_id));
				this.setSpriteFrame(building, this.getSprite(23), reward_id);
				this.getSprite(23).setVisible(true);
				this.getButton(20).setVisible(false);
				this.getHitBox(18).getRectOnGui(Log2.screenRect, 0, 0);
				this.getSprite(21).fitToRect(Log2.screenRect, true, true, true, 0);
				break;
        
        }
    }

    /**
     * Same fill-then-fit order on the shared Log2.screenRect as setupSlots, but with -1 as the
     * last fitToRect argument.
     */
    private static void resetRow(AnimatedSprite animSprite, HitBox hitbox) {
        hitbox.getRectOnGui(Log2.screenRect, 0, 0);
        
        animSprite.fitToRect(Log2.screenRect, true, true, true, -1);
    }

    private static void setSpriteFrame(BuildingData building, AnimatedSprite animSprite, int reward_id) {
        // The frame is 242 plus the frame that Inventory.toFrame derives from the reward's chance
        // for this id.
        animSprite.setValueAt(7, 242 + Inventory.toFrame(building.getReward(0).getRewardChance(reward_id)));
    }

    private void updateProgressBar(int elapsed, int total) {
        ProgressBar2 progressBar = this.getProgressBar(5);
        
        // Float division times 100, truncated to int: 30000 of 120000 gives 25. A total of 0 makes
        // the division infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        progressBar.setValue(((int)((((float)elapsed) / (((float)total)))*100f)));
    }

    private void updateTimerLabel(int cost, int remainingMs) {
        // Runs first so running is up to date before it decides whether element 11 is shown.
        this.checkQueueStatus();
        
        this.cost = TimeUtil.toPriceIndex(cost);
        
        // For a zero price the paid widgets are hidden and label 6 switches to string 32832. The
        // isVisible guard makes this run only on the switch from paid to free.
        if(TimeUtil.priceOf(this.cost) <= 0) {
        	
            Button2 actionButton = this.getComponent(12);
            if(actionButton.isVisible()) {
            	
                this.getLabel(13).setVisible(false);
                actionButton.setVisible(false);
                this.getComponent(15).setVisible(false);
                this.getElement(16).setVisible(false);
                this.getLabel(6).setStringId(32832);
                this.getElement(11).setVisible(!this.running);
                
                if(17 == StringTable.getPlatformId() && !this.running) {
                    this.getComponent(11).setValueAt(19, Log2.encodeOffset(-15));
                }

                this.getLabel(13).setVisible(false);
                
                // Only mode 0 clears component 11's text and shows string 128 in label 14.
                if(this.mode == 0) {
                    this.getComponent(11).setText("");
                    this.getLabel(14).setVisible(true);
                    this.getLabel(14).setTextOnly(StringTable.getString(128));
                }
                else {
                    this.getLabel(14).setVisible(false);
                }
            }
        }
        else {
        	
            // Paid state: component 11 is hidden, the price and remaining time are shown, and the
            // hidden price widgets return when the price goes from zero back to positive.
            this.getComponent(11).setVisible(false);
            
            Button2 lbl = this.getComponent(12);
            
            lbl.setText(StringTable.formatAmount(TimeUtil.priceOf(this.cost)));
            this.getLabel(14).setVisible(false);
            this.getLabel(6).setTextOnly(StringTable.formatTime(remainingMs));
            
            if(!(lbl.isVisible())) {
                this.getLabel(13).setVisible(true);
                lbl.setVisible(true);
                this.getElement(16).setVisible(true);
            }

            if(this.canStop) {
                lbl.setEnabled(true);
            }
            else {
                lbl.setEnabled(false);
            }
        }
    }

    public static UpgradeScreen2 getInstance() {
        return (UpgradeScreen2)ScreenManager.getLayer(40);
    }

    /**
     * True when either slot holds a non-null item whose isActive() is true; null slots count as
     * inactive.
     */
    public final boolean hasActiveItem() {
        boolean primaryActive = this.primaryItem != null ? this.primaryItem.isActive() : false;
        if(!primaryActive) {
            if(this.secondaryItem != null) {
                if(!(this.secondaryItem.isActive())) {
                    return false;
                }
            }
            else {
                return false;
            }
        }

        return true;
    }

    /**
     * Only while running: scans the primary item's building for a pending action whose entry 0 is
     * 0 and entry 1 equals queueItemId. A match stops running and completes through dequeueItem,
     * before timer2 finishes.
     */
    private void checkQueueStatus() {
        if(this.running) {
            boolean found = false;
            
            Pedestrian item = this.primaryItem;
            
            CityBuilding cityBlding = CityManager.getCurrentCity().findBuilding(item);
            int queueId = this.queueItemId;
            
            // Stop waiting once a pending action of type 0 refers to this item
            for(int i = 0; i < cityBlding.pendingActions.size(); ++i) {
            	
                int[] action = (int[])cityBlding.pendingActions.elementAt(i);
                
                if(action[0] == 0 && action[1] == queueId) {
                    found = true;
                    break;
                }
            }
            
            if(found) {
            	
                this.running = false;
                this.dequeueItem();
            }
        }
    }

    /**
     * Mode 0 clears the item matching the primary character type and logs event 35. Other modes
     * set the catalog id on the building, or log event 33 when the building or catalog entry is
     * missing.
     */
    private void dequeueItem() {
        Pedestrian item = this.primaryItem;
        
        CityBuilding cityBlding = CityManager.getCurrentCity().findBuilding(item);
        
        if(this.mode == 0) {
        	
        	Analytics.logEvent(35);
            
        	cityBlding.clearItem(this.primaryItem.characterType);
        }
        else {
        	
            BuildingData building = this.getItemInfo(this.primaryItem);
            
            if(cityBlding != null && building != null) {
            	
				Analytics.logEvent(35);
                cityBlding.setItem(building.id);
            }
            else {
            	Analytics.logEvent(33);
            }
        }
    }

    /**
     * Uses the catalog cached by initWithItem, so it needs initWithItem to have run.
     */
    public final BuildingData getItemInfo(Pedestrian item) {
        return this.catalog.findByTypeOrMask(item.characterType);
    }

    @Override
    public final Widget setFocusable(boolean not_hidden) {
        // Returns a fresh copy built through the private copy constructor, rather than changing
        // this layer.
        return new UpgradeScreen2(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onShow() {
        // While running, each call advances timer2 by the frame delta. Once it has finished, the
        // primary item is completed, running is cleared and command 5 is sent to ScreenManager2.
        if(this.running) {
            if(!(this.timer2.isFinished())) {
                this.timer2.advance(FrameTimer.getDelta());
            }
            else {
                this.completeItem(this.primaryItem);
                this.running = false;
                
                ScreenManager2.getInstance().onCommand(5);
            }

            return;
        }

        if(!this.hasActiveItem()) {
            return;
        }

        // Mode 0 decodes xpMax and xpValue as total and elapsed time: 60000 and 20000 give a bar
        // of 33 and 40000 remaining.
        if(this.mode == 0) {
        	
            int totalTime = TimeUtil.decode(this.primaryItem.xpMax);
            int elapsedTime = TimeUtil.decode(this.primaryItem.xpValue);
            this.updateProgressBar(elapsedTime, totalTime);
            this.updateTimerLabel(this.primaryItem.getCost(), totalTime - elapsedTime);
        }
        else {
        	
            BuildingData building = this.primaryItem != null ? this.getItemInfo(this.primaryItem) : this.getItemInfo(this.secondaryItem);
            
            if(building == null) {
            	return;
            }
            
            // Elapsed time is derived from the remaining time: a 120 s duration with 90000 ms left
            // gives 120000 - 90000 = 30000 elapsed, so the bar shows 25.
            int totalMs = building.getDurationSec() * 1000;
            int elapsedMs = totalMs - (((int)(building.getRemainingMs())));
            
            this.updateProgressBar(elapsedMs, totalMs);
            this.updateTimerLabel(building.getCost(), totalMs - elapsedMs);
        }
    }

    @Override
    public final void onCommand(int command) {
        switch(command) {
            // Command 11 completes immediately without charging; command 12 charges via
            // handleActionButton; command 15 forwards command 5 to ScreenManager2.
            case 11: {
            	this.running = false;
                this.dequeueItem();
                break;
        	}
            case 12: {
            	com.solsatra.android.GAND.balance.UserAge.alwaysTrueS();
                this.handleActionButton();
                break;
            }
            case 15: {
                ScreenManager2.getInstance().onCommand(5);
                break;
            }
        }
    }

    public final void handleActionButton() {
        // Pending coin and gem amounts are cleared before the affordability check, as in
        // SpeedUpScreen.
        Inventory.setPendingCoins(0);
        Inventory.setPendingGems(0);
        
        if(this.mode == 0) {
            if(Inventory.canAfford(TimeUtil.priceOf(this.cost))) {
            	
                Analytics.logEvent(82);

                // Read before complete() so the reported duration uses the item's values as they
                // stood before completion.
                int durationSec = (TimeUtil.priceOf(this.primaryItem.xpMax) - TimeUtil.priceOf(this.primaryItem.xpValue)) / 1000;

                this.primaryItem.complete();
                
                if(AdManager.getInstance() != null && AdManager.isInitialized()) {
                    TimeUtil.priceOf(this.primaryItem.level);
                    AdManager.reportSpeedUp(durationSec);
                }

                ScreenManager2.getInstance().onCommand(5);
            }
            else {
            	Analytics.logEvent(33);
            }
        }
        else {
        	
            if(Inventory.canAfford(TimeUtil.priceOf(this.cost))) {
            	
				Analytics.logEvent(82);

                BuildingData building = this.getItemInfo(this.primaryItem);
                
                // Remaining seconds are captured before restartTimer so the ad report gets the
                // time that was skipped.
                int remainingSec = ((int)(building.getRemainingMs() / 1000));
                
                building.restartTimer();
                
                // Hands completion to onShow, which finishes the item when timer2 ends, or to
                // checkQueueStatus if a matching pending action appears first.
                this.running = true;
                this.timer2.start();
                
                if(AdManager.getInstance() != null && AdManager.isInitialized()) {
                    TimeUtil.priceOf(this.primaryItem.level);
                    AdManager.startItemAd(remainingSec, building);
                }
            }
            else {
            	Analytics.logEvent(33);
            }
        }
    }

    /**
     * Reuses the stored item of the current mode's slot, and the mode. In mode 2 the primary item
     * may be null, and initWithItem then hides its sprite.
     */
    @Override
    public final void refreshContent() {
        this.reset();
        this.initWithItem(this.mode == 2 ? this.secondaryItem : this.primaryItem, this.mode);
    }
}
