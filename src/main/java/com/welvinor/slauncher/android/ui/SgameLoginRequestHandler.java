/*
 * Posts nothing to the UI and shows no message; it only writes loginState and errorMessage on the
 * activity for other code to read.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;

/**
 * Moves the login screen's loginState on when a login or registration request ends.
 */
class SgameLoginRequestHandler implements Connection.IRequestHandler {

	final SLoginActivity activity;

	 SgameLoginRequestHandler(SLoginActivity loginActivity) {
		this.activity = loginActivity;
	}

	@Override
	public void onComplete(DataResult result) {
		// Marks success for any completed reply, whatever result.code holds.
		this.activity.loginState = SLoginActivity.LoginState.loginSucces;
	}

	@Override
	public void onError(Error err, String response) {
		this.activity.loginState = SLoginActivity.LoginState.loginFailed;
		// A null error leaves the earlier errorMessage in place.
		if(err != null)
		    this.activity.errorMessage = err.toString();
	}

}
