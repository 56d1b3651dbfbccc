/*
 * Backs the game list views: it extends a paging adaptor, inflates one row per game showing its
 * icon and name, and fetches pages from the platform API. load(skip) first asks the superclass
 * whether a load may start. It then passes the paging window and any "orderby"/"keyword" options
 * to listGames, using one shared GameListCallback. That callback posts each page to the adapter's
 * handler, which appends the rows and calls finishLoading. Clicking a view whose tag is a Game
 * shows its name in a toast and opens its link.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.api.PlatformApi;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.PagingAdaptor;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.util.ImageLoader;

/**
 * Model(М) & Adapter :
 *    - 1. 装载 游戏列表 和 数据
 *    - 2. 提供 Controller(C)执行 回调
 */
public class GameAdapter extends PagingAdaptor implements View.OnClickListener
{
    /**
     * Taken from Connection once at construction; every later load calls through this instance.
     */
    PlatformApi platformApi = null;

    public ImageLoader imageLoader;

    /**
     * One callback instance serves every page request, and load overwrites its user data with the
     * newest paging option each time.
     */
    JsonResponseHandler callback = null;

    public GameAdapter(Context context, Connection cnn, Handler handler)
    {
        super(context, cnn, handler);

        platformApi = Connection.getPlatformApi();

        // Built from the application context rather than the activity context passed in.
        imageLoader = new ImageLoader(mContext.getApplicationContext());

        //contract/callback
        callback = new GameListCallback(this);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as is; a new one is inflated only when the list has none to
        // give back.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.sgame_game_item, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.image);
        TextView name = (TextView) convertView.findViewById(R.id.tvName);

        // The cast assumes only Game objects were added to the adaptor.
        Game curGame = (Game) getItem(position);

	    //bind
        imageLoader.displayImage(curGame.icon, icon);
        name.setText(curGame.name);

        return convertView;
    }

    public boolean load(int skip)
    {
        String sortby = null, searchkey = null;
        PagingOption pagingOption;

        // The superclass decides whether a load may start; when it refuses, no request is sent and
        // false is returned. For example, skip 20 with mPageSize 20 builds PagingOption(20, 20).
        if (super.load(skip))
        {
            pagingOption = new PagingOption(skip, mPageSize);

            // Without load options, sortby and searchkey stay null and are passed on as null.
            if (mLoadOptions != null)
            {
                sortby = mLoadOptions.getString("orderby");
                searchkey = mLoadOptions.getString("keyword");
            }

            callback.setUserData(pagingOption);
            platformApi.listGames(sortby, searchkey, pagingOption, callback, false);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Views whose tag is not a Game are ignored by the null check below.
        Game curGame = (Game) v.getTag();

        if (curGame != null)
        {
            Toast.makeText(mContext, curGame.name, Toast.LENGTH_LONG).show();

            curGame.openLink(mContext);
        }
    }
}
