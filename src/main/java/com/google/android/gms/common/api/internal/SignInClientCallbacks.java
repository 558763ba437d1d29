/*
 * Connection callbacks for the sign-in client used by a ConnectingState. On connect it starts
 * sign-in. On connection failure it either continues without sign-in or fails the whole attempt,
 * and it makes that choice while holding the state's mLock.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

final class SignInClientCallbacks implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
	private final ConnectingState connectingState;

	private SignInClientCallbacks(ConnectingState connectionController) {
		this.connectingState = connectionController;
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	SignInClientCallbacks(ConnectingState controller, byte marker) {
		this( controller );
	}

	@Override
	public final void onConnected(Bundle bundle) {
		// Once the sign-in client connects, it starts sign-in with SignInResponseReceiver as the receiver.
		this.connectingState.signInClient.signIn( new SignInResponseReceiver( this.connectingState ) );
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
		this.connectingState.mLock.lock();
		try {
			// Uses the same tolerance rule as SignInResponseTask, under the shared lock.
			if ( this.connectingState.isSignInFailureTolerated( connectionResult ) ) {
				// This uses the same order as SignInResponseTask: continueWithoutSignIn first,
				// then startRemoteServiceStep, and both run before the lock is released.
				this.connectingState.continueWithoutSignIn();
				this.connectingState.startRemoteServiceStep();
				return;
			}
			// A failure that is not tolerated ends the attempt through failConnecting while the
			// lock is still held.
			this.connectingState.failConnecting( connectionResult );
		}
		finally {
			this.connectingState.mLock.unlock();
		}
	}
}
