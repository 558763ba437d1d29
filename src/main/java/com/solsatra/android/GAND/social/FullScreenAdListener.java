/*
 * Callback for a full-screen ad. onData sets the analytics suspension off through
 * Analytics.setSuspended(false) and logs success, while onStatus only logs the failure and leaves
 * analytics untouched.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class FullScreenAdListener implements ResultCallback {

    @Override
    public final void onData(Object result) {
        Analytics.setSuspended(false);
        Log2.reservedLog("CRMHandler: GLads Full Screen shown OK");
    }

    @Override
    public final void onStatus(int status) {
        Log2.reservedLog("CRMHandler: GLads Full Screen couldn't be shown");
    }
}
