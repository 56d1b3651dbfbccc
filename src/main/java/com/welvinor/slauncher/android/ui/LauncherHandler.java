/*
 * Dispatches messages for LauncherFragment, whose game and news adapters share this handler. For
 * what=1 it tells the two lists apart by the type of the first element, appends the list to the
 * matching adapter and ends that adapter's loading. what=2 re-binds the selected game. Each
 * message then goes to MessageToaster.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.News;

import java.util.ArrayList;

class LauncherHandler extends Handler
{
	final LauncherFragment fragment;
	
	LauncherHandler(LauncherFragment launcherFragment)
	{
		fragment = launcherFragment;
	}

    public void handleMessage(Message message)
    {
    	if(message.what == 1)
    	{
    		ArrayList list = (ArrayList) message.obj;
    		// An empty list cannot be typed, so neither adapter is appended to nor marked
    		// finished.
    		if(list.size() > 0)
    		{
    			Object obj = list.get(0);
    			// Both adapters post what=1, so only the element type shows which one the page
    			// belongs to.
    			if(obj instanceof Game) 
    			{
    				fragment.gamesAdapter.addAll(list);
    			  	fragment.gamesAdapter.finishLoading();
    			}
    			else if(obj instanceof News)
    			{
    			  	fragment.newsAdapter.addAll(list);
    			   	fragment.newsAdapter.finishLoading();
    			}
    		}
    	}
    	else if(message.what == 2)
    	{
    		fragment.bindGame(); //re-bind
    	}
    	
        MessageToaster.showMessage(fragment.getActivity(), message);
    }   
}
