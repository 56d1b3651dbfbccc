/*
 * Shows a friend list backed by a FriendAdapter kept in StoreManager under "friends", so loaded
 * rows outlive the fragment instance. onCreate points a stored adapter at a fresh FriendsHandler,
 * and onCreateView builds, stores and loads a new adapter from offset 0 only when none was found.
 * A row tap uses the cached User if there is one, and otherwise fetches the profile through
 * UserLoadCallback before opening the wall. A REFRESH_REQUEST result clears the adapter and
 * reloads from offset 0.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Friend;
import com.welvinor.slauncher.data.StoreManager;
import com.welvinor.slauncher.data.User;

/**
 * Fragment listing the user's friends; a click opens the friend's wall.
 */
@SuppressLint("HandlerLeak")
public class FriendListFragment extends Fragment implements AdapterView.OnItemClickListener {

	FriendAdapter adaptor;
	Handler handler;
	
	private EditText searchField;
	private ListView listView;
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Sgame.REFRESH_REQUEST) {
			adaptor.clear();
			adaptor.load(0);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each fragment instance gets its own handler, and a stored adapter is switched to it so
		// that results reach this instance.
		handler = new FriendsHandler(this);	
		adaptor = (FriendAdapter) StoreManager.lookup("friends");
		
		if (adaptor != null) {
			adaptor.setHandler(handler);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.sgame_friends, container, false);
		this.listView = (ListView) root.findViewById(R.id.listFriend);
		this.searchField = (EditText) root.findViewById(R.id.txtSearchName);
		this.searchField.addTextChangedListener(textWatcher);
		
		// Only the first creation builds and loads the adapter; later creations reuse the stored
		// one and send no new request.
		if (adaptor == null) {
			adaptor = new FriendAdapter(getActivity(), Connection.getInstance(), handler);
			StoreManager.add("friends", adaptor);
			adaptor.load(0);
		}
		// The one adapter serves as both the scroll listener and the row source of the list.
		listView.setOnScrollListener(adaptor);	
		listView.setAdapter(adaptor);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		return root;
	}
	
	
	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		
		Friend item = (Friend) adaptor.getItem(position);
		User user = (User) User.userCache.get(item.getId());
		
		SgameHomeActivity parent = (SgameHomeActivity)getActivity();
		
		if (user == null) {
			//Request to get userprofile
			Connection.getUser(item.uid, new UserLoadCallback(this, parent));
		} else {
			// The cached user becomes User.mCurUser, and its uid is passed as text to the wall
			// navigation item.
			User.mCurUser = user;
			parent.onSideNavigationItemClick(R.id.sgame_menu_friend_wall, Integer.toString(user.uid));
		}
	}
	
	/**
	 * Field initializers run when the fragment is constructed, so this watcher already exists when
	 * onCreateView attaches it.
	 */
	private TextWatcher textWatcher = new FriendsTextWatcher(this);
	
}
