/*
 * Handles the report of one Api's service binding during a connection attempt by forwarding it to
 * a ConnectingState that it holds only weakly. A report is processed only on the controller's
 * handler thread, under its mLock, and only while checkStep(0) holds. A failed result is recorded
 * together with the Api and signInAllowed. Whenever countDownRemaining returns true,
 * startRemoteServiceStep is called.
 */
package com.google.android.gms.common.api.internal;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.lang.ref.WeakReference;

final class ServiceBindingCallback implements com.google.android.gms.common.internal.ConnectionReportCallbacks {
	/**
	 * A weak reference means the callback does not keep the controller alive. Once the controller
	 * is collected, callbacks do nothing.
	 */
	private final WeakReference<ConnectingState> connectingStateRef;
	final boolean signInAllowed;
	private final com.google.android.gms.common.api.Api<?> api;

	public ServiceBindingCallback(ConnectingState controller , com.google.android.gms.common.api.Api<?> api , boolean signInAllowed) {
		this.connectingStateRef = new WeakReference( controller );
		this.api = api;
		this.signInAllowed = signInAllowed;
	}

	@Override
	public final void onReportResult(ConnectionResult connectionResult) {
		boolean onHandlerThread = false;
		// A null referent means the controller is gone, so the report is dropped before the thread
		// check is reached.
		ConnectingState connectionController = (ConnectingState) this.connectingStateRef.get();
		if ( connectionController != null ) {
			if ( Looper.myLooper() == connectionController.connection.facade.getLooper() ) {
				onHandlerThread = true;
			}

			// Asserts the handler thread before locking.
			com.google.android.gms.common.internal.Preconditions.checkState( onHandlerThread, "onReportServiceBinding must be called on the GoogleApiClient handler thread" );
			connectionController.mLock.lock();
			try {
				// A report that arrives when checkStep(0) is false is neither recorded nor counted
				// down.
				if ( connectionController.checkStep( 0 ) ) {
					// Only failures are recorded. Every callback still counts down, and the last
					// one moves on to startRemoteServiceStep.
					if ( !connectionResult.isSuccess() ) {
						connectionController.recordResult( connectionResult, this.api, this.signInAllowed );
					}
					if ( connectionController.countDownRemaining() ) {
						connectionController.startRemoteServiceStep();
					}
				}

			}
			finally {
				// This runs in finally, so an exception from recordResult or
				// startRemoteServiceStep does not leave mLock held.
				connectionController.mLock.unlock();
			}
		}
	}
}
