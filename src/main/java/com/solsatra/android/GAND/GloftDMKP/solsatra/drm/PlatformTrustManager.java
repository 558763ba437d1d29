package com.solsatra.android.GAND.GloftDMKP.solsatra.drm;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager class that checks certificates against the platform's trusted authorities.
 */
final class PlatformTrustManager implements X509TrustManager {
    /**
     * Resolved once per instance; construction throws IllegalStateException when no X509 trust
     * manager is available.
     */
    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore makes the factory load the platform's default trusted authorities.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is used; any other kinds are skipped.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Checked security errors are rethrown unchecked so field initialisation can propagate
            // them.
            throw new IllegalStateException("No platform trust manager", e);
        }
        // Reached when the factory returned no X509TrustManager at all.
        throw new IllegalStateException("No platform trust manager");
    }

    /**
     * Delegates to the platform trust manager.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    /**
     * Delegates to the platform trust manager.
     * @param chain The peer certificate chain
     * @param authType The key exchange algorithm used
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the chain is not trusted; it never returns a failure
        // value.
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    /**
     * Returns the certificate authority certificates trusted by the platform.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
