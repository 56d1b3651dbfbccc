/*
 * Reports the result of a profile request through the handler of ProfileEditFragment. A success
 * sends what -2 with a success string id, a non-success code sends what -1 with the code and
 * message, and a transport failure sends what -1 with the error text. Unlike the list callbacks,
 * it has no loading state to end.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;

class ProfileCallback extends JsonResponseHandler {

   	final ProfileEditFragment owner;
	ProfileCallback(ProfileEditFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void onSuccess(DataResult result, String op) {
    	if (result.code == ErrorMap.SUCCESS.getCode())
    		owner.handler.sendMessage(owner.handler
    				.obtainMessage(-2, R.string.sgame_success, 0));
    	else owner.handler.sendMessage(owner.handler
    				.obtainMessage(-1, result.code, 0, result.message));
	}

	@Override
	public void onFailure(Error error, String response, String op) {
		owner.handler.sendMessage(owner.handler
				.obtainMessage(-1, error.toString()));
	}
    
}
