/*
 * Defers a suspension of the connected state into a task bound to a ConnectionState, so
 * onConnectionSuspended runs only when that state executes the task.
 */
package com.google.android.gms.common.api.internal;

final class ConnectedSuspendTask extends com.google.android.gms.common.api.connection.StateBoundTask {
	private final ConnectedState connectedState;

	ConnectedSuspendTask(ConnectedState owner, ConnectionState state) {
		super( state );
		this.connectedState = owner;
	}

	/**
	 * Runs when the queued task executes; always passes cause 1.
	 */
	@Override
	public final void runInState() {
		this.connectedState.onConnectionSuspended( 1 );
	}
}
