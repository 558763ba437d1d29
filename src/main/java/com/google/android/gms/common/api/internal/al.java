package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

final class al implements com.google.android.gms.common.api.r, com.google.android.gms.common.api.s {
	private final ConnectingState bij;

	private al(ConnectingState connectionController) {
		this.bij = connectionController;
	}

	al(ConnectingState controller, byte marker) {
		this( controller );
	}

	@Override
	public final void f(Bundle bundle) {
		// Once the sign-in client connects, it starts sign-in with aj as the receiver.
		this.bij.bhZ.a( new aj( this.bij ) );
	}

	/**
	 * Suspensions of the sign-in client are ignored.
	 */
	@Override
	public final void kL(int cause) {
	}

	@Override
	public final void b(ConnectionResult result) {
		ConnectionResult connectionResult = result;
		this.bij.bhR.lock();
		try {
			// Uses the same tolerance rule as ak, under the shared lock.
			if ( this.bij.g( connectionResult ) ) {
				this.bij.Vj();
				this.bij.Vh();
				return;
			}
			this.bij.h( connectionResult );
		}
		finally {
			this.bij.bhR.unlock();
		}
	}
}
