/*
 * Adds no behaviour of its own; ShopCallback passes one to its error dialog.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class EmptyPurchaseListener extends SavegameConflictSolver
{
    EmptyPurchaseListener(final ShopCallback shopCallback) {
    }
}
