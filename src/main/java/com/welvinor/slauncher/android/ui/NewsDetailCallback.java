/*
 * Handles the getNewsDetail response for NewsDetailFragment. When the result has a "news" object,
 * its "content" string is stored on the fragment's news item, and ShowNewsRunnable reloads the web
 * view on the UI thread. A failure, or a missing "news" entry, posts what=-1 to the fragment's
 * handler.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;

import org.json.JSONObject;

class NewsDetailCallback extends JsonResponseHandler
{
	final NewsDetailFragment fragment;
	
	NewsDetailCallback(NewsDetailFragment newsDetailFragment)
	{
		fragment = newsDetailFragment;
	}

	@Override
	public void onFailure(Error error, String response, String op)
	{
		// Called when request fails
		fragment.handler.sendMessage(NewsDetailFragment.handler.obtainMessage(-1, error.toString()));
	}
	
	@Override
    public void onSuccess(DataResult d, String op) 
    {
		Object t = d.jvalues.opt("news");

        if (t!=null) 
        {
           // opt returns null when "content" is absent; ShowNewsRunnable then renders the header
           // alone.
           fragment.news.content = (String)(((JSONObject) t).opt("content"));	
           fragment.activity.runOnUiThread(new ShowNewsRunnable(this));		
        }
        else
        	fragment.handler.sendMessage(NewsDetailFragment.handler.obtainMessage(-1, d.code, 0, d.message));
    }	
}
