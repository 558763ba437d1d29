/*
 * Empty SavegameConflictSolver subclass whose constructor ignores its ShopState argument.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class PlaceholderScreen2
  extends SavegameConflictSolver
{
  PlaceholderScreen2(ShopState paramCashShopPanel)
  {
  }
}
