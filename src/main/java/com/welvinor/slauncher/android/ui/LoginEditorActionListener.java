/*
 * Starts login from the keyboard: the custom login action or IME_NULL, which a plain Enter key
 * sends, calls gotoLogin and returns true to consume the event; other actions return false so
 * default handling runs.
 */
package com.welvinor.slauncher.android.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welvinor.slauncher.R;

class LoginEditorActionListener implements TextView.OnEditorActionListener {

	final SLoginActivity activity;

	 LoginEditorActionListener(SLoginActivity loginActivity) {
		this.activity = loginActivity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
			this.activity.gotoLogin();
			
			return true;
		}
		
		return false;
	}

}
