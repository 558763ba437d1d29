/*
 * Drives the game's start-up checks as a fixed sequence of integer states, skipping any check that
 * FeatureConfig turns off. attach stores the activity and builds the checkers; startChecks then
 * runs LicenseCheckTask on a new thread, which reads and changes the package-private state and
 * checker fields. When the state becomes valid, the task calls launchGame to open the game
 * activity, and terminateIfInvalid ends the process if the checks have not passed and the update
 * is mandatory.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper.universal;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.CheckingDialog;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking.Tracker;
import com.solsatra.android.GAND.GloftDMKP.solsatra.timelimit.TimeLimitController;
import com.solsatra.android.GAND.GloftDMKP.solsatra.drm.CheckListener;
import com.solsatra.android.GAND.GloftDMKP.solsatra.drm.DrmChecker;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.subscription.SubscriptionChecker;
import com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper.WrapperBase;
import com.solsatra.android.GAND.GloftDMKP.solsatra.updater.UpdateManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.StringResources;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.UserAgent;

/**
 * 
 * Class that will wrap the DrmChecker, Updater and Subscription.
 *
 */
public class UniversalWrapper extends WrapperBase
{

	public static String TAG = "AYCE - UniversalWrapper";
	
	/**
	 * The checks run in increasing value order, because advanceState only adds one to the state.
	 */
	public static final int STATE_INVALID = -1; 
	public static final int STATE_CHECK_LICENSE = 0;
	public static final int STATE_CHECK_TAMPER = 1; // Updater
	public static final int STATE_CHECK_TIME = 2; // DRM license check
	public static final int STATE_CHECK_SERVER = 3; // Subscription (Server Check)
	public static final int STATE_VALID = 4; // Move to the game 
	
	int state;
	private CheckingDialog dialog = null;
	Activity activity;
	UpdateManager tamperChecker;
	DrmChecker licenseChecker;
	SubscriptionChecker serverChecker;
	TimeLimitController tracker;
	
	protected CheckListener listener =  null;
	/**
	 * These defaults stay in place if a check fails or never finishes, and they are what gets
	 * reported.
	 */
	String licenseStatus = "invalid";
	String timeStatus = "expired";
	
	void setState(int newState) {
		state = newState;
		Logger.log(TAG,"Change state: " + state);
	}
	
	public static UniversalWrapper getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
	
	private void setUp()
	{
		Logger.log(TAG, "UniversalWrapper");
		initSettings();
		// Time control skips the dialog start-up state. advanceState only reads FeatureConfig, so
		// it can run before the checkers exist.
		state = STATE_CHECK_LICENSE;
		if(FeatureConfig.hasTimeControl()) {
			advanceState();
		}
		
		tamperChecker = new UpdateManager(activity);
	
		licenseChecker = new DrmChecker(activity);
		serverChecker = new SubscriptionChecker(activity);
		tracker = new TimeLimitController(activity);
		dialog = new CheckingDialog();
	
		
	}

	/**
	 * Init application settings.
	 */
	private void initSettings() {
		UserAgent.getInstance().refreshIfEmpty(activity);
	}
	
	/**
	 * Moves to the next state, skipping the checks that are disabled.
	 */
	final void advanceState()
	{
		// Disabled checks recurse forward. For example, from 0 with updating and DRM off but
		// subscription on, it goes 1 to 2 to 3 and stops there; with all three off it ends at 4,
		// the valid state, which has no skip case.
		state++;
		switch (state) {
		case STATE_CHECK_TAMPER:
			if (!FeatureConfig.hasUpdating()) {
				advanceState();
			}
			break;
		case STATE_CHECK_TIME:
			if (!FeatureConfig.hasDrm()) {
				advanceState();
			}
			break;
		case STATE_CHECK_SERVER:
			if (!FeatureConfig.hasSubscription()) {
				advanceState();
			}
			break;
		default:
			break;
		}
	}
	
	final void launchGame()
	{
		Intent lIntent = new Intent();
		String pkgname = "com.solsatra.android.GAND.GloftDMKP";
		String activityName = "com.solsatra.android.GAND.GloftDMKP.Start";
		
		Logger.log(TAG, "Package: " + pkgname);
		Logger.log(TAG, "Activity: " + activityName);
		
		// The game is opened as a new task with the fixed package and activity names below.
		lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		lIntent.setClassName(pkgname, activityName);

		// Passes the extras that launched the wrapper's activity on to the game.
		lIntent.putExtras(activity.getIntent());

		activity.startActivity(lIntent);
	}
	
	/**
	 * Kills the process when the checks have not passed and the update is mandatory.
	 */
	@Override
	public void terminateIfInvalid()
	{
		if(state != STATE_VALID) {
			// A failed check alone does not end the process; the update must also be mandatory.
			if(tamperChecker.isMandatory()) {
				tracker.unregisterProfileObserver();
				activity.finish();
				Process.killProcess(Process.myPid());
			}
		}
	}
	
	/**
	 * Must run before startChecks and the tracking calls, since setUp creates the checkers and
	 * tracker they use.
	 */
	public void attach(Activity act) {
		activity = act;
		setUp();
	}
	
	@Override
	public void startTracking()
	{
		tracker.resume();
	}
	
	@Override
	public void stopTracking() { }
	
	@Override
	public void startChecks()
	{
		// Each call starts another checker thread on this same wrapper.
		LicenseCheckTask ts = new LicenseCheckTask(this);
		Thread checkerThread = new Thread(ts);
		checkerThread.start();
	}
	
	/*
	 * Getters 
	 */
	public TimeLimitController getTracker()
	{
		return tracker;
	}
	
	/**
	 * The wrapper's tracking session (null while tracking is off).
	 */
	public Tracker getSession()
	{
		return GameConfig.getInstance().getTracking();
	}
	
	public long getElapsedTime() {
		// Milliseconds since boot, including deep sleep; LicenseCheckTask stores this value as the
		// game's start time.
		return SystemClock.elapsedRealtime();
	}
	
	public void showCheckingDialog() {
		dialog.show(activity, StringResources.getInstance().getString("CHECKING_LICENSE"));
	}
	
	public void hideCheckingDialog() {
		dialog.dismiss();
	}
}
