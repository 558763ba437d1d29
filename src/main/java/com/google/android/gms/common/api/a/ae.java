package com.google.android.gms.common.api.a;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.lang.ref.WeakReference;

final class ae implements com.google.android.gms.common.internal.ConnectionReportCallbacks {
	/**
	 * A weak reference means the callback does not keep the controller alive. Once the controller
	 * is collected, callbacks do nothing.
	 */
	private final WeakReference<ac> bik;
	final boolean bil;
	private final com.google.android.gms.common.api.Api<?> bgg;

	public ae(ac controller , com.google.android.gms.common.api.Api<?> api , boolean signInAllowed) {
		this.bik = new WeakReference( controller );
		this.bgg = api;
		this.bil = signInAllowed;
	}

	@Override
	public final void onReportResult(ConnectionResult connectionResult) {
		boolean onHandlerThread = false;
		ac connectionController = (ac) this.bik.get();
		if ( connectionController != null ) {
			if ( Looper.myLooper() == connectionController.bhO.biQ.Uy() ) {
				onHandlerThread = true;
			}

			// Asserts the handler thread before locking.
			com.google.android.gms.common.internal.Preconditions.checkState( onHandlerThread, "onReportServiceBinding must be called on the GoogleApiClient handler thread" );
			connectionController.bhR.lock();
			try {
				if ( connectionController.nR( 0 ) ) {
					// Only failures are recorded. Every callback still counts down, and the last
					// one moves on to Vh.
					if ( !connectionResult.Uc() ) {
						connectionController.b( connectionResult, this.bgg, this.bil );
					}
					if ( connectionController.Vg() ) {
						connectionController.Vh();
					}
				}

			}
			finally {
				connectionController.bhR.unlock();
			}
		}
	}
}
