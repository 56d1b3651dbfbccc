/*
 * Image worker whose bitmap step hands the data, as a string, to the activity's loadPhoto along
 * with the stub id.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.welvinor.util.ImageWorker;

class ContactsImageLoader 
	extends ImageWorker 
{
	ContactsListActivity activity;
	
	ContactsImageLoader(ContactsListActivity activity, Context context, int targetSize)
	{
		super(context, targetSize);
		this.activity = activity;
	}
	
    @Override
    protected Bitmap processBitmap(Object data) {
        return activity.loadPhoto((String)data, getStubId());
    }
}
