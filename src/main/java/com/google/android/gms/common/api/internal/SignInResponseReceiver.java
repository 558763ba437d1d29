/*
 * Bridges a sign-in response back to a ConnectingState that it holds only weakly, and defers all
 * handling to a posted SignInResponseTask.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.signin.internal.SignInResponse;

import java.lang.ref.WeakReference;

final class SignInResponseReceiver extends com.google.android.gms.signin.internal.SignInResponseCallbacks {
	private final WeakReference<ConnectingState> connectingStateRef;

	SignInResponseReceiver(ConnectingState controller) {
		// Held weakly, so a collected controller drops the response.
		this.connectingStateRef = new WeakReference( controller );
	}

	@Override
	public final void onSignInComplete(SignInResponse response) {
		ConnectingState connectionController = (ConnectingState) this.connectingStateRef.get();
		if ( connectionController != null ) {
			// The response is handled later through SignInResponseTask posted on connection, not inside this callback.
			connectionController.connection.post( new SignInResponseTask( connectionController, connectionController, response ) );
		}
	}
}
