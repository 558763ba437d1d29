package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * Full-screen handling of the game's activities: hides the system bars (immersive) while the game
 * has focus and shows them again when it loses it.
 */
public final class ActivityHelper {
    /**
     * The layout flags keep the content sized as if the bars were hidden, so it does not jump when
     * they appear. Sticky lets a swipe show the bars for a moment without clearing these flags.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityHelper() {
    }

    /** Hides the bars now and again whenever the system shows them. */
    public static void setup(final Activity activity) {
        hideSystemUi(activity);
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared FULLSCREEN bit means the bars came back, so the flags are applied
                // again. The listener keeps a reference to the activity.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    hideSystemUi(activity);
                }
            }
        });
    }

    /** The volume keys bring the bars back on some devices; hide them again. */
    public static void hideUiOnVolumeKey(Activity activity, int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            hideSystemUi(activity);
        }
    }

    public static void hideSystemUi(Activity activity) {
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    public static void resetSystemUiVisibility(Activity activity) {
        if (activity != null) {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so every immersive flag is cleared at once.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
