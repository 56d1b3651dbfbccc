/*
 * A stand-in for the Facebook Graph API behind the Facebook Android SDK, not the SDK or the API.
 * The signed-in account is read from a JSON file named by the system property
 * "facebook.account" (default stubs/facebook/account.json, relative to the working directory):
 * app_id, id, name, username, email, location, permissions, friends and apprequests (request id
 * -> message, from). Posts and sent app requests are kept in memory only.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountGraph {

	private static String loadedPath;
	private static JSONObject account;
	private static final Map<String, Bundle> posts = new HashMap<String, Bundle>();
	private static long lastId;

	private AccountGraph() {
	}

	static synchronized JSONObject account() throws Exception {
		String path = System.getProperty("facebook.account", "stubs/facebook/account.json");
		if (!path.equals(loadedPath)) {
			JSONObject loaded = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			if (!loaded.has("apprequests")) {
				loaded.put("apprequests", new JSONObject());
			}
			account = loaded;
			loadedPath = path;
			posts.clear();
		}
		return account;
	}

	static synchronized Response answer(Session session, String path, Bundle parameters, HttpMethod method) {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError(190, "Session is not open"));
		}
		try {
			JSONObject me = account();
			JSONObject requests = me.getJSONObject("apprequests");
			Bundle params = parameters == null ? new Bundle() : parameters;
			JSONObject body = null;
			if (method == HttpMethod.POST) {
				if ("me/feed".equals(path) || "me/photos".equals(path)) {
					String id = me.getString("id") + "_" + newId(requests);
					posts.put(id, new Bundle(params));
					body = new JSONObject().put("id", id);
				} else if ("me/apprequests".equals(path)) {
					body = sendRequest(me, requests, params);
				}
			} else if ("me".equals(path)) {
				body = new JSONObject(me, new String[] {"id", "name", "username", "email", "location"});
			} else if ("me/friends".equals(path)) {
				JSONArray friends = me.optJSONArray("friends");
				body = new JSONObject().put("data", new JSONArray(friends == null ? "[]" : friends.toString()));
			} else if (requests.has(path)) {
				body = new JSONObject(requests.getJSONObject(path).toString()).put("id", path);
			}
			if (body == null) {
				return new Response(null, new FacebookRequestError(100, "Unknown path: " + method + " " + path));
			}
			return new Response(GraphObject.Factory.create(body, GraphObject.class), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(1, e.toString()));
		}
	}

	// Records an app request from the account to the comma-separated ids in "to".
	private static JSONObject sendRequest(JSONObject me, JSONObject requests, Bundle params) throws Exception {
		JSONArray to = new JSONArray();
		String recipients = params.getString("to");
		if (recipients != null) {
			for (String recipient : recipients.split(",")) {
				if (recipient.trim().length() > 0) {
					to.put(recipient.trim());
				}
			}
		}
		String id = newId(requests);
		requests.put(id, new JSONObject()
				.put("message", params.getString("message"))
				.put("from", new JSONObject(me, new String[] {"id", "name"}))
				.put("to", to));
		return new JSONObject().put("request", id).put("to", to);
	}

	private static String newId(JSONObject requests) {
		String id;
		do {
			id = Long.toString(++lastId);
		} while (requests.has(id));
		return id;
	}
}
