package com.welvinor.slauncher.android.ui;

import android.widget.AbsListView;

class ContactsScrollListener
	implements AbsListView.OnScrollListener 
{
	ContactsListActivity activity;
	
	ContactsScrollListener(ContactsListActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onScroll(AbsListView lV, int f, int v, int t) {		
    }

    @Override
    public void onScrollStateChanged(AbsListView lV, int state) {
        // Image loading pauses only while the list flings, and resumes on idle or touch scrolling.
        if(state == AbsListView.OnScrollListener.SCROLL_STATE_FLING) 
        	activity.avatarLoader.setPauseWork(true);
        else 
        	activity.avatarLoader.setPauseWork(false);
    }
}
