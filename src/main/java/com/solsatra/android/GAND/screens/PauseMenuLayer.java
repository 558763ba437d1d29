/*
 * Runs the pause and options top bar. openOptions activates the layer, pauses the city map,
 * silences sound and music through showPause, tracks the screen and shows the layout grid. The
 * close command reverses this: it unpauses the map, restores audio through hidePause, hides the
 * bar, then either tracks the screen closing or starts city music. The static soundMuted flag
 * links showPause and hidePause. onEnter and onShow set up the privacy button from
 * Log2.hasPrivacyOption and DmkOnline state. When there is no privacy button the bar is slid
 * sideways, and in friend mode some button positions are swapped.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.ServerConfig;
import com.solsatra.android.GAND.balance.TaskTracker;
import com.solsatra.android.GAND.balance.TycoonMusicManager;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android2d.igp.IGPFreemium;

import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.balance.StringTable;
public final class PauseMenuLayer extends GUILayer {
	public PauseMenuLayer(int id, short[][] data) {
		super(id, data);
	}

	/**
	 * Moves a button and its label by the same x delta so they stay aligned.
	 */
	private static void shiftBothRows(Button2 button, TextLabel label,
			int delta) {
		button.bounds.x += delta;
		label.bounds.x += delta;
	}

	/**
	 * Exchanges only the x positions of two buttons and of their labels; y is untouched.
	 */
	private static void swapRows(Button2 button1, TextLabel label1,
			Button2 button2, TextLabel label2) {
		float temp = button1.bounds.x;
		button1.bounds.x = button2.bounds.x;
		button2.bounds.x = temp;
		temp = label1.bounds.x;
		label1.bounds.x = label2.bounds.x;
		label2.bounds.x = temp;
	}

	public static PauseMenuLayer getInstance() {
		return (PauseMenuLayer) ScreenManager.getLayer(153);
	}

	/**
	 * True only in game state 17.
	 */
	private static boolean isFriendMode() {
		return StringTable.getGameState() == 17;
	}

	/** The player's sound was on when showPause turned it off; hidePause turns it on again. */
	private static boolean soundMuted;

	private static void showPause() {
		// OR-assignment keeps the flag set across repeated calls. If the first call sees sound on,
		// the flag becomes true; a second call, seeing sound already off, leaves it true.
		soundMuted |= Analytics.isSoundEnabled();
		Analytics.setSoundEnabled(false);
		Analytics.pauseSounds();
		TycoonMusicManager.getInstance().pause();
		Log2.log("LayerOptions", "SHOW: Pause music playing");
	}

	static void hidePause() {
		// Sound is turned back on only if showPause turned it off. The flag is cleared so a
		// repeated hidePause does nothing more. Paused sounds resume either way.
		if (soundMuted) {
			soundMuted = false;
			Analytics.setSoundEnabled(true);
		}
		Analytics.resumeSounds();

		// The Shop flag is used once: when set, it is cleared and tycoon music is started fresh
		// instead of resumed.
		if (Shop.getInstance().musicResumed) {
			Shop.getInstance().musicResumed = false;
			TycoonMusicManager.getInstance().tryStartTycoonMusic();
		} else {
			TycoonMusicManager.getInstance().resume();
		}
		Log2.log("LayerOptions", "HIDE: Resume music playing");
	}

	@Override
	public final boolean onKeyEvent(int event, int... args) {
		switch (event) {
			case -1: // back key
				// The back key closes the bar only when there is no privacy option or the IGP is
				// not running. It is consumed even when nothing happens.
				if (!Log2.hasPrivacyOption() || !IGPFreemium.isRunning())
					onCommand(COMPONENT_TOP_BAR_BUTTON_CLOSE);
				return true; // consume event

			// Event 3 closes the bar only when the IGP is not running; otherwise it falls through
			// unconsumed.
			case 3:
				if (!IGPFreemium.isRunning()) {
					onCommand(COMPONENT_TOP_BAR_BUTTON_CLOSE);
					return true;
				}
				break;
		}
		return false;
	}

	public final void setTopBarVisible(boolean visible) {
		getAnimatedSprite(LAYER_TOP_BAR).setVisible(visible);
	}

	/**
	 * Ignores the result of super.contains and always returns true, so every point counts as
	 * inside this layer; LayoutGrid.onIdle runs on each check.
	 */
	@Override
	public final boolean contains(float xFrame, float yFrame) {
		super.contains(xFrame, yFrame);
		LayoutGrid.onIdle();
		return true;
	}

	@Override
	public final void onCommand(int id) {
		switch (id) {
			case COMPONENT_TOP_BAR_BUTTON_CLOSE:
				Analytics.playSfx(30);
				com.solsatra.android.GAND.city.CityManager.setMapPaused(false);
				hidePause();
				Log2.log("PAUSE", "Hiding Top Bar Menu");
				hideTopBar();
				// City music starts only when the current city is loaded and not already playing
				// music; an unloaded city only records the screen closing.
				if (!CityManager.getCurrentCity().isLoaded())
					Browser.trackScreenClose("Game_Options");
				else if (!CityManager.getCurrentCity().isMusicPlaying())
					Analytics.playMusic(21, true);
				break;

			// This id plays a sound and refreshes the achievement list; it does not change music.
			case COMPONENT_TOP_BAR_BUTTON_TOGGLE_MUSIC:
				Analytics.playSfx(34);
				AchievementListLayer.getInstance().refreshList();
				break;

			// This id enables ScreenManager updating and opens the OptionsMenu layer.
			case COMPONENT_TOP_BAR_BUTTON_SFX:
				ScreenManager.setUpdating(true);
				OptionsMenu.getInstance().activateLayer(true);
				Analytics.playSfx(34);
				break;

			case COMPONENT_TOP_BAR_BUTTON_PRIVACY:
				// Does nothing offline; onShow also disables this button then.
				if (DmkOnline.isOnlineEnabled()) {
					Analytics.playSfx(35);
					ServerConfig.flushAds();
				}
				break;

			case COMPONENT_TOP_BAR_BUTTON_CREDITS:
				Analytics.playSfx(35);
				// The sound plays even when credits cannot be shown.
				if (DmkOnline.canShowCredits())
					DmkOnline.showCredits();
				break;
		}
	}

	/**
	 * Moves all five buttons, their labels and the panel by 96 to the right, or to the left in
	 * friend mode. The distance doubles to 192 when animated is false. Bounds change in place, so
	 * repeated calls add up.
	 */
	public final void slideTopBar(boolean isFriendMode, boolean animated) {
		final int buttonIds[] = {
				COMPONENT_TOP_BAR_BUTTON_CLOSE,
				COMPONENT_TOP_BAR_BUTTON_CREDITS,
				COMPONENT_TOP_BAR_BUTTON_SFX,
				COMPONENT_TOP_BAR_BUTTON_PRIVACY,
				COMPONENT_TOP_BAR_BUTTON_TOGGLE_MUSIC };
		final int labelIds[] = {
				COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_CLOSE,
				COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_CREDITS,
				COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_SFX,
				COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_PRIVACY,
				COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_TOGGLE_MUSIC };

		AnimatedSprite panel = getAnimatedSprite(LAYER_TOP_BAR);
		int offset = (isFriendMode ? -1 : 1) * 96;
		if (!animated)
			offset <<= 1;
		for (int i = 0; i < buttonIds.length; i++)
			shiftBothRows(getComponent(buttonIds[i]),
					getTextLabel(labelIds[i]), offset);
		panel.bounds.x += offset;
	}

	@Override
	public final void onEnter() {
		Log2.log("PAUSE", "Pause Top Bar Menu Open");
		setFlag2(true);
		setFlag64(true);
		// Both the button and its label follow the privacy option.
		getComponent(COMPONENT_TOP_BAR_BUTTON_PRIVACY).setVisible(Log2.hasPrivacyOption());
		getTextLabel(COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_PRIVACY)
			.setVisible(Log2.hasPrivacyOption());

		// Without the privacy option, the bar is shifted by 96 (left in friend mode).
		if (!Log2.hasPrivacyOption())
			slideTopBar(isFriendMode(), true);

		if (isFriendMode())
			swapButtons();

		TaskTracker.get();
		TaskTracker.refreshUI();
	}

	@Override
	public final void onShow() {
		// The grid controls layer appears only when the grid is both enabled and visible; the grid
		// is reset whenever it is enabled.
		if (LayoutGrid.isEnabled() && LayoutGrid.isVisible())
			ScreenManager.showLayer(LAYER_LAYOUT_GRID_CONTROLS);

		if (LayoutGrid.isEnabled())
			LayoutGrid.reset();

		getComponent(COMPONENT_TOP_BAR_BUTTON_PRIVACY).setVisible(Log2.hasPrivacyOption());
		getTextLabel(COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_PRIVACY)
			.setVisible(Log2.hasPrivacyOption());

		// Online, the privacy button is enabled and given one string id; offline it is disabled
		// and given another. Property 22 holds the button's string id.
		if (DmkOnline.isOnlineEnabled()) {
			getComponent(COMPONENT_TOP_BAR_BUTTON_PRIVACY)
				.setEnabled(true);
			getComponent(COMPONENT_TOP_BAR_BUTTON_PRIVACY)
				.setProperty(T_STR_ID, 295);
		} else {
			getComponent(COMPONENT_TOP_BAR_BUTTON_PRIVACY)
				.setEnabled(false);
			getComponent(COMPONENT_TOP_BAR_BUTTON_PRIVACY)
				.setProperty(T_STR_ID, 1036);
		}
	}

	/**
	 * Activates the layer before pausing the map and silencing audio; closing undoes these steps
	 * through onCommand.
	 */
	public final void openOptions() {
		activateLayer(true);
		com.solsatra.android.GAND.city.CityManager.setMapPaused(true);
		showPause();
		Browser.trackScreenOpen("Game_Options");
		LayoutGrid.setVisible(true);
	}

	public final void hideTopBar() {
		activateLayer(false);
		DmkOnline.onOptionsClosed();
	}

	/**
	 * Trades close with privacy and credits with sound-effects, both buttons and labels;
	 * toggle-music stays where it is. Since only x values are exchanged, calling it twice puts
	 * everything back.
	 */
	public final void swapButtons() {
		Button2 button1 = getComponent(COMPONENT_TOP_BAR_BUTTON_CLOSE);
		Button2 button2 = getComponent(COMPONENT_TOP_BAR_BUTTON_CREDITS);
		TextLabel label1 = getTextLabel(COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_CLOSE);
		TextLabel label2 = getTextLabel(COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_CREDITS);

		Button2 button3 = getComponent(COMPONENT_TOP_BAR_BUTTON_SFX);
		Button2 button4 = getComponent(COMPONENT_TOP_BAR_BUTTON_PRIVACY);
		TextLabel label3 = getTextLabel(COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_SFX);

		swapRows(button1, label1, button4, getTextLabel(COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_PRIVACY));
		swapRows(button2, label2, button3, label3);
	}

	private static final int
			COMPONENT_TOP_BAR_BUTTON_CLOSE = 4,
			COMPONENT_TOP_BAR_BUTTON_SFX = 6,
			COMPONENT_TOP_BAR_BUTTON_PRIVACY = 7,
			COMPONENT_TOP_BAR_BUTTON_CREDITS = 13,
			COMPONENT_TOP_BAR_BUTTON_TOGGLE_MUSIC = 5;

	private static final int
			COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_CLOSE = 8,
			COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_SFX = 10,
			COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_PRIVACY = 11,
			COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_CREDITS = 14,
			COMPONENT_TEXTLABEL_TOP_BAR_BUTTON_TOGGLE_MUSIC= 9;

	private static final int T_STR_ID = 22;

	private static final int
			LAYER_TOP_BAR = 12,
			LAYER_LAYOUT_GRID_CONTROLS = 66;
}
