/*
 * Turns Play services status codes and activity result codes into readable names for GameHelper's
 * logs; every switch has a default branch, so any integer yields a string.
 */
package com.solsatra.android2d.socialnetwork;

import android.content.Context;

/**
 * Names of the Play services error and activity result codes, for the sign-in helper's logs.
 */
final class GmsUtils {
    private GmsUtils() {
    }

    /**
     * Known codes give the name plus the number, so 7 gives NETWORK_ERROR(7); any other code gives
     * "Unknown error code " followed by the number.
     */
    static String errorCodeToString(int code) {
        switch (code) {
            case 0: return "SUCCESS(0)";
            case 1: return "SERVICE_MISSING(1)";
            case 2: return "SERVICE_VERSION_UPDATE_REQUIRED(2)";
            case 3: return "SERVICE_DISABLED(3)";
            case 4: return "SIGN_IN_REQUIRED(4)";
            case 5: return "INVALID_ACCOUNT(5)";
            case 6: return "RESOLUTION_REQUIRED(6)";
            case 7: return "NETWORK_ERROR(7)";
            case 8: return "INTERNAL_ERROR(8)";
            case 13: return "CANCELED(13)";
            case 30: return "TOKEN_ERROR(30)";
            default: return "Unknown error code " + code;
        }
    }

    /**
     * Gives bare names: -1 and 0 are the platform's RESULT_OK and RESULT_CANCELED, 10001 to 10005
     * are the sign-in client's own results, and anything else gives just the number, so 42 gives
     * "42".
     */
    static String activityResponseCodeToString(int code) {
        switch (code) {
            case -1: return "RESULT_OK";
            case 0: return "RESULT_CANCELED";
            case 10001: return "RESULT_RECONNECT_REQUIRED";
            case 10002: return "SIGN_IN_FAILED";
            case 10003: return "RESULT_LICENSE_FAILED";
            case 10004: return "RESULT_APP_MISCONFIGURED";
            case 10005: return "RESULT_LEFT_ROOM";
            default: return String.valueOf(code);
        }
    }

    /**
     * Uses the same mapping, so result and response codes print alike.
     */
    static String activityResultCodeToString(int code) {
        return activityResponseCodeToString(code);
    }

    static void printMisconfiguredDebugInfo(Context context) {
        // A null context logs "?" in place of the package name.
        GameHelper.logWarning("The sign-in client reports the app as misconfigured. Package: " + (context == null ? "?" : context.getPackageName()));
    }
}
