/*
 * Turns an HTTP response into callbacks. handleResponse reads the body, and onSuccess(String, tag)
 * passes it to the raw hook. It then runs an optional ResponseFilter over the body, parses it as a
 * form-encoded query into a ValueMap and then a DataResult, and calls onSuccess(DataResult, tag).
 * Transport and parse errors go through onError, which logs and consults the filter before
 * onFailure. Subclasses override the empty hooks, and one filter is held at a time.
 */
package com.welvinor.network;

import com.welvinor.Logger;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.util.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.BasicResponseHandler;

public class AsyncResponseHandler extends BasicResponseHandler
{
    protected ResponseFilter mResponseFilter;
    protected Object mUserData;
    private String TAG = "AsyncHttpResponseHandler";

    public AsyncResponseHandler()
    {
        mUserData = null;
    }

    public AsyncResponseHandler(Object userdata)
    {
        mUserData = userdata;
    }

    public static ValueMap splitQuery(String query) throws java.io.UnsupportedEncodingException
    {
        try
        {
            ValueMap values;

            values = new ValueMap();
            String pairs[] = query.split("&");
            int i = 0;
            do
            {
                if (i >= pairs.length)
                    break;
                String pair = pairs[i];
                int k = pair.indexOf("=");
                // The key is the text before the first '=' and the value is everything after it,
                // so "a=b=c" gives a → "b=c"; a pair without '=' makes k -1 and substring throws,
                // and a repeated key keeps its last value.
                values.Add(URLDecoder.decode(pair.substring(0, k), "UTF-8"), URLDecoder.decode(pair.substring(k + 1), "UTF-8"));
                i++;
            }
            while (true);

            return values;
        }
        catch (Throwable throwable)
        {
            // Returning RuntimeException lets callers write this as a throw statement. The checked
            // UnsupportedEncodingException is declared, so callers can catch it.
            throw sneakyThrow(throwable);
        }
    }

    public void AddFilter(ResponseFilter filter)
    {
        // Replaces any earlier filter; null turns filtering off.
        mResponseFilter = filter;
    }

    public DataResult getDataResult(ValueMap values)
    {
        DataResult dataresult;
        dataresult							= new DataResult();

        try
        {
            dataresult.values				= values;
            // Example: result " 0 " and message "ok" give code 0; no result gives -1; "x" fails
            // parseInt, and the catch sets the EXCEPTION code and the parse message.
            String s						= values.Get("result");

            if (s != null)
            {
                dataresult.code				= Integer.parseInt(s.trim());
            }else{
                dataresult.code				= -1;
            }

            dataresult.message				= values.Get("message");
        }
        catch (Exception e)
        {
            dataresult.code					= ErrorMap.EXCEPTION.getCode();
            dataresult.message				= e.getMessage();
        }

        return dataresult;
    }

    public String handleResponse(HttpResponse httpresponse, String tag)
    {
        String s = null;
        try {
            // BasicResponseHandler returns the body as text for statuses below 300 and throws
            // HttpResponseException otherwise, so error statuses reach onError.
            s = super.handleResponse(httpresponse);
            onSuccess(s, tag);
        } catch (HttpResponseException httpresponseexception) {
            onError(new Error(ErrorMap.EXCEPTION, httpresponseexception), null, tag);
        } catch (IOException ioexception) {
            onError(new Error(ErrorMap.EXCEPTION, ioexception), null, tag);
        }
        // Null when the body could not be read.
        return s;
    }

    public void onError(Error error, String result, String tag)
    {
        Logger.errorWithThrowable(TAG, "onFailure " + tag + ":" + result, error.getCause());
        if (mResponseFilter != null)
            mResponseFilter.filterError(error, result, tag);
        onFailure(error, result, tag);
    }

    public void onFailure(Error error, String result, String tag)
    {
    }

    public void onSuccess(DataResult result, String tag)
    {
    }

    public void onSuccess(String response)
    {
    }

    public void onSuccess(String response, String tag)
    {
        Logger.debug(TAG, "onSuccess " + tag + ":" + response);
        // The plain hook sees the body before the filter changes it.
        onSuccess(response);
        if(mResponseFilter != null) {
            response = mResponseFilter.filterResponse(response, tag);
            Logger.debug(TAG, "Filter " + tag + ":" + response);
        }

        if (StringUtils.isEmpty(response))
        {
            // This goes straight to onFailure, so an empty body is neither logged as an error nor
            // passed to filterError.
            onFailure(new Error(ErrorMap.RESULT_EMPTY, new RuntimeException("received an empty response")), response, tag);
            return;
        }

        try
        {
            ValueMap v			= splitQuery(response.trim());
            DataResult result	= getDataResult(v);

            if(mResponseFilter != null) {
                // The filter may change the result before the subclass receives it.
                mResponseFilter.filterResult(result, tag);
            }
            onSuccess(result, tag);
        }
        catch(Exception e) {
            // Parse failures, and exceptions thrown by filterResult or onSuccess(DataResult), take
            // the onError path with the filtered body.
            onError(new Error(ErrorMap.EXCEPTION, e), response, tag);
        }

        return;
    }

    public void setUserData(Object obj)
    {
        mUserData = obj;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T) t;
    }
}
