// Stand-in for the platform library's system hooks (the ad SDK's view lifecycle): the ad SDK here
// is the GLAds stand-in, so pausing its views takes its banner down.
package com.solsatra.android2d.system;

import com.solsatra.glads.GLAds;

public final class SystemHooks {
    /** The app goes to the background: the ad views stop. */
    public static void pause() { GLAds.hideBanner(); }
}
