package com.welvinor.slauncher.android.ui;

import com.welvinor.slauncher.R;

class NavigateToWallRunnable implements Runnable {
	private final SgameHomeActivity activity;
	final UserLoadCallback owner;

	NavigateToWallRunnable(final UserLoadCallback owner, final SgameHomeActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void run() {
		// No uid is passed here, unlike the cached path in FriendListFragment, which passes one.
		activity.onSideNavigationItemClick(R.id.sgame_menu_friend_wall, null);
	}
}
