/*
 * Empty SavegameConflictSolver used as the decline handler of FogRubState's leader-unit dialog.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class DeclineAdapter extends SavegameConflictSolver
{

    DeclineAdapter(FogRubState flag)
    {
    }
}
