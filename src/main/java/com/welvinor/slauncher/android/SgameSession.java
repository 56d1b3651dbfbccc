/*
 * Holds one signed-in session's user, server session id, current game and session data, and
 * reports login state from the user's uid.
 */
package com.welvinor.slauncher.android;

import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.SessionData;
import com.welvinor.slauncher.data.User;

import org.apache.http.client.CookieStore;

public final class SgameSession {

	private User user;
	private CookieStore cookieStore;
	private SessionData sessionData;
	private Game game = null;
	private String sessionId;

	/**
	 * Sets user and session id together under the lock and adds the user to User's cache, which
	 * setUser does not do.
	 */
	public final synchronized void Init(User user, String sessionId) {
		this.user = user;
		this.sessionId = sessionId;
		User.putCache(user);
	}

	public final CookieStore getCookieStore() {
		return cookieStore;
	}

	public final Game getGame() {
		return game;
	}

	public final SessionData getSessionData() {
		return sessionData;
	}

	public String getSessionId() {
		return sessionId;
	}

	public final User getUser() {
		return user;
	}

	/**
	 * A set user with uid 0 still counts as not logged in.
	 */
	public final synchronized boolean isLogin() {
		return user != null && user.uid != 0;
	}

	public final void setGame(Game game) {
		this.game = game;
	}

	public final void setSessionData(SessionData sessionData) {
		this.sessionData = sessionData;
	}

	public final void setUser(User user) {
		this.user = user;
	}

}
