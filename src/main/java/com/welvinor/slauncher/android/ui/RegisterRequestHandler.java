package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;

class RegisterRequestHandler implements Connection.IRequestHandler {

	final SLoginActivity activity;

	 RegisterRequestHandler(SLoginActivity loginActivity) {
		this.activity = loginActivity;
	}

	@Override
	public void onComplete(DataResult result) {
		this.activity.loginState = SLoginActivity.LoginState.loginSucces;
	}

	@Override
	public void onError(Error errorCode, String errorMessage) {
		this.activity.loginState = SLoginActivity.LoginState.loginFailed;
		if(errorCode != null)
		    this.activity.errorMessage = errorCode.toString();
	}

}
