/*
 * Handler for NewsDetailFragment that only passes each message, such as the what=-1 errors from
 * NewsDetailCallback, to MessageToaster with the fragment's activity.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

class NewsDetailHandler extends Handler
{
	final NewsDetailFragment fragment;
	
	NewsDetailHandler(NewsDetailFragment newsDetailFragment)
	{
		fragment = newsDetailFragment;
	}
	
    public void handleMessage(Message message)
    {
        //notify view change
        MessageToaster.showMessage(fragment.getActivity(), message);
    }
}
