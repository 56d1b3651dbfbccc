package com.welvinor.slauncher.android.ui;

import android.view.View;

class MenuClickListener implements View.OnClickListener {

	final ActivityAdapter activity;

	 MenuClickListener(ActivityAdapter activityAdaptor) {
		this.activity = activityAdaptor;
	}

	@Override
	public void onClick(View view) {
        activity.mHandler.sendMessage(activity.mHandler.obtainMessage(100, view.getId(),(Integer)view.getTag()));
	}
}
