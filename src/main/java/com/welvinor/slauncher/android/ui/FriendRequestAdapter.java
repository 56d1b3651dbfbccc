/*
 * Lists pending friend requests in paged rows with accept and decline buttons. load calls
 * listFriends with status 0 and an optional keyword. FriendRequestCallback handles both the list
 * replies and the replies to accept and decline. A click disables its button, sets a pending bit
 * on the item's status, and calls confirmFriend for accept or unfriend for decline, both through
 * the same callback.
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

public class FriendRequestAdapter extends PagingAdaptor implements View.OnClickListener {
	
	PlatformApi platformApi = Connection.getPlatformApi();
	public ImageLoader imageLoader;
	JsonResponseHandler callback;
	
	public FriendRequestAdapter(Context aContext, Connection conn, Handler uiHandler) {
		super(aContext, conn, uiHandler);
		imageLoader = new ImageLoader(mContext.getApplicationContext());
		callback = new FriendRequestCallback(this);		
	}
	
	
	@Override
	public View getView(int pos, View inView, ViewGroup parent) {

		if (inView == null)
			inView = mInflater.inflate(R.layout.sgame_friendrequest_item, null);

		ImageView imgAvatar = (ImageView)inView.findViewById(R.id.imgAvatar);
		TextView tvUserName = (TextView)inView.findViewById(R.id.tvUserName);
		TextView tvDisplayName = (TextView)inView.findViewById(R.id.tvDisplayName);
		TextView tvShortDesc = (TextView)inView.findViewById(R.id.tvShortDesc);
		Button btAccept = (Button)inView.findViewById(R.id.btAccept);
		Button btDecline = (Button)inView.findViewById(R.id.btDecline);
		btAccept.setOnClickListener(this);
		btDecline.setOnClickListener(this);
		// The positions stored as tags let onClick find the item.
		btAccept.setTag(pos);
		btDecline.setTag(pos);
		
		Friend friend = (Friend)getItem(pos);
		// Same summary as the friends list; e.g. 1 game and no mutual friends gives "(1 game
		// played)".
		String desc = "(" + Integer.toString(friend.ngame_played);
		if (friend.ngame_played > 1) desc += " games played";
		else desc += " game played";
		
		if (friend.friend_mutual > 0) {
			desc += ", ";
			desc += Integer.toString(friend.friend_mutual);
			if (friend.friend_mutual != 1)
				desc += " mutual friends, ";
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
		
		// status bits mark a pending accept (0x10000) or decline (0x20000)
		btAccept.setEnabled((friend.status & 0x10000) == 0);
		btDecline.setEnabled((friend.status & 0x20000) == 0);
		
		return inView;
	}

	
	@Override
	public boolean load(int pageId) {
		
		if (!super.load(pageId))
			return false;
		
		PagingOption opt = new PagingOption(pageId, this.mPageSize);
		String keyword = null;
		if (mLoadOptions != null)
			keyword = mLoadOptions.getString("keyword");
		
		// Status is fixed at 0 here, while the friends list defaults to 1.
		platformApi.listFriends(0, keyword, opt, callback, false);
		return true;			
		
	}


	@Override
	public void onClick(View view) {
		
		// Disabling the button at once stops repeat requests from further taps.
		view.setEnabled(false);

		int viewId = view.getId();
		Friend friend = (Friend)getItem((Integer)view.getTag());
		if (viewId == R.id.btAccept) {			
			// The bit is stored on the item, so a reused row redrawn for this item keeps accept
			// disabled.
			friend.status |= 0x10000;
			platformApi.confirmFriend(friend.uid, callback, false);
		} else if (viewId == R.id.btDecline) {
			friend.status |= 0x20000;
			platformApi.unfriend(friend.uid, callback, false);
		}
		
	}

}
