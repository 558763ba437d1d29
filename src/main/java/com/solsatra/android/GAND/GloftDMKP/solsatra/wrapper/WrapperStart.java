package com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper;

import android.app.Activity;
import android.os.Bundle;

import com.solsatra.android.wrapper.AppPaths;

import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

/**
 * The app's launcher: loads the wrapper's settings, then runs its checks (update, licence,
 * subscription, parental time limit) on the wrapper's thread. Only when they all pass does the
 * wrapper finish this activity and start the game's Start activity.
 */
public class WrapperStart extends Activity {

	private WrapperBase wrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSettingsUtils.setContext(this);
		// The tracker keeps its files through the wrapper layer's context.
		AppPaths.setContext(getApplicationContext());
		GameConfig.getInstance().init(getApplicationContext());
		wrapper = WrapperFacade.initialize(this);
		wrapper.startChecks();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wrapper.startTracking();
	}

	@Override
	protected void onPause() {
		wrapper.stopTracking();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		wrapper.terminateIfInvalid();
		super.onDestroy();
	}
}
