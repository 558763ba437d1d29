/*
 * Ends the profile refresh started from FacebookDebugPage. Success and failure both close its
 * loading layer and show a message; the failure message includes the error code.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.callback.ResultCallback;

final class StandardProfileCallback implements ResultCallback {

    StandardProfileCallback(FacebookDebugPage facebookDebugPage) {
    }

    @Override
    public final void onData(Object obj) {
        LoadingLayer.close();
        ScreenManager.showMessage("Standard Profile CORRECTLY UPDATED :D ");
    }

    @Override
    public final void onStatus(int i) {
        LoadingLayer.close();
        ScreenManager.showMessage("Couldn't update Standard Profile :'( . ERROR: " + i);
    }
}
