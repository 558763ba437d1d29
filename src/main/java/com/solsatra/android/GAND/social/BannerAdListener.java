/*
 * Callback that only writes to the log: onData records that a banner was shown, and onStatus
 * records that it failed, whatever the status code.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;

final class BannerAdListener implements ResultCallback {

    @Override
    public final void onData(Object result) {
        Log2.reservedLog("CRMHandler: GLads Banner shown OK");
    }

    @Override
    public final void onStatus(int status) {
        Log2.reservedLog("CRMHandler: ERROR: GLads Banner couldn't be shown");
    }
}
