/*
 * Sets up the game's launch activity by writing a long list of fixed settings into static fields
 * of MIDlet, WrapperConfig, AppPaths and Canvas, all before either branch calls super.onCreate.
 * Unless AppPaths.isLaunchHandled reports the launch as handled, it then builds a black
 * full-screen layout holding a loading view. It also installs a cutout insets listener on newer
 * Android versions and posts a DisplaySizeRunnable. The remaining lifecycle overrides mostly defer
 * to BaseActivity, and onResume adds a one-second pause.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.BaseActivity;
import javax.microedition.midlet.MIDlet;

import com.solsatra.android.wrapper.ActivityHelper;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android.wrapper.WrapperConfig;

public class Start extends BaseActivity {
	/**
	 * Assigned only in the not-handled branch of onCreate, so it keeps its previous value,
	 * possibly null, when isLaunchHandled returns true.
	 */
	public static Start instance;
	View loadingView;
	/**
	 * Read by onResume, which returns early while either is 0; this class never assigns them
	 * itself, so they stay 0 unless other code sets them.
	 */
	int screenWidth;
	int screenHeight;

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if ((MIDlet.flagH) && (MIDlet.flagX))
			;
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered first, before any configuration is written.
		MIDlet.currentActivity = this;

		WrapperConfig.screenOrientation = "sensorLandscape";
		new StringBuilder("Phone Model: ").append(Build.MODEL);
		new StringBuilder("Phone SDK: ").append(Build.VERSION.SDK_INT);
		Display display = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		new StringBuilder("Phone Width: ").append(width);
		new StringBuilder("Phone Height: ").append(height);

		Canvas.setScale(1.0F, 1.0F);

		// The two strings differ, so compareTo is nonzero and soundEnabled is false; the next
		// comparison matches itself, so vibrationEnabled is true.
		WrapperConfig.soundEnabled = "Multiple_axis_auto_align"
				.compareTo("Single_axis_auto_align") == 0;
		WrapperConfig.vibrationEnabled = "Multiple_axis_auto_align"
				.compareTo("Multiple_axis_auto_align") == 0;

		Canvas.setFilter(false);
		Canvas.setSendReleasePosition(true);
		Canvas.setBackKey(-7);
		Canvas.setMenuKey(-8);

		MIDlet.restartRequested = false;
		MIDlet.highPriority = true;
		MIDlet.flagJ = false;
		MIDlet.flagK = false;
		MIDlet.flagN = false;
		MIDlet.flagF = true;
		MIDlet.fullscreen = true;
		MIDlet.flagM = false;
		MIDlet.hasGameExitHook = true;
		MIDlet.startMode = 1;

		WrapperConfig.rateDialogShown = false;
		WrapperConfig.paused = false;
		WrapperConfig.loggingEnabled = true;
		WrapperConfig.storagePermitted = false;

		WrapperConfig.smsEnabled = false;
		WrapperConfig.crashReportingEnabled = false;
		// Compares a string with itself, so keepScreenOn is always true.
		WrapperConfig.keepScreenOn = "sensorLandscape"
				.compareTo("sensorLandscape") == 0;

		AppPaths.layoutMode = 0;
		AppPaths.scaleMode = 0;
		AppPaths.alignMode = 0;

		AppPaths.renderMode = 2;
		AppPaths.inputMode = 0;
		MIDlet.flagW = false;
		MIDlet.flagAa = false;
		MIDlet.notificationNeeded = true;

		MIDlet.flagS = false;
		MIDlet.useManifestProperties = true;
		WrapperConfig.language = "GAND";
		WrapperConfig.permissionsChecked = false;
		WrapperConfig.networkReady = false;

		WrapperConfig.region = "LBCL";
		WrapperConfig.appVersion = "BFLL";
		WrapperConfig.buildNumber = "BFL4";

		WrapperConfig.debugEnabled = false;
		WrapperConfig.wifiOnly = false;
		WrapperConfig.appChannel = "14.0";
		WrapperConfig.fullscreen = true;
		MIDlet.flagA = false;
		MIDlet.flagB = false;
		MIDlet.multipleJar = true;

		WrapperConfig.language = WrapperConfig.language;

		MIDlet.gameVersion = "17300";
		MIDlet.gameVersionName = "1.7.3";

		WrapperConfig.retryCount = 2;
		WrapperConfig.notificationsEnabled = false;
		WrapperConfig.landscapeLocked = false;
		WrapperConfig.cameraEnabled = false;

		WrapperConfig.locationEnabled = false;
		WrapperConfig.initialized = true;
		WrapperConfig.sessionCount = 0;
		MIDlet.flagU = false;

		// These WrapperConfig values are reset to 0 on every create and are separate from this
		// activity's screenWidth and screenHeight fields.
		WrapperConfig.screenWidth = 0;
		WrapperConfig.screenHeight = 0;

		// Both branches call super.onCreate, but only the second builds the UI and sets instance.
		if (AppPaths.isLaunchHandled(this, "")) {
			super.onCreate(savedInstanceState);
		} else {
			super.onCreate(savedInstanceState);

			new StringBuilder(" Phone model ").append(Build.MODEL);
			new StringBuilder(" Phone sdk ").append(Build.VERSION.SDK_INT);

			// Set only on KitKat (API 19) and later; on older devices adsEnabled keeps whatever
			// value it already had.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WrapperConfig.adsEnabled = true;
			}
			// Runs after super.onCreate, so the activity is already created when the helper
			// receives it.
			ActivityHelper.setup(this);
			MIDlet.flagH = false;
			WrapperConfig.analyticsEnabled = false;
			WrapperConfig.serverUrl = "com.solsatra.android.GAND.GloftDMKF,com.solsatra.android.GAND.GloftDMKP ";
			WrapperConfig.authToken = "Disney Kingdoms";
			WrapperConfig.updateRequired = false;

			LinearLayout main = new LinearLayout(this);

			instance = this;
			this.loadingView = new TextView(this);
			// Both dimensions use MATCH_PARENT, and the same params size the root layout and,
			// wrapped, the loading view.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			FrameLayout.LayoutParams laypar = new FrameLayout.LayoutParams(
					params);
			main.addView(this.loadingView, laypar);
			// The root and the loading view are both painted opaque black, so the screen shows
			// plain black until content replaces it.
			main.setBackgroundColor(Color.parseColor("#FF000000"));
			this.loadingView.setBackgroundColor(Color.parseColor("#FF000000"));

			main.setOrientation(LinearLayout.HORIZONTAL);
			main.setLayoutParams(params);
			setContentView(main);

			// The cutout listener is attached only on Android 9 (API 28) and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				main.setOnApplyWindowInsetsListener(new CutoutInsetsListener(
						this));
			}

			// Posting queues the runnable on the UI thread, so it runs only after onCreate has
			// returned.
			this.loadingView.post(new DisplaySizeRunnable(this));

			if (MIDlet.flagH)
				;
		}
	}

	@Override
	public void onDestroy() {
		if ((MIDlet.flagH) && (MIDlet.flagX))
			;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		try {
			// Blocks the main thread for one second on every resume; an interruption is caught and
			// ignored, and resume continues.
			Thread.sleep(1000L);
		} catch (Exception e) {
		}
		if ((this.screenWidth == 0) || (this.screenHeight == 0)) {
			return;
		}
		if ((MIDlet.flagH) && (MIDlet.flagX))
			;
	}
}
