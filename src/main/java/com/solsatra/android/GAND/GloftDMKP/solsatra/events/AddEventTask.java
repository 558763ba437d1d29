/*
 * Builds a typed TrackingEvent from an event id and positional values, checked against that id's
 * descriptor in the shared TrackingManager's eventsJson. Unknown ids are reported with code 3, and
 * unreadable or disabled ones are dropped. The payload holds the event type plus a "data" object
 * with the game version and one entry per enabled param. Each entry is converted by its declared
 * or metric type or, when marked, encrypted through the manager. Batch events go to
 * manager.queueBatchEvent; others get automatic params, are wrapped in an "events" array when
 * FeatureConfig.isTitan() holds, are queued on eventSynchronizer, have their type recorded, and
 * then markers are saved.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddEventTask extends EventTask
{
    private final int eventId;
    private final Object[] params;

    public AddEventTask(TrackingManager manager2, int eventId, Object[] params)
    {
        super(manager2);
        this.eventId = eventId;
        this.params = params;
    }

    @Override
    public void execute()
    {
        try
        {
            if (!manager.eventsJson.has(eventId + ""))
            {
                AppUtils.logInfo("AddEvent !!!!!!!!!!!!!!" + " Event DOES NOT EXIST:" + "\t" + eventId);
                manager.reportError(3, "[Manager]: Cannot find in descriptor (EventsJson.java), event type: " + " " + eventId, "N/A");
                return;
            }

            JSONObject eventJson = null;
            try
            {
                eventJson = manager.eventsJson.getJSONObject(eventId + "");
            }
            catch (JSONException e)
            {
                AppUtils.logInfo("AddEvent !!!!!!!!!!!!!!" + " Invalid event parameters" + "\t" + eventId);
            }

            if (eventJson == null)
                return;

            // event is disabled :)
            if (eventJson.has("dis"))
            {
                AppUtils.logInfo("AddEvent !!!!!!!!!!!!!!" + " Event disabled:" + "\t" + eventId);
                return;
            }

            TrackingEvent newEvent = new TrackingEvent();

            // Check if this is a pointcut event.

            // get event batch size
            newEvent.eventSubtype = 0;
            // batch_size wins over pointcut_batch_size. A missing, unreadable or non-positive size
            // leaves subtype 0.
            if (eventJson.has("batch_size") || eventJson.has("pointcut_batch_size"))
            {
                int batchSize = 0;
                try {
                    if (eventJson.has("batch_size"))
                        batchSize = eventJson.getInt("batch_size");
                    else
                        batchSize = eventJson.getInt("pointcut_batch_size");
                } catch (JSONException e) {
                    AppUtils.logInfo("AddEvent !!!!!!!!!!!!!!" + "invalid batch_size");
                }
                if (batchSize > 0)
                {
                    newEvent.eventSubtype = 2;
                }
            }

            // Check if the event should be sent imediatly (high priority).
            if (eventJson.has("prio"))
            {
                // Check if the event has highest priority (1).
                boolean highPrioEvent = false;
                try
                {
                    // prio 1 overrides a batch subtype because it is checked later. Any other
                    // prio, or a non-integer one, changes nothing.
                    if (eventJson.getInt("prio") == 1)
                        highPrioEvent = true;
                }
                catch (JSONException e)
                {
                }

                if (highPrioEvent)
                {
                    newEvent.eventSubtype = 1;
                }
            }

            JSONObject json = newEvent.json;
            newEvent.eventType = eventId;

            // Unlike the array variant, the payload carries the type id and a "data" object whose
            // first key is "ver".
            json.put("type", newEvent.eventType);

            JSONObject data = new JSONObject();

            // add the version
            data.put("ver", TrackingManager.gameVersion);
            json.put("data", data);

            JSONArray eventParams = eventJson.getJSONArray("params");

            int len = eventParams.length();
            // An empty descriptor params list skips the values entirely. Otherwise the counts must
            // match exactly, or the event is dropped.
            if (len != params.length && len != 0)
            {
                AppUtils.logInfo("AddEvent" + " ERROR" + " Too many or too few event parameter " + eventId + ". " + "Expected: " + len + ", received: " + params.length);
                // A shortfall is reported with code 131767 and both counts before the return: a
                // 3-param descriptor given 2 values reports expected 3, received 2.
                if (params.length < len) {
                    manager.reportError(131767,
                            "[Manager]: Too few parameters for event type: " + eventId + ". " +
                                    "Expected: " + len + ", received: " + params.length, "N/A");
                } else if (len > params.length) {
                    manager.reportError(131766,
                            "[Manager]: Too many parameters for event type: " + eventId + ". " +
                                    "Expected: " + len + ", received: " + params.length, "N/A");
                }
                return;
            }
            if (len == 0)
            {
                AppUtils.logInfo("Event has no params !!!!" + "\t" + eventId);
            }
            else
            {
                // Debug logging only, for event 168904. Its first value must be a String, and the
                // text after the last '|' is parsed as a timestamp, so "x|12345" gives 12345. With
                // no '|', the whole string is parsed.
                if (AppUtils.debugEnabled && eventId == 168904)
                {
                    String strDate = (String) params[0];
                    int pos = strDate.lastIndexOf('|');
                    strDate = strDate.substring(pos + 1);
                    long ts = Long.parseLong(strDate);
                    AppUtils.logDebug("Adding ZORO EVENT with ts value: " + ts + " ->>> "
                        + AppUtils.formatTimestamp(ts));
                }

                for (int i = 0; i < len; i++)
                {
                    boolean encrypt = false;

                    JSONObject paramJson = (JSONObject) eventParams.get(i);
                    // Disabled params are skipped, and later params still take the value at their
                    // own index, so a skipped param's value is simply unused.
                    if (paramJson.has("dis"))
                    {
                        continue;
                    }

                    // Binary mode reads the param name from "k", otherwise from "p"; a param
                    // lacking that key is skipped.
                    String paramNameField = NetConfig.useBinary ? "k" : "p";
                    if (!paramJson.has(paramNameField)) {
                        continue;
                    }

                    String paramName = paramJson.getString(paramNameField);
                    // metric_type may also select the value's type
                    String metricType = "NAN";
                    // The default "NAN" matches none of the branches below, so then only type
                    // decides.
                    if (paramJson.has("metric_type"))
                        metricType = paramJson.getString("metric_type");

                    if (paramJson.has("encrypt"))
                    {
                        // Only the exact string "yes" turns encryption on.
                        if (paramJson.getString("encrypt").compareTo("yes") == 0)
                        {
                            encrypt = true;
                        }
                    }

                    Object paramObj = params[i];
                    /*
                     * convert the value according to its declared or metric type
                     */
                    String type = paramJson.getString("type");
                    try {
                        // Branch order sets precedence: int, long and float are checked before
                        // encrypt, so a numeric param marked for encryption is stored unencrypted
                        // as a number. Integer parsing goes through the string form, so "42" and
                        // 42 both give 42, while 3.5 fails and the catch below stores "3.5".
                        if (type.compareTo("int") == 0 || type.compareTo("dimension") == 0 || metricType.compareTo("int") == 0) {
                            data.put(paramName, Integer.valueOf(String.valueOf(paramObj)).intValue());
                        } else if (type.compareTo("long") == 0 || metricType.compareTo("long") == 0) {
                            data.put(paramName, Long.valueOf(String.valueOf(paramObj)).longValue());
                        } else if (type.compareTo("float") == 0 || metricType.compareTo("float") == 0) {
                            // Rounds to two decimals by truncation after adding 0.005, e.g.
                            // 3.14159 gives 3.14 and 2.675 gives 2.68 only if the float allows;
                            // any number is taken, so a whole number gives e.g. 3.0.
                            data.put(paramName, Float.valueOf((float) ((int) ((((Number) paramObj).floatValue() + 0.005D) * 100.0D)) / 100.0F));
                        } else if (encrypt) {
                            // Control characters abort the whole event after reporting code
                            // 131768, not just this param. Encrypted values must be Strings.
                            if (AppUtils.containsControlChars((String) paramObj)) {
                                manager.reportError(131768,
                                        "[Manager]: (!) Parameter with control characters for event type: " + eventId, "N/A");
                                return;
                            }
                            String encryptedParam = manager.encrypt((String) paramObj);
                            // A null from manager.encrypt is stored as "N/A", so the key is still
                            // present.
                            if (encryptedParam == null) {
                                encryptedParam = "N/A";
                            }
                            data.put(paramName, encryptedParam);
                        } else {

                            if (AppUtils.containsControlChars(String.valueOf(paramObj))) {
                                manager.reportError(131768,
                                        "[Manager]: (!) Parameter with control characters for event type: " + eventId, "N/A");
                                return;
                            }

                            // Any other value is stored as its string form, with an empty string
                            // replaced by "N/A"; a null value becomes "null".
                            data.put(paramName, (
                                    String.valueOf(paramObj).isEmpty() ? "N/A" : String.valueOf(paramObj)));
                        }
                    } catch (NumberFormatException nfe) {
                        AppUtils.logInfo("Parse numeric parameter " + paramObj.toString());
                        data.put(paramName, paramObj.toString());
                    }
                }

            }
            if (newEvent.eventSubtype == 2)
            {
                manager.queueBatchEvent(newEvent);
                if (manager.instantMode)
                    manager.delayCounter = -1;
            }
            else
            {
                // Automatic params are added only to non-batch events, before logging and the
                // optional Titan wrap.
                manager.addAutomaticParams(newEvent);
                if (newEvent.eventSubtype == 1 || manager.instantMode)
                    manager.delayCounter = -1;
                AppUtils.logAtLevel("Add new event " + eventId + ":" + newEvent.toString(), 1);
                // The Titan sender sends groups of events: this event is kept whole as one.
                if (com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig.isTitan())
                    newEvent.json = new JSONObject().put("events", new JSONArray().put(newEvent.json));

                    // Runs whether or not the Titan wrap applied, since only the line above is
                    // under the if, so every non-batch event is queued and its type recorded.
                    manager.eventSynchronizer.queueEvent(newEvent, true, true);
                    manager.recordEventType(newEvent.eventType);
                manager.saveMarkers();
            }
        }
        catch (JSONException e)
        {
            AppUtils.logInfo("Addevent" + " " + "Unknown json error !!!" + "\t" + eventId);
        }
    }
}
