/*
 * Parses a session's comma-separated permissions and its token from JSON and writes both to a
 * Parcel. createFromJson throws JSONException if either key is missing and leaves orgUser and
 * appId unset.
 */
package com.welvinor.slauncher.data;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionData {
	public JSONObject orgUser;
	public String appId;
	public String[] permissions;
	public String token;
	
    public static SessionData createFromJson(JSONObject json) throws JSONException {
    	SessionData data = new SessionData();
    	data.permissions = json.getString("permissions").split(",");
    	data.token = json.getString("token");
    	return data;
    }

    public void writeToParcel(Parcel out, int flags) {
    	out.writeStringArray(permissions);
    	out.writeString(token);
    }
}
