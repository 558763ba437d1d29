package com.google.android.gms.common.api.a;

import com.google.android.gms.common.ConnectionResult;

import javax.annotation.concurrent.GuardedBy;

final class ag extends com.google.android.gms.common.api.connection.StateBoundTask {
	private final ConnectionResult bin;
	private final af bio;

	ag(af parentTask, at task, ConnectionResult connectionResult) {
		super( task );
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
