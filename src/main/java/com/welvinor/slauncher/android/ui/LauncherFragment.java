/*
 * Main launcher page, with a game list, a news list and a detail area for the selected game. Both
 * adapters are reused from StoreManager ("games", "news"), or created, stored and loaded the first
 * time, and all point at one LauncherHandler. That handler appends pages and re-binds the detail
 * area. Selecting a game stores it in Game's static cache and current-game fields and binds it.
 * When they are missing, it also requests the game's server list and story, and the callbacks
 * write into that same Game object. Selecting a news item records its position and asks
 * SgameHomeActivity to open the news detail page.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvinor.Logger;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.api.ServerApi;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.News;
import com.welvinor.slauncher.data.StoreManager;
import com.welvinor.util.ImageLoader;
import com.welvinor.util.StringUtils;

import org.jsoup.Jsoup;

/**
 * Fragment - the major page for v-SGame Launcher
 * it consists of 2 list views and a detail area for the selected game;
 */
public class LauncherFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    ListView gamesList;
    ListView newsList;

    FragmentActivity activity;

    Button installButton;

    GameAdapter gamesAdapter;
    NewsAdapter newsAdapter;

    TextView contentView, titleView;

    Handler handler;
    ImageLoader imageLoader;
    /**
     * Currently selected game; also kept in Game.curGame so a recreated view restores it.
     */
    Game game;

    /**
     * Also read by LauncherGameCallback for its debug output.
     */
    protected String logTag = "LauncherView";

    /**
     * Returns 1 when a game was bound and 0 when the area was cleared. The story is parsed as HTML
     * and only its text is kept for the TextView, so "<p>Hi <b>all</b></p>" shows as "Hi all".
     */
    int bindGame()
    {
        int i = 0;
        if (game == null)
        {
            titleView.setText("");
            contentView.setText("");
            installButton.setText("Install");
        }
        else
        {
            String html = Jsoup.parse(game.story).text();

            titleView.setText(game.name);
            contentView.setText(game.desc + "\n" + html);
            // The scrolling movement method keeps the previous offset, so the text is scrolled
            // back to the top for each new game.
            contentView.scrollTo(0, 0);
            
            installButton.setText(game.installable(activity) ? "Install" : "Play");

            i = 1;
        }

        return i;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            default:
                break;
            // REFRESH_REQUEST reloads games from the first page and drops the selection, both here
            // and in Game.curGame.
            case Sgame.REFRESH_REQUEST:
                // Only acts when an adapter exists; otherwise the refresh is ignored.
                if (gamesAdapter != null)
                {
                    gamesAdapter.clear();
                    gamesAdapter.load(0);
                    // Game.curGame is cleared too, or onCreateView would restore the dropped
                    // selection from it.
                    Game.curGame = null;
                    game = null;
                    bindGame();
                }
        }
    }

    public void onClick(View view)
    {
        int id = view.getId();
        
        // A press with no selected game does nothing.
        if (id == R.id.btnStart && game != null)
        {
        	game.openLink(getActivity());
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        imageLoader = new ImageLoader(activity);
        handler = new LauncherHandler(this);
        // Reused adapters are retargeted at this fragment's handler, since both adapters post
        // their page messages to it.
        gamesAdapter = (GameAdapter)StoreManager.lookup("games");
        if (gamesAdapter != null)
        {
           //reuse the stored adapter and point it at this fragment's handler.
            gamesAdapter.setHandler(handler);
        }
        
        newsAdapter = (NewsAdapter) StoreManager.lookup("news");
        if(newsAdapter != null){
        	newsAdapter.setHandler(handler);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       	ViewGroup fView = (ViewGroup) inflater.inflate(R.layout.sgame_launcher, container, false);
        
        gamesList = (ListView)fView.findViewById(R.id.listGames);
        newsList = (ListView)fView.findViewById(R.id.listNews);
        contentView = (TextView)fView.findViewById(R.id.txtGameContent);
        titleView = (TextView)fView.findViewById(R.id.txtGameTitle);
        installButton = (Button)fView.findViewById(R.id.btnStart);
        installButton.setOnClickListener(this);
        contentView.setMovementMethod(new ScrollingMovementMethod());

        // An adapter is created here only when none was stored; this relies on handler already
        // having been made in onCreate.
        if (gamesAdapter == null)
        {
            gamesAdapter = new GameAdapter(getActivity(), Connection.getInstance(), handler);
            //create store for fragment, for transient storage.
            StoreManager.add("games", gamesAdapter);
            gamesAdapter.load(0);
        }

        gamesList.setAdapter(gamesAdapter);
        gamesList.setOnScrollListener(gamesAdapter);
        gamesList.setOnItemClickListener(this);
        // The selection is restored from the static field, with no network request.
        game = Game.curGame; //no traffic.
        
        if (newsAdapter == null)
        {
           	newsAdapter = new NewsAdapter(getActivity(), Connection.getInstance(), handler);
           	StoreManager.add("news",newsAdapter);
           	newsAdapter.load(0);
        }

      	newsList.setOnScrollListener(newsAdapter);
      	newsList.setAdapter(newsAdapter);
      	newsList.setOnItemClickListener(this);

        // Bound after game is restored, so the detail area shows the remembered selection or empty
        // fields.
        bindGame();

        return fView;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {   
        // Both lists share this listener, so the parent's id decides which list was tapped.
        if (parent.getId() == R.id.listGames)
        {
        	Logger.debug(logTag, "listGames");
        	
            game = (Game)gamesAdapter.getItem(position);
            // The same object goes into the cache and Game.curGame, so details that the callbacks
            // copy into it are visible through both.
            Game.gameCache.put(game.id, game);
            Game.curGameId = game.id;
            Game.curGame = game;

            // Binds at once with what is known; a missing story shows as empty text until
            // LauncherGameCallback posts what=2.
            bindGame();

            ServerApi  pApi = Connection.getPaymentApi();
            // servers is null until ServersCallback fills it in, so the list is requested once per
            // game object, and only when the payment API is available.
            if ( pApi!=null && game.servers == null )
            {
            	Logger.debug(logTag, "mGame.servers");
            	pApi.getServerList(game.gameid, new ServersCallback(this), false);
            }

            // The story is fetched only when empty; LauncherGameCallback copies it in and triggers
            // a re-bind.
            if ( StringUtils.isEmpty(game.story) )
            {
            	Logger.debug(logTag, "mGame.story");
                Connection.GetGameDetail(game.id, new LauncherGameCallback(this));
            }
        }
        else if (parent.getId() == R.id.listNews)
        {
        	News news = (News)newsAdapter.getItem(position);
        	Logger.debug("News", news.title);
        
        	// NewsDetailFragment reads this position from the stored adapter, so it is set before
        	// navigating.
        	newsAdapter.setCurrentItemPosition(position);
        	((SgameHomeActivity)(getActivity())).onSideNavigationItemClick(R.id.sgame_menu_news_detail, "");
		}
    }
}
