/*
 * Opens a session through FBActivity, then requests me/friends and adds each returned friend to
 * the list behind the adapter. Each row's check box adds or removes its friend in picked. Confirm
 * walks friends in order and keeps only those in picked.
 */
package com.welvinor.slauncher.android.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.lang.Error;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's Facebook friends with a check box each. Confirm gives Sgame.RESULT_OK with the
 * ticked friends, in list order, as FacebookSession.toArrayString gives them (each friend's JSON
 * text) in the String ArrayList extra "friends". A failed friends request gives
 * Sgame.RESULT_FAILED.
 */
public class FBPickFriendsActivity extends FBActivity
		implements FacebookSession.FBRequestCallback, View.OnClickListener {

	/**
	 * Backing list of the adapter, filled by onComplete. Its order sets the order of the result.
	 */
	private final List<GraphUser> friends = new ArrayList<GraphUser>();
	/**
	 * Holds the ticked friends. Lookups use the objects' equals and hashCode.
	 */
	private final Set<GraphUser> picked = new HashSet<GraphUser>();
	private ArrayAdapter<GraphUser> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sgame_facebook_pick_friends);
		// The adapter is built over friends itself, so notifyDataSetChanged picks up rows added to
		// that list.
		adapter = new ArrayAdapter<GraphUser>(this, R.layout.sgame_friend_picker_list_item, friends) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// A recycled row is reused; only a missing row is inflated.
				if (row == null) {
					row = getLayoutInflater().inflate(R.layout.sgame_friend_picker_list_item, parent, false);
				}
				final GraphUser friend = getItem(position);
				((TextView) row.findViewById(R.id.friend_picker_list_item_name)).setText(friend.getName());
				CheckBox box = (CheckBox) row.findViewById(R.id.friend_picker_list_item_checkbox);
				// A recycled row must not report its old friend's state change.
				box.setOnCheckedChangeListener(null);
				// Restores the tick from picked, so scrolling a row away and back keeps its state.
				box.setChecked(picked.contains(friend));
				// The listener captures this row's friend. Because it is attached after
				// setChecked, the restore above never changes picked.
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean checked) {
						if (checked) {
							picked.add(friend);
						} else {
							picked.remove(friend);
						}
					}
				});
				return row;
			}
		};
		((ListView) findViewById(R.id.lvFriends)).setAdapter(adapter);
		findViewById(R.id.friendPickerConfirmButton).setOnClickListener(this);
		openSession();
	}

	@Override
	void onSessionOpened() {
		// The friends request is sent only once a session is open.
		FacebookSession.executeRequest("me/friends", this);
	}

	@Override
	public void onComplete(JSONObject result) {
		JSONArray data = result.optJSONArray("data");
		// A reply without "data" adds nothing, since the loop test checks for the null array.
		for (int i = 0; data != null && i < data.length(); i++) {
			friends.add(GraphObject.Factory.create(data.optJSONObject(i), GraphUser.class));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(Error error) {
		finishWith(Sgame.RESULT_FAILED, null);
	}

	@Override
	public void onCancel() {
		// A cancelled request finishes with RESULT_CANCEL instead of RESULT_FAILED.
		finishWith(Sgame.RESULT_CANCEL, null);
	}

	@Override
	public void onClick(View v) {
		// Built from friends rather than from picked, so the result keeps list order. With nothing
		// ticked, the result is still RESULT_OK with an empty list.
		List<GraphUser> selection = new ArrayList<GraphUser>();
		for (GraphUser friend : friends) {
			if (picked.contains(friend)) {
				selection.add(friend);
			}
		}
		finishWith(Sgame.RESULT_OK, new Intent().putStringArrayListExtra("friends", FacebookSession.toArrayString(selection)));
	}
}
