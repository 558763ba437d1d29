/*
 * Body-less SavegameConflictSolver subclass; the constructor ignores its PurchaseCallback2
 * argument.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

class PurchaseErrorDialogListener extends SavegameConflictSolver {
    PurchaseErrorDialogListener(final PurchaseCallback2 purchaseCallback2) {
    }
}
