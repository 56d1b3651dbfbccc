/*
 * Handles replies for SuggestedFriendsAdapter. A "friend/suggest" reply updates the total and
 * posts the parsed friends as what=1. Any other successful op posts what=-2 with the
 * request-success string resource. JSON errors and non-success codes post what=-1.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.data.Friend;

import java.util.ArrayList;

import org.json.JSONException;

class SuggestedFriendsCallback extends JsonResponseHandler {
	final SuggestedFriendsAdapter owner;

	SuggestedFriendsCallback(final SuggestedFriendsAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onFailure(com.welvinor.slauncher.android.lang.Error e, String response, String op) {
		owner.finishLoading();
		owner.mHandler.sendMessage(owner.mHandler.obtainMessage(-1, e.toString()));
	}

	@Override
	public void onSuccess(DataResult result, String op) {
		ArrayList<Friend> elements = null;

		if (result.code == ErrorMap.SUCCESS.getCode()) {
			try {
				// Any op other than the suggestion list is treated as a friend request reply.
				if (op.equals("friend/suggest")) {
					Object count = result.jvalues.opt("total");
					if (count != null) {
						// Only a reply that has "total" updates the count; otherwise the previous
						// value stays.
						owner.mTotalCount = (Integer)count;
					}
					elements = Friend.createArrayFromJson(result.jvalues.get("friends"));
					if (elements != null) {
						// what=1 carries the Friend list as obj with its size in arg1.
						owner.mHandler.sendMessage(owner.mHandler.obtainMessage(1, elements.size(), 0, elements));
					}
				}
				else {
					// what=-2 carries a string resource id in arg1 rather than text.
					owner.mHandler.sendMessage(owner.mHandler.obtainMessage(-2, R.string.sgame_request_success, 0));
				}
					
			} catch (JSONException e) {
				owner.mHandler.sendMessage(owner.mHandler.obtainMessage(-1, e.getMessage()));
			}
		}
		else {
			// A non-success code posts what=-1 with the code in arg1 and the server message as
			// obj.
			owner.mHandler.sendMessage(owner.mHandler.obtainMessage(-1, result.code, 0, result.message));
		}
		owner.finishLoading();
	}
}
