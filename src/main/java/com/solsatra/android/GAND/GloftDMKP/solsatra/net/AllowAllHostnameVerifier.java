/*
 * HostnameVerifier whose verify method returns true for every host name and SSL session passed to
 * it.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier
{
    public boolean verify(final String s, final SSLSession sslSession) {
        return true;
    }
}
