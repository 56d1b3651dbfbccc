/*
 * Passes each edit of the watched text to the filter of the fragment's adapter; the other two
 * callbacks do nothing.
 */
package com.welvinor.slauncher.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the loaded suggestions through the adapter's filter, since SuggestedFriendsAdapter.load
 * takes no options.
 */
class SuggestedFriendsTextWatcher implements TextWatcher {

	final SuggestedFriendsFragment fragment;

	SuggestedFriendsTextWatcher(SuggestedFriendsFragment suggestedFriendsFragment) {
		this.fragment = suggestedFriendsFragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The adapter is read at each edit and filtered by the whole text, not just the change.
		this.fragment.adaptor.getFilter().filter(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
