/*
 * Maps a news item's JSON object onto public string fields and an int ctime; createArrayFromJson
 * applies the same mapping to every element of a JSONArray.
 */
package com.welvinor.slauncher.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News {
	public static enum Field {
		id, title, summary, photo,
		author, categories, game, content,
		ctime,
	}
	public String id;
	public String title;
	public String summary;
	public String photo;
	public String author;
	public String categories;
	public String game;
	public String content;
	public int ctime;

	public static News createFromJson(JSONObject json) {
		News news = new News();
		news.setFromJson(json);
		return news;
	}

	/**
	 * Returns null when given anything but a JSONArray, and an empty list for an empty array; a
	 * non-object element makes getJSONObject throw, rethrown as RuntimeException.
	 */
	public static ArrayList createArrayFromJson(Object json) {
		ArrayList result = null;
		try {
			if (json instanceof JSONArray) {
				JSONArray jar = (JSONArray) json;
				result = new ArrayList();
				for (int i = 0; i < jar.length(); i++) {
					JSONObject jobj = jar.getJSONObject(i);
					News d = new News();
					d.setFromJson(jobj);
					result.add(d);
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * Missing keys yield "" for the strings and 0 for ctime, since optString and optInt fall back
	 * to defaults rather than throwing.
	 */
	public void setFromJson(JSONObject json) {
		id = json.optString(Field.id.name());
		title = json.optString(Field.title.name());
		summary = json.optString(Field.summary.name());
		photo = json.optString(Field.photo.name());
		author = json.optString(Field.author.name());
		categories = json.optString(Field.categories.name());
		game = json.optString(Field.game.name());
		content = json.optString(Field.content.name());
		ctime = json.optInt(Field.ctime.name());
	}

}
