/*
 * Offers a rewarded video. showOn takes registered layer 133, makes a new copy through
 * setFocusable, adds the copy to a ListContainer and enters it. On the watch button, the ad plays
 * only when online, ads are allowed and a video is ready; the panel and the store then close. If
 * the ad cannot play, a can't-play-now dialog opens, or an offline dialog when offline. onEnter
 * moves elements up on screens taller than 720 and hides the shop's free-currency button.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class WatchVideosLayer extends GUILayer {

	public WatchVideosLayer(int padding, short[][] clipDefinition) {
		super(padding, clipDefinition);
		GLLib.getScreenWidth();
		// Half of the amount by which the screen exceeds 720 px. >> binds looser than -, so this
		// is (getScreenHeight()-720)/2, e.g. 1280 gives 280.
		screenOffsetY = GLLib.getScreenHeight() - 720 >> 1;
	}

	/**
	 * Copy constructor used by setFocusable; it computes the screen offset again for the new
	 * instance.
	 */
	private WatchVideosLayer(WatchVideosLayer listener, boolean active) {
		super(listener, active);
		GLLib.getScreenWidth();
		screenOffsetY = GLLib.getScreenHeight() - 720 >> 1;
	}

	public static void showOn(ListContainer container) {
		// The widget added to the container is the new copy, not the registered layer, so
		// onEnter's bounds changes apply to the copy.
		final WatchVideosLayer copy = (WatchVideosLayer) getInstance()
				.setFocusable(true);
		container.addChild(copy);
		copy.onEnter();
	}

	private static WatchVideosLayer getInstance() {
		return (WatchVideosLayer) ScreenManager.getLayer(LAYER_WATCH_VIDEOS);
	}

	@Override
	public final Widget setFocusable(boolean focusable) {
		return new WatchVideosLayer(this, focusable);
	}

	@Override
	public final void onCommand(int id) {
		Log2.debug("GUIWatchVideos - Input! : " + id);

		switch (id) {
			case COMPONENT_BUTTON_WATCH_VIDEO:
				Log2.debug("GUIWatchVideos: Video Button clicked : DMKOnline.isOnlineEnabled()="
						+ DmkOnline.isOnlineEnabled() + " | DMKOnline.CanPlayerSeeAds()="
						+ DmkOnline.canPlayerSeeAds());
				if (DmkOnline.isOnlineEnabled()) {
					// Both ads-allowed and video-ready must be true; otherwise the can't-play-now
					// dialog appears even while online.
					if (DmkOnline.canPlayerSeeAds()
							&& DmkOnline.isVideoReady()) {
						Analytics.playSfx(35);
						Browser.trackScreenOpen("Get_Reward_By_Video");
						DmkOnline.playVideoAd();
						// After the ad starts, this panel is deactivated and the store is closed.
						activateLayer(false);
						ShopState.getInstance().closeStore();
					} else {
						Analytics.playSfx(33);
						ScreenManager.showDialog(
								StringTable.getString(STR_WATCH_VIDEOS_CANT_PLAY_NOW_TITLE),
								StringTable.getString(STR_WATCH_VIDEOS_CANT_PLAY_NOW_TEXT),
								null, new WatchVideoAdCallback(this),
								new WatchVideoDialogListener(this));

					}
				} else {
					Analytics.playSfx(33);
					ScreenManager.showDialog(
							StringTable.getString(STR_WATCH_VIDEOS_OFFLINE_TITLE),
							StringTable.getString(STR_WATCH_VIDEOS_OFFLINE_TEXT),
							null, new WatchVideoAltAdCallback(this),
							new WatchVideoAltDialogListener(this));
				}
				break;

			default:
				Log2.debug("GUIWatchVideos: Input not recognized: " + id);
				break;
		}
	}

	@Override
	public final void onEnter() {
		getImage(3).setVisible(true);

		// Moves every element except index 0 up by the offset, but only on screens taller than 720
		// px.
		if (screenOffsetY > 0)
			for (int i = getElementCount() - 1; i > 0; --i) {
				final Widget nestedLayer = getElement(i);
				new StringBuilder("xxxx ").append(i);
				// Missing elements are skipped.
				if (nestedLayer != null)
					nestedLayer.bounds.y -= screenOffsetY;
			}

		// Hides shop component 9 while this panel is entered.
		ShopState.getInstance().getComponent(
				COMPONENT_BUTTON_GET_FREE_SHENANIGANS).setVisible(false);
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
	}

	private int screenOffsetY = 0;

	private static final int
			LAYER_WATCH_VIDEOS = 133,
			COMPONENT_BUTTON_WATCH_VIDEO = 8,
			COMPONENT_BUTTON_GET_FREE_SHENANIGANS = 9;

	private static final int
			STR_WATCH_VIDEOS_CANT_PLAY_NOW_TITLE = 8293,
			STR_WATCH_VIDEOS_CANT_PLAY_NOW_TEXT = 8292,
			STR_WATCH_VIDEOS_OFFLINE_TITLE = 8295,
			STR_WATCH_VIDEOS_OFFLINE_TEXT = 8294;
}
