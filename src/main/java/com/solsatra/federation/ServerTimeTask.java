/*
 * Takes the server time from the response's Date header: the RFC date is parsed into a Calendar,
 * its millisecond value is stored in the worker's lastSync, and the Calendar itself is passed to
 * the caller.
 */
package com.solsatra.federation;

import com.solsatra.gllib.stream.HttpConnection;
import com.solsatra.callback.CallbackWrapper;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;

import java.util.Calendar;

final class ServerTimeTask extends CallbackWrapper {
    private FederationWorker manager;
    private ResultCallback callback;

    ServerTimeTask(FederationWorker worker, ResultCallback wrapperCallback, ResultCallback callback) {
        super(wrapperCallback);
        manager = worker;
        this.callback = callback;
    }

    @Override
    public final void onData(Object data) {
        // The data must be an HttpConnection; any other type throws ClassCastException here.
        HttpConnection response = (HttpConnection) data;
        Calendar calendar = OnlineUtils.parseRfcDate(response.responseHeaders.get("Date"));
        manager.lastSync = calendar.getTimeInMillis();
        callback.onData(calendar);
    }
}
