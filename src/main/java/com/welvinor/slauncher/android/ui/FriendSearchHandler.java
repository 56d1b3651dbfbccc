/*
 * Bound to the looper of the thread that constructs it. It appends the list in a what=1 message to
 * FriendSearchFragment's adapter, then passes every message, that one included, to MessageToaster.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class FriendSearchHandler extends Handler {
	final FriendSearchFragment owner;

	FriendSearchHandler(final FriendSearchFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			ArrayList entities = (ArrayList) msg.obj;
			owner.adaptor.addAll(entities);
		}
		
		MessageToaster.showMessage(owner.getActivity(), msg);
	}
}
