package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Routes adapter messages back to FriendsFragment on the UI thread.
 */
class FriendsFragmentHandler extends Handler {
	
	final FriendsFragment owner;
	
	FriendsFragmentHandler(FriendsFragment own) {
		owner = own;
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
