/*
 * Login prompt on layer 3. Its buttons and the back key send state events 5 and 6 to the state
 * DialogManager, and close hides the banner and suspends the layer. onEnter enables back handling
 * and, for screen id 17, realigns its elements.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.StringTable;
public final class FacebookLoginScreen extends GUILayer {
	/**
	 * False until onEnter runs, so back is ignored before the screen is entered.
	 */
	public boolean backEnabled = false;

	FacebookLoginScreen(int index, short[][] sArray2) {
		super(index, sArray2);
	}

	public static FacebookLoginScreen getInstance() { return getFacebookLogin(); }
	public static FacebookLoginScreen getFacebookLogin() {
		return (FacebookLoginScreen) ScreenManager.getLayer(3);
	}

	@Override
	public final boolean onKeyEvent(int i, int... iArray) {
		boolean bl3 = false;
		if (i == -1) {
			if (this.backEnabled) {
				// In the tycoon game state back acts as command 8; otherwise it asks the platform
				// to minimise.
				if (DialogManager.getInstance().isCurrentState(TycoonGameState.getInstance())) this.onCommand(8);
				else GLLib.platformRequest("MIDlet://minimize");
				bl3 = true;
			}
		}
		return bl3;
	}

	@Override
	public final void onCommand(int n) {
		Log2.log("GUIFacebookLogin - Input! : " + n);
		switch (n) {
		default: {
			return;
		}
		// Each command logs its analytics event before sending state event 5 or 6; other commands
		// do nothing.
		case 6: {
			Analytics.trackEvent(101);
			DialogManager.getInstance().sendStateEvent(5, null);
			return;
		}
		case 8: {
			Analytics.trackEvent(29);
			DialogManager.getInstance().sendStateEvent(6, null);
			return;
		}
		}
	}

	public final void close() {
		AdManager.hideBanner();
		this.activateLayer(false);
		ScreenManager.suspendLayer(3);
	}

	@Override
	public final void onEnter() {
		this.backEnabled = true;
		this.getLabel(10).setTextOnly(StringTable.getString(TimeUtil.getText(1778036954)));
		this.getAnimatedSprite(4).setOpacity(20);
		// Screen id 17 right-aligns two labels and two sprites within sprite 3's span, sets the
		// button's right margin to 50, and places sprite 7 at the button's middle less 20.
		if (17 == StringTable.getScreenId()) {
			AnimatedSprite sprite = this.getAnimatedSprite(3);
			int n = (int) sprite.getPosXExact();
			int n2 = sprite.getWidth();
			GuiElement[] guiElementArray = new GuiElement[] {this.getLabel(11), this.getLabel(10), this.getAnimatedSprite(12), this.getAnimatedSprite(4)};
			ScreenManager.alignRight(n, n2, guiElementArray);
			Button2 guiButton = this.getButton(6);
			guiButton.moveMarginRight();
			guiButton.setMarginRight(50);
			Position position = this.getAnimatedSprite(7).bounds;
			int n3 = guiButton.getXPos();
			int n4 = guiButton.measureWidth();
			position.x = n3 + (n4 >> 1) - 20;
		}
	}

	@Override
	public final void refreshContent() {
		this.reset();
		this.onEnter();
	}
}
