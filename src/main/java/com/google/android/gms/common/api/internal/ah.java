package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

import javax.annotation.concurrent.GuardedBy;

final class ah extends android.support.v4.app.aa {
	private final com.google.android.gms.common.internal.g bip;

	ah(ConnectionState state, com.google.android.gms.common.internal.g callback) {
		super( state );
		this.bip = callback;
	}

	@Override
	@GuardedBy(value = "mLock")
	public final void W() {
		// Gives one client's callback code 16 instead of connecting that client.
		this.bip.e( new ConnectionResult( 16, null ) );
	}
}
