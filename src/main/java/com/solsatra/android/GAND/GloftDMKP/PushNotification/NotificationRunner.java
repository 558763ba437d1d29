/*
 * A thread whose run calls PushImageHelper.fetchIrisService with the activity given at
 * construction, off the starting thread.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.app.Activity;

final class NotificationRunner extends Thread
{
	private Activity activity;

	NotificationRunner (Activity _activity)
	{
		this.activity = _activity;
	}

	@Override
	public final void run()
	{
		PushImageHelper.fetchIrisService(activity);
	}
}
