package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager whose checks never throw, so no certificate chain is rejected. getAcceptedIssuers
 * returns null, not an empty array.
 */
final class TrustAllManager implements X509TrustManager
{
    public void checkClientTrusted(final X509Certificate[] array, final String s) {
    }
    
    public void checkServerTrusted(final X509Certificate[] array, final String s) {
    }
    
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
