/*
 * Popup window showing an activity's comments, with a header holding the title and close button
 * and a box for posting new ones. The constructor wires a CommentAdapter to a CommentPopupHandler
 * and either loads page 0 or reuses comments the activity already holds. Posting goes through the
 * platform API with PostCommentCallback, which reports back through the same handler. On dismiss
 * the loaded comments are kept on the activity and the stored activities list is refreshed.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Comment;
import com.welvinor.slauncher.data.StoreManager;
import com.welvinor.slauncher.data.UserActivity;

import java.util.ArrayList;

public class CommentPopup
	extends PopupWindow
	implements View.OnClickListener
{
	Context context;
	UserActivity activity;
	Handler handler;
	
	ListView listView;
	TextView titleView;
	Button closeButton;		
	EditText commentInput;
	Button postButton;
	/**
	 * Set while an addComment request is in flight and cleared by PostCommentCallback, so repeated
	 * taps send only one request.
	 */
	boolean posting;
	CommentAdapter adapter;
	JsonResponseHandler postCallback;
	
    public CommentPopup(View contentView, int width, int height, UserActivity activity) {
		super(contentView, width, height);						
		this.context = contentView.getContext();
		this.activity = activity;
			
		setContentView(contentView);	 
		setOutsideTouchable(true);
		setFocusable(true);
		setClippingEnabled(true);		
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sgame_frame_smoke));
									
		ViewGroup headerRoot = (ViewGroup)View.inflate(context, R.layout.sgame_comment_header, null);
		closeButton = (Button)headerRoot.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);		
		listView = (ListView)contentView.findViewById(R.id.listComments);	
		
		titleView = (TextView)headerRoot.findViewById(R.id.tvTitle);			
		// The header is added as the list's first row, so it scrolls with the comments.
		listView.addHeaderView(headerRoot);
		
		commentInput = (EditText)contentView.findViewById(R.id.txtComment);
		commentInput.setFocusableInTouchMode(true);
		
		postButton = (Button)contentView.findViewById(R.id.btnPost);	
		postButton.setOnClickListener(this);
		String titleFmt = "%d likes, %d comments";
		titleView.setText(String.format(titleFmt, this.activity.nlike, this.activity.ncomment));
		
        handler = new CommentPopupHandler(this);
		adapter = new CommentAdapter(context, Connection.getInstance(), handler); 		
		listView.setAdapter(adapter);
		Bundle loadOptions = new Bundle();
		loadOptions.putString("id", this.activity.id);
		adapter.setLoadOptions(loadOptions);		
		// Seeds the total with the activity's comment count until a loaded page reports its own
		// total.
		adapter.setTotalCount(this.activity.ncomment);
		
		if( this.activity.comments == null ) 
			adapter.load(0);		
		else			 
			adapter.addAll(this.activity.comments);
		
		listView.setOnScrollListener(adapter);   
		postCallback = new PostCommentCallback(this);
	}    
    
    @Override
    public void dismiss() {
    	// Loaded comments replace the activity's list only when it had none or the adapter now
    	// holds more; for example, 20 cached and 50 loaded stores the 50.
    	if( activity.comments == null || adapter.getCount() > activity.comments.size())   	
    		activity.comments = (ArrayList<Comment>)adapter.getItems();
    	
    	ActivityAdapter lastAdapter = (ActivityAdapter) StoreManager.lookup("activities");
    	
    	if( lastAdapter != null ) 
    		lastAdapter.notifyDataSetChanged();    	
    	
    	super.dismiss();    	
    }

    @Override
    public void onClick(View v) {
		if (v.getId() == R.id.btn_close)				
        	dismiss();
		else {
			String content = commentInput.getText().toString();
			
			// Empty input is ignored, but text made only of spaces is still sent.
			if( content.length() == 0 ) return;
			
			if( posting )  return;
			
			posting = true;			
			adapter.platformApi.addComment(content, activity.id, postCallback, false);
		}
	}             
}
