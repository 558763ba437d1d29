// Stand-in for the GLAds ad SDK: shows no ad. Every banner, full-screen ad or rewarded video asked
// for completes at once as shown (an empty ad), so the game's ad and reward paths run.
package com.solsatra.glads;

public final class GLAds {
    /** Told when an ad asked for with show() has finished. */
    public interface Listener {
        void onAdFinished(int adType, boolean shown);
    }

    private static int gameLanguage;
    private static String facebookId;
    private static String facebookAccessToken;
    private static boolean bannerShown;

    private GLAds() {
    }

    public static void setGameLanguage(int language) { gameLanguage = language; }

    public static void setFacebookID(String id) { facebookId = id; }

    public static void setFacebookAccessToken(String token) { facebookAccessToken = token; }

    public static void hideBanner() { bannerShown = false; }

    /** adType 1 = banner (stays shown until hideBanner), 2 = full screen, 3 = rewarded video. */
    public static void show(int adType, Listener listener) {
        if (adType == 1) bannerShown = true;
        listener.onAdFinished(adType, true);
    }

    public static boolean isVideoReady() { return true; }

    /** The SDK looks at federation replies for installed-app reports; this stand-in keeps none. */
    public static void checkFederResponceToSendInstalledETSApps(int requestType, String tag, String message) {
    }
}
