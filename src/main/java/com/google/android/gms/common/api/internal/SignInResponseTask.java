/*
 * Applies a sign-in response to a ConnectingState when run through runInState, and acts only while
 * checkStep(0) holds. If both results succeeded, it stores the resolved account and calls
 * startRemoteServiceStep. If the resolve-account result failed, it fails the attempt with that
 * inner result. If the outer result failed, it either continues without sign-in or fails the
 * attempt with the outer result.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.signin.internal.SignInResponse;

final class SignInResponseTask extends com.google.android.gms.common.api.connection.StateBoundTask {
	private final ConnectingState connectingState;
	private final SignInResponse response;

	/**
	 * state goes to StateBoundTask; SignInResponseReceiver passes the same ConnectingState for
	 * both arguments.
	 */
	SignInResponseTask(ConnectionState state, ConnectingState connectionController, SignInResponse signInResponse) {
		super( state );
		this.connectingState = connectionController;
		this.response = signInResponse;
	}

	@Override
	public final void runInState() {
		ConnectingState connectionController = this.connectingState;
		SignInResponse signInResponse = this.response;
		// Sign-in responses belong to step 0; any other step fails the attempt.
		if ( connectionController.checkStep( 0 ) ) {
			ConnectionResult connectionResult = signInResponse.connectionResult;
			if ( connectionResult.isSuccess() ) {
				ResolveAccountResponse resolveAccountResponse = signInResponse.resolveAccountResponse;
				ConnectionResult connectionResult2 = resolveAccountResponse.connectionResult;
				if ( connectionResult2.isSuccess() ) {
					// Account resolution succeeded. Stores the account and its flags, then tries
					// to enter step 1.
					connectionController.signedIn = true;
					// The account and both flags are written before startRemoteServiceStep is
					// called, so they are already in place when that step begins.
					connectionController.account = com.google.android.gms.common.internal.AccountHandles.fromBinder( resolveAccountResponse.accountAccessor );
					connectionController.saveDefaultAccount = resolveAccountResponse.saveDefaultAccount;
					connectionController.fromCrossClientAuth = resolveAccountResponse.fromCrossClientAuth;
					connectionController.startRemoteServiceStep();
					return;
				}
				String valueOf = String.valueOf( connectionResult2 );
				new StringBuilder( String.valueOf( valueOf ).length() + 48 ).append( "Sign-in succeeded with resolve account failure: " ).append( valueOf );
				new Exception();
				// Sign-in worked but the account could not be resolved, so the whole attempt
				// fails.
				connectionController.failConnecting( connectionResult2 );
				return;
			}
			// A tolerated sign-in failure continues without sign-in. Any other failure ends the
			// attempt.
			if ( connectionController.isSignInFailureTolerated( connectionResult ) ) {
				connectionController.continueWithoutSignIn();
				connectionController.startRemoteServiceStep();
				return;
			}
			// Unlike the resolve-account path, here the outer result is what reaches
			// failConnecting.
			connectionController.failConnecting( connectionResult );
		}
	}
}
