/*
 * Renders a paged feed of user activities into list rows and requests further pages from the
 * platform API. load first asks the base paging class whether a load may start, then calls
 * listActivities with the page id and page size and hands it loadCallback, which receives the
 * response. getView reads each item and looks up the poster in User.userCache and, for play-game
 * items, the game in Game.gameCache. One click listener is shared by the like button, comment
 * button and game icon of every row, and each of those views carries its row position as tag.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.api.PlatformApi;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.PagingAdaptor;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.slauncher.data.User;
import com.welvinor.slauncher.data.UserActivity;
import com.welvinor.util.ImageLoader;
import com.welvinor.util.StringUtils;

public class ActivityAdapter extends PagingAdaptor {
	
	static String TAG = "ActivitiesAdapter";
	
	/**
	 * Activity type filter for the request; load sends 0 as null, so 0 means no filter.
	 */
	public int type = 0;
	
	PlatformApi platformApi = null;
	public ImageLoader imageLoader;
	
	JsonResponseHandler loadCallback;
	View.OnClickListener clickListener;

	public ActivityAdapter(Context aContext, Connection conn, Handler uiHandler) {
		super(aContext, conn, uiHandler);
		// The API comes from the Connection singleton, not from the conn argument passed to this
		// constructor.
		platformApi = Connection.getInstance().getPlatformApi();
		imageLoader = new ImageLoader(mContext.getApplicationContext());
		loadCallback = new ActivityListCallback(this);
		clickListener = new ActivityRowClickListener(this);
	}
	
	
	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		
		UserActivity activity = (UserActivity)getItem(pos);
		
		// A recycled row may be passed in, so the fields below are overwritten on each call to
		// replace the previous item's values.
		if (inView == null)
			inView = mInflater.inflate(R.layout.sgame_activity_item, null);

		ImageView imgAvatar = (ImageView)inView.findViewById(R.id.imgAvatar);
		ImageView imgGame = (ImageView)inView.findViewById(R.id.imgGame);
		TextView tvDateTime = (TextView)inView.findViewById(R.id.tvDateTime);
		Button btnLike = (Button)inView.findViewById(R.id.btnLike);
		Button btnComment = (Button)inView.findViewById(R.id.btnComment);
		TextView tvUserName = (TextView)inView.findViewById(R.id.tvUserName);
		TextView tvContent = (TextView)inView.findViewById(R.id.tvContent);
		TextView tvStatus = (TextView)inView.findViewById(R.id.tvStatus);
		
		// The poster is looked up by userFrom; when the cache has no entry, the name and avatar
		// are blanked so a reused row does not show the old poster.
		User user = (User) User.userCache.get(activity.userFrom);
		if (user != null) {
			tvUserName.setText(user.displayname);
			if (!StringUtils.isEmpty(user.avatar))
				imageLoader.displayImage(user.avatar, imgAvatar);
			else imgAvatar.setImageResource(R.drawable.sgame_frame_empty);
		} else {
			tvUserName.setText("");
			imgAvatar.setImageResource(R.drawable.sgame_frame_empty);
		}
		
		btnLike.setOnClickListener(clickListener);
		// The tag carries the row position for the shared click listener.
		btnLike.setTag(pos);
		// The like button stays off once the viewer has liked the item.
		btnLike.setEnabled(!activity.liked);
		
		btnComment.setOnClickListener(clickListener);
		btnComment.setTag(pos);

		tvDateTime.setText(StringUtils.formatDate(activity.ts, 
				"yyyy-MM-dd HH:mm"));
		
		// The counts are joined as they are, e.g. nlike 3 and ncomment 2 give "3 likes,2
		// comments".
		tvStatus.setText(Integer.toString(activity.nlike) + " likes,"
				 + Integer.toString(activity.ncomment) + " comments");
		
		// Type 1 shows the stored text and hides the game icon. Type 6 builds "<name> played game
		// <game name>", using content as the game-cache key; with the poster or the game's icon
		// missing, a reused row is cleared of the previous row's text and icon.
		if (activity.type == UserActivity.ACTIVITY_MESSAGE) {
			tvContent.setText(activity.content);
			imgGame.setVisibility(View.GONE);
		}
		else if (activity.type == UserActivity.ACTIVITY_PLAYGAME) {
			if (user != null) {
				String content = user.displayname + " played game ";
				Game game = (Game) Game.gameCache.get(activity.content);
				imgGame.setImageResource(R.drawable.sgame_frame_empty);
				if (game != null) {
					content += game.name;
					if (!StringUtils.isEmpty(game.icon))
						imageLoader.displayImage(game.icon, imgGame);
				}
				imgGame.setVisibility(View.VISIBLE);
				tvContent.setText(content);
			} else {
				tvContent.setText("");
				imgGame.setVisibility(View.GONE);
			}
		}
		
		imgGame.setTag(pos);
		imgGame.setOnClickListener(clickListener);
		
		return inView;
		
	}


	@Override
	public boolean load(int pageId) {
		
		if (!super.load(pageId))
			return false;
		
		PagingOption opt = new PagingOption(pageId, this.mPageSize);
		// For example, type 6 is sent as "6", and type 0 is sent as null.
		String typeTxt = (type != 0) ? Integer.toString(type) : null;
		platformApi.listActivities(typeTxt, opt, loadCallback, true);
		return true;			
		
	}

}
