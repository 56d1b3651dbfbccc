/*
 * Pages news items into a list. load asks the platform API for one page of mPageSize items,
 * optionally filtered by a keyword taken from the load options. NewsLoadCallback turns the reply
 * into messages for the adapter's handler. getView renders each item in one of two layouts, picked
 * by the parent list's id.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.api.PlatformApi;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.News;
import com.welvinor.slauncher.data.PagingAdaptor;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.util.ImageLoader;

public class NewsAdapter extends PagingAdaptor implements View.OnClickListener  {
	PlatformApi api;
	JsonResponseHandler responseHandler;
	public ImageLoader imageLoader ;
	
	public NewsAdapter(Context context, Connection conn, Handler handler) {
		super(context, conn, handler);
		
		// Each request asks for 20 items, passed to PagingOption as the page size.
		this.mPageSize = 20;
		
		api = Connection.getPlatformApi();
		
		imageLoader = new ImageLoader(this.mContext.getApplicationContext());

		// One callback serves every load; its user data is replaced with each request's paging
		// info.
		responseHandler = new NewsLoadCallback(this);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		News news = (News) getItem(position);
		
		// Inside listNews only the title is shown; any other parent gets the item layout with
		// photo, title and summary.
		if (parent.getId() == R.id.listNews) {
			if (convertView == null) {
			    convertView = mInflater.inflate(R.layout.sgame_headnews_item, null);
			}			
			
			((TextView)convertView.findViewById(R.id.tvName)).setText(news.title);
		}else{
			if(convertView == null){
			    convertView = mInflater.inflate(R.layout.sgame_news_item, null);
			}
			
			ImageView iconView = (ImageView) convertView.findViewById(R.id.image);
			TextView titleView = (TextView) convertView.findViewById(R.id.tvName);
			TextView descriptionView = (TextView) convertView.findViewById(R.id.tvDescription);
	
			this.imageLoader.displayImage(news.photo, iconView);
			titleView.setText(news.title);
			
			descriptionView.setText(news.summary);
		}

		
		return convertView;
	}
	
	@Override
	public boolean load(int position) {
		// The base class decides whether a page may be loaded; no request is sent when it returns
		// false.
		boolean ok = super.load(position);

		if(ok){
			// Get search keyword
			PagingOption pagingInfo = new PagingOption(position, mPageSize);
			
			String keyword = null;
			
			if (mLoadOptions != null) {
				keyword = mLoadOptions.getString("keyword");
			}
	
			responseHandler.setUserData(pagingInfo);
			this.api.listNews(keyword, pagingInfo, responseHandler, false);
		}
		
		return ok;
	}

	@Override
	public void onClick(View view) {
	}
}
