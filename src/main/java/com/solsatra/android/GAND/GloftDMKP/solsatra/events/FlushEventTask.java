/*
 * Runnable that, only when Tracker reports tracking as enabled, creates and executes an
 * AddEventTask with the stored manager, event type and arguments.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking.Tracker;

class FlushEventTask implements Runnable {
	final TrackingManager tracker;
	final int eventType;
	final Object[] args;
	
	FlushEventTask(TrackingManager tracker, int eventType, Object[] args) {
		this.tracker = tracker;
		this.eventType = eventType;
		this.args = args;
	}
	@Override
	public void run() {
		if(Tracker.isTrackingEnabled()) {
			new AddEventTask(tracker, eventType, args).execute();
		}
	}
}
