/*
 * Builds the scrollable achievement list and takes it down again. refreshList activates the layer,
 * offsets sprite 3 and the scroll pane and bar by the screen margins, hides the quick HUD, and
 * then fills layer 125 through populateElement. populateElement writes one block of 20 elements
 * per entry, starting at pos * 20. onCommand(7), reached by key code -1, removes the same margin
 * offsets and brings back either the visit HUD or the quick HUD. The wasActive and marginY fields
 * carry state from opening to closing, so refreshList must run before command 7 for the HUD
 * restore to use a real saved value.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.data.GameData;
import com.solsatra.android.GAND.balance.StringTable;
public final class AchievementListLayer extends GUILayer {

    /**
     * Quick HUD active state saved by refreshList and handed back on command 7; it stays false
     * until the first refresh.
     */
    private boolean wasActive = false;
    /**
     * Only refreshList reads this, to widen the source of sprite 3; the vertical margin is also
     * used for the scroll pane.
     */
    private int marginX = 0;
    private int marginY = 0;
    
    AchievementListLayer(int id, short[][] layerContent) {
        super(id, layerContent);
        
        // Half of the difference between the screen size and the 1280x720 layout
        marginX = GLLib.getScreenWidth() - 1280 >> 1;
        // Minus binds tighter than the shift, so a height of 800 gives (800 - 720) >> 1 = 40. A
        // smaller screen gives a negative margin: a height of 600 gives -60.
        marginY = GLLib.getScreenHeight() - 720 >> 1;
    }

    /**
     * Static getter for the layer instance
     */
    public static AchievementListLayer getInstance() {
        // Throws ClassCastException if layer 135 is registered as another GUILayer type.
        return (AchievementListLayer) ScreenManager.getLayer(135);
    }

    @Override
    public final boolean onKeyEvent(int keyCode, int... args) {
        // Key -1 closes the list through command 7 and is consumed. Key 3 is consumed with no
        // action, and every other key returns false so the caller can pass it on.
        boolean result = true;
        if (keyCode == -1) {
            // process command specific for the key press
            onCommand(7);
        } else if (keyCode != 3) {
            result = false;
        }
        return result;
    }

    @Override
    public final void onCommand(int idx) {
        Log2.log("GUILayer_AchievementListContainer");
        // Only command 7 does anything; any other id is logged and then ignored.
        switch (idx) {
        case 7: {
            Analytics.trackEvent(28);
            
            activateLayer(false);
            
            ScrollPane scrollPane = getScrollPane(5);
            // The subtraction of marginY must mirror the addition in refreshList; if either side
            // changes alone, the pane drifts by marginY on every open and close.
            scrollPane.setValueAt(8, scrollPane.getDefaultValue(8) - marginY);
            
            // The scroll bar is reset from the pane's default value as well, so bar and pane match
            // the values refreshList gave them.
            getScrollBar(8).setValueAt(7, scrollPane.getDefaultValue(8) - marginY);
            
            scrollPane.setViewHeight(scrollPane.getDefaultValue(8) - marginY);
            
            // When visiting, the visit HUD is shown and wasActive is not used; otherwise the quick
            // HUD gets back the state saved in refreshList.
            if (TycoonGameState.isVisiting()) {
                VisitFriendHudLayer.getInstance();
                VisitFriendHudLayer.show();
            } else {
                QuickHud.getInstance().setActiveRaw(wasActive);
            }
        }break;
        }
    }

    /**
     * Writes entry pos into layer 125 at element indexes pos * 20 + offset; for pos 3 the title
     * label is 67 and the button is 68. isRightToLeft only matters for language 17.
     */
    public final void populateElement(int pos, boolean isRightToLeft)
    {
        int startIdx = pos * 20;
        GUILayer achievement = ScreenManager.getLayer(125);
        
        int real_idx    = TaskTracker.get().indexOfActive(pos);
        int repsCnt     = TaskTracker.get().countEntries(pos);
        int jCoins      = TaskTracker.get().getEntryField(pos, 4);
        int jCoinsNext  = TaskTracker.get().getEntryField(pos, 5);
        
        AnimatedSprite graphic = achievement.getAnimatedSprite(startIdx+1);
        // The sprite value is tied to the entry position: entry 0 gets 78 and entry 5 gets 83.
        graphic.setValueAt(7, pos + 78);
        
        TextLabel rewText = achievement.getTextLabel(startIdx+11);
        rewText.setTextOnly(StringTable.getText(28684));
        
        AnimatedSprite coinsIcon = achievement.getAnimatedSprite(startIdx+9);
        coinsIcon.setOpacity(80);
        
        TextLabel cardComplete = achievement.getTextLabel(startIdx+13);
        // A positive field 4 is shown with icon value 178; otherwise field 5 is shown with icon
        // 177. For example, jCoins 0 and jCoinsNext 500 shows 500 with icon 177.
        if(jCoins > 0) {           
            cardComplete.setTextOnly(""+StringTable.formatValue(jCoins));
            coinsIcon.setValueAt(7, 178);
        } else {
            cardComplete.setTextOnly(""+StringTable.formatValue(jCoinsNext));
            coinsIcon.setValueAt(7, 177);
        }
        
        TextLabel cardTitle = achievement.getTextLabel(startIdx+7);
        // Title and description come from two string ranges keyed by real_idx: real_idx 2 gives
        // string 40962 and string 40991.
        cardTitle.setTextOnly(StringTable.getText(40960+real_idx));
          
        TextLabel cardInfo = achievement.getTextLabel(startIdx+10);
        cardInfo.setTextOnly(StringTable.getText(real_idx+40989));
        
        int level = TaskTracker.get().getLevelOf(pos);
        int numberOfRepeats = TaskTracker.get().getTargetOf(pos);
        TextLabel levelGoal = achievement.getTextLabel(startIdx+12);
        // The last argument is true only when the language id is 17.
        levelGoal.setTextOnly(CatalogHolder.formatPrice(level, numberOfRepeats, 17 == StringTable.getLanguageId()));
        
        rewText.getX();
        cardInfo.getX();
        
        boolean isHidden;
        // A single-tier entry hides all three star sprites, their overlays and their number
        // labels, and reads only status slot 0. Status 3 hides the button and the reward, and
        // status 1 enables the button. Sprite +5 is shown exactly when the button is hidden.
        if (repsCnt == 1) {                      
            achievement.getAnimatedSprite(startIdx+2).setVisible(false); // back star
            achievement.getAnimatedSprite(startIdx+17).setVisible(false); // back star
            achievement.getTextLabel(startIdx+16).setVisible(false);          
            
            achievement.getAnimatedSprite(startIdx+3).setVisible(false); // middle  star
            achievement.getAnimatedSprite(startIdx+18).setVisible(false); // middle  star
            achievement.getTextLabel(startIdx+15).setVisible(false);
            
            achievement.getAnimatedSprite(startIdx+4).setVisible(false); // front star
            achievement.getAnimatedSprite(startIdx+19).setVisible(false); // front star
            achievement.getTextLabel(startIdx+14).setVisible(false);
        
            int isFinished = TaskTracker.get().findEntryValue(pos, 0);            
            isHidden = (isFinished == 3);
            //button
            achievement.getComponent(startIdx+8).setVisible(!isHidden);
            achievement.getComponent(startIdx+8).setEnabled((TaskTracker.get().findEntryValue(pos, 0) == 1));
            
            boolean buttonHidden = !achievement.getComponent(startIdx+8).isVisible();
            achievement.getAnimatedSprite(startIdx+5).setVisible(buttonHidden);
        } else {           
            achievement.getAnimatedSprite(startIdx+2).setVisible(true); // back star
            
            AnimatedSprite first = achievement.getAnimatedSprite(startIdx+2); // back star
            AnimatedSprite second = achievement.getAnimatedSprite(startIdx+3); // middle  star
            AnimatedSprite third = achievement.getAnimatedSprite(startIdx+4); // front star
            AnimatedSprite[] stars = {first, second, third};
            
            AnimatedSprite firstStar = achievement.getAnimatedSprite(startIdx+17); // back star
            AnimatedSprite secondStar = achievement.getAnimatedSprite(startIdx+18); // middle  star
            AnimatedSprite thirdStar = achievement.getAnimatedSprite(startIdx+19); // front star
            AnimatedSprite[] starText = {firstStar, secondStar, thirdStar};  
            
            // The labels are listed from +16 down to +14, so index 0 pairs label +16 with the back
            // star +2 and overlay +17.
            TextLabel first2 = achievement.getTextLabel(startIdx+16);  
            TextLabel second2 = achievement.getTextLabel(startIdx+15);  
            TextLabel third2 = achievement.getTextLabel(startIdx+14);  
            TextLabel[] textStar = {first2, second2, third2};
            
            boolean isEnabled = false;
            for(int i=0; i<3; ++i) {
                int starValue = TaskTracker.get().findEntryValue(pos, i);
                textStar[i].setTextOnly(""+(i+1));
                
                // Statuses 2 and 3 both get format arg 2 and a visible overlay; any other status
                // gets arg 3 and no overlay. A star is locked unless its status is 0 or 1.
                int textHighlight = (starValue == 3 || starValue == 2) ? 2 : 3; 
                textStar[i].setFormatArg(textHighlight);
                    
                boolean isStarVisible = (starValue == 3 || starValue == 2);
                starText[i].setVisible(isStarVisible);
                    
                boolean isStarLocked = (starValue != 1 && starValue != 0);
                stars[i].setLocked(isStarLocked);
                
                // Status 2 dims the overlay (value 35, opacity 60). Status 1 shows it in full
                // (value 221) and marks the claim button as enabled, so one claimable tier is
                // enough to enable it.
                if(starValue == 2) {
                    starText[i].setFrame(1);
                    starText[i].setValueAt(7, 35);
                    starText[i].setOpacity(60);
                } else if(starValue == 1) {
                    starText[i].setFrame(1);
                    starText[i].setValueAt(7, 221);
                    starText[i].setOpacity(100);
                    isEnabled = true;
                }
                
                // For i = 0 this swaps the x positions of the back and front groups; for i = 1 it
                // swaps the middle group with itself. A swap undoes itself, so every call made
                // with true flips the order again.
                if(17 == StringTable.getLanguageId() && i<2 && isRightToLeft) {
                    int posTarget = 2-i;
                    int nStarX = stars[i].getX();
                    stars[i].setPosX(stars[posTarget].getX());
                    stars[posTarget].setPosX(nStarX);
                    
                    int starX = starText[i].getX();
                    starText[i].setPosX(starText[posTarget].getX());
                    starText[posTarget].setPosX(starX);
                    
                    int txtX = textStar[i].getX();
                    textStar[i].setPosX(textStar[posTarget].getX());
                    textStar[posTarget].setPosX(txtX);
                }
            }
            
            // Only the third tier reaching status 3 counts as finished; that hides the button and
            // the reward fields.
            int isFinished = TaskTracker.get().findEntryValue(pos, 2);            
            
            isHidden = (isFinished == 3);
            achievement.getComponent(startIdx+8).setVisible(!isHidden);            
            achievement.getComponent(startIdx+8).setEnabled(isEnabled);
            // The button is locked exactly when no tier has status 1.
            achievement.getComponent(startIdx+8).setLocked(!isEnabled);            
            
            boolean buttonHidden = !achievement.getComponent(startIdx+8).isVisible();
            achievement.getAnimatedSprite(startIdx+5).setVisible(buttonHidden); 
        }
              
        // isHidden comes from whichever branch ran, so a finished entry hides its reward, amount,
        // icon and level goal in both layouts.
        rewText.setVisible(!isHidden);
        cardComplete.setVisible(!isHidden);        
        coinsIcon.setVisible(!isHidden);
        levelGoal.setVisible(!isHidden);
    }
    
    @Override
    public final void onEnter() {
        setFlag2(true);
    }
    
    @Override
    public final void onHide() { }
    
    /**
     * The margins are applied before the content is built, and the HUD state is saved before the
     * HUD is hidden, so that command 7 can reverse both steps.
     */
    public final void refreshList() {
        activateLayer(true);
        AnimatedSprite tmp = AchievementListLayer.getInstance().getAnimatedSprite(3);
        
        tmp.setSrcHeight(tmp.getSrcY() + marginY);
        tmp.setSrcWidth(tmp.getSrcX() + marginX);
        
        ScrollPane scrollPane = getScrollPane(5);        
        scrollPane.setValueAt(8, scrollPane.getDefaultValue(8)+marginY);
        
        getScrollBar(8).setValueAt(7, scrollPane.getDefaultValue(8)+marginY);
        
        scrollPane.setViewHeight(scrollPane.getDefaultValue(8)+marginY);
        
        // The saved value is what command 7 passes back to the quick HUD when the player is not
        // visiting.
        this.wasActive = QuickHud.getInstance().isActive();
        if (wasActive) QuickHud.getInstance().setActiveRaw(false);
        
        TaskTracker tracker = TaskTracker.get();
        GameData.refresh();
        // The entries in SIZE_IDS are left out of the list: 30 groups and 3 size ids give 27 rows.
        int count = (tracker.groupCount-TaskTracker.SIZE_IDS.length); 

        Log2.log("GUILayer_FriendListContainer: Creating a new Scroll showing "+count + " achievements");        
        scrollPane = getScrollPane(5);
        scrollPane.setValueAt(10, 183);
                
        GUILayer lScreen = ScreenManager.getLayer(125);
        // Layer 125 is reset and then handed to setContent before populateElement writes into its
        // elements.
        lScreen.reset();
        
        scrollPane.setContent(count, ScreenManager.getLayer(125));
                
        (scrollPane.scrollBar = getScrollBar(8)).setVisible(false);
                
        // idx steps by 20, so it always equals the startIdx that populateElement used for row i.
        int idx = 0;
        
        for (int i = 0; i < count; ++i) {
            populateElement(i, true);
            
            // For language 17, rows whose front-star overlay (+19) is visible get the reward
            // label, coin icon and amount right-aligned. The span runs from the reward's x to the
            // amount's right edge: reward at 100 and amount at 300 with max width 80 gives a width
            // of 280.
            if ((17 == StringTable.getLanguageId()) && lScreen.getAnimatedSprite(idx+19).isVisible()) {
                
                TextLabel tLabel = lScreen.getTextLabel(idx+13);
                TextLabel reward = lScreen.getTextLabel(idx+11);
                int xPos = reward.getX();
                int width = tLabel.getX() + tLabel.getMaxWidth() - reward.getX();
                GuiElement[] items = {reward, lScreen.getAnimatedSprite(idx+9), tLabel};                  
                    
                ScreenManager.alignRight(xPos, width, items);
            }
            idx+=20;
        }  
        
        DmkOnline.refreshFriends();
    }
    
    @Override
    public final void refreshContent() {
        // The layer is reset before the list is rebuilt, so the rebuild starts from the layer's
        // reset element state.
        reset();
        refreshList();
    }
    
}
