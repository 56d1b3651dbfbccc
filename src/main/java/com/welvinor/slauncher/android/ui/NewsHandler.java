/*
 * Applies news-load results on the handler's thread. what 1 appends the page and ends loading.
 * Every message then goes to MessageToaster, which toasts for an empty page (arg1 0) or an error.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

import com.welvinor.slauncher.data.News;

import java.util.ArrayList;

class NewsHandler extends Handler {

	final NewsFragment fragment;

	 NewsHandler(NewsFragment newsFragment) {
		this.fragment = newsFragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// Add news from loading
		if (msg.what == 1) {
			this.fragment.adapter.addAll((ArrayList<News>)msg.obj);
			this.fragment.adapter.finishLoading();
		}
        
		MessageToaster.showMessage(this.fragment.getActivity(), msg);
	}
}
