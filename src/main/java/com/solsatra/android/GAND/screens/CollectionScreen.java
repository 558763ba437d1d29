/*
 * Shows the character set of a selected pedestrian as a row of up to six slots and, when the whole
 * set is counted in the city outside states 0 and 6, grants the set's reward. showItem stores the
 * pedestrian, lays out the set through layoutCharacters, and adds a popup for a complete set;
 * layoutCharacters fills slots with placeCharacter or clears them with hideSlot. The back key and
 * command 6 close the screen. For a complete set they first grant the item, open the gift screen
 * with a CollectionCompleteListener and remove that popup. selectedItem is shared state that
 * onCommand, onHide and refreshContent all read, so showItem must run first.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.city.UnitBrain;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.util.dialog.DialogContent;
import com.solsatra.android.GAND.util.dialog.DialogManager;
import com.solsatra.android.GAND.util.dialog.PopupDialog;
import com.solsatra.android.GAND.social.Browser;

import java.util.Vector;

import com.solsatra.android.GAND.balance.StringTable;
public final class CollectionScreen extends GUILayer {
	/**
	 * Pedestrian whose set is on screen; set by showItem and read by the listener, onCommand and
	 * onHide, which fail on null.
	 */
	Pedestrian selectedItem;
	/**
	 * Popup added by showItem for a complete set, kept so command 6 can remove it from
	 * DialogManager.
	 */
	private PopupDialog familyAction;

	CollectionScreen(int index, short[][] sArray2) {
		super(index, sArray2);
	}

	// Called by the reward popup listener once the popup has been dismissed.
	void onRewardClosed(int definitionId) {
		GameEvents.isSupported();
	}

	/**
	 * Fills slot n2 (1–6) with character n. Slot k uses sprites 10+3(k−1) and 11+3(k−1) and panel
	 * 12+3(k−1); for example, slot 3 gives sprites 16 and 17 and panel 18. A slot outside 1–6
	 * leaves all three ids at 0.
	 */
	private void placeCharacter(int n, int n2) {
		boolean bl = false;
		int n3 = 0;
		int n4 = 0;
		int n5 = 0;
		switch (n2) {
		case 1: {
			n4 = 10;
			n3 = 11;
			n5 = 12;
			break;
		}
		case 2: {
			n5 = 15;
			n3 = 14;
			n4 = 13;
			break;
		}
		case 3: {
			n5 = 18;
			n3 = 17;
			n4 = 16;
			break;
		}
		case 4: {
			n5 = 21;
			n3 = 20;
			n4 = 19;
			break;
		}
		case 5: {
			n5 = 24;
			n3 = 23;
			n4 = 22;
			break;
		}
		case 6: {
			n5 = 27;
			n3 = 26;
			n4 = 25;
			break;
		}
		}
		Log2.log("character " + n);
		AnimatedSprite sprite = this.getAnimatedSprite(n3);
		sprite.setFrame(CharacterDefinitions.getHeight(n));
		sprite.setValueAt(8, CharacterDefinitions.getOffsetX(n));
		// Writes the panel's GUI rect into the shared scratch Log2.rect, which fitToRect reads two
		// lines later before anything else can overwrite it.
		this.getPanel(n5).getRectOnGui(Log2.rect, 0, 0);
		// Y is saved before fitting and restored after it, so the fit cannot move the sprite
		// vertically.
		int n6 = sprite.getYPos();
		sprite.fitToRect(Log2.rect, true, true, true, 0);
		// Opacity follows the fitted X scale: a scale of 2.0 with an offset of 50 gives 2.0·50/100
		// = 1, truncated by the int cast.
		sprite.setOpacity((int) (sprite.scale.x * CharacterDefinitions.getOffsetY(n) / 100));
		int n7 = n;
		// Locked when the current city has no building of this type or that building is not built
		// yet; findBuildingByType is reached only once hasBuildingOfType is true.
		bl = !CityManager.getCurrentCity().hasBuildingOfType(n7) || !CityManager.getCurrentCity().findBuildingByType(n).isBuilt();
		sprite.setLocked(bl);
		sprite.setVisible(true);
		sprite.setPosY(n6);
		// Overlay sprite for the same slot, placed at the main sprite's bounds origin with its
		// scale and showing value n + 3.
		AnimatedSprite sprite2 = this.getAnimatedSprite(n4);
		sprite2.paletteId = 8;
		sprite2.setValueAt(6, 5);
		sprite2.setValueAt(7, n + 3);
		sprite2.setPosition((int) sprite.bounds.x, (int) sprite.bounds.y);
		sprite2.setScale(sprite.scale);
		sprite2.setVisible(true);
	}

	/**
	 * Lays out set n: positions the slot panels, fills or hides the six slots by the set's
	 * character count, then places the icon, labels and close button around panel sprite 2.
	 */
	private void layoutCharacters(int n) {
		TextLabel textLabel;
		boolean n2 = true;
		int n3 = CharacterDefinitions.countOfType(n);
		AnimatedSprite sprite = this.getAnimatedSprite(2);
		// For set 6 the strip widens with the count: three characters give 40 + 5·175 + 2·18 =
		// 951, with each term passed through Log2.scale.
		if (n == 6) sprite.setSrcWidth(Log2.scale(40) + (n3 + 2) * Log2.scale(175) + (n3 - 1) * Log2.scale(18));
		Button2 guiButton = this.getButton(6);
		// Even counts start the panel row at 70 and odd counts at 167, with a 193 step between
		// panels, all scaled, so the slots filled below sit centred.
		if (n3 % 2 == 0) {
			int n4 = Log2.scale(70);
			this.getPanel(12).setPosX(n4);
			this.getPanel(15).setPosX(n4 + Log2.scale(193));
			this.getPanel(18).setPosX(n4 + 2 * Log2.scale(193));
			this.getPanel(21).setPosX(n4 + 3 * Log2.scale(193));
			this.getPanel(24).setPosX(n4 + 4 * Log2.scale(193));
			this.getPanel(27).setPosX(n4 + Log2.scale(193) * 5);
		} else {
			int n5 = Log2.scale(167);
			this.getPanel(12).setPosX(n5);
			this.getPanel(15).setPosX(n5 + Log2.scale(193));
			this.getPanel(18).setPosX(n5 + 2 * Log2.scale(193));
			this.getPanel(21).setPosX(n5 + 3 * Log2.scale(193));
			this.getPanel(24).setPosX(n5 + 4 * Log2.scale(193));
			this.getPanel(27).setPosX(n5 + Log2.scale(193) * 5);
		}
		// Set 6 overrides the row and moves slots 2 and 4 a scaled 83 further from slot 3. Sprite
		// 2's X becomes 167 + 193·((4−n3)/2) with integer division, so n3 = 3 gives 167. Only the
		// first three characters fill slots 2–4, whatever the count.
		if (n == 6) {
			int n6 = Log2.scale(167);
			int n7 = Log2.scale(83);
			this.getPanel(12).setPosX(n6);
			this.getPanel(15).setPosX(n6 + Log2.scale(193) - n7);
			this.getPanel(18).setPosX(n6 + 2 * Log2.scale(193));
			this.getPanel(21).setPosX(n6 + Log2.scale(193) * 3 + n7);
			this.getPanel(24).setPosX(n6 + 4 * Log2.scale(193));
			this.getPanel(27).setPosX(n6 + Log2.scale(193) * 5);
			int n8 = Log2.scale(167);
			sprite.setPosX(n8 + Log2.scale(193) * ((6 - n3 - 2) / 2));
			this.hideSlot(1);
			this.placeCharacter(CharacterDefinitions.findByType(n, 0), 2);
			this.placeCharacter(CharacterDefinitions.findByType(n, 1), 3);
			this.placeCharacter(CharacterDefinitions.findByType(n, 2), 4);
			this.hideSlot(5);
			this.hideSlot(6);
		} else {
			// Counts 1–6 pick centred slots: 1 uses slot 3, 2 uses 3–4, 3 uses 2–4, 4 uses 2–5, 5
			// uses 1–5 and 6 uses all; any other count leaves every slot as it was.
			switch (n3) {
			case 1: {
				this.hideSlot(1);
				this.hideSlot(2);
				this.placeCharacter(CharacterDefinitions.findByType(n, 0), 3);
				this.hideSlot(4);
				this.hideSlot(5);
				this.hideSlot(6);
				break;
			}
			case 2: {
				this.hideSlot(1);
				this.hideSlot(2);
				this.placeCharacter(CharacterDefinitions.findByType(n, 0), 3);
				this.placeCharacter(CharacterDefinitions.findByType(n, 1), 4);
				this.hideSlot(5);
				this.hideSlot(6);
				break;
			}
			case 3: {
				this.hideSlot(1);
				this.placeCharacter(CharacterDefinitions.findByType(n, 0), 2);
				this.placeCharacter(CharacterDefinitions.findByType(n, 1), 3);
				this.placeCharacter(CharacterDefinitions.findByType(n, 2), 4);
				this.hideSlot(5);
				this.hideSlot(6);
				break;
			}
			case 4: {
				this.hideSlot(1);
				this.placeCharacter(CharacterDefinitions.findByType(n, 0), 2);
				this.placeCharacter(CharacterDefinitions.findByType(n, 1), 3);
				this.placeCharacter(CharacterDefinitions.findByType(n, 2), 4);
				this.placeCharacter(CharacterDefinitions.findByType(n, 3), 5);
				this.hideSlot(6);
				break;
			}
			case 5: {
				this.placeCharacter(CharacterDefinitions.findByType(n, 0), 1);
				this.placeCharacter(CharacterDefinitions.findByType(n, 1), 2);
				this.placeCharacter(CharacterDefinitions.findByType(n, 2), 3);
				this.placeCharacter(CharacterDefinitions.findByType(n, 3), 4);
				this.placeCharacter(CharacterDefinitions.findByType(n, 4), 5);
				this.hideSlot(6);
				break;
			}
			case 6: {
				this.placeCharacter(CharacterDefinitions.findByType(n, 0), 1);
				this.placeCharacter(CharacterDefinitions.findByType(n, 1), 2);
				this.placeCharacter(CharacterDefinitions.findByType(n, 2), 3);
				this.placeCharacter(CharacterDefinitions.findByType(n, 3), 4);
				this.placeCharacter(CharacterDefinitions.findByType(n, 4), 5);
				this.placeCharacter(CharacterDefinitions.findByType(n, 5), 6);
				break;
			}
			}
		}
		AnimatedSprite sprite2 = this.getAnimatedSprite(8);
		sprite2.setValueAt(7, CharacterDefinitions.getMappedId(n));
		// Sets 1 and 3 show a "2" on label 9, as the gift screen does for the same sets.
		if (n == 1 || n == 3) {
			textLabel = this.getLabel(9);
			textLabel.setTextOnly("2");
			textLabel.setVisible(true);
		}
		sprite2 = this.getAnimatedSprite(7);
		sprite2.getBounds(Log2.rect);
		textLabel = this.getLabel(4);
		textLabel.getValue(6);
		// Label 4 starts 90 right of the panel sprite and may extend to 34 before its right edge.
		textLabel.setPosX(sprite.getXPos() + 90);
		textLabel.setMaxWidth(sprite.getWidth() - 90 - 34);
		textLabel = this.getLabel(5);
		textLabel.setMaxWidth(sprite.getWidth() - sprite2.getWidth() - 80 - 10);
		String string = StringTable.getName(CharacterDefinitions.getEffect(n));
		// Label 5 shows template 32803 filled with the name of the set's effect id, then is
		// centred with icon sprite 7 under the panel's middle; the flag passed is true only when
		// the screen id is 17.
		textLabel.setTextOnly(StringTable.getTemplate(32803).withArg(string).build());
		ScreenManager.layoutIconTextCentered(textLabel, sprite2, sprite.getXPos() + sprite.getWidth() / 2, StringTable.getScreenId() != 17 ? false : n2, 10);
		// fillBounds overwrites the shared Log2.rect that getBounds filled above, and the button's
		// left edge is then set entry 2 of it divided by four to the left of the panel's right
		// edge.
		guiButton.fillBounds(Log2.rect);
		guiButton.setPosX(sprite.getXPos() + sprite.getWidth() - Log2.rect[2] / 4);
		// Screen id 15 shifts icon sprite 7 a further 50 left after centring.
		if (StringTable.getScreenId() == 15) {
			sprite2.bounds.x = sprite2.bounds.x - 50.0f;
		}
	}

	/**
	 * Hides both sprites of slot n, numbered as in placeCharacter; the slot's panel keeps its
	 * layout.
	 */
	private void hideSlot(int n) {
		int n2 = 0;
		int n3 = 0;
		switch (n) {
		case 1: {
			n2 = 10;
			n3 = 11;
			break;
		}
		case 2: {
			n2 = 13;
			n3 = 14;
			break;
		}
		case 3: {
			n2 = 16;
			n3 = 17;
			break;
		}
		case 4: {
			n2 = 19;
			n3 = 20;
			break;
		}
		case 5: {
			n2 = 22;
			n3 = 23;
			break;
		}
		case 6: {
			n2 = 25;
			n3 = 26;
			break;
		}
		}
		this.getAnimatedSprite(n3).setVisible(false);
		this.getAnimatedSprite(n2).setVisible(false);
	}

	/**
	 * Complete means the count of this set's pedestrians outside states 0 and 6 equals the set's
	 * size.
	 */
	private boolean isSetComplete(int n) {
		return this.countOwned(n, true) == CharacterDefinitions.countOfType(n);
	}

	private static int getSetOf(Pedestrian pedestrian) {
		return CharacterDefinitions.getType(pedestrian.characterType);
	}

	/**
	 * Counts ready pedestrians of the current city whose character belongs to set n; with bl true,
	 * those in state 0 or 6 are skipped. Example: a set of three, all ready but one in state 6,
	 * counts 3 without the filter and 2 with it, so the set is not complete.
	 */
	private int countOwned(int n, boolean bl) {
		Vector<Pedestrian> vector = new Vector<Pedestrian>();
		CityManager.getCurrentCity().collectReady(vector);
		int n2 = 0;
		for (int i = 0; i < vector.size(); ++i) {
			Pedestrian pedestrian = vector.elementAt(i);
			if (CharacterDefinitions.getType(pedestrian.characterType) != n || bl && (pedestrian.state == 0 || pedestrian.state == 6)) continue;
			++n2;
		}
		return n2;
	}

	/**
	 * Layer 88 from the ScreenManager registry, cast to this type.
	 */
	public static CollectionScreen getCollectionComplete() {
		return (CollectionScreen) ScreenManager.getLayer(88);
	}

	@Override
	public final boolean onKeyEvent(int n, int ... arrn) {
		boolean bl = false;
		// Back (-1) does the same as the close command and is reported as handled.
		if (n == -1) {
			this.onCommand(6);
			bl = true;
		}
		return bl;
	}

	@Override
	public final void onCommand(int n) {
		if (n != -1) switch (n) {
		case 6: {
			Analytics.trackEvent(30);
			// Complete-set path: grant the effect item of type 2, refresh the city, show the gift
			// screen, and drop the popup that showItem added.
			if (this.needsFamilyUnlock(this.selectedItem)) {
				Pedestrian pedestrian = this.selectedItem;
				int n2 = CharacterDefinitions.getType(pedestrian.characterType);
				int n3 = CharacterDefinitions.getEffect(n2);
				Inventory.addItem(2, n3);
				// Both branches mark the city as not loaded, rebuild UnitBrain weights and refresh
				// buildings before the layer closes.
				CityManager.getCurrentCity().cityLoaded = false;
				UnitBrain.buildWeights();
				CityManager.getCurrentCity();
				com.solsatra.android.GAND.city.CityManager.refreshBuildings();
				// The ad notification is skipped unless an AdManager instance exists and is
				// initialised.
				if (AdManager.getInstance() != null && AdManager.isInitialized()) AdManager.notifyCollected(n3, n2);
				GiftReceivedScreen giftScreen = GiftReceivedScreen.getGiftReceived();
				// The listener is assigned after showReward and replaces any onClose the shared
				// gift screen held; closing the gift screen then calls onRewardClosed with the
				// selected type.
				CollectionCompleteListener collectionCompleteListener = new CollectionCompleteListener(this);
				giftScreen.showReward(n3, 2, pedestrian, false, -1);
				Browser.send("Collection_Complete");
				giftScreen.onClose = collectionCompleteListener;
				Rewards.update();
				GameEvents.isSupported();
				if (this.familyAction != null) {
					DialogManager.remove(this.familyAction);
					this.familyAction = null;
					Log2.log("FamilyUnlock: Action removed");
				}
				InputState.clearInput();
				this.activateLayer(false);
				break;
			}
			CityManager.getCurrentCity().cityLoaded = false;
			UnitBrain.buildWeights();
			CityManager.getCurrentCity();
			com.solsatra.android.GAND.city.CityManager.refreshBuildings();
			InputState.clearInput();
			this.activateLayer(false);
			int n4 = this.selectedItem.characterType;
			GameEvents.isSupported();
			break;
		}
		}
	}

	/**
	 * Must run before onCommand, onHide or refreshContent, since it sets selectedItem; the popup
	 * is added only for a complete set.
	 */
	public final void showItem(Pedestrian pedestrian) {
		Analytics.trackEvent(32);
		this.selectedItem = pedestrian;
		this.activateLayer(true);
		this.layoutCharacters(CharacterDefinitions.getType(pedestrian.characterType));
		if (this.needsFamilyUnlock(this.selectedItem)) {
			this.familyAction = new PopupDialog(false, false, true, 1, 8, DialogContent.create(this.selectedItem.characterType));
			DialogManager.add(this.familyAction);
			Log2.log("FamilyUnlock: Action created");
		}
	}

	/**
	 * True when balance table 29 holds 1 for the owned count and the set, counting every state.
	 * Counts 1–6 are used as they are, while 0 or more than 6 are looked up as 1, so seven owned
	 * reads the same entry as one.
	 */
	public final boolean isUnlockable(Pedestrian pedestrian) {
		boolean bl = true;
		int n = CollectionScreen.getSetOf(pedestrian);
		int n2 = this.countOwned(n, false);
		int n3 = 1;
		switch (n2) {
		case 6: {
			n3 = 6;
			break;
		}
		case 5: {
			n3 = 5;
			break;
		}
		case 4: {
			n3 = 4;
			break;
		}
		case 3: {
			n3 = 3;
			break;
		}
		case 2: {
			n3 = 2;
			break;
		}
		case 1: {
			n3 = 1;
			break;
		}
		}
		int n4 = GameBalance.getValue(29, n3, n);
		if (n4 != 1) bl = false;
		return bl;
	}

	public final boolean needsFamilyUnlock(Pedestrian pedestrian) {
		return this.isSetComplete(CollectionScreen.getSetOf(pedestrian));
	}

	@Override
	public final void onEnter() {
		this.setFlag2(true);
		this.setFlag64(true);
	}

	@Override
	public final void onHide() {
		// Releases the pedestrian's held position; needs selectedItem set by showItem.
		this.selectedItem.holdPosition = false;
	}

	@Override
	public final void refreshContent() {
		// Rebuilds from the stored pedestrian: reset, then a full showItem, then onEnter's flags
		// again.
		this.reset();
		this.showItem(this.selectedItem);
		this.onEnter();
	}
}
