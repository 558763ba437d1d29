/*
 * Upgrade panel for one city building. layoutItems stores the building, fills three tier rows with
 * its production, reward and build cost, and sets per-tier states, locks and visibility. Below
 * tier 2 it also shows either the level required for the next tier or the upgrade cost. Command 36
 * later upgrades the stored building and sends quest command 113, so layoutItems must run first.
 * For language 17 the rows are repositioned with ScreenManager.alignRight.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.balance.StringTable;
/**
 * Basic Upgrade menu.
 */
public final class UpgradeScreen extends GUILayer {
	
    /**
     * Digit width used to size the cost field, scaled once when the class loads.
     */
    private static int itemSpacing = Log2.scaledPx(10);   
    
    /**
     * Building passed to the last layoutItems call, null before it; onCommand 36 dereferences it.
     */
    private CityBuilding selectedItem = null;

    // ---------------------------------------------

    UpgradeScreen(int layoutId, short[][] content) {
		super(layoutId, content);
	}
	private UpgradeScreen(UpgradeScreen other) {
		super(other, true);
	}    
    
    public static UpgradeScreen getInstance() {
    	return (UpgradeScreen) ScreenManager.getLayer(41);
    }
    
    public final void layoutItems(CityBuilding item) {

		selectedItem = item;
		
		int currentTier	= TimeUtil.getTier(item.levelIndex);
		
		// Tiers 0 and 1 show next-tier info; tier 2 shows none.
		boolean showInfo = currentTier < 2;
		
    	getLabel(41).setTextOnly("1");
    	getLabel(42).setTextOnly("2");
    	getLabel(43).setTextOnly("3");
    	
		String upgradeName = StringTable.formatNumber(item.getProduction(0));
		String upgradeDesc = StringTable.formatNumber(item.getRewardAmount(0));
		String upgradeAnim = StringTable.formatNumber(item.getBuildCost(0));
		
		// Value 3 goes to the row matching the current tier and 2 to the others. For example, tier
		// 1 gives rows 1, 2, 3 the states 2, 3, 2.
		int tier1State = currentTier == 0 ? 3 : 2;
		
		getLabel(6).setTextOnly(upgradeName);
    	getLabel(8).setTextOnly(upgradeDesc);
    	getLabel(10).setTextOnly(upgradeAnim);
		getLabel(6).setValueAt(9, tier1State);
		getLabel(8).setValueAt(9, tier1State);
		getLabel(10).setValueAt(9, tier1State);
    		
		upgradeName = "" + StringTable.formatNumber(item.getProduction(1));
		upgradeDesc	= "" + StringTable.formatNumber(item.getRewardAmount(1));
		upgradeAnim	= "" + StringTable.formatNumber(item.getBuildCost(1));
		
		int tier2State = currentTier == 1 ? 3 : 2;
		
		getLabel(16).setTextOnly(upgradeName);
    	getLabel(18).setTextOnly(upgradeDesc);
    	getLabel(20).setTextOnly(upgradeAnim);
		getLabel(16).setValueAt(9, tier2State);
		getLabel(18).setValueAt(9, tier2State);
		getLabel(20).setValueAt(9, tier2State);
    		
		upgradeName	= "" + StringTable.formatNumber(item.getProduction(2));
		upgradeDesc	= "" + StringTable.formatNumber(item.getRewardAmount(2));
		upgradeAnim	= "" + StringTable.formatNumber(item.getBuildCost(2));
	
		int tier3State = currentTier == 2 ? 3 : 2;
		
    	getLabel(22).setTextOnly(upgradeName);
    	getLabel(24).setTextOnly(upgradeDesc);
    	getLabel(26).setTextOnly(upgradeAnim);
		getLabel(22).setValueAt(9, tier3State);
		getLabel(24).setValueAt(9, tier3State);
		getLabel(26).setValueAt(9, tier3State);

		// Tier 0 locks both sprite 29 and sprite 31. Tier 1 unlocks 29 but keeps 31 locked, and
		// tier 2 unlocks both.
		getSprite(29).setLocked(currentTier <= 0);
		getSprite(31).setLocked(currentTier < 2);
		getLabel(13).setVisible(currentTier < 2);
		// All info elements are hidden first, so a later tier change leaves no stale ones;
		// showInfo then reveals either the level notice or the cost group.
		getElement(14).setVisible(false);
		getElement(36).setVisible(false);
		getElement(40).setVisible(false);
		getElement(13).setVisible(false);
		
		if (showInfo) {
			
			int gatedLevel = 0;
			
			// The next tier's gate comes from getMisc for tier 1 and getLast for tier 2.
			if (currentTier + 1 == 1) {
				gatedLevel = BuildingTable.getMisc(item.category, item.buildingId);
			}
			else if (currentTier + 1 == 2) {
				gatedLevel = BuildingTable.getLast(item.category, item.buildingId);
			}
			
			Log2.log("level " + currentTier + "," + LevelManager.getNextLevel() + "," + gatedLevel);
			
			// For example, next level 5 with gatedLevel 8 shows the message formatted with 8; at
			// level 8 or above the upgrade cost is shown instead.
			if (LevelManager.getNextLevel() < gatedLevel) {
				
				getLabel(14).setTextOnly(StringTable.getFormat(32918).withArg(gatedLevel).build());
				getElement(14).setVisible(true);
				
			}
			else {
				
				getComponent(36).setText(StringTable.formatNumber(item.getUpgradeCost(0)));
				getElement(36).setVisible(true);
				
				getElement(40).setVisible(true);
				getElement(13).setVisible(true);
				
				// The x of the cost is recorded before centerPair moves it, so the shift below can
				// be measured.
				int prevX = getComponent(36).getX();
				ScreenManager.centerPair(getLabel(13), getComponent(36), getSprite(29).getXPos(), 17 == StringTable.getLanguage(), 10);
				int newX = getComponent(36).getX();
				
				// Shift sprite 40 by as much as the text moved
				getSprite(40).setPosX(getSprite(40).getX() + (newX - prevX));

			}
		}
		
		getSprite(30).setVisible(currentTier <= 0);
		getSprite(32).setVisible(currentTier < 2);		
		
		int reward = item.getUpgradeCost(0);
		int rewardWidth = 0;
		// Counts the decimal digits of the cost; for example, 1250 gives 4, and a cost of 0 or
		// less gives 0.
		while (reward > 0) {
			reward /= 10;
			rewardWidth += 1;
		}
		// Value 18 gets half the width of the digits, e.g. 4 * 10 / 2 = 20 at scale 1.
		getComponent(36).setValueAt(18, rewardWidth * itemSpacing / 2);
		
		if (17 == StringTable.getLanguage()) {

			AnimatedSprite spr41 = getSprite(28);
			AnimatedSprite spr32 = getSprite(32);
			TextLabel lab41 = getLabel(41);
			ImageWidget blackbkg = getImage(0);
			
			// Rows are aligned against the background: its y minus 10 scaled pixels and its width
			// minus 20 scaled pixels.
			ScreenManager.alignRight(
					blackbkg.bounds.y 	- Log2.scaledPx(10),
					blackbkg.getWidth()		- Log2.scaledPx(20),
					
					lab41, spr41,
					getLabel(42), getSprite(29),
					getSprite(30), getLabel(43),
					getSprite(31), spr32);
			
			// Sprites 28, 29 and 31 are lifted 4 pixels after the alignment.
			getSprite(28).bounds.y -= 4;
			getSprite(29).bounds.y -= 4;
			getSprite(31).bounds.y -= 4;
						
			ScreenManager.alignRight(blackbkg.bounds.y 	- Log2.scaledPx(10),
									 blackbkg.getWidth() - Log2.scaledPx(20),
			     					 getSprite(5),	getLabel(6),
			     					 getSprite(15),	getLabel(16),
			     					 getSprite(21),	getLabel(22));
			
			ScreenManager.alignRight(blackbkg.bounds.y 	- Log2.scaledPx(10),
					 blackbkg.getWidth() - Log2.scaledPx(20),
			     					 getSprite(7),	getLabel(8),
			     					 getSprite(17),	getLabel(18),
			     					 getSprite(23),	getLabel(24));
			
			ScreenManager.alignRight(blackbkg.bounds.y 	- Log2.scaledPx(10),
					 blackbkg.getWidth() - Log2.scaledPx(20),
			     					 getSprite(9),	getLabel(10),
			     					 getSprite(19),	getLabel(20),
			     					 getSprite(25),	getLabel(26));			
		}

	
	}
    
    @Override
	public final Widget setFocusable(boolean active) {
		// The argument is ignored; the call returns a new panel built through the copy
		// constructor.
		return new UpgradeScreen(this);
	}     
    
    @Override
	public final void onShow() {
	}

	@Override
	public final void onCommand(int command) {
    	
        if (command == -1) {
        	return;
        }
        else if (command == 36) {
        	
        	selectedItem.tryUpgrade();

    	    // Quest command 113 is sent after every upgrade attempt, with all other arguments -1.
    	    CatalogHolder.questManager.sendCommand(113, -1, -1, -1, -1);
        }
    }
    
}
