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
	private ConcurrentHashMap Map;
	
	public ValueMap()
	{
		Map = new ConcurrentHashMap();
	}
	
	public final void Add(String k, int i)
	{
		// Stored as text, e.g. 7 becomes "7", so Get always returns a String.
		Map.put(k, Integer.toString(i));
	}

	public final void Add(String k, String v)
	{
		// ConcurrentHashMap rejects null values, so a null value is dropped and any earlier value
		// for that key stays.
		if(v != null)
			Map.put(k, v);
	}

	public final String Get(String k)
	{
		return (String)Map.get(k);
	}

	public ArrayList getArray()
	{
		ArrayList dmArray;

		dmArray = new ArrayList();
		for(java.util.Iterator iterator = Map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry Array = (java.util.Map.Entry)iterator.next();

			dmArray.add((new StringBuilder()).append((String)Array.getKey()).append("=").append((String)Array.getValue()).toString());
		}

		return dmArray;
	}
	
	public ConcurrentHashMap getMap()
	{
		// Returns the live map, so changes made through it show up here.
		return Map;
	}

	public final String getURLEncodeString()
	{
		StringBuilder Builder;

		Builder = new StringBuilder();
		for (java.util.Iterator iterator = Map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry Array = (java.util.Map.Entry) iterator.next();

			// Keys are written as they are. Only values are encoded, with the platform default
			// charset, e.g. "x y" becomes "x+y". The order follows the map's iteration, which is
			// not fixed.
			Builder.append((String)Array.getKey()).append("=").append(URLEncoder.encode((String)Array.getValue()));
			Builder.append('&');
		}

		int i = Builder.length();
		// Trims the trailing '&'. An empty map gives "".
		if (i > 0)
			Builder.setLength(i - 1);
		return Builder.toString();
    }

	public final UrlEncodedFormEntity getValues()
	{
		java.util.ArrayList arraylist;
		UrlEncodedFormEntity urlencodedformentity;
			
		arraylist = new ArrayList();
		for(java.util.Iterator iterator = Map.entrySet().iterator(); iterator.hasNext();)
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
			throw new RuntimeException(e);
		}
		urlencodedformentity.setContentEncoding("UTF-8");
			
		return urlencodedformentity;
    }

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();

		for(java.util.Iterator iterator = Map.entrySet().iterator(); iterator.hasNext();)
		{
			java.util.Map.Entry Array = (java.util.Map.Entry)iterator.next();

			try {
				obj.put((String)Array.getKey(), Array.getValue());
			} catch (JSONException e) {} 
		}

		return obj;
	}
}
