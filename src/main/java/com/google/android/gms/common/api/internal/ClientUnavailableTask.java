package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

import javax.annotation.concurrent.GuardedBy;

final class ClientUnavailableTask extends android.support.v4.app.aa {
	private final com.google.android.gms.common.internal.g callback;

	ClientUnavailableTask(ConnectionState state, com.google.android.gms.common.internal.g callback) {
		super( state );
		this.callback = callback;
	}

	@Override
	@GuardedBy(value = "mLock")
	public final void W() {
		// Gives one client's callback code 16 instead of connecting that client.
		this.callback.e( new ConnectionResult( 16, null ) );
	}
}
