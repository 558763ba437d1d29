package com.google.android.gms.common.api.internal;

import com.google.android.gms.signin.internal.SignInResponse;

import java.lang.ref.WeakReference;

final class aj extends com.google.android.gms.signin.internal.b {
	private final WeakReference<ConnectingState> bik;

	aj(ConnectingState controller) {
		// Held weakly, so a collected controller drops the response.
		this.bik = new WeakReference( controller );
	}

	@Override
	public final void a(SignInResponse response) {
		ConnectingState connectionController = (ConnectingState) this.bik.get();
		if ( connectionController != null ) {
			// The response is handled later through ak posted on bhO, not inside this callback.
			connectionController.bhO.a( new ak( connectionController, connectionController, response ) );
		}
	}
}
