/*
 * Converts replies for the request list and for the accept and decline actions into handler
 * messages, then ends loading. A "friend" reply updates the total count and sends the parsed list
 * as what 1. Any other successful op sends what -2 with a success string id. Non-success codes
 * send what -1 with the code and message, and failures send what -1 with the error text.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.data.Friend;

import java.util.ArrayList;

import org.json.JSONException;

class FriendRequestCallback extends JsonResponseHandler {
	
	final FriendRequestAdapter owner;
	FriendRequestCallback(FriendRequestAdapter adapter) {
		owner = adapter;
	}
	
	@Override
	public void onSuccess(DataResult result, String op) {
		if (result.code == ErrorMap.SUCCESS.getCode()) {
			try {
				if (op.equals("friend")) {
					Object obj = result.jvalues.opt("total");
					if (obj != null)
						owner.mTotalCount = (Integer)obj;
					obj = result.jvalues.get("friends");
					ArrayList<Friend> list = Friend.createArrayFromJson(obj);
					// When the parsed list is null, no message is sent and only finishLoading
					// follows.
					if (list != null)
						owner.mHandler.sendMessage(owner.mHandler
								.obtainMessage(1, list.size(), 0, list));
				} else {
					owner.mHandler.sendMessage(owner.mHandler
				    		.obtainMessage(-2, R.string.sgame_request_success, 0));					
				}
			} catch (JSONException e) {}
		} else {
			owner.mHandler.sendMessage(owner.mHandler
	    				.obtainMessage(-1, result.code, 0, result.message));
		}
		// Reached on every success-side path, including a caught JSON error.
		owner.finishLoading();

	}

	@Override
	public void onFailure(Error error, String response, String op) {
		owner.finishLoading();
		owner.mHandler.sendMessage(owner.mHandler
				.obtainMessage(-1, error.toString()));
	}
    
}
