package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;
import java.util.Iterator;

/**
 * Idle state. Calls are ignored except MJ, which starts a new attempt.
 */
public final class DisconnectedState implements ConnectionState {
	private final ClientConnection bhO;

	public DisconnectedState(ClientConnection connectionTracker) {
		this.bhO = connectionTracker;
	}

	@Override
	public final void connect() {
		this.bhO.bhR.lock();
		try {
			// Builds a fresh ConnectingState for each attempt and starts it.
			this.bhO.biP = new ConnectingState( this.bhO, this.bhO.big, this.bhO.bih, this.bhO.bhS, this.bhO.bgt, this.bhO.bhR, this.bhO.mContext );
			this.bhO.biP.begin();
			// Wakes threads waiting on biM so they see the new state.
			this.bhO.biM.signalAll();
		}
		finally {
			this.bhO.bhR.unlock();
		}
	}

	@Override
	public final void begin() {
		// Disconnects every client and clears the scopes.
		Iterator itr = this.bhO.biC.values().iterator();

		while ( itr.hasNext() ) {
			((com.google.android.gms.common.api.j) itr.next()).MO();
		}
		this.bhO.biQ.biD = Collections.emptySet();
	}

	@Override
	public final boolean disconnect() {
		return true;
	}

	@Override
	public final <A extends com.google.android.gms.common.api.c, T extends d<? extends com.google.android.gms.common.api.x, A>> T execute(T t) {
		throw new IllegalStateException( "GoogleApiClient is not connected yet." );
	}

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult, com.google.android.gms.common.api.a_2<?> api, boolean signInAllowed) {
	}

	@Override
	public final void onConnected(Bundle connectionHint) {
	}

	@Override
	public final void onConnectionSuspended(int cause) {
	}
}
