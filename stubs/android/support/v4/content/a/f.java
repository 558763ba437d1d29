// Stand-in for the Android support library (f): a lifecycle delegate
package android.support.v4.content.a;

import android.os.Bundle;

public interface f {
    void onCreate(Bundle savedState);

    void onStart();

    void onResume();

    void onStop();
}
