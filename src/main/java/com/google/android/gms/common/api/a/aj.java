package com.google.android.gms.common.api.a;

import com.google.android.gms.signin.internal.SignInResponse;

import java.lang.ref.WeakReference;

final class aj extends com.google.android.gms.signin.internal.SignInResponseCallbacks {
	private final WeakReference<ac> bik;

	aj(ac controller) {
		// Held weakly, so a collected controller drops the response.
		this.bik = new WeakReference( controller );
	}

	@Override
	public final void a(SignInResponse response) {
		ac connectionController = (ac) this.bik.get();
		if ( connectionController != null ) {
			// The response is handled later through ak posted on bhO, not inside this callback.
			connectionController.bhO.a( new ak( connectionController, connectionController, response ) );
		}
	}
}
