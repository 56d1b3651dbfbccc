/*
 * Posts message 100 to the adapter's handler with the tapped view's id and the row position kept
 * in its tag.
 */
package com.welvinor.slauncher.android.ui;

import android.view.View;

class CommentClickListener
	implements View.OnClickListener 
{
	CommentAdapter adapter;
	
    CommentClickListener(CommentAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {		
		int position = (Integer) v.getTag();	
    	adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(100, v.getId(), position));
    }
}
