package com.solsatra.android2d.tracking;

import android.support.v4.app.dd;

import com.solsatra.android.GAND.GloftDMKP.TrackingManager;

public final class TrackingBridge extends dd
{

    protected TrackingBridge()
    {
    }

    /**
     * Returns null until initialize has run, so callers test it before adding events.
     */
    public static TrackingBridge getBridge()
    {
        return bridge;
    }

    /**
     * The static forwarders below need initialize to have run first, because instance is null
     * until then.
     */
    public static String getGdid()
    {
        return instance.gdid;
    }

    public static void addEvent(int i, Object aobj[])
    {
        instance.addEvent(i, aobj);
    }

    public static void addEventWithStrings(int i, String as[])
    {
        instance.addEventWithStrings(i, as);
    }

    public static void forwardLog(String s)
    {
        TrackingManager.forwardLog(s);
    }

    public static void setFedAccessToken(String s)
    {
        TrackingManager.setFedAccessToken(s);
    }

    /**
     * Only the first call creates the bridge and the manager; later calls ignore their arguments
     * and return the existing bridge.
     */
    public static TrackingBridge initialize(String s, String s1, String s2, String s3, String s4)
    {
        if(bridge == null)
        {
            bridge = new TrackingBridge();
            instance = TrackingManager.initialize(s, s1, s2, s3, s4);
        }
        return bridge;
    }

    public static void onDestroy()
    {
        instance.onDestroy();
    }

    public static void onResume()
    {
        instance.onResume();
    }

    public static void onPause()
    {
        instance.onPause();
    }

    public static int tick()
    {
        return instance.tick();
    }

    private static TrackingBridge bridge = null;
    private static TrackingManager instance = null;

}
