package com.solsatra.android.wrapper;

/**
 * Decides the focus the game sees: while the wrapper's permission flow is on screen the game
 * counts as unfocused, whatever the window reports.
 */
public final class DialogManager {
    private DialogManager() {
    }

    /**
     * Focus is passed through only while no permission request is pending; otherwise the game sees
     * false.
     */
    public static boolean applyInterrupt(boolean hasFocus) {
        return hasFocus && !AppPaths.permissionRequestPending;
    }
}
