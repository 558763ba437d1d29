// Stand-in for Google Play services (LifecycleDelegate): a lifecycle delegate
package com.google.android.gms.common.api.connection;

import android.os.Bundle;

public interface LifecycleDelegate {
    void onCreate(Bundle savedState);

    void onStart();

    void onResume();

    void onStop();
}
