package com.google.android.gms.common.api.a;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

final class al implements com.google.android.gms.common.api.ClientConnectionCallbacks, com.google.android.gms.common.api.ClientConnectionFailedListener {
	private final ac bij;

	private al(ac connectionController) {
		this.bij = connectionController;
	}

	al(ac controller, byte marker) {
		this( controller );
	}

	@Override
	public final void onConnected(Bundle bundle) {
		// Once the sign-in client connects, it starts sign-in with aj as the receiver.
		this.bij.bhZ.a( new aj( this.bij ) );
	}

	/**
	 * Suspensions of the sign-in client are ignored.
	 */
	@Override
	public final void onConnectionSuspended(int cause) {
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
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
