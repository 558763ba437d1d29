/*
 * Shows the timed-production popup for one CityBuilding. bindItem stores the building, writes the
 * collected and potential reward texts, adjusts the layout, and then calls onShow. onShow draws
 * progress and the remaining cost, and stores that cost in remainingTicks for claimReward to use.
 * Commands 13 and 15 dereference currentItem, so bindItem has to run before them; onShow returns
 * early while no building is bound.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.QueueWaitState;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.data.GameData;
import com.solsatra.android.GAND.balance.StringTable;
public final class TimedEventLayer extends GUILayer {
    
    CityBuilding currentItem = null;    
    /**
     * Encoded remaining cost; onShow writes it, and onShow and claimReward decode it, so
     * claimReward uses the value from the last onShow.
     */
    private int remainingTicks;

    TimedEventLayer(int id, short[][] layerContent) {
        super(id, layerContent);        
    }

    /**
     * Used only by setFocusable, which returns this copy whatever isFocusable is.
     */
    private TimedEventLayer(TimedEventLayer t) {
        super(t, true);        
    }
    
    /**
     * Shows coins alone when gems is zero or less. Otherwise it joins both amounts with " + ",
     * coins first, or gems first for language 17: coins 1200 and gems 5 give the formatted 1200, "
     * + ", then the formatted 5.
     */
    public static void setRewardText(TextLabel target, int coins, int gems) {
        boolean rightToLeftCurrencyOrder = (17 == StringTable.getLanguageId());
        String result;
        if (gems > 0) { 
            if (rightToLeftCurrencyOrder) {
                result = StringTable.formatValue(gems) + " + "
                        + StringTable.formatValue(coins);
            } else {
                result = StringTable.formatValue(coins) + " + "
                        + StringTable.formatValue(gems);
            }
        } else { 
            result = StringTable.formatValue(coins);
        }
        
        target.setTextOnly(result);
    }

    private void updateProgress(final int productionTimeMillis, final int totalProductionTime) {
        // The float cast avoids integer division: 30000 ms out of 120000 gives 25.
        int p = (int) (((float) productionTimeMillis / totalProductionTime) * 100f);        
        getProgressBar(7).setValue(p);
    }
    
    /**
     * Static getter for the layer instance
     */
    public static TimedEventLayer getInstance() {
        return (TimedEventLayer) ScreenManager.getLayer(36);
    }
    
    @Override
    public final Widget setFocusable(boolean isFocusable) {
        return new TimedEventLayer(this);
    }
    
    @Override
    public final void onCommand(int idx) {
        switch (idx) {
        case 13: {
            // Collecting from a visit works only while the building is in QueueWaitState; in any
            // other state only event 33 is tracked.
            if(currentItem.state instanceof QueueWaitState) {  
                getComponent(14).setVisible(false);
                
                currentItem.collectFromVisit();
                Analytics.trackEvent(35);
            } else {
                Analytics.trackEvent(33);
            }            
        } break;
        case 14: {
            ScreenManager2 sc = ScreenManager2.getInstance();
            // Command 14 is passed on to ScreenManager2 as its command 5.
            sc.onCommand(5);
        } break;
        case 15: { //collect
            GameData.refresh();
         
            claimReward();
            
            currentItem.notifyStateChanged(false);
        } break;
        } 
    }
 
    public final void bindItem(CityBuilding bld) {
        currentItem = bld;
        
        getAnimatedSprite(17).setOpacity(85);

        // Label 10 gets the production and random caps, and label 12 gets storage capacity and
        // random xp.
        int collectedCoins = currentItem.getProductionCap();
        int collectedGems = currentItem.getRandomCap();
        
        int potentialCoins = currentItem.getStorageCapacity();
        int potentialGems = currentItem.getRandomXp();

        setRewardText(getTextLabel(10), collectedCoins, collectedGems);
        setRewardText(getTextLabel(12), potentialCoins, potentialGems);
        
        GuiElement[] items = new GuiElement[4];
        items[0] = getAnimatedSprite(11);
        items[1] = getTextLabel(12);
        items[2] = getAnimatedSprite(9);
        items[3] = getTextLabel(10);
        
        // A visitable building shows label 4 and moves elements 1–21, apart from 3 and 4, down by
        // its height; a height of 40 moves element 5 from y 100 to 140. Background image 0 grows
        // by the same amount before the header size is recomputed.
        if (bld.isVisitableBuilding()) { 
            TextLabel sup;
            sup = getTextLabel(4);
            int item_height = sup.getMaxHeight();
            getTextLabel(4).setVisible(true);
            
            // Shift the remaining elements down by the label height
            for (int i = 0; i < 22; ++i) {
                if(i!=0 && i!=4 && i!=3)  
                    getElement(i).bounds.y += (float) item_height;
            }
            
            ImageWidget bcg = getImage(0);
            bcg.setSize(bcg.getFrameX(), item_height + bcg.getFrameY());
            findSizeFromHeader();            
        }
        
        TextLabel coin1Text = getTextLabel(6);
        AnimatedSprite coin1Pic = getAnimatedSprite(11);        
        TextLabel coin2Text = getTextLabel(12);
        AnimatedSprite coin2Pic = getAnimatedSprite(9);
        TextLabel bTxt = getTextLabel(10);
        
        // For language 17, the progress bar flashes and the coin texts and icons are right-aligned
        // within header image 1.
        if(17 == StringTable.getLanguageId()) {
            getProgressBar(7).setFlashing(true);
            
            GuiElement headerElement = getImage(1);
            ScreenManager.alignRight(headerElement.getPosXExact(), headerElement.getWidth(), 
                    coin1Text, coin1Pic, coin2Text, coin2Pic, bTxt);
            
            TextLabel maxProgr = getTextLabel(5);
            maxProgr.shiftAlign();
        } else {                        
            int xPos = (int) coin1Pic.bounds.x;            
            int dif = (int) coin1Pic.bounds.x - xPos;
            
            coin2Pic.bounds.x += dif;
            coin2Text.bounds.x += dif;
            bTxt.bounds.x += dif;
        }        
        // onShow runs at the end so the progress and price match the building just bound.
        this.onShow();
    }     
    
    @Override
    public final void onShow() {
        if (currentItem == null) {
            return;
        }
        
        long fullProductionTime = currentItem.getProductionTime();
        long elapsedSeconds = currentItem.getElapsedSeconds();
        // Progress is the time since startTime in milliseconds over the production time in seconds
        // times 1000.
        this.updateProgress((int)TimeUtil.elapsedSince(currentItem.startTime), (int) fullProductionTime*1000);
            
        // For 3600 production seconds with 3000 elapsed, rem is 600000 ms. That value is converted
        // by Inventory and then encoded.
        long rem = fullProductionTime * 1000L - elapsedSeconds * 1000L;
        if (rem <= 0) {
            remainingTicks = TimeUtil.encode(0);
        } else { 
            remainingTicks = TimeUtil.encode(Inventory.convertRemainingTime((int) rem));
        }
        int priceDiamonds = TimeUtil.decode(remainingTicks);
        // When nothing is left to pay, the finished layout is set up only while button 15 is still
        // visible, so this branch changes the layout once until the button is shown again.
        if (priceDiamonds <= 0) {

            Button2 b = getComponent(15);
            if (b.isVisible()) {
                getTextLabel(16).setVisible(false);
                b.setVisible(false);
                getComponent(14).setVisible(false);
                getElement(17).setVisible(false);
                getTextLabel(8).setStringId(32832);
                getElement(13).setVisible(true);
                if (17 == StringTable.getLanguageId()) {
                    getComponent(13).setValueAt(19, Log2.scaleX(-15));
                }
            }
        } else {
            // While time remains, the price and the time left are refreshed, and the button and
            // element 17 are shown again if the finished branch hid them.
            Button2 b = getComponent(15);             
            b.setText(StringTable.formatValue(TimeUtil.decode(remainingTicks)));
            
            TextLabel bTxt =  getTextLabel(8);
            bTxt.setTextOnly(StringTable.formatDuration(
                    (currentItem.getProductionTime() - currentItem.getElapsedSeconds()) * 1000L));
            
            if(!b.isVisible()) {
                b.setVisible(true);
                getElement(17).setVisible(true);
            }
        }
    }    
    
    /**
     * Clears pending coins and gems and charges nothing if the decoded cost cannot be afforded.
     * Otherwise it works out the seconds saved as |production − elapsed seconds|: production 3600
     * with 3000000 ms elapsed gives 600.
     */
    public final void claimReward() {
        Inventory.setPendingCoins(0);
        Inventory.setPendingGems(0);
        int gemsAdjustment = TimeUtil.decode(remainingTicks);
        if (Inventory.canAfford(gemsAdjustment)) {
            int timeSaverSeconds = Math.abs(currentItem.getProductionTime()-
                    (int) (TimeUtil.elapsedSince(currentItem.startTime) / 1000L));
                                
            int time = currentItem.getProductionTime();
            currentItem.setProductionTime(time);
            
            Analytics.trackEvent(82);
            
            // The collection is reported to AdManager only when an instance exists and it is
            // initialized.
            if(AdManager.getInstance() != null && AdManager.isInitialized()) {
                AdManager.reportCollection(currentItem, timeSaverSeconds);
            }
            
            currentItem.collectFromVisit();
        } else {
            Analytics.trackEvent(33);
        }
    }
    
}
