package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

import javax.annotation.concurrent.GuardedBy;

final class ag extends android.support.v4.app.aa {
	private final ConnectionResult bin;
	private final af bio;

	ag(af parentTask, ConnectionState state, ConnectionResult connectionResult) {
		super( state );
		this.bio = parentTask;
		this.bin = connectionResult;
	}

	@Override
	@GuardedBy(value = "mLock")
	public final void W() {
		// Ends the whole attempt with the availability result found in af.
		this.bio.bij.h( this.bin );
	}
}
