/*
 * Handles listGames responses for a GameAdapter. On a success code it reads the optional "total"
 * into the adapter's total count, parses the "games" array, caches the games, and posts what=1
 * with the list and its size. The adapter's handler then appends them and ends loading. Failures,
 * non-success codes and JSON errors post what=-1 with a message and end loading here.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.data.Game;

import java.util.ArrayList;

import org.json.JSONException;

class GameListCallback extends JsonResponseHandler
{
    final GameAdapter adapter;

    GameListCallback(GameAdapter gameAdapter)
    {
        adapter = gameAdapter;
    }

    @Override
    public void onFailure(Error error, String response, String op)
    {
        // Called when request fails
        adapter.finishLoading();
        // Loading is ended before the error is posted, so the adapter can accept a new load.
        adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(-1, error.toString()));
    }

    @Override
    public void onSuccess(DataResult d, String op)
    {
        // Called when request succeeds
        if (d.code == ErrorMap.SUCCESS.getCode())
        {
            try{
                Object obj = null;

                // opt returns null when "total" is absent, which leaves the previous count
                // unchanged.
                Object t = d.jvalues.opt("total");
                if (t != null)
                    adapter.mTotalCount = (Integer)t;

                // get throws JSONException when "games" is missing; that is handled by the catch
                // below.
                obj = d.jvalues.get("games");
                ArrayList<Game> gameList = Game.createArrayFromJson(obj);
                // When parsing yields null, nothing is posted and loading is not ended in this
                // branch.
                if (gameList != null)
                {
                    Game.putCache(gameList);

                    // arg1 carries the page size; for example, 20 games post what=1 with arg1 20.
                    adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(
                            1, gameList.size(), 0, gameList));
                }
            }catch(JSONException e){
                adapter.finishLoading();
                adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(-1, e.getMessage()));
            }
        }
        else
        {
            //notify error
            adapter.mHandler.sendMessage(adapter.mHandler.obtainMessage(-1, d.code, 0, d.message));
            adapter.finishLoading();
        }
    }
}
