/*
 * Reloads the news adapter from page 0 only when the typed text differs from the keyword stored in
 * its load options. An existing Bundle is updated in place, so its other options are kept.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.welvinor.Logger;

class NewsTextWatcher implements TextWatcher {

	final NewsFragment fragment;

	 NewsTextWatcher(NewsFragment newsFragment) {
		this.fragment = newsFragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			final String keyword = s.toString();

	    	Bundle loadOptions = this.fragment.adapter.getLoadOptions();
	    	// A Bundle without "keyword" gives null, which never equals the text, so the search
	    	// runs.
	    	final String prevKeyword = loadOptions != null ? loadOptions.getString("keyword") : "";

	    	// If keyword isn't changed -> don't do search
	    	if (keyword.equals(prevKeyword)) {
	    		return;
	    	}
			
			// Store the new search keyword
			if (loadOptions == null) {
				loadOptions = new Bundle();
			}
			loadOptions.putString("keyword", keyword);
			
			this.fragment.adapter.clear();
			this.fragment.adapter.setLoadOptions(loadOptions);

			this.fragment.adapter.load(0);
		} catch (Exception e) {
			Logger.error("NewsView", e.toString());
		}

	}

}
