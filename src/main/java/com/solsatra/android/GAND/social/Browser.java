/*
 * Sends CRM pointcut events to GameHub and acts on the CRM responses that come back. The enter,
 * exit and launch methods each call canTriggerPointcut first, build a small JSONObject and fire a
 * named event. The one-line methods at the end only forward to them. Entering a section also saves
 * the type of the top visible GUILayer in storedPointcutLayer. onJsonEvent later checks that value
 * to decide whether a banner still fits the current screen, then clears it. onJsonEvent rolls
 * against the response's frequency and, by action type, shows a banner or a full-screen ad through
 * DmkOnline.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.QuestRewardDialog;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.gllib.impression.ConfigKeys;
import com.solsatra.gllib.impression.GameHub;
import com.solsatra.net.OnlineUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Browser {
    /**
     * This lets a banner show even when the top layer is in GUILayer.nonBannerLayers. It is public
     * and static, so one write changes the behaviour for every later response.
     */
    public static boolean forceGlAds = false;

    /**
     * GUILayer type that was on top at the last enter-section, or -1 if none. onJsonEvent compares
     * against it and then clears it.
     */
    private static int storedPointcutLayer = -1;

    public static void triggerEnterSection(String section) {
        if (!canTriggerPointcut("triggerCRMPointcutEnterSection"))
            return;
        Log2.reservedLog("CRMHandler: triggerCRMPointcutEnterSection => Entering section " + section);
        JSONObject crmData = new JSONObject();
        // A failed put is only printed. The event below is still sent, with whatever the object
        // holds.
        try {
            crmData.put("section", section);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        GameHub.getInstance().triggerEvent("enter_section", crmData);

        // Saving the top layer type here lets onJsonEvent refuse a banner if another layer is on
        // top by the time the response is handled.
        GUILayer topVisibleLighter = ScreenManager.getTopVisibleLayer();
        if ((topVisibleLighter != null)  ) {
                Log2.reservedLog("CRMHandler: Storing guilayer from enter section to " + topVisibleLighter + " - " + topVisibleLighter.layerType);
                storedPointcutLayer = topVisibleLighter.layerType;
            } else {
                Log2.reservedLog("CRMHandler: Storing guilayer from enter section to -1");
                storedPointcutLayer = -1;
            }

    }

    public static void triggerExitSection(String section) {
        if (!canTriggerPointcut("triggerCRMPointcutExitSection"))
            return;
        // Exiting does not touch storedPointcutLayer, so a response handled after the exit is
        // still compared with the layer saved on entry.
        Log2.reservedLog("CRMHandler: triggerCRMPointcutEnterSection => Exiting section " + section);
        // Here the put and triggerEvent share one try, so if put throws, the exit_section event is
        // not sent at all.
        try {
            JSONObject crmData = new JSONObject();
            crmData.put("section", section);
            GameHub.getInstance().triggerEvent("exit_section", crmData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void triggerLaunch(boolean isFirstTime, boolean isResumed) {
        if (!canTriggerPointcut("triggerCRMPointcutLaunch"))
            return;
        Log2.reservedLog("CRMHandler: triggerCRMPointcutLaunch => Launching, first_time= " + isFirstTime + ", resumed=" + isResumed);
        JSONObject crmData = new JSONObject();
        try {
            crmData.put("first_time", isFirstTime);
            crmData.put("resumed", isResumed);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        GameHub.getInstance().triggerEvent("launch", crmData);
    }

    /**
     * This int overload fires a level_up event carrying the level; the String overload further
     * down enters a section instead.
     */
    public static void openPage(int level) {
        if (!canTriggerPointcut("triggerCRMPointcutLevelUp"))
            return;
        Log2.reservedLog("CRMHandler: triggerCRMPointcutLevelUp => Level Up, level= " + level);
        JSONObject crmData = new JSONObject();
        try {
            crmData.put("level", level);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        GameHub.getInstance().triggerEvent("level_up", crmData);
    }

    /**
     * Needs both a ready CRM manager and Android. forceGlAds does not bypass this check and is only
     * written to the log.
     */
    private static boolean canTriggerPointcut(String invokingMethod) {
        boolean canTrigger = false;
        if (DmkOnline.isCRMManagerReady()) {
            if (OnlineUtils.isAndroid()) {
                canTrigger = true;
            } else {
                Log2.reservedLog("CRMHandler:  Can't Trigger CRM Poincut for method " + invokingMethod + ". Not in Android device ");
            }
        } else {
            Log2.reservedLog("CRMHandler: " + invokingMethod + " => ERROR: " +
                    "Trying to Trigger Pointcut but CRMManager not initialized or not in Android device or Not advanced enough on game yet  !!!!" +
                    " => DMKOnline.isCRMManagerReady():" + DmkOnline.isCRMManagerReady() +
                    " OnlineUtils.isAndroid():" + OnlineUtils.isAndroid() +
                    " DMKOnline.CanPlayerSeeAds(): " + DmkOnline.canPlayerSeeAds() + " s_bForceGLAds: " + forceGlAds);
        }
        return canTrigger;
    }

    /**
     * jsonData must be non-null whenever ads are allowed, because its keys are read before success
     * is checked. Missing keys fall back to type -1, which reaches the default branch, a null
     * location and frequency 1.0.
     */
    public static void onJsonEvent(boolean success, JSONObject jsonData) {
        Log2.reservedLog("CRMHandler: CRMResponseReceived. CRM Operation finished: success=" + success + " data=" + jsonData);
        // If the player may not see ads, the response is only logged and storedPointcutLayer keeps
        // its value.
        if (DmkOnline.canPlayerSeeAds()) {

            int crmActionTypeParam = jsonData.optInt(ConfigKeys.crmActionTypeKey, -1);
            String ads_locationParam = jsonData.optString(ConfigKeys.adsLocationKey, null);
            double frequencyParam = jsonData.optDouble(ConfigKeys.frequencyKey, 1.0D);
            if (success) {
                // The value from Log2.randomInRange(1, 100) becomes a fraction. With frequency
                // 0.3, a draw of 25 gives 0.25 and the ad goes ahead, while a draw of 30 gives
                // 0.30 and fails the strict less-than.
                double num1To100 = Log2.randomInRange(1, 100) / 100.0;
                Log2.reservedLog("CRMHandler: Chance of happening= " + num1To100 + " and Frequency: " + frequencyParam);
                if (num1To100 < frequencyParam) {
                    Log2.reservedLog("CRMHandler: The chance is into the desired frequency, SHOW the Ad!");


                    int topVisibleLayer = -1;
                    boolean canShow = true;
                    // With no layer on top, canShow stays true. Otherwise the top layer's type
                    // must equal the stored one. For example, stored 3 and top type 5 give false.
                    GUILayer topVisibleLighter = ScreenManager.getTopVisibleLayer();
                    if (topVisibleLighter != null)
                        topVisibleLayer = topVisibleLighter.layerType;
                    if (topVisibleLighter != null) {
                        canShow = storedPointcutLayer == topVisibleLayer;
                        Log2.reservedLog("Could a banner be shown? Top layer is " + topVisibleLighter + " (" + topVisibleLighter.layerType + ") result: " + canShow + ", stored pointcut: " + storedPointcutLayer);
                    }
                    // The value is cleared before the switch, so each saved layer serves at most
                    // one response. A second response with no new enter-section compares against
                    // -1.
                    storedPointcutLayer = -1;
                    switch (crmActionTypeParam) {

                        // Type 17 is a banner. It needs no popup showing and a matching layer. The
                        // top layer must also be outside nonBannerLayers, unless forceGlAds is set.
                        case 17: {
                            Log2.reservedLog("CRMHandler. CRMResponseReceived. CRM Operation requires to show a Banner. Showing banner with ads_location: " + ads_locationParam);

                            GUILayer top = ScreenManager.getTopVisibleLayer();
                            // This test only decides whether canShow is logged; the combined
                            // condition below is what gates the banner.
                            if ((!GUILayer.nonBannerLayers.contains(top)) || (forceGlAds))
                                Log2.reservedLog("CRMHandler. CRMResponseReceived. CRM Operation requires to show a Banner. Can I show it due to guilayer thing? " + canShow);


                            boolean bPopupShown = GameEvents.isPopupShown();
                            Log2.reservedLog("CRMHandler. CRMResponseReceived. CRM Operation requires to show a Banner. Can I show it due to CRM popup already showing? " + !bPopupShown);
                            if ((!bPopupShown) && (canShow) && ((!GUILayer.nonBannerLayers.contains(top)) || (forceGlAds))) {
                                Log2.logTag("CRMHandler", "Banner - " + ads_locationParam);
                                BannerAdListener listener = new BannerAdListener();
                                DmkOnline.showBanner();

                            }
                            break;
                        }
                        // Types 19 and 18 both call DmkOnline.showFullScreenAd and differ only in
                        // the log text. Neither looks at canShow or at whether a popup is showing.
                        case 19: {
                            Log2.reservedLog("CRMResponseReceived. CRM Operation requires to show a Full Screen ad. Showing Incentivized with ads_location: " + ads_locationParam);
                            FullScreenAdListener listener = new FullScreenAdListener();
                            DmkOnline.showFullScreenAd();

                            break;
                        }
                        case 18: {
                            Log2.reservedLog("CRMHandler: CRMResponseReceived. CRM Operation requires to show a Full Screen ad. Showing Interstitial with ads_location: " + ads_locationParam);
                            FullScreenAdListener listener = new FullScreenAdListener();
                            DmkOnline.showFullScreenAd();

                            break;
                        }
                        // An unknown type is logged with the whole response and nothing is shown,
                        // but storedPointcutLayer has already been cleared.
                        default: {
                            Log2.reservedLog("CRM Response of type " + crmActionTypeParam + "  NOT RECOGNIZED finished: success=" + success + " data=" + jsonData);
                            break;
                        }
                    }
                } else {
                    // A missed roll ends before the clear, so the saved layer remains for the next
                    // response.
                    Log2.reservedLog("CRMHandler: The chance is outside the desired frequency range. Ad is not shown");
                }
            } else {
                // A failed operation shows nothing and also leaves storedPointcutLayer set.
                Log2.reservedLog("CRMHandler:CRMResponseReceived:*****************************  WARNING =>  CRM Operation with type " + crmActionTypeParam + " HAVE FAILED (success=false)");
            }
        } else {
            Log2.reservedLog("CRMHandler: CRMResponseReceived: =========>>  GLADS NOT ENABLED YET. Player probably didn't finish tutorial. You can force GLAds in config");
        }
    }

    /**
     * Opens the reward dialog with the given gem and magic amounts and a new CrmStateListener. The
     * two fixed numbers and the tag are passed through as they are.
     */
    public static void giveReward(int gems, int magic) {
        QuestRewardDialog.launchWithGemsAndMagic(gems, magic, 8286, 8287, new CrmStateListener(), "Gift_Received");
    }

    // Names the screens use for the section pointcuts (one section name each).
    public static void openPage(String section) { triggerEnterSection(section); }

    public static void open(String section) { triggerEnterSection(section); }

    public static void send(String section) { triggerEnterSection(section); }

    public static void track(String section) { triggerEnterSection(section); }

    public static void trackScreenOpen(String section) { triggerEnterSection(section); }

    public static void logEvent(String section) { triggerEnterSection(section); }

    /**
     * These three end a section through triggerExitSection, while the six above all enter one.
     */
    public static void leaveScreen(String section) { triggerExitSection(section); }

    public static void onScreenClosed(String section) { triggerExitSection(section); }

    public static void trackScreenClose(String section) { triggerExitSection(section); }

    /**
     * setFlag forwards to triggerLaunch, so its two flags become first_time and resumed in the
     * launch event.
     */
    public static void setFlag(boolean isFirstTime, boolean isResumed) { triggerLaunch(isFirstTime, isResumed); }
}
