/*
 * Shows user search results in paged rows, each with a friend request button. load passes the
 * optional field and keyword options to searchUsers, and UserSearchCallback turns the reply into
 * list messages. A click disables the button, sets a mask bit on the User item and calls
 * requestFriend through the same callback.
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
import com.welvinor.slauncher.data.PagingAdaptor;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.ImageLoader;

public class UserSearchAdapter extends PagingAdaptor implements View.OnClickListener {
	
	PlatformApi platformApi = Connection.getPlatformApi();
	public ImageLoader imageLoader;
	JsonResponseHandler callback;
	
	public UserSearchAdapter(Context aContext, Connection conn, Handler uiHandler) {
		super(aContext, conn, uiHandler);
		imageLoader = new ImageLoader(mContext.getApplicationContext());
		callback = new UserSearchCallback(this);
	}
	
	
	@Override
	public View getView(int pos, View inView, ViewGroup parent) {

		if (inView == null)
			inView = mInflater.inflate(R.layout.sgame_user_item, null);

		ImageView imgAvatar = (ImageView)inView.findViewById(R.id.imgAvatar);
		TextView tvUserName = (TextView)inView.findViewById(R.id.tvUserName);
		TextView tvDisplayName = (TextView)inView.findViewById(R.id.tvDisplayName);
		TextView tvShortDesc = (TextView)inView.findViewById(R.id.tvShortDesc);
		Button btRequest = (Button)inView.findViewById(R.id.btRequest);
		btRequest.setOnClickListener(this);
		btRequest.setTag(pos);
		
		User user = (User)getItem(pos);
		// The slogan alone is the short description; a null slogan leaves the text empty.
		String desc = user.slogan;
		
		imageLoader.displayImage(user.avatar, imgAvatar);
		tvUserName.setText(user.displayname);
		tvDisplayName.setText(user.username);
		tvShortDesc.setText(desc);
		
		// 0x40000 marks a friend request already sent
		btRequest.setEnabled((user.getFieldMask() & 0x40000) == 0);
		
		return inView;
	}

	
	@Override
	public boolean load(int offset) {
		
		if (!super.load(offset))
			return false;
		
		PagingOption opt = new PagingOption(offset, this.mPageSize);
		// Both stay null when no load options are set.
		String keyword = null, field = null;
		if (mLoadOptions != null) {
			keyword = mLoadOptions.getString("keyword");
			field = mLoadOptions.getString("field");
		}
		
		platformApi.searchUsers(field, keyword, opt, callback, false);
		return true;			
		
	}


	@Override
	public void onClick(View view) {
		
		view.setEnabled(false);

		int viewId = view.getId();
		User user = (User)getItem((Integer)view.getTag());
		if (viewId == R.id.btRequest) {			
			// getView checks this bit, so the button stays disabled when the row is redrawn.
			user.setFieldMask(0x40000);
			platformApi.requestFriend(user.uid, callback, false);
		}
		
	}

}
