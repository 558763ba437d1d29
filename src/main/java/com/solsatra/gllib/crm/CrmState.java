package com.solsatra.gllib.crm;

/**
 * Whether the CRM manager (set by HestiaManager.dispatchConfig) or the game hub is ready.
 */
public final class CrmState {
    private static CrmState instance;
    public boolean crmReady = false;
    public boolean gameHubReady = false;

    public static CrmState getInstance() {
        if (instance == null) instance = new CrmState();
        return instance;
    }
}
