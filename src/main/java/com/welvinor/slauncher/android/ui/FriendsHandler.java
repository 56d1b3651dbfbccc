/*
 * Bound to the looper of the thread that constructs it. It appends the Friend list carried by a
 * what=1 message to FriendListFragment's adapter, then passes every message, that one included, to
 * MessageToaster.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

import com.welvinor.slauncher.data.Friend;

import java.util.ArrayList;

class FriendsHandler extends Handler {
	final FriendListFragment owner;

	FriendsHandler(final FriendListFragment owner) {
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
