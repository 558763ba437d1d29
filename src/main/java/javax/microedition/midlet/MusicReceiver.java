package javax.microedition.midlet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its activity when the wrapper broadcasts that all of the game's activities must close.
 */
final class MusicReceiver extends BroadcastReceiver {
	private final Activity activity;

	MusicReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast this receiver gets finishes the activity; the intent's content is not
		// read.
		activity.finish();
	}
}
