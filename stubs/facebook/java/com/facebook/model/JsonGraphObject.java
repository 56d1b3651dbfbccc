/*
 * Part of a stand-in for the Facebook Android SDK, not the SDK: the one implementation of
 * GraphObject and GraphUser, reading its properties from the JSON object.
 */
package com.facebook.model;

import org.json.JSONObject;

final class JsonGraphObject implements GraphUser {

	private final JSONObject json;

	JsonGraphObject(JSONObject json) {
		this.json = json;
	}

	@Override
	public JSONObject getInnerJSONObject() {
		return json;
	}

	@Override
	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}

	@Override
	public String getId() {
		return json.optString("id", null);
	}

	@Override
	public String getUsername() {
		return json.optString("username", null);
	}

	@Override
	public String getName() {
		return json.optString("name", null);
	}

	@Override
	public GraphObject getLocation() {
		JSONObject location = json.optJSONObject("location");
		return location == null ? null : new JsonGraphObject(location);
	}
}
