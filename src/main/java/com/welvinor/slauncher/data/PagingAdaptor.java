/*
 * Backs an AbsListView with a list that grows page by page and can be filtered by prefix. When the
 * last row becomes visible and the total has not been reached, onScroll calls load. load marks a
 * request in flight, the caller appends the page with addAll, and finishLoading releases the gate.
 * addAll treats a page shorter than mPageSize as the end of the data. Once the filter has run,
 * mutators write to mOriginalValues while mObjects holds the filtered list that views read, and
 * mLock guards both lists.
 */
package com.welvinor.slauncher.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welvinor.slauncher.android.social.Connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class PagingAdaptor extends BaseAdapter implements AbsListView.OnScrollListener, Filterable {
	static final String TAG = "PagingAdaptor";
	protected Connection mConnection;
	protected Context mContext;
	protected ArrayFilter mFilter;

	protected int mResource;
	protected int mDropDownResource;
	protected int mFieldId = 0;
	/**
	 * setNotifyOnChange(false) clears this to batch edits. notifyDataSetChanged sets it back to
	 * true, so the suppression lasts only until the next explicit notify.
	 */
	private boolean mNotifyOnChange = true;

	/**
	 * Null until the filter first runs. From then on it holds every item, and add, insert, remove,
	 * sort and clear write to it instead of mObjects.
	 */
	private ArrayList mOriginalValues;
	/**
	 * The list that getView, getItem and getCount read. After filtering, it is replaced by the
	 * filter's result list.
	 */
	private List mObjects;
	private final Object mLock = new Object();
	protected LayoutInflater mInflater;

	protected int mPageSize;
	protected int mCurrentPage;

	/**
	 * -1 means the total is unknown. It becomes known when a short page arrives or through
	 * setTotalCount, and from then on it stops further paging.
	 */
	public int mTotalCount;

	protected Bundle mLoadOptions;
	protected int mCurrentRecord;
	public Handler mHandler;
	/**
	 * Together with mLastRequestTime, this gates load so that a second request is refused while
	 * one under a minute old is still marked in flight.
	 */
	protected boolean mLoading;
	protected Date mLastRequestTime;

	public PagingAdaptor(Context context, int textViewResourceId) {
		init(context, textViewResourceId, 0, new ArrayList());
	}

	public PagingAdaptor(Context context, int resource, int textViewResourceId) {
		init(context, resource, textViewResourceId, new ArrayList());
	}

	public PagingAdaptor(Context context, int resource, int textViewResourceId, List objects) {
		init(context, resource, textViewResourceId, objects);
	}

	public PagingAdaptor(Context context, int resource, int textViewResourceId, Object[] objects) {
		init(context, resource, textViewResourceId, Arrays.asList(objects));
	}

	public PagingAdaptor(Context context, int textViewResourceId, List objects) {
		init(context, textViewResourceId, 0, objects);
	}

	public PagingAdaptor(Context context, int textViewResourceId, Object[] objects) {
		init(context, textViewResourceId, 0, Arrays.asList(objects));
	}

	public PagingAdaptor(Context context, Connection connection, Handler handler) {
		mConnection = connection;
		mHandler = handler;
		mPageSize = 50;
		// Starting with an unknown total lets onScroll keep requesting pages.
		mTotalCount = -1;
		mLoading = false;
		init(context, 0, 0, new ArrayList());
	}

	/**
	 * Builds a plain ArrayAdapter over a string-array resource, not a PagingAdaptor.
	 */
	public static ArrayAdapter createFromResource(Context context, int textArrayResId, int textViewResId) {
		CharSequence[] strings = context.getResources().getTextArray(textArrayResId);
		return new ArrayAdapter(context, textViewResId, strings);
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		View view;
		TextView text;
		// Reuses the recycled row when the list supplies one. Inflating with attachToRoot false
		// leaves adding the view to the list itself.
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
		}
		else
			view = convertView;
		try {
			if (mFieldId == 0) {
				// If no custom field is assigned, assume the whole resource is a Textview
				text = (TextView) view;
			}
			else {
				// Otherwise, there is custom field to map the data to, pull it out of the resource
				text = (TextView) view.findViewById(mFieldId);
			}
		}
		catch (ClassCastException e) {
			Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
			throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
		}
		Object item = getItem(position);
		// Items that are not text are shown through toString, so item classes need a readable
		// toString.
		if (item instanceof CharSequence) {
			text.setText((CharSequence) item);
		}
		else {
			text.setText(item.toString());
		}
		return view;
	}

	private void init(Context context, int resource, int textViewResourceId, List objects) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDropDownResource = resource;
		mResource = resource;
		mObjects = objects;
		mFieldId = textViewResourceId;
		mPageSize = 10;
	}

	public void add(Object object) {
		synchronized (mLock) {
			// While a filter is applied, new items go to the full list and stay hidden until the
			// filter runs again.
			if (mOriginalValues != null) {
				mOriginalValues.add(object);
			}
			else {
				mObjects.add(object);
			}
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	public void addAll(@SuppressWarnings("rawtypes") Collection collection) {
		final int count;

		synchronized (mLock) {
			if (mOriginalValues != null) {
				// Once the known total is reached, later pages are dropped. With a total of 24 and
				// 24 items held, another page is ignored.
				if (mTotalCount >= 0 && mOriginalValues.size() >= mTotalCount)
					return; // discard any more data
				mOriginalValues.addAll(collection);
				count = mOriginalValues.size();
			}
			else {
				if (mTotalCount >= 0 && mObjects.size() >= mTotalCount)
					return; // discard any more data
				mObjects.addAll(collection);
				count = mObjects.size();
			}
			// A page shorter than mPageSize marks the end. With a page size of 10, pages of 10, 10
			// and 4 items set mTotalCount to 24. If the total is an exact multiple of the page
			// size, it stays unknown until an empty page arrives.
			if (mTotalCount < 0) {
				// check terminal condition
				if (collection.size() < mPageSize) {
					mTotalCount = count;
				}
			}
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Works like the collection form, but it never discards data when the total has already been
	 * reached.
	 */
	public void addAll(Object...values) {
		final int count;

		synchronized (mLock) {
			if (mOriginalValues != null) {
				Collections.addAll(mOriginalValues, values);
				count = mOriginalValues.size();
			}
			else {
				Collections.addAll(mObjects, values);
				count = mObjects.size();
			}
			if (mTotalCount < 0) {
				// check terminal condition
				if (values.length < mPageSize) {
					mTotalCount = count;
				}
			}
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void clear() {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.clear();
			}
			else {
				mObjects.clear();
			}
		}
		// Resetting the total lets paging start over from an empty list.
		mTotalCount = -1;
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void finishLoading() {
		mLoading = false;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		// Counts the visible, possibly filtered list, whereas getTotalSize counts the unfiltered
		// one.
		return mObjects == null ? 0 : mObjects.size();
	}

	public int getCurrentItemPosition() {
		return mCurrentRecord;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mDropDownResource);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live list the adaptor displays, so changes made through it skip mLock and change
	 * notification.
	 */
	public List getItems() {
		return mObjects;
	}

	public Bundle getLoadOptions() {
		return mLoadOptions;
	}

	public boolean getLoading() {
		return mLoading;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public int getPosition(Object item) {
		return mObjects.indexOf(item);
	}

	public int getTotalSize() {
		// Paging uses this count so that the load offset reflects every item fetched, not only the
		// items that pass the filter.
		return mOriginalValues != null ?
										mOriginalValues.size()
										: mObjects.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	public void insert(Object object, int index) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.add(index, object);
			}
			else {
				mObjects.add(index, object);
			}
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns false while an earlier request is still marked loading and began less than 60
	 * seconds ago; otherwise it records the time, marks loading and returns true. A loading flag
	 * older than a minute is overridden. The from offset is not read here. Callers must call
	 * finishLoading after the page arrives, or later calls wait out the minute.
	 */
	public synchronized boolean load(int from) {
		boolean result = true;
		Date now = new Date();
		if (mLoading && mLastRequestTime != null
										&& now.getTime() - mLastRequestTime.getTime() < 60 * 1000) {
			result = false;
		}
		else {
			mLastRequestTime = now;
			mLoading = true;
		}
		return result;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mNotifyOnChange = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
		// Fires when the last visible row reaches the end of the unfiltered list. With 20 items,
		// first row 12 and 8 rows visible, 12 + 8 >= 20, so load is asked for offset 20. The
		// totalItemCount argument is not used.
		int total = getTotalSize();
		boolean found = (firstVisibleItem + visibleItemCount) >= total;
		// Stops once the known total is reached. While the total is unknown, every scroll to the
		// end calls load, and load's own gate throttles the requests.
		if (found && (mTotalCount < 0 || total < mTotalCount)) {
			load(total);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void remove(Object object) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.remove(object);
			}
			else {
				mObjects.remove(object);
			}
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public int setCurrentItemPosition(int position) {
		mCurrentRecord = position;
		return mCurrentRecord;
	}

	public void setDropDownViewResource(int resource) {
		this.mDropDownResource = resource;
	}

	public void setHandler(Handler h) {
		mHandler = h;
	}

	public void setLoadOptions(Bundle load_options) {
		mLoadOptions = load_options;
	}

	public void setNotifyOnChange(boolean notifyOnChange) {
		mNotifyOnChange = notifyOnChange;
	}

	public int setPageSize(int pageSize) {
		// Zero or negative sizes are ignored, and the current size is returned.
		if (pageSize > 0)
			mPageSize = pageSize;
		return mPageSize;
	}

	public int setTotalCount(int totalCount) {
		mTotalCount = totalCount;
		return mTotalCount;
	}

	@SuppressWarnings("unchecked")
	public void sort(@SuppressWarnings("rawtypes") Comparator comparator) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				Collections.sort(mOriginalValues, comparator);
			}
			else {
				Collections.sort(mObjects, comparator);
			}
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Matches items by prefix, ignoring case, against either the whole toString text or any
	 * space-separated word in it.
	 */
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The first filtering run snapshots the current list as the full data set.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList(mObjects);
				}
			}

			// A null or empty prefix restores a copy of all items.
			if (prefix == null || prefix.length() == 0) {
				ArrayList list;
				synchronized (mLock) {
					list = new ArrayList(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			}
			else {
				// Both the prefix and each item's text are lowercased with the default locale.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList values;
				synchronized (mLock) {
					values = new ArrayList(mOriginalValues);
				}

				final int count = values.size();
				final ArrayList newValues = new ArrayList();

				for (int i = 0; i < count; i++) {
					final Object value = values.get(i);
					final String valueText = value.toString().toLowerCase();

					// First match against the whole, non-splitted value
					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					}
					else {
						// For example, the prefix "sm" misses "john smith" as a whole but matches
						// its second word.
						final String[] words = valueText.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case valueText starts with space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(prefixString)) {
								newValues.add(value);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// noinspection unchecked
			mObjects = (List) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			}
			else {
				notifyDataSetInvalidated();
			}
		}
	}
}
