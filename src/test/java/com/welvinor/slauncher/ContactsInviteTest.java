/*
 * Runs the invite flow under Robolectric with two fakes. The EverySms shadow records each SMS. The
 * Contacts provider, registered under the contacts authority, answers the contact list, the name
 * filter and each contact's phone and e-mail lookups from three fixed people. The tests go from
 * the invite screen through the picker started for result and back, and check the input checks
 * that stop a send. They also check the search highlight, the closing of lookup cursors, the list
 * after the screen is made again, and the unregistering of the invite screen's SMS receiver with
 * the home screen.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvinor.slauncher.android.ui.ContactsListActivity;
import com.welvinor.slauncher.android.ui.InviteFragment;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Inviting contacts: recipients picked on the contacts screen come back to the invite screen, which
 * sends an SMS to each phone number and one e-mail to the addresses.
 */
@Config(shadows = ContactsInviteTest.EverySms.class)
public class ContactsInviteTest extends LauncherTestBase
{
	/**
	 * Keeps every multipart SMS as "number: parts", where Robolectric keeps only the last. Its
	 * manager has a subscription of its own, which the host has no SMS service to tell.
	 */
	@Implements(SmsManager.class)
	public static class EverySms extends ShadowSmsManager
	{
		/**
		 * Static, so it outlives a test; openInviteAndPick clears it.
		 */
		static final List<String> sent = new ArrayList<String>();

		@Implementation
		protected static SmsManager getDefault()
		{
			// Built through the constructor that takes a context and a subscription id, with the
			// application and subscription 1.
			return ReflectionHelpers.callConstructor(SmsManager.class,
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()), ClassParameter.from(int.class, 1));
		}

		@Implementation
		protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> delivered)
		{
			// List.toString wraps the parts in brackets, giving the number followed by ": [text]"
			// as the first test expects.
			sent.add(to + ": " + parts);
		}
	}

	/** The device's contacts for the test: id, name, phone number, e-mail address. */
	public static class Contacts extends ContentProvider
	{
		/**
		 * The second person has no address and the third has no number, so each kind of lookup can
		 * come back empty.
		 */
		static final Object[][] PEOPLE = {
			{1L, "Anna Bell", "0901234567", "anna@example.com"},
			{2L, "Bob Tran", "0907654321", null},
			{3L, "Carl Bellamy", null, "carl@example.com"}};
		/** The phone and e-mail cursors asked for. */
		static final List<Cursor> details = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			List<String> path = uri.getPathSegments();
			if (path.get(0).equals("contacts"))
			{
				// contacts, or contacts/filter/<text>
				String filter = path.size() > 2 ? path.get(2).toLowerCase() : "";
				MatrixCursor c = new MatrixCursor(projection);
				for (Object[] p : PEOPLE)
					if (((String) p[1]).toLowerCase().contains(filter))
						c.addRow(new Object[] {p[0], "key" + p[0], p[1], null, p[1]});
				return c;
			}
			// data/phones or data/emails of one contact: the contact's name, the number or address
			// (data1), its type (data2) and data4, where an address's own label (unset) is kept
			int column = path.get(1).equals("phones") ? 2 : 3;
			MatrixCursor c = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Email.DISPLAY_NAME});
			for (Object[] p : PEOPLE)
				if (p[0].toString().equals(args[0]) && p[column] != null)
					c.addRow(new Object[] {p[1], p[column], 1, null});
			// Every lookup cursor is kept so a test can check that the screen closed it.
			details.add(c);
			return c;
		}

		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static ContactsListActivity contactsScreen(Intent intent) throws Exception
	{
		// Registered before the screen starts, so its queries reach this provider.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		ContactsListActivity screen = Robolectric.buildActivity(ContactsListActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The list fills asynchronously; three rows means the whole, unfiltered list.
		waitFor(() -> list.getAdapter().getCount() == 3);
		return screen;
	}

	/** Opens the invite screen and taps the contacts button. */
	private static SgameHomeActivity openInviteAndPick() throws Exception
	{
		EverySms.sent.clear();
		login("alice", "secret1");
		SgameHomeActivity home = startHome(new Intent());
		home.onSideNavigationItemClick(R.id.sgame_menu_contacts_invite, "");
		waitFor(() -> home.findViewById(R.id.btnFriendSelect) != null);
		home.findViewById(R.id.btnFriendSelect).performClick();
		return home;
	}

	@Test
	public void contactsPickedAreInvitedBySmsAndEmail() throws Exception
	{
		SgameHomeActivity home = openInviteAndPick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		// The invite screen starts the picker for result with request code 1003.
		assertEquals(1003, pick.requestCode);
		assertEquals(ContactsListActivity.class.getName(), pick.intent.getComponent().getClassName());

		ContactsListActivity screen = contactsScreen(pick.intent);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Ticks the first and third rows: one person with a number and an address, and one with an
		// address only.
		for (int i : new int[] {0, 2})
			((CheckBox) row(list, i).findViewById(R.id.selectContact)).performClick();
		screen.findViewById(R.id.btn_contacts_ok).performClick();
		assertTrue(screen.isFinishing());
		// Hands the picker's result code and intent to the home screen as its activity result.
		shadowOf(home).receiveResult(pick.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		EditText recipients = (EditText) home.findViewById(R.id.sgame_invite_friends);
		// Each ticked person gives one "name/value" entry per number and address, joined by a
		// comma and a space; the first person gives two.
		assertEquals("Anna Bell/0901234567, Anna Bell/anna@example.com, Carl Bellamy/carl@example.com",
			recipients.getText().toString());

		// Adds a typed entry with a number, and one whose value is neither a number nor an
		// address, which gets nothing.
		recipients.append(", Bob Tran/0907654321, Dan/not-a-number");
		((EditText) home.findViewById(R.id.sgame_invite_message)).setText("Come and play Dragon Valley!");
		// Cleared so nextStarted returns the mail intent and then nothing.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.btnFriendInvite).performClick();
		// Both fields are usable again once the invites have gone out.
		assertTrue(recipients.isEnabled());
		assertTrue(home.findViewById(R.id.sgame_invite_message).isEnabled());
		// One SMS goes to each number, in the order listed; both addresses go into a single mail
		// below.
		assertEquals(Arrays.asList("0901234567: [Come and play Dragon Valley!]", "0907654321: [Come and play Dragon Valley!]"),
			EverySms.sent);
		Intent mail = nextStarted(home);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"anna@example.com", "carl@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Come and play Dragon Valley!", mail.getStringExtra(Intent.EXTRA_TEXT));
		// No further activity is started, so the entry without a number or address leads nowhere.
		assertNull(nextStarted(home));
	}

	@Test
	public void nothingIsSentWithoutRecipientsOrMessage() throws Exception
	{
		SgameHomeActivity home = openInviteAndPick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		ContactsListActivity screen = contactsScreen(pick.intent);
		// Backing out of the picker gives result code 2 and leaves the recipients empty.
		screen.onBackPressed();
		assertEquals(2, shadowOf(screen).getResultCode());
		shadowOf(home).receiveResult(pick.intent, 2, shadowOf(screen).getResultIntent());
		EditText recipients = (EditText) home.findViewById(R.id.sgame_invite_friends);
		EditText message = (EditText) home.findViewById(R.id.sgame_invite_message);
		assertEquals("", recipients.getText().toString());

		message.setText("Come and play!");
		home.findViewById(R.id.btnFriendInvite).performClick();
		// Each missing field gets its own toast and stops the send.
		assertEquals("Please enter a message recipient.", ShadowToast.getTextOfLatestToast());
		recipients.setText("0901234567");
		message.setText("");
		home.findViewById(R.id.btnFriendInvite).performClick();
		assertEquals("Please enter a message body.", ShadowToast.getTextOfLatestToast());
		// Neither refused send reached the SMS manager.
		assertTrue(EverySms.sent.isEmpty());
		assertTrue(recipients.isEnabled());
	}

	@Test
	public void contactsSearchHighlightsAndOkReturnsTheTicked() throws Exception
	{
		// Started without a picker intent, the screen still lists and returns contacts.
		ContactsListActivity screen = contactsScreen(new Intent());
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		((EditText) screen.findViewById(R.id.txtSearchName)).setText("bel");
		waitFor(() -> list.getAdapter().getCount() == 2);
		CharSequence name = ((TextView) row(list, 0).findViewById(android.R.id.text1)).getText();
		assertEquals("Anna Bell", name.toString());
		Spanned spanned = (Spanned) name;
		TextAppearanceSpan[] spans = spanned.getSpans(0, name.length(), TextAppearanceSpan.class);
		// There is one highlight span, over indexes 5 to 8 of the first name. Those are the three
		// letters that match "bel" though capitalised, so the highlight ignores case too.
		assertEquals(1, spans.length);
		assertEquals(5, spanned.getSpanStart(spans[0]));
		assertEquals(8, spanned.getSpanEnd(spans[0]));
		assertEquals("Carl Bellamy", ((TextView) row(list, 1).findViewById(android.R.id.text1)).getText().toString());

		CheckBox carl = (CheckBox) row(list, 1).findViewById(R.id.selectContact);
		carl.performClick();
		CheckBox anna = (CheckBox) row(list, 0).findViewById(R.id.selectContact);
		anna.performClick();
		// Ticked and unticked again, so only the other row stays ticked.
		anna.performClick();
		// Emptied so only the lookups made by OK are counted.
		Contacts.details.clear();
		screen.findViewById(R.id.btn_contacts_ok).performClick();
		// OK gives result code 1; backing out gives 2.
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals(Arrays.asList("Carl Bellamy/carl@example.com"),
			shadowOf(screen).getResultIntent().getStringArrayListExtra("contacts"));
		// Two cursors, the number lookup and the address lookup for the one ticked person, and the
		// screen closed both.
		assertEquals(2, Contacts.details.size());
		for (Cursor c : Contacts.details)
			assertTrue(c.isClosed());
	}

	@Test
	public void theContactsAreListedAgainWhenTheScreenIsMadeAgain() throws Exception
	{
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		ActivityController<ContactsListActivity> screen = Robolectric.buildActivity(ContactsListActivity.class).setup();
		waitFor(() -> ((ListView) screen.get().findViewById(android.R.id.list)).getAdapter().getCount() == 3);
		((EditText) screen.get().findViewById(R.id.txtSearchName)).setText("bel");
		// The search text survives recreation: two rows show, and the empty view is hidden as
		// INVISIBLE.
		screen.recreate();
		waitFor(() -> ((ListView) screen.get().findViewById(android.R.id.list)).getAdapter().getCount() == 2
			&& screen.get().findViewById(android.R.id.empty).getVisibility() == View.INVISIBLE);

		// made again after the process ended, with the list scrolled down to its third row
		Bundle saved = new Bundle();
		saved.putString("query", "bel");
		// These are saved-state keys the screen reads: the query and its selected row.
		saved.putInt("com.welvinor.android.contacts.SELECTED_ITEM", 2);
		ContactsListActivity again = Robolectric.buildActivity(ContactsListActivity.class).setup(saved).get();
		// Built from that bundle, the list shows all three rows, which is what the test expects.
		waitFor(() -> ((ListView) again.findViewById(android.R.id.list)).getAdapter().getCount() == 3);
	}

	@Test
	public void closingTheHomeScreenUnregistersTheInviteScreensReceiver() throws Exception
	{
		login("alice", "secret1");
		ActivityController<SgameHomeActivity> home = Robolectric.buildActivity(SgameHomeActivity.class, new Intent()).setup();
		home.get().onSideNavigationItemClick(R.id.sgame_menu_contacts_invite, "");
		waitFor(() -> home.get().findViewById(R.id.btnFriendSelect) != null);
		Intent sent = new Intent(InviteFragment.ACTION_SMS_SENT);
		// While it is shown, the invite screen registers one receiver for the SMS-sent action.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).size());
		home.pause().stop().destroy();
		// Destroying the home screen removes that receiver.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).size());
	}
}
