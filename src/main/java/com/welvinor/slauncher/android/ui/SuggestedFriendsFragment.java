/*
 * Shows suggested friends through a SuggestedFriendsAdapter kept in StoreManager under
 * "friends-suggeted", so loaded rows and request states outlive the fragment. onCreate points a
 * stored adapter at a fresh SuggestedFriendsHandler, and onCreateView builds, stores and loads one
 * from offset 0 only if none was found. It reuses the friends layout with its search field, and a
 * REFRESH_REQUEST result clears and reloads the list.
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
import com.welvinor.slauncher.data.StoreManager;

/**
 * Fragment listing suggested friends.
 */
@SuppressLint("HandlerLeak")
public class SuggestedFriendsFragment extends Fragment implements AdapterView.OnItemClickListener {

	SuggestedFriendsAdapter adaptor;
	Handler handler;
	
	private EditText searchField;
	private ListView listView;
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REFRESH_REQUEST empties the list and reloads from offset 0.
		if (requestCode == Sgame.REFRESH_REQUEST) {
			adaptor.clear();
			adaptor.load(0);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new SuggestedFriendsHandler(this);	
		// This key must match the one used in onCreateView below, or each creation would build a
		// new adapter.
		adaptor = (SuggestedFriendsAdapter) StoreManager.lookup("friends-suggeted");
		
		if (adaptor != null) {
			// A stored adapter still refers to the previous fragment's handler until it is
			// switched here.
			adaptor.setHandler(handler);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rlOut = (ViewGroup) inflater.inflate(R.layout.sgame_friends, container, false);
		this.listView = (ListView) rlOut.findViewById(R.id.listFriend);
		this.searchField = (EditText) rlOut.findViewById(R.id.txtSearchName);
		this.searchField.addTextChangedListener(textWatcher);
		
		// Only the first creation builds and loads; later creations reuse the stored adapter and
		// its loaded rows.
		if (adaptor == null) {
			adaptor = new SuggestedFriendsAdapter(getActivity(), Connection.getInstance(), handler);
			StoreManager.add("friends-suggeted", adaptor);
			adaptor.load(0);
		}
		listView.setOnScrollListener(adaptor);	
		listView.setAdapter(adaptor);
		listView.setOnItemClickListener(this);
		
		return rlOut;
	}
	
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}
	
	/**
	 * Field initializers run at construction, so this watcher exists before onCreateView attaches
	 * it.
	 */
	private TextWatcher textWatcher = new SuggestedFriendsTextWatcher(this);
}
