/*
 * ConnectClientsTask posts one of these for each client whose availability check failed. When the
 * bound state runs it, that client's report callback receives a ConnectionResult with code 16 and
 * no resolution, so the client ends with a result instead of connecting.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

import javax.annotation.concurrent.GuardedBy;

final class ClientUnavailableTask extends com.google.android.gms.common.api.connection.StateBoundTask {
	private final com.google.android.gms.common.internal.ConnectionReportCallbacks callback;

	ClientUnavailableTask(ConnectionState state, com.google.android.gms.common.internal.ConnectionReportCallbacks callback) {
		super( state );
		this.callback = callback;
	}

	@Override
	@GuardedBy(value = "mLock")
	public final void runInState() {
		// Gives one client's callback code 16 instead of connecting that client.
		this.callback.onReportResult( new ConnectionResult( 16, null ) );
	}
}
