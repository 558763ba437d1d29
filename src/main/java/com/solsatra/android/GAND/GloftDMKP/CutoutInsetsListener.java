/*
 * Records the display cutout's safe inset in AppPaths.cutoutInset: in portrait the larger of the
 * top and bottom insets, otherwise the larger of left and right, so one value covers whichever
 * edge holds the cutout.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android.wrapper.WrapperConfig;

final class CutoutInsetsListener implements View.OnApplyWindowInsetsListener {
    CutoutInsetsListener(Start activity) {
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        DisplayCutout displayCutout = insets.getDisplayCutout();
        if (displayCutout != null) {
            if (WrapperConfig.screenOrientation.compareTo("portrait") == 0) {
                if (displayCutout.getSafeInsetTop() > displayCutout.getSafeInsetBottom()) {
                    AppPaths.cutoutInset = displayCutout.getSafeInsetTop();
                } else {
                    AppPaths.cutoutInset = displayCutout.getSafeInsetBottom();
                }
            } else {
                if (displayCutout.getSafeInsetLeft() > displayCutout.getSafeInsetRight()) {
                    AppPaths.cutoutInset = displayCutout.getSafeInsetLeft();
                } else {
                    AppPaths.cutoutInset = displayCutout.getSafeInsetRight();
                }
            }
        }
        // Insets are passed back unchanged, so the listener only observes them; without a cutout
        // the stored value is left as it was.
        return insets;
    }
}
