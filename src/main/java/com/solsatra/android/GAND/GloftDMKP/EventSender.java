/*
 * Runs a background loop that takes stored event messages from a MessageQueue, posts them through
 * an HTTP connection and reacts to the server's reply. startNetwork starts the worker thread and
 * stopNetwork ends it; the thread moves through state 0 (build the connection once server config
 * is loaded), state 1 (pick a ready slot and send) and state 2 (drive the connection until
 * onResponse changes the state). prepareAndSend trims a message to one game version and at most
 * maxBatchSize events, stamps shared device and install fields, records pendingSlot and posts it.
 * onResponse then uses requeueRemaining to remove the sent events from that slot. Events in slot 2
 * are never posted directly: they are merged and re-queued as normal events.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.os.SystemClock;
import android.support.v4.app.cj;
import android.support.v4.app.cp;
import android.support.v4.app.cu;

import com.solsatra.android.wrapper.AppPaths;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventSender extends NetworkConfig implements Runnable
{
	/**
	 * Supplies device ids, server config, the event descriptor and error events, and receives the
	 * send-state flags set in onResponse.
	 */
	private TrackingManager tracker;
	/**
	 * Stays false until slot 2 has been processed once. On that first pass every leftover batched
	 * event is promoted to a normal event instead of being appended back.
	 */
	protected boolean batchesSent;

	private Thread worker;			//the working thread
	/**
	 * 0 waits for server config and builds the connection, 1 looks for a message to send, 2 drives
	 * the connection while a reply is pending.
	 */
	private int state;				//state of the network
	private cj currentMessage;
	private cp connection;		//http connection	
	public int retryCount=0;		//number of sendings retries
	private boolean stopped;		//true=we're done with networking
	/**
	 * A value of -1 means no message is awaiting a reply. It is set just before posting and reset
	 * by requeueRemaining.
	 */
	private int pendingSlot=-1;		//message stored in slot currently being sent
	private MessageQueue messageStore;
	public String packageUuid = "N/A";
	/**
	 * When greater than 0, holds how many leading events were sent because they share event 0's
	 * version. requeueRemaining uses it to know where the unsent events start.
	 */
	private int firstMismatchIndex = -1;	// Used for checking server game version
	
	/**
	 * Sending pauses while this is positive and not yet exceeded by the time passed since
	 * blockedSince.
	 */
	public int backoffSeconds = 0;			// seconds to wait before sending again
	/**
	 * Compared against SystemClock.elapsedRealtime() in milliseconds in run, so it must be set
	 * from that same clock.
	 */
	public long blockedSince;				// elapsedRealTime when blocked

	//------------------------------------------------------------------
	EventSender(TrackingManager t)
	{
		tracker = t;
		batchesSent = false;
		worker=null;
		// Uses the shared queue instance, so slot contents persist beyond this object.
		messageStore = MessageQueue.getInstance(tracker);
		stopped=false;
		// Starting in state 0 makes the loop wait until the tracker has loaded server config.
		state=0;
	}

	//------------------------------------------------------------------
	private static int parseIntOrZero(String s)
	{
		// Returns 0 on any parse failure, so a reply of "0" and unparsable text give the same
		// result; onResponse checks the raw string to tell them apart.
		int r=0;
		try
		{
			r=Integer.parseInt(s);
		}catch(Exception e)
		{
			AppUtils.logDebug(""+e.getMessage());
		}
		return r;
	}
	
	/**
    * Finds the first event whose version differs from the given one.
    *
    * @return the index of that event (also returned when its version can't be read), or -1 if all match
    */
	private static int findVersionMismatch(JSONArray events, String latestVersion)
	{
		// Starts at 1 because prepareAndSend passes event 0's own version. Example: versions
		// A,A,B,A with latest A return 2, and A,A returns -1. An empty or one-element array also
		// returns -1, because 1 >= length.
		int index = 1; 
		for (; index < events.length(); ++index)
		{
			try
			{
				String curVersion = events.getJSONObject(index).getJSONObject("data").getString("ver");
				if (!(curVersion.compareTo(latestVersion) == 0)) // not latest version
					break;
			}
			catch (JSONException e)
			{
				AppUtils.logInfo("[Network]: (!) CheckGameVersion: Exception catched");
				break;
			}
		}
		if (index >= events.length())
			index = -1; // all versions match
		return index;
	}

	//------------------------------------------------------------------
	private void addCommonParams(JSONObject value)
	{
		// "ts" is wall-clock seconds, while "ts_local" comes from the tracker's server time.
		long ts = nowSeconds();
		long tsLocal = TrackingManager.getServerTime();
		try
		{
			value.put("ts", ts);
			value.put("ts_local", tsLocal);

			String dnc = tracker.deviceId;
			String dmc =tracker.deviceMac;
			String dhidfv =tracker.vendorId;
			String dgdid = tracker.gdid;
			String sdk_v = tracker.sdkVersion;
			String anon_id = tracker.getAnonId();
			String fed_access_token = tracker.getFedAccessToken();
			String platformStringId = tracker.platformCode;
			String gameStringId = tracker.gameKey;
			String dgaid = TrackingManager.getStoreIgp();
			
			String ignore_list="";
			
			if(dmc!= null && dmc!="")
				value.put("mac", dmc);
			
			if(dnc!= null && dnc!="")
				value.put("imei", dnc);
			if(platformStringId!=null && platformStringId!="")
				value.put("aid", platformStringId);
			if(ignore_list!=null && ignore_list!="")
				value.put("sn", ignore_list);
			// "ggid" is refreshed only when the caller already put one; it is never added here.
			if (value.has("ggid"))
				value.put("ggid", TrackingManager.getGgi());
			value.put("proto_ver", sdk_v );
			value.put("platform", "android");
			value.put("client_id", gameStringId );

			if(!dgaid.equals("") )
				value.put("gaid", dgaid);
			
			// Install time and nonce come from the tracker singleton, not from the tracker field.
			value.put("install_ts", TrackingManager.getInstance().installTime);
			value.put("install_id", TrackingManager.getInstance().installNonce);

			String right_dgdid = TrackingManager.getGdid();
			if (right_dgdid != null && right_dgdid != "")
				value.put("data_center_id", right_dgdid);
			
			// This local shadows the field. It is copied to the field at the end so that
			// onResponse logs and error events carry the id of the package just built.
			String packageUuid;
			// Generates new UUIDs until AppUtils.IsUuid accepts one.
			while(true)
			{
				packageUuid = UUID.randomUUID().toString();
				if(AppUtils.IsUuid(packageUuid))
					break;
			}
			
			value.put("uuid", packageUuid);
			this.packageUuid = packageUuid;
			
			// Coordinates are added only when the location status is 0; any other status is only
			// logged with this package's UUID.
			int geolocationResult = AppPaths.getLocationStatus();
			if(geolocationResult == 0)
			{
				value.put("latitude", AppPaths.getLatitude());
				value.put("longitude", AppPaths.getLongitude());
				value.put("accuracy", AppPaths.getAccuracy());
			}
			else
			{
				AppUtils.logDebug("[Message][GeoLocation]: (!) Failed for package UUID: "+packageUuid+" with status code: "+geolocationResult);
			}
			
			value.put("glot_ver", "330"); 
			value.put("ver", TrackingManager.getGameVersion());
		    if (dhidfv != null)
		    	value.put("hdidfv", dhidfv);
		    if (dgdid != null && dgdid != "")
			    value.put("gdid", dgdid);

			// Defaults to "0" so that "anon_id" is always present in the body.
			if (anon_id == null || anon_id.equals(""))
				anon_id = "0";

		    value.put("anon_id",anon_id);

		    // The federated token is added only when it is non-empty and the tracker says it is
		    // required. A warning is logged when it accompanies the default anon id.
		    if (fed_access_token != null && !fed_access_token.equals("") && TrackingManager.isFedTokenRequired())
		    {
		    	if (anon_id.equals("0")) {
		    		AppUtils.logDebug("Warning!!! ... Try to include fed_access_token but the anon_id has wrong value");
		    	}

		    	value.put("fed_access_token",fed_access_token);
		    }

			// Any "udid" key put there earlier is stripped from the outgoing body.
			if (value.has("udid"))
				value.remove("udid");

		}catch(JSONException jsonException)
		{
			// A JSONException stops the remaining stamping, but keys already put stay in the body.
			AppUtils.logInfo("[Network]: Exception when checking missing message params: "+jsonException.getMessage());
		}
	}

	//------------------------------------------------------------------
	//reads the stored message of a slot, dropping the slot if it is empty or missing
	private cj loadMessage(int slot)
	{
		cj pmsg = null;
		// While server time is not positive, returns null and leaves the slot in place, so a later
		// pass can try again.
		if(tracker.serverTime<=0)
		{
			AppUtils.logInfo("AttempToCreateMessageFromSaveFile NULLLLLLLLLLLLLLLLLL");
		}else
		{
			pmsg=messageStore.readAsyncMessage(slot);
			if(pmsg!=null)
			{
				// A slot that can't be read, or whose message fails the aN() check, is deleted so
				// run does not pick it again.
				if(pmsg.aN()<=0)
				{
					messageStore.deleteAsync(slot);
					pmsg=null;
				}else
				{
					AppUtils.logAtLevel("MSG Created \n"+pmsg,1);
				}
			}else
			{
				messageStore.deleteAsync(slot);
			}
		}
		return pmsg;
	}

	// Saves refused events given response
	private void saveRefusedEvents(int response)
	{
		// Does nothing unless a message is awaiting a reply.
		if (this.pendingSlot != -1)
		{
			// Rereads the stored copy, which still holds every event, and keeps only the first
			// maxBatchSize events, the most prepareAndSend could have posted.
			cj refusedMessage = messageStore.readAsyncMessage(this.pendingSlot);

			if (refusedMessage != null)
			{
				try
				{
					JSONArray events = refusedMessage.du.getJSONArray("events");
					if (events.length() > maxBatchSize)
					{
						JSONArray removeArray = new JSONArray();
						for (int removeLimit = 0; removeLimit < maxBatchSize; ++removeLimit)
						{
							removeArray.put(events.get(removeLimit));
						}
						refusedMessage.du.remove("events");
						refusedMessage.du.put("events", removeArray);
					}

					// Writes a file such as "Refused_997_<seconds>.bin"; any failure is only
					// logged.
					AppUtils.writeExternalLog("Refused_" + response + "_" + String.valueOf(nowSeconds()) + ".bin", refusedMessage.toString());
				} catch (Exception e) {
					AppUtils.logException(e);
				}
			}
		}
	}

	//------------------------------------------------------------------
	private void prepareAndSend(cj message, int slot)
	{
		// A null message is only logged: nothing is posted and pendingSlot keeps its value.
		if(message==null)
		{
			AppUtils.logDebug("!!!!!!!!!!! ERROR !!!!!!!! message NULL");
		}else
		{
			try
			{
				// protect maximum batch size
				JSONArray allEvents = null;
				try
				{
					allEvents = message.du.getJSONArray("events");
				}
				catch (Exception e)
				{
					AppUtils.logException(e);
				}
				if (allEvents != null)
				{
					try
					{
						// Event 0's version is the reference. If any event reads as a different
						// version, only the events before it go out in this request.
						JSONObject firstEvent = allEvents.getJSONObject(0);
						JSONObject data = firstEvent.getJSONObject("data");
						String firstVer = data.getString("ver");

						firstMismatchIndex = findVersionMismatch(allEvents, firstVer);
						// Example: versions A,A,B,A,A give an index of 2, so events 0 and 1 are
						// sent and the rest wait for requeueRemaining.
						if (firstMismatchIndex > 0)
						{
							// remove obsolete versions
							JSONArray upToDateVers = new JSONArray();
							for (int i = 0; i < firstMismatchIndex; ++i)
								upToDateVers.put((JSONObject) allEvents.get(i));
							message.du.remove("events");
							message.du.put("events", upToDateVers);
						}
					}
					catch (JSONException e)
					{
						AppUtils.logInfo("[Network]: (!) Exception catched when getting game version");
						AppUtils.logException(e);
					}

					// Read again because the array may have been replaced by the version trim
					// above.
					allEvents = null;
					try
					{
						allEvents = message.du.getJSONArray("events");
					}
					catch (Exception e)
					{
						AppUtils.logException(e);
					}

					// Example: with maxBatchSize 50 and 120 events, only events 0 to 49 are
					// posted.
					if (allEvents != null && allEvents.length() > maxBatchSize)
					{
						JSONArray removeArray = new JSONArray();
						for (int removeLimit = 0; removeLimit < maxBatchSize; ++removeLimit)
						{
							removeArray.put(allEvents.get(removeLimit));
						}
						message.du.remove("events");
						message.du.put("events", removeArray);
					}
				}
			}
			catch (Exception e)
			{
				AppUtils.logException(e);
			}

			// Stamping runs after trimming, so the common fields describe exactly the body that is
			// posted.
			addCommonParams(message.du);
			
			//iterate through all events and validate each
			try
			{
				// Each remaining event goes through the tracker's validation; a failure is logged
				// and the send still proceeds.
				JSONArray ja = message.du.getJSONArray("events");
				for(int offset=0;offset<ja.length();offset++)
				{
					JSONObject eventJson = ja.getJSONObject(offset);
					tracker.validateEvent(eventJson);
				}
			}catch(Exception e)
			{
				AppUtils.logException(e);
			}
			// Must be set before posting so that onResponse knows which stored slot to clean up.
			pendingSlot=slot;
			connection.k(message.du.toString());
		}
	}
	
	private static long nowSeconds()
	{
		// A negative clock value is clamped to 0 before converting to seconds.
		long now = System.currentTimeMillis();
		return (now > 0L ? now : 0L) / 1000L;
	}
	
	public static long elapsedRealtime()
	{
		return android.os.SystemClock.elapsedRealtime();
	}

	//------------------------------------------------------------------
	//called after the server replied to clean up the sent part of the pending message
	private void requeueRemaining()
	{
		// Nothing happens when no message is pending.
		if(pendingSlot!=-1)
		{
			cj message = messageStore.readAsyncMessage(pendingSlot);
			if(message!=null)
			{
				try
				{
					// The stored copy still holds every event, because the trimmed body prepared
					// for sending was never saved.
					JSONArray allEvents = message.du.getJSONArray("events");
					int total = allEvents.length();

					// if we found mismatches it means our body was reconstructed based on firstMismatchIndex
					if (firstMismatchIndex > 0 && firstMismatchIndex <= maxBatchSize)
					{
						// Example: with 8 stored events and firstMismatchIndex 3, events 3 to 7
						// are saved back to the slot and the next send starts at the new version.
						JSONArray keepArray = new JSONArray();
						for (int keepLimit = firstMismatchIndex; keepLimit < total; ++keepLimit)
						{
							keepArray.put(allEvents.get(keepLimit));
						}
						message.du.remove("events");
						message.du.put("events", keepArray);
						// we must revalidate after removing first part of message
						try {
							JSONArray ja = message.du.getJSONArray("events");
							for (int offset = 0; offset < ja.length(); offset++) {
								JSONObject eventJson = (JSONObject) ja.get(offset);
								tracker.validateEvent(eventJson);
							}
						} catch (Exception e) {
							AppUtils.logException(e);
						}
						messageStore.saveAsyncMessage(message, pendingSlot);
					}
					else if(total>maxBatchSize)
					{
						JSONArray keepArray = new JSONArray();
						for (int dequeueLimit = maxBatchSize; dequeueLimit < total; ++dequeueLimit)
						{
							keepArray.put(allEvents.get(dequeueLimit));
						}
						message.du.remove("events");
						message.du.put("events", keepArray);
						messageStore.saveAsyncMessage(message, pendingSlot);
					}
					else
					{
						// All events were sent, so the slot is cleared.
						messageStore.clearAsync(pendingSlot);
					}
				}
				catch(Exception e)
				{
					AppUtils.logException(e);
				}
			}else
			{
				// A slot that can no longer be read is deleted.
				messageStore.deleteAsync(pendingSlot);
			}
			// Both markers are reset so that the next send starts without stale trimming
			// information.
			pendingSlot=-1;
			firstMismatchIndex = -1;
		}
	}
	
	
	//------------------------------------------------------------------
	//called by http connection
	public final void onResponse(String s, boolean success)
	{
		if(success)
		{
			// A success resets the retry counter and removes the sent events from the pending
			// slot.
			retryCount=0;
			//message sent, can unqueue in case of partials
			requeueRemaining();
			currentMessage=null;
			tracker.saveMarker();
			// Back to state 1, so the next loop pass looks for another ready slot.
			state=1;
			AppUtils.logInfo("Reponse: "+ s+ " for package UUID: "+this.packageUuid);
			// Emptied after logging so the next package's errors are not tied to this UUID.
			this.packageUuid = "";
		}else
		{
			boolean stop = false;
			//if we got an error 
			if(s != null)
			{
				// Tries the whole reply first, then its first three characters. Example: "997
				// Rejected" fails to parse as a whole, so "997" is used.
				int errorCode = parseIntOrZero(s);
				if(errorCode==0 && s!="0")
				{
					if(s.length()>3)
					{
						errorCode=parseIntOrZero(s.substring(0, 3));
					}
				}
				
				// A code that is still 0 also reaches the default branch below, so a non-numeric
				// reply disables sending as well as raising error 1407.
				if(errorCode==0)
				{
					tracker.addErrorEvent(1407,"[Network]: (!) Received non-numeric HTTP status code! Code was: "+s,this.packageUuid);
				}				

				//server specified errors
				switch(errorCode)
				{
					// Only logged; the message stays and counts as one more retry.
					case 999:
						tracker.addErrorEvent(999, "[Network]: (!) ETS - Time has expired!", this.packageUuid);
						break;
					// Refusal codes 998, 997, 996 and 989 save the refused events, drop the sent
					// part and stop retrying.
					case 998:
						tracker.addErrorEvent(998, "[Network]: (!) ETS - Rejected the headers!", this.packageUuid);
						saveRefusedEvents(errorCode);
						requeueRemaining();
						stop = true;
						break;
					case 997:
						tracker.addErrorEvent(997, "[Network]: (!) ETS - Rejected the package!", this.packageUuid);
						saveRefusedEvents(errorCode);
						requeueRemaining();
						stop = true;
						break;
					case 996:
						tracker.addErrorEvent(996, "[Network]: (!) ETS - Rejected the events!", this.packageUuid);
						saveRefusedEvents(errorCode);
						requeueRemaining();
						stop = true;
						break;

					// Codes 995 and 994 keep the message so the same events are tried again.
					case 995:
						tracker.addErrorEvent(995, "[Network]: (!) ETS - Batch storage refused, retrying sending", this.packageUuid);
						stop = false;
						break;
					case 994:
						tracker.addErrorEvent(994, "[Network]: (!) ETS - Server is shutting down, retrying sending", this.packageUuid);
						stop = false;
						break;

					// 993 and 992 both disable sending and stop; only 993 marks the block as
					// coming from the server.
					case 993:
						tracker.addErrorEvent(993, "[Network]: (!) ETS - GGI/Version blocked by admin! Disable tracking, stop, erase!", this.packageUuid);
						saveRefusedEvents(errorCode);
						requeueRemaining();
						tracker.sendingDisabled = true;
						tracker.blockedFromServer = true;
						stop = true;
						break;
					case 992:
						tracker.addErrorEvent(992, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending, erase from device!", this.packageUuid);
						saveRefusedEvents(errorCode);
						requeueRemaining();
						tracker.sendingDisabled = true;
						tracker.blockedFromServer = false;
						stop = true;
						break;
					// Disables sending but does not stop or drop events, so the retry count keeps
					// growing.
					case 991:
						tracker.addErrorEvent(991, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending!", this.packageUuid);
						tracker.sendingDisabled = true;
						tracker.blockedFromServer = false;
						stop = false;
						break;
					case 990:
						tracker.addErrorEvent(990, "[Network]: (!) ETS - GGI/Version rejected by admin!", this.packageUuid);
						stop = false;
						break;
					case 989:
						tracker.addErrorEvent(989, "[Network]: (!) ETS - Invalid protocol!", this.packageUuid);
						saveRefusedEvents(errorCode);
						requeueRemaining();
						stop = true;
						break;
					// Any other code disables sending, drops the sent part and stops.
					default:
						tracker.addErrorEvent(1500,"[Network]: (!) Received unknown status code! Code was: "+errorCode,this.packageUuid);
						tracker.sendingDisabled = true;
						tracker.blockedFromServer = false;
						requeueRemaining();
						stop = true;
						break;
				}

			}

			// Every failure returns to state 1 and counts as one retry.
			currentMessage=null;
			tracker.saveMarker();
			state=1;							//try send again
			retryCount++;
			
			// Example: with maxRetryCount 3, the third consecutive failure resets the counter and
			// sets state 0, so the connection is rebuilt on a later pass.
			if(retryCount>=maxRetryCount || stop == true)						//give up after too many retries
			{
				AppUtils.logDebug("SEND MESSAGE FAILD");
				retryCount=0;				//reset retries
				state=0;

				tracker.saveMarker();
			}
		}
	}
	
	//------------------------------------------------------------------
	public final void startNetwork()
	{
		// The join blocks until the previous run loop returns, which happens only once stopped is
		// true.
		if(worker!=null)
		{
			try{worker.join();}catch(Exception e){}
		}
		worker=new Thread(this);
		worker.start();
	}
	
	//------------------------------------------------------------------
	final void stopNetwork()
	{
		AppUtils.logAtLevel("[Network] FinishNetwork called",1);

		// Set before the join so the loop exits after at most one 50 ms wait.
		stopped=true;

		tracker.suppressEvents = false;
		
		if(worker!=null)
		{
			try{worker.join();}catch(Exception e){}
		}
		worker=null;
	}

	//------------------------------------------------------------------
	@Override
	public final void run()
	{	
		// Polls every 50 ms; stopped is checked again after the wait so a stop request is not
		// followed by another send.
		while(!(stopped))
		{
			try{synchronized(this){wait(50);}}catch(Exception ignored){}

			if(stopped)
			{
				break;
			}
			switch(state)
			{
				case 0: //initialize
					if(tracker.serverConfigLoaded)
					{
						// A server config equal to "0" leaves the state at 0, so the loop keeps
						// polling.
						if(TrackingManager.serverConfig.compareTo("0")!=0) //if connection is ok
						{
							// The connection is built from the server config and given both this
							// object and the tracker.
							connection=new cp(TrackingManager.serverConfig);
							connection.a(this);
							connection.a(tracker);
							state=1;
						}
					}
					break;
				//---------------------------------------
				case 1: //run
					// State 1 proceeds only while tracker.suppressEvents is true; stopNetwork
					// clears it.
					if(!tracker.suppressEvents)
					{
						break;
					}

					if(tracker.isReadyToSend())
					{
						int waiting = 0;

						if (this.backoffSeconds > 0)
						{
							// The realtime clock is kept as a long when subtracting, so the idle
							// time stays correct at any uptime.
							long idleTimeInSeconds = (SystemClock.elapsedRealtime() - this.blockedSince) / 1000L;
							// Example: with backoffSeconds 30 and blockedSince 10,000 ms, at
							// 40,000 ms the idle time is 30, which is still waiting; at 41,000 ms
							// it is 31 and sending resumes.
							if (idleTimeInSeconds > this.backoffSeconds)
							{
								this.backoffSeconds = 0;
								waiting = 0;
							}
							else
								waiting = 1;
						}

						if (waiting == 0)
						{
							//first let's check if we have any async to send
							if (messageStore.isAsyncReady(1))
							{
								currentMessage = loadMessage(1);
								if (currentMessage != null)
								{
									prepareAndSend(currentMessage, 1);
									tracker.saveMarker();
									state = 2;
									break;
								}
							}
							if (messageStore.isAsyncReady(0))
							{
								currentMessage = loadMessage(0);
								if (currentMessage != null)
								{
									prepareAndSend(currentMessage, 0);
									tracker.saveMarker();
									state = 2;
									break;
								}
							}
							// slot 2 holds batched events
							if (messageStore.isAsyncReady(2))
							{
								// Slot 2 is not posted. Its events are merged and pushed into the
								// normal queue, then the slot is deleted.
								currentMessage = loadMessage(2);
								if (currentMessage != null)
								{
									try
									{
										JSONArray events = currentMessage.du.getJSONArray("events");
										if (events.length() > 0)
										{
											// we have events to evaluate
											boolean prependEvent = false;

											for (int i = 0; i < events.length(); i++) {
												JSONObject eventObject = (JSONObject) events.get(i);

												int eventType = eventObject.getInt("type");
												String eventTypeS = "" + eventType;
												JSONObject descriptor = tracker.eventDescriptor.getJSONObject(eventTypeS);
												// The batch threshold comes from "batch_size", else
												// from "pointcut_batch_size", else it is 0.
												int batchSize = 0;
												if (descriptor.has("batch_size"))
													batchSize = descriptor.getInt("batch_size");
												else if (descriptor.has("pointcut_batch_size"))
													batchSize = descriptor.getInt("pointcut_batch_size");
												JSONArray paramArray = descriptor.getJSONArray("params");
												int paramCount = paramArray.length();
												// A type is a subtype when any of its params has
												// "batching". Those params are summed when events
												// merge, and all other params must be equal.
												boolean isSubtype = false;
												for (int k = 0; k < paramCount; k++) {
													JSONObject paramObject = paramArray.getJSONObject(k);
													if (paramObject.has("batching")) {
														isSubtype = true;
														break;
													}
												}

												JSONObject firstData;
												boolean check = true;
												// Keeps merging while the count is below the
												// threshold. Example: with a threshold of 10 and two
												// matching events with counts 4 and 7, the second is
												// removed and the first becomes 11. The next pass
												// then promotes it.
												while (check) {
													check = false;
													firstData = ((JSONObject) events.get(i)).getJSONObject("data");

													// In instant mode, or once the count reaches the
													// threshold, the event is promoted instead of
													// merged.
													if (!tracker.instantMode && firstData.getInt("count") < batchSize) {
														// try to find other events with same type
														for (int j = i + 1; j < events.length(); j++) {
															if (((JSONObject) events.get(j)).getInt("type") == eventType) {
																// found event of same type : see if the params match
																JSONObject secondData = ((JSONObject) events.get(j)).getJSONObject("data");

																boolean paramCountMatches = true;
																// check if param count matches
																for (int k = 0; k < paramCount; k++) {
																	JSONObject paramObject = paramArray.getJSONObject(k);
																	String key = paramObject.getString("p");
																	if (!paramObject.has("batching"))
																		if (!secondData.get(key).equals(firstData.get(key))) {
																			paramCountMatches = false;
																			break;
																		}
																}
																if (paramCountMatches == true) {
																	// add first event's count
																	firstData.put("count", secondData.getInt("count") + firstData.getInt("count"));
																	if (isSubtype == true) {
																		// we add the subtype counters
																		for (int p = 0; p < paramCount; p++) {
																			JSONObject paramObject = paramArray.getJSONObject(p);
																			String paramKey = paramObject.getString("p");
																			if (paramObject.has("batching")) {
																				firstData.put(paramKey, secondData.getInt(paramKey) + firstData.getInt(paramKey));
																			}
																		}
																	}
																	events = AppUtils.removeJsonItem(events, j);
																	// found a match, refresh the data objects and try to find another match
																	check = true;
																	break;
																}
															}
														}
													} else {
														// count is big enough we send event as is
														if (isSubtype == true) {
															// we set platform count to number of packages
															firstData.put("count_sb", firstData.getInt("count"));
															// reset normal count to 1 because we're sending this in singles
															firstData.put("count", 1);
														} else {
															firstData.put("count_sb", 1);
														}
														cu event = new cu();
														event.dO = 0;
														event.id = eventType;
														event.dP = (JSONObject) events.get(i);
														event.dP.put("token", "" + tracker.nextEventCounter());
														long ts = TrackingManager.currentTimeSeconds();
														long tsLocal = TrackingManager.getServerTime();

														event.dP.put("ts", ts);
														event.dP.put("ts_local", tsLocal);

														event.dP.getJSONObject("data").put("connectivity", TrackingManager.getConnectivity());
														tracker.eventSender.queueEvent(event, false);
														tracker.saveMarker();
														AppUtils.logAtLevel("Promoted batch event " + event.id + " to normal events:" + event.toString(), 1);
														// remove from events array
														events = AppUtils.removeJsonItem(events, i);
														check = false;
														--i;
														prependEvent = true;
													}
												}
											}

											// append not sent events to normal events
											for (int k = 0; k < events.length(); ++k) {
												int eventType = ((JSONObject) events.get(k)).getInt("type");

												cu event = new cu();
												event.dO = 2;
												event.id = eventType;
												if (batchesSent == false) // we send first event batched as normal prepending it
												{
													JSONObject params = tracker.eventDescriptor.getJSONObject("" + eventType);
													JSONArray paramArray = params.getJSONArray("params");
													int paramCount = paramArray.length();
													boolean isSubtype = false;
													for (int z = 0; z < paramCount; z++) {
														JSONObject paramObject = paramArray.getJSONObject(z);
														if (paramObject.has("batching")) {
															isSubtype = true;
															break;
														}
													}
													JSONObject firstData = ((JSONObject) events.get(k)).getJSONObject("data");
													if (isSubtype == true) {
														// we set platform count to number of packages
														firstData.put("count_sb", firstData.getInt("count"));
														// reset normal count to 1 because we're sending this in singles
														firstData.put("count", 1);
													} else {
														firstData.put("count_sb", 1);
													}
													event.dO = 0;
													event.dP = (JSONObject) events.get(k);
													event.dP.put("token", "" + tracker.nextEventCounter());
													long ts = TrackingManager.currentTimeSeconds();
													long tsLocal = TrackingManager.getServerTime();
													event.dP.put("ts", ts);
													event.dP.put("ts_local", tsLocal);
													event.dP.getJSONObject("data").put("connectivity", TrackingManager.getConnectivity());
													tracker.eventSender.queueEvent(event, false);
													prependEvent = true;
													tracker.saveMarker();
													AppUtils.logAtLevel("Promoted [first time] batch event " + event.id + " to normal events:" + event.toString(), 1);
												} else {
													// we append the rest of the events to the end if the table
													event.dP = ((JSONObject) events.get(k));
													// append back event
													tracker.eventSender.queueEvent(event, true);
													AppUtils.logAtLevel("Appended back batch event " + event.id + ":" + event.toString(), 1);
												}
											}
											// Set after any non-empty slot-2 pass, so later passes
											// append leftovers back instead of promoting them.
											batchesSent = true;
											if (prependEvent == true) {
												// A cu(0, 3) entry is queued after any promotion.
												cu eventBreak = new cu(0, 3);
												tracker.eventSender.queueEvent(eventBreak, false);
											}
											events = null;
										}
									} catch (Exception e) {
										AppUtils.logException(e);
									}

									// The slot is deleted even when an exception cut processing
									// short.
									messageStore.deleteAsync(2);
									tracker.saveMarker();
								}
							}
						}
					}
					break;
				//---------------------------------------
				case 2: //running a request
					if (connection != null)
					{
						// Called on each 50 ms pass while a reply is pending; the state leaves 2
						// only through onResponse.
						connection.aP();
					}
					break;
			}
		}
	}
}
