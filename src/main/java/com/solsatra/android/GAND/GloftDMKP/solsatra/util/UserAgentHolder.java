/*
 * Holds one shared UserAgent, which is created when this class is first loaded.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

/**
 * Lazy load implementation
 *
 */
class UserAgentHolder {

    static final UserAgent STORE = new UserAgent();

    private UserAgentHolder() { // empty
    }
}
