/*
 * Base for ConnectingState work submitted to the executor. Subclasses put their logic in
 * runLocked, and run wraps it with locking, cancellation and error hand-off so no subclass repeats
 * these.
 */
package com.google.android.gms.common.api.internal;

abstract class LockedConnectingTask implements Runnable {
	private final ConnectingState connectingState;

	private LockedConnectingTask(ConnectingState connectionController) {
		this.connectingState = connectionController;
	}

	/**
	 * The byte argument is unused; it only selects this package-visible constructor over the
	 * private one.
	 */
	LockedConnectingTask(ConnectingState controller, byte marker) {
		this( controller );
	}

	protected abstract void runLocked();

	@Override
	public void run() {
		// Runs under the controller's lock.
		this.connectingState.mLock.lock();
		try {
			// Tasks cancelled by cancelPendingTasks are interrupted, so they stop here before runLocked runs.
			if ( Thread.interrupted() ) {
				// Returning here still runs the finally, so the lock is released.
				return;
			}
			runLocked();
		}
		catch (RuntimeException e) {
			ClientConnection connectionTracker = this.connectingState.connection;
			// Runtime failures are posted as message 2 instead of being lost in the executor.
			connectionTracker.handler.sendMessage( connectionTracker.handler.obtainMessage( 2, e ) );
		}
		finally {
			this.connectingState.mLock.unlock();
		}
	}
}
