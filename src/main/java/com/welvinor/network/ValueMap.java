/*
 * String map backed by a ConcurrentHashMap, with exports as "k=v" strings, a URL-encoded query, a
 * UTF-8 form entity and a JSON object. Every export iterates the map, whose order is unspecified,
 * so output order can differ from insertion order.
 */
package com.welvinor.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class ValueMap
{
	private ConcurrentHashMap map;
	
	public ValueMap()
	{
		map = new ConcurrentHashMap();
	}
	
	public final void Add(String k, int i)
	{
		map.put(k, Integer.toString(i));
	}

	public final void Add(String k, String v)
	{
		// Null values are skipped because ConcurrentHashMap rejects them; a null key still throws.
		if(v != null)
			map.put(k, v);
	}

	public final String Get(String k)
	{
		// Null for a missing key.
		return (String)map.get(k);
	}

	public ArrayList getArray()
	{
		ArrayList list;

		list = new ArrayList();
		for(java.util.Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();

			// Neither key nor value is encoded here.
			list.add((new StringBuilder()).append((String)entry.getKey()).append("=").append((String)entry.getValue()).toString());
		}

		return list;
	}
	
	public ConcurrentHashMap getMap()
	{
		// Returns the live map, so changes made through it alter this ValueMap.
		return map;
	}

	public final String getURLEncodeString()
	{
		StringBuilder builder;

		builder = new StringBuilder();
		for (java.util.Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();

			// Only values are encoded, with the one-argument URLEncoder.encode, which uses the
			// platform default charset; keys go in raw.
			builder.append((String)entry.getKey()).append("=").append(URLEncoder.encode((String)entry.getValue()));
			builder.append('&');
		}

		int i = builder.length();
		// Removes the trailing '&'; an empty map gives an empty string.
		if (i > 0)
			builder.setLength(i - 1);
		return builder.toString();
    }

	public final UrlEncodedFormEntity getValues()
	{
		java.util.ArrayList arraylist;
		UrlEncodedFormEntity urlencodedformentity;
			
		arraylist = new ArrayList();
		for(java.util.Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
			arraylist.add(new BasicNameValuePair((String)entry.getKey(), (String)entry.getValue()));
		}

		try
		{
			urlencodedformentity = new UrlEncodedFormEntity(arraylist, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is a required charset in Java, so this wrap only satisfies the checked
			// exception.
			throw new RuntimeException(e);
		}
		urlencodedformentity.setContentEncoding("UTF-8");
			
		return urlencodedformentity;
    }

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();

		for(java.util.Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();

			try {
				// Values go in as strings, so "42" stays a JSON string.
				obj.put((String)entry.getKey(), entry.getValue());
			} catch (JSONException e) {} 
		}

		return obj;
	}
}
