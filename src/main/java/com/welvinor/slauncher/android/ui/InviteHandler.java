/*
 * Updates InviteFragment from its messages: what=101 puts the String in obj into the message
 * field, and any other what is passed to MessageToaster.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

class InviteHandler extends Handler {
	final InviteFragment owner;

	InviteHandler(final InviteFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			owner.messageField.setText((String)msg.obj);
			break;
		default:
			MessageToaster.showMessage(owner.getActivity(), msg);
			break;
		}
	}
}
