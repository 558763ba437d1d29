// Stand-in for Google Play services (Status): a status code with an optional message.
package com.google.android.gms.common.api;

public final class Status implements ApiResult {
    /** timeout */
    public static final Status RESULT_TIMEOUT = new Status(15);
    /** canceled */
    public static final Status RESULT_CANCELED = new Status(16);

    public final int code;
    public final String message;

    public Status(int code) {
        this(code, null);
    }

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() { return code <= 0; }

    public Status getStatus() { return this; }

    public String toString() { return "Status{code=" + code + ", message=" + message + "}"; }
}
