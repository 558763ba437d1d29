/*
 * Result handler for push notification registration. Both outcomes call UserAge.alwaysTrueN and
 * Notifications.restoreSettings and then log, and only the log text differs. A failure is not
 * passed on to anyone.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class PushRegistrationCallback
implements ResultCallback {
    PushRegistrationCallback(FederationConnectCallback federationConnectCallback) {
    }

    @Override
    public final void onData(Object object) {
        UserAge.alwaysTrueN();
        Notifications.restoreSettings();
        Log2.reservedLog("DMKOnline: SUCCESS when registering current device for Push Notification receiving: " + String.valueOf(object));
    }

    @Override
    public final void onStatus(int strippedAction) {
        UserAge.alwaysTrueN();
        Notifications.restoreSettings();
        Log2.reservedLog("DMKOnline: ERROR when registering current device for Push Notification receiving. Error:" + strippedAction);
    }
}
