/*
 * Empty SavegameConflictSolver used as the cancel handler of FogRubState's road dialog.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class CancelAdapter extends SavegameConflictSolver
{

    CancelAdapter(FogRubState flag)
    {
    }
}
