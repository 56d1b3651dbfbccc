/*
 * A stand-in for the Facebook Android SDK's Session, not the SDK. There is no login screen:
 * opening signs in at once as the account that AccountGraph reads from its JSON file, with a
 * made-up access token, and the status callbacks are called before the open call returns.
 * There is no token cache; saveSession/restoreSession carry the token across a recreated
 * activity, and a restored token leaves the session in CREATED_TOKEN_LOADED.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static final String TOKEN_KEY = "com.facebook.Session.token";

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private String applicationId;
	private final List<String> permissions = new ArrayList<String>();

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new active session. Without login UI it could only open from a cached token, and
	 * there is none, so it is left unopened.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI) {
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	public static Session restoreSession(Context context, Object tokenCachingStrategy,
			StatusCallback callback, Bundle bundle) {
		if (bundle == null || !bundle.containsKey(TOKEN_KEY)) {
			return null;
		}
		Session session = new Session(context);
		session.accessToken = bundle.getString(TOKEN_KEY);
		if (session.accessToken != null) {
			session.state = SessionState.CREATED_TOKEN_LOADED;
		}
		if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString(TOKEN_KEY, session.accessToken);
		}
	}

	public final void openForRead(OpenRequest openRequest) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Cannot open a session that is " + state);
		}
		if (openRequest != null && openRequest.callback != null) {
			addCallback(openRequest.callback);
		}
		Exception error = null;
		try {
			JSONObject account = AccountGraph.account();
			applicationId = account.optString("app_id", null);
			JSONArray granted = account.optJSONArray("permissions");
			for (int i = 0; granted != null && i < granted.length(); i++) {
				permissions.add(granted.getString(i));
			}
			if (accessToken == null) {
				accessToken = "STUB-" + UUID.randomUUID();
			}
			state = SessionState.OPENED;
		} catch (Exception e) {
			error = new FacebookException("Cannot sign in: " + e);
			state = SessionState.CLOSED;
		}
		notifyCallbacks(error);
	}

	public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// No login screen is ever started, so no result belongs to the session.
		return false;
	}

	public final void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		state = SessionState.CLOSED;
		notifyCallbacks(null);
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public final SessionState getState() {
		return state;
	}

	public final String getAccessToken() {
		return isOpened() ? accessToken : null;
	}

	public final String getApplicationId() {
		return applicationId;
	}

	public final List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public final Bundle getAuthorizationBundle() {
		if (!isOpened()) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);
		return bundle;
	}

	public final void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void notifyCallbacks(Exception exception) {
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, exception);
		}
	}
}
