/*
 * Hosts the friend request list together with a search box. onCreate reuses an adapter stored
 * under "friend-requests" in StoreManager and points it at a new FriendRequestsHandler, so a
 * recreated fragment keeps rows that are already loaded. onCreateView builds, stores and loads a
 * new adapter only when none was stored. Each edit of the search text clears the list and reloads
 * page 0 with the new keyword.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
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
import com.welvinor.slauncher.data.StoreManager;

@SuppressLint("HandlerLeak")
public class FriendRequestsFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private EditText searchBox;
	/**
	 * Shared with FriendRequestsHandler, which adds each loaded page to it.
	 */
	FriendRequestAdapter adapter;
	Handler handler;
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Every change, even one that empties the box, starts a fresh search, so the keyword
			// may be empty.
			Bundle params = new Bundle();
			params.putString("keyword", searchBox.getText().toString());
			adapter.clear();
			// The options must be set before load, because load reads them.
			adapter.setLoadOptions(params);
			adapter.load(0);
		}
	};
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    	// REFRESH_REQUEST reloads page 0 without a keyword, whatever the resultCode.
    	switch(requestCode) {
    		case Sgame.REFRESH_REQUEST:
    			adapter.clear();
    			adapter.load(0);
    			break;
    	}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new FriendRequestsHandler(this);
		adapter = (FriendRequestAdapter)StoreManager.lookup("friend-requests");
		// Rebinds the stored adapter to this instance's handler; without this, results would go to
		// the handler of an earlier fragment.
		if (adapter != null) adapter.setHandler(handler);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
    	ViewGroup root = (ViewGroup)inflater.inflate(R.layout.sgame_friends, 
    			container, false);
    	listView = (ListView)root.findViewById(R.id.listFriend);
    	searchBox = (EditText)root.findViewById(R.id.txtSearchName);
    	searchBox.addTextChangedListener(textWatcher);
    	
    	// Only the first visit creates and loads an adapter; it relies on handler already being
    	// made in onCreate.
    	if (adapter == null) {
    		adapter = new FriendRequestAdapter(getActivity(), Connection.getInstance(), handler);
    		StoreManager.add("friend-requests", adapter);
    		adapter.load(0);
    	}
    	
    	// The adapter also serves as the scroll listener for the list.
    	listView.setOnScrollListener(adapter);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(this);
    	return root;
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}
	
	
}
