/*
 * Shows a newly unlocked character on layer 28. showItem stores the pedestrian and activates the
 * layer. onEnter, which reads that pedestrian, fills the name, level and sprites, chooses which of
 * buttons 14, 15 and 16 to show, and may open a PopupDialog. Commands 14, 15 and 16 (the back key
 * maps to 14) dismiss any open dialog and then call finishUnlock, which closes the layer and
 * reports the unlock. refreshContent resets the layer and runs onEnter again.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.BundlesManager;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.city.UnitBrain;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.social.EventKeys;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.util.dialog.DialogContent;
import com.solsatra.android.GAND.util.dialog.DialogManager;
import com.solsatra.android.GAND.util.dialog.PopupDialog;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
/**
 * Displays the animation of an unlocked character.
 */
public final class CharUnlockScreen extends GUILayer
{
	/**
	 * Set by showItem and not cleared afterwards. onEnter and the command handlers dereference it.
	 */
	private Pedestrian item;
	/**
	 * Non-null only from the point onEnter opens a dialog until command 14, 15 or 16 dismisses it.
	 */
	private PopupDialog dialog;

	CharUnlockScreen(int subtypeId, short[][] modules) {
		super(subtypeId, modules);
	}
	
	/**
	 * The layer is deactivated first, then the unlock is tracked, the profile synced, and the
	 * reward reported under the character type as a decimal string.
	 */
	private void finishUnlock() {
		activateLayer(false);
		Log2.track("char unlock");
		DmkOnline.syncProfile();
		BundlesManager.onRewardPurchased(EventKeys.CHAR_UNLOCKED, String.valueOf(item.characterType));
	}

	public static CharUnlockScreen getInstance() {
		return (CharUnlockScreen) ScreenManager.getLayer(28);
	}

	@Override
	public final boolean onKeyEvent(int keyCode, int... vector) {
		// Key code -1 is handled as the close command 14 and consumed. Every other key passes
		// through.
		if (keyCode == -1) {
			onCommand(14);
			return true;
		}
		return false;
	}

	@Override
	public final void onCommand(int commandId) {
		switch (commandId) {
			case 14: {
				Analytics.logEvent(31);
				CollectionScreen cs = CollectionScreen.getCollectionComplete();
				// A character that is neither unlockable nor waiting on a family unlock triggers a
				// city rebuild. Otherwise the collection screen takes over the item.
				if (!cs.isUnlockable(item)
				&& !cs.needsFamilyUnlock(item)) {
					CityManager.getCurrentCity().cityLoaded = false;
					UnitBrain.buildWeights();
					CityManager.getCurrentCity();
					com.solsatra.android.GAND.city.CityManager.refreshBuildings();
					int typeId = item.characterType;
					GameEvents.isSupported();
				} else {
					CollectionScreen.getCollectionComplete().showItem(item);
				}
				if (dialog != null) {
					DialogManager.dismiss(dialog);
					dialog = null;
				}
				// holdPosition is released only on this path. Commands 15 and 16 leave it
				// unchanged.
				item.holdPosition = false;
				break;
			}
			case 15:
			case 16: {
				Analytics.logEvent(31);
				CollectionScreen.getCollectionComplete().showItem(item);
				if (dialog != null) {
					DialogManager.dismiss(dialog);
					dialog =  null;
				}
				break;
			}
			// Unknown commands return before finishUnlock, so the layer stays open.
			default:
				return;
		}
		finishUnlock();
	}

	@Override
	public final void onCommandExtra(int commandId) {
	}
	
	/**
	 * item is stored before the layer is activated, and onEnter reads it.
	 */
	public final void showItem(Pedestrian item) {
		this.item = item;
		activateLayer(true);
		getWidget(4).setVisible(true);
		getWidget(3).setVisible(true);
	}
	
	@Override
	public final void onEnter() {
		setFlag2(true);
		setFlag64(true);
		setFlag128(true);
		QuickHud.getInstance().setButton16Enabled(true);
		// Groups are made visible only when QuickHud's refreshFlag is set.
		if(QuickHud.getInstance().refreshFlag) {
			QuickHud.getInstance().setAllGroupsVisible(true);		
		}
		int typeId = item.characterType;
		getLabel(12).setTextOnly(CharacterDefinitions.getName(typeId));
		getLabel(13).setTextOnly(StringTable.getFormat(93).withArg(TimeUtil.toDisplayValue(item.level)).build());
		AnimatedSprite a1 = getSprite(11);
		// Log2.screenRect is a shared rectangle: getRectOnGui writes panel 17's bounds into it,
		// and fitToRect reads them right after, so these two calls must stay adjacent and in this
		// order.
		a1.setFrame(CharacterDefinitions.getHeight(typeId));
		a1.setValueAt(8, CharacterDefinitions.getOffsetX(typeId));
		getPanel(17).getRectOnGui(Log2.screenRect, 0, 0);
		a1.fitToRect(Log2.screenRect, true, true, true, -1);

		// The backdrop takes value 7 = typeId + 3 (type 5 gives 8). It copies the position and
		// scale of sprite 11, so it must follow fitToRect.
		AnimatedSprite charBottomBottom = getSprite(10);
		charBottomBottom.paletteId = 8;
		charBottomBottom.setValueAt(6, 5);
		charBottomBottom.setValueAt(7, typeId + 3);
		charBottomBottom.setPosition((int) a1.bounds.x, (int) a1.bounds.y);
		charBottomBottom.setScale(a1.scale);
		charBottomBottom.setVisible(true);

		AnimatedSprite b1 = getSprite(6);
		int type = CharacterDefinitions.getType(typeId);
		b1.setValueAt(7, CharacterDefinitions.getMappedId(type));
		// Only types 1 and 3 show label 7 with "2". For other types this method does not change
		// label 7.
		if (type == 1 || type == 3) {
			TextLabel groupLabel =  getLabel(7);
			groupLabel.setTextOnly("2");
			groupLabel.setVisible(true);
		}

		// An unlockable item shows only button 16. Any other item shows buttons 14 and 15.
		if(CollectionScreen.getCollectionComplete().isUnlockable(item)){
			getComponent(15).setVisible(false);
			getComponent(14).setVisible(false);
			getComponent(16).setVisible(true);
		}else{
			getComponent(15).setVisible(true);
			getComponent(14).setVisible(true);
			getComponent(16).setVisible(false);
		}

		Analytics.logEvent(45);
		// A dialog opens only when a family unlock is needed and button 15 or 16 is showing.
		if (CollectionScreen.getCollectionComplete().needsFamilyUnlock(item)
			&& (getComponent(15).isVisible() || getComponent(16).isVisible())) {
			dialog = new PopupDialog(false, false, true, 1, 8, DialogContent.getContent(item.characterType));
			DialogManager.show(dialog);
		}
	}
	
	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
	}

	@Override
	public final void onResume() {
	}

	@Override
	public final void refreshContent() {
		// reset runs before onEnter repopulates the widgets.
		reset();
		onEnter();
	}
}
