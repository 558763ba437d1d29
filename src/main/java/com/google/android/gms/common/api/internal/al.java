package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

final class al implements com.google.android.gms.common.api.r, com.google.android.gms.common.api.s {
	private final ConnectingState connectingState;

	private al(ConnectingState connectionController) {
		this.connectingState = connectionController;
	}

	al(ConnectingState controller, byte marker) {
		this( controller );
	}

	@Override
	public final void f(Bundle bundle) {
		// Once the sign-in client connects, it starts sign-in with aj as the receiver.
		this.connectingState.signInClient.a( new aj( this.connectingState ) );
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
		this.connectingState.mLock.lock();
		try {
			// Uses the same tolerance rule as ak, under the shared lock.
			if ( this.connectingState.isSignInFailureTolerated( connectionResult ) ) {
				this.connectingState.continueWithoutSignIn();
				this.connectingState.startRemoteServiceStep();
				return;
			}
			this.connectingState.failConnecting( connectionResult );
		}
		finally {
			this.connectingState.mLock.unlock();
		}
	}
}
