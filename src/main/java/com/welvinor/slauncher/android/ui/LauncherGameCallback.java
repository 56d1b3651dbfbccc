/*
 * Receives game details requested by LauncherFragment. On success it copies only the links and
 * story into the fragment's current game, then posts what=2 so LauncherHandler re-binds the detail
 * area. Otherwise it posts what=-1 with the error code and description, using ErrorMap.FAILED when
 * no error was given.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.Logger;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.lang.SimpleAPIStatus;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;

class LauncherGameCallback implements Connection.IGetGameCallback
{
    final LauncherFragment fragment;

    LauncherGameCallback(LauncherFragment launcherFragment)
    {
        fragment = launcherFragment;
    }

    public void onComplete(SimpleAPIStatus status, Error error, Game game)
    {
    	Logger.debug(fragment.logTag, "mGame.story onComplete");
    	
        if (game != null)
        {
            // The fragment's game is updated in place rather than replaced, so the same object
            // held in Game's cache and Game.curGame gains the story too.
            fragment.game.links = game.links;
            fragment.game.story = game.story;

            fragment.handler.sendMessage(fragment.handler.obtainMessage(2, 0, 0, game));
        }
        else
        {
            if (error == null)
            {
                error = new Error(ErrorMap.FAILED);
            }

            fragment.handler.sendMessage(fragment.handler.obtainMessage(-1, error.getCode(), 0, error.getDescription()));
        }
    }
}
