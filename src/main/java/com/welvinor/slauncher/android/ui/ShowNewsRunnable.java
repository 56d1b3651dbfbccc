/*
 * Re-renders NewsDetailFragment's web view on the UI thread, with the saved header followed by the
 * news content sanitized by Jsoup's relaxed whitelist. NewsDetailCallback posts it after storing
 * the content.
 */
package com.welvinor.slauncher.android.ui;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

class ShowNewsRunnable implements Runnable 
{
	final NewsDetailCallback callback;
	
	ShowNewsRunnable(NewsDetailCallback newsDetailCallback)
	{
		callback = newsDetailCallback;
	}

	public void run() 
	{
		String content = callback.fragment.news.content;
		// Null content renders the header alone; the header string is the one built in
		// onCreateView.
		callback.fragment.webView.loadDataWithBaseURL("", callback.fragment.html+(content == null ? "" : Jsoup.clean(content, Whitelist.relaxed())), "text/html", "UTF-8", "");	 
	}			
}
