/*
 * Multi-select contact picker. Loader 1 queries the contacts provider with the ContactsQuery
 * constants, and ContactsAdapter binds each row with a checkbox, a name highlighted by the search
 * text and an avatar from ContactsImageLoader. Checked contact IDs live in the adapter's
 * selectedIds map. Pressing OK resolves them into "name/phone" and "name/email" strings and
 * returns them in the "contacts" extra with Sgame.RESULT_OK, while Back returns result code 2. The
 * search text and first visible row are saved across recreation, and the row is scrolled back into
 * view when the first cursor arrives.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.util.ImageWorker;
import com.welvinor.util.StringUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The raw LoaderCallbacks type is used, so onLoadFinished receives an Object and casts it to
 * Cursor.
 */
public class ContactsListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate; until then loadPhoto returns null.
	 */
	Context context;
	ListView listView;
	private EditText searchEditText;
	private TextWatcher searchWatcher;
	private TextView emptyView;
	Button okButton;
	ContactsAdapter adapter;
	ImageWorker avatarLoader;
	/**
	 * Row to scroll to when the next cursor loads; reset to 0 after each load, so later reloads
	 * scroll to the top.
	 */
	private int restoredPosition = 0;
	/**
	 * Search text used for highlighting and for the subtitle rule in bindView; it is saved and
	 * restored across recreation.
	 */
	String query;

	public ContactsListActivity()
	{
		super();
		// The watcher is built here, before any view exists, and attached to the search field in
		// onCreate.
		searchWatcher = new ContactsTextWatcher(this);
	}

	/**
	 * Decodes a contact photo scaled to fit size by size pixels. With the contacts API, path is
	 * the photo thumbnail URI; otherwise it is a contact ID appended to the contacts URI plus the
	 * photo directory. These two forms match projection column 3 in ContactsQuery.
	 */
	Bitmap loadPhoto(String path, int size)
	{
		Bitmap bitmap = null;
		if(context!=null)
		{
			AssetFileDescriptor afd = null;
			try
			{

				Uri uri;
				if (StringUtils.hasContactsApi())
				{
					uri = Uri.parse(path);
				}
				else
				{
					Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, path);
					uri = Uri.withAppendedPath(contactUri,
							ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
				}

				// A contact with no photo throws FileNotFoundException, which leaves bitmap null;
				// the finally block closes the descriptor whether or not decoding succeeds.
				afd = getContentResolver().openAssetFileDescriptor(uri, "r");
				FileDescriptor fileDescriptor = afd.getFileDescriptor();

				if (fileDescriptor != null)
				{
					bitmap = ImageWorker.decodeSampledBitmapFromDescriptor(fileDescriptor, size, size);
				}
			}
			catch (FileNotFoundException e)
			{
				// No photo for this contact
			}
			finally
			{
				if (afd != null)
				{
					try {
						afd.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}

	private void clearSelection()
	{
		listView.clearChoices();
	}

	private int getItemHeight()
	{
		// Resolves the theme's preferred list item height and converts it to pixels for this
		// display; the result is the avatar size given to ContactsImageLoader.
		TypedValue tv = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) tv.getDimension(metrics);
	}

	protected void finishWithContacts()
	{
		Intent intent = new Intent();
		intent.putStringArrayListExtra("contacts",adapter.getSelectedContacts());
		setResult(Sgame.RESULT_OK, intent);
		finish();
	}

	/**
	 * Handles only loader 1. For example, with restoredPosition 40, a 100-row cursor scrolls to
	 * row 40, while a 25-row cursor fails moveToPosition and clears the list's choices instead.
	 * The adapter's selectedIds are not touched here, so checkboxes bound from them keep their
	 * state.
	 */
	public void onCursorLoaded(Loader loader, Cursor data)
	{
		int id = loader.getId();
		if(id==1)
		{
			adapter.swapCursor(data);
			if(data!=null && data.moveToPosition(restoredPosition))
			{
				listView.smoothScrollToPosition(restoredPosition);
			}
			else
			{
				clearSelection();
			}
		    // A null or empty cursor shows the empty view.
		    if (data != null && data.getCount()>0)
		    {
		        emptyView.setVisibility(View.INVISIBLE);
		    }
		    else
		    {
		    	emptyView.setVisibility(View.VISIBLE);
		    }

		    restoredPosition = 0;
		}
	}


	@Override
	public void onBackPressed()
	{
		// Finishes with result code 2 and no intent, so the caller receives no "contacts" extra.
		setResult(2, null);
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// Clicks from the OK button land here.
		finishWithContacts();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;
		// The adapter needs the context and is created before the layout so it can be attached to
		// the list below.
		adapter = new ContactsAdapter(context);

		setContentView(R.layout.sgame_contacts);

		searchEditText = (EditText) findViewById(R.id.txtSearchName);
		searchEditText.addTextChangedListener(searchWatcher);
		emptyView = (TextView) findViewById(android.R.id.empty);
		listView = (ListView)findViewById(android.R.id.list);
		
		// Because the adapter is Filterable, list text filtering runs through
		// ContactsAdapter.runQueryOnBackgroundThread.
		listView.setTextFilterEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		okButton = (Button) findViewById(R.id.btn_contacts_ok);
		okButton.setOnClickListener(this);

		// Read before initLoader so the highlight query and the scroll target are set when the
		// first cursor is bound.
		if (savedInstanceState != null)
		{
			query = savedInstanceState.getString("query");
			restoredPosition = savedInstanceState.getInt("com.welvinor.android.contacts.SELECTED_ITEM",0);
		}

		// Created before the adapter is attached, because bindView calls avatarLoader for every
		// row.
		avatarLoader = new ContactsImageLoader(this,context, getItemHeight());
		avatarLoader.setStubImage(R.drawable.sgame_avatar_none);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new ContactsScrollListener(this));
	

		// A restored position is applied when this loader's first cursor arrives.
		getSupportLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		Loader loader = null;
		if(id==1)
		{
			// Uses the visible, named-contacts selection and the sort key; the filter path in the
			// adapter uses neither.
			loader = new CursorLoader(this, ContactsQuery.contentUri, ContactsQuery.projection, ContactsQuery.selection, null, ContactsQuery.sortKey);
		}
		else
		{
			// Any other ID is logged and null is returned.
			Log.e("Contacts", "onCreateLoader - incorrect ID provided (" + id + ")");			
		}
		return loader;
	}


	/**
	 * Row taps do nothing; selection changes only through the checkbox listener in
	 * ContactsAdapter.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		int id = loader.getId();
		if(id==1)
		{
			// Drops the cursor before the loader releases it; getCount then returns 0.
			adapter.swapCursor(null);
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor) data);
	}

	@Override
	public void onPause() {
		super.onPause();
		avatarLoader.setPauseWork(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

        // State is saved only when a query exists, so with an empty query a recreated activity
        // starts at row 0.
        if (!TextUtils.isEmpty(query))
        {
            outState.putString("query", query);
            outState.putInt("com.welvinor.android.contacts.SELECTED_ITEM",listView.getFirstVisiblePosition());
        }
	}

	/**
	 * Cursor adapter that adds a checkbox to each row, highlights the search match and gives
	 * fast-scroll sections through an AlphabetIndexer on the sort-key column.
	 */
	class ContactsAdapter extends CursorAdapter implements View.OnClickListener, Filterable, SectionIndexer
	{
		/**
		 * Keys are contact IDs boxed as Long, and values are row positions at check time; only the
		 * keys are read.
		 */
		protected Map selectedIds;
		protected Context activityContext;
		private TextAppearanceSpan highlightSpan;
		private LayoutInflater inflater;
		private AlphabetIndexer indexer;

		public ContactsAdapter(Context context)
		{
			super(context, null, 0);
			activityContext = context;
			selectedIds = new HashMap();
			inflater = LayoutInflater.from(context);
            final String alphabet = context.getString(R.string.sgame_alphabet);
            // Built without a cursor; column 4 is the sort key in ContactsQuery.projection, and
            // swapCursor gives each new cursor to the indexer.
            indexer = new AlphabetIndexer(null, 4, alphabet);
        	highlightSpan = new TextAppearanceSpan(activityContext, R.style.searchTextHiglight);
		}

		/**
		 * Case-insensitive search in the default locale. For example, the name "Anna Lee" with the
		 * query "lee" gives 5; an empty query or no match gives -1.
		 */
		private int indexOfQuery(String name)
		{
			int index = -1;
			if(!TextUtils.isEmpty(query))
			{
				index = name.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
			}
			return index;
		}

		/**
		 * For each checked contact ID, queries that contact's phone rows and then its email rows,
		 * adding one "displayName/value" entry per row. A contact with two numbers and one email
		 * yields three entries. The order follows the map's key iteration, not the list order.
		 */
		public ArrayList getSelectedContacts()
		{
			ArrayList selectedContacts = new ArrayList();
			Set ids = selectedIds.keySet();
			ContentResolver cr = getContentResolver();	

			// The cast holds because onClick stores keys by autoboxing a long contactId.
			for(long id:(Set<Long>)ids)
			{
				Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[] { Long.toString(id) }, null); 
				while (phones.moveToNext())
				{
					String phoneNumber;
					String contactListItem = null;
					int idxPhoneNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int idxDisplayName = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					// Rows without a number column are skipped.
					if(idxPhoneNumber>=0)
					{
						phoneNumber = phones.getString(idxPhoneNumber);
						contactListItem = phones.getString(idxDisplayName)+ "/" +phoneNumber;
						if (contactListItem != null)
							selectedContacts.add(contactListItem);
					}
				}
				phones.close();
				Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",new String[] { Long.toString(id) }, null);
				while (emails.moveToNext()) 
				{
					String emailId;
					String contactListItem = null;
					int idxEmail = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
					int idxDisplayName = emails.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					int idxEmailType = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
					Log.i("Email Type ::", emails.getString(idxEmailType));
					if(idxEmail>=0)
					{
						emailId = emails.getString(idxEmail);
						contactListItem = emails.getString(idxDisplayName)+ "/" +emailId;
						if (contactListItem != null)
							selectedContacts.add(contactListItem);
					}
				}				
				emails.close();
			}
			return selectedContacts;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			// Column indexes follow ContactsQuery.projection: 0 is the ID, 1 the lookup key, 2 the
			// display name and 3 the avatar path.
			final ViewHolder holder = (ViewHolder) view.getTag();
			final String avatarPath = cursor.getString(3);
			final String displayName = cursor.getString(2);
			final int startIndex = indexOfQuery(displayName);
			final int position = cursor.getPosition();

            // Row views are recycled, so the listener, the holder tag, the ID and the checked
            // state are reset on every bind from selectedIds.
            holder.checkBox.setOnClickListener(this);
            holder.checkBox.setTag(holder);
            holder.position = position;
            holder.contactId = cursor.getLong(0);
            holder.checkBox.setChecked(selectedIds.containsKey(holder.contactId));
			if (startIndex == -1)
			{
				holder.nameView.setText(displayName);

	            // The subtitle shows only when a query is active and this name does not match it.
	            if (TextUtils.isEmpty(query))
	            {
	                holder.subtitleView.setVisibility(View.GONE);
	            }
	            else
	            {
	                holder.subtitleView.setVisibility(View.VISIBLE);
	            }
			}
			else
			{
				final SpannableString highlightedName = new SpannableString(displayName);
	            // For example, "Anna Lee" with the query "lee" highlights characters 5 to 8.
	            highlightedName.setSpan(highlightSpan, startIndex, startIndex + query.length(), 0);
	            holder.nameView.setText(highlightedName);
	            holder.subtitleView.setVisibility(View.GONE);
			}

	        // The lookup URI from the ID and lookup key lets the badge open this contact.
	        Uri lookupUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
	        holder.photoView.assignContactUri(lookupUri);
			avatarLoader.loadImage(avatarPath, holder.photoView);
		}

		@Override
		public int getCount()
		{
			return !(getCursor() == null) ? super.getCount() : 0;
		}


	    @Override
	    public int getPositionForSection(int sectionIndex)
	    {
	        // Returns 0 until a cursor is set; the indexer has no data before then.
	        return getCursor()==null?0:indexer.getPositionForSection(sectionIndex);
	    }

	    @Override
	    public int getSectionForPosition(int position)
	    {
	        return getCursor()==null?0:indexer.getSectionForPosition(position);
	    }

	    @Override
	    public Object[] getSections()
	    {
	        return indexer.getSections();
	    }

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Subviews are cached in a ViewHolder tag so bindView avoids repeated lookups.
			final View view = inflater.inflate(R.layout.sgame_contacts_item, parent, false);
			final ViewHolder holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(android.R.id.text1);
			holder.subtitleView = (TextView) view.findViewById(android.R.id.text2);
			holder.photoView = (QuickContactBadge) view.findViewById(android.R.id.icon);
			holder.checkBox = (CheckBox) view.findViewById(R.id.selectContact);
			view.setTag(holder);
			return view;
		}

		@Override
		public void onClick(View v)
		{
			// v is the row checkbox, whose tag bindView set to the row's holder.
			ViewHolder holder = (ViewHolder) v.getTag();
			if (((CheckBox)v).isChecked())
			{
				// Checking the box again overwrites the entry, so each contact ID is stored once.
				selectedIds.put(holder.contactId,holder.position);
			}
			else if (selectedIds.containsKey(holder.contactId))
			{
				selectedIds.remove(holder.contactId);
			}
		}

		/**
		 * contactId and position are refreshed on each bind.
		 */
		private class ViewHolder {
			TextView nameView;
			TextView subtitleView;
			QuickContactBadge photoView;
			CheckBox checkBox;
			long contactId;
			int position;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint)
		{
			// A FilterQueryProvider, when set, replaces the query below.
			FilterQueryProvider provider = getFilterQueryProvider();
			if (provider != null)
			{
				return provider.runQuery(constraint);
			}
			Uri baseUri;
			// An empty constraint lists all contacts; otherwise the encoded text is appended to
			// the filter URI, so "jo" queries CONTENT_FILTER_URI/jo.
			if (constraint.length() == 0)
			{
				baseUri = ContactsQuery.contentUri;
			}
			else
			{
				baseUri = Uri.withAppendedPath(ContactsQuery.filterUri, Uri.encode(constraint.toString()));
			}

			return getContentResolver().query(baseUri,
				ContactsQuery.projection,
					null,
					null,
					null);
		}

	    @Override
	    public Cursor swapCursor(Cursor newCursor) {
	        // The indexer gets the new cursor before super swaps it, so sections match the rows
	        // shown; a null cursor on reset is passed on as well.
	        indexer.setCursor(newCursor);
	        return super.swapCursor(newCursor);
	    }
	}//End of class Contacts adapter

	/**
	 * Query constants shared by the loader and the filter path; the column order in projection is
	 * what bindView and the indexer rely on.
	 */
	public interface ContactsQuery
	{
		/*
		* A {@link Uri} object that points to the contacts directory associated with the
		* current provider.
		*/
		static final Uri contentUri = ContactsContract.Contacts.CONTENT_URI;

		static final Uri filterUri = ContactsContract.Contacts.CONTENT_FILTER_URI;

		/**
		 * SORT_KEY_PRIMARY with the contacts API, otherwise DISPLAY_NAME.
		 */
		@SuppressLint("InlinedApi")
		static final String sortKey = StringUtils.hasContactsApi() ?
			ContactsContract.Contacts.SORT_KEY_PRIMARY :
			ContactsContract.Contacts.DISPLAY_NAME;

		/*
		* Columns read from the contacts provider: id, lookup key, display name,
		* photo thumbnail and sort key.
		*/
		@SuppressLint("InlinedApi")
		static final String[] projection = buildProjection();

		@SuppressLint("InlinedApi")
		static final String selection = buildSelection();
		
		private static String[] buildProjection()
		{
			//Build projection according to API level
			String[] projection = new String[5];
			projection[0] = ContactsContract.Contacts._ID;
			projection[1] = ContactsContract.Contacts.LOOKUP_KEY;
			projection[2] = StringUtils.hasContactsApi() ?
					ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
					ContactsContract.Contacts.DISPLAY_NAME;
			// Without the contacts API the contact ID stands in as the avatar path, which
			// loadPhoto turns into a photo directory URI.
			projection[3] = StringUtils.hasContactsApi() ?
					ContactsContract.Contacts.PHOTO_THUMBNAIL_URI :
					ContactsContract.Contacts._ID;
			// sortKey is declared above projection, so it is already initialized here; reordering
			// those declarations would leave this column null.
			projection[4] = sortKey;

			return projection;
		}

		private static String buildSelection()
		{
			//Build selection criteria dynamically for different API levels
			String select = StringUtils.hasContactsApi() ?
					ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
					ContactsContract.Contacts.DISPLAY_NAME;

			// Gives "name column not equal to the empty string AND IN_VISIBLE_GROUP=1", which
			// keeps only named contacts in visible groups.
			select += "<>'" + "'" + " AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";

			return select;
		}
	}
}
