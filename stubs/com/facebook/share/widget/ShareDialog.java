// Stand-in for the Facebook Android SDK (ShareDialog): no dialog is shown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public final class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    /**
     * Callback ignored; the SDK keeps it.
     */
    public void registerCallback(CallbackManager manager, FacebookCallback<?> callback) {
    }
}
