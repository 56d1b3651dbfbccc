/*
 * Runs one HTTP call on a worker thread and reports its outcome to a response handler. run builds
 * a client, executes the request that RequestParams builds against the base URL, and hands the
 * response and tag to AsyncResponseHandler.handleResponse; any exception goes to the handler's
 * onFailure instead. Whatever happens, run ends by telling CommandQueue it has finished, so the
 * next waiting command can start.
 */
package com.welvinor.network;

import com.welvinor.Logger;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AsyncHttpRequest
    implements Runnable
{
    /**
     * Passed back with every callback and used in toString, so one handler can tell several
     * requests apart.
     */
    String tag;
    RequestParams params;
    AsyncResponseHandler responseHandler;
    int retries					= 0;
    String url;

    public AsyncHttpRequest(String url, String tag, RequestParams params, AsyncResponseHandler responseHandler)
    {
        this.url				= url;
        this.tag				= tag;
        this.params				= params;
        this.responseHandler	= responseHandler;
    }

    public final void run()
    {
        try {
            DefaultHttpClient defaulthttpclient;
            if(url.startsWith("https://")) {
                // verifies server certificates and host names against the platform trust store
                SSLSocketFactory sslsocketfactory					= SSLSocketFactory.getSocketFactory();

                SchemeRegistry schemeregistry						= new SchemeRegistry();
                schemeregistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeregistry.register(new Scheme("https", sslsocketfactory, 443));

                // Both the connection manager and the client read these parameters, so requests
                // use HTTP/1.1 and UTF-8 as the content charset.
                BasicHttpParams basichttpparams						= new BasicHttpParams();
                HttpProtocolParams.setVersion(basichttpparams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(basichttpparams, "UTF-8");

                ThreadSafeClientConnManager clientconnectionmanager = new ThreadSafeClientConnManager(basichttpparams, schemeregistry);
                defaulthttpclient = new DefaultHttpClient(clientconnectionmanager, basichttpparams);
            } else {
                defaulthttpclient = new DefaultHttpClient();
            }

            HttpResponse httpresponse = defaulthttpclient.execute(params.buildRequest(url));
            if(responseHandler != null) {
                responseHandler.handleResponse(httpresponse, tag);
            }
        } catch (Exception e) {
            try
            {
                if(responseHandler != null) {
                    // onFailure is called directly, so the handler's onError logging and
                    // ResponseFilter.filterError do not run here.
                    responseHandler.onFailure(new Error(ErrorMap.EXCEPTION, e), null, tag);
                }
            }
            catch (Exception ex)
            {
                // A handler that throws while failing is only logged, so run still reaches
                // finishCommand.
                Logger.errorWithThrowable("AsyncHttpRequest", toString(),ex);
            }
        }
        // Must run after every outcome, because CommandQueue.finishCommand is what starts the next
        // queued command.
        CommandQueue.finishCommand(this);
        return;
    }

    public String toString()
    {
        return (new StringBuilder()).append("AsyncHttpRequest:").append(tag).toString();
    }
}
