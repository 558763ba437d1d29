package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Google Cloud Messaging registrar used by PushNotifier (no push service exists
 * here). register() makes a local registration token for the sender ids and keeps it in the
 * "GLPN_GCM" preferences; getRegistrationId() returns it, or "" before registration.
 */
public final class GuiNode {
    private static final String PREFS = "GLPN_GCM";

    private GuiNode() {
    }

    /** The device can use the service when it has a context to store the token in. */
    public static void checkDevice(Context context) {
        if (context == null) {
            throw new IllegalStateException("no context");
        }
    }

    /**
     * This stores the id at once, while GCMRegistrar.register only sends the request and the id
     * arrives later.
     */
    public static void register(Context context, String... senderIds) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
        StringBuilder senders = new StringBuilder();
        for (String s : senderIds) {
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(s);
        }
        prefs.edit().putString("senders", senders.toString())
                .putString("registration_id", "local:" + UUID.randomUUID().toString()).commit();
    }

    public static String getRegistrationId(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS, 0).getString("registration_id", "");
    }
}
