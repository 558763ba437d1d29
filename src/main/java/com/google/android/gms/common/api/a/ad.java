package com.google.android.gms.common.api.a;

final class ad implements Runnable {
	private final ac bij;

	ad(ac owner) {
		this.bij = owner;
	}

	@Override
	public final void run() {
		// Runs on the aw executor, which Vi uses for this task.
		com.google.android.gms.common.GoogleApiAvailabilityLight availability = this.bij.bhS;
		com.google.android.gms.common.GoogleApiAvailabilityLight.ensureServicesReady( this.bij.mContext );
	}
}
