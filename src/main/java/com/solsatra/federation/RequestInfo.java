/*
 * Plain record of a request: its type code, tag, result callback and time value, with a toString
 * that prints every field except the callback.
 */
package com.solsatra.federation;

import com.solsatra.callback.ResultCallback;

public final class RequestInfo {
    public ResultCallback callback;
    public int requestType;
    public String tag;
    public long time;

    public RequestInfo(int requestType, String tag, ResultCallback callback, long time) {
        this.requestType = requestType;
        this.tag = tag;
        this.callback = callback;
        this.time = time;
    }

    @Override
    public final String toString() {
        return "| RequestType=" + requestType + " | tag=" + tag + " | time=" + time;
    }
}
