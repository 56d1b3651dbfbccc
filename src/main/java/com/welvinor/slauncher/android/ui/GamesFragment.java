/*
 * Full-screen game list. onCreate makes a GamesHandler and reuses an adapter stored under "games"
 * in StoreManager, pointing it at this handler. onCreateView creates, stores and starts loading a
 * new adapter only when none was stored, then binds it to the ListView as adapter and scroll
 * listener. Tapping a row caches the game, records its id as Game.curGameId, and asks
 * SgameHomeActivity to show the game detail page, which reads that id. A refresh result clears the
 * adapter and reloads from the first page.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.StoreManager;

@SuppressLint("HandlerLeak")
public class GamesFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener 
{
    ListView        listView;
    GameAdapter     adapter;
    Handler			handler;
       
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// REFRESH_REQUEST reloads the list from the first page.
		switch (requestCode) 
		{
			case Sgame.REFRESH_REQUEST:
			{
				// Cleared first so the reloaded first page replaces the old rows instead of being
				// appended after them.
				adapter.clear();
				
				adapter.load(0);
			}
		}
	}
	
	@Override
    public void onAttach(Activity activity)
	{
	    super.onAttach(activity);
	}
	
	@Override
	public void onClick(View v) 
	{
		
	}
			

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Handler for fragments, will be used for view-update 
        handler = new GamesHandler(this);
		
		// Adapter for GameList
        adapter = (GameAdapter) StoreManager.lookup("games");
        // A stored adapter may still point at another fragment's handler; retargeting sends its
        // page results to this fragment.
        if(adapter!=null)
        	adapter.setHandler(handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.sgame_games, container, false);

        // bind View and model
        listView    = (ListView) vg.findViewById(R.id.lvGames);
		
		// Adapter for ListView
        if (adapter == null) 
		{
            adapter = new GameAdapter(getActivity(), Connection.getInstance(), handler);
            // Stored before loading so any fragment that later looks up "games" reuses this
            // instance and its rows.
            StoreManager.add("games", adapter);
            
            adapter.load(0);
        }
        //attach adapter to the list
		listView.setAdapter(adapter);
        // The adapter also receives the list's scroll events.
        listView.setOnScrollListener(adapter);
        listView.setOnItemClickListener(this);
        
		return vg;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
	{
        //go to detail view.
		Game curGame = (Game)adapter.getItem(position);
        // GameDetailFragment looks the game up by Game.curGameId in this cache, so both are set
        // before navigating; the cast below requires the host activity to be SgameHomeActivity.
        Game.gameCache.put(curGame.id, curGame);
        Game.curGameId = curGame.id;

		((SgameHomeActivity)(getActivity())).onSideNavigationItemClick(R.id.sgame_menu_game_detail, "");
	}
}
