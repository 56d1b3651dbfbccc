/*
 * Shows an upload outcome on the fragment's screen: a long toast with the server message, then a
 * fixed status text in messageView chosen by whether the code is 0.
 */
package com.welvinor.slauncher.android.ui;

import android.widget.Toast;

import com.welvinor.network.DataResult;

class UploadResultRunnable implements Runnable {
    
	private final DataResult response;
	final AvatarUploadTask owner;
	
	UploadResultRunnable(AvatarUploadTask owner, 
			DataResult response) {
    	this.owner = owner;
        this.response = response;
    }
    
	/**
	 * Touches views, so it must run on the UI thread.
	 */
	@Override	
    public void run() {
    	Toast.makeText(owner.fragment.activity, response.message, Toast.LENGTH_LONG).show();
        if (response.code == 0)
        	owner.fragment.messageView.setText("T\u00e1\u00ba\u00a3i file l\u00c3\u00aan server th\u00c3\u00a0nh c\u00c3\u00b4ng");
        else owner.fragment.messageView.setText("T\u00e1\u00ba\u00a3i file l\u00c3\u00aan server l\u00e1\u00bb\u2014i");
    }
	
}
