// Stand-in for the GLAds ad SDK and its ad network: shows no ad. Every banner, full-screen ad or
// rewarded video asked for completes at once as shown (an empty ad), so the game's ad and reward
// paths run. A completed rewarded video is paid by the network's server to the player it knows, the
// Facebook id the game gave it: into his standard profile on the game's server
// (example.servers.FederationServer.payAdReward), where the game reads it.
package com.solsatra.glads;

import example.servers.FederationServer;

public final class GLAds {
    /** Told when an ad asked for with show() has finished. */
    public interface Listener {
        void onAdFinished(int adType, boolean shown);
    }

    /** Gems a watched rewarded video pays. */
    public static final int VIDEO_REWARD_GEMS = 5;

    private static String facebookId;

    private GLAds() {
    }

    public static void setGameLanguage(int language) { }

    public static void setFacebookID(String id) { facebookId = id; }

    public static void setFacebookAccessToken(String token) { }

    public static void hideBanner() { }

    /** adType 1 = banner, 2 = full screen, 3 = rewarded video. */
    public static void show(int adType, Listener listener) {
        if (adType == 3 && facebookId != null) FederationServer.payAdReward("facebook:" + facebookId, VIDEO_REWARD_GEMS);
        listener.onAdFinished(adType, true);
    }

    public static boolean isVideoReady() { return true; }

    /** The SDK looks at federation replies for installed-app reports; this stand-in keeps none. */
    public static void checkFederResponceToSendInstalledETSApps(int requestType, String tag, String message) {
    }
}
