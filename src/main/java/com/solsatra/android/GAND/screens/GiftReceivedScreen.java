/*
 * Reward popup on layer 91: showReward fills titles and icons from a name id, a reward type, an
 * optional pedestrian and a gift index, and stores them. Closing through command 13 or back
 * notifies DmkOnline and then the onClose callback. refreshContent replays the stored values
 * without the pedestrian.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.city.CharacterDefinitions;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.callback.ResultCallback;

import com.solsatra.android.GAND.balance.StringTable;
public final class GiftReceivedScreen extends GUILayer {
	/**
	 * Kept so refreshContent can rebuild the same popup.
	 */
	private int collectionId;
	private int rewardType;
	private boolean isGift;
	private int giftIndex;
	ResultCallback onClose = null;

	GiftReceivedScreen(int index, short[][] sArray2) {
		super(index, sArray2);
	}

	public static GiftReceivedScreen getGiftReceived() {
		return (GiftReceivedScreen) ScreenManager.getLayer(91);
	}

	public final void show(int n, int n2, Pedestrian pedestrian, boolean bl, int gameGift) { showReward(n, n2, pedestrian, bl, gameGift); }

	public final void showReward(int n, int n2, Pedestrian pedestrian, boolean bl, int gameGift) {
		this.activateLayer(true);
		this.collectionId = n;
		this.rewardType = n2;
		this.isGift = bl;
		this.giftIndex = gameGift;
		// Reward type 2 sets icon value 335, and every other type sets 178.
		if (n2 == 2) this.getAnimatedSprite(14).setValueAt(7, 335);
		else this.getAnimatedSprite(14).setValueAt(7, 178);
		String string = StringTable.getName(this.collectionId);
		// Gifts use template 41047 and send a Gift_Received event; other rewards use 32805.
		if (bl) {
			this.getLabel(8).setTextOnly(StringTable.getTemplate(41047).withArg(string).build());
			Browser.send("Gift_Received");
		} else this.getLabel(8).setTextOnly(StringTable.getTemplate(32805).withArg(string).build());
		this.getLabel(10).setTextOnly(StringTable.getText(32806));
		this.getLabel(12).setTextOnly(string);
		this.getWidget(4).setVisible(true);
		this.getWidget(3).setVisible(true);
		this.getLabel(7).setVisible(false);
		// With no pedestrian the gift icon shows only for a gift with index ≥ 0, as value index +
		// 78; index 2 gives 80.
		if (pedestrian == null) {
			AnimatedSprite sprite = this.getAnimatedSprite(6);
			AnimatedSprite sprite2 = this.getAnimatedSprite(11);
			if (bl && gameGift >= 0) {
				sprite2.setVisible(true);
				sprite.setVisible(true);
				sprite.setFrame(3);
				sprite.setValueAt(7, gameGift + 78);
			} else {
				sprite2.setVisible(false);
				sprite.setVisible(false);
			}
		} else {
			// With a pedestrian, sprite 6 shows the mapped id of its set; sets 1 and 3 add a "2"
			// on label 7, which is hidden above in every other case.
			this.getAnimatedSprite(11).setVisible(true);
			AnimatedSprite sprite = this.getAnimatedSprite(6);
			int n3 = CharacterDefinitions.getType(pedestrian.characterType);
			sprite.setValueAt(7, CharacterDefinitions.getMappedId(n3));
			sprite.setVisible(true);
			if (n3 == 1 || n3 == 3) {
				TextLabel textLabel = this.getLabel(7);
				textLabel.setTextOnly("2");
				textLabel.setVisible(true);
			}
		}
	}

	@Override
	public final boolean onKeyEvent(int n, int ... arrn) {
		boolean bl = false;
		if (n == -1) {
			this.onCommand(13);
			bl = true;
		}
		return bl;
	}

	@Override
	public final void onCommand(int n) {
		if (n != -1) switch (n) {
		case 13: {
			Analytics.trackEvent(31);
			this.activateLayer(false);
			DmkOnline.onGiftScreenClosed();
			// onClose is not cleared after firing, so it runs again on later closes until
			// reassigned.
			if (this.onClose != null) this.onClose.onData(null);
			break;
		}
		}
	}

	@Override
	public final void onEnter() {
		this.setFlag2(true);
		this.setFlag64(true);
		Analytics.trackEvent(32);
	}

	@Override
	public final void refreshContent() {
		// The pedestrian is passed as null, so after a refresh the set icon gives way to the
		// gift-or-hidden branch.
		this.showReward(this.collectionId, this.rewardType, null, this.isGift, this.giftIndex);
	}
}
