// Stand-in for the Android support library's FragmentActivity (not served as a plain jar): an Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
