/*
 * Reports an avatar upload reply through the handler of the task's fragment, using the message
 * shape of the other callbacks. A success sends what -2 with a success string id; otherwise it
 * sends what -1 with either the code and message or the failure text.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;

class UploadCallback extends JsonResponseHandler {
    
	/**
	 * Reached only for its fragment, whose handler receives every message.
	 */
	final AvatarUploadTask owner;
	
	UploadCallback(AvatarUploadTask owner) {
		this.owner = owner;
	}
	
    @Override
    public void onSuccess(DataResult res, String op) {

    	if (res.code == ErrorMap.SUCCESS.getCode())
    		owner.fragment.handler.sendMessage(owner.fragment.handler
    				.obtainMessage(-2, R.string.sgame_success, 0));
    	else 
    		owner.fragment.handler.sendMessage(owner.fragment.handler
    				.obtainMessage(-1, res.code, 0, res.message));
    }

	@Override
	public void onFailure(Error error, String response, String op) {
		owner.fragment.handler.sendMessage(owner.fragment.handler
				.obtainMessage(-1, error.toString()));
	}
    
}
