/*
 * Holds a ClientConnection between attempts. connect replaces the connection's state with a new
 * ConnectingState and begins it under the connection lock. begin disconnects every client and
 * clears the scopes. Callbacks arriving here are dropped, and execute throws.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;
import java.util.Iterator;

/**
 * Idle state. Calls are ignored except connect, which starts a new attempt.
 */
public final class DisconnectedState implements ConnectionState {
	private final ClientConnection connection;

	public DisconnectedState(ClientConnection connectionTracker) {
		this.connection = connectionTracker;
	}

	@Override
	public final void connect() {
		// The state swap and begin happen as one step under mLock, the lock that ConnectingState's
		// guarded methods expect; finally releases it even if begin throws.
		this.connection.mLock.lock();
		try {
			// Builds a fresh ConnectingState for each attempt and starts it.
			this.connection.state = new ConnectingState( this.connection, this.connection.clientSettings, this.connection.apiAllowsSignIn, this.connection.availability, this.connection.signInClientBuilder, this.connection.mLock, this.connection.mContext );
			// begin submits ConnectClientsTask, which locks this same mLock, so that task cannot
			// run its work before the unlock below.
			this.connection.state.begin();
			// Wakes threads waiting on stateChanged so they see the new state.
			this.connection.stateChanged.signalAll();
		}
		finally {
			this.connection.mLock.unlock();
		}
	}

	@Override
	public final void begin() {
		// Disconnects every client and clears the scopes.
		Iterator itr = this.connection.clients.values().iterator();

		while ( itr.hasNext() ) {
			((com.google.android.gms.common.api.ApiClient) itr.next()).disconnect();
		}
		this.connection.facade.grantedScopes = Collections.emptySet();
	}

	@Override
	public final boolean disconnect() {
		// Nothing to tear down; reports true like ConnectingState.disconnect.
		return true;
	}

	@Override
	public final <A extends com.google.android.gms.common.api.BaseClient, T extends ApiMethodCall<? extends com.google.android.gms.common.api.ApiResult, A>> T execute(T t) {
		throw new IllegalStateException( "GoogleApiClient is not connected yet." );
	}

	/**
	 * No attempt is under way in this state, so callbacks are dropped.
	 */
	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult, com.google.android.gms.common.api.Api<?> api, boolean signInAllowed) {
	}

	@Override
	public final void onConnected(Bundle connectionHint) {
	}

	@Override
	public final void onConnectionSuspended(int cause) {
	}
}
