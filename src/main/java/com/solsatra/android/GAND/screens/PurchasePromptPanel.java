/*
 * Panel for the PurchaseMenu3 offline notice; it overrides nothing from SavegameConflictSolver.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class PurchasePromptPanel extends SavegameConflictSolver
{
    PurchasePromptPanel(PurchaseMenu3 purchaseMenu3)
    {
        
    }
}
