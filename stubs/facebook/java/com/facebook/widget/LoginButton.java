/*
 * A stand-in for the Facebook Android SDK's LoginButton, not the SDK: a plain Button (its clicks
 * are left to the listener the activity sets) that follows the active session and, each time it
 * is open, fetches "me" for the UserInfoChangedCallback; a closed session gives null.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;
	private Session trackedSession;
	private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionChanged(session);
		}
	};

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
		trackActiveSession();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		trackActiveSession();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (trackedSession != null) {
			trackedSession.removeCallback(statusCallback);
			trackedSession = null;
		}
	}

	// The click listener may have set up and opened a new active session.
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		trackActiveSession();
		return handled;
	}

	private void trackActiveSession() {
		Session session = Session.getActiveSession();
		if (session == trackedSession) {
			return;
		}
		if (trackedSession != null) {
			trackedSession.removeCallback(statusCallback);
		}
		trackedSession = session;
		if (session != null) {
			session.addCallback(statusCallback);
			if (session.isOpened()) {
				onSessionChanged(session);
			}
		}
	}

	private void onSessionChanged(final Session session) {
		if (session.isOpened()) {
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (userInfoChangedCallback != null && session == Session.getActiveSession()) {
						userInfoChangedCallback.onUserInfoFetched(user);
					}
				}
			}).executeAsync();
		} else if (session.isClosed() && userInfoChangedCallback != null) {
			userInfoChangedCallback.onUserInfoFetched(null);
		}
	}
}
