/*
 * Turns the reply to an activity-list request into messages on the owning ActivityAdapter's
 * handler, and both callbacks end by calling the adapter's finishLoading. A successful reply fills
 * the User and Game caches from the same payload and then posts the parsed activities. Transport
 * failures, JSON errors and non-success codes post what=-1 messages instead.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.User;
import com.welvinor.slauncher.data.UserActivity;

import java.util.ArrayList;

import org.json.JSONException;

class ActivityListCallback extends JsonResponseHandler {
	final ActivityAdapter owner;

	ActivityListCallback(final ActivityAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onFailure(com.welvinor.slauncher.android.lang.Error e, String response, String op) {
		if (e != null) {
			owner.mHandler.sendMessage(owner.mHandler.obtainMessage(-1, e.toString()));
		}
		owner.finishLoading();
	}

	@Override
	public void onSuccess(DataResult result, String op) {
		ArrayList<UserActivity> elements = null;

		if (result.code == ErrorMap.SUCCESS.getCode()) {
			try {
				Object count = result.jvalues.opt("total");
				if (count != null) {
					owner.mTotalCount = (Integer)count;
				}
				// Users and games in this payload go into their caches before the activities are
				// posted to the handler.
				User.putCache(User.createArrayFromJson(result.jvalues.get("users")));
				Game.putCache(Game.createArrayFromJson(result.jvalues.get("games")));
				
				elements = UserActivity.createArrayFromJson(result.jvalues.get("activities"));
				if (elements != null) {
					// what=1 carries the parsed list as obj with its size in arg1; for example, 20
					// activities give arg1=20.
					owner.mHandler.sendMessage(owner.mHandler.obtainMessage(1, elements.size(), 0, elements));
				}
			} catch (JSONException e) {
				owner.mHandler.sendMessage(owner.mHandler.obtainMessage(-1, e.getMessage()));
			}
		}
		else {
			// An empty page sets the total to the number of items the adapter already holds; for
			// example, 40 items loaded gives mTotalCount 40.
			if (result.code == ErrorMap.RESULT_EMPTY.getCode()) {
				owner.mTotalCount = owner.getTotalSize();
			}
			// Every non-success code, RESULT_EMPTY included, posts what=-1 with the code in arg1
			// and the server message as obj.
			owner.mHandler.sendMessage(owner.mHandler.obtainMessage(-1, result.code, 0, result.message));
		}
		owner.finishLoading();
	}
}
