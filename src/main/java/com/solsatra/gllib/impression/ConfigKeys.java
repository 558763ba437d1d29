/*
 * Holds JSON field names and a few fixed values, one public static String per literal. The fields
 * are not final, so an assignment from any class changes the value every reader sees. org.json
 * matches keys case-sensitively, so each string must match the data exactly, including the
 * mixed-case ones. Several constants hold the same string under different names, so editing one
 * leaves its twins unchanged.
 */
package com.solsatra.gllib.impression;

//This class contains the keys used in the config JSON
public final class ConfigKeys 
{
	/**
	 * The Java field name can change freely, but editing a string changes which JSON key is
	 * matched.
	 */
	public static String idKey = "id";
	public static String campaignIdKey = "campaign_id";
	public static String impressionsKey = "impressions";
	public static String priorityKey = "priority";
	public static String offlineKey = "offline";
	public static String fatigueGroupKey = "fatigue_group";
	public static String priorityGroupKey = "priority_group";
	public static String frequencyKey = "frequency";
	public static String pointcutsKey = "pointcuts";
	public static String limitKey = "limit";
	public static String maxKey = "max";
	public static String intervalKey = "interval";
		
	/**
	 * typeKey shares the string "type" with TYPE_NAME below.
	 */
	public static String typeKey = "type";
	/**
	 * categoryKey, itemKey and quantityKey hold the same names that StoreOffer.parseOffer reads as
	 * literals, so a change here does not reach that parser.
	 */
	public static String categoryKey = "category";
	public static String popupKey = "popup";
	public static String showNotificationIconKey = "show_notification_icon";
	public static String adNonGamePopupsKey = "ad_non_game_popups";
	public static String ad3rdPartyKey = "ad_3rd_party";
	public static String giveObjectKey = "give_object";
	public static String trackingKey = "tracking";
	public static String browserHistoryKey = "browser_history";
	public static String installedAppsKey = "installed_apps";
	public static String trackAdsFlowKey = "track_ads_flow";
	/**
	 * enabledKey holds the same string as ENABLED further down.
	 */
	public static String enabledKey = "enabled";
	/**
	 * gameKey equals the literal "game" that CachedConfigLoader.parseGameConfig looks up.
	 */
	public static String gameKey = "game";
	public static String geolocationKey = "geolocation";
	public static String disabledEventsKey = "disabled_events";
	public static String adsKey = "ads";
	public static String notificationEndDateKey = "notification_end_date";
	public static String notificationTextKey = "notification_text";
	public static String iconKey = "icon";
	public static String redirectTypeKey = "redirect_type";
	public static String redirectContentKey = "redirect_content";
	public static String isBannerKey = "is_banner";
	public static String showAdBannerKey = "show_ad_banner";
	public static String showAdKey = "show_ad";
	public static String showAdButtonKey = "show_ad_button";
	public static String actionArgsKey = "action_args";
	public static String displayTimeKey = "display_time";
	public static String cooldownKey = "cooldown";
	public static String adsLocationKey = "ads_location";
	public static String launchUrlKey = "launch_url";
	public static String launchStoreKey = "launch_store";
	public static String logEventKey = "log_event";
	public static String logKey = "log";
	public static String logNameKey = "log_name";
	public static String logStatsKey = "log_stats";
	public static String crmActionTypeKey = "crm_action_type";
	public static String popupIdKey = "popup_id";
	public static String itemKey = "item";
	public static String quantityKey = "quantity";
	public static String urlKey = "url";
	public static String tagsKey = "tags";
	
	/**
	 * Holds a value, the text "true", not a key name.
	 */
	public static String trueValue = "true";
	
	public static String pointcutIdKey = "pointcut_id";
	/**
	 * Note the capital F in "Failed"; the lowercase spelling would not match this key.
	 */
	public static String fatigueGroupLimitFailedKey = "fatigue_group_limit_Failed";
	public static String popupNotAvailableKey = "popup_not_available";
	public static String popupCooldownNotReadyKey = "popup_cooldown_not_ready";
	public static String pointcutArgumentsKey = "pointcut_arguments";
	public static String dataKey = "data";
	public static String nameKey = "name";
	
	/**
	 * conditionsKey holds the same string as CONDITIONS below.
	 */
	public static String conditionsKey = "conditions";
	public static String requestShowPopupKey = "request_show_popup";
	public static String requestShowPopupCompletedKey = "request_show_popup_completed";
	public static String requestReturnedCompletedKey = "request_returned_completed";
	/**
	 * Starts with a capital I, unlike isAvailableRequestKey, and the case is part of the key.
	 */
	public static String isAvailableRequestForIdKey = "IsAvailable_request_for_id";
	public static String isAvailableRequestKey = "is_available_request";
	public static String downloadRequestForIdKey = "download_request_for_id";
	public static String downloadRequestKey = "download_request";
	
	/**
	 * Written as "GroupName", with no underscores, so lookups must use this exact case.
	 */
	public static String groupNameKey = "GroupName";
	
	public static String campaignListKey = "campaign_list";
	public static String fatigueGroupsKey = "fatigue_groups";
	public static String pointcutActionsKey = "pointcut_actions";
	public static String sectionKey = "section";
	public static String locationKey = "location";
	public static String actionTypeKey = "action_type";
	
	/**
	 * actionKey is "action", while actionTypeKey above is "action_type" and crmActionTypeKey is
	 * "crm_action_type"; these are three distinct keys.
	 */
	public static String actionKey = "action";
	public static String noPrioGroupKey = "no_prio_group";
	public static String defaultPrioGroupKey = "default_prio_group";
	public static String firstTimeKey = "first_time";
	public static String resumedKey = "resumed";
	public static String storeKey = "store";
	/**
	 * levelKey, LEVEL and LEVEL_COUNTER all hold "level", so the three are interchangeable in
	 * lookups.
	 */
	public static String levelKey = "level";
	public static String missionKey = "mission";
	public static String trophyKey = "trophy";
	
	//==== stats keys ====
	public static String successKey = "success";
	public static String statsNameKey = "stats_name";

	//==== mission event tracker keys (config JSON and payload); TYPE_* are values of the "type" key ====
	public static String ACHIEVEMENT_ID = "achievement_id";
	public static String ACHIEVEMENT_NEW = "achievement_new";
	public static String APPLIED_CONDITIONS = "applied_conditions";
	public static String CAMPAIGN = "campaign";
	public static String CONDITIONS = "conditions";
	public static String COUNT = "count";
	public static String COUNTER = "counter";
	/**
	 * COUNTER_NONE and REJECTED_VALUE hold values placed in fields, not key names.
	 */
	public static String COUNTER_NONE = "none";
	public static String CURRENCY_AMOUNT_LEFT = "currency_amount_left";
	public static String CURRENCY_NAME = "currency_name";
	public static String ENABLED = "enabled";
	/**
	 * EVENT_NAME and RULE_EVENT_NAME are both "event_name".
	 */
	public static String EVENT_NAME = "event_name";
	public static String GAME_EXTRA = "game_extra";
	public static String GENERIC_REPORT_DATA = "generic_report_data";
	public static String GROUP_ID = "group_id";
	public static String LEVEL = "level";
	public static String LEVEL_ARRAY = "level_array";
	public static String LEVEL_COUNTER = "level";
	public static String LIMITS = "limits";
	public static String MEDIA_SOURCE_ID = "media_source_id";
	public static String MISSION_ID = "mission_id";
	public static String MISSION_NAME = "mission_name";
	public static String MISSION_RESULT = "mission_result";
	public static String MISSION_TAG = "mission_tag";
	public static String OTHER1 = "other1";
	public static String OTHER2 = "other2";
	public static String OTHER_IDS = "other_ids";
	public static String PLAYER_LEVEL = "player_level";
	public static String POWER_NUM = "power_num";
	public static String POWER_REMAINING = "power_remaining";
	public static String PROBABILITY = "probability";
	public static String REASON = "reason";
	public static String REJECTED_DISABLED = "rejected_disabled";
	public static String REJECTED_FREQUENCY = "rejected_frequency";
	public static String REJECTED_GROUP_LIMIT = "rejected_group_limit";
	public static String REJECTED_VALUE = "rejected";
	public static String REPORT_DT = "report_dt";
	public static String REPORT_KEY = "report_key";
	public static String REPORT_NAME = "report_name";
	public static String REPORT_TYPE = "report_type";
	public static String REPORT_VALUE = "report_value";
	public static String RULES = "rules";
	public static String RULE_EVENT_NAME = "event_name";
	public static String TIMESTAMPS = "timestamps";
	public static String TIME_COUNTER = "time_counter";
	public static String TIME_FILTER = "time_filter";
	public static String TYPE_ACHIEVEMENT = "achievement";
	public static String TYPE_ACQUIRE = "acquire";
	public static String TYPE_ACQUIRE_USE = "acquire_use";
	public static String TYPE_EVENT = "event";
	public static String TYPE_GENERIC_REPORT = "generic_report";
	/**
	 * TYPE_ID and TYPE_NAME hold key names, "type_id" and "type", rather than values of "type";
	 * TYPE_NAME equals typeKey.
	 */
	public static String TYPE_ID = "type_id";
	public static String TYPE_LEVEL_REPORT = "level_report";
	public static String TYPE_LEVEL_UP = "level_up";
	public static String TYPE_MISSION_FINISH = "mission_finish";
	public static String TYPE_MISSION_REDO = "mission_redo";
	public static String TYPE_MISSION_REPORT = "mission_report";
	public static String TYPE_MISSION_START = "mission_start";
	public static String TYPE_NAME = "type";
	public static String TYPE_PURCHASE = "purchase";
	public static String TYPE_RESOURCE_EMPTY = "resource_empty";
	public static String TYPE_USE = "use";
	public static String WINDOW = "window";

	//==== CRM callback keys ====
	public static String key_error_type = "error_type";
	public static String key_is_product_info = "is_product_info";
}
