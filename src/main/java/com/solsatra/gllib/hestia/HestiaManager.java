package com.solsatra.gllib.hestia;

import com.solsatra.gllib.crm.CrmState;

import org.json.JSONObject;

/**
 * The game-configuration service (Hestia): holds the last configuration received and hands out the
 * type of each finished service call once (1 = configuration refresh; -1 when none is waiting).
 * dispatchConfig() passes the configuration's CRM pointcuts on and marks CRM ready.
 */
public final class HestiaManager {
    private static HestiaManager instance;
    private static int lastError = 0;
    private int responseType = -1;
    public String info = "";
    public JSONObject config;
    public JSONObject pointcuts;
    public boolean crmManagerInitialized = false;
    public boolean crmManagerRefreshed = false;

    public static HestiaManager getInstance() {
        if (instance == null) instance = new HestiaManager();
        return instance;
    }

    /** Records a finished service call of the given type with its configuration (null on error). */
    public final void finish(int type, int error, JSONObject newConfig) {
        lastError = error;
        if (newConfig != null) config = newConfig;
        info = String.valueOf(config);
        responseType = type;
    }

    public final int getResponseType() {
        int type = responseType;
        responseType = -1;
        return type;
    }

    public static int getLastError() {
        return lastError;
    }

    public final void dispatchConfig() {
        if (config == null) return;
        pointcuts = config.optJSONObject("pointcuts");
        crmManagerRefreshed = crmManagerInitialized;
        crmManagerInitialized = true;
        CrmState.getInstance().crmReady = true;
    }
}
