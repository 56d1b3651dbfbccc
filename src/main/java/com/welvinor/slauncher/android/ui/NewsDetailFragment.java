/*
 * Shows one news item chosen in the launcher's news list. It takes the "news" adapter from
 * StoreManager, reads the item at the adapter's current position, and renders an escaped header
 * with photo, title, author, time and summary. Stored content is sanitized and appended at once.
 * Otherwise the header is shown and details are requested through the adapter's api, with
 * NewsDetailCallback storing the content and ShowNewsRunnable re-rendering. Messages go to a
 * NewsDetailHandler.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.data.News;
import com.welvinor.slauncher.data.StoreManager;
import com.welvinor.util.StringUtils;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewsDetailFragment extends Fragment implements View.OnClickListener
{
	Activity  activity;
	/**
	 * The adapter's own item object, so content that the callback stores on it is reused by later
	 * visits without a new request.
	 */
	News      news;
	NewsAdapter newsAdapter;

	WebView webView;

	/**
	 * Header HTML kept so ShowNewsRunnable can append the fetched content to it.
	 */
	String html;
    /**
     * Static, so it is shared by all instances, and each onCreate replaces it with a handler for
     * the newest fragment.
     */
    static Handler handler;

	/**
	 * A null field becomes the text "null", and markup characters are escaped, so "<b>" becomes
	 * "&lt;b&gt;".
	 */
	private static String escape(Object value)
	{
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// REFRESH_REQUEST reloads news from the first page.
		switch (requestCode) 
		{
			case Sgame.REFRESH_REQUEST:
			{
				// Cleared before load(0) so the first page replaces the old items.
				newsAdapter.clear();
				
				newsAdapter.load(0);
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Handler for fragments, will be used for view-update 
		activity = getActivity();
        handler = new NewsDetailHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.sgame_news_detail, container, false);

	    // Requires that the "news" adapter was stored and its current position set before this
	    // page opens; a null lookup fails on the next line.
	    newsAdapter = (NewsAdapter) StoreManager.lookup("news");
	    
		int index = newsAdapter.getCurrentItemPosition();
		news = (News) newsAdapter.getItem(index);
			
		//get elements.
        this.webView = (WebView)vg.findViewById(R.id.webDetail);

        webView.getSettings().setBuiltInZoomControls(true);
        if (StringUtils.canHideZoomControls())
            webView.getSettings().setDisplayZoomControls(false);
        
        //load partial....
        this.html = String.format(Locale.US,
                "<img src=\"%s\" align=\"middle\" style=\"height:128px;\" /><br />" +
                        "<span id=\"title\" style=\"font-size:Large;font-weight:bold;\">%s</span> <br />" +
                        "<span id=\"time\" style=\"font-size:Medium;\">From:%s, Date:%s</span> <br />" +
                        "<span id=\"desc\" style=\"font-size:Medium;font-weight:bold;\">%s</span><br />",
                        escape(news.photo),
                        escape(news.title),
                        escape(news.author),
                        escape(StringUtils.formatDate(news.ctime, "yyyy-MM-dd HH:mm")),
                        escape(news.summary));
        
        // Content already on the item is rendered at once, filtered through Jsoup's relaxed
        // whitelist.
        if ( !StringUtils.isEmpty(news.content) ) //full web news at client-side.
        	webView.loadDataWithBaseURL("", this.html+Jsoup.clean(news.content, Whitelist.relaxed()), "text/html", "UTF-8", "");
        else
        {	webView.loadDataWithBaseURL("", this.html, "text/html", "UTF-8", "");
        	// The header stays visible until the callback stores the content and the runnable
        	// reloads the page.
        	newsAdapter.api.getNewsDetail(news.id, new NewsDetailCallback(this), false);
        }

		return vg;
	}
}
