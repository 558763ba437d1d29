package com.google.android.gms.common.api.internal;

abstract class LockedConnectingTask implements Runnable {
	private final ConnectingState connectingState;

	private LockedConnectingTask(ConnectingState connectionController) {
		this.connectingState = connectionController;
	}

	LockedConnectingTask(ConnectingState controller, byte marker) {
		this( controller );
	}

	protected abstract void W();

	@Override
	public void run() {
		// Runs under the controller's lock.
		this.connectingState.mLock.lock();
		try {
			// Tasks cancelled by cancelPendingTasks are interrupted, so they stop here before W runs.
			if ( Thread.interrupted() ) {
				return;
			}
			W();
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
