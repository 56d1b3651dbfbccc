/*
 * Turns a raw HTTP response string into a DataResult and routes it: each outcome goes first to the
 * response filter, when one is set, and then to the subclass's onSuccess or onFailure hook. Empty
 * bodies, bodies that are not a JSON object, and JSON parse errors all end as PARSE_ERROR
 * failures, while thrown exceptions arrive through onError as EXCEPTION failures.
 */
package com.welvinor.slauncher.android.api;

import com.welvinor.Logger;
import com.welvinor.network.AsyncResponseHandler;
import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.lang.JsonObject;
import com.welvinor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends AsyncResponseHandler {
	private String TAG = "SgameJsonHttpResponseHandler";

	public JsonResponseHandler() {
	}
	public JsonResponseHandler(Object userData) {
		mUserData = userData;
	}

	/**
	 * Reads err_code and msg with opt getters, so a body without err_code reads as 0 and, after
	 * the swap below, becomes code 1; other codes such as 5 pass through unchanged. The whole
	 * object is kept in jvalues.
	 */
	public DataResult ParseResultData(JSONObject json) {
		DataResult ret = new DataResult();
		ret.code = json.optInt("err_code");
		ret.message = json.optString("msg");
		ret.jvalues = json;
		// the API's codes 0 and 1 are swapped into the local result codes
		if (ret.code == 0) {
			ret.code = 1;
		} else if (ret.code == 1) {
			ret.code = 0;
		}
		return ret;
	}

	public void onError(Throwable e, String response, String op) {
		com.welvinor.slauncher.android.lang.Error error = new com.welvinor.slauncher.android.lang.Error(
				ErrorMap.EXCEPTION, e);
		Logger.errorWithThrowable(TAG, "onFailure " + op + ":" + response, e);
		if (mResponseFilter != null) {
			mResponseFilter.filterError(error, response, op);
		}
		onFailure(error, response, op);
	}

	/**
	 * The default hooks do nothing; subclasses override the ones they need.
	 */
	@Override
	public void onFailure(Error error, String response,
			String op) {
	};

	@Override
	public void onSuccess(com.welvinor.network.DataResult result,
			String op) {
	}

	@Override
	public void onSuccess(String response, String op) {
		Logger.debug(TAG, "onSuccess " + op + ":" + response);
		try {
			if (StringUtils.isEmpty(response)) {
				com.welvinor.slauncher.android.lang.Error error = new com.welvinor.slauncher.android.lang.Error(
						ErrorMap.PARSE_ERROR.getCode(),
						"Unexpectedly received an object response");
				if (mResponseFilter != null) {
					mResponseFilter
							.filterError(error, response, op);
				}
				onFailure(error, response, op);
				return;
			}
			// The raw-string hook runs before parsing, so it sees every non-empty body, including
			// ones that later fail to parse.
			onSuccess(response);
			Object jsonObject = JsonObject.getJsonObject(response);
			// Anything that is not a JSONObject falls through to the parse error below.
			if ((jsonObject instanceof JSONObject)) {
				DataResult result = ParseResultData((JSONObject) jsonObject);
				if (mResponseFilter != null) {
					mResponseFilter.filterResult(result, op);
				}
				onSuccess(result, op);
				return;
			}
			com.welvinor.slauncher.android.lang.Error error = new com.welvinor.slauncher.android.lang.Error(
					ErrorMap.PARSE_ERROR.getCode(),
					"Unexpectedly received an object response");
			if (mResponseFilter != null) {
				mResponseFilter.filterError(error, response, op);
			}
			onFailure(error, response, op);
			return;
		} catch (JSONException e) {
			Logger.error(TAG, "fail to parse the response to JSON Object: "
					+ response);
			com.welvinor.slauncher.android.lang.Error error = new com.welvinor.slauncher.android.lang.Error(
					ErrorMap.PARSE_ERROR, e);
			if (mResponseFilter != null) {
				mResponseFilter.filterError(error, response, op);
			}
			onFailure(error, response, op);
		}
	}
}
