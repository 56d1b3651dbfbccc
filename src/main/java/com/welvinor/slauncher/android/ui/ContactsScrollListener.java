/*
 * Pauses the activity's avatar loader while the contacts list is flung and unpauses it for any
 * other scroll state, so both touch scrolling and idle resume it; onScroll does nothing.
 */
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
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) 
        	activity.avatarLoader.setPauseWork(true);
        else 
        	activity.avatarLoader.setPauseWork(false);
    }
}
