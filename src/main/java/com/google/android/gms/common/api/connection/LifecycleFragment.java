/*
 * Abstraction over an activity host: it stores and looks up LifecycleActivity fragments by tag and
 * starts activities for results.
 */
package com.google.android.gms.common.api.connection;

import android.app.Activity;
import android.content.Intent;

public interface LifecycleFragment {
   <T extends LifecycleActivity> T getFragment(String tag, Class<T> type);

   void putFragment(String tag, LifecycleActivity callback);

   void startActivityForResult(Intent intent, int requestCode);

   Activity getActivity();
}
