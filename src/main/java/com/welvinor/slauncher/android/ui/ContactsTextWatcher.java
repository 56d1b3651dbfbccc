package com.welvinor.slauncher.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Sets the contacts screen's query, which the name highlight reads, and filters the contacts
 * adapter, whose runQueryOnBackgroundThread queries the filter URI.
 */
class ContactsTextWatcher implements TextWatcher {

	final ContactsListActivity activity;

	ContactsTextWatcher(ContactsListActivity contactsListActivity) {
		this.activity = contactsListActivity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.query = s.toString();
		activity.adapter.getFilter().filter(activity.query);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
