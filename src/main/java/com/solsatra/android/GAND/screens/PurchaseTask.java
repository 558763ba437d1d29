/*
 * Empty SavegameConflictSolver subclass that ShopMenuCallback hands to showDialog.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class PurchaseTask extends SavegameConflictSolver
{
    PurchaseTask(final ShopMenuCallback callback) {
    }
}
