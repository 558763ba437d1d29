/*
 * MIDlet entry point that keeps a static instance and creates one GameLauncher lazily on first
 * start, then passes start, pause and exit lifecycle calls on to it.
 */
package com.solsatra.android.GAND.GloftDMKP;

import javax.microedition.midlet.MIDlet;

import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.engine.Log2;

public class GloftDMKP extends MIDlet {
	public static GloftDMKP instance = null;

	public static GameLauncher gameCore = null;

	public GloftDMKP() {
		instance = this;
	}

	@Override
	public final void onGameStart() {

		// The launcher is built and initialized only once, so later starts call start on the
		// existing launcher.
		if (gameCore == null) {
			gameCore = new GameLauncher(instance, javax.microedition.lcdui.Display.getDisplay(instance));
			gameCore.init();
		}
		gameCore.start();
	}

	@Override
	public final void onGamePause() {
		gameCore.pause();
	}

	@Override
	public final void onGameExit() {
		Log2.log("destroyApp");
		if (gameCore != null && !GameEvents.flagAnimated)
			GameLauncher.onPauseHandled();
	}
}
