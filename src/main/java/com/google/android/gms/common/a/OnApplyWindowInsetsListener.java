/*
 * Single-method listener for window-inset dispatch that works with support-library
 * WindowInsetsCompat rather than platform insets.
 */
package com.google.android.gms.common.a;

import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

public interface OnApplyWindowInsetsListener {
    /**
     * Receives the insets for the view and returns the insets to use.
     */
    WindowInsetsCompat onApplyWindowInsets( View view, WindowInsetsCompat insets );
}
