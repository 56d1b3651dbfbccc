package com.welvinor.slauncher.android.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;
import com.welvinor.slauncher.android.Sgame;

/**
 * Base of the Facebook screens. openSession opens the active session when it is not open yet
 * (a missing or closed one is replaced by a new session) and then calls onSessionOpened. A
 * session that fails to open finishes the screen with Sgame.RESULT_FAILED.
 */
abstract class FBActivity extends Activity implements Session.StatusCallback {

	void openSession() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			onSessionOpened();
			return;
		}
		if (session == null || session.isClosed()) {
			session = new Session(this);
			Session.setActiveSession(session);
		}
		session.openForRead(new Session.OpenRequest(this).setCallback(this));
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (session.isOpened() || session.isClosed()) {
			session.removeCallback(this);
			if (session.isOpened()) {
				onSessionOpened();
			} else {
				finishWith(Sgame.RESULT_FAILED, null);
			}
		}
	}

	void onSessionOpened() {
	}

	void finishWith(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}
}
