/*
 * X509 trust manager whose client and server checks return without throwing, so they accept any
 * chain; it reports no accepted issuers and keeps the factory it was given.
 */
package com.welvinor.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager
    implements X509TrustManager
{
    final TrustAllSSLSocketFactory factory;
    TrustAllManager(TrustAllSSLSocketFactory trustallsslsocketfactory)
    {
        factory = trustallsslsocketfactory;
    }

    public void checkClientTrusted(X509Certificate ax509certificate[], String s)
    {
    }

    public void checkServerTrusted(X509Certificate ax509certificate[], String s)
    {
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return new X509Certificate[0];
    }
}
