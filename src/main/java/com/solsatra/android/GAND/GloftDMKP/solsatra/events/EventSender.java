/*
 * Runs a background worker that takes stored event packages from a three-slot priority store,
 * trims and fills them in, hands them to a NetworkSender and reacts to the server's reply. The
 * state field drives the loop. In state 0 it builds the sender, in state 1 it picks the next
 * package (high, then normal, then low) and in state 2 it calls send on every pass until
 * onResponse moves the state back. Low-priority packages are never sent directly: their events are
 * merged and queued again through the settings' synchronizer. processMessage records which slot
 * went out (currentStorageIndex) and how far a version cut reached (eventOffset), and
 * discardSentEvents later uses both to remove only the events that were sent. start launches the
 * worker and finishNetwork stops it.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import android.os.SystemClock;

import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender extends NetConfig implements Runnable {
    /**
     * Shared tracking object: it supplies the identifiers, flags, event config and token source,
     * and it persists progress through saveMarkers after each step.
     */
    private TrackingManager             settings            = null;
    /**
     * Server-requested pause in seconds, measured from delayStartMillis on the elapsed-realtime
     * clock; 0 means no pause.
     */
    private int                      delaySeconds        = 0;
    private long         delayStartMillis;
    /**
     * Consecutive failed replies; it is reset on success or once it reaches retryCount.
     */
    private int                    failCount           = 0;
    /**
     * Storage slot of the package in flight, or -1 when none; discardSentEvents and
     * logRefusedMessage do nothing while it is -1.
     */
    private int                    currentStorageIndex = -1;
    /**
     * UUID of the last package built, attached to every error report; it is set to "" after a
     * successful reply.
     */
    private String                 packageUuid         = "N/A";
    /**
     * Index of the first event whose game version differs from event 0, which is also the number
     * of events sent; -1 when no cut was made.
     */
    int                            eventOffset         = -1;
    private CircularMessageStore   storage;
    private Thread                 worker              = null;
    // 0 = initialise the network sender, 1 = look for a stored message, 2 = send the prepared message
    private int                    state               = 0;

    /**
     * Set by finishNetwork; run checks it after each wait so the loop ends without saving markers
     * again.
     */
    private boolean                finished;
    private NetworkSender          networkSender;
    /**
     * Package currently being sent; it stays in storage (only peeked) until a reply removes its
     * sent events.
     */
    private EventPackage           pendingMessage;

    public static final int        PRIORITY_NORMAL     = 0;
    public static final int        PRIORITY_HIGH       = 1;
    public static final int        PRIORITY_LOW        = 2;

    /**
     * False until the first low-priority package is handled. On that first pass, leftover batch
     * events are promoted to normal events; on later passes they are appended back as low-priority
     * events.
     */
    protected boolean              batchPromoted       = false;

    /**
     * Starts in state 0, so the sender is built on the first pass of run.
     */
    EventSender(TrackingManager settings) {
        this.settings = settings;
        this.storage = CircularMessageStore.getInstance(settings);

        finished = false;
        state = 0;
    }

    /**
     * Any parse failure gives 0, so 0 also means "not numeric" to the caller; for example "abc"
     * returns 0.
     */
    private static int parseIntOrZero(String value) {
        int r;
        try {
            r = Integer.parseInt(value);
        } catch (Exception e) {
            AppUtils.logInfo("" + e.getMessage());
            r = 0;
        }
        return r;
    }

    /**
     * Starts at index 1 because event 0 supplies the reference version. Returns the first index
     * whose data.ver differs or cannot be read, or -1 if all match; for versions [a, a, b, a] it
     * returns 2.
     */
    private int findVersionMismatch(JSONArray array, String gameVersionInfo) {
        for (int i = 1; i < array.length(); ++i) {
            try {
                JSONObject sgv = array.getJSONObject(i);
                JSONObject data = sgv.getJSONObject("data");
                if (data.getString("ver").compareTo(gameVersionInfo) != 0)
                    return i;
            }catch (JSONException e){
                AppUtils.logDebug("[Network]: (!) CheckGameVersion: Exception catched");
                return i;
            }
        }

        return -1;
    }

    /**
     * Changes message.json in place: it cuts the events to one game version and to
     * GLOT_MESSAGE_LIMIT, fills in package fields, then sends either the whole JSON or, in Titan
     * mode, only the first outer object.
     */
    private void processMessage(EventPackage message, int streamIndex) {
        if (message == null) {
            AppUtils.logInfo("!!!!!!!!!!! ERROR !!!!!!!! message NULL");
            return;
        }

        try {
            //Only send the events up to the first game version change
            if (!FeatureConfig.isTitan()) {
                JSONArray signalArray = message.json.getJSONArray("events");
                try {
                    JSONObject obj = signalArray.getJSONObject(0);
                    JSONObject data = obj.getJSONObject("data");

                    // The outcome is kept in eventOffset so the same events can be dropped from
                    // storage after the reply.
                    eventOffset = findVersionMismatch(signalArray, data.getString("ver"));
                    // Only a mismatch at index 1 or later cuts the array; for a mismatch at 2,
                    // events 0 and 1 are sent and eventOffset stays 2.
                    if (eventOffset > 0) {
                        JSONArray takeArray = new JSONArray();

                        for (int i = 0; i < eventOffset; i++)
                            takeArray.put(signalArray.get(i));

                        message.json.remove("events");
                        message.json.put("events", takeArray);
                    }
                }
                catch (JSONException e) {
                    AppUtils.logDebug("[Network]: (!) Exception catched when getting game version");
                    AppUtils.logException(e);
                }
            }

            //Limit the amount of messages to a predefined limit
            JSONArray signalArray = message.json.getJSONArray("events");
            // Keeps the first GLOT_MESSAGE_LIMIT events; discardSentEvents drops that same leading
            // count when no version cut applied.
            if (signalArray.length() > GLOT_MESSAGE_LIMIT) {
                JSONArray actualArray = new JSONArray();

                for (int i = 0; i < GLOT_MESSAGE_LIMIT; i++)
                    actualArray.put(signalArray.get(i));

                message.json.remove("events");
                message.json.put("events", actualArray);
            }
        }
        catch (Exception e) {
            AppUtils.logException(e);
        }

        // In Titan mode each outer event holds its own "events" array. The inner events of outer
        // items 1 and on are appended to item 0's array, which getJSONArray returns by reference,
        // so item 0 ends up carrying every inner event.
        if (FeatureConfig.isTitan()) {
            try {
                JSONArray first_level = message.json.getJSONArray("events");
                JSONObject first_object = first_level.getJSONObject(0);
                JSONArray second_level = first_object.getJSONArray("events");

                for (int i = 1; i < first_level.length(); i++) {
                    JSONObject item = first_level.getJSONObject(i);
                    JSONArray second_list = item.getJSONArray("events");
                    for (int k = 0; k < second_list.length(); ++ k) {
                        JSONObject o_1 = second_list.getJSONObject(k);
                        second_level.put(o_1);
                    }
                }
                fillMessageParams(first_object);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Set before sending so the response handlers know which slot to trim or back up.
            currentStorageIndex = streamIndex;
            try {
                JSONArray first_level = message.json.getJSONArray("events");
                JSONObject first_object = first_level.getJSONObject(0);
                // Only the merged first outer object is sent; the other outer objects stay in the
                // stored package.
                networkSender.sendPackage(first_object.toString());
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Package-level fields are added first, then addEventParams runs on each event before
            // the JSON is serialised.
            fillMessageParams(message.json);

            try {
                JSONArray jsonArray = message.json.getJSONArray("events");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    settings.addEventParams(jsonObject);
                }
            }
            catch (Exception e) {
                AppUtils.logException(e);
            }

            currentStorageIndex = streamIndex;
            networkSender.sendPackage(message.json.toString());
        }
    }

    /**
     * Adds device, install and protocol fields to a package object. In Titan mode only the ggid
     * refresh runs, because every other write is behind a non-Titan check.
     */
    private void fillMessageParams(JSONObject package_object) {
        // Both timestamps are in seconds; the ts_local key receives the server-time value.
        long timestamp = currentTimeSeconds();
        long remoteTimestamp = settings.getServerTimeSeconds();


        //Add the parameters missing from the package
        try {
            if (!FeatureConfig.isTitan()) {
                package_object.put("ts", timestamp);
                package_object.put("ts_local", remoteTimestamp);
            }

            String imei         = settings.getDeviceIdentifier();
            String mac          = settings.getMacAddress();
            String hdidfv       = settings.getHdid();
            String gdid         = settings.getGdid();
            String proto_ver    = settings.getUserAgent();
            String anonId       = settings.getAnonId();
            String fedToken     = settings.getFedAccessToken();
            String aid          = settings.getAndroidId();
            String sn           = settings.getDeviceSerial();
            String clientId = settings.getClientId();

            if (!FeatureConfig.isTitan()) {
                if (mac != null && mac != "")
                    package_object.put("mac", mac);

                if (imei != null && imei != "")
                    package_object.put("imei", imei);

                if (aid != null && aid != "")
                    package_object.put("aid", aid);

                if (sn != null && sn != "")
                    package_object.put("sn", sn);
            }

            // Only replaces a ggid the package already has; it never adds one.
            if (package_object.has("ggid"))
                package_object.put("ggid", TrackingManager.getGameGgi());

            if (!FeatureConfig.isTitan()) {
                package_object.put("proto_ver", proto_ver);
                package_object.put("platform", "android");
                package_object.put("client_id", clientId);
                package_object.put("install_ts", settings.getInstallTime());
                package_object.put("install_id", settings.getInstallRandomId());

                String datacenterid = settings.getGdid();
                if (datacenterid != null && datacenterid != "")
                    package_object.put("data_center_id", datacenterid);

                //Universal Identifier
                String uuid = java.util.UUID.randomUUID().toString();
                package_object.put("uuid", uuid);

                packageUuid = uuid;

            }

            if (!FeatureConfig.isTitan()) {
                package_object.put("glot_rev", "327");
                package_object.put("ver", TrackingManager.getGameVersion());

                if (hdidfv != null)
                    package_object.put("hdidfv", hdidfv);

                if (gdid != null && gdid != "")
                    package_object.put("gdid", gdid);

                // An absent or empty anon_id is sent as "0".
                if (anonId == null || anonId.equals(""))
                    anonId = "0";

                package_object.put("anon_id", anonId);

                // The federated token is added only in federated mode. If anon_id fell back to
                // "0", a warning is logged but the token is still added.
                if (fedToken != null && !fedToken.equals(""))
                {
                    if (TrackingManager.isFederated())
                    {
                        if(anonId.equals("0"))
                        {
                            AppUtils.logInfo("Warning!!! ... Try to include fed_access_token but the anon_id has wrong value");
                        }
                        package_object.put("fed_access_token", fedToken);
                    }
                }

                // udid is not sent
                if (package_object.has("udid"))
                    package_object.remove("udid");
            }


        }
        catch (JSONException ex) {
            AppUtils.logDebug("[Network]: Exception when checking missing message params: " + ex.getMessage());
        }
    }

    /**
     * Returns null without touching storage while sessionStartMs is not positive. Otherwise it
     * peeks the slot, and a missing or empty package clears the slot and also returns null, so run
     * falls through to the next priority.
     */
    private EventPackage loadMessage(int streamIndex) {
        EventPackage message = null;

        if (settings.sessionStartMs <= 0) {
            AppUtils.logDebug("AttempToCreateMessageFromSaveFile NULLLLLLLLLLLLLLLLLL");
        }
        else {
            // Peek, not take: the package stays stored until the reply decides which events to
            // drop.
            EventPackage mess = storage.peekAsyncMessage(streamIndex);

            if (mess != null) {
                if (mess.eventCount() <= 0) {
                    storage.clearAsyncFile(streamIndex);
                }
                else {
                    AppUtils.logAtLevel("MSG Created \n" + mess, 1);
                    message = mess;
                }
            }
            else {
                storage.clearAsyncFile(streamIndex);
            }
        }

        return message;
    }

    //Response handler for eventSender
    private boolean handleResponseCode(String response) {
        boolean logMessage = false;
        if (response != null) {
            int code = parseIntOrZero(response);
            if (code == 0 && response != "0" && response.length() > 3)
                code = parseIntOrZero(response.substring(0, 3));

            if(code == 0)
            {
                String message = "[Network]: (!) Received non-numeric HTTP status code! Code was: "+response;
                settings.reportError(1407, message, packageUuid);
            }

            // Codes 989 and 996 to 998 back up and drop the sent events. Codes 992 and 993 also
            // block sending, and 993 sets eraseData. Code 991 blocks without dropping. Codes 990,
            // 994, 995 and 999 only report, so the same package is tried again. Any other code
            // blocks sending and drops the events.
            switch (code) {
                case 997:
                    settings.reportError(997, "[Network]: (!) ETS - Rejected the package!", packageUuid);
                    logRefusedMessage(code);
                    discardSentEvents();
                    logMessage = true;
                    break;
                case 998:
                    settings.reportError(998, "[Network]: (!) ETS - Rejected the headers!", packageUuid);
                    logRefusedMessage(code);
                    discardSentEvents();
                    logMessage = true;
                    break;
                case 999:
                    settings.reportError(999, "[Network]: (!) ETS - Time has expired!", packageUuid);
                    break;
                case 995:
                    settings.reportError(995, "[Network]: (!) ETS - Batch storage refused, retrying sending", packageUuid);
                    break;
                case 996:
                    settings.reportError(996, "[Network]: (!) ETS - Rejected the events!", packageUuid);
                    logRefusedMessage(code);
                    discardSentEvents();
                    logMessage = true;
                    break;
                case 990:
                    settings.reportError(990, "[Network]: (!) ETS - GGI/Version rejected by admin!", packageUuid);
                    break;
                case 991:
                    settings.reportError(991, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending!", packageUuid);
                    settings.sendingBlocked = true;
                    settings.eraseData = false;
                    break;
                case 992:
                    settings.reportError(992, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending, erase from device!", packageUuid);
                    logRefusedMessage(code);
                    discardSentEvents();
                    settings.sendingBlocked = true;
                    settings.eraseData = false;
                    logMessage = true;
                    break;
                case 993:
                    settings.reportError(993, "[Network]: (!) ETS - GGI/Version blocked by admin! Disable tracking, stop, erase!", packageUuid);
                    logRefusedMessage(code);
                    discardSentEvents();
                    settings.sendingBlocked = true;
                    settings.eraseData = true;
                    logMessage = true;
                    break;
                case 989:
                    settings.reportError(989, "[Network]: (!) ETS - Invalid protocol!", packageUuid);
                    logRefusedMessage(code);
                    discardSentEvents();
                    logMessage = true;
                    break;
                case 994:
                    settings.reportError(994, "[Network]: (!) ETS - Server is shutting down, retrying sending", packageUuid);
                    break;
                default:
                    settings.reportError(1500, "[Network]: (!) Received unknown status code! Code was: "+code, packageUuid);
                    settings.sendingBlocked = true;
                    settings.eraseData = false;
                    discardSentEvents();
                    logMessage = true;
            }
        }

        // Runs even for a null reply. State 1 here may be overridden by onResponse.
        pendingMessage = null;
        settings.saveMarkers();
        state = 1;

        return logMessage;
    }

    /**
     * Writes the stored copy of the refused package to an external log named after the status code
     * and the current seconds. That copy is read again from storage, so it is cut to
     * GLOT_MESSAGE_LIMIT separately from what was sent.
     */
    private void logRefusedMessage(int statusCode) {
        //Before clearing the message, also backup it for debug purposes
        if (currentStorageIndex != -1) {
            EventPackage refMessage = storage.peekAsyncMessage(currentStorageIndex);
            if (refMessage != null) {
                try {
                    JSONArray logArray = refMessage.json.getJSONArray("events");
                    if (logArray.length() > GLOT_MESSAGE_LIMIT) {
                        JSONArray refArray = new JSONArray();

                        for (int i = 0; i < GLOT_MESSAGE_LIMIT; i++)
                            refArray.put(logArray.get(i));

                        refMessage.json.remove("events");
                        refMessage.json.put("events", refArray);
                    }
                    AppUtils.writeExternalLog("Refused_" + statusCode + "_" + (currentTimeSeconds()) + ".bin", refMessage.toString());
                }
                catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        }
    }

    /**
     * Clamps a non-positive clock to 0, then uses integer division; for example 1234567 ms gives
     * 1234.
     */
    private long currentTimeSeconds() {
        long current_time = System.currentTimeMillis();
        if (current_time <= 0)
            current_time = 0;
        current_time /= 1000;
        return (current_time);
    }

    /**
     * Uses elapsed realtime, so wall-clock changes do not shorten the pause. With delaySeconds 5
     * started at 10000 ms, it is still delayed at 15999 ms (5 ≤ 5); at 16000 ms, 6 > 5 clears the
     * delay.
     */
    private boolean isDelayed() {
        if (delaySeconds > 0) {
            if ((getElapsedRealtime() - delayStartMillis) / 1000 <= delaySeconds) {
                return true;
            }

            delaySeconds = 0;
        }

        return false;
    }

    private long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Removes from the stored package the events that were sent. With a version cut (eventOffset 1
     * to GLOT_MESSAGE_LIMIT) the first eventOffset are dropped; for 10 events and offset 3, 7
     * remain. Without a cut, a package longer than the limit loses its first GLOT_MESSAGE_LIMIT
     * events. A shorter package, or one no longer stored, clears the slot.
     */
    private void discardSentEvents() {
        if (currentStorageIndex != -1) {
            EventPackage refMessage = storage.peekAsyncMessage(currentStorageIndex);

            //Keep only the events that were not sent
            if (refMessage != null) {
                try {
                    JSONArray array = refMessage.json.getJSONArray("events");
                    int len = array.length();
	            	
                    if (eventOffset > 0 && eventOffset <= GLOT_MESSAGE_LIMIT)
                    {
                        JSONArray takeArray = new JSONArray();

                        for (int k = eventOffset; k < len; k++)
                            takeArray.put(array.get(k));

                        refMessage.json.remove("events");
                        refMessage.json.put("events", takeArray);

                        //Update event params when message is not sent entirely
                        try{
                            JSONArray jsonArray = refMessage.json.getJSONArray("events");
                            if(!FeatureConfig.isTitan())
                            {
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    // Outside Titan mode, the remaining events get their event
                                    // parameters added again before they are written back.
                                    settings.addEventParams(jsonObject);
                                }
                            }
                        }
                        catch (Exception e){
                            AppUtils.logException(e);
                        }


                        //Write modified array
                        storage.writeAsyncMessage(refMessage, currentStorageIndex);
	            	}
                    else if (len > GLOT_MESSAGE_LIMIT) {
	            		JSONArray takeArray = new JSONArray();
		            	
		            	for (int k = GLOT_MESSAGE_LIMIT; k < len; k++)
	                		takeArray.put(array.get(k));
		            	
		            	refMessage.json.remove("events");
		            	refMessage.json.put("events", takeArray);
		            	
		            	storage.writeAsyncMessage(refMessage, currentStorageIndex);
		            }
		            else {
	            		storage.clearAsyncFile(currentStorageIndex);
	            	}
	            }
	            catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
            else {
	            storage.clearAsyncFile(currentStorageIndex);
	        }
	        
	        // Both markers reset so a later reply cannot trim the same slot twice.
	        currentStorageIndex = -1;
	        eventOffset = -1;
        }
    }

    // Startup procedures
    public void start() {
        // Waits for any earlier worker to end before a new one starts; join returns only after
        // that worker's run loop has exited.
        if (worker != null) {
            try {
                worker.join();
            }
            catch (Exception e) {
            }
        }
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Records the start on the elapsed-realtime clock; isDelayed measures from it.
     */
    protected void setDelay(int seconds) {
        delaySeconds = seconds;
        delayStartMillis = getElapsedRealtime();

        AppUtils.logDebug("[Network]: (!) ETS has delayed sending for " + delaySeconds + " second(s).");
    }

    /**
     * Listener callback for the sender's reply. On success the sent events are dropped and the
     * loop looks for the next package. On failure handleResponseCode acts first, then the package
     * is retried from storage until failCount reaches retryCount or the code forbids retrying; in
     * either of those cases the state goes back to 0 so the sender is rebuilt.
     */
    protected void onResponse(String response, boolean status) {
        if (status) {
            failCount = 0;

            discardSentEvents();
            pendingMessage = null;
            settings.saveMarkers();
            state = 1;

            AppUtils.logDebug("Reponse: " + response + " for package UUID: " + packageUuid);

            packageUuid = "";
        }
        else {
            //Do necessary action according to the specific ETS follow-up response (error message and automated procedure)
            boolean logMessage = handleResponseCode(response);

            //Increase fail count and handle 'retransmission'
            ++failCount;
            if (failCount >= retryCount || logMessage) {
                AppUtils.logInfo("SEND MESSAGE FAILD");
                failCount = 0;
                state = 0;
                settings.saveMarkers();
            }
            else
                state = 1;
        }
    }

    /**
     * Stops sending and blocks the caller until the worker's run loop returns, which takes up to
     * one 50 ms wait plus any step already under way.
     */
    void finishNetwork() {
        AppUtils.logAtLevel("[Network] FinishNetwork called", 1);
        finished = true;
        settings.networkEnabled = false;
        if (worker != null) {
            try {
                worker.join();
            }
            catch (Exception e) {
            }
        }

        worker = null;

    }

    protected String getPackageUuid() {
        return packageUuid;
    }

    public int getFailCount() {
        return failCount;
    }

    // Main loop
    @Override
    public void run() {
        // Each pass waits up to 50 ms on this object, then performs one step of the current state.
        while (!finished) {
            try {
                synchronized (this) {
                    wait(50L);
                }
            }
            catch (Exception e) {
            }

            if (finished)
                break;  // this avoid calling settings.saveMarkers() if network sender is finalised

            switch (state) {
                case 0:
                    //Initialise network sender
                    if (settings.trackingEnabled && TrackingManager.serverConfig.compareTo("0") != 0) {
                        networkSender = new NetworkSender(TrackingManager.serverConfig);
                        networkSender.setListener(this);
                        networkSender.setSettings(settings);

                        state = 1;
                    }

                    break;

                case 1:
                    //try to get an event that is stored for sending
                    if (settings.networkEnabled && settings.isReadyToSend() && !isDelayed()) {
                        if (storage.hasAsyncMessage(PRIORITY_HIGH)) {
                            pendingMessage = loadMessage(PRIORITY_HIGH);
                            if (pendingMessage != null) {
                                processMessage(pendingMessage, PRIORITY_HIGH);
                                settings.saveMarkers();
                                // Leaving with state 2 means no other slot is touched until a
                                // reply arrives.
                                state = 2;
                                break;
                            }
                        }

                        if (storage.hasAsyncMessage(PRIORITY_NORMAL)) {
                            pendingMessage = loadMessage(PRIORITY_NORMAL);
                            if (pendingMessage != null) {
                                processMessage(pendingMessage, PRIORITY_NORMAL);
                                settings.saveMarkers();
                                state = 2;
                                break;
                            }
                        }

                        // The low slot is not sent: its events are merged and queued again through
                        // eventSynchronizer, and the state stays 1.
                        if (storage.hasAsyncMessage(PRIORITY_LOW)) {
                            pendingMessage = loadMessage(PRIORITY_LOW);
                            if (pendingMessage != null) {
                                try {
                                    JSONArray eventsArray = pendingMessage.json.getJSONArray("events");

                                    if (eventsArray.length() > 0) {
                                        boolean promoted = false;

                                        for (int i = 0; i < eventsArray.length(); i++) {
                                            JSONObject event   = (JSONObject) eventsArray.get(i);
                                            int        ev_type = event.getInt("type");
                                            // Each event's config is looked up by its type as a
                                            // string key.
                                            JSONObject conf    = settings.eventsJson.getJSONObject("" + ev_type);
                                            int        b_size  = 0;

                                            // batch_size wins over pointcut_batch_size; with
                                            // neither, b_size is 0, so count < 0 fails and the
                                            // event is promoted at once.
                                            if (conf.has("batch_size"))
                                                b_size = conf.getInt("batch_size");
                                            else if (conf.has("pointcut_batch_size"))
                                                b_size = conf.getInt("pointcut_batch_size");

                                            JSONArray params         = conf.getJSONArray("params");
                                            boolean   need_iteration = true;
                                            int       params_count   = params.length();
                                            boolean   has_batching   = false;

                                            // Detect presence of batch params
                                            for (int k = 0; k < params_count; k++) {
                                                JSONObject param_object = params.getJSONObject(k);
                                                if (param_object.has("batching")) {
                                                    has_batching = true;
                                                    break;
                                                }
                                            }

                                            // While batching is allowed and the event's count is
                                            // below b_size, it finds a later event of the same
                                            // type whose non-batching params all match, merges it
                                            // and rescans from that point. For example, counts 2
                                            // and 3 with b_size 10 become one event with count 5.
                                            // Once the count reaches b_size, the else branch
                                            // promotes the event.
                                            while (need_iteration) {
                                                JSONObject current_event_data = ((JSONObject) eventsArray.get(i)).getJSONObject("data");

                                                if (!settings.batchDisabled && current_event_data.getInt("count") < b_size) {
                                                    // Batching is allowed
                                                    need_iteration = false;
                                                    for (int j = i + 1; j < eventsArray.length(); j++) {
                                                        int junction_event_id = ((JSONObject) eventsArray.get(j)).getInt("type");
                                                        if (junction_event_id == ev_type) {
                                                            // Check event parameters
                                                            JSONObject next_event_data = ((JSONObject) eventsArray.get(j)).getJSONObject("data");
                                                            boolean    has_diff        = false;

                                                            for (int k = 0; k < params_count; k++) {
                                                                JSONObject param_object = params.getJSONObject(k);
                                                                // The parameter key is read from "k" or "p"
                                                                // depending on useBinary.
                                                                final String p_name = param_object.getString(useBinary ? "k" : "p");
                                                                if (!param_object.has("batching")) {
                                                                    Object next_param = next_event_data.get(p_name);
                                                                    Object cur_param  = current_event_data.get(p_name);
                                                                    if (!next_param.equals(cur_param)) {
                                                                        has_diff = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            if (!has_diff) {
                                                                // Add count of the current event
                                                                int next_count = next_event_data.getInt("count");
                                                                int cur_count  = current_event_data.getInt("count");
                                                                // Counts and any batching params are summed into the
                                                                // current event before the matched later event is
                                                                // removed.
                                                                int total_count = next_count + cur_count;
                                                                current_event_data.put("count", total_count);

                                                                // If event has params with batch properties, update batch param value in current event
                                                                if (has_batching) {
                                                                    for (int k = 0; k < params_count; k++) {
                                                                        JSONObject param_object = params.getJSONObject(k);
                                                                        String p_name = param_object.getString(useBinary ? "k" : "p");
                                                                        if (param_object.has("batching")) {
                                                                            int next = next_event_data.getInt(p_name);
                                                                            int cur  = current_event_data.getInt(p_name);
                                                                            int total = next + cur;
                                                                            current_event_data.put(p_name, total);
                                                                        }
                                                                    }
                                                                }

                                                                // Remove the junction event
                                                                eventsArray = AppUtils.removeJsonItem(eventsArray, j);
                                                                need_iteration = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                else {
                                                    // Add current batch event data to standard events for sending
                                                    if (has_batching) {
                                                        current_event_data.put("count_sb", current_event_data.getInt("count"));
                                                        current_event_data.put("count", 1);
                                                    } else {
                                                        current_event_data.put("count_sb", 1);
                                                    }

                                                    // The promoted event gets a new token, fresh
                                                    // timestamps and the current connectivity code, and
                                                    // is queued at normal priority.
                                                    TrackingEvent te = new TrackingEvent();
                                                    te.eventSubtype = PRIORITY_NORMAL;
                                                    te.eventType = ev_type;
                                                    te.json = (JSONObject) eventsArray.get(i);
                                                    te.json.put("token", "" + settings.nextToken());
                                                    long    ts_now  = settings.currentUnixSeconds();
                                                    long    tss_now = settings.getServerTimeSeconds();
                                                    te.json.put("ts", ts_now);
                                                    te.json.put("ts_local", tss_now);
                                                    current_event_data = te.json.getJSONObject("data");
                                                    current_event_data.put("connectivity", settings.getConnectivityCode());

                                                    settings.eventSynchronizer.queueEvent(te, true, false);
                                                    promoted = true;

                                                    settings.saveMarkers();

                                                    AppUtils.logAtLevel("Promoted batch event " + ev_type + " to normal events:" + te.toString(), 1);

                                                    // After removal the next event shifts into index i;
                                                    // the decrement makes the loop's increment land on
                                                    // it.
                                                    eventsArray = AppUtils.removeJsonItem(eventsArray, i);
                                                    i--;
                                                    need_iteration = false;
                                                }
                                            }
                                        }

                                        // Remaining batch events are promoted on the first pass, otherwise appended back to the batch store
                                        for (int i = 0; i < eventsArray.length(); i++) {
                                            int            ev_type = ((JSONObject) eventsArray.get(i)).getInt("type");
                                            TrackingEvent  te      = new TrackingEvent();
                                            te.eventSubtype = PRIORITY_LOW;
                                            te.eventType = ev_type;

                                            // Only the first low-priority package handled turns
                                            // its leftovers into normal events; later ones are
                                            // queued back at low priority with different flags.
                                            if (!batchPromoted) {
                                                // Promote the batch event to normal events
                                                JSONObject conf            = settings.eventsJson.getJSONObject("" + ev_type);
                                                JSONArray  params          = conf.getJSONArray("params");
                                                int        params_count    = params.length();
                                                boolean    started_batching = false;

                                                for (int k = 0; k < params_count; k++) {
                                                    JSONObject param_object = params.getJSONObject(k);
                                                    if (param_object.has("batching")) {
                                                        started_batching = true;
                                                        break;
                                                    }
                                                }

                                                JSONObject current_event_data = ((JSONObject) eventsArray.get(i)).getJSONObject("data");
                                                if (started_batching) {
                                                    current_event_data.put("count_sb", current_event_data.getInt("count"));
                                                    current_event_data.put("count", 1);
                                                }
                                                else {
                                                    current_event_data.put("count_sb", 1);
                                                }

                                                te.eventSubtype = PRIORITY_NORMAL;
                                                te.json = (JSONObject) eventsArray.get(i);
                                                te.json.put("token", "" + settings.nextToken());
                                                long ts_now = settings.currentUnixSeconds();
                                                long tss_now = settings.getServerTimeSeconds();
                                                te.json.put("ts", ts_now);
                                                te.json.put("ts_local", tss_now);
                                                current_event_data = te.json.getJSONObject("data");
                                                current_event_data.put("connectivity", settings.getConnectivityCode());

                                                settings.eventSynchronizer.queueEvent(te, true, false);
                                                promoted = true;

                                                settings.saveMarkers();

                                                AppUtils.logAtLevel("Promoted [first time] batch event " + ev_type + " to normal events:" + te.toString(), 1);
                                            }
                                            else {
                                                te.json = (JSONObject) eventsArray.get(i);
                                                settings.eventSynchronizer.queueEvent(te, false, true);

                                                AppUtils.logAtLevel("Appended back batch event " + ev_type + ":" + te.toString(), 1);
                                            }
                                        }

                                        // Set after any non-empty low package, so promotion of
                                        // leftovers happens once.
                                        batchPromoted = true;
                                        // The extra event is queued only when at least one event
                                        // was promoted.
                                        if (promoted) {
                                            // Queue an extra event after promoting batch events
                                            TrackingEvent te = new TrackingEvent(0, 3);
                                            settings.eventSynchronizer.queueEvent(te, true, false);
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    AppUtils.logException(e);
                                }

                                // The low slot is cleared on every path, including after an
                                // exception.
                                storage.clearAsyncFile(PRIORITY_LOW);
                                settings.saveMarkers();
                            }
                        }
                    }

                    break;

                case 2:
                    // The state leaves 2 only when onResponse changes it.
                    if (networkSender != null) {
                        networkSender.send();
                    }

                    break;

                default:
                    break;
            }
        }
    }

}
