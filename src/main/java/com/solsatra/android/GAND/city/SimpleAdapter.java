/*
 * Savegame conflict solver subclass that adds nothing; its constructor ignores the manager.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class SimpleAdapter extends SavegameConflictSolver
{

	SimpleAdapter(CityManager manager)
	{
	}
}
