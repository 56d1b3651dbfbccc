/*
 * Holds a Facebook user's id and names, filled either from JSON or from a GraphUser.
 */
package com.welvinor.slauncher.data;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class FacebookUser extends User{
	public String location;
	
	public String facebookId;
	
	@Override
	public void setFromJson(JSONObject json){
		facebookId = json.optString("id");
		username = json.optString("userName");
		displayname = json.optString("name");
	}
	
	
	public boolean update(GraphUser user){
		// A null user clears the id and names and reports false; other inherited fields keep their
		// values.
		if (user==null){
			facebookId= null;
			username = displayname = null;
			return false;
		}
		
		facebookId = user.getId();
		username = user.getUsername();
		displayname = user.getName();
		user.getLocation();
		// Any sex value other than exactly "male", including an absent one, becomes 1.
		sex = "male".equals(user.getProperty("sex"))?0:1;
		return true;
	}
	
}
