/*
 * Quest dialog listener: opening tracks analytics event 31 and opens the quest of the owner's
 * current character, while closing does nothing.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.screens.listener.StateListener;

final class ActionListener implements StateListener {
	
	private CharQuestDialog owner;
	
	ActionListener(CharQuestDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onOpen() {
		Analytics.track(31);
		owner.openQuest(owner.characterId);
	}

	@Override
	public final void onClose() {

	}

}
