/*
 * Empty SavegameConflictSolver subclass that BundlePopup passes as the reject dialog's second
 * handler; it ignores its popup argument.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class BundleCancelHandler extends SavegameConflictSolver {
    BundleCancelHandler(BundlePopup bundlePopup) {
    }
}
