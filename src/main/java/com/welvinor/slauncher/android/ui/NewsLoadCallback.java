/*
 * Converts the platform API's news reply into handler messages for NewsAdapter: a page goes out as
 * what 1 with its size in arg1, and failures go out as what -1 carrying error text.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.data.News;

import java.util.ArrayList;

import org.json.JSONException;

class NewsLoadCallback extends JsonResponseHandler {

	final NewsAdapter adapter;

	NewsLoadCallback(NewsAdapter newsAdapter) {
		this.adapter = newsAdapter;
	}

	@Override
	public void onFailure (Error error, String response, String op) {
	    // Loading ends here for failures; for a page it ends in NewsHandler after the items are
	    // added.
	    adapter.finishLoading();
	    adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(-1, error.toString()));
	}
	
	@Override
	public void onSuccess(DataResult resultData, String op) {
		if (resultData.code == ErrorMap.SUCCESS.getCode()) {
			try {
		    	//Get total count
		    	Object totalCountObj = resultData.jvalues.opt("total");
		    	if (totalCountObj != null) {
		    		// The total is optional; when present it must be an Integer or the cast
		    		// throws.
		    		adapter.mTotalCount = (Integer)totalCountObj;
		    	}
		    	
		    	//Get news in paging
				Object obj = resultData.jvalues.get("news");

				ArrayList<News> objs = News.createArrayFromJson(obj);
	    		
				if (objs != null) {
					//Send message to update UI
				    adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(1, objs.size(), 0, objs));
				}
		    } catch (JSONException e) {
		    	adapter.finishLoading();
		    	adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(-1, e.getMessage()));
		    }
		} else {
			// arg1 carries the server code, but MessageToaster shows only the message in obj.
			adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(-1, resultData.code, 0, resultData.message));
		    adapter.finishLoading();
		}
	}
}
