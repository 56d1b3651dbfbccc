/*
 * Stores the Facebook user fetched by the login button on the activity, then has it refresh;
 * storing first lets updateFacebookUser see the new user.
 */
package com.welvinor.slauncher.android.ui;

import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

class FacebookUserInfoCallback implements LoginButton.UserInfoChangedCallback {

	final SLoginActivity activity;

	 FacebookUserInfoCallback(SLoginActivity loginActivity) {
		this.activity = loginActivity;
	}

	@Override
	public void onUserInfoFetched(GraphUser user) {
		this.activity.facebookUser = user;

		this.activity.updateFacebookUser();
	}

}
