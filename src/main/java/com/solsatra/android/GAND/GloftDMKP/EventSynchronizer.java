/*
 * Background worker that moves tracking events into the MessageQueue obtained in the constructor.
 * addEvent either persists an event at once on the caller's thread or appends it to pendingEvents,
 * which run drains in order on its own thread, polling every 50 ms and retrying an event that
 * failed to persist. Before polling, run migrates older record stores: the counter-indexed
 * GLOT_<id> stores and a store of batched events, each deleted after reading. Events whose dO is 3
 * trigger recovery of async message copies via pushBackEvents and, when online, a queue fetch and
 * manager.flushRequested. persistEvent and pushBackEvents lock on this instance so queue writes do
 * not interleave.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.support.v4.app.cj;
import android.support.v4.app.cu;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventSynchronizer extends NetworkConfig implements Runnable
{
	private TrackingManager manager;
	private MessageQueue store;

	Thread syncThread = null;
	/**
	 * When true, an online recovery event fetches messages 1, 0 and 2 for any id that has no async
	 * copy.
	 */
	private boolean autoRecover = true;
	/**
	 * Set by the first recovery event so pushBackEvents runs at most once per instance.
	 */
	private boolean recovered = false;
	/**
	 * Events from asynchronous addEvent calls, handled oldest first by run; an element is removed
	 * only after it is persisted.
	 */
	private Vector pendingEvents = new Vector();

	/**
	 * Checked by the run loop; startSync sets it to stop an earlier thread before starting a new
	 * one.
	 */
	boolean stopRequested;

	EventSynchronizer(TrackingManager m)
	{
		manager = m;
		store = MessageQueue.getInstance(manager);
		store.validateQueue(TrackingManager.getGgi());
		stopRequested = false;
	}

	/**
	 * Each key is JSON text holding "type" and "data"; every value property except automaticevent
	 * is copied as an int into data, and the whole key object is persisted as a new event, its
	 * entry removed only on success.
	 */
	private void flushBatchedEvents(Hashtable table)
	{
		Enumeration enumerator = table.keys();
		while (enumerator.hasMoreElements())
		{
			try
			{
				Object keyO = enumerator.nextElement();
		
				String keyS = keyO.toString();
				JSONObject key = new JSONObject(keyS);
				int type = key.getInt("type");
				cu event = new cu(type, 2);
				JSONObject eventObj = key.getJSONObject("data");
				String value = table.get(keyS).toString();
				JSONObject valObj = new JSONObject(value);
				JSONArray valProps = valObj.names();
				int len = valProps.length();
				for(int i = 0; i < len; ++i)
				{
					String propName = valProps.getString(i);
					if(propName.compareTo("automaticevent") == 0)
						continue;
					int propVal = valObj.getInt(propName);
					eventObj.put(propName, propVal);
				}

				// len counts all value properties, automaticevent included: for
				// {"count":5,"automaticevent":1,"x":2} len is 3, so count_sb becomes 5 and count
				// 1; a value with two or fewer properties just gets count_sb 1.
				if(len > 2)
				{
					// move count into count_sb
					eventObj.put("count_sb", eventObj.getInt("count"));
					eventObj.put("count", 1);
				}
				else
				{
					// set count_sb to 1
					eventObj.put("count_sb", 1);
				}
				event.dP = key;
				manager.fillEventDefaults(event);
				AppUtils.logInfo("FLUSH Batched event to message" + key.toString());
				persistEvent(event);
				table.remove(keyO);
			}
			catch (JSONException ex)
			{
				AppUtils.logInfo(ex.getMessage());
			}
		}
	}

	/**
	 * Merges the async copy of message msgId back into the stored message; if no stored message
	 * exists, the async message is saved as-is with nothing added.
	 */
	private void pushBackEvents(int msgId)
	{
		synchronized(this)
		{
			if(store.hasAsyncMessage(msgId))
			{
				try
				{
					cj msg1 = store.readAsyncMessage(msgId);
					cj msg2 = store.readMessage(msgId);
					JSONArray events1 = msg1.du.getJSONArray("events");
					if(msg2 == null)
					{
						msg2 = msg1;
						events1 = new JSONArray();
					}
					JSONArray events2 = msg2.du.getJSONArray("events");
					// Walks the async events from last to first, appending each to the stored
					// message's array.
					for(int i = events1.length(); i-- != 0; )
					{
						int eventType = ((JSONObject)events1.get(i)).getInt("type");
						events2.put(events1.get(i));
						AppUtils.logAtLevel("[Recover]: Pushing back event " + eventType + ":" + ((JSONObject)events1.get(i)).toString(), 1);
					}
					store.saveMessage(msg2, msgId);
				}
				catch (Exception ex)
				{
					AppUtils.logInfo("ERROR when pushback event: " + msgId);
				}
				
				// The async copy is deleted even when the merge threw, so a failed merge is not
				// retried.
				store.deleteAsync(msgId);
			}
		}

	}

	/**
	 * Reads record 1 of store GLOT_<id>, skips its 4-byte prefix, parses the JSON and re-persists
	 * each entry of "events"; the store is deleted in every case once opened.
	 */
	private void pushBackLegacyRecord(int id)
	{
		String storeName = "GLOT_" + id;
		RecordStore rs = AppUtils.openRecordStore(storeName, false);
		if(rs == null)
		{
			AppUtils.logInfo("No GLOTv2 message record " + id + " found!");
		}
		else
		{
			try
			{
				if(rs.getNumRecords() > 0)
				{
					byte[] dataA =  rs.getRecord(1);
					String payload = AppUtils.decodeUtf8From(dataA, 4);
	
					JSONObject val = new JSONObject(payload);
					JSONArray events = val.getJSONArray("events");
					for(int i = 0; i < events.length(); ++i)
					{
						JSONObject ev = events.getJSONObject(i);
						cu event = new cu(ev.getInt("type"),0);
						event.dP = ev;
						persistEvent(event);
					}
					AppUtils.logInfo("Push back from GLOTv2 message record " + id + " : " + payload);
				}
			}
			catch (Exception ex)
			{
				AppUtils.logInfo(ex.getMessage());
			}
			finally
			{
				AppUtils.deleteRecordStore(storeName);
			}
		}
	}

	/**
	 * Adds the event to the message stored under E.dO when one exists and a(E) returns true;
	 * otherwise a new message holding only this event is saved under the same id. Returns false
	 * when saving throws.
	 */
	private boolean persistEvent(cu E)
	{
		synchronized(this)
		{
			boolean success = true;
	
			try
			{
				cj msg = store.readMessage(E.dO);
				if(msg != null)
				{
					if(msg.a(E))
					{
						AppUtils.logInfo("Saving event " + E.id + " to old message");
						return store.saveMessage(msg, E.dO);
					}
					AppUtils.logInfo("Can not saving event " + E.id + " to old message");
				}
	
				msg = new cj(TrackingManager.getGgi());
				msg.a(E);
				AppUtils.logInfo("Saving event " + E.id + " to new message");
				success = store.saveMessage(msg, E.dO);
			}
			catch (Exception ex)
			{
				AppUtils.logInfo("ERROR when saving message");
				AppUtils.logException(ex);
				success = false;
			}
			
			return success;
		}
	}

	/**
	 * Only the asynchronous path removes the event, and only after it is persisted, so a failed
	 * event stays at the head of pendingEvents for the next pass.
	 */
	private void dispatchEvent(cu E, boolean synch)
	{
		if(persistEvent(E))
		{
			if (!synch)
				pendingEvents.removeElement(E);
		}
	}

	private void loadBatchEvents()
	{
		// Record 1 holds a big-endian event count, then for each event a 4-byte key length, the
		// UTF-8 key, a 4-byte value length and the UTF-8 value; the store is deleted after
		// reading, even on a parse error.
		String storeName = "SAGFdfajkshSF2345sMHL";
		RecordStore rs = AppUtils.openRecordStore(storeName, false);
		if(rs == null)
		{
			AppUtils.logInfo("No GLOTv2 batch events record found!");
		}
		else
		{
			Hashtable batchEvents = new Hashtable();
			try
			{
				byte[] dataB =  rs.getRecord(1);
				int idx  = 0;
				int totalEvents = AppUtils.readIntBE(dataB, idx);
				idx += 4;
				for(int i = 0; i < totalEvents; ++i)
				{
					int keyLen = AppUtils.readIntBE(dataB, idx);
					idx += 4;
					String key = AppUtils.decodeUtf8(dataB, idx, keyLen);
					idx += keyLen;
					int valLen = AppUtils.readIntBE(dataB, idx);
					idx += 4;
					String val = AppUtils.decodeUtf8(dataB, idx, valLen);
					idx += valLen;
	
					AppUtils.logAtLevel("LOAD SAVED GLOTv2 BATCH EV  " + key + "/" + val, 1);
					batchEvents.put(key, new JSONObject(val));
				}
				if(batchEvents.size() > 0)
				{
					flushBatchedEvents(batchEvents);
				}
			}
			catch(Exception ex)
			{
				AppUtils.logInfo("ERROR when load batch " + ex.getMessage());
			}
			finally
			{
				AppUtils.deleteRecordStore(storeName);
			}
		}
	}

	/**
	 * Returns false for a null event or one whose dO is deactivated in HestiaConfigManager;
	 * otherwise true, whether it was persisted now or queued for run.
	 */
	public final boolean addEvent(cu E, boolean synch)
	{
		if(E == null)
			return false;
		if (HestiaConfigManager.isEventDeactivated(E.dO)) {
			AppUtils.logInfo("(!) Deactivated event added! Event type: " + E.dO);
			return false;
		}

		if (synch)
		{
			TrackingManager.isOnline();

			dispatchEvent(E, synch);
		}
		else
		{
			pendingEvents.addElement(E);
		}

		return true;
	}

	/**
	 * An earlier thread is stopped and joined before a new one is created, so only one worker
	 * drains pendingEvents at a time.
	 */
	public final void startSync()
	{
		if (syncThread != null) {
			stopRequested = true;
			try
			{ 
				syncThread.join();
			} catch(Exception e) {
			}
		}
		stopRequested = false;
		syncThread = new Thread(this);
		syncThread.start();
	}

	@Override
	public final void run()
	{
		// The counter record holds two big-endian ints, start at offset 0 and current at offset 4;
		// every id in the inclusive range is migrated, so 3 and 5 process GLOT_3, GLOT_4 and
		// GLOT_5.
		String storeName = "GLOT_synchronizerCounter";
		RecordStore rs = AppUtils.openRecordStore(storeName, false);
		if(rs == null)
		{
			AppUtils.logInfo("No GLOTv2 counter record found!");
		}
		else
		{
			boolean counterRead = false;
			int startCounter = 0;
			int currentCounter = 0;
			try
			{
				byte[] dataA =  rs.getRecord(1);
				startCounter = AppUtils.readIntBE(dataA, 0);
				currentCounter = AppUtils.readIntBE(dataA, 4);
				
				AppUtils.logInfo("Counter from GLOTv2 found: " + startCounter + " : " + currentCounter);
				counterRead = true;
			}
			catch (Exception ex)
			{
				AppUtils.logInfo(ex.getMessage());
			}
			finally
			{
				AppUtils.deleteRecordStore(storeName);
			}

			if (counterRead)
			{
				for(int i = startCounter; i <= currentCounter; ++i)
				{
					pushBackLegacyRecord(i);
				}
			}
		}

		loadBatchEvents();

		while (!stopRequested)
		{
			try
			{
				synchronized (this) { wait(50L); }
			}
			catch (Exception e) {}

			// A stop request ends the loop only once the queue is empty; otherwise the drain below
			// runs once more before the outer condition exits.
			if (stopRequested && pendingEvents.size() == 0)
				break;

			while (pendingEvents.size() > 0)
			{
				cu event = (cu)pendingEvents.elementAt(0);
				// Events with dO 3 are never persisted; they are removed and only drive recovery
				// and fetching.
				if(event.dO == 3)
				{
					pendingEvents.removeElement(event);
					if(!recovered)
					{
						recovered = true;
						pushBackEvents(1);
						pushBackEvents(0);
						pushBackEvents(2);
					}

					AppUtils.logInfo("m_manager.HasConnectivity() : " + TrackingManager.isOnline());
					if (TrackingManager.isOnline())
					{
						if (autoRecover && !store.hasAsyncMessage(1))
		                    store.getMessage(1);
		                if (autoRecover && !store.hasAsyncMessage(0))
		                    store.getMessage(0);
		                if (autoRecover && !store.hasAsyncMessage(2))
		                	store.getMessage(2);
		                
		                manager.flushRequested = true;
					}

					continue;
				}

				TrackingManager.isOnline();
				dispatchEvent(event, false);
				// The same event still at the head means persisting failed, so the drain stops and
				// waits 50 ms instead of retrying in a tight loop.
				if (pendingEvents.size() > 0 && pendingEvents.elementAt(0) == event)
					break;
			}
		}
	}
}
