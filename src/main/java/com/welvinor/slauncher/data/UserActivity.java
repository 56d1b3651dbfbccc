/*
 * Builds activity records from JSON. createArrayFromJson accepts a string, which it converts
 * through JsonObject.getJsonObject, or a JSONArray, and fills one record per element. Both it and
 * createFromJson fill each record through setFromJson, which looks up keys by the names of the
 * Field constants. addComment then grows a record's comment list and keeps its count in step.
 */
package com.welvinor.slauncher.data;

import com.welvinor.slauncher.android.lang.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity {
	/**
	 * The constant names are the JSON keys read in setFromJson through name(), so renaming a
	 * constant changes the key that is looked up.
	 */
	public static enum Field {
		_id, from, to, type, content, nlike, ts, ncomment, liked, attachment
	}

	public String id;
	public String attachment;
	public String content;
	public int ncomment;
	public int nlike;
	public boolean liked;
	public int ts;
	public int type;
	public String userTo;
	public String userFrom;
	public ArrayList comments;

	public final static int ACTIVITY_MESSAGE = 1;
	public final static int ACTIVITY_PHOTO = 2;
	public final static int ACTIVITY_PLAYGAME = 6;

	/**
	 * Accepts a JSON string or an already parsed JSONArray; returns null when
	 * the input is not a JSON array.
	 */
	public static ArrayList createArrayFromJson(Object jsonArray) {
		ArrayList rs = null;
		if (jsonArray instanceof String) {
			try {
				// If this throws, jsonArray stays a String, fails the check below, and the method
				// returns null.
				jsonArray = JsonObject.getJsonObject((String) jsonArray);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
        if (jsonArray instanceof JSONArray) {
            JSONArray array = (JSONArray) jsonArray;
            rs = new ArrayList();
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    UserActivity ua = new UserActivity();
                    ua.setFromJson(obj);
                    rs.add(ua);
                }
            }
            catch (JSONException e) {
                // One element that is not an object aborts the whole list instead of being
                // skipped.
                throw new RuntimeException(e);
            }
        }
        return rs;

	}

    public static UserActivity createFromJson(JSONObject jsonObj) {
        UserActivity ua = new UserActivity();
           ua.setFromJson(jsonObj);
        return ua;
    }

	public int addComment(Comment comment) {
		if (comments == null)
			comments = new ArrayList();
		// The newest comment goes first. ncomment is reset to the list size, replacing any count
		// read from JSON: 5 from JSON becomes 1 after the first add to an empty list.
		comments.add(0, comment);
		ncomment = comments.size();
		return ncomment;
	}

	public void setFromJson(JSONObject obj) {
		if (obj == null) return;
		id = obj.optString(Field._id.name());
        if(id == null) {
            id = obj.optString("activity_id");
        }else if(id.equalsIgnoreCase("")){
            id = obj.optString("id");
        }
        userFrom = obj.optString(Field.from.name());
        userTo = obj.optString(Field.to.name());
        nlike = obj.optInt(Field.nlike.name());
        String liked = obj.optString(Field.liked.name());
        // "1" or "true", in any letter case, sets liked; any other value, including a missing key,
        // gives false.
        if (liked.equalsIgnoreCase("1") || liked.equalsIgnoreCase("true")) {
            this.liked = true;
        }else{
            this.liked = false;
        }
		// optInt gives 0 when a key is missing or its value is not a number.
		ncomment = obj.optInt(Field.ncomment.name());
		ts = obj.optInt(Field.ts.name());
		type = obj.optInt(Field.type.name());
		attachment = obj.optString(Field.attachment.name());
		content = obj.optString(Field.content.name());
	}

}
