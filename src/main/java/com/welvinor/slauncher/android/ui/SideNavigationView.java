/*
 * Builds the menu's view in the constructor and keeps it hidden. setMenuItems turns a menu
 * resource into MenuItem objects held in menuItems. The list's rows and onItemClick both read that
 * list by position, so they agree on which item a row is. The click callback is optional and may
 * be set at any time.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvinor.slauncher.R;

import java.util.ArrayList;

/**
 * Side menu of the home screen. It lists a menu resource's items and stays hidden until toggled;
 * a tap on an item hides it and reports the item's id.
 */
public class SideNavigationView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListView listView;
	private SideNavigationListener callback;
	/**
	 * Handed to the adapter itself and refilled in place, so a row's position is its index here.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	public SideNavigationView(Context context)
	{
		super(context);
		inflate(context, R.layout.sgame_side_navigation_left, this);
		listView = (ListView) findViewById(R.id.side_navigation_listview);
		listView.setOnItemClickListener(this);
		findViewById(R.id.side_navigation_outside_view).setOnClickListener(this);
		setVisibility(View.GONE);
	}

	public void setMenuClickCallback(SideNavigationListener listener)
	{
		callback = listener;
	}

	public void setMenuItems(int menu)
	{
		// The popup only supplies a Menu to inflate into and is never shown.
		PopupMenu popup = new PopupMenu(getContext(), this);
		popup.getMenuInflater().inflate(menu, popup.getMenu());
		Menu items = popup.getMenu();
		// Cleared first so a second call replaces the items instead of adding to them.
		menuItems.clear();
		for (int i = 0; i < items.size(); i++)
			menuItems.add(items.getItem(i));
		listView.setAdapter(new ArrayAdapter<MenuItem>(getContext(), R.layout.sgame_side_navigation_item, menuItems) {
			@Override
			public View getView(int position, View view, ViewGroup parent)
			{
				// A recycled row is filled again; only a new one is inflated.
				if (view == null)
					view = inflate(getContext(), R.layout.sgame_side_navigation_item, null);
				MenuItem item = getItem(position);
				((ImageView) view.findViewById(R.id.side_navigation_item_icon)).setImageDrawable(item.getIcon());
				((TextView) view.findViewById(R.id.side_navigation_item_text)).setText(item.getTitle());
				return view;
			}
		});
	}

	public void toggleMenu()
	{
		// Anything but VISIBLE, including INVISIBLE, turns into VISIBLE.
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void hideMenu()
	{
		setVisibility(View.GONE);
	}

	// A tap outside the menu hides it.
	@Override
	public void onClick(View v)
	{
		hideMenu();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		hideMenu();
		// With no callback a tap only hides the menu; the item's id goes out with an empty string.
		if (callback != null)
			callback.onSideNavigationItemClick(menuItems.get(position).getItemId(), "");
	}
}
