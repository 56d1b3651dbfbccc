package com.welvinor.slauncher.android.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows plain strings in a spinner and its drop-down with one row layout; the selected item is the
 * string itself. The fourth argument is not used; the callers pass null.
 */
public class StringSpinnerAdapter extends ArrayAdapter<String>
{
	public StringSpinnerAdapter(Context context, int resource, String[] items, Object unused)
	{
		super(context, resource, items);
	}
}
