/*
 * Keeps the XP top bar up to date. onEnter sets the XP progress bar. onShow shows the next level
 * number and updates the bar only when its value has changed. onShow also moves the online save
 * counter on: when the elapsed save time has reached DmkOnline.saveGameInterval, the count goes up
 * by one, the timer goes back to zero and the count is committed.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Tween;

import com.solsatra.android.GAND.social.DmkOnline;
public final class TopBarSocialLayer extends GUILayer {

	public static TopBarSocialLayer getInstance() {
		return (TopBarSocialLayer) ScreenManager
				.getLayer(LAYER_TOP_BAR_FB);
	}

	@Override
	public final void onTweenFinished(Tween tween) {
	}

	@Override
	public final void onCommand(int id) {
		// Input is only logged.
		Log2.debug("GUILayer_TopBarSocial - Input! : " + id);
	}

	@Override
	public final void onEnter() {
		getProgressBar(COMPONENT_PROGRESSBAR_XP)
				.setValue(LevelManager.getXpProgress());
	}

	@Override
	public final void onShow() {
		if (DmkOnline.getSaveGameTime() >= DmkOnline.saveGameInterval) {
			// The count is kept as a short, so it wraps to negative after 32767.
			DmkOnline.setSaveCount((short) (DmkOnline.getSaveCount() + 1));
			DmkOnline.setSaveGameTime(0L);
			DmkOnline.commitSaveCount();
		}

		getTextLabel(TEXTLABEL_XP_NEXT).setTextOnly(
				String.valueOf(LevelManager.getNextLevel()));

		ProgressBar2 bar = getProgressBar(COMPONENT_PROGRESSBAR_XP);
		final int value = LevelManager.getXpProgress();
		// setValue is called only when the value differs from the bar's current one.
		if (value != bar.getValue())
			bar.setValue(value);
	}

	private static final int
			LAYER_TOP_BAR_FB = 60,
			COMPONENT_PROGRESSBAR_XP = 0,
			TEXTLABEL_XP_NEXT = 2;

	TopBarSocialLayer(int id, short[][] data) {
		super(id, data);
	}

}
