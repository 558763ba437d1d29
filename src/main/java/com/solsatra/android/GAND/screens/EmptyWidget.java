/*
 * SavegameConflictSolver subclass whose constructor receives a quest dialog but keeps nothing from
 * it.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

final class EmptyWidget extends SavegameConflictSolver {

	EmptyWidget(CharQuestDialog owner) {
	}

}
