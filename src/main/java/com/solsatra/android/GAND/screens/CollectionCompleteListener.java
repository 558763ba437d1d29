/*
 * Callback handed to the gift screen; when it receives data, it tells the collection screen its
 * reward popup closed and passes the selected character's type.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.callback.ResultCallback;

final class CollectionCompleteListener implements ResultCallback {
	private CollectionScreen screen;

	CollectionCompleteListener(CollectionScreen collectionScreen) {
		this.screen = collectionScreen;
	}

	@Override
	public final void onStatus(int n) {
	}

	@Override
	public final void onData(Object object) {
		this.screen.onRewardClosed(this.screen.selectedItem.characterType);
	}
}
