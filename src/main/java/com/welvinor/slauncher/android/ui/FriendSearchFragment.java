/*
 * Searches users through a UserSearchAdapter kept in StoreManager under "friends-search", with
 * results delivered by FriendSearchHandler. onCreate points a stored adapter at the new handler,
 * and onCreateView builds and loads one only if none exists. The search button and the keyword
 * field's editor action both run the same steps: pack the keyword and the selected field into a
 * Bundle, set it as the load options, clear the list and load from offset 0.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.StoreManager;

/**
 * Fragment for searching users by username, e-mail, phone or all fields.
 */
@SuppressLint("HandlerLeak")
public class FriendSearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	

	UserSearchAdapter adaptor;
	Handler handler;
	private Spinner fieldSpinner;

	private Button searchButton; 
	private EditText keywordField;	
	private ListView listView;
	
	/**
	 * The spinner shows these strings as they are, and the selected one is sent unchanged as the
	 * "field" option; for example, picking "email" gives field=email.
	 */
	private String[] searchFields = new String[] {"username" , "email", "phone", "all"};
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REFRESH_REQUEST empties the list and reloads from offset 0.
		if (requestCode == Sgame.REFRESH_REQUEST) {
			adaptor.clear();
			adaptor.load(0);
		}
	}

	@Override
	public void onClick(View v) {	
		Bundle extras =new  Bundle();
		extras.putString("keyword", keywordField.getText().toString());
		extras.putString("field", (String)fieldSpinner.getSelectedItem());
		// The options are set before clear and load(0), so the first page of the new search
		// already uses them.
		adaptor.setLoadOptions(extras);
		adaptor.clear();
		adaptor.load(0);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new FriendSearchHandler(this);	
		adaptor = (UserSearchAdapter) StoreManager.lookup("friends-search");
		
		if (adaptor != null) {
			adaptor.setHandler(handler);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.sgame_friends_search, container, false);
		this.listView = (ListView) root.findViewById(R.id.listFriend);
		this.fieldSpinner = (Spinner) root.findViewById(R.id.spSearchType);
		this.keywordField = (EditText) root.findViewById(R.id.txtSearchName);
		this.searchButton = (Button) root.findViewById(R.id.btSearch);
		this.searchButton.setOnClickListener(this);
		this.keywordField.setOnEditorActionListener(this);
		
		StringSpinnerAdapter spinAdapter = new  StringSpinnerAdapter(getActivity(), R.layout.sgame_spinner_item, searchFields, null);
		fieldSpinner.setAdapter(spinAdapter);
		
		if (adaptor == null) {
			adaptor = new UserSearchAdapter(getActivity(), Connection.getInstance(), handler);
			StoreManager.add("friends-search", adaptor);
			// This first load runs before any search options have been set on the adapter.
			adaptor.load(0);
		}
		listView.setOnScrollListener(adaptor);	
		listView.setAdapter(adaptor);
		listView.setOnItemClickListener(this);
		
		return root;
	}

	/**
	 * Runs the same search as onClick for every editor action, whatever actionId or event arrives.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Bundle extras =new  Bundle();
		extras.putString("keyword", keywordField.getText().toString());
		extras.putString("field", (String)fieldSpinner.getSelectedItem());
		
		adaptor.setLoadOptions(extras);
		adaptor.clear();
		adaptor.load(0);
		// Returning false reports the action as not consumed.
		return false;
	}
}
