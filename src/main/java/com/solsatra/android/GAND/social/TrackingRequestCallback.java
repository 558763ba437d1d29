/*
 * Carries one tracking request's URL and remaining retry count so that ConnectivityTracker.sendGet
 * can reissue it. A failed status logs the code and registers this object as a button listener.
 * Releasing that button calls sendGet with one retry fewer, so a request first sent with 2 retries
 * is attempted at most three times.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.ResultCallback;
import com.solsatra.gllib.RenderSurface;
import com.solsatra.gllib.ui.ButtonListener;

class TrackingRequestCallback implements ResultCallback, ButtonListener {

    final ConnectivityTracker owner;
    final String url;
    final int retries;

    TrackingRequestCallback(ConnectivityTracker connectivityTracker, String url, int retries) {
        owner = connectivityTracker;
        this.url = url;
        this.retries = retries;
    }

    // Retries the request with one attempt less
    @Override
    public void onButtonReleased(com.solsatra.gllib.ui.Button button) {
        owner.sendGet(url, retries - 1);
    }

    @Override
    public final void onStatus(int status) {
        Log2.logTag("CONNECTIVITY-TRACKING", "Error: " + status);
        // After a failure, the retry runs only once this listener's onButtonReleased fires.
        RenderSurface.addButton(5000, 5000, false, this);
    }

    /**
     * A successful reply only logs the data and starts no further request.
     */
    @Override
    public final void onData(Object data) {
        Log2.logTag("CONNECTIVITY-TRACKING", "Received data: " + data);
    }
}
