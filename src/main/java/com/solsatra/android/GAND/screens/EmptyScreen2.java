/*
 * Subclass of SavegameConflictSolver that adds no fields or methods of its own.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class EmptyScreen2 extends SavegameConflictSolver {
    EmptyScreen2(ShopMenu shopMenu) {
    }
}
