/*
 * Treats a screen-off broadcast as a move to background: if the app was in foreground it clears
 * the flag and pauses tracking, so repeated broadcasts notify only once.
 */
package javax.microedition.midlet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver
{
	private App app;
	
	ScreenOffReceiver(App app)
	{
		this.app = app;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (app.inForeground)
		{
			app.inForeground = false;
			App.notifyBackground();
		}
	}
}
