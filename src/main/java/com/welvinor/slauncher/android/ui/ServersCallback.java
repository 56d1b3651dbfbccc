/*
 * Fills in the server list of LauncherFragment's current game from a getServerList response. On a
 * success code with a "count" value, it creates a new list and adds count pairs built from the
 * keys "name0"/"id0", "name1"/"id1" and so on. Failures are ignored, so servers stays null and a
 * later selection requests the list again.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.AsyncResponseHandler;
import com.welvinor.network.DataResult;
import com.welvinor.network.Pair;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;

import java.util.ArrayList;

class ServersCallback extends AsyncResponseHandler
{
	final LauncherFragment fragment;
	
	ServersCallback(LauncherFragment launcherFragment)
	{
		fragment = launcherFragment;
	}
	
	@Override
    public final void onFailure(Error error, String result, String tag)
    {
    }

    @Override
    public final void onSuccess(DataResult d, String tag)
    {
        if (d.code == ErrorMap.SUCCESS.getCode())
		{
			String tt = d.values.Get("count");
			if ( tt != null )
			{
				// A non-numeric count makes parseInt throw NumberFormatException. A count of "2"
				// reads name0/id0 and name1/id1 into two pairs.
				int count = Integer.parseInt(tt);
				// The list is assigned to whichever game the fragment holds when the reply
				// arrives.
				fragment.game.servers = new ArrayList<Pair>();
				
				for (int i = 0; i < count; i++)
				{
					fragment.game.servers.add(new Pair(d.values.Get("name" + Integer.toString(i)), d.values.Get("id" + Integer.toString(i))));
				}
			}
		}
    }
}
