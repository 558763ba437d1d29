package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that sends every check to the platform's default X509 trust manager, so a chain
 * the platform does not trust is rejected.
 */
final class TrustAllManager implements X509TrustManager
{
    // Looks up the system's default X509 trust manager; fails rather than accepting the chain.
    private static X509TrustManager platform() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    public void checkClientTrusted(final X509Certificate[] array, final String s) throws CertificateException {
        platform().checkClientTrusted(array, s);
    }
    
    public void checkServerTrusted(final X509Certificate[] array, final String s) throws CertificateException {
        platform().checkServerTrusted(array, s);
    }
    
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platform().getAcceptedIssuers();
        } catch (CertificateException e) {
            return new X509Certificate[0];
        }
    }
}
