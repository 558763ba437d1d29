package com.google.android.gms.common.api.a;

import com.google.android.gms.common.ConnectionResult;

import javax.annotation.concurrent.GuardedBy;

final class ah extends com.google.android.gms.common.api.connection.StateBoundTask {
	private final com.google.android.gms.common.internal.ConnectionReportCallbacks bip;

	ah(at task, com.google.android.gms.common.internal.ConnectionReportCallbacks callback) {
		super( task );
		this.bip = callback;
	}

	@Override
	@GuardedBy(value = "mLock")
	public final void W() {
		// Gives one client's callback code 16 instead of connecting that client.
		this.bip.onReportResult( new ConnectionResult( 16, null ) );
	}
}
