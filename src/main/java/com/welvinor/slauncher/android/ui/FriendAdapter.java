/*
 * Shows the viewer's friends in paged list rows with invite and unfriend buttons, and loads the
 * pages through the platform API. load reads an optional status and keyword from the load options,
 * calls listFriends, and hands the reply to FriendListCallback. The adapter is itself the click
 * listener for both buttons. A click disables the button, sets a status bit on the Friend item and
 * sends the matching request through the same callback; because the bit lives on the item, a
 * redrawn row keeps the button disabled.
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
import com.welvinor.slauncher.data.Friend;
import com.welvinor.slauncher.data.PagingAdaptor;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.util.ImageLoader;

public class FriendAdapter extends PagingAdaptor implements View.OnClickListener {
	
	/**
	 * Taken statically from Connection when the adapter is built.
	 */
	PlatformApi platformApi = Connection.getPlatformApi();
	public ImageLoader imageLoader;
	JsonResponseHandler callback;
		
	public FriendAdapter(Context aContext, Connection conn, Handler uiHandler) {
		super(aContext, conn, uiHandler);
		imageLoader = new ImageLoader(mContext.getApplicationContext());
		callback = new FriendListCallback(this);		
	}
	
	
	@Override
	public View getView(int pos, View inView, ViewGroup parent) {

		if (inView == null)
			inView = mInflater.inflate(R.layout.sgame_friend_item, null);

		ImageView imgAvatar = (ImageView)inView.findViewById(R.id.imgAvatar);
		TextView tvUserName = (TextView)inView.findViewById(R.id.tvUserName);
		TextView tvDisplayName = (TextView)inView.findViewById(R.id.tvDisplayName);
		TextView tvShortDesc = (TextView)inView.findViewById(R.id.tvShortDesc);
		Button btInvite = (Button)inView.findViewById(R.id.btInvite);
		Button btUnfriend = (Button)inView.findViewById(R.id.btUnfriend);
		btInvite.setOnClickListener(this);
		btUnfriend.setOnClickListener(this);
		btInvite.setTag(pos);
		btUnfriend.setTag(pos);
		// The row and both buttons carry the row position as tag, and onClick uses it to find the
		// item.
		inView.setTag(pos);
		
		Friend friend = (Friend)getItem(pos);
		// Builds, e.g., "(3 games played, 2 mutual friends, 1 mutual game)"; an ngame_played of 1
		// or less takes the singular, and the mutual part appears only when friend_mutual > 0.
		String desc = "(" + Integer.toString(friend.ngame_played);
		if (friend.ngame_played > 1) desc += " games played";
		else desc += " game played";
		
		if (friend.friend_mutual > 0) {
			desc += ", " + Integer.toString(friend.friend_mutual);
			if (friend.friend_mutual != 1) desc += " mutual friends, ";
			else desc += " mutual friend, ";  
			desc += Integer.toString(friend.game_mutual);
			if (friend.game_mutual != 1)
				desc += " mutual games";
			else desc += " mutual game";
		}
		desc += ')';
		
		imageLoader.displayImage(friend.avatar, imgAvatar);
		tvUserName.setText(friend.displayname);
		tvDisplayName.setText(friend.username);
		tvShortDesc.setText(desc);
		
		// Each button stays disabled while onClick's matching status bit is set on the item.
		btInvite.setEnabled((friend.status & Friend.STATUS_INVITE) == 0);
		btUnfriend.setEnabled((friend.status & Friend.STATUS_UNFRIEND) == 0);
						
		return inView;
	}

	
	@Override
	public boolean load(int pageId) {
		
		if (!super.load(pageId))
			return false;
		
		PagingOption opt = new PagingOption(pageId, this.mPageSize);
		
		// Status 1 is used when there are no options, no status entry, or a status that is not a
		// number.
		int status = 1;
		String keyword = null;
		if (mLoadOptions != null) {
			String statusTxt = mLoadOptions.getString("status");
			if (statusTxt != null) {
				try {
					status = Integer.parseInt(statusTxt);
				} catch (NumberFormatException e) {
					// keep the default status
				}
			}
			keyword = mLoadOptions.getString("keyword");
		}
		platformApi.listFriends(status, keyword, opt, callback, false);
		return true;			
		
	}


	@Override
	public void onClick(View view) {
		
		// Disabling the button at once stops further taps before the row is redrawn.
		view.setEnabled(false);

		int viewId = view.getId();
		// The tag is the Integer position set in getView.
		Friend friend = (Friend)getItem((Integer)view.getTag());
		if (viewId == R.id.btInvite) {			
			friend.status |= Friend.STATUS_INVITE;
			platformApi.inviteToGame(friend.uid, callback, false);
		} else if (viewId == R.id.btUnfriend) {
			friend.status |= Friend.STATUS_UNFRIEND;
			platformApi.unfriend(friend.uid, callback, false);
		}
		
	}

}
