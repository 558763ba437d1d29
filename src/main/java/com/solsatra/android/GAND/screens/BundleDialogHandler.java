/*
 * Empty SavegameConflictSolver subclass that showConfirmDialog passes as its dialog's second
 * handler; it keeps no popup reference.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class BundleDialogHandler extends SavegameConflictSolver {
    BundleDialogHandler(BundlePopup bundlePopup) {
    }
}
