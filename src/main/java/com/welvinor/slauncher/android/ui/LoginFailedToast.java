/*
 * Posted to the UI thread by FacebookLoginRequestHandler.onError; shows the sgame_LoginFailed
 * string as a long toast through the activity's context.
 */
package com.welvinor.slauncher.android.ui;

import android.widget.Toast;

import com.welvinor.slauncher.R;

class LoginFailedToast implements Runnable {

	final FacebookLoginRequestHandler parent;

	 LoginFailedToast(FacebookLoginRequestHandler facebookLoginRequestHandler) {
		this.parent = facebookLoginRequestHandler;
	}

	@Override
	public void run() {
		Toast.makeText(this.parent.activity.context, this.parent.activity.context.getString(R.string.sgame_LoginFailed), Toast.LENGTH_LONG).show();
	}
}
