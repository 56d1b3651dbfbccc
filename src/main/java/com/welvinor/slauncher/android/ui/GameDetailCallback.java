/*
 * Receives the Connection.GetGameDetail result for GameDetailFragment. On success it replaces the
 * fragment's game and reloads the web view on the UI thread through ShowStoryRunnable. It then
 * posts what=2 with the game, so GameDetailHandler can relabel the install button. On failure it
 * posts what=-1 with the error code and description.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.lang.SimpleAPIStatus;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;

class GameDetailCallback implements Connection.IGetGameCallback
{
	final GameDetailFragment fragment;
	
	GameDetailCallback(GameDetailFragment gdFragment)
	{
		fragment = gdFragment;
	}
	
    @Override
    public void onComplete(SimpleAPIStatus status, Error error, Game game) 
    {
        if (game != null) 
        {
        	// Set before the runnable is queued, because ShowStoryRunnable reads the story from
        	// fragment.game.
        	fragment.game = game;
        	fragment.activity.runOnUiThread(new ShowStoryRunnable(this)); //refresh web reader.
        	fragment.handler.sendMessage(fragment.handler.obtainMessage(2, 0, 0, fragment.game));
        } 
        else 
        {
            // A null game with no error is still reported as a failure, using ErrorMap.FAILED.
            if (error == null)
                error = new Error(ErrorMap.FAILED);
            
            fragment.handler.sendMessage(fragment.handler.obtainMessage(-1, error.getCode(),0, error.getDescription()));
        }
    }
}
