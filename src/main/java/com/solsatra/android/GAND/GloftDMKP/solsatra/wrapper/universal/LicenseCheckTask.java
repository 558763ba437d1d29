/*
 * Runs the license checks on a worker thread by polling the wrapper's state until it reaches the
 * valid or invalid end state, calling the check that matches each state and letting the wrapper
 * move to the next state. On success it schedules the time-check broadcast, clears the app's
 * scheduled jobs, stores the start time and hands control to the game. In either outcome it
 * reports the final license and time status when tracking is on.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper.universal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.DialogHelper;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking.CheckTimeReceiver;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.PrefsStore;

class LicenseCheckTask implements Runnable
{
	final UniversalWrapper wrapper;
	
	LicenseCheckTask(UniversalWrapper wrapper)
	{
		this.wrapper = wrapper;
	}

	@Override
	public void run()
	{
		// Each pass calls the current state's check, which returns true once it has finished;
		// until then the same state is tried again on the next pass.
		while (wrapper.state != UniversalWrapper.STATE_VALID && wrapper.state != UniversalWrapper.STATE_INVALID)
		{
			switch (wrapper.state) {
			case UniversalWrapper.STATE_CHECK_LICENSE:
				DialogHelper.init(wrapper.activity);
				if (DialogHelper.isReady()) {
					wrapper.advanceState();
				}
				break;
			case UniversalWrapper.STATE_CHECK_TAMPER:
				if (wrapper.tamperChecker.runStateMachine()) {
					wrapper.advanceState();
				}
				break;
			case UniversalWrapper.STATE_CHECK_TIME:
				// Shown on every pass of this state; it is hidden only at the end of each pass of
				// the server state.
				wrapper.showCheckingDialog();
				if(wrapper.licenseChecker.runDrmCheck()) {
					if (wrapper.licenseChecker.getInvalidLicense()) {
						wrapper.setState(UniversalWrapper.STATE_INVALID);
						wrapper.licenseStatus = "invalid";
					} else {
						wrapper.licenseStatus = "valid";
						wrapper.advanceState();
					}
				}
				break;
			case UniversalWrapper.STATE_CHECK_SERVER:
				// Reaching this state means the DRM check passed or was turned off, so the license
				// counts as valid.
				wrapper.licenseStatus = "valid";
				if (wrapper.serverChecker.validate()) {
					if (wrapper.serverChecker.isInvalid()) {
						wrapper.setState(UniversalWrapper.STATE_INVALID);
						wrapper.timeStatus = "expired";
					} else {
						wrapper.timeStatus = "active";
						wrapper.advanceState();
					}
				}
				wrapper.hideCheckingDialog();
				break;
			default:
				break;
			}
		}

		if (wrapper.state == UniversalWrapper.STATE_VALID) {
			Logger.log(UniversalWrapper.TAG, "VALID USER");

			wrapper.tracker.checkProfile();

			Context context = wrapper.activity.getApplicationContext();
			// FLAG_IMMUTABLE exists only from API 23, so it is added only there.
			int flag = PendingIntent.FLAG_UPDATE_CURRENT;
			int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flag |= PendingIntent.FLAG_IMMUTABLE;
			}

			PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context,
				1000,
				new Intent(context, CheckTimeReceiver.class),
				flag);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Cancelling the broadcast with the same request code and intent first leaves only one
			// pending time check, due 5000 ms from now.
			alarmManager.cancel(pendingIntent);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				alarmManager.set(alarmType, SystemClock.elapsedRealtime() + 5000L, pendingIntent);
			} else {
				// setAndAllowWhileIdle, from API 23, lets the alarm fire during device idle mode.
				alarmManager.setAndAllowWhileIdle(alarmType, SystemClock.elapsedRealtime() + 5000L, pendingIntent);
			}

			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
				JobScheduler jobScheduler =    (JobScheduler)context.getSystemService(context.JOB_SCHEDULER_SERVICE);
				// Removes every job this app has scheduled, and the stored job id is then reset to
				// 0.
				jobScheduler.cancelAll();
			}
			PrefsStore.getDefault().put("JOB_ID_AYCE", 0).commit();


			long startTime = wrapper.getElapsedTime();
			Logger.log(UniversalWrapper.TAG, "Start game at time:" + startTime);
			PrefsStore.getDefault().put("START_TIME_AYCE", startTime).commit();

			wrapper.activity.finish();
			wrapper.launchGame();
		}
		
		// Runs on both outcomes, so an invalid result reports the default or failed statuses.
		if (FeatureConfig.hasTracking()) {
			GameConfig.getInstance().getTracking().report(wrapper.licenseStatus, wrapper.timeStatus);
		}
	}

}
