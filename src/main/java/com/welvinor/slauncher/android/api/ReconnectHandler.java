/*
 * Handles the login started by reLogin: failures are dropped, and a successful result copies
 * PlatformApi's current session to the linked ServerApi, if one is set.
 */
package com.welvinor.slauncher.android.api;

import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;

class ReconnectHandler extends JsonResponseHandler {
	final PlatformApi owner;

	ReconnectHandler(PlatformApi api) {
		owner = api;
	}

	@Override
	public void onFailure(Error error, String response,
			String op) {
	}

	@Override
	public final void onSuccess(com.welvinor.network.DataResult dataResult, String op) {
		if ((dataResult.code == ErrorMap.SUCCESS.getCode()) && owner.serverApi != null)
			owner.serverApi.setSession(owner.session);

	}
}
