package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Routes adapter messages back to FriendRequestsFragment on the UI thread.
 */
class FriendRequestsHandler extends Handler {
	
	final FriendRequestsFragment owner;
	
	FriendRequestsHandler(FriendRequestsFragment owner) {
		this.owner = owner;
	}
	
    @Override
    public void handleMessage(Message msg) {
        // 1: a page of items was loaded
        if (msg.what == 1)
        	owner.adapter.addAll((ArrayList)msg.obj);
    	// Every message, including loaded pages, is also passed to MessageToaster.
    	MessageToaster.showMessage(owner.getActivity(), msg);
    }
}
