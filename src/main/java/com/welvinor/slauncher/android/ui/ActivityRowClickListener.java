/*
 * Turns a row click into message 100 on the adapter's mHandler.
 */
package com.welvinor.slauncher.android.ui;

import android.view.View;

class ActivityRowClickListener implements View.OnClickListener {

	final ActivityAdapter adapter;

	 ActivityRowClickListener(ActivityAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
        // arg1 carries the view id and obj the tag. A tag that is not an Integer throws
        // ClassCastException.
        adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(100, view.getId(),(Integer)view.getTag()));
	}
}
