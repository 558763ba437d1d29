/*
 * On each step, clears the game state's fade flag and then posts quest event 146 with zero
 * arguments to the shared quest manager; the constructor keeps nothing.
 */
package com.solsatra.android.GAND.quest;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.util.StepCallback;

final class QuestStepResetListener implements StepCallback {

	QuestStepResetListener(QuestOperation step) {
	}

	@Override
	final public void onStep() {
		
		final TycoonGameState state = TycoonGameState.getInstance();
		state.fadeActive = false;
		
		
		CatalogHolder.questManager.postEvent(146, 0, 0, 0, 0);

	}
}
