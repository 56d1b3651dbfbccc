/*
 * Re-renders GameDetailFragment's web view on the UI thread, joining the saved header HTML with
 * the game's story cleaned by Jsoup's relaxed whitelist. GameDetailCallback runs it after
 * replacing the fragment's game.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.Logger;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

// refresh read-area.
class ShowStoryRunnable implements Runnable 
{
	final GameDetailCallback callback;
	
	ShowStoryRunnable(GameDetailCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void run() 
	{
		Logger.debug("GameView", "runOnUiThread");

		// The story comes from the replaced game, while html still holds the header built from the
		// cached game; a null story leaves the header alone.
		String story = callback.fragment.game.story;
		callback.fragment.webView.loadDataWithBaseURL("",
				callback.fragment.html + (story == null ? "" : Jsoup.clean(story, Whitelist.relaxed())),
				"text/html", "UTF-8", "");
	}
}
