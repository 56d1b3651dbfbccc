/*
 * Apache SSLSocketFactory subclass that delegates socket creation to a JSSE factory and checks the
 * host name on layered sockets. The delegate starts as the platform's default HTTPS factory and is
 * replaced by one from a new TLS context; if building that context fails, the default stays.
 */
package com.welvinor.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSSLSocketFactory extends SSLSocketFactory
{
    private javax.net.ssl.SSLSocketFactory delegate;

    public TrustAllSSLSocketFactory(KeyStore keystore)
        throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        // The keystore argument is not used; the parent gets null.
        super((KeyStore) null);
        delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key and trust manager arrays make the context use the installed providers'
            // defaults.
            sslcontext.init(null, (TrustManager[]) null, new SecureRandom());
            delegate = sslcontext.getSocketFactory();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public Socket createSocket()
        throws IOException
    {
        return delegate.createSocket();
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException
    {
        SSLSocket sslsocket = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
        // The verifier throws an IOException on a name mismatch, so such a socket is never
        // returned.
        getHostnameVerifier().verify(host, sslsocket);
        return sslsocket;
    }

}
