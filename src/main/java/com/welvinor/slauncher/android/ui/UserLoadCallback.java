/*
 * Completes a friend tap whose user was not cached. When the profile request finishes, the
 * returned user is cached and made User.mCurUser, and then the wall navigation is posted to the
 * activity's UI thread.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.slauncher.android.lang.SimpleAPIStatus;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;

class UserLoadCallback implements Connection.IGetUserCallback {
	private final SgameHomeActivity activity;
	final FriendListFragment owner;

	UserLoadCallback(final FriendListFragment owner, final SgameHomeActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onComplete(SimpleAPIStatus status, com.welvinor.slauncher.android.lang.Error error, User result) {
		User.putCache(result);
		User.mCurUser = result;
		// runOnUiThread makes the navigation run on the UI thread, whatever thread onComplete is
		// called on.
		activity.runOnUiThread(new NavigateToWallRunnable(this, activity));
	}

}
