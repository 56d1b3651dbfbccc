/*
 * Stands in as the callback for a connect request and replays the pending call once connect
 * answers, passing failures to the caller's handler.
 */
package com.welvinor.slauncher.android.api;

import com.welvinor.network.ValueMap;
import com.welvinor.slauncher.android.lang.Error;

class RetryHandler extends JsonResponseHandler {
	private final String op;
	private final ValueMap params;
	private final JsonResponseHandler callback;
	final PlatformApi owner;

	RetryHandler(PlatformApi api, String op,
			ValueMap requestParams, JsonResponseHandler responseHandler) {
		owner = api;
		this.op = op;
		this.params = requestParams;
		this.callback = responseHandler;
	}

	@Override
	public void onFailure(Error error, String response,
			String op) {
		callback.onFailure(error, response, op);
	}

	@Override
	public final void onSuccess(
			com.welvinor.network.DataResult dataResult, String op) {
		// Posts directly instead of through sendRequest, and this.op is the saved call, not the
		// connect op passed in.
		owner.post(this.op, params, callback, true);
	}
}
