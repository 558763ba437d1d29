/*
 * Subclass of SavegameConflictSolver that adds only a constructor calling its parent's.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

public final class DailyRewardView extends SavegameConflictSolver {

	public DailyRewardView() {
		super();
	}

}
