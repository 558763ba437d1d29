/*
 * Passes each received intent to PushNotifier.clearGroupFromIntent, which clears the notification
 * group the intent identifies.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushDeleteReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        PushNotifier.clearGroupFromIntent(context, intent);
    }
}
