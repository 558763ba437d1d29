/*
 * Static facade over a single TrackingManager. initialize builds the bridge and the manager once;
 * later calls return the same bridge and ignore their arguments. getBridge stays null until then,
 * which is why callers check it before addEvent. Every method that forwards to the manager needs
 * initialize to have run first, while forwardLog and setFedAccessToken go to static calls and do
 * not.
 */
package com.solsatra.android2d.tracking;

import com.solsatra.android.GAND.GloftDMKP.solsatra.events.TrackingConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.TrackingManager;

public final class TrackingBridge
{

    protected TrackingBridge()
    {
    }

    public static TrackingBridge getBridge()
    {
        return bridge;
    }

    public static String getGdid()
    {
        return instance.getGdid();
    }

    public static void addEvent(int i, Object aobj[])
    {
        instance.sendEventAsync(i, aobj);
    }

    public static void addEventWithStrings(int i, String as[])
    {
        instance.addEventParsed(i, as);
    }

    public static void forwardLog(String s)
    {
        TrackingConfigManager.resyncJsonConfig(s);
    }

    public static void setFedAccessToken(String token)
    {
        TrackingManager.setFedAccessToken(token);
    }

    public static TrackingBridge initialize(String clientId, String igpCode, String anonId, String eventsJson, String eventsUrl)
    {
        if(bridge == null)
        {
            bridge = new TrackingBridge();
            instance = TrackingManager.create(clientId, igpCode, anonId, eventsJson, eventsUrl);
        }
        return bridge;
    }

    public static void onDestroy()
    {
        instance.onDestroy();
    }

    public static void onResume()
    {
        instance.resume();
    }

    public static void onPause()
    {
        instance.pause();
    }

    /**
     * Returns whatever the manager's pumpEvents reports.
     */
    public static int tick()
    {
        return instance.pumpEvents();
    }

    private static TrackingBridge bridge = null;
    private static TrackingManager instance = null;

}
