/*
 * SavegameConflictSolver handed to PurchaseScreen's command-14 dialog; it adds no behaviour and
 * ignores its argument.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class PurchaseCallback extends SavegameConflictSolver 
{
    PurchaseCallback(PurchaseScreen purchaseScreen) {
    }
}
