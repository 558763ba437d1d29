/*
 * Shows a speed-up popup pinned to a city building, with elapsed-time progress, a countdown and a
 * price for finishing at once. initWithItem (also reached through showOffer) stores the building,
 * offset, start flag and total duration, then activates the layer. onEnter logs, runs onShow once
 * and can attach the DialogManager pointer. Each onShow call recomputes progress, remaining time,
 * screen position and price, and closes the popup once the time has run out. handleActionButton
 * charges the price, moves the building's start time, reports the skip and closes; closeDialog
 * clears queueItem, so later calls need a fresh initWithItem.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.CountdownState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.camera.Camera;

import com.solsatra.android.GAND.balance.StringTable;
public final class SpeedUpScreen extends GUILayer {
    /**
     * Price index from TimeUtil.toPriceIndex, recomputed on every onShow; TimeUtil.priceOf turns
     * it back into the amount shown on the action button and checked by handleActionButton.
     */
    private int cost;
    /**
     * Building being sped up; closeDialog sets it to null, so refreshContent and
     * handleActionButton rely on an offer being open.
     */
    public CityBuilding queueItem;
    /**
     * Added to the building's centre Y before zoom scaling, shifting the popup vertically relative
     * to the building.
     */
    private int yOffset;
    public boolean startImmediately = false;
    /**
     * Full duration, compared directly with TimeUtil.elapsedSince; zero or less makes onShow fill
     * the bar to 100.
     */
    public long totalTime = 0;

    SpeedUpScreen(int id, short[][] tiles) {
        super(id, tiles);
    }

    /**
     * These four one-liners only forward to initWithItem, closeDialog and handleActionButton.
     */
    public final void showOffer(CityBuilding item, int yOffset, boolean startNow, long totalTime) { initWithItem(item, yOffset, startNow, totalTime); }
    public final void clearOffer() { closeDialog(); }
    public final void close() { closeDialog(); }
    public final void hurryUp() { handleActionButton(); }

    public final void initWithItem(CityBuilding item, int yOffset_upgrade, boolean startNow_upgrade, long totalTime) {
        this.queueItem = item;
        
        this.startImmediately = startNow_upgrade;
        
        this.yOffset = yOffset_upgrade;
        
        this.totalTime = totalTime;
        
        this.setActiveWithFlag(true, false);
        this.getLabel(6).setTextOnly(this.queueItem.getDisplayName());
        
    }

    @Override
    public final boolean onKeyEvent(int key, int... cmd_id) {
        boolean handled = true;
        
        // Only key code -1 is handled; any other key returns false so the caller can pass it on.
        // If the close button (component 7) is disabled, or the quick HUD is enabled and active,
        // layer 128 is registered and shown instead of closing.
        if(key == -1) {
            if(!(this.getComponent(7).isEnabled()) || QuickHud.getInstance().isHudEnabled() && QuickHud.getInstance().isActive()) {
            	
                ScreenManager.registerLayer(128);
                ScreenManager.showLayer(128);
            }
            else {
            	
            	Analytics.logEvent(30);
                this.closeDialog();
            }
        }
        else {
        	handled = false;
        }

        return handled;
    }

    public final void closeDialog() {
        this.queueItem = null;
        
        this.setActiveWithFlag(false, false);
    }

    @Override
    public final void onEnter() {
    	
        Analytics.logEvent(34);

        // Only on platform id 17 does the progress bar flash.
        if(17 == StringTable.getPlatformId()) {
            this.getProgressBar(3).setFlashing(true);
        }

        this.getSprite(4).setOpacity(65);
        // onShow runs here once so position, price and time are set before the first refresh.
        this.onShow();
        this.setFlag64(true);

        if(this.startImmediately) {
            this.startTimerDisplay();
        }
        // For building id 0 without isVisitUnlocked, horizontal camera scrolling is locked and the
        // close button disabled; onHide and command 7 turn scrolling back on.
        if(this.queueItem != null && this.queueItem.buildingId == 0 && !this.queueItem.isVisitUnlocked) {
        		
        	Camera.canScrollX = false;
        		
        	this.getComponent(7).setEnabled(false);
        }
    }

    @Override
    public final void onCommand(int command_id) {
        switch(command_id) {
            case 1: {
            	com.solsatra.android.GAND.balance.UserAge.alwaysTrueS();
            	this.handleActionButton();
                break;
        	}
            case 7: {
            	
                Analytics.logEvent(30);
                
                Camera camera =  CityManager.getCurrentCity().camera;
                Camera.setCanScrollX(true);
                
                ((GameMenuScreen)ScreenManager.getLayer(1)).setOpen(true);
                QuickHud.getInstance().enableHud();

                this.closeDialog();
                break;
            }
        }
    }

    @Override
    public final void onHide() {
        Camera.canScrollX = true;
        
        if(DialogManager.getInstance().isTarget(this, this.getComponent(1))) {
        	
        	DialogManager.getInstance().closeDialog();
        }
    }

    @Override
    public final void onRefresh() {
        this.closeDialog();
        Log2.log("Click outside");
    }

    @Override
    public final void onShow() {
        if(this.queueItem != null) {
        	
            long totalTime = this.totalTime;
            long elapsedTime = TimeUtil.elapsedSince(this.queueItem.startTime);
            
            ProgressBar2 progressBar = this.getProgressBar(3);
            // Multiplying by 100 before dividing keeps integer precision: elapsed 15000 of total
            // 60000 gives 100 * 15000 / 60000 = 25.
            if(totalTime > 0) {
            	
            	//PERCENTAGE
            	
                int percentage = (int)(100 * elapsedTime / totalTime);
                progressBar.setValue(percentage);
            }
            else {
                progressBar.setValue(100);
            }

            TextLabel lbl = this.getLabel(5);
            // Shows the remaining time, e.g. 60000 - 15000 = 45000, as formatted by
            // StringTable.formatTime.
            lbl.setTextOnly(StringTable.formatTime(totalTime - elapsedTime));

            Camera camera = CityManager.getCityState();
            
            // Building centre minus the camera's screen position of world origin, scaled by zoom,
            // places the popup over the building.
            this.bounds.x = camera.scaleByZoom(this.queueItem.getCenterX() - camera.worldToScreenX(0));
            this.bounds.y = camera.scaleByZoom(this.queueItem.getCenterY() - camera.worldToScreenY(0) + this.yOffset);
            
            boolean hideWhenFree = true;
            
            if(elapsedTime >= totalTime) {
            	
                this.cost = TimeUtil.toPriceIndex(0);

            }
            else {
            	
                this.cost = TimeUtil.toPriceIndex(Inventory.timeToPrice(((int)(totalTime - elapsedTime))));
                
                // In the building-0 case the real price only decides hideWhenFree: a positive
                // price keeps the button visible, while the cost itself is forced to the
                // zero-price index.
                if(this.queueItem.buildingId == 0 && !this.queueItem.isVisitUnlocked) {
                	hideWhenFree = TimeUtil.priceOf(this.cost) <= 0;
                    
					this.cost = TimeUtil.toPriceIndex(0);
                }
            }
            
            // A zero price hides elements 1 and 4 and skips the button text; the popup closes here
            // once time is up.
            if(TimeUtil.priceOf(this.cost) <= 0 && hideWhenFree) {
            	
                this.getElement(1).setVisible(false);
                this.getElement(4).setVisible(false);

                if(elapsedTime >= totalTime) {
                    this.closeDialog();
                }

                return;
            }

            Button2 actionButton = this.getComponent(1);
            actionButton.setText(StringTable.formatAmount(TimeUtil.priceOf(this.cost)));

            if(elapsedTime >= totalTime) {
            	
                this.closeDialog();
                
            }
        }
    }

    public final void handleActionButton() {
    	
        // Pending coin and gem amounts are cleared before the affordability check.
        Inventory.setPendingCoins(0);
        Inventory.setPendingGems(0);
        
        if(Inventory.canAfford(TimeUtil.priceOf(this.cost))) {
        	
            // Both values subtract the elapsed seconds (elapsed time divided by 1000) and are
            // computed before startTime is replaced, so they reflect the time actually left.
            int accountingLeft = this.queueItem.getAccountingValue() - ((int)(TimeUtil.elapsedSince(this.queueItem.startTime) / 1000));
            
            int coinLeft = this.queueItem.getCoinValue() - ((int)(TimeUtil.elapsedSince(this.queueItem.startTime) / 1000));

            // onShow measures elapsed time from this new start time.
            this.queueItem.startTime = TimeUtil.rebaseStart(this.totalTime);
            
            Analytics.logEvent(82);
            
            // The skip is reported only when an AdManager instance exists and is initialized;
            // countdown states report the accounting value left, others the coin value left.
            if(AdManager.getInstance() != null) {
            	
				if(AdManager.isInitialized()) {
					
					if(this.queueItem.state instanceof CountdownState) {
                        AdManager.reportCountdownEnd(this.queueItem, accountingLeft);
                    }

                    else {
                        AdManager.reportBuildingEnd(this.queueItem, coinLeft);
                    }
					
				}
            
            }
        }
        else
        {
        	Analytics.logEvent(33);
        }
        
        // Runs whether or not the price was affordable, so the popup is closed after any press.
        this.closeDialog();
    }

    @Override
    public final void refreshContent() {
    	
        this.getLabel(6).setTextOnly(this.queueItem.getDisplayName());
    }

    public final void startTimerDisplay() {
        // Points the DialogManager at the action button (component 1); onHide closes that dialog
        // only while it still targets this button.
        DialogManager.getInstance().show(this, this.getComponent(1), null, 0, true, true);
        DialogManager.getInstance().setActive(true);
    }

	public static SpeedUpScreen getInstance() {
		// The popup lives as layer 45 in ScreenManager.
		return (SpeedUpScreen)ScreenManager.getLayer(45);
	}
}
