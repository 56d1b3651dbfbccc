/*
 * Runs after every edit, so each keystroke clears the fragment's adapter and starts a new load of
 * page 0.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reloads the friends list with the search box's text as the "keyword" load option.
 */
class FriendsTextWatcher implements TextWatcher {

	final FriendListFragment fragment;

	FriendsTextWatcher(FriendListFragment friendsFragment) {
		this.fragment = friendsFragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A fresh Bundle replaces any earlier load options. Clearing the box still sends a
		// "keyword" entry.
		Bundle loadOptions = new Bundle();
		loadOptions.putString("keyword", s.toString());
		this.fragment.adaptor.clear();
		this.fragment.adaptor.setLoadOptions(loadOptions);
		this.fragment.adaptor.load(0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
