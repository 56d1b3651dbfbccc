/*
 * Tunnel strings take the shape name:({...}), and both toString overloads produce it; the Map
 * overload builds the object text by hand.
 */
package com.welvinor.slauncher.android.lang;

import com.welvinor.slauncher.data.TunnelTransmittable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Helpers for converting between JSON objects, maps and tunnel strings.
 */
public final class JsonObject {

	public static JSONObject createJson(Map params) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, ?> entry : (Set<Map.Entry<String, ?>>) params
				.entrySet()) {
			json.put(entry.getKey(), entry.getValue());
		}
		return json;
	}

	/**
	 * The copy is shallow: nested objects and arrays stay as JSON types inside the map.
	 */
	public static Map createMap(JSONObject jsonObject)
		throws JSONException {
		HashMap params = new HashMap();
		for (Iterator it = jsonObject.keys(); it.hasNext();) {
			String key = (String) it.next();
			params.put(key, jsonObject.get(key));
		}
		return params;
	}

	/**
	 * Returns whatever value the text starts with: a JSONObject, a JSONArray, a String, a Number,
	 * a Boolean or JSONObject.NULL.
	 */
	public static Object getJsonObject(String value) throws JSONException {
		return new JSONTokener(value).nextValue();
	}

	/**
	 * Values that implement TunnelTransmittable are embedded as their own tunnel text, and
	 * JSONArray values as raw JSON; anything else is quoted as a string, so the number 5 becomes
	 * "5". Keys must be Strings, and an empty map gives name:({}).
	 */
	public static String toString(String name, Map params) {
		String ret = name;
		int iter = 0;

		ret += ":({";
		for (Iterator i = params.entrySet().iterator(); i.hasNext(); iter++) {
			if (iter > 0) {
				ret += ",";
			}
			Map.Entry entry = (Map.Entry) i.next();
			ret += JSONObject.quote((String) entry.getKey());
			ret += ":";
			Object value = entry.getValue();

			if (value instanceof TunnelTransmittable) {
				ret += ((TunnelTransmittable) value).toJsonStringForTunnel();
			} else if (value instanceof JSONArray) {
				ret += value.toString();
			} else {
				ret += JSONObject.quote(value != null ? value.toString() : null);
			}
		}

		ret += "})";
		return ret;
	}

	public static String toString(String name, JSONObject jsonObject) {
		return name + ":(" + jsonObject.toString() + ")";
	}
}
