/*
 * Exercises the friend screens of the home activity. Each test logs in, opens a screen through the
 * side navigation and waits for the listFriend ListView. It then taps row buttons and checks
 * toasts, the buttons' enabled state and the server's records. Server state is read back in two
 * ways: friends queries Connection.getFriends for the current user, while invites copies the
 * server's private invites list by reflection inside a lock on the server. open sets the home
 * field that the tests then use to reach the search box, spinner and menu.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvinor.network.ValueMap;
import com.welvinor.slauncher.android.SGameLauncherService;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.lang.SimpleAPIStatus;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;
import com.welvinor.slauncher.data.Friend;
import com.welvinor.slauncher.data.PagingAdaptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The friend screens: the friends list with invite, unfriend and its search box; friend requests
 * accepted and declined; users found by field and asked; suggestions asked and filtered.
 */
public class FriendsTest extends LauncherTestBase
{
	/**
	 * Null until open runs; each open replaces it with the newly started home screen.
	 */
	private SgameHomeActivity home;

	private ListView open(String user, String password, int menuId) throws Exception
	{
		return open(user, password, menuId, new Intent());
	}

	/**
	 * login must come before startHome so the home screen opens with a session; the intent lets a
	 * test pass a game's extras to the home screen.
	 */
	private ListView open(String user, String password, int menuId, Intent intent) throws Exception
	{
		login(user, password);
		home = startHome(intent);
		home.onSideNavigationItemClick(menuId, "");
		waitFor(() -> home.findViewById(R.id.listFriend) != null);
		return (ListView) home.findViewById(R.id.listFriend);
	}

	/** Taps a row's button, which turns off at once. */
	private static View tap(ListView list, int i, int buttonId) throws Exception
	{
		View button = row(list, i).findViewById(buttonId);
		// Checking the button right after performClick, with no wait, proves it is turned off
		// before any server reply arrives.
		assertTrue(button.isEnabled());
		button.performClick();
		assertFalse(button.isEnabled());
		return button;
	}

	/** The current user's friends (status 1) or requests to them (status 0), as the stand-in has them. */
	private static List<String> friends(int status) throws Exception
	{
		ValueMap where = new ValueMap();
		where.Add("status", status);
		final List<List<Friend>> got = new ArrayList<List<Friend>>();
		// Only the first reply's list is used; waitFor polls until the callback has added it.
		Connection.getFriends(where, 0, 50, (s, err, list, n, next) -> got.add(list));
		waitFor(() -> !got.isEmpty());
		List<String> names = new ArrayList<String>();
		for (Friend f : got.get(0))
			names.add(f.username);
		return names;
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> invites() throws Exception
	{
		// invites is a private field, so it is read by reflection with setAccessible; the copy is
		// made inside synchronized (server), so the caller gets a snapshot rather than the live
		// list.
		Field f = server.getClass().getDeclaredField("invites");
		f.setAccessible(true);
		synchronized (server)
		{
			return new ArrayList<JSONObject>((List<JSONObject>) f.get(server));
		}
	}

	/** Waits until the list's last request has been answered and its reply handled. */
	private static void settle(ListView list) throws Exception
	{
		// getLoading turning false means the reply has arrived, but its handler may still be
		// queued on the main looper; idling the looper applies it before the test reads the
		// adapter.
		waitFor(() -> !((PagingAdaptor) list.getAdapter()).getLoading());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toast(String text) throws Exception
	{
		// Polling the latest toast catches toasts that appear only after a background reply.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void friendsListSearchesInvitesAndUnfriends() throws Exception
	{
		ListView list = open("alice", "secret1", R.id.sgame_menu_friends);
		assertEquals(Arrays.asList("Bob Tran", "Carol Le"), texts(list, 2, R.id.tvUserName));
		assertEquals("(1 game played, 1 mutual friend, 0 mutual games)",
			((TextView) row(list, 0).findViewById(R.id.tvShortDesc)).getText().toString());
		EditText search = (EditText) home.findViewById(R.id.txtSearchName);
		// Typing "le" leaves only the row whose name contains it, Carol Le; emptying the box
		// brings both rows back, which the next texts call confirms.
		search.setText("le");
		assertEquals(Arrays.asList("Carol Le"), texts(list, 1, R.id.tvUserName));
		search.setText("");
		texts(list, 2, R.id.tvUserName);

		tap(list, 0, R.id.btInvite);
		waitFor(() -> invites().size() == 1);
		// The invite record stores the inviter's id under "from" and the invitee's id under "to".
		assertEquals(1, invites().get(0).getInt("from"));
		assertEquals(2, invites().get(0).getInt("to"));
		// After the reply, invite stays off for that row while unfriend is still usable.
		assertFalse(row(list, 0).findViewById(R.id.btInvite).isEnabled());
		assertTrue(row(list, 0).findViewById(R.id.btUnfriend).isEnabled());

		tap(list, 1, R.id.btUnfriend);
		// friends(1) reads from the server, so this waits until dropping Carol, row 1, is recorded
		// and only bob is left.
		waitFor(() -> friends(1).equals(Arrays.asList("bob")));
		assertFalse(row(list, 1).findViewById(R.id.btUnfriend).isEnabled());
		// an invite to the friend just dropped is refused by the platform, and the refusal is shown
		tap(list, 1, R.id.btInvite);
		toast("not a friend");
		assertEquals(1, invites().size());

		home.onSideNavigationItemClick(R.id.sgame_menu_refresh, "");
		// Refresh reloads the list from the server, so the dropped friend no longer appears.
		assertEquals(Arrays.asList("Bob Tran"), texts(list, 1, R.id.tvUserName));
	}

	@Test
	public void aFriendIsInvitedToTheGameThatOpenedTheLauncher() throws Exception
	{
		Intent fromGame = new Intent().putExtra("package", "com.example.game").putExtra("gameId", "33")
			.putExtra("partnerId", "2").putExtra("refcode", "5");
		// the game's first call registers its package
		SGameLauncherService.GetAppData(fromGame.getExtras());
		// The home screen gets the same game intent, so the invite carries gameId 33, as the
		// record's "game" field shows.
		ListView list = open("alice", "secret1", R.id.sgame_menu_friends, fromGame);
		texts(list, 2, R.id.tvUserName);
		tap(list, 0, R.id.btInvite);
		waitFor(() -> invites().size() == 1);
		assertEquals(33, invites().get(0).getInt("game"));
	}

	@Test
	public void afterLogoutFriendsAreRefusedAndNobodyIsLoggedInAgain() throws Exception
	{
		ListView list = open("alice", "secret1", R.id.sgame_menu_friends);
		texts(list, 2, R.id.tvUserName);
		home.onSideNavigationItemClick(R.id.sgame_menu_logout, "");
		home.onSideNavigationItemClick(R.id.sgame_menu_friends, "");
		// After logout, opening the friends screen only toasts "please log in". The direct
		// platform call then returns the session-expired code, and isLogin stays false, so the
		// screen did not log anyone back in.
		toast("please log in");
		assertEquals(ErrorMap.SESSION_EXPIRED.getCode(), PlatformApiTest.friends().code);
		assertFalse(Connection.isLogin());
	}

	@Test
	public void friendRequestsAcceptedAndDeclined() throws Exception
	{
		ListView list = open("alice", "secret1", R.id.sgame_menu_friend_requests);
		assertEquals(Arrays.asList("Dave Pham", "Frank Do"), texts(list, 2, R.id.tvUserName));

		tap(list, 0, R.id.btAccept);
		toast(home.getString(R.string.sgame_request_success));
		// Accepting Dave adds him after the existing friends bob and carol.
		assertEquals(Arrays.asList("bob", "carol", "dave"), friends(1));
		assertFalse(row(list, 0).findViewById(R.id.btAccept).isEnabled());
		assertTrue(row(list, 0).findViewById(R.id.btDecline).isEnabled());

		// Decline shows the same success text as accept, so without this reset toast() would match
		// the earlier toast at once.
		ShadowToast.reset();
		tap(list, 1, R.id.btDecline);
		toast(home.getString(R.string.sgame_request_success));
		// With both requests handled, none with status 0 remain.
		assertEquals(Arrays.asList(), friends(0));
		// accepting the declined request is refused by the platform, and the refusal is shown
		tap(list, 1, R.id.btAccept);
		toast("no request from this user");
		assertEquals(Arrays.asList("bob", "carol", "dave"), friends(1));
	}

	@Test
	public void userSearchByFieldAndFriendRequest() throws Exception
	{
		ListView list = open("alice", "secret1", R.id.sgame_menu_friend_search);
		texts(list, 6, R.id.tvUserName);
		Spinner field = (Spinner) home.findViewById(R.id.spSearchType);
		EditText keyword = (EditText) home.findViewById(R.id.txtSearchName);
		// Spinner position 2 chooses the field that the keyword 0900000007 is matched against;
		// only Gina Ho matches.
		field.setSelection(2);
		keyword.setText("0900000007");
		home.findViewById(R.id.btSearch).performClick();
		assertEquals(Arrays.asList("Gina Ho"), texts(list, 1, R.id.tvUserName));

		tap(list, 0, R.id.btRequest);
		toast(home.getString(R.string.sgame_request_success));
		assertFalse(row(list, 0).findViewById(R.id.btRequest).isEnabled());

		// a request to someone already asked is refused, and the refusal is shown
		field.setSelection(0);
		keyword.setText("erin");
		home.findViewById(R.id.btSearch).performClick();
		assertEquals(Arrays.asList("Erin Vo"), texts(list, 1, R.id.tvUserName));
		tap(list, 0, R.id.btRequest);
		toast("already friends or asked");

		// Logging in as gina shows the request from the receiving side: alice is pending with
		// status 0.
		login("gina", "secret7");
		assertEquals(Arrays.asList("alice"), friends(0));
	}

	@Test
	public void userSearchFieldLimitsTheMatch() throws Exception
	{
		ListView list = open("alice", "secret1", R.id.sgame_menu_friend_search);
		texts(list, 6, R.id.tvUserName);
		Spinner field = (Spinner) home.findViewById(R.id.spSearchType);
		((EditText) home.findViewById(R.id.txtSearchName)).setText("ho");
		field.setSelection(0);
		home.findViewById(R.id.btSearch).performClick();
		// An empty result gives no row to wait for, so settle waits for the reply to be handled
		// before zero rows are counted.
		settle(list);
		assertEquals(0, list.getAdapter().getCount());
		// With field position 3 the same keyword "ho" finds Gina Ho, which position 0 did not.
		field.setSelection(3);
		home.findViewById(R.id.btSearch).performClick();
		assertEquals(Arrays.asList("Gina Ho"), texts(list, 1, R.id.tvUserName));
	}

	@Test
	public void suggestedFriendsFilterAndRequest() throws Exception
	{
		ListView list = open("gina", "secret7", R.id.sgame_menu_friend_suggested);
		texts(list, 6, R.id.tvUserName);
		EditText box = (EditText) home.findViewById(R.id.txtSearchName);
		box.setText("do");
		assertEquals(Arrays.asList("Frank Do"), texts(list, 1, R.id.tvUserName));

		tap(list, 0, R.id.btRequest);
		toast(home.getString(R.string.sgame_request_success));
		assertFalse(row(list, 0).findViewById(R.id.btRequest).isEnabled());
		box.setText("");
		texts(list, 6, R.id.tvUserName);
		// Logging in as frank shows gina's request pending on his side.
		login("frank", "secret6");
		assertEquals(Arrays.asList("gina"), friends(0));
	}

	@Test
	public void refusedRepliesReachTheCallbacksAsErrors() throws Exception
	{
		// Nobody is logged in: the friend list is refused; the user and the game do not exist.
		final SimpleAPIStatus[] status = new SimpleAPIStatus[3];
		// A null filter with no session, an unknown user id and an unknown game key each reach
		// their callback as SimpleAPIStatus.error rather than throwing.
		Connection.getFriends(null, 0, 10, (result, err, friends, loaded, next) -> status[0] = result);
		Connection.getUser(999, (result, err, user) -> status[1] = result);
		Connection.GetGameDetail("nosuchgame", (result, err, game) -> status[2] = result);
		waitFor(() -> status[0] != null && status[1] != null && status[2] != null);
		// Arrays.asList over the array compares all three slots in order against error.
		assertEquals(Arrays.asList(SimpleAPIStatus.error, SimpleAPIStatus.error, SimpleAPIStatus.error), Arrays.asList(status));
	}
}
