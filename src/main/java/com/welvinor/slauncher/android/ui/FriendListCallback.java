/*
 * Turns friend-list responses into messages on the adapter's handler and then ends the adapter's
 * loading state. A successful "friend" response stores total as the adapter's total count and
 * parses the friends into a list. That list is sent as what 1 with its size in arg1; a null list
 * sends what -2 with a success string id instead. Non-success codes, JSON errors and failures all
 * send what -1 with text.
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

class FriendListCallback extends JsonResponseHandler {

	final FriendAdapter owner;
	FriendListCallback(FriendAdapter adapter) {
		owner = adapter;
	}
	
	@Override
	public void onSuccess(DataResult result, String op) {
		if (result.code == ErrorMap.SUCCESS.getCode()) {
			try {
				if (op.equals("friend")) {
					// total is optional; when it is present it must be an Integer for the cast to
					// succeed.
					Object obj = result.jvalues.opt("total");
					if (obj != null)
						owner.mTotalCount = (Integer)obj;
					// get throws JSONException when friends is missing, and that is reported below
					// as what -1.
					obj = result.jvalues.get("friends");
					ArrayList<Friend> list = Friend.createArrayFromJson(obj);
					if (list != null)
						owner.mHandler.sendMessage(owner.mHandler
								.obtainMessage(1, list.size(), 0, list));
					else owner.mHandler.sendMessage(owner.mHandler
				    				.obtainMessage(-2, R.string.sgame_request_success, 0));
				}
				
			} catch (JSONException e) {
				owner.mHandler.sendMessage(owner.mHandler.obtainMessage(-1, e.getMessage()));
			}
		} else {
			owner.mHandler.sendMessage(owner.mHandler
    				.obtainMessage(-1, result.code, 0, result.message));
		}
		// Runs after every success path, including error codes and other ops, so the adapter
		// leaves its loading state.
		owner.finishLoading();

	}

	@Override
	public void onFailure(Error error, String response, String op) {
		// A failure also ends loading before the error is reported.
		owner.finishLoading();
		owner.mHandler.sendMessage(owner.mHandler
				.obtainMessage(-1, error.toString()));
	}
    
}
