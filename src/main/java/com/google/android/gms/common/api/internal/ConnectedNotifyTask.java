/*
 * Posted with a bound ConnectionState. When that state runs it, the task reports onConnected to
 * the connection's callbacks without a hint bundle.
 */
package com.google.android.gms.common.api.internal;

final class ConnectedNotifyTask extends com.google.android.gms.common.api.connection.StateBoundTask {
	private final ConnectedState connectedState;

	ConnectedNotifyTask(ConnectedState owner, ConnectionState state) {
		super( state );
		this.connectedState = owner;
	}

	@Override
	public final void runInState() {
		// A null bundle matches what finishConnecting sends when no hints were collected.
		this.connectedState.connection.callbacks.onConnected( null );
	}
}
