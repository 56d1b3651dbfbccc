/*
 * Receives messages for GamesFragment. what=1 carries a page of games, which is appended to the
 * fragment's adapter before loading is marked finished. Every message, of any kind, is then passed
 * to MessageToaster.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class GamesHandler extends Handler
{
	final GamesFragment fragment;
	
	GamesHandler(GamesFragment gamesFragment)
	{
		fragment = gamesFragment;
	}

	@Override
    public void handleMessage(Message message){

        switch (message.what)
        {
            case 1:
                // The raw cast assumes obj is the game list that GameListCallback posts with
                // what=1.
                fragment.adapter.addAll((ArrayList) message.obj);
                fragment.adapter.finishLoading();
    			break;
            default:
                break;
        }
		
        //notify view change
        MessageToaster.showMessage(fragment.getActivity(), message);
    }
}
