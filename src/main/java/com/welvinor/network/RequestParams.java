/*
 * Collects the parts of one HTTP request and assembles them in buildRequest. The path joins the
 * base URL, the pairs become a URL-encoded query, the method picks the request class, and the
 * headers are copied on. Only POST and PUT carry the entity. The entity is transient, so a
 * serialized copy loses the body.
 */
package com.welvinor.network;

import com.welvinor.Logger;
import com.welvinor.util.HttpUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

public class RequestParams
    implements Serializable
{
    private transient HttpEntity entity;
    private String method;
    private String path;
    /**
     * Keeps insertion order and duplicates, so adding "a" twice yields a=1&a=2.
     */
    private ArrayList pairs;
    /**
     * Keyed by header name, so a later addHeader with the same name replaces the earlier value;
     * ConcurrentHashMap throws on a null name or value.
     */
    private ConcurrentHashMap headers;

    public RequestParams()
    {
        pairs			= new ArrayList();
        headers			= new ConcurrentHashMap();
        path			= "";
    }

    private String encodeParams() throws UnsupportedEncodingException
    {
        StringBuilder stringbuilder = new StringBuilder();
        for (Iterator iterator = pairs.iterator(); iterator.hasNext();)
        {
            Pair pair = (Pair)iterator.next();

            stringbuilder.append(URLEncoder.encode(pair.name, "UTF-8"));
            stringbuilder.append("=");
            // Values must be Strings; a non-String value from addParams fails this cast.
            stringbuilder.append(URLEncoder.encode((String)pair.value, "UTF-8"));
            stringbuilder.append("&");
        }

        // Drops the trailing '&'; with no pairs this would index -1, which is why buildRequest
        // calls this only when pairs exist.
        stringbuilder.deleteCharAt(stringbuilder.length() - 1);
        return stringbuilder.toString();
    }

    private static HttpEntityEnclosingRequestBase attachEntity(HttpEntityEnclosingRequestBase httpentityenclosingrequestbase, HttpEntity httpentity)
    {
        if(httpentity != null) {
            httpentityenclosingrequestbase.setEntity(httpentity);
        }
        return httpentityenclosingrequestbase;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void addParam(String name, String value)
    {
        pairs.add(new Pair(name, value));
    }

    /**
     * Each map entry becomes a pair in the map's iteration order; values keep their type until
     * encodeParams casts them.
     */
    public void addParams(Map map)
    {
        for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry;
            entry = (Map.Entry)iterator.next();
            pairs.add(new Pair((String)entry.getKey(), entry.getValue()));
        }
    }

    public void setEntity(HttpEntity httpentity)
    {
        entity = httpentity;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public void addHeader(String name, String value)
    {
        headers.put(name, value);
    }

    public HttpUriRequest buildRequest(String baseUrl)
    {
        String url;
        StringBuffer stringbuffer;
        HttpUriRequest httpurirequest;
        stringbuffer = new StringBuffer(baseUrl);
        if(path.length() > 0) {
            int i = baseUrl.length();
            if(i > 0 && baseUrl.charAt(i - 1) != '/') {
                stringbuffer.append('/');
            }
            stringbuffer.append(path);
        }
        if(pairs != null && pairs.size() != 0) {
            // A base that already carries a query gets the pairs appended with '&' instead.
            if(stringbuffer.indexOf("?") < 0) {
                stringbuffer.append("?");
            } else {
                stringbuffer.append("&");
            }
            try {
                stringbuffer.append(encodeParams());
            } catch (UnsupportedEncodingException unsupportedencodingexception) { } 
        }
		url = stringbuffer.toString();
		Logger.info("HttpRequest", String.format("Method:%s, URL:%s", new Object[] {method, url}));
		if(entity != null) {
			try {
				Logger.info("HttpRequest Body", String.format("len:%s, data:%s", new Object[] {Long.valueOf(entity.getContentLength()), HttpUtils.readStreamToString(entity.getContent(), "UTF-8")}));
			}
			catch (IllegalStateException illegalstateexception) {
				illegalstateexception.printStackTrace();
			}
			catch(IOException ioexception) {
				ioexception.printStackTrace();
			}
		}

		// The comparison is case-sensitive: "post", null or any other value yields a GET, and
		// DELETE never carries the entity.
		if("POST".equals(method))
			httpurirequest = attachEntity(new HttpPost(url), entity);
		else if ("PUT".equals(method))	
			httpurirequest = attachEntity(new HttpPut(url), entity);
		else if ("DELETE".equals(method)) 
			httpurirequest = new HttpDelete(url);
		else
			httpurirequest = new HttpGet(url);
		if(headers.size() > 0)
			for(Iterator iterator = headers.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				// setHeader replaces any header of that name already on the request.
				httpurirequest.setHeader((String)entry.getKey(), (String)entry.getValue());
			}
    return httpurirequest;
    }
}
