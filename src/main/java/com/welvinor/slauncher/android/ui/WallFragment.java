package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.StoreManager;
import com.welvinor.slauncher.data.User;

/**
 * A user's wall: the logged-in user's own, or, when opened with the friend_wall id in its
 * arguments, the wall of User.mCurUser. The adapter is kept in StoreManager under "activities",
 * where CommentPopup looks it up.
 */
@SuppressLint("HandlerLeak")
public class WallFragment extends Fragment implements View.OnClickListener {
	ActivityAdapter adapter;
	Handler handler;
	ListView listView;
	EditText postInput;
	WallCallback callback;
	/**
	 * The friend's uid on a friend's wall, null on the user's own wall.
	 */
	String wallUserId;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Sgame.REFRESH_REQUEST) {
			adapter.clear();
			adapter.load(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new WallHandler(this);
		callback = new WallCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.sgame_profile, container, false);
		listView = (ListView) root.findViewById(R.id.listActivities);
		postInput = (EditText) root.findViewById(R.id.txtPost);
		root.findViewById(R.id.btnPost).setOnClickListener(this);
		// The friend's wall fragment is shown again for the next friend, so its user is read here.
		Bundle args = getArguments();
		if (args != null && args.getInt("id") == R.id.sgame_menu_friend_wall && User.mCurUser != null)
			wallUserId = Integer.toString(User.mCurUser.uid);

		adapter = (ActivityAdapter) StoreManager.lookup("activities");
		if (adapter == null) {
			adapter = new ActivityAdapter(getActivity(), Connection.getInstance(), handler);
			StoreManager.add("activities", adapter);
		}
		// The stored adapter may hold another wall's rows, so it starts again for this wall.
		adapter.setHandler(handler);
		adapter.type = wallUserId != null ? Integer.parseInt(wallUserId) : 0;
		adapter.clear();
		adapter.finishLoading();
		adapter.load(0);

		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		return root;
	}

	@Override
	public void onClick(View v) {
		String content = postInput.getText().toString().trim();
		if (content.length() > 0)
			Connection.getPlatformApi().postActivity(content, wallUserId, callback, false);
	}
}
