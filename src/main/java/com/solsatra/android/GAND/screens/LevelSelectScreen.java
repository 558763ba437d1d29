/*
 * Level picker layer. onEnter builds a scrollable list with one toggle item per level of each of
 * 12 worlds, labels each with how many of its variants are owned, then scrolls to the stored world
 * and level. onShow runs only while BuildingScreen is active and not in auto mode. It reads the
 * page the list rests on, and if that is a different world or level, animates the item, stores the
 * new indices and passes them to BuildingScreen.setSelection. The list is the scroll pane at index
 * 2.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.ShopManager;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.StringTable;
public final class LevelSelectScreen extends GUILayer {
	
    /**
     * World (row) and level (column) of the current pick; onShow updates them from the list page
     * and onEnter scrolls to them.
     */
    int levelIndex;
    int worldIndex;
    
    /**
     * List position last passed to selectIndex; -1 before the first call.
     */
    private int selectedIndex = -1;

    // ---------------------------------------------

	LevelSelectScreen(int layoutId, short[][] content) {
		super(layoutId, content);
	}
	
    public static LevelSelectScreen getInstance() {
    	return (LevelSelectScreen) ScreenManager.getLayer(157);
    }    

    private ScrollPane getListWidget() {
    	// Null while the layer is inactive. refreshSelection, selectIndex, onEnter and onShow call
    	// it without a check, so they require an active layer.
    	return isActive() ? getScroll(2) : null;
    }

    private void refreshSelection() {

    	int pageIndex = getListWidget().getPageIndex();

    	ListContainer levelItems = getLevelList();
    	
    	// Exactly the item whose position equals the current page is checked and all others
    	// unchecked, which relies on one item per page.
    	for (int i = 0; i < levelItems.items.size(); i++)
    		((ToggleItem) levelItems.getLayer(i)).setChecked(i == pageIndex);
    	
    }
    
	public final ListContainer getLevelList() {
    	return isActive() ? (ListContainer) (getScroll(2).content) : null;
	}
	
	public final void setListEnabled(boolean enabled) {
		
		 if (isActive()) getListWidget().suspended = !enabled;
	}
	
	public final boolean selectIndex(int selectedIndex) {
		
		// The scroll below happens even when the index is unchanged; the return value only reports
		// whether it changed.
		boolean selChanged = selectedIndex != this.selectedIndex;
		
		this.selectedIndex = selectedIndex;
		
		getListWidget().scrollToPage(selectedIndex);
		
		return selChanged;
	}
    
    @Override
	public final void onEnter() {

		// Width scale against the base layout; for example, 1440 / 720 = 2.0, which moves the
		// layer down by twice the cutout inset.
		float dpi			= (float) GLLib.getScreenWidth() / AppPaths.getBaseWidth();
		
		LevelSelectScreen layer	= LevelSelectScreen.getInstance();
		layer.bounds.y	+= dpi * AppPaths.cutoutInset;

    	ListContainer list = new ListContainer(1);
    	
    	boolean zebra;

    	for (int i = 0; i < 12; i++) {
    		
    		int levelCount = CharacterDefinitions.getLevelCount(i);
    		
    		for (int j = 0; j < levelCount; j++) {

    			ToggleItem item = (ToggleItem) ((ToggleItem) ScreenManager.getLayer(155)).setFocusable(true);
    			
    			// Items of worlds 1 and 3 are marked selected, and only those show a price label
    			// of column + 2; for example, column 0 shows 2.
    			zebra = i == 1 || i == 3;
    			
    			item.cellRow	= i;
    			item.cellCol	= j;
    			item.selected	= zebra;    			
    			
    			// The world's mapped id is written into value slots 7 and 9 of component 2.
    			item.getComponent(2).setValueAt(7, CharacterDefinitions.getMappedId(item.cellRow));
    			item.getComponent(2).setValueAt(9, CharacterDefinitions.getMappedId(item.cellRow));

    			if (item.selected) {
    				TextLabel levelPrice = item.getLabel(3);
    				levelPrice.setIntText(item.cellCol + 2);
    				levelPrice.setVisible(true);
    			} 			
    			
    			int variantCount	= CharacterDefinitions.countVariants(item.cellRow, item.cellCol);
    			int boughtCount		= 0;
    			
    	    	// A variant counts once if it is owned in shop category 1 or is present in the
    	    	// current city. For example, 3 variants with one owned gives formatCount(1, 3,
    	    	// ...).
    	    	for (int k = 0; k < variantCount; k++) {
    	    		
    	    		int itemId = CharacterDefinitions.findIndex(item.cellRow, item.cellCol, k);
    	    		
    	    		// either owned in the shop or present in the current city
    	    		if (ShopManager.isOwned(1, ShopManager.findIndexByItemId(1, itemId)) ||
    	    			CityManager.getCurrentCity().findEntry(itemId) != null) {
    	    			boughtCount++;
    	    		}
    	    	}
    			
    			item.getLabel(4).setTextOnly(CatalogHolder.formatCount(boughtCount, variantCount, 17 == StringTable.getLanguage()));
    			
    			list.addChild(item);
    		}
    	}		
    	
       	getSprite(1).bounds.x = GLLib.getScreenWidth() / 2;
    	
    	// The item size is set before the content is attached.
    	getListWidget().setItemSize(list.totalWidth, list.totalHeight);
    	getListWidget().setContent(1, list);
    	
    	// indexOf turns the stored world and level into a flat list position. refreshSelection
    	// then checks the item on the page the list now shows.
    	selectIndex(CharacterDefinitions.indexOf(worldIndex, levelIndex));
    	
    	refreshSelection();
	}	
    
    @Override
    public final void onShow() {
    	
    	if (BuildingScreen.getInstance().isActive() && !BuildingScreen.getInstance().autoMode) {
    		
    		// Nothing happens while the list is between pages.
    		if (getListWidget().isOnPage()) {
    	    	int pageIndex = getListWidget().getPageIndex();
    	    	
    	    	ToggleItem item = (ToggleItem) getLevelList().getLayer(pageIndex);
    	    	
    	    	if (item.cellRow != worldIndex || item.cellCol != levelIndex) {
		    		Analytics.track(115);
					// Chains scaleTo 80 with scaleFrom 100 on component 2's scale of the newly
					// reached item.
					Tweener.scaleTo(item.getComponent(2).scale, new Vec2(80.0F, 80.0F), 0, 80.0F, 0.0F, null).then(
							Tweener.scaleFrom(item.getComponent(2).scale, new Vec2(100.0F, 100.0F), 8, 250.0F, 0.0F, null)
					);    	    			
		    		worldIndex = item.cellRow;
		    		levelIndex = item.cellCol;
		    		
		    		BuildingScreen.getInstance().setSelection(worldIndex, levelIndex, -1);
		    	}
    	    	
    	        refreshSelection();
    		}
    	}
    	
    }

	@Override
	public final void refreshContent() {
		// Refreshing rebuilds the whole list through onEnter.
		onEnter();
	}    

}
