package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event descriptor the trackers start with: {"events": {"&lt;type&gt;": {"params": [...]}}}.
 * Each param names its value ("name" for the array events of the Titan tracker, "p" for the
 * others) and its type, in the order the callers pass the values.
 */
public class EventSchemas {

    /**
     * Each row gives the event type first, then its params as "name" or "name:type". A param
     * without a type is a string.
     */
    private static final String[][] EVENTS = {
        // wrapper session report, Titan tracker (Tracker.report/trackEvent, GlotService, CheckTimeReceiver)
        { "10001", "sent_at:long", "uuid", "product_id:int", "purchase_id", "interaction_type:int", "session_id:int",
                "play_time:long", "license_status", "time_status", "sub_client_id" },
        // wrapper session report, GLOT tracker
        { "303609", "config_version", "license_status", "interaction_type:int", "purchase_id", "session_id:int",
                "time_status", "play_time:long", "wrapper_version" },
        // device info on install and resume (Titan, GLOT)
        { "10003", "sent_at:long", "uuid", "product_id:int", "platform", "language", "device_model", "os_version", "mcc_mnc" },
        { "51905", "sent_at:long", "uuid", "install_id:int", "platform", "language", "device_model", "os_version", "mcc_mnc" },
        // game: mission analytics (MissionEventTracker), pop-ups (PopUps), campaigns (GameHub)
        { "193503", "game_extra", "currency_name", "other1", "other2", "event_id", "achievement_id", "currency_amount_left",
                "group_id", "player_level", "other_ids", "reason", "media_source_id" },
        { "193595", "event_id" },
        { "193597", "mission_result" },
        { "51854", "campaign_id", "action_code", "action", "pointcut_arguments", "pointcut_id", "popup_id", "tracking_id", "game_id" },
        { "51852", "campaign_list" },
        // game: AdManager (resource flow, progress, purchases, inventory, messages, social, errors, ads)
        { "51806", "soft_amount:long", "premium_amount:long", "alt_amount:long", "reason_id:int", "label:int", "extra:int" },
        { "51814", "kind", "value:long", "value2:long" },
        { "51816", "kind", "item:int", "value:int" },
        { "51907", "soft_amount:long", "premium_amount:long" },
        { "51909", "message", "gems:long", "magic:long", "value1:long", "value2:long", "value3:long", "premium_left:long", "soft_left:long" },
        { "51927", "kind", "value" },
        { "205737", "code:int", "message" },
        { "209318", "kind", "value:long" },
    };

    private EventSchemas() {
    }

    public static String getEventSchema() {
        JSONObject events = new JSONObject();
        try {
            for (int e = 0; e < EVENTS.length; e++) {
                JSONArray params = new JSONArray();
                for (int i = 1; i < EVENTS[e].length; i++) {
                    // "play_time:long" gives name "play_time" and type "long". "uuid" gives name
                    // "uuid" and type "string".
                    String[] nameType = EVENTS[e][i].split(":");
                    JSONObject param = new JSONObject();
                    // The name is written under both keys, so each tracker finds the key it reads.
                    param.put("name", nameType[0]);
                    param.put("p", nameType[0]);
                    param.put("type", nameType.length > 1 ? nameType[1] : "string");
                    params.put(param);
                }
                // A type code listed twice would overwrite its earlier row.
                events.put(EVENTS[e][0], new JSONObject().put("params", params));
            }
            return new JSONObject().put("events", events).toString();
        } catch (JSONException ex) {
            // Callers get an empty event map rather than null.
            return "{\"events\":{}}";
        }
    }
}
