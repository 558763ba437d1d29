/*
 * Two locks divide the work. The instance monitor guards pendingEvents and the 50 ms wait. The
 * store's monitor makes each read-modify-write of a slot file atomic across persistEvent,
 * pushBackEvents and releaseMessages. Any thread may call queueEvent, but only the thread started
 * by start() drains the list and handles control events, so releaseMessages and the recovered flag
 * stay on that thread.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;

/**
 * Writes the tracker's events into the message store, one file per slot (subtype 0 normal,
 * 1 priority, 2 batched), so they survive a restart until the EventSender has delivered them.
 * Events queued without synch wait in a list that the sync thread works off every 50 ms. The
 * control event of subtype 3 is never stored: it moves the stored messages to the sending files
 * (and once per run first merges back what a previous run left unsent).
 */
public final class EventSynchronizer extends NetConfig implements Runnable
{
	static final int SUBTYPE_CONTROL = 3;

	private final TrackingManager manager;
	private final CircularMessageStore store;
	private final Vector pendingEvents = new Vector();
	private Thread syncThread = null;
	private boolean recovered = false;
	/**
	 * volatile so the sync thread sees a stop request set from another thread without taking a
	 * lock.
	 */
	private volatile boolean stopRequested = false;

	EventSynchronizer(TrackingManager manager)
	{
		this.manager = manager;
		this.store = CircularMessageStore.getInstance(manager);
		// Runs before any event is written, so the first persistEvent works on a store already
		// purged against TrackingManager.getGameGgi().
		store.purgeMismatched(TrackingManager.getGameGgi());
	}

	/**
	 * checkDeactivated drops an event type the server config switched off; synch stores the
	 * event on the calling thread, otherwise it waits for the sync thread.
	 */
	public boolean queueEvent(TrackingEvent event, boolean checkDeactivated, boolean synch)
	{
		if (event == null) {
			return false;
		}
		if (checkDeactivated && TrackingConfigManager.isEventDeactivated(event.eventType)) {
			AppUtils.logInfo("(!) Deactivated event added! Event type: " + event.eventType);
			return false;
		}
		// A control event goes through the list even when synch is set, so message release only
		// ever runs on the sync thread.
		if (synch && event.eventSubtype != SUBTYPE_CONTROL) {
			persistEvent(event);
		} else {
			synchronized (this) {
				pendingEvents.addElement(event);
			}
		}
		return true;
	}

	/**
	 * Appends the event to the stored message of its slot, or starts a new message there.
	 */
	private boolean persistEvent(TrackingEvent event)
	{
		synchronized (store)
		{
			try
			{
				// The slot's whole message is read, extended by one event and written back.
				// Without the lock on store, a concurrent write to the same slot could drop an
				// event.
				EventPackage msg = store.peekMessage(event.eventSubtype);
				if (msg == null || msg.json == null) {
					msg = new EventPackage(TrackingManager.getGameGgi());
				}
				msg.addEvent(event);
				AppUtils.logInfo("Saving event " + event.eventType + " to slot " + event.eventSubtype);
				return store.writeMessage(msg, event.eventSubtype);
			}
			catch (Exception ex)
			{
				AppUtils.logInfo("ERROR when saving message");
				AppUtils.logException(ex);
				// Returning false makes run keep the event at the head of the list and retry it on
				// the next pass.
				return false;
			}
		}
	}

	/**
	 * A sending file left by an earlier run goes back in front of the stored events of its slot,
	 * so nothing is lost when a package was taken but never acknowledged.
	 */
	private void pushBackEvents(int slot)
	{
		synchronized (store)
		{
			EventPackage sending = store.peekAsyncMessage(slot);
			if (sending == null) {
				return;
			}
			try
			{
				EventPackage stored = store.peekMessage(slot);
				if (stored != null && stored.json != null && stored.json.has("events")) {
					JSONArray events = stored.json.getJSONArray("events");
					for (int i = 0; i < events.length(); i++) {
						// accumulate appends each stored event after the sending file's own
						// events. A sending file with 2 events and a slot with 3 gives 5, with the
						// unacknowledged ones first.
						sending.json.accumulate("events", events.get(i));
					}
				}
				store.writeMessage(sending, slot);
				AppUtils.logAtLevel("[Recover]: Pushed back " + sending.eventCount() + " events of slot " + slot, 1);
			}
			catch (Exception ex)
			{
				AppUtils.logInfo("ERROR when pushback event: " + slot);
			}
			// Cleared even when the merge failed, so the slot's sending file is free for the next
			// release.
			store.clearAsyncFile(slot);
		}
	}

	/**
	 * Moves the stored messages to the sending files, where the EventSender picks them up.
	 */
	private void releaseMessages()
	{
		// Recovery runs on the first control event of this instance, before anything new is taken,
		// so leftovers are merged rather than overwritten.
		if (!recovered)
		{
			recovered = true;
			pushBackEvents(QueueSlots.SLOT_ONE);
			pushBackEvents(QueueSlots.SLOT_ZERO);
			pushBackEvents(QueueSlots.SLOT_TWO);
		}
		if (manager.isOnline())
		{
			synchronized (store)
			{
				// A slot whose sending file still holds a package is skipped, so that package is
				// never replaced. Its stored events wait for a later control event.
				if (!store.hasAsyncMessage(QueueSlots.SLOT_ONE))
					store.takeMessage(QueueSlots.SLOT_ONE);
				if (!store.hasAsyncMessage(QueueSlots.SLOT_ZERO))
					store.takeMessage(QueueSlots.SLOT_ZERO);
				if (!store.hasAsyncMessage(QueueSlots.SLOT_TWO))
					store.takeMessage(QueueSlots.SLOT_TWO);
			}
		}
	}

	public void start()
	{
		// A running thread is asked to stop and is joined first, so at most one sync thread runs.
		// The join can last one 50 ms wait plus that thread's pass.
		if (syncThread != null) {
			stopRequested = true;
			try {
				syncThread.join();
			} catch (Exception e) {
			}
		}
		stopRequested = false;
		syncThread = new Thread(this);
		syncThread.start();
	}

	/**
	 * Stores what is still pending, then ends the sync thread.
	 */
	public void stop()
	{
		stopRequested = true;
		synchronized (this) {
			notifyAll();
		}
		// A join from the sync thread itself would block forever, so that case skips it.
		if (syncThread != null && syncThread != Thread.currentThread()) {
			try {
				syncThread.join();
			} catch (Exception e) {
			}
		}
		syncThread = null;
	}

	@Override
	public void run()
	{
		while (true)
		{
			try {
				synchronized (this) { wait(50L); }
			} catch (Exception e) {
			}
			while (true)
			{
				TrackingEvent event;
				synchronized (this) {
					if (pendingEvents.isEmpty()) {
						break;
					}
					// The head is read under the lock but handled outside it, so queueEvent is not
					// blocked during file work. New events only append, so removeElement later
					// removes this same head.
					event = (TrackingEvent) pendingEvents.elementAt(0);
				}
				if (event.eventSubtype == SUBTYPE_CONTROL) {
					releaseMessages();
				} else if (!persistEvent(event)) {
					// left in the list, tried again on the next pass
					break;
				}
				synchronized (this) {
					pendingEvents.removeElement(event);
				}
			}
			// The flag is checked only after a pass over the list, so events queued before stop()
			// get that pass. A failed write ends the pass early, and the loop then exits with that
			// event still listed.
			if (stopRequested) {
				break;
			}
		}
	}
}
