/*
 * Maps a comment's JSON object onto public fields; createArrayFromJson applies the same mapping to
 * each element of a JSONArray.
 */
package com.welvinor.slauncher.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	public static enum Field {
		id, from, content, nlike, ts,
	}
	public String id;	
	public String userFrom;
	public String content;
	public int nlike;
	public int ts;	
	
	public static Comment createFromJson(JSONObject json){
		Comment ret = new Comment();
		ret.setFromJson(json);
		return ret;
	}
	/**
	 * Returns null, not an empty list, when the argument is not a JSONArray; an element that is
	 * not an object makes getJSONObject throw, rethrown unchecked.
	 */
	public static ArrayList createArrayFromJson(Object array){
		ArrayList result = null;
		try {
			if (array instanceof JSONArray ){
				JSONArray jar = (JSONArray) array;
				result = new ArrayList();
				for (int i = 0; i < jar.length(); i++) {
					JSONObject json = jar.getJSONObject(i);
					Comment d = new Comment();
					d.setFromJson(json);
					result.add(d);			
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
	
	
	/**
	 * Missing keys give "" for the strings and 0 for nlike and ts, since the opt methods fall back
	 * to defaults rather than throwing.
	 */
	public void setFromJson(JSONObject obj){		
		id = obj.optString(Field.id.name());
		userFrom = obj.optString(Field.from.name());
		content = obj.optString(Field.content.name());
		nlike = obj.optInt(Field.nlike.name());
		ts = obj.optInt(Field.ts.name());
	}

}
