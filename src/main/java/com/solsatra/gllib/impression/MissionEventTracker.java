/*
 * Decides whether a configured mission event may fire and builds the JSON payload that describes
 * it. parseConfigResult reads a config object into fields and the payload, choosing an event type
 * code from the type name. tryEvent then runs a named event through the rule list (applyRule), a
 * group impression limit, cooldown windows over stored timestamps, a random probability roll, the
 * enabled flag and a shared one-shot counter. Accepted events of types 13 to 15 go to
 * sendAnalytics; other accepted events set pendingEmit and wait for consumePending, which copies
 * the payload out and records the firing time. exportState and restoreState save and reload the
 * cooldown timestamps, and the static counters map is shared by every tracker until resetCounters
 * zeroes it.
 */
package com.solsatra.gllib.impression;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android2d.tracking.TrackingBridge;
import com.solsatra.gllib.GLLib;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MissionEventTracker {
    /**
     * Mission id from config; empty until parseConfig reads it, and restoreState only compares a
     * saved id when this is non-empty.
     */
    private String missionId;
    /**
     * When false, tryEvent rejects an otherwise accepted event with -38 unless AppPaths reports
     * debug mode.
     */
    private boolean enabled;
    /**
     * Display name from config; the payload falls back to the mission id when the config has none.
     */
    private String missionName;
    /**
     * A positive level with no explicit counter key makes parseConfig use the level counter key.
     */
    int level;
    String missionTag;
    /**
     * Type code chosen from the config type name in parseConfigResult, 0 when the name matches
     * none of them. Codes 17 to 19 add power fields in applyRule, 13 to 15 are sent by
     * sendAnalytics, and 6 needs GameHub approval in tryEvent.
     */
    int eventType;
    /**
     * Rule objects, read only when the config also has a probability; while null, applyRule
     * matches nothing and returns -37.
     */
    private JSONArray rules;
    /**
     * Chance from 0.0 to 1.0 that tryEvent compares against its random roll.
     */
    private double probability;
    /**
     * CooldownRule entries from the time filter; each limits how many recorded firings may fall
     * inside its window.
     */
    private Vector cooldowns;
    /**
     * Firing times in seconds, oldest first, appended by consumePending only when cooldowns is
     * non-empty, and saved and reloaded through exportState and restoreState.
     */
    private Vector timestamps;
    /**
     * Key into the shared counters map; empty means the counter check always passes.
     */
    private String counterKey;
    /**
     * Set by tryEvent for accepted events outside types 13 to 15 and cleared by consumePending, so
     * each acceptance yields at most one payload.
     */
    private boolean pendingEmit;
    /**
     * Comma-separated text of the conditions of the last matching rule, copied into the payload by
     * consumePending.
     */
    private String lastConditions;
    /**
     * Accumulates config values and event data; consumePending hands out a reparsed copy, never
     * this object itself.
     */
    JSONObject payload;
    /**
     * Type name as written in the config, kept for the case-insensitive match in
     * parseConfigResult.
     */
    private String eventName;
    /**
     * When null, tryEvent skips the group limit check and consumePending records no group
     * impression.
     */
    ImpressionGroup groupHistory;

    /**
     * Power values from config, -2 until read; applyRule writes them into the payload for event
     * types 17 to 19.
     */
    private int resourceDeltaA;
    private int resourceDeltaB;
    /**
     * Clock used instead of nowSeconds when positive; tryEvent only ever raises it to the time it
     * is passed.
     */
    private long overrideTime;
    /**
     * Static, so every tracker with the same counter key sees one value: 0 lets the next event
     * through, and the 1 written after a firing blocks all of them until resetCounters or a new
     * parse writes 0.
     */
    private static Map<String, Integer> counters = new HashMap<>();
    /**
     * Maps the event name given to tryEvent to the numeric id that sendAnalytics passes for types
     * 13 and 14; a name absent from the map gives null.
     */
    private Map<String, Integer> eventIds;

    /**
     * Starts enabled with empty history, power values at -2 and no time override; rules stays null
     * until parseConfigResult runs, so tryEvent returns -37 before that.
     */
    public MissionEventTracker() {
        this.cooldowns = new Vector();
        this.timestamps = new Vector();
        HashMap<String, Integer> map = new HashMap<>();
        map.put("abort_mission", 194344);
        map.put("acquire", 194340);
        map.put("close_popup", 194349);
        map.put("enter_section", 194334);
        map.put("exit_section", 194335);
        map.put("finish_mission", 194343);
        map.put("launch", 194336);
        map.put("level_up", 194338);
        map.put("not_enough_resources", 194341);
        map.put("pause", 194333);
        map.put("purchase", 194337);
        map.put("resource_empty", 194342);
        map.put("skip_mission", 194346);
        map.put("start_mission", 194345);
        map.put("unlock_achievement", 194348);
        map.put("unlock_mission", 194347);
        map.put("use", 194339);
        this.eventIds = (Map<String, Integer>) map;
        this.pendingEmit = false;
        this.missionId = "";
        this.payload = new JSONObject();
        this.cooldowns.clear();
        this.counterKey = "";
        this.missionTag = "";
        this.level = 0;
        this.enabled = true;
        this.resourceDeltaA = -2;
        this.resourceDeltaB = -2;
        this.overrideTime = 0L;
        this.groupHistory = null;
    }

    /**
     * Sets every shared counter back to 0 without removing keys, so each tracker with a counter
     * key may fire once more.
     */
    public static void resetCounters() {
        for (final Map.Entry<String, Integer> entry : MissionEventTracker.counters.entrySet()) {
            entry.setValue(0);
        }
    }

    /**
     * Example: overrideTime 500 returns 500 whatever the clock says, while 0 falls back to
     * nowSeconds.
     */
    private long currentTime() {
        return (this.overrideTime > 0L) ? this.overrideTime : nowSeconds();
    }

    // Each condition is "key operator value"; all of them must hold.
    private boolean checkConditions(final JSONArray array, final JSONObject jsonObject) {
        int i = 0;
        boolean allHold = true;
        String condition = "";
        String value = "";
        String operator = "";
        // Every condition is evaluated even after one fails, and an empty array returns true.
        while (i < array.length()) {
            try {
                condition = array.getString(i);
            }
            catch (JSONException ex) {}
            // Example: "score > 10" splits into key "score", operator ">" and value "10".
            final StringTokenizer stringTokenizer = new StringTokenizer(condition, " ");
            final String key = stringTokenizer.nextToken();
            if (stringTokenizer.hasMoreTokens()) {
                operator = stringTokenizer.nextToken(" ");
            }
            if (stringTokenizer.hasMoreTokens()) {
                value = stringTokenizer.nextToken(" ");
            }
            allHold = (checkCondition(key, operator, value, jsonObject) && allHold);
            ++i;
        }
        return allHold;
    }

    /**
     * Returns 0 for the first rule whose event name equals s and whose conditions all hold against
     * the event data, or -37 when no rule does; a rule whose conditions fail does not stop the
     * search.
     */
    private int applyRule(final String s, final JSONObject jsonObject) {
        // Power values are copied in before any rule is checked, so a matching rule's time counter
        // below can overwrite them.
        final boolean power = this.eventType == 17 || this.eventType == 18 || this.eventType == 19;
        if (power) {
            try {
                this.payload.put(ConfigKeys.POWER_NUM, this.resourceDeltaA);
                this.payload.put(ConfigKeys.POWER_REMAINING, this.resourceDeltaB);
            }
            catch (JSONException ex) {}
        }
        for (int i = 0; this.rules != null && i < this.rules.length(); ++i) {
            try {
                final JSONObject jsonObject2 = this.rules.getJSONObject(i);
                if (jsonObject2.getString(ConfigKeys.RULE_EVENT_NAME).equals(s)) {
                    boolean b;
                    // A missing, non-array or empty conditions field counts as always true and
                    // leaves lastConditions empty.
                    if (jsonObject2.has(ConfigKeys.CONDITIONS) && jsonObject2.get(ConfigKeys.CONDITIONS) instanceof JSONArray) {
                        final JSONArray jsonArray = jsonObject2.getJSONArray(ConfigKeys.CONDITIONS);
                        if (jsonArray.length() > 0) {
                            b = this.checkConditions(jsonArray, jsonObject);
                            if (b) {
                                this.lastConditions = "";
                                // Example: conditions ["a > 1", "b == x"] are stored as "a > 1, b
                                // == x".
                                for (int j = 0; j < jsonArray.length(); ++j) {
                                    if (j != 0) {
                                        this.lastConditions += ", ";
                                    }
                                    this.lastConditions += jsonArray.getString(j);
                                }
                            }
                        }
                        else {
                            this.lastConditions = "";
                            b = true;
                        }
                    }
                    else {
                        this.lastConditions = "";
                        b = true;
                    }
                    if (b) {
                        // The first passing rule ends the search with 0; its time counter, if
                        // present, first copies campaign and power values into the payload.
                        if (jsonObject2.has(ConfigKeys.TIME_COUNTER)) {
                            final JSONObject jsonObject3 = jsonObject2.getJSONObject(ConfigKeys.TIME_COUNTER);
                            if (jsonObject3 != null) {
                                if (jsonObject3.has(ConfigKeys.CAMPAIGN)) {
                                    final String string = jsonObject3.getString(ConfigKeys.CAMPAIGN);
                                    this.payload.put(ConfigKeys.CAMPAIGN, string);
                                }
                                if (jsonObject3.has(ConfigKeys.POWER_REMAINING)) {
                                    final int int1 = jsonObject3.getInt(ConfigKeys.POWER_REMAINING);
                                    this.payload.put(ConfigKeys.POWER_REMAINING, int1);
                                }
                                if (jsonObject3.has(ConfigKeys.POWER_NUM)) {
                                    final int int2 = jsonObject3.getInt(ConfigKeys.POWER_NUM);
                                    this.payload.put(ConfigKeys.POWER_NUM, int2);
                                }
                                return 0;
                            }
                        }
                        return 0;
                    }
                }
            }
            catch (JSONException ex2) {
                GLLib.handleException();
            }
        }
        return -37;
    }

    /**
     * Reads the first element of a limits array and discards it; a null or empty array is skipped
     * and read errors are ignored.
     */
    private void probeFirst(final JSONArray array) {
        if (array != null && array.length() > 0) {
            try {
                array.getString(0);
            }
            catch (JSONException ex) {}
        }
    }

    /**
     * Joins the level array with dashes, stores the text in the payload and returns it; returns
     * null when the field is absent or unreadable, which parseConfigResult treats as invalid.
     * Example: ["3", "1"] gives "3-1", and an empty array gives "", which still counts as present.
     */
    private String joinArrayField(final JSONObject jsonObject) {
        String s = "";
        if (jsonObject.has(ConfigKeys.LEVEL_ARRAY)) {
            try {
                final JSONArray jsonArray = jsonObject.getJSONArray(ConfigKeys.LEVEL_ARRAY);
                final int length = jsonArray.length();
                for (int i = 0; i < length; ++i) {
                    if (i != 0) {
                        s += "-";
                    }
                    s += jsonArray.getString(i);
                }
                this.payload.put(ConfigKeys.LEVEL_ARRAY, s);
            }
            catch (JSONException ex) {
                return null;
            }
            return s;
        }
        return null;
    }


    /**
     * Reads the shared config fields into this tracker and the payload, returning -34 when the
     * mission id is missing, a time filter entry lacks count or window, or no probability is
     * given, and 0 otherwise. Optional fields keep their earlier values when absent, and the
     * counter and time filter reads can throw JSONException to the caller.
     */
    private int parseConfig(final JSONObject jsonObject) throws JSONException {
        try {
            this.missionId = jsonObject.getString(ConfigKeys.MISSION_ID);
            this.payload.put(ConfigKeys.MISSION_ID, this.missionId);
            // Mission name starts as the id and is replaced just below when the config has its own
            // name.
            this.payload.put(ConfigKeys.MISSION_NAME, this.missionId);
        }
        catch (Exception ex) {
            return -34;
        }
        try {
            this.missionName = jsonObject.getString(ConfigKeys.MISSION_NAME);
            this.payload.put(ConfigKeys.MISSION_NAME, this.missionName);
        }
        catch (Exception ex3) {}
        try {
            this.level = jsonObject.getInt(ConfigKeys.LEVEL);
            this.payload.put(ConfigKeys.LEVEL, this.level);
        }
        catch (Exception ex4) {}
        try {
            this.enabled = jsonObject.getBoolean(ConfigKeys.ENABLED);
            this.payload.put(ConfigKeys.ENABLED, this.enabled);
        }
        catch (Exception ex5) {}
        try {
            this.missionTag = jsonObject.getString(ConfigKeys.MISSION_TAG);
            this.payload.put(ConfigKeys.MISSION_TAG, this.missionTag);
        }
        catch (Exception ex6) {}
        // An explicit counter key is used unless it equals the none marker; without one, a
        // positive level selects the level counter and otherwise the key stays empty. The chosen
        // key, even an empty one, is written to the shared map as 0, which re-enables it for every
        // tracker that shares it.
        this.counterKey = "";
        if (jsonObject.has(ConfigKeys.COUNTER)) {
            this.counterKey = jsonObject.getString(ConfigKeys.COUNTER);
            if (this.counterKey.equals(ConfigKeys.COUNTER_NONE)) {
                this.counterKey = "";
            }
            this.payload.put(ConfigKeys.COUNTER, this.counterKey);
            MissionEventTracker.counters.put(this.counterKey, 0);
        }
        else {
            if (this.level > 0) {
                this.counterKey = ConfigKeys.LEVEL_COUNTER;
            }
            this.payload.put(ConfigKeys.COUNTER, this.counterKey);
            MissionEventTracker.counters.put(this.counterKey, 0);
        }
        try {
            this.resourceDeltaA = jsonObject.getInt(ConfigKeys.POWER_NUM);
            this.payload.put(ConfigKeys.POWER_NUM, this.resourceDeltaA);
        }
        catch (Exception ex7) {}
        try {
            this.resourceDeltaB = jsonObject.getInt(ConfigKeys.POWER_REMAINING);
            this.payload.put(ConfigKeys.POWER_REMAINING, this.resourceDeltaB);
        }
        catch (Exception ex8) {}
        int timeFilterCode = 0;
        // A time filter that is not an array is ignored; entries are appended to cooldowns, which
        // only the constructor clears.
        if (jsonObject.has(ConfigKeys.TIME_FILTER) && jsonObject.get(ConfigKeys.TIME_FILTER) instanceof JSONArray) {
            final JSONArray jsonArray = jsonObject.getJSONArray(ConfigKeys.TIME_FILTER);
            int i = 0;
            while (i < jsonArray.length()) {
                final JSONObject filter = jsonArray.getJSONObject(i);
                // Parsing stops at the first entry lacking count or window, and entries added
                // before it stay in cooldowns.
                if (filter.has(ConfigKeys.COUNT) && filter.has(ConfigKeys.WINDOW)) {
                    final CooldownRule cooldownRule = new CooldownRule();
                    cooldownRule.windowSeconds = filter.getInt(ConfigKeys.WINDOW);
                    cooldownRule.count = filter.getInt(ConfigKeys.COUNT);
                    this.cooldowns.addElement(cooldownRule);
                    ++i;
                }
                else {
                    timeFilterCode = -34;
                    break;
                }
            }
        }
        // A time filter error takes precedence; otherwise the config must contain a probability.
        int result = 0;
        if (timeFilterCode == -34) {
            result = -34;
        }
        else if (jsonObject.has(ConfigKeys.PROBABILITY)) {
            try {
                this.probability = jsonObject.getDouble(ConfigKeys.PROBABILITY);
            }
            catch (JSONException ex9) {}
            // Rules are only read when a probability is present; without rules applyRule finds no
            // matching rule.
            if (jsonObject.has(ConfigKeys.RULES) && jsonObject.get(ConfigKeys.RULES) instanceof JSONArray) {
                try {
                    this.rules = jsonObject.getJSONArray(ConfigKeys.RULES);
                }
                catch (JSONException ex10) {}
            }
        }
        else {
            result = -34;
        }
        return result;
    }

    /**
     * Runs parseConfig, then maps the type name to an event type code and checks the fields that
     * type requires, returning -34 when something required is missing and 0 otherwise. A
     * JSONException thrown anywhere in here is swallowed and the method returns 0.
     */
    public final int parseConfigResult(final JSONObject jsonObject) {
        try {
            if (this.parseConfig(jsonObject) == -34) {
                return -34;
            }
            int n = 0;
            // The name is matched ignoring case; an unknown name leaves eventType as it was, 0 for
            // a new tracker, and no type-specific check runs, so the result is 0.
            if (jsonObject.has(ConfigKeys.TYPE_NAME)) {
                this.eventName = jsonObject.getString(ConfigKeys.TYPE_NAME);
                if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_ACHIEVEMENT)) {
                    this.eventType = 6;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_LEVEL_UP)) {
                    this.eventType = 7;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_PURCHASE)) {
                    this.eventType = 8;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_RESOURCE_EMPTY)) {
                    this.eventType = 9;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_GENERIC_REPORT)) {
                    this.eventType = 10;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_LEVEL_REPORT)) {
                    this.eventType = 11;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_MISSION_REPORT)) {
                    this.eventType = 12;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_MISSION_START)) {
                    this.eventType = 13;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_MISSION_REDO)) {
                    this.eventType = 14;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_MISSION_FINISH)) {
                    this.eventType = 15;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_ACQUIRE)) {
                    this.eventType = 17;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_USE)) {
                    this.eventType = 18;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_ACQUIRE_USE)) {
                    this.eventType = 19;
                }
                else if (this.eventName.equalsIgnoreCase(ConfigKeys.TYPE_EVENT)) {
                    this.eventType = 16;
                }
                // The code goes into the payload before validation, so it is there even when the
                // result is -34.
                this.payload.put(ConfigKeys.TYPE_ID, this.eventType);
                switch (this.eventType) {
                    // Report name and type are optional; key, value and dt are required and
                    // checked in that order, and values found before a missing one stay in the
                    // payload.
                    case 16: {
                        if (jsonObject.has(ConfigKeys.REPORT_NAME)) {
                            final String string = jsonObject.getString(ConfigKeys.REPORT_NAME);
                            this.payload.put(ConfigKeys.REPORT_NAME, string);
                        }
                        if (jsonObject.has(ConfigKeys.REPORT_TYPE)) {
                            final String string2 = jsonObject.getString(ConfigKeys.REPORT_TYPE);
                            this.payload.put(ConfigKeys.REPORT_TYPE, string2);
                        }
                        if (!jsonObject.has(ConfigKeys.REPORT_KEY)) {
                            n = -34;
                            break;
                        }
                        final String string3 = jsonObject.getString(ConfigKeys.REPORT_KEY);
                        this.payload.put(ConfigKeys.REPORT_KEY, string3);
                        if (!jsonObject.has(ConfigKeys.REPORT_VALUE)) {
                            n = -34;
                            break;
                        }
                        final String string4 = jsonObject.getString(ConfigKeys.REPORT_VALUE);
                        this.payload.put(ConfigKeys.REPORT_VALUE, string4);
                        if (jsonObject.has(ConfigKeys.REPORT_DT)) {
                            final String string5 = jsonObject.getString(ConfigKeys.REPORT_DT);
                            this.payload.put(ConfigKeys.REPORT_DT, string5);
                            break;
                        }
                        n = -34;
                        break;
                    }
                    case 10: {
                        if (!jsonObject.has(ConfigKeys.GENERIC_REPORT_DATA)) {
                            n = -34;
                            break;
                        }
                        final String string6 = jsonObject.getString(ConfigKeys.GENERIC_REPORT_DATA);
                        this.payload.put(ConfigKeys.GENERIC_REPORT_DATA, string6);
                        break;
                    }
                    case 9: {
                        if (!jsonObject.has(ConfigKeys.CURRENCY_NAME)) {
                            n = -34;
                            break;
                        }
                        final String string7 = jsonObject.getString(ConfigKeys.CURRENCY_NAME);
                        this.payload.put(ConfigKeys.CURRENCY_NAME, string7);
                        if (!jsonObject.has(ConfigKeys.CURRENCY_AMOUNT_LEFT)) {
                            n = -34;
                            break;
                        }
                        final int int1 = jsonObject.getInt(ConfigKeys.CURRENCY_AMOUNT_LEFT);
                        this.payload.put(ConfigKeys.CURRENCY_AMOUNT_LEFT, int1);
                        break;
                    }
                    case 8: {
                        if (this.joinArrayField(jsonObject) == null) {
                            n = -34;
                            break;
                        }
                        break;
                    }
                    case 7: {
                        if (this.joinArrayField(jsonObject) == null) {
                            n = -34;
                            break;
                        }
                        break;
                    }
                    // The new-achievement flag is written as false when absent.
                    case 6: {
                        if (!jsonObject.has(ConfigKeys.ACHIEVEMENT_ID)) {
                            n = -34;
                            break;
                        }
                        final String string8 = jsonObject.getString(ConfigKeys.ACHIEVEMENT_ID);
                        this.payload.put(ConfigKeys.ACHIEVEMENT_ID, string8);
                        final boolean b = jsonObject.has(ConfigKeys.ACHIEVEMENT_NEW) && jsonObject.getBoolean(ConfigKeys.ACHIEVEMENT_NEW);
                        this.payload.put(ConfigKeys.ACHIEVEMENT_NEW, b);
                        break;
                    }
                    case 15: {
                        if (!jsonObject.has(ConfigKeys.MISSION_RESULT)) {
                            n = -34;
                            break;
                        }
                        final String string9 = jsonObject.getString(ConfigKeys.MISSION_RESULT);
                        this.payload.put(ConfigKeys.MISSION_RESULT, string9);
                        break;
                    }
                    // Limits are only probed; types 17 and 18 need nothing more, while 19 also
                    // requires the level array.
                    case 17: {
                        final JSONArray jsonArray;
                        if (jsonObject.has(ConfigKeys.LIMITS)) {
                            jsonArray = jsonObject.getJSONArray(ConfigKeys.LIMITS);
                        }
                        else {
                            jsonArray = null;
                        }
                        this.probeFirst(jsonArray);
                        break;
                    }
                    case 18: {
                        final JSONArray jsonArray2;
                        if (jsonObject.has(ConfigKeys.LIMITS)) {
                            jsonArray2 = jsonObject.getJSONArray(ConfigKeys.LIMITS);
                        }
                        else {
                            jsonArray2 = null;
                        }
                        this.probeFirst(jsonArray2);
                        break;
                    }
                    case 19: {
                        final JSONArray jsonArray3;
                        if (jsonObject.has(ConfigKeys.LIMITS)) {
                            jsonArray3 = jsonObject.getJSONArray(ConfigKeys.LIMITS);
                        }
                        else {
                            jsonArray3 = null;
                        }
                        this.probeFirst(jsonArray3);
                        if (this.joinArrayField(jsonObject) == null) {
                            n = -34;
                            break;
                        }
                        break;
                    }
                }
            }
            else {
                n = -34;
            }
            if (n == -34) {
                return -34;
            }
        }
        catch (JSONException ex) {}
        return 0;
    }

    /**
     * Reloads saved timestamps unless the saved mission id differs, ignoring case, from the parsed
     * one, in which case it returns -33 and keeps the current history. Example: parsed "m1" and
     * saved "M1" restore, while saved "m2" returns -33.
     */
    public final int restoreState(final JSONObject jsonObject) throws JSONException {
        int n = 0;
        if (jsonObject.has(ConfigKeys.MISSION_ID) && this.missionId.length() > 0 && !this.payload.getString(ConfigKeys.MISSION_ID).equalsIgnoreCase(jsonObject.getString(ConfigKeys.MISSION_ID))) {
            n = -33;
        }
        else {
            this.timestamps.clear();
            // The history is cleared first, so a missing or non-array timestamps field leaves it
            // empty; an entry that does not parse as a long stops loading and keeps the ones read
            // before it.
            if (jsonObject.has(ConfigKeys.TIMESTAMPS) && jsonObject.get(ConfigKeys.TIMESTAMPS) instanceof JSONArray) {
                try {
                    final JSONArray jsonArray = jsonObject.getJSONArray(ConfigKeys.TIMESTAMPS);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        this.timestamps.addElement(new Long(jsonArray.getString(i)));
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return n;
    }

    /**
     * Returns null when no timestamps are recorded; otherwise the mission id and every timestamp
     * in order, in the form restoreState reads.
     */
    public final JSONObject exportState() {
        JSONObject jsonObject;
        if (this.timestamps.size() == 0) {
            jsonObject = null;
        }
        else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put(ConfigKeys.MISSION_ID, this.payload.getString(ConfigKeys.MISSION_ID));
            }
            catch (JSONException ex) {}
            final int size = this.timestamps.size();
            final long[] array = new long[size];
            // Each timestamp is taken off the front and re-added at the back, so after both loops
            // the vector holds the same values in the same order.
            for (int i = 0; i < size; ++i) {
                array[i] = Long.parseLong(this.timestamps.firstElement().toString());
                this.timestamps.removeElementAt(0);
            }
            final JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < size; ++j) {
                this.timestamps.addElement(new Long(array[j]));
                jsonArray.put(array[j]);
            }
            try {
                jsonObject.put(ConfigKeys.TIMESTAMPS, jsonArray);
            }
            catch (JSONException ex2) {
                GLLib.handleException();
            }
        }
        return jsonObject;
    }

    // Returns 0 when the event fires; -35 frequency/chance/counter, -36 group limit, -37 no rule, -38 disabled.
    public final int tryEvent(final String s, final JSONObject o, final long n) {
        // Rule matching comes first; a -37 result skips every later check and the rejection
        // handling and is returned as is.
        int applyRule = this.applyRule(s, o);
        if (applyRule == 0) {
            // The passed time only moves the override clock forward. Example: override 100 with n
            // 90 keeps 100, and n 120 sets 120.
            if (n > this.overrideTime) {
                this.overrideTime = n;
            }
            try {
                // sendAnalytics looks up the event id by this name, and consumePending clears it
                // again.
                this.payload.put(ConfigKeys.EVENT_NAME, s);
            } catch (JSONException ex) {
            }

            if (applyRule == 0) {
                final long currentTime = this.currentTime();
                boolean isOK;
                // Impressions older than maxInterval are discarded first; then a limit rejects
                // when its max-th most recent impression is still within its interval. Example:
                // max 3, interval 60, impressions 10, 50, 80, 95 and now 100: index 4 - 3 = 1
                // holds 50, and 100 - 50 = 50 is below 60, so the result is -36.
                if (this.groupHistory != null) {
                    isOK = true;
                    final ImpressionGroup g = this.groupHistory;
                    for (int i = 0; i < g.impressions.size(); ++i) {
                        if (currentTime - Long.parseLong(g.impressions.elementAt(i).toString()) > g.maxInterval) {
                            // Decrementing i re-checks the element that slid into the removed
                            // slot.
                            g.impressions.removeElementAt(i);
                            --i;
                        }
                    }
                    for (int i = 0; i < g.limits.size(); ++i) {
                        final ImpressionLimit impressionLimit = (ImpressionLimit)g.limits.elementAt(i);
                        if (impressionLimit.max <= g.impressions.size()) {
                            final int index = g.impressions.size() - impressionLimit.max;
                            if (index >= 0 && index < g.impressions.size()) {
                                if (currentTime - Integer.parseInt(g.impressions.elementAt(index).toString()) < impressionLimit.interval) {
                                    isOK = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                else {
                    isOK = true;
                }
                if (!isOK) {
                    applyRule = -36;
                }
                else {
                    this.currentTime();
                    if (this.cooldowns.size() > 0) {
                        // Drop timestamps that no cooldown window covers any more.
                        boolean dropOldest = true;
                        // Example: windows 60 and 300 at time 1000: a stamp at 650 is 350 old and
                        // is removed, while one at 800 is 200 old, inside the 300 window, and
                        // stops the loop.
                        while (this.timestamps.size() > 0 && dropOldest) {
                            final long longValue = Long.parseLong(this.timestamps.firstElement().toString());
                            for (int j = 0; j < this.cooldowns.size(); ++j) {
                                final CooldownRule cooldownRule = (CooldownRule)this.cooldowns.elementAt(j);
                                if (this.currentTime() - longValue < cooldownRule.windowSeconds) {
                                    dropOldest = false;
                                }
                            }
                            if (dropOldest) {
                                this.timestamps.removeElementAt(0);
                            }
                        }
                    }
                    boolean allowed = true;
                    // roll runs 0..99, with a draw of 100 becoming 0. A probability of 1.0 always
                    // passes; 0.0 passes only when roll is 0, about 1 in 100.
                    final int roll = (new Random().nextInt(100) + 1) % 100;
                    // Passes when roll / 100 does not exceed probability. Example: probability
                    // 0.25 passes rolls 0 to 25, about 26 draws in 100.
                    if (roll / 100.0 > this.probability) {
                        allowed = false;
                    }
                    else {
                        // For each cooldown that already has count recorded firings, the count-th
                        // most recent one decides: if it is younger than the window, another
                        // firing would exceed count in that window. Example: count 2, window 60,
                        // stamps 900, 950, 980, now 1000: the copy keeps 950 and 980, and 1000 -
                        // 950 = 50 is below 60, so -35.
                        if (this.cooldowns.size() > 0) {
                            for (int k = 0; k < this.cooldowns.size(); ++k) {
                                final CooldownRule cooldownRule2 = (CooldownRule)this.cooldowns.elementAt(k);
                                if (cooldownRule2.count <= this.timestamps.size()) {
                                    final Vector vector = new Vector();
                                    for (int l = 0; l < this.timestamps.size(); ++l) {
                                        vector.addElement(this.timestamps.elementAt(l));
                                    }
                                    while (vector.size() > cooldownRule2.count) {
                                        vector.removeElementAt(0);
                                    }
                                    final long longValue2 = Long.parseLong(vector.elementAt(0).toString());
                                    if (this.currentTime() - longValue2 < cooldownRule2.windowSeconds) {
                                        allowed = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (!allowed) {
                        applyRule = -35;
                    }
                    else {
                        // Debug mode overrides a disabled config, and achievement events also need
                        // GameHub to accept the payload.
                        final boolean enabled = this.enabled || AppPaths.isDebugMode();
                        if (!enabled || (this.eventType == 6 && !GameHub.getInstance().canTrigger(this.payload))) {
                            applyRule = -38;
                        }
                    }
                }
                // A non-empty counter key must be in the shared map with value 0; writing 1 on
                // firing means only one tracker sharing the key fires until the counter is reset
                // to 0.
                if (applyRule == 0) {
                    boolean counterAvailable = false;
                    switch (this.counterKey.length()) {
                        case 0: {
                            counterAvailable = true;
                            break;
                        }
                        default: {
                            if (MissionEventTracker.counters.containsKey(this.counterKey) && Integer.parseInt(MissionEventTracker.counters.get(this.counterKey).toString()) == 0) {
                                counterAvailable = true;
                            }
                            break;
                        }
                    }

                    if (!counterAvailable) {
                        applyRule = -35;
                    } else {
                        if (this.counterKey.length() > 0) {
                            MissionEventTracker.counters.put(this.counterKey, 1);
                        }
                        // Types 13 to 15 are sent at once and never set pendingEmit, so they add
                        // no timestamps or group impressions; all other types wait for
                        // consumePending. GameHub is told of the acceptance in both cases.
                        switch (this.eventType) {
                            case 13:
                            case 14:
                            case 15: {
                                this.sendAnalytics(o);
                                GameHub.getInstance().onEventAccepted();
                                break;
                            }
                            default: {
                                this.pendingEmit = true;
                                GameHub.getInstance().onEventAccepted();
                                break;
                            }
                        }
                    }
                }
            }
            if (applyRule != 0) {
                // Runs after the checks above rejected the event; the rejection
                // objects built here are not returned.
                try {
                    final JSONObject jsonObject = new JSONObject();
                    // Only -35, -36 and -38 can reach this point, and each calls
                    // GameHub.onEventRejected.
                    switch (applyRule) {
                        case -38: {
                            jsonObject.put(ConfigKeys.REJECTED_DISABLED, ConfigKeys.REJECTED_VALUE);
                            GameHub.onEventRejected();
                            break;
                        }
                        case -36: {
                            jsonObject.put(ConfigKeys.REJECTED_GROUP_LIMIT, ConfigKeys.REJECTED_VALUE);
                            GameHub.onEventRejected();
                            break;
                        }
                        case -35: {
                            jsonObject.put(ConfigKeys.REJECTED_FREQUENCY, ConfigKeys.REJECTED_VALUE);
                            GameHub.onEventRejected();
                            break;
                        }
                    }
                } catch (JSONException ex2) { }
            }
        }

        return applyRule;
    }

    /**
     * Hands out one payload copy per accepted event and records the firing: the time joins the
     * cooldown history only when cooldown rules exist, and the group gets an impression when one
     * is attached. Returns null and leaves both holders untouched when nothing is pending.
     */
    public final JSONObject consumePending(final EventSlot eventSlot, final ResultFlag resultFlag) {
        JSONObject payload;
        if (this.pendingEmit) {
            payload = new JSONObject();
            this.pendingEmit = false;
            try {
                // The conditions text goes into the payload before copying, and lastConditions and
                // the event name are cleared afterwards so the next event starts without them.
                this.payload.put(ConfigKeys.APPLIED_CONDITIONS, this.lastConditions);
            }
            catch (JSONException ex) {}
            resultFlag.emitted = true;
            eventSlot.eventType = this.eventType;
            try {
                // Serializing and reparsing gives the caller an independent object; if reparsing
                // fails, the empty object made above is returned.
                payload = new JSONObject(this.payload.toString());
            }
            catch (JSONException ex2) {}
            this.lastConditions = "";
            try {
                this.payload.put(ConfigKeys.EVENT_NAME, "");
            }
            catch (JSONException ex3) {}
            if (!this.cooldowns.isEmpty()) {
                this.timestamps.add(Long.valueOf(this.currentTime()));
            }
            if (this.groupHistory != null) {
                final ImpressionGroup groupHistory = this.groupHistory;
                final long currentTime = this.currentTime();
                groupHistory.impressions.add(new Long(currentTime));
            }
        }
        else {
            payload = null;
        }
        return payload;
    }

    /**
     * Sends a tracking event for types 13, 14 and 15 when TrackingBridge has a bridge; other types
     * send nothing.
     */
    private void sendAnalytics(final JSONObject jsonObject) {
        switch (this.eventType) {
            case 13: {
                final String optString = this.payload.optString(ConfigKeys.EVENT_NAME);
                final Integer value = this.eventIds.get(optString);
                // Type 13 sends twelve values from the event data, with the eventIds id in fifth
                // place; empty strings become "N/A", while a null id stays null.
                final Object[] array = {jsonObject.optString(ConfigKeys.GAME_EXTRA), jsonObject.optString(ConfigKeys.CURRENCY_NAME), jsonObject.optString(ConfigKeys.OTHER1), jsonObject.optString(ConfigKeys.OTHER2), value, jsonObject.optString(ConfigKeys.ACHIEVEMENT_ID), jsonObject.optString(ConfigKeys.CURRENCY_AMOUNT_LEFT), jsonObject.optString(ConfigKeys.GROUP_ID), jsonObject.optString(ConfigKeys.PLAYER_LEVEL), jsonObject.optString(ConfigKeys.OTHER_IDS), jsonObject.optString(ConfigKeys.REASON), jsonObject.optString(ConfigKeys.MEDIA_SOURCE_ID)};
                for (int i = 0; i < 12; ++i) {
                    final Object o = array[i];
                    if (o instanceof String && ((String)o).isEmpty()) {
                        array[i] = "N/A";
                    }
                }
                if (TrackingBridge.getBridge() != null) {
                    TrackingBridge.getBridge();
                    TrackingBridge.addEvent(193503, array);
                    break;
                }
                break;
            }
            case 14: {
                // Type 14 sends only the event id, which is null for names absent from eventIds.
                final Object[] array2 = { this.eventIds.get(this.payload.optString(ConfigKeys.EVENT_NAME)) };
                if (TrackingBridge.getBridge() != null) {
                    TrackingBridge.getBridge();
                    TrackingBridge.addEvent(193595, array2);
                    break;
                }
                break;
            }
            case 15: {
                // Type 15 sends the mission result that parseConfigResult stored in the payload.
                final Object[] array3 = { this.payload.optString(ConfigKeys.MISSION_RESULT) };
                if (TrackingBridge.getBridge() != null) {
                    TrackingBridge.getBridge();
                    TrackingBridge.addEvent(193597, array3);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Whole seconds from GLLib's millisecond clock, truncated by integer division; example 1500 ms
     * gives 1.
     */
    public static long nowSeconds() {
        return GLLib.currentTimeMillis() / 1000L;
    }

    /**
     * Compares the event value under key with compareStr according to the value's JSON type:
     * numbers support >, <, == and !=, while booleans and strings support only == and !=. A
     * missing key, an unknown operator or any other value type gives false.
     */
    private static boolean checkCondition(final String key, final String operator, final String compareStr, final JSONObject jsonObject) {
        boolean result = false;
        if (jsonObject.has(key)) {
            Object value = null;
            try {
                value = jsonObject.get(key);
            }
            catch (JSONException ex) {}
            if (value instanceof Integer) {
                final int intValue = (Integer) value;
                final int compareInt = Integer.valueOf(compareStr);
                if (operator.equals(">")) {
                    result = (intValue > compareInt);
                }
                else if (operator.equals("==")) {
                    result = (intValue == compareInt);
                }
                else if (operator.equals("<")) {
                    result = (intValue < compareInt);
                }
                else if (operator.equals("!=")) {
                    result = (intValue != compareInt);
                }
            }
            else if (value instanceof Boolean) {
                final boolean boolValue = (Boolean) value;
                // Any text other than exactly "true" counts as false, so "TRUE" compares as false.
                final boolean compareBool = compareStr.equals("true");
                if (operator.equals("==")) {
                    result = (boolValue == compareBool);
                }
                else if (operator.equals("!=")) {
                    result = (boolValue != compareBool);
                }
            }
            else if (value instanceof String) {
                final String stringValue = (String) value;
                if (operator.equals("==")) {
                    // String comparison is exact and case-sensitive.
                    result = stringValue.equals(compareStr);
                }
                else if (operator.equals("!=")) {
                    result = !stringValue.equals(compareStr);
                }
            }
            else if (value instanceof Long) {
                final long longValue = (Long) value;
                final long compareLong = Long.valueOf(compareStr);
                if (operator.equals(">")) {
                    result = (longValue > compareLong);
                }
                else if (operator.equals("==")) {
                    result = (longValue == compareLong);
                }
                else if (operator.equals("<")) {
                    result = (longValue < compareLong);
                }
                else if (operator.equals("!=")) {
                    result = (longValue != compareLong);
                }
            }
            else if (value instanceof Double) {
                final double doubleValue = (Double) value;
                // Example: value 2.5 with "> 2" parses 2 as 2.0 and passes.
                final double compareDouble = Double.valueOf(compareStr);
                if (operator.equals(">")) {
                    result = (doubleValue > compareDouble);
                }
                else if (operator.equals("==")) {
                    result = (doubleValue == compareDouble);
                }
                else if (operator.equals("<")) {
                    result = (doubleValue < compareDouble);
                }
                else if (operator.equals("!=")) {
                    result = (doubleValue != compareDouble);
                }
            }
        }
        return result;
    }
}
