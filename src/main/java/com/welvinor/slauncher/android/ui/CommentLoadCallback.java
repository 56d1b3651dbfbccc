/*
 * Receives a page of comments: on success it records the total, caches the users sent with the
 * page and posts the comment list as message 1, while failures post message -1. Both paths end by
 * calling finishLoading on the adapter.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.Logger;
import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.data.Comment;
import com.welvinor.slauncher.data.User;

import java.util.ArrayList;

class CommentLoadCallback extends JsonResponseHandler {
	CommentAdapter adapter;
	
	CommentLoadCallback(CommentAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onFailure(Error error, String response, String op) {
		if (error != null)
		{
			adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(-1, error.toString()));
		}
		
		adapter.finishLoading();
	}

	@Override
	public void onSuccess(DataResult dr, String op) {
		if (dr.code == ErrorMap.SUCCESS.getCode()) {
			Object objTotal = dr.jvalues.opt("total");
			
			if( objTotal != null )  {
				// The value is cast directly, so the JSON total must arrive as an Integer.
				adapter.mTotalCount = (Integer)objTotal;
			}
			
			// Users are cached before the comments are posted, so getView can find each author
			// when the rows appear.
			User.putCache(User.createArrayFromJson(dr.jvalues.opt("users")));
			Object objComments = dr.jvalues.opt("comments");
			
			if( objComments != null ) {										
				ArrayList<Comment> list = Comment.createArrayFromJson(objComments);				
				
				if( list != null ){	
					adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(1, list.size(), 0, list));
				}
			}

			Logger.debug("CommentAdapter", String.format("onSuccess %d", adapter.mTotalCount));
		} else {
			adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(-1, dr.code, 0, dr.message));
		}
		
		adapter.finishLoading();
	}
}
