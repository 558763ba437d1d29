/*
 * Runs a configuration-driven set of event trackers and the popups they name. applyConfig parses
 * the config once: it sorts the tags into a list, registers named groups, builds
 * MissionEventTracker objects ordered by level, restores saved progress and reads tracking flags.
 * triggerEvent then offers each location and data pair to every tracker. flushPendingActions
 * collects what the trackers emit and routes each payload through dispatchAction to sendToHost.
 * The static initialized flag and the static actions list are shared state; applyConfig must
 * succeed before events are handled, and reset saves progress and clears everything so the config
 * can be applied again.
 */
package com.solsatra.gllib.impression;

import android.util.Pair;

import com.solsatra.android2d.tracking.TrackingBridge;
import com.solsatra.android2d.popups.ErrorLog;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.RenderSurface;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameHub {
  private static int popupActionCode = 182344;
  private static int popupTypeCode = 182345;
  private static int popupDataCode = 182346;
  /**
   * Name of the record holding the ids collected from tracker payloads, written by saveStoredJson
   * and read by loadStoredJson.
   */
  private static String popupFileName = "CRMPopup";
  /**
   * Last comma-joined tag list sent as a campaign-list event; it is static and reset never clears
   * it, so an unchanged list is not sent twice, even across reset.
   */
  private static String lastSectionList = "";
  /**
   * Name of the record holding tracker and group progress, written by saveState and read by
   * loadState.
   */
  private static String actionFileName = "CRMActionData";

  /**
   * Set only at the end of a successful applyConfig and cleared by reset; it gates event handling,
   * flushing and several dispatch paths.
   */
  private static boolean initialized = false;
  private static GameHub instance = null;
  /**
   * Static, so every GameHub instance shares it; applyActions keeps it sorted by ascending level,
   * with equal levels in insertion order.
   */
  private static Vector<MissionEventTracker> actions = new Vector();
  private String sortedSections;
  /**
   * Holds (event type, payload) pairs, rebuilt on every flush so that dispatch runs only after all
   * trackers have been polled.
   */
  private Vector pendingActions;
  /**
   * Ids taken from tracker payloads while the config is applied; addSelectedItem keeps it free of
   * duplicates.
   */
  public Vector selectedItems = new Vector();
  /**
   * Ids read from the popup record; after applyActions it is the same Vector object as
   * selectedItems.
   */
  private Vector storedJson = new Vector();
  /**
   * Maps group names to their ImpressionGroup; applyActions attaches these groups to trackers, and
   * saveState and loadState persist them.
   */
  private Map<String, ImpressionGroup> triggerMap = new HashMap();
  /**
   * Gates saving, loading and collecting of ids; the shown code never sets it to false.
   */
  private boolean persistEnabled = true;
  /**
   * Copied from the enabled flag of the ads-flow tracking block by parseConfigFlags, and false
   * when that block is absent.
   */
  private boolean sessionEnabled = false;
  /**
   * Set by applyActions when any parsed tracker has event type 17.
   */
  private boolean pendingType17 = false;
  /**
   * Set by applyActions when any parsed tracker has event type 18 or 19.
   */
  private boolean pendingType18Or19 = false;
  private JSONArray sectionArray;

  /**
   * Integer event ids parsed from the disabled-events list in the tracking config.
   */
  private Vector excludedIds;

  public GameHub() {
    this.pendingActions = new Vector();
    this.excludedIds = new Vector();
  }

  /**
   * Sends the payload to the host as accepted with type 10; the return value is always true.
   */
  private boolean dispatchAction10(JSONObject payload) {
    JSONObject localJSONObject = new JSONObject();
    try {
      localJSONObject.put(ConfigKeys.actionTypeKey, 10);
      localJSONObject.put(ConfigKeys.dataKey, payload);
    } catch (JSONException localJSONException) {
    }
    sendToHost(10, true, payload);
    return true;
  }

  private boolean dispatchAction6IfEnabled(JSONObject payload) {
    // Before applyConfig has succeeded, the payload is dropped and false is returned.
    if (!initialized) return false;

    JSONObject localJSONObject = new JSONObject();
    try {
      localJSONObject.put(ConfigKeys.actionTypeKey, 6);
      localJSONObject.put(ConfigKeys.dataKey, payload);
    }
    catch (JSONException localJSONException) {
    }

    sendToHost(6, true, payload);
    return true;
  }

  private boolean dispatchAction9IfEnabled(JSONObject payload) {
    // Drops the payload when not initialized; otherwise it is sent with type 9.
    if (!initialized) return false;

    JSONObject localJSONObject = new JSONObject();
    try {
      localJSONObject.put(ConfigKeys.actionTypeKey, 9);
      localJSONObject.put(ConfigKeys.dataKey, payload);
    }
    catch (JSONException localJSONException) {
    }

    sendToHost(9, true, payload);
    return true;
  }

  private boolean dispatchAction7IfEnabled(JSONObject payload) {
    // Drops the payload when not initialized; otherwise it is sent with type 7.
    if (!initialized) return false;

    JSONObject localJSONObject = new JSONObject();
    try {
      localJSONObject.put(ConfigKeys.actionTypeKey, 7);
      localJSONObject.put(ConfigKeys.dataKey, payload);
    }
    catch (JSONException localJSONException) {
    }

    sendToHost(7, true, payload);
    return true;
  }

  private boolean dispatchAction12(JSONObject payload) {
    JSONObject localJSONObject1 = new JSONObject();
    try {
      localJSONObject1.put(ConfigKeys.actionTypeKey, 12);
    }
    catch (JSONException localJSONException1) {
    }
    try {
      localJSONObject1.put(ConfigKeys.dataKey, payload);
    }
    catch (JSONException localJSONException2) {
    }
    // Type 12 is not passed to the host callback: sendToHost routes it to glotWrapperCallback.
    sendToHost(12, true, payload);
    return true;
  }

  /**
   * Creates the shared instance on first use; later calls return that same object.
   */
  public static GameHub getInstance() {
    if (instance == null)
      instance = new GameHub();
    return instance;
  }

  /**
   * 0 is the success code returned by the int-returning methods of this class.
   */
  public static int getStatusOk()
  {
    return 0;
  }

  /**
   * Writes the collected ids to the popup record and returns 0; with an empty list nothing is
   * written and 0 is still returned, and any failure returns -32.
   */
  private int saveStoredJson()
  {
    if ((this.persistEnabled) && (this.storedJson.size() > 0)) {
      try {
        JSONObject record = new JSONObject();
        JSONObject[] entries = new JSONObject[this.storedJson.size()];
        for (int i = 0; i < this.storedJson.size(); i++) {
          entries[i] = new JSONObject();
          // Each id is wrapped as its own object, so ids p1 and p2 are saved as
          // {"data":[{"json":"p1"},{"json":"p2"}]}.
          entries[i].put("json", this.storedJson.elementAt(i));
        }

        record.put("data", entries);
        RenderSurface.writeRecord(popupFileName, record.toString().getBytes());
      } catch (Exception ex) {
        return -32;
      }
    }
    return 0;
  }

  /**
   * Appends the saved ids to storedJson without clearing it first, so the caller has to clear it;
   * a missing or unparsable record returns -33.
   */
  private int loadStoredJson()
  {
    if (this.persistEnabled)
    {
      byte[] record = RenderSurface.readRecord(popupFileName);
      if (record == null)
      {
        return -33;
      }

      JSONObject stored;

      try
      {
        stored = new JSONObject(RenderSurface.stripBrackets(new String(record)));

        if (!stored.has("data"))
        {
          // A record without a data key counts as success and adds no ids.
          return 0;
        }
      }
      catch (JSONException e) {
        return -33;
      }

      JSONObject[] entries = null;
      try
      {
        try {
          // A failure to read the array is swallowed, leaving entries null, so nothing is added
          // and 0 is returned.
          entries = RenderSurface.getJsonObjectArray(stored, "data");
        }
        catch (Exception e)
        {
        }
        if (entries != null) {
          String id = "";
          for (int i = 0; i < entries.length; ++i) {
            // If an entry lacks its json key, -33 is returned, and the ids added before it stay in
            // storedJson.
            id = (String)entries[i].get("json");
            this.storedJson.addElement(id);
          }
        }
      }
      catch (JSONException e)
      {
        return -33;
      }

    }

    return 0;
  }

  /**
   * Registers a group for each config under its name, and a later config with the same name
   * replaces the earlier one. A null array, a null entry or a group that fails to parse returns
   * -34 at once, while groups already registered stay in the map.
   */
  private int registerTriggers(JSONObject[] groupConfigs)
  {
    if (groupConfigs != null)
    {
      for (int i = 0; i < groupConfigs.length; ++i) {
        if (groupConfigs[i] == null)
        {
          return -34;
        }

        ImpressionGroup group = new ImpressionGroup(groupConfigs[i]);

        if (!group.parsed)
        {
          return -34;
        }

        this.triggerMap.put(group.groupName, group);
      }

      return 0;
    }

    return -34;
  }

  /**
   * Routes an emitted payload by event type; any type not listed here is silently ignored.
   */
  private void dispatchAction(int actionType, JSONObject payload)
  {
    switch (actionType)
    {
    case 6:
      dispatchAction6IfEnabled(payload);
      break;
    case 10:
      dispatchAction10(payload);
      break;
    case 11:
      sendToHost(11, true, payload);
      break;
    case 9:
      dispatchAction9IfEnabled(payload);
      break;
    case 7:
      dispatchAction7IfEnabled(payload);
      break;
    case 12:
      dispatchAction12(payload);
      break;
    case 16:
      JSONObject localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put(ConfigKeys.actionTypeKey, 16);
        localJSONObject.put(ConfigKeys.dataKey, payload);
      }
      catch (JSONException localJSONException)
      {
      }
      sendToHost(16, true, payload);

      break;
    case 17:
      // Types 17, 18 and 19 are written to the debug log first and then sent to the host.
      logEventViaGlot(payload);
      sendToHost(17, true, payload);
      break;
    case 18:
      logEventViaGlot(payload);
      sendToHost(18, true, payload);
      break;
    case 19:
      logEventViaGlot(payload);
      sendToHost(19, true, payload);
      break;
    }
  }

  /**
   * Every type except 12 goes to GLLib.crmCallback.onCrmAction with the accepted flag and the raw
   * payload; type 12 goes to glotWrapperCallback instead.
   */
  private void sendToHost(int actionType, boolean accepted, JSONObject payload)
  {
    if (actionType != 12)
    {
      JSONObject localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put("action_type", actionType);
        localJSONObject.put("data", payload);
      }
      catch (JSONException localJSONException)
      {
        GLLib.traceError();
      }
      GLLib.crmCallback.onCrmAction(accepted, payload);
    }
    else
    {
      glotWrapperCallback(payload);
    }
  }

  /**
   * Offers the event to every tracker in level order and returns -47 when not initialized,
   * otherwise 0, whether or not any tracker accepted it.
   */
  private int fireEvent(String location, JSONObject data, long time)
  {
    int i = 0;

    if (time == 0L) {
      long l = MissionEventTracker.nowSeconds();
    }

    JSONObject localJSONObject = new JSONObject();
    try {
      localJSONObject.put(ConfigKeys.locationKey, location);
      localJSONObject.put(ConfigKeys.dataKey, data);
    }
    catch (JSONException localJSONException)
    {
    }

    if (!initialized)
    {
      return -47;
    }

    for (int j = 0; j < actions.size(); ++j) {
      MissionEventTracker trigger = actions.elementAt(j);
      // Each tracker receives 0 as the time, whatever value was passed in.
      int k = trigger.tryEvent(location, data, 0L);
      if (k == 0) i = 1;

    }

    return 0;
  }

  /**
   * Builds trackers from the action configs and inserts them into the shared list by level. While
   * doing so it collects the ids named in their payloads, compares them with the saved ids, saves
   * the new list and requests downloads for it. A null array returns -34.
   */
  private int applyActions(JSONObject[] actionConfigs)
  {
    if (actionConfigs == null) {
      return -34;
    }

    // The type flags describe only the configs in this call, so they are cleared before the loop.
    this.pendingType17 = false;
    this.pendingType18Or19 = false;

    int j;
    for (j = 0; j < actionConfigs.length; ++j)
    {
      if (actionConfigs[j] == null)
      {
        // Null entries are skipped rather than treated as an error.
        continue;
      }

      MissionEventTracker tracker = new MissionEventTracker();
      int code = tracker.parseConfigResult(actionConfigs[j]);

      // A tracker whose mission tag names a registered group gets that group, so its history is
      // shared with every other tracker that names the same group.
      if (!tracker.missionTag.isEmpty())
      {
        String tag = tracker.missionTag;
        if (this.triggerMap.containsKey(tag)) {
          ImpressionGroup group = this.triggerMap.get(tag);
          if (group.groupName.equals(tracker.missionTag))
          {
            tracker.groupHistory = group;
          }

        }

      }

      // A parse failure returns its code before the tracker is inserted, but trackers inserted
      // earlier in this call remain in the list.
      if (code != 0) {
        return code;
      }

      // keep the actions ordered by level
      int k;
      // Finds the first tracker with a greater level. With levels [1,2,2,5] and a new level of 2,
      // k stops at 3, so the new tracker goes after both 2s and before the 5.
      for (k = 0; k < actions.size() && 
        actions.elementAt(k).level <= tracker.level; ++k);
      if (k == actions.size()) {
        actions.addElement(tracker);
      } else {
        actions.add(k, tracker);
      }

      // A type 16 tracker contributes its redirect content as an id only when its redirect type
      // matches the popup key, ignoring case.
      if ((tracker.eventType == 16) && 
        (tracker.payload != null)) {
        String redirectType = "";
        String redirectContent = "";
        try {
          redirectType = tracker.payload.getString(ConfigKeys.redirectTypeKey);
          redirectContent = tracker.payload.getString(ConfigKeys.redirectContentKey);
        }
        catch (JSONException e)
        {
        }
        if (redirectType.equalsIgnoreCase(ConfigKeys.popupKey)) {
          addSelectedItem(redirectContent);
        }

      }

      // For type 6 the popup id is collected; if the key is missing, the empty default is still
      // added.
      if (tracker.eventType == 6) {
        String popupId = "";
        try {
          popupId = tracker.payload.getString(ConfigKeys.popupIdKey);
        }
        catch (JSONException e)
        {
        }
        addSelectedItem(popupId);
      }

      if (tracker.eventType == 17) {
        this.pendingType17 = true;
      }

      if ((tracker.eventType == 18) || (tracker.eventType == 19))
      {
        this.pendingType18Or19 = true;
      }

      // For type 7 the whole tags string is collected as a single id.
      if (tracker.eventType == 7) {
        String tags = "";
        try {
          tags = tracker.payload.getString(ConfigKeys.tagsKey);
        }
        catch (JSONException e)
        {
        }
        addSelectedItem(tags);
      }

    }

    // storedJson is replaced before loading so that loadStoredJson, which appends, holds only the
    // saved ids.
    Vector staleIds = new Vector();
    this.storedJson = new Vector();
    loadStoredJson();

    // Saved ids that are no longer selected are gathered as stale: with saved [a,b] and selected
    // [b,c], stale is [a].
    for (j = 0; j < this.storedJson.size(); ++j) {
      String storedId = (String)this.storedJson.elementAt(j);
      boolean referenced = false;
      for (int k = 0; k < this.selectedItems.size(); ++k) {
        String selectedId = (String)this.selectedItems.elementAt(k);
        if (storedId.equals(selectedId)) { referenced = true;
        }
      }
      if (!referenced) {
        staleIds.addElement(storedId);
      }
    }

    reviewItems(staleIds);
    // From here storedJson and selectedItems are the same Vector object, so the record written
    // next holds exactly the current selection.
    this.storedJson = this.selectedItems;
    saveStoredJson();

    // The current ids are passed to joinSelectedItems for download, and its result becomes the
    // result of this method.
    return joinSelectedItems(this.selectedItems);
  }

  /**
   * Splits on commas and requests a download for each piece, so "p1,p2" produces two downloadAsset
   * calls; always returns 0.
   */
  private static int processIdList(String idList)
  {
    String[] ids = idList.split(",");
    for (int i = 0; i < ids.length; ++i)
    {
      JSONObject localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put(ConfigKeys.downloadRequestForIdKey, ids[i]);
      }
      catch (JSONException localJSONException)
      {
      }
      String str = ConfigKeys.downloadRequestKey;
      ErrorLog.getInstance().downloadAsset(ids[i]);
    }
    return 0;
  }

  /**
   * Logs the request and returns what ErrorLog.isAvailable reports for this popup id.
   */
  public static boolean isOfflineWsAvailable(String popupId)
  {
    GLLib.logDebug(new StringBuilder().append("Call function: IsOfflineWSAvailable. Param: ").append(popupId).toString());

    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put(ConfigKeys.isAvailableRequestForIdKey, popupId);
    }
    catch (JSONException localJSONException)
    {
    }
    String str = ConfigKeys.isAvailableRequestKey;
    ErrorLog.getInstance();

    return ErrorLog.isAvailable(popupId);
  }

  /**
   * A linear scan keeps ids unique; nothing is collected when persistence is off.
   */
  private void addSelectedItem(String id)
  {
    if (this.persistEnabled) {
      boolean found = false;
      for (int i = 0; i < this.selectedItems.size(); ++i) {
        String selectedId = (String)this.selectedItems.elementAt(i);
        if (selectedId.equals(id)) found = true;
      }
      if (!found)
        this.selectedItems.addElement(id);
    }
  }

  public static boolean isInitialized()
  {
    return initialized;
  }

  private int reviewItems(Vector ids)
  {
    if (this.persistEnabled) {
      for (int i = 0; i < ids.size(); ++i) {
        String id = (String)ids.elementAt(i);
      }
    }
    return 0;
  }

  /**
   * Writes the event to the debug log only and always returns 0.
   */
  private static int logEventViaGlot(JSONObject event)
  {
    GLLib.logDebug(new StringBuilder().append("Call function: LogEventViaGLOT. Param: ").append(event.toString()).toString());

    return 0;
  }

  /**
   * Forwards type 12 payloads to the tracking bridge. It returns false when the bridge is null,
   * when its class cannot be loaded, when the event has no type or no data, or when a
   * campaign-list event lacks its list.
   */
  private static boolean glotWrapperCallback(JSONObject event)
  {
    GLLib.logDebug(new StringBuilder().append("Call function: GlotWrapperCallback. Param: ").append(event.toString()).toString());
      JSONObject data = null;
      try {
        if (TrackingBridge.getBridge() == null) {
          GLLib.logDebug("TrackingManager.GetManager(): null");
          return false;
        }

      }
      catch (NoClassDefFoundError e)
      {
        GLLib.logDebug(e.toString());
        GLLib.logDebug("Call function: GlotWrapperCallback: Please enable GLOTv3 feature in Java-Android Wrapper(SET USE_GLOT3=1).");
        return false;
      }

      if (event.has(ConfigKeys.typeKey)) {
        try {
          // The type key is checked through ConfigKeys.typeKey but read with the literal "type"
          // key.
          int type = event.getInt("type");

          if (event.has(ConfigKeys.dataKey))
            data = event.getJSONObject(ConfigKeys.dataKey);
          else {
            return false;
          }
          switch (type) {
          // Only the type that applyConfig uses for its campaign-list event forwards anything: the
          // list string goes to addEventWithStrings. Other types with data return true without
          // forwarding.
          case 51852:
            if (data.has(ConfigKeys.campaignListKey)) {
              if (TrackingBridge.getBridge() == null)
                break;
              TrackingBridge.getBridge();
              TrackingBridge.addEventWithStrings(type, new String[] { data.getString(ConfigKeys.campaignListKey) });
            }
            else
            {
              return false;
            }
          }
        } catch (JSONException e) {
          // A JSON error while reading is logged, and the method still returns true.
          GLLib.traceError();
        }
        return true;
      }
    return false;
  }

  /**
   * Asks ErrorLog to show the popup under its popup id and returns that result; if an exception
   * occurs before the call, 0 is returned.
   */
  public static int launchAction(JSONObject popup)
  {
    int result = 0;

    JSONObject localJSONObject = new JSONObject();
    try {
      localJSONObject.put(ConfigKeys.requestShowPopupKey, popup.optString(ConfigKeys.popupIdKey));

      String str = ConfigKeys.requestShowPopupKey;

      result = ErrorLog.getInstance().showPopUp(popup.optString(ConfigKeys.popupIdKey), popup);

      JSONObject localJSONObject2 = new JSONObject();

      localJSONObject2.put(ConfigKeys.requestShowPopupCompletedKey, popup.optString(ConfigKeys.popupIdKey));

      localJSONObject2.put(ConfigKeys.requestReturnedCompletedKey, result);

      String str2 = ConfigKeys.requestShowPopupKey;
    }
    catch (Exception e) {
      GLLib.logDebug("launch");
    }

    return result;
  }

  /**
   * Works in two phases: it first polls every tracker for a pending payload and only then
   * dispatches them, so host callbacks never run while the tracker list is being walked. Nothing
   * happens before initialization.
   */
  public final void flushPendingActions(long elapsedMillis)
  {
    if (!initialized) {
      return;
    }
    this.pendingActions.clear();
    // Tracker counters are reset before polling, at the start of each flush.
    MissionEventTracker.resetCounters();

    int i;
    // The loop also re-checks initialized, so polling stops if the hub is reset partway through.
    for (i = 0; (i < actions.size()) && 
      (initialized); ++i)
    {
      ResultFlag flag = new ResultFlag();
      EventSlot slot = new EventSlot();
      JSONObject payload = actions.get(i).consumePending(slot, flag);

      // Only trackers that set the emitted flag contribute a pair, using the event type written
      // into the slot.
      if (flag.emitted) {
        this.pendingActions.add(new Pair(Integer.valueOf(slot.eventType), payload));
      }

    }

    for (i = 0; i < this.pendingActions.size(); ++i)
      dispatchAction(((Integer)((Pair)this.pendingActions.get(i)).first).intValue(), (JSONObject)((Pair)this.pendingActions.get(i)).second);
  }

  /**
   * Saves progress before clearing, so a later applyConfig can restore it through loadState. It
   * does nothing when not initialized.
   */
  public final void reset()
  {
    if (initialized)
    {
      saveState();
      actions.clear();
      this.selectedItems.clear();
      this.storedJson.clear();
      this.triggerMap.clear();
      initialized = false;
    }
  }

  /**
   * Builds one object holding the sorted tag list, each tracker's exported state (null exports are
   * skipped) and each group's JSON, then writes it to the action record. Returns 0 on success, or
   * -32 if the write throws.
   */
  public final int saveState()
  {
    JSONObject state = new JSONObject();

    try
    {
      state.put(ConfigKeys.tagsKey, this.sortedSections);
    }
    catch (JSONException e)
    {
    }

    JSONArray trackerStates = new JSONArray();
    for (int i = 0; i < actions.size(); ++i) {
      MissionEventTracker tracker = actions.elementAt(i);
      JSONObject trackerState = tracker.exportState();
      if (trackerState != null) {
        trackerStates.put(trackerState);
      }
    }
    try
    {
      state.put(ConfigKeys.dataKey, trackerStates);
    }
    catch (JSONException e)
    {
    }

    JSONArray groups = new JSONArray();
    for (Map.Entry<String, ImpressionGroup> entry : this.triggerMap.entrySet()) {
      ImpressionGroup group = entry.getValue();
      groups.put(group.toJson());
    }
    try
    {
      state.put(ConfigKeys.fatigueGroupsKey, groups);
    }
    catch (JSONException e)
    {
    }
    int code = -32;
    try {
      RenderSurface.writeRecord(actionFileName, state.toString().getBytes());

      code = 0;
    }
    catch (Exception e)
    {
    }

    return code;
  }

  /**
   * Restores saved progress into the trackers and groups that already exist, so it has to run
   * after they are built. A missing record or malformed JSON returns -33.
   */
  public int loadState()
  {
    byte[] record = RenderSurface.readRecord(actionFileName);

    if (record == null) return -33;
    try {
      JSONArray storedArray;
      JSONObject state = new JSONObject(RenderSurface.stripBrackets(new String(record)));

      if (state.has(ConfigKeys.dataKey)) {
        storedArray = null;
        try {
          storedArray = state.getJSONArray(ConfigKeys.dataKey);
        }
        catch (Exception e)
        {
        }
        if (storedArray != null) {
          // Every stored entry is offered to every tracker, so n trackers and m entries make n
          // times m restoreState calls; each tracker's restoreState is what uses or ignores a
          // given entry.
          for (int i = 0; i < actions.size(); ++i) {
            MissionEventTracker tracker = actions.elementAt(i);
            for (int m = 0; m < storedArray.length(); ++m) {
              JSONObject entry = storedArray.getJSONObject(m);
              tracker.restoreState(entry);
            }
            actions.set(i, tracker);
          }
        }
      }

      if (state.has(ConfigKeys.fatigueGroupsKey)) {
        storedArray = null;
        try {
          storedArray = state.getJSONArray(ConfigKeys.fatigueGroupsKey);
        }
        catch (Exception e)
        {
        }
        for (int j = 0; j < storedArray.length(); ++j) {
          JSONObject storedGroup = storedArray.getJSONObject(j);
          String groupName = storedGroup.getString(ConfigKeys.groupNameKey);

          // Saved groups are applied only when a group of that name is already registered; others
          // are ignored.
          if (this.triggerMap.containsKey(groupName)) {
            ImpressionGroup group = this.triggerMap.get(groupName);
            group.fromJson(storedGroup);
            this.triggerMap.put(groupName, group);
          }
        }
      }

    }
    catch (JSONException e)
    {
      GLLib.traceError();
      return -33;
    }

    return 0;
  }

  /**
   * Returns the fireEvent code: -47 before initialization, otherwise 0.
   */
  public final int triggerEvent(String location, JSONObject data)
  {
    int i = fireEvent(location, data, 0L);
    Boolean localBoolean = Boolean.FALSE;
    return i;
  }

  /**
   * Applies a config only while uninitialized; once applied it returns 0 and does nothing until
   * reset. A JSON or number-format error returns -44, and a nonzero code from applyActions is
   * returned as is; in both cases initialized stays false.
   */
  public final int applyConfig(String configText, boolean sendCampaignList)
  {
    if (!initialized) {
      this.selectedItems.clear();
      this.storedJson.clear();
      try
      {
        JSONObject config = new JSONObject(RenderSurface.stripBrackets(configText));
        // The tracking value is forwarded as a string only when the bridge is available.
        if ((config.has(ConfigKeys.trackingKey)) && 
          (TrackingBridge.getBridge() != null)) {
          TrackingBridge.getBridge();
          TrackingBridge.forwardLog(config.getString(ConfigKeys.trackingKey));
        }

        if (config.has(ConfigKeys.tagsKey)) {
          String[] tags = null;
          try {
            tags = RenderSurface.getStringArray(config, ConfigKeys.tagsKey);
          }
          catch (Exception e)
          {
            // A tags value that cannot be read as a string array returns -34.
            return -34;
          }

          if (tags.length > 0)
          {
            // sort the tags case-insensitively
            int i;
            // Sorts the tags case-insensitively by swapping in place, so ["b","A","c"] becomes
            // ["A","b","c"].
            for (i = 0; i < tags.length - 1; ++i)
            {
              for (int j = i + 1; j < tags.length; ++j)
              {
                if (tags[i].compareToIgnoreCase(tags[j]) > 0) {
                  String tag = tags[i];
                  tags[i] = tags[j];
                  tags[j] = tag;
                }
              }
            }

            // The sorted tags are joined with a comma and a space, giving "A, b, c".
            this.sortedSections = "";
            for (i = 0; i < tags.length; ++i) {
              if (i != 0) this.sortedSections += ", ";
              this.sortedSections += tags[i];
            }
            if (sendCampaignList) {
              String str2 = this.sortedSections;
              // The list is sent only if it differs from the last one sent, and lastSectionList is
              // updated only when it does.
              boolean bool1 = lastSectionList.equals(str2);
              if (bool1)
              {
                bool1 = false;
              }
              else
              {
                bool1 = true;
                lastSectionList = str2;
              }
              if (bool1) {
                JSONObject event;
                event = new JSONObject();
                JSONObject eventData = null;
                event.put(ConfigKeys.typeKey, 51852);
                eventData = new JSONObject();
                eventData.put(ConfigKeys.campaignListKey, this.sortedSections);
                event.put(ConfigKeys.dataKey, eventData);
                // Type 12 makes sendToHost pass this event to glotWrapperCallback, which forwards
                // the campaign list to the tracking bridge.
                sendToHost(12, true, event);
              }

            }

          }

        }

        if (config.has(ConfigKeys.fatigueGroupsKey)) {
          // The tracker list is cleared when groups are registered, and cleared again below if
          // actions are present, so it holds only trackers from this config.
          actions.clear();

          JSONObject[] groupObjects = null;
          try {
            groupObjects = RenderSurface.getJsonObjectArray(config, ConfigKeys.fatigueGroupsKey);
          }
          catch (Exception e)
          {
          }
          registerTriggers(groupObjects);
        }
        if (config.has(ConfigKeys.pointcutActionsKey))
        {
          try {
            String configJsonStr = "{\"pointcut_definitions\":{ \"launch\":[{\"p\":\"first_time\"}, {\"p\":\"resumed\"}],\"pause\":[],\"enter_section\":[{\"p\":\"section\"}],\"purchase\":[{\"p\":\"item\"}, {\"p\":\"quantity\"}, {\"p\":\"store\"}],\"level_up\":[{\"p\":\"level\"}],\"start_mission\":[{\"p\":\"mission\"}],\"abort_mission\":[{\"p\":\"mission\"}],\"finish_mission\":[{\"p\":\"mission\"},{\"p\":\"success\"}],\"unlock_achievement\":[{\"p\":\"trophy\"},{\"p\":\"first_time\"}],\"resource_empty\":[{\"p\":\"item\"}]}}";
            JSONObject pointcutDefinitions = new JSONObject(RenderSurface.stripBrackets(configJsonStr));
          } catch (JSONException e) {
            GLLib.traceError();
          }
          actions.clear();

          JSONObject[] pointcutObjects = null;
          try {
            pointcutObjects = RenderSurface.getJsonObjectArray(config, ConfigKeys.pointcutActionsKey);
          }
          catch (Exception e)
          {
          }
          // The groups are registered before this point so that applyActions can attach them to
          // trackers by mission tag.
          int code = applyActions(pointcutObjects);
          if (code != 0) {
            return code;
          }
          // Saved progress is loaded only after the trackers exist, because loadState restores
          // into them.
          loadState();
        }
        // parseConfigFlags can throw, which the catch below turns into -44.
        parseConfigFlags(config);

        // sectionArray is reset on every apply and filled only from the tags inside the ads block.
        this.sectionArray = new JSONArray();
        if (config.has(ConfigKeys.adsKey)) {
          JSONObject ads = config.getJSONObject(ConfigKeys.adsKey);
          if (ads.has(ConfigKeys.tagsKey)) {
            this.sectionArray = ads.getJSONArray(ConfigKeys.tagsKey);
          }
        }
      } catch (JSONException | NumberFormatException e) {
        GLLib.traceError();
        return -44;
      }

      initialized = true;
    }
    return 0;
  }

  /**
   * Joins the ids with commas, so ["p1","p2"] becomes "p1,p2", and passes the result to
   * processIdList. An empty list, or persistence turned off, returns 0 without any request.
   */
  public int joinSelectedItems(Vector ids)
  {
    String joined = "";
    String id = "";

    if (this.persistEnabled) {
      if (ids.size() > 0) {
        for (int i = 0; i < ids.size(); ++i) {
          id = (String)ids.elementAt(i);

          if (joined == "")
            joined += id;
          else {
            joined = joined + ",";
            joined += id;
          }
        }

        if (joined.length() > 0) {
          return processIdList(joined);
        }

      }

    }

    return 0;
  }

  /**
   * Reads tracking and game flags from the config and returns 0; a missing enabled key leaves
   * sessionEnabled false.
   */
  public final int parseConfigFlags(JSONObject config)
    throws JSONException
  {
    int i = 0;
    this.sessionEnabled = false;
    if (config.has(ConfigKeys.trackingKey)) {
      i = 0;
      JSONObject tracking = config.getJSONObject(ConfigKeys.trackingKey);

      if (tracking.has(ConfigKeys.browserHistoryKey)) {
        JSONObject browserHistory = tracking.getJSONObject(ConfigKeys.browserHistoryKey);
        if (browserHistory.has(ConfigKeys.enabledKey)) {
          boolean enabled = browserHistory.getBoolean(ConfigKeys.enabledKey);
          if (enabled);
        }
      }

      if (tracking.has(ConfigKeys.installedAppsKey)) {
        JSONObject installedApps = tracking.getJSONObject(ConfigKeys.installedAppsKey);
        if (installedApps.has(ConfigKeys.enabledKey)) {
          boolean enabled = installedApps.getBoolean(ConfigKeys.enabledKey);
          if (enabled);
        }
      }

      if (tracking.has(ConfigKeys.trackAdsFlowKey)) {
        JSONObject adsFlow = tracking.getJSONObject(ConfigKeys.trackAdsFlowKey);
        if (adsFlow.has(ConfigKeys.enabledKey)) {
          this.sessionEnabled = adsFlow.getBoolean(ConfigKeys.enabledKey);
        }

      }

      if (tracking.has(ConfigKeys.disabledEventsKey)) {
        // The excluded list is cleared whenever the key exists, even if its value is not an array.
        this.excludedIds.clear();

        if ((tracking.has(ConfigKeys.disabledEventsKey)) && 
          (RenderSurface.hasJsonArray(tracking, ConfigKeys.disabledEventsKey))) {
          try {
            JSONArray disabledEvents = tracking.getJSONArray(ConfigKeys.disabledEventsKey);
            for (i = 0; i < disabledEvents.length(); ++i) {
              String entry = disabledEvents.getString(i);
              // Each entry must be a numeric string; a non-numeric one throws
              // NumberFormatException, which this catch does not handle, and applyConfig then
              // returns -44.
              Integer eventId = new Integer(entry);
              this.excludedIds.addElement(eventId);
            }
          } catch (JSONException e) {
          }
        }
      }
    }
    if (config.has(ConfigKeys.gameKey)) {
      i = 0;
      JSONObject game = config.getJSONObject(ConfigKeys.gameKey);

      if (game.has(ConfigKeys.geolocationKey)) {
        JSONObject geolocation = game.getJSONObject(ConfigKeys.geolocationKey);
        if (geolocation.has(ConfigKeys.enabledKey)) {
          boolean enabled = geolocation.getBoolean(ConfigKeys.enabledKey);
          if (enabled);
        }
      }

    }

    return 0;
  }

  /**
   * Returns true only when popup_id holds a string and that popup is reported available; otherwise
   * it returns false.
   */
  public final boolean canTrigger(JSONObject payload)
  {
    if (payload.has("popup_id")) {
      if (RenderSurface.hasString(payload, "popup_id")) {
        String popupId = null;
        try {
          popupId = payload.getString("popup_id");
        } catch (JSONException e) {
          GLLib.traceError();
        }

        return isOfflineWsAvailable(popupId);
      }
    }

    return false;
  }

  /** A tracker accepted an event: its progress is stored right away. */
  public final void onEventAccepted()
  {
    // Nothing is written before applyConfig has succeeded or when persistence is off.
    if (initialized && this.persistEnabled)
      saveState();
  }

  /** A tracker refused an event (disabled, group limit or frequency): nothing is stored. */
  public static void onEventRejected()
  {
    GLLib.logDebug("GameHub: event rejected");
  }

  /** Tracker and group progress is stored when the app goes to the background ... */
  public final void onPause()
  {
    if (initialized)
      saveState();
  }

  /** ... and read back when it returns. */
  public final void onResume()
  {
    if (initialized)
      loadState();
  }

  /**
   * Instance form of isOfflineWsAvailable for one popup id.
   */
  public final boolean canShowPopup(String popupId)
  {
    return isOfflineWsAvailable(popupId);
  }

  /**
   * Instance form of launchAction; returns the showPopUp result.
   */
  public final int showPopup(JSONObject popup)
  {
    return launchAction(popup);
  }
}
