/*
 * Bound to the looper of the thread that constructs it. It appends the Friend list in a what=1
 * message to SuggestedFriendsFragment's adapter, then passes every message, that one included, to
 * MessageToaster.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

import com.welvinor.slauncher.data.Friend;

import java.util.ArrayList;

class SuggestedFriendsHandler extends Handler {
	final SuggestedFriendsFragment owner;

	SuggestedFriendsHandler(final SuggestedFriendsFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			ArrayList<Friend> entities = (ArrayList<Friend>) msg.obj;
			owner.adaptor.addAll(entities);
		}
		
		MessageToaster.showMessage(owner.getActivity(), msg);
	}
}
