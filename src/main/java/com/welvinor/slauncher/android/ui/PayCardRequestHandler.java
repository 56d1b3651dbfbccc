/*
 * Translates the card request's outcome into messages for PayCardFragment's static handler, which
 * MessageToaster turns into toasts.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;

class PayCardRequestHandler implements Connection.IRequestHandler {

	final PayCardFragment fragment;

	 PayCardRequestHandler(PayCardFragment sgamePayCardFragment) {
		this.fragment = sgamePayCardFragment;
	}

	@Override
	public void onComplete(DataResult result) {
		// Code 1 sends what -2 with the success string's resource id; any other code sends what -1
		// with the server message, shown as it is.
		if(result.code == 1){
			PayCardFragment.messageHandler.sendMessage(PayCardFragment.messageHandler.obtainMessage(-2, R.string.sgame_request_success, 0));
		}else{
			PayCardFragment.messageHandler.sendMessage(PayCardFragment.messageHandler.obtainMessage(-1, result.code, 0, result.message));
		}
	}

	@Override
	public void onError(Error errorCode, String errorMessage) {
		PayCardFragment.messageHandler.sendMessage(PayCardFragment.messageHandler.obtainMessage(-1, errorCode.getCode(), 0, errorCode.toString()));
	}

}
