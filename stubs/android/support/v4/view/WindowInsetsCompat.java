// Stand-in for the Android support library (WindowInsetsCompat): wraps the platform's WindowInsets.
package android.support.v4.view;

import android.view.WindowInsets;

public class WindowInsetsCompat {
    private final WindowInsets insets;

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public WindowInsets unwrap() { return insets; }
}
