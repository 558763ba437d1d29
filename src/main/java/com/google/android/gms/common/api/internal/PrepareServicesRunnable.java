/*
 * finishConnecting submits this after a successful connect. It calls the static
 * ensureServicesReady with the connecting state's context and is not kept in pendingTasks, so
 * cancellation does not reach it.
 */
package com.google.android.gms.common.api.internal;

final class PrepareServicesRunnable implements Runnable {
	private final ConnectingState connectingState;

	PrepareServicesRunnable(ConnectingState owner) {
		this.connectingState = owner;
	}

	@Override
	public final void run() {
		// Runs on the ConnectionExecutor pool, which finishConnecting uses for this task.
		com.google.android.gms.common.GoogleApiAvailabilityLight availability = this.connectingState.availability;
		com.google.android.gms.common.GoogleApiAvailabilityLight.ensureServicesReady( this.connectingState.mContext );
	}
}
