/*
 * Polls DeviceInfo's connectivity type every 100 ms on a maximum-priority thread. Each time the
 * type differs from the last one seen, it calls the listener on that thread with the old and new
 * types. start rejects a null listener, then stores it and launches the thread unless running is
 * already set. stop clears running, which the loop checks before each poll.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.updater;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo;

import java.security.InvalidParameterException;

public class ConnectionWatcher implements Runnable {

	private static final String TAG = "Updater";
	private static final long POLL_INTERVAL_MS = 100;

	private ConnectionListener listener;
	private volatile Thread thread;
	private boolean running = false;
	
	public void stop() {
		running = false;
	}
	
	public void start(ConnectionListener iListener) {
		if (iListener == null)
			throw new InvalidParameterException("Connection listener must not be NULL!");
		
		if (running) {
			Logger.debug(TAG, "Thread started already!");
		} else {
			listener = iListener;
			thread = new Thread(this);
			running = true;
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}
	
	@Override
	public void run() {
		Logger.info(TAG, "Thread starting...");
		int previous = DeviceInfo.getInstance().getCurrentConnectivityType();
		Thread self = Thread.currentThread();
		// Comparing thread with self also ends an older thread when stop and a new start happen
		// before it wakes, since start replaces thread.
		while (running && thread == self) {
			int current = DeviceInfo.getInstance().getCurrentConnectivityType();
			if (previous != current) {
				Logger.info(TAG, "CONNECTION - old: " + DeviceInfo.getConnectivityName(previous) + ", new: " + DeviceInfo.getConnectivityName(current));
				listener.onConnectionChanged(previous, current);
				previous = current;
			}
                        try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException ex) {
                            // An interrupt is only logged, and the loop goes on while running is
                            // set.
                            Logger.error(ex);
			}
		}
		// Clears thread only if no newer thread has replaced it.
		if (thread == self)
			thread = null;
		Logger.info(TAG, "Thread finished.");
	}

}
