/*
 * Paged list adapter for the comments of one activity: load asks the platform API for a page of up
 * to 50 comments, and CommentLoadCallback hands the results back through the shared handler.
 * getView fills each row from the Comment and its cached author, and wires the likes label to
 * CommentClickListener, which reports the row position to the same handler.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.api.PlatformApi;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Comment;
import com.welvinor.slauncher.data.PagingAdaptor;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.ImageLoader;
import com.welvinor.util.StringUtils;

public class CommentAdapter
	extends PagingAdaptor 
{
	PlatformApi platformApi;
	public ImageLoader imageLoader;

	JsonResponseHandler loadCallback;
	View.OnClickListener clickListener;
	
	public CommentAdapter(Context context, Connection con, Handler handler) 
	{
		super(context, con, handler);
        // Set after the super call, so each PagingOption built in load asks for 50 comments.
        mPageSize = 50;
        platformApi = Connection.getPlatformApi();
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        loadCallback = new CommentLoadCallback(this);
        clickListener = new CommentClickListener(this);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		Comment comment = (Comment)getItem(position);
		View view = convertView;
		
        if(view == null)
            view = mInflater.inflate(R.layout.sgame_comment_item, null);
					
		ImageView imgAvatar = (ImageView)view.findViewById(R.id.imgAvatar);
		TextView tvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
		TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
		TextView tvLike = (TextView) view.findViewById(R.id.tvStatus);
		
		// Name and avatar come from User.userCache, which CommentLoadCallback fills with the users
		// sent along with each page. An author missing there or without an avatar gets an empty
		// name or the placeholder frame, so a reused view does not keep the previous row's author.
		User cachedUser = (User) User.userCache.get(comment.userFrom); 
		
		if (cachedUser != null) {
			tvUserName.setText(cachedUser.displayname);
			if (!StringUtils.isEmpty(cachedUser.avatar))
				imageLoader.displayImage(cachedUser.avatar, imgAvatar);
			else imgAvatar.setImageResource(R.drawable.sgame_frame_empty);
		} else {
			tvUserName.setText("");
			imgAvatar.setImageResource(R.drawable.sgame_frame_empty);
		}
		
		tvDateTime.setText(StringUtils.formatDate(comment.ts,"yyyy-MM-dd HH:mm")); 
		tvLike.setText(Integer.toString(comment.nlike) + " likes");
		tvLike.setClickable(true);
		tvLike.setOnClickListener(clickListener);
		// CommentClickListener reads this position back, so it is set on every bind and not only
		// on inflation; otherwise a reused view would report the wrong row.
		tvLike.setTag(position);
						
		tvContent.setText(comment.content);		
		
		return view;
	}
	
    @Override
    public boolean load(int page) {
    	// The base class decides whether a page may be loaded; when it refuses, no request is sent
    	// and false is returned.
    	if( !super.load(page) ) return false;    	    	
    	
		PagingOption opt = new PagingOption(page, mPageSize);
		// The activity id comes from the load options set by the caller; without them null is
		// passed as the id.
		String actId   = mLoadOptions != null ? mLoadOptions.getString("id") : null;
		platformApi.listComments(actId, opt, loadCallback, true);		
						
		return true;
    }
}
