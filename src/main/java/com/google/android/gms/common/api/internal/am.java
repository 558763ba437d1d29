package com.google.android.gms.common.api.internal;

abstract class am implements Runnable {
	private final ConnectingState bij;

	private am(ConnectingState connectionController) {
		this.bij = connectionController;
	}

	am(ConnectingState controller, byte marker) {
		this( controller );
	}

	protected abstract void W();

	@Override
	public void run() {
		// Runs under the controller's lock.
		this.bij.bhR.lock();
		try {
			// Tasks cancelled by Vk are interrupted, so they stop here before W runs.
			if ( Thread.interrupted() ) {
				return;
			}
			W();
		}
		catch (RuntimeException e) {
			ClientConnection connectionTracker = this.bij.bhO;
			// Runtime failures are posted as message 2 instead of being lost in the executor.
			connectionTracker.biN.sendMessage( connectionTracker.biN.obtainMessage( 2, e ) );
		}
		finally {
			this.bij.bhR.unlock();
		}
	}
}
