/*
 * Shows the news list with a search box. A search or a refresh result clears the shared
 * NewsAdapter and loads from position 0, and tapping an item opens the news detail. The adapter is
 * kept in StoreManager under "news" so it outlives the views. It reaches this fragment through the
 * NewsHandler made in onCreate.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.StoreManager;

@SuppressLint("HandlerLeak")
public class NewsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	Handler handler;
	
	ListView listView;
	Button searchButton;
	EditText searchInput;
	
	NewsAdapter adapter;
	
	private TextWatcher searchWatcher = new NewsTextWatcher(this);
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == Sgame.REFRESH_REQUEST){
			// Reload list
			adapter.clear();
			adapter.load(0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public void onClick(View view) {
		// The typed text, which may be empty, becomes the keyword that NewsAdapter.load sends with
		// every later page.
		final Bundle loadOptions = new Bundle();
		
		loadOptions.putString("keyword", this.searchInput.getText().toString());
		this.adapter.setLoadOptions(loadOptions);

		this.adapter.clear();
		this.adapter.load(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Created here because onCreate runs before onCreateView, where a new adapter receives
	    // this handler.
	    this.handler = new NewsHandler(this);
	    
	    // Reuse the adapter kept from an earlier view
		adapter = (NewsAdapter) StoreManager.lookup("news");
		if (adapter != null) {
			// The stored adapter still holds the handler of an earlier fragment; rebinding sends
			// its results to this one.
			adapter.setHandler(this.handler);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.sgame_news, container, false);
		

		listView = (ListView) root.findViewById(R.id.lvNews);
		searchButton = (Button) root.findViewById(R.id.btnNewsSearch);
		searchInput = (EditText) root.findViewById(R.id.txtSearch);
		
		searchInput.addTextChangedListener(this.searchWatcher);
		
		// Only a new adapter loads its first page; a reused one keeps the items it already has.
		if(adapter == null){
	    	adapter = new NewsAdapter(this.getActivity(), Connection.getInstance(), handler);
	    	StoreManager.add("news", adapter);
	    	
	    	adapter.load(0);
		}
		
		listView.setOnScrollListener(adapter);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		searchButton.setOnClickListener(this);
		
		return root;
	}

	/**
	 * Stores the tapped position in the shared adapter before switching; the cast needs the host
	 * activity to be SgameHomeActivity.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Save store posittion
		adapter.setCurrentItemPosition(position);
		
		((SgameHomeActivity)getActivity()).onSideNavigationItemClick(R.id.sgame_menu_news_detail, "");
	}

}
