/*
 * Turns user search replies into handler messages for UserSearchAdapter and ends its loading
 * state. A "user/search" success stores total and sends the parsed users as what 1 with the count
 * in arg1. Any other successful op sends what -2 with a success string id. JSON errors, error
 * codes and failures all become what -1.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.data.User;

import java.util.ArrayList;

import org.json.JSONException;

class UserSearchCallback extends JsonResponseHandler {

	final UserSearchAdapter owner;
	UserSearchCallback(UserSearchAdapter adapter) {
		owner = adapter;
	}
	
	@Override
	public void onSuccess(DataResult result, String op) {
		if (result.code == ErrorMap.SUCCESS.getCode()) {
			try {
				if (op.equals("user/search")) {
					Object obj = result.jvalues.opt("total");
					if (obj != null)
						owner.mTotalCount = (Integer)obj;
					// A missing users key throws here and is reported as what -1.
					obj = result.jvalues.get("users");
					ArrayList<User> list = User.createArrayFromJson(obj);
					if (list != null)
						owner.mHandler.sendMessage(owner.mHandler
								.obtainMessage(1, list.size(), 0, list));
				} else {
					owner.mHandler.sendMessage(owner.mHandler
				    		.obtainMessage(-2, R.string.sgame_request_success, 0));					
				}
			} catch (JSONException e) {
				owner.mHandler.sendMessage(owner.mHandler.obtainMessage(-1, e.getMessage()));
			}
		} else {
			owner.mHandler.sendMessage(owner.mHandler
	    				.obtainMessage(-1, result.code, 0, result.message));
		}
		// Every success-side path ends loading, so paging can go on.
		owner.finishLoading();

	}

	@Override
	public void onFailure(Error error, String response, String op) {
		owner.finishLoading();
		owner.mHandler.sendMessage(owner.mHandler
				.obtainMessage(-1, error.toString()));
	}
    
}
