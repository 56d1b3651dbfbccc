/*
 * Closes the login result alert and then finishes the login activity, reached through the
 * runnable's handler.
 */
package com.welvinor.slauncher.android.ui;

import android.content.DialogInterface;

class ResultDialogClickListener implements DialogInterface.OnClickListener {

	final LoginResultRunnable parent;

	 ResultDialogClickListener(LoginResultRunnable loginResultRunnable) {
		this.parent = loginResultRunnable;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int which) {
		dialog.cancel();
		this.parent.parent.activity.finish();
	}

}
