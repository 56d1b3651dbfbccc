/*
 * A stand-in for the Facebook Android SDK's GraphObject, not the SDK: a graph answer backed by
 * its JSON object.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();

	Object getProperty(String propertyName);

	/**
	 * Wraps a JSON object as a GraphObject or a GraphUser.
	 */
	final class Factory {
		private Factory() {
		}

		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(new JsonGraphObject(json));
		}
	}
}
