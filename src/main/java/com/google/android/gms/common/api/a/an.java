package com.google.android.gms.common.api.a;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;
import java.util.Iterator;

/**
 * Idle state. Calls are ignored except MJ, which starts a new attempt.
 */
public final class an implements at {
	private final au bhO;

	public an(au connectionTracker) {
		this.bhO = connectionTracker;
	}

	@Override
	public final void MJ() {
		this.bhO.bhR.lock();
		try {
			// Builds a fresh ac for each attempt and starts it.
			this.bhO.biP = new ac( this.bhO, this.bhO.big, this.bhO.bih, this.bhO.bhS, this.bhO.bgt, this.bhO.bhR, this.bhO.mContext );
			this.bhO.biP.Ve();
			// Wakes threads waiting on biM so they see the new state.
			this.bhO.biM.signalAll();
		}
		finally {
			this.bhO.bhR.unlock();
		}
	}

	@Override
	public final void Ve() {
		// Disconnects every client and clears the scopes.
		Iterator itr = this.bhO.biC.values().iterator();

		while ( itr.hasNext() ) {
			((com.google.android.gms.common.api.ApiClient) itr.next()).disconnect();
		}
		this.bhO.biQ.biD = Collections.emptySet();
	}

	@Override
	public final boolean Vf() {
		return true;
	}

	@Override
	public final <A extends com.google.android.gms.common.api.BaseClient, T extends d<? extends com.google.android.gms.common.api.ApiResult, A>> T a(T t) {
		throw new IllegalStateException( "GoogleApiClient is not connected yet." );
	}

	@Override
	public final void a(ConnectionResult connectionResult, com.google.android.gms.common.api.Api<?> api, boolean signInAllowed) {
	}

	@Override
	public final void f(Bundle connectionHint) {
	}

	@Override
	public final void kL(int cause) {
	}
}
