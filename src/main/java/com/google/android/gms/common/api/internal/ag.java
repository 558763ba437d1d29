package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

import javax.annotation.concurrent.GuardedBy;

final class ag extends android.support.v4.app.aa {
	private final ConnectionResult result;
	private final af parentTask;

	ag(af parentTask, ConnectionState state, ConnectionResult connectionResult) {
		super( state );
		this.parentTask = parentTask;
		this.result = connectionResult;
	}

	@Override
	@GuardedBy(value = "mLock")
	public final void W() {
		// Ends the whole attempt with the availability result found in af.
		this.parentTask.connectingState.failConnecting( this.result );
	}
}
