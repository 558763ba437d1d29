/*
 * Passes each received intent to PushNotifier.launchFromIntent, which performs whatever launch
 * that intent describes.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushIntentReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        PushNotifier.launchFromIntent(context, intent);
    }
}
