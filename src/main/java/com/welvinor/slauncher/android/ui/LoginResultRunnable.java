/*
 * Runs on the UI thread after a completed Facebook login and reports its outcome, using the status
 * FacebookLoginRequestHandler derived from the result code.
 */
package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.widget.Toast;

class LoginResultRunnable implements Runnable {

	final FacebookLoginRequestHandler parent;
	private final int resultCode;
	private final String message;

	 LoginResultRunnable(FacebookLoginRequestHandler facebookLoginRequestHandler, int status,
				String message) {
		this.parent = facebookLoginRequestHandler;
		this.resultCode = status;
		this.message = message;
	}

	/**
	 * RESULT_OK is set before either branch, so it is returned for status 0 as well as 1.
	 */
	@Override
	public void run() {
		// Set result for the caller
    	this.parent.activity.setResult(Activity.RESULT_OK, null);

    	// A nonzero status shows an alert whose button finishes the activity; zero shows a toast
    	// and finishes at once.
    	if (this.resultCode != 0) {
    		this.parent.activity.showAlert("Th\u00c3\u00b4ng b\u00c3\u00a1o", this.message,
    				new ResultDialogClickListener(this));
    	}else {
    		Toast.makeText(this.parent.activity.context, this.message, Toast.LENGTH_LONG).show();
    		this.parent.activity.finish();
    	}
	}

}
