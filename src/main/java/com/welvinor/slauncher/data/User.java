/*
 * Represents a user record read from and written to JSON. It has a static cache keyed by the uid
 * as a decimal string and a static current-user slot. As setId, setCash and setFromJson fill
 * fields, they OR FIELD_ bits into mask to record which parts are populated; no code clears a bit.
 * The Field constant names serve as the JSON keys and as the names that fieldsToJsonArray emits.
 */
package com.welvinor.slauncher.data;

import com.welvinor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

	/**
	 * Distinct powers of two, so they can be ORed together in mask.
	 */
	public static final int	FIELD_UID		= 0x01;

	public static final int	FIELD_CASH		= 0x02;

	public static final int	FIELD_INFO		= 0x04;

	public static User		mCurUser		= null;

	public static enum Field {
		id, uid, displayname, username, avatar, slogan, dob, email, phone, sex
	};

	public static MemoryMap	userCache		= new MemoryMap();

	public int				uid				= 0;

	public String			username		= "";

	public String			displayname		= "";

	public String			avatar			= "";

	public String			slogan			= "";

	public int				dob				= 0;

	public String			email			= "";

	public int				cash			= 0;

	public String			phone;

	public int				sex;

	protected int			mask			= 0;

	public static void clearCache() {
		userCache.clear();
	}

	public static ArrayList createArrayFromJson(Object json) {
		// Returns null, not an empty list, when json is not a JSONArray. An element that is not an
		// object makes the JSONException rethrow wrapped in a RuntimeException.
		ArrayList list = null;
		try {
			if (json instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray) json;
				list = new ArrayList();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					User user = new User();
					user.setFromJson(item);
					list.add(user);
				}
			}
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	public static User createFromFriend(Friend friend) {
		// Copies only uid, avatar, displayname and username; the other fields keep their defaults
		// and mask stays 0.
		User user = new User();
		user.uid = friend.uid;
		user.avatar = friend.avatar;
		user.displayname = friend.displayname;
		user.username = friend.username;
		return user;
	}

	public static User createFromJson(JSONObject json_user) {
		User new_user = new User();
		new_user.setFromJson(json_user);
		return new_user;
	}

	public static JSONArray fieldsToJsonArray(Field[] fields) {
		JSONArray json_array = new JSONArray();
		// A null field list falls back to uid, username, displayname and avatar.
		if (fields == null)
			fields = new Field[] { Field.uid, Field.username,
									Field.displayname, Field.avatar };
		for (Field field : fields) {
			json_array.put(field.name());
		}
		return json_array;
	}

	public User() {
	}

	public static void putCache(User user) {
		if (user != null)
			userCache.put(Integer.toString(user.uid), user);
	}

	public static void putCache(List users) {
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				// Every element must be a User, or this cast throws ClassCastException.
				User user = (User) users.get(i);
				userCache.put(Integer.toString(user.uid), user);
			}
		}
	}

	public int getFieldMask() {
		return mask;
	}

	public String getId() {
		return Integer.toString(uid);
	}

	public void setCash(int newCash) {
		cash = newCash;
		mask |= User.FIELD_CASH;
	}

	public int setFieldMask(int newMask) {
		mask |= newMask;
		return mask;
	}

	public void setFromJson(JSONObject json_user) {

		// Missing keys yield 0 or empty strings through optInt and optString. sex and cash are not
		// read here.
		uid = json_user.optInt(User.Field.uid.name());
		displayname = json_user.optString(User.Field.displayname.name());
		// Falls back to the display_name key when StringUtils.isEmpty reports displayname empty.
		if (StringUtils.isEmpty(displayname))
			displayname = json_user.optString("display_name");
		username = json_user.optString(User.Field.username.name());
		avatar = json_user.optString(User.Field.avatar.name());
		email = json_user.optString(User.Field.email.name());
		phone = json_user.optString(User.Field.phone.name());
		dob = json_user.optInt(User.Field.dob.name());
		slogan = json_user.optString(User.Field.slogan.name());
		mask |= User.FIELD_INFO;
	}

	public void setId(int newId) {
		uid = newId;
		mask |= User.FIELD_UID;
	}

	public JSONObject toJson() {
		JSONObject json_object = new JSONObject();
		try {
			// cash and sex are not written.
			json_object.put(User.Field.uid.name(), uid);
			json_object.put(User.Field.username.name(), username);
			json_object.put(User.Field.displayname.name(), displayname);
			json_object.put(User.Field.avatar.name(), avatar);
			json_object.put(User.Field.slogan.name(), slogan);
			json_object.put(User.Field.email.name(), email);
			json_object.put(User.Field.phone.name(), phone);
			json_object.put(User.Field.dob.name(), dob);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return json_object;
	}

	@Override
	public String toString() {
		// Locale.US keeps the %d output of uid in ASCII digits whatever the device locale.
		return String.format(Locale.US,
								"uid:%d, username:%s, displayname:%s, email:%s, phone:%s, avatar:%s, slogan:%s",
								uid, username, displayname, email, phone,
								avatar, slogan);
	}
}
