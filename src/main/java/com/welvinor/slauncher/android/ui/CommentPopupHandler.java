/*
 * Every message goes to MessageToaster first. Message 1 then appends a loaded page, and message 3
 * puts a posted comment at the top and clears the input. Other codes stop there; after 1 or 3 the
 * comment count is raised to the adapter's size if that is larger, and the title is redrawn.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

import com.welvinor.slauncher.data.Comment;

import java.util.ArrayList;

class CommentPopupHandler 
	extends Handler 
{
	CommentPopup popup;
	
	CommentPopupHandler(CommentPopup popup)
	{
		this.popup = popup;
	}
	
    @Override
    public void handleMessage(Message msg) {
		MessageToaster.showMessage(popup.context, msg);

        switch (msg.what) {            			
	        case 1:
	        	popup.adapter.addAll((ArrayList<Comment>)msg.obj);
	        	break;
	        case 3:
	        	popup.activity.addComment((Comment)msg.obj); 	
	        	popup.adapter.insert((Comment)msg.obj, 0);
	        	
	        	popup.commentInput.setText("");    
	        	break;
        	default: 
        		return;               		  		 
        }
       
        if( popup.activity.ncomment < popup.adapter.getCount() )
        	popup.activity.ncomment = popup.adapter.getCount();
        
        String titleFmt = "%d likes, %d comments";
		popup.titleView.setText(String.format(titleFmt, popup.activity.nlike, popup.activity.ncomment));
    }		
}
