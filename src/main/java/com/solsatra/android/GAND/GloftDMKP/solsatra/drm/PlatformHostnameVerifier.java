package com.solsatra.android.GAND.GloftDMKP.solsatra.drm;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Verifier class that checks hostnames with the platform's default verifier.
 */
final class PlatformHostnameVerifier implements HostnameVerifier {
    // Captured once so that installing this class as the default verifier cannot recurse
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Returns whether the hostname matches the session's certificate.
     * @param hostname The hostname of the server to which the socket is connected
     * @param sslSession Represents a security context negotiated between two endpoints (a client and a server)
     *                   for a socket connection
     */
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        // Delegates to the verifier captured at class load, so replacing the process default later
        // does not change what this returns.
        return PLATFORM_VERIFIER.verify(hostname, sslSession);
    }
}
