/*
 * Second listener handed to the main-slot reset dialog; it adds no behaviour to
 * SavegameConflictSolver.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class MainSlotResetCancelListener extends SavegameConflictSolver{
  
  MainSlotResetCancelListener(SaveGameScreen own){
  }
}
