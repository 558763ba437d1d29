/*
 * Turns one event id plus positional values into a TrackingEvent and hands it to the shared
 * TrackingManager. execute looks the id up in manager.eventsJson and drops ids that are unknown
 * (reported with code 3), unreadable or disabled. It picks a subtype from the descriptor's batch
 * and priority keys, then copies each value under its descriptor name into one object stored at
 * index 0 of an "events" array. Values keep their Java form with no type conversion, and no "type"
 * or "ver" field is written. Batch events go to manager.queueBatchEvent; every other event gets
 * automatic params, is queued on eventSynchronizer, has its type recorded, and markers are saved.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddEventArrayTask extends EventTask
{
    /**
     * Descriptor key, looked up as its decimal string, so 42 becomes "42".
     */
    private final int eventId;
    /**
     * Values are matched to the descriptor's params list by index, so their order must follow the
     * descriptor.
     */
    private final Object[] params;

    public AddEventArrayTask(TrackingManager manager3, int eventId, Object[] params) {
        super(manager3);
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
            // Subtype 2 (batch) needs a positive size. batch_size wins when both keys exist, and
            // an unreadable size stays 0, so the event is not batched.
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
                    // A prio of 1 sets subtype 1 even after a batch size was found, because this
                    // check runs later: batch_size 5 with prio 1 ends as subtype 1 and skips the
                    // batch queue. A non-integer prio is ignored silently.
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


            JSONArray data = new JSONArray();
            json.put("events", data);

            // A descriptor without a params array throws here, and the outer catch logs and drops
            // the event.
            JSONArray eventParams = eventJson.getJSONArray("params");

            int len = eventParams.length();
            // An empty descriptor params list accepts any number of values and ignores them.
            // Otherwise the count must match exactly, or the event is dropped with only a log
            // line.
            if (len != params.length && len != 0)
            {
                AppUtils.logInfo("AddEvent" + " ERROR" + " Too many or too few event parameter " + eventId + ". " + "Expected: " + len + ", received: " + params.length);
                return;
            }

            if (len == 0)
            {
                AppUtils.logInfo("Event has no params !!!!" + "\t" + eventId);
            }
            else
            {
                JSONObject event = new JSONObject();

                for (int i = 0; i < len; i++)
                {
                    JSONObject paramJson = (JSONObject) eventParams.get(i);
                    String paramName = paramJson.getString ("name");
                    Object paramObj = params[i];
                    String paramType = paramJson.getString ("type");
                    try
                    {
                        event.put(paramName, paramObj);
                    }
                    catch (java.lang.NumberFormatException nfe)
                    {
                        AppUtils.logInfo("Parse numeric parameter " + paramObj.toString());
                    }
                }

                try {
                    data.put(0, event);
                } catch (Exception e) {
                    AppUtils.logDebug("Add event Exception: " + e.toString());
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
                // Automatic params are added only on this non-batch path, before the event is
                // queued, its type recorded and markers saved.
                manager.addAutomaticParams(newEvent);
                if (newEvent.eventSubtype == 1 || manager.instantMode)
                    manager.delayCounter = -1;
                AppUtils.logAtLevel("Add new event " + eventId + ":" + newEvent.toString(), 1);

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
