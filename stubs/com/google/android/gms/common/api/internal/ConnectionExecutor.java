// Stand-in for Google Play services (ConnectionExecutor): the connection work executor
package com.google.android.gms.common.api.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConnectionExecutor {
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private ConnectionExecutor() {
    }

    /** the executor for connection work */
    public static ExecutorService getExecutor() {
        return executor;
    }
}
