/*
 * Each completed step posts quest event 146 with zero arguments to the shared quest manager; the
 * constructor keeps nothing.
 */
package com.solsatra.android.GAND.quest;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.util.StepCallback;

final class QuestStepListener implements StepCallback {

	QuestStepListener(QuestOperation step) {
	}

	@Override
	final public void onStep() {
		CatalogHolder.questManager.postEvent(146, 0, 0, 0, 0);

	}

}
