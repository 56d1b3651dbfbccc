/*
 * Handles the reply to posting a comment. It always clears the popup's posting flag. On success it
 * builds a Comment from the text still in the input box, the current time and the current user,
 * adds fields from the reply, and posts it as message 3; errors post message -1.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Comment;

import java.util.Date;

import org.json.JSONObject;

class PostCommentCallback extends JsonResponseHandler {
	CommentPopup popup;
	
	PostCommentCallback(CommentPopup popup) {
		this.popup = popup;
	}
	
	@Override
	public void onFailure(Error error, String response, String op) {
		popup.posting = false;
		popup.handler.sendMessage(popup.handler.obtainMessage(-1, error.toString()));
	}

	@Override
	public void onSuccess(DataResult dr, String op) {
		popup.posting = false;
		if (dr.code == ErrorMap.SUCCESS.getCode()) {
			String content = popup.commentInput.getText().toString();
			
			Comment comment = new Comment();					
			// Milliseconds are divided by 1000 to give seconds since the epoch.
			comment.ts = (int)(new Date().getTime()/1000);
			comment.userFrom = Integer.toString(Connection.getCurrentUser().uid);
			comment.content = content;
			comment.setFromJson((JSONObject) dr.jvalues.opt("comments"));			
			
			popup.handler.sendMessage(popup.handler.obtainMessage(3, comment));
		} else {
			popup.handler.sendMessage(popup.handler.obtainMessage(-1, dr.code, 0, dr.message));
		}
	}
}
