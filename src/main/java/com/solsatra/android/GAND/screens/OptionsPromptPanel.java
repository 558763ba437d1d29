/*
 * Panel for the OptionsMenu offline notice; it overrides nothing from SavegameConflictSolver.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class OptionsPromptPanel extends SavegameConflictSolver
{

    OptionsPromptPanel(OptionsMenu optionsMenu)
    {
    }
}
