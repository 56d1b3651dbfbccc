/*
 * A stand-in for the Facebook Android SDK's WebDialog, not the SDK. No web page is shown: show()
 * sends the app request as a "me/apprequests" POST to the stand-in graph, and the listener
 * gets "request" (the new request id) and "to[0]", "to[1]", ... (the ids given to setTo,
 * comma-separated) in a task posted on the main looper, or a FacebookException.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		new Request(session, "me/apprequests", parameters, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (listener == null) {
					return;
				}
				if (response.getError() != null) {
					listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
					return;
				}
				JSONObject result = response.getGraphObject().getInnerJSONObject();
				Bundle values = new Bundle();
				values.putString("request", result.optString("request"));
				JSONArray to = result.optJSONArray("to");
				for (int i = 0; to != null && i < to.length(); i++) {
					values.putString("to[" + i + "]", to.optString(i));
				}
				listener.onComplete(values, null);
			}
		}).executeAsync();
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public RequestsDialogBuilder setMessage(String message) {
			parameters.putString("message", message);
			return this;
		}

		public RequestsDialogBuilder setTo(String to) {
			parameters.putString("to", to);
			return this;
		}

		public RequestsDialogBuilder setTitle(String title) {
			parameters.putString("title", title);
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}
}
