/*
 * Shows details for either a character or a vehicle building on layer 29. showItem and showVehicle
 * store their target, set showingItem, activate the layer and show widgets 3 and 4. onEnter then
 * renders the branch that showingItem selects. onHide releases the character's holdPosition. The
 * back key maps to command 13, which closes the layer.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.data.BuildingTable;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;

import com.solsatra.android.GAND.balance.StringTable;
public final class ItemInfoScreen extends GUILayer
{
	/**
	 * showingItem decides whether item or vehicle is read. The other field keeps whatever it held
	 * before.
	 */
	private Pedestrian item;
	private CityBuilding vehicle;
	/**
	 * Written before activateLayer, so onEnter and onHide see the current mode.
	 */
	private boolean showingItem;

	ItemInfoScreen(int subtypeId, short[][] modules)
	{
		super(subtypeId, modules);
	}

	public static ItemInfoScreen getInstance(){
		return (ItemInfoScreen) ScreenManager.getLayer(29);
	}

	@Override
	public final boolean onKeyEvent(int keyCode, int... vector) {
		if (keyCode == -1) {
			onCommand(13);
			return true;
		}
		return false;
	}

	@Override
	public final void onCommand(int commandId)
	{
		switch (commandId) {
		case 13:
			Analytics.logEvent(31);
			activateLayer(false);
			break;
		}
	}

	@Override
	public final void onCommandExtra(int commandId)
	{
	}
	
	/**
	 * Shows the info dialog for a character.
	 */
	public final void showItem(Pedestrian item)
	{
		showingItem = true;
		this.item = item;
		activateLayer(true);
		getWidget(4).setVisible(true);
		getWidget(3).setVisible(true);
	}
	
	@Override
	public final void onEnter()
	{
		setFlag2(true);
		setFlag64(true);
		setFlag128(true);
		Analytics.trackScreen(0, true);
		if(showingItem)
		{
			// Same level format 93 that CharUnlockScreen uses.
			getLabel(9).setTextOnly(StringTable.getFormat(93).withArg(TimeUtil.toDisplayValue(item.level)).build());
			final int typeId = item.characterType;
			final AnimatedSprite a1 = getSprite(11);
			a1.paletteId = 0;
			a1.setFrame(CharacterDefinitions.getHeight(typeId));
			a1.setValueAt(8, CharacterDefinitions.getOffsetX(typeId));
			a1.setAnimation(CharacterDefinitions.getOffsetX(typeId), -1);
			getPanel(14).getRectOnGui(Log2.screenRect, 0, 0);
			a1.fitToRect(Log2.screenRect, true, true, true, -1);
			getLabel(15).setTextOnly(CharacterDefinitions.getName(typeId));
			// Types 10 and 11 get opacity 85, and types 19 and 23 get 75. Other types do not set
			// opacity here.
			switch (item.characterType) {
				case 10:
				case 11:
					a1.setOpacity(85);
					break;
				case 19:
				case 23:
					a1.setOpacity(75);
					break;
			}
			// setup character background
			final AnimatedSprite charBottom = getSprite(10);
			charBottom.paletteId = 8;
			charBottom.setValueAt(6, 5);
			charBottom.setValueAt(7, typeId + 3);
			// sync background with character
			charBottom.setPosition((int) a1.bounds.x, (int) a1.bounds.y);
			charBottom.setScale(a1.scale);
			charBottom.setVisible(true);
			// setup character category indicator
			final AnimatedSprite ctgSprite = getSprite(6);
			final int ctg = CharacterDefinitions.getType(typeId);
			ctgSprite.setValueAt(7, CharacterDefinitions.getMappedId(ctg));
			if (ctg == 1
			|| ctg == 3) {
				final TextLabel groupLabel = getLabel(7);
				groupLabel.setTextOnly("2");
				groupLabel.setVisible(true);
			}
			ctgSprite.setVisible(true);
		}
		else
		{
			getLabel(9).setTextOnly(StringTable.getFormat(93).withArg(TimeUtil.toDisplayValue(vehicle.levelIndex) + 1).build());
			final AnimatedSprite a1 = getSprite(11);
			a1.paletteId = 3;
			int familyIndex = vehicle.buildingId;
			// Both table lookups use row 0 and the vehicle's buildingId.
			a1.setValueAt(6, BuildingTable.getState(0, familyIndex));
			a1.setValueAt(7, BuildingTable.getCategoryIndex(0, familyIndex));
			a1.setAnimation(-1, 0);
			// The value is (sprite 5 width − 50) / sprite 11 width × 100, truncated. Widths 250
			// and 400 give 200 / 400 × 100 = 50.
			a1.setOpacity((int) (((getSprite(5).getWidth() - 50.0f) / a1.getWidth()) * 100.0f));
			getPanel(14).getRectOnGui(Log2.screenRect, 0, 0);
			a1.fitToRect(Log2.screenRect, true, true, true, 0);
			getLabel(15).setTextOnly(vehicle.getDisplayName());
			// Hides the character-only widgets: label 12, backdrop sprite 10 and category sprite
			// 6.
			getLabel(12).setVisible(false);
			getSprite(10).setVisible(false);
			getSprite(6).setVisible(false);
		}
	}
	
	@Override
	public final void onShow()
	{
	}

	@Override
	public final void onResume()
	{
	}
	
	@Override
	public final void onHide()
	{
		// Only a shown character is released. Vehicles have no hold to clear.
		if (showingItem) {
			item.holdPosition = false;
		}
	}

	public final void showVehicle(CityBuilding vehicleArg)
	{
		this.showingItem = false;
		this.vehicle = vehicleArg;
		activateLayer(true);
		getWidget(4).setVisible(true);
		getWidget(3).setVisible(true);
	}
}
