/*
 * Parses friend JSON into public fields, converting the string id to an int uid; getId and
 * toString turn that uid back into text, and createArrayFromJson applies the parse to every
 * element of a JSONArray.
 */
package com.welvinor.slauncher.data;

import com.welvinor.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friend {
	/**
	 * Each status constant is a different single bit above the low 16 bits: 0x10000, 0x20000 and
	 * 0x40000.
	 */
	public static final int STATUS_UNFRIEND = 0x20000;
	public static final int STATUS_INVITE = 0x10000;//da gui loi moi
	public static final int STATUS_SENDREQUEST = 0x40000;

	public static enum Field {
		id, displayname, username, avatar, status,
		friend_mutual, game_mutual, ngame_played,
	}
	public int uid;
	public String displayname;
	public String username;
	public String avatar;
	public int status;
	public int friend_mutual;
	public int game_mutual;
	public int ngame_played;
	
	public static Friend createFromJson(JSONObject json){
		Friend ret = new Friend();
		ret.setFromJson(json);
		return ret;
	}
	public String getId(){
		return Integer.toString(uid);
	}
	/**
	 * Returns null when given anything but a JSONArray; a non-object element makes getJSONObject
	 * throw, rethrown as RuntimeException.
	 */
	public static ArrayList createArrayFromJson(Object json){
		ArrayList result = null;
		try {
			if (json instanceof JSONArray ){
				JSONArray jar = (JSONArray) json;
				result = new ArrayList();
				for (int i = 0; i < jar.length(); i++) {
					JSONObject jobj = jar.getJSONObject(i);
					Friend d = new Friend();
					d.setFromJson(jobj);
					result.add(d);			
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
	
	public void setFromJson(JSONObject json){		
		String sval = json.optString(Field.id.name());
		// When StringUtils.isEmpty reports the id empty, uid is 0; otherwise a non-numeric id such
		// as "12a" makes Integer.parseInt throw NumberFormatException.
		if (StringUtils.isEmpty(sval)){
			uid = 0;			
		} else uid = Integer.parseInt(sval);
		
		displayname = json.optString(Field.displayname.name());
		username = json.optString(Field.username.name());
		avatar = json.optString(Field.avatar.name());
		
	
		friend_mutual = json.optInt(Field.friend_mutual.name());
		game_mutual = json.optInt(Field.game_mutual.name());
		status = json.optInt(Field.status.name());
	
		ngame_played = json.optInt(Field.ngame_played.name());
	}
	/**
	 * Joins username, displayname and uid with commas, e.g. "ann,Ann,42"; fields never set print
	 * as "null".
	 */
	public String toString(){
		return username+","+displayname+","+uid;
	}
}
