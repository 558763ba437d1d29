/*
 * Carries a ConnectionResult from ConnectClientsTask back into the state machine. It is posted to
 * the ClientConnection, and when run against its bound state it fails the parent task's
 * ConnectingState with that result.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

import javax.annotation.concurrent.GuardedBy;

final class ConnectFailureTask extends com.google.android.gms.common.api.connection.StateBoundTask {
	private final ConnectionResult result;
	/**
	 * Kept only to reach its connectingState; the state passed to super is bound separately.
	 */
	private final ConnectClientsTask parentTask;

	ConnectFailureTask(ConnectClientsTask parentTask, ConnectionState state, ConnectionResult connectionResult) {
		super( state );
		this.parentTask = parentTask;
		this.result = connectionResult;
	}

	@Override
	@GuardedBy(value = "mLock")
	public final void runInState() {
		// Ends the whole attempt with the availability result found in ConnectClientsTask.
		this.parentTask.connectingState.failConnecting( this.result );
	}
}
