package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Friend;
import com.welvinor.slauncher.data.PagingAdaptor;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.util.ImageLoader;

/**
 * Simple wrapper for listing user information.
 */
public class SuggestedFriendsAdapter extends PagingAdaptor implements View.OnClickListener {
	
	public ImageLoader imageLoader;
	com.welvinor.slauncher.android.api.PlatformApi api;
	com.welvinor.slauncher.android.api.JsonResponseHandler listener;
	
	
	/**
	 * One listener handles both suggestion pages and friend requests; SuggestedFriendsCallback
	 * tells them apart by op.
	 */
	public SuggestedFriendsAdapter(Context context, Connection connector, Handler handler) {
		super(context, connector, handler);
		this.api = Connection.getPlatformApi();
		imageLoader = new ImageLoader(mContext.getApplicationContext());
		listener = new SuggestedFriendsCallback(this);
	}


	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend item = null;
		
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sgame_user_item, null);
		}

		ImageView imageUserIcon = (ImageView) convertView.findViewById(R.id.imgAvatar);
		TextView tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
		TextView tvDisplayName = (TextView) convertView.findViewById(R.id.tvDisplayName);
		TextView tvShortDesc = (TextView) convertView.findViewById(R.id.tvShortDesc);
		Button btnRequest = (Button)convertView.findViewById(R.id.btRequest);
		// The row position is stored as the button's tag so that the shared onClick can find the
		// row's Friend.
		btnRequest.setOnClickListener(this);
		btnRequest.setTag(Integer.valueOf(position));

		item = (Friend)getItem(position);
		
		// For example, 3 games, 1 mutual friend and 2 mutual games give "(3 games played, 1 mutual
		// friend, 2 mutual games)", while 1 game with no mutual friends gives "(1 game played)".
		String gamePlayed = "(" + Integer.toString(item.ngame_played) 
				+ (item.ngame_played > 1 ? " games played" : " game played");

		if (item.friend_mutual > 0) {
			gamePlayed += ", "
						+ Integer.toString(item.friend_mutual)
						+ (item.friend_mutual != 1 ? " mutual friends, " : " mutual friend, ")
						+ Integer.toString(item.game_mutual)
						+ (item.game_mutual != 1 ? " mutual games" : " mutual game");
		}
		gamePlayed += ')';
		
		imageLoader.displayImage(item.avatar, imageUserIcon);
		tvUserName.setText(item.displayname);
		tvDisplayName.setText(item.username);
		tvShortDesc.setText(gamePlayed);
		
		// The button is worked out from the status bit on every bind, so a recycled view shows
		// whether the request for this row was already sent.
		btnRequest.setEnabled((item.status & Friend.STATUS_SENDREQUEST) == 0);
		
		return convertView;
	}



	@Override
	public boolean load(int offset) {
		// Only when the base class accepts the load is a suggestion page requested, with offset
		// and mPageSize.
		if (super.load(offset)) {
			PagingOption paging = new PagingOption(offset, mPageSize);
			api.suggestFriends(paging , listener, false);
			return true;
		}
		return false;
	}

	

	@Override
	public void onClick(View v) {
		// Disabling at once blocks repeat taps while the request is in flight.
		v.setEnabled(false);
		
		int id = v.getId();
		Friend item = (Friend) getItem((Integer) v.getTag());

		if (id == R.id.btRequest) {
			// The flag is set before the request and stays set whatever the reply is, so the row
			// keeps its button disabled when rebound.
			item.status |= Friend.STATUS_SENDREQUEST;
			api.requestFriend(item.uid, listener, false);
		}
	}
}
