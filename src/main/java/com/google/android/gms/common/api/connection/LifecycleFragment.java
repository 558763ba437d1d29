package com.google.android.gms.common.api.connection;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.lifecycle.LifecycleHook;

/**
 * Lets callers store lifecycle hooks by tag and start activities for results from the hosting
 * activity.
 */
public interface LifecycleFragment {
   <T extends LifecycleHook> T getFragment(String tag, Class<T> type);

   void putFragment(String tag, LifecycleHook callback);

   void startActivityForResult(Intent intent, int requestCode);

   Activity getActivity();
}
