/*
 * Turns platform replies into messages for the owner's handler: what -1 for a failure or a
 * non-success code, 2 for a like, and 3 for anything else that succeeded.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;

/**
 * Replies to a like (the liked activity is the user data) and to a post on the wall.
 */
class WallCallback extends JsonResponseHandler {
	final WallFragment owner;

	WallCallback(WallFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(Error error, String response, String op) {
		owner.handler.sendMessage(owner.handler.obtainMessage(-1, error.toString()));
	}

	@Override
	public void onSuccess(DataResult result, String op) {
		// A reply can arrive and still carry an error code; arg1 then holds that code and obj the
		// server's message.
		if (result.code != ErrorMap.SUCCESS.getCode())
			owner.handler.sendMessage(owner.handler.obtainMessage(-1, result.code, 0, result.message));
		else if (op.equals("activity/like"))
			owner.handler.sendMessage(owner.handler.obtainMessage(2, mUserData));
		else
			owner.handler.sendMessage(owner.handler.obtainMessage(3));
	}
}
