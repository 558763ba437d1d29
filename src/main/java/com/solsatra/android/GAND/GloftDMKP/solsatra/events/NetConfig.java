package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

public class NetConfig {
    /**
     * Global switches and limits read by the network code; timeouts are in milliseconds.
     */
    public static boolean enabled = false;
    public static int connectTimeout = 5000;
    public static int readTimeout    = 30000;
    /**
     * GlotHttp copies this into its static final timeoutMs when the class loads, so later changes
     * do not reach it.
     */
    public static int writeTimeout   = 5000;      // ms
    public static int sessionTimeoutSec = 60;
    public static int maxConnections    = 20;
    public static int maxRetries        = 99;
    public static int retryCount        = 3;
    public static int retryInterval     = 3000;
    public static boolean debugEnabled  = false;
    public static boolean useBinary     = false;
    /** Default and smallest time between two sends, ms (the server config may raise it). */
    public static int minSendInterval   = 60000;
    /** Most events sent in one package (the server config may change it). */
    public static int GLOT_MESSAGE_LIMIT = 100;
    public static int maxMessageLength  = 65536;
    public static int serverConfigValidDays = 7;
}
