/*
 * Tests the wall screens of the home activity against the fixture platform. openMyWall logs in,
 * switches to the wall view and returns its list of activities, and rows are read through the base
 * class's row and texts helpers. The tests like rows, post, open a game from a row, open a row's
 * comment popup and add to it, open friends' walls from the friends list and post there, rebuild
 * rows after the user cache is cleared, and recover from a comment the platform refused. Status
 * lines are compared as exact strings. The wall rows read "1 likes,0 comments" with no space,
 * while the popup title reads "2 likes, 3 comments".
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvinor.slauncher.android.ui.SgameHomeActivity;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.User;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Walls: the user's own and a friend's opened from the friends list, with posts, likes, comments
 * and a played game's detail.
 */
public class WallTest extends LauncherTestBase
{
	/**
	 * Set by openMyWall, or directly by the friends test, which needs the activity without the own
	 * wall.
	 */
	private SgameHomeActivity home;

	private ListView openMyWall() throws Exception
	{
		login("alice", "secret1");
		home = startHome(new Intent());
		home.onSideNavigationItemClick(R.id.sgame_menu_mywall, "");
		// The list exists only once the wall fragment is attached, so its lookup is retried until
		// it appears.
		waitFor(() -> home.findViewById(R.id.listActivities) != null);
		return (ListView) home.findViewById(R.id.listActivities);
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myWallLikesPostsAndOpensAPlayedGame() throws Exception
	{
		ListView list = openMyWall();
		// The fixture wall has five rows; a new post is added at index 0, which shifts the others
		// down by one.
		assertEquals(Arrays.asList("Carol Le played game Dragon Valley", "Bob Tran played game Star Racer",
			"Anyone up for Star Racer tonight?", "Alice Nguyen played game Dragon Valley", "Welcome, Alice!"), texts(list, 5, R.id.tvContent));
		// The third row's like button starts disabled, while the first row's is disabled only
		// after it has been liked.
		assertFalse(row(list, 2).findViewById(R.id.btnLike).isEnabled());

		row(list, 0).findViewById(R.id.btnLike).performClick();
		// The status updates from the platform's answer, so the test waits for "1 likes,0
		// comments" rather than checking right after the click.
		waitFor(() -> text(row(list, 0), R.id.tvStatus).equals("1 likes,0 comments"));
		assertFalse(row(list, 0).findViewById(R.id.btnLike).isEnabled());

		EditText post = (EditText) home.findViewById(R.id.txtPost);
		post.setText("Who wants a race?");
		home.findViewById(R.id.btnPost).performClick();
		// Posting adds a sixth row on top; both the count and the new first row are awaited.
		waitFor(() -> list.getAdapter().getCount() == 6 && text(row(list, 0), R.id.tvContent).equals("Who wants a race?"));
		// The post field is emptied after a successful post.
		assertEquals("", post.getText().toString());
		// The row liked earlier is now at index 1 and keeps its count.
		assertEquals("1 likes,0 comments", text(row(list, 1), R.id.tvStatus));

		// The row for a played game shows its game image, which opens the game's detail.
		View game = row(list, 1).findViewById(R.id.imgGame);
		assertEquals(View.VISIBLE, game.getVisibility());
		game.performClick();
		waitFor(() -> home.findViewById(R.id.txt_game_title) != null);
		// Opening the detail sets Game.curGameId to the played game's id.
		assertEquals("g101", Game.curGameId);
		assertEquals("Dragon Valley", ((TextView) home.findViewById(R.id.txt_game_title)).getText().toString());
	}

	@Test
	public void likesOnTwoRowsInQuickSuccessionCountOnTheirOwnRows() throws Exception
	{
		ListView list = openMyWall();
		// The result is unused; the call comes first so that the rows are read before the likes
		// are clicked.
		texts(list, 5, R.id.tvContent);
		row(list, 0).findViewById(R.id.btnLike).performClick();
		// The second like is clicked before the first one's answer is awaited, so each answer must
		// update the row it came from.
		row(list, 1).findViewById(R.id.btnLike).performClick();
		waitFor(() -> text(row(list, 0), R.id.tvStatus).equals("1 likes,0 comments")
			&& text(row(list, 1), R.id.tvStatus).equals("1 likes,0 comments"));
	}

	/** Opens the comments of the wall's third row, Carol's question, once they have loaded. */
	private PopupWindow openComments(ListView list) throws Exception
	{
		texts(list, 5, R.id.tvContent);
		row(list, 2).findViewById(R.id.btnComment).performClick();
		// The popup is not part of the activity's view tree, so it is found through the
		// application's shadow.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The comments load after the popup shows; the fixture post has two.
		waitFor(() -> comments(popup).getCount() == 2);
		return popup;
	}

	private static ListAdapter comments(PopupWindow popup)
	{
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listComments);
		// The comment list has header views, so its adapter is a HeaderViewListAdapter; the
		// wrapped adapter gives counts and positions without the headers.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void commentsLoadAndANewOneIsAdded() throws Exception
	{
		ListView list = openMyWall();
		PopupWindow popup = openComments(list);
		View content = popup.getContentView();
		ListView comments = (ListView) content.findViewById(R.id.listComments);
		ListAdapter adapter = comments(popup);
		// A null convertView makes the adapter build a new row from the data at that position.
		assertEquals("Count me in!", text(adapter.getView(0, null, comments), R.id.tvContent));
		assertEquals("Bob Tran", text(adapter.getView(1, null, comments), R.id.tvUserName));

		((EditText) content.findViewById(R.id.txtComment)).setText("Ten o'clock?");
		content.findViewById(R.id.btnPost).performClick();
		waitFor(() -> adapter.getCount() == 3);
		// The new comment is at index 0, so the list keeps the newest comment first, with the
		// poster's name filled in.
		assertEquals("Ten o'clock?", text(adapter.getView(0, null, comments), R.id.tvContent));
		assertEquals("Alice Nguyen", text(adapter.getView(0, null, comments), R.id.tvUserName));
		// The popup title uses a space after the comma, unlike the wall row's status.
		assertEquals("2 likes, 3 comments", text(content, R.id.tvTitle));
		// The comment field is emptied after a successful post.
		assertEquals("", text(content, R.id.txtComment));

		popup.dismiss();
		// After the popup closes, the wall row already shows the new count without a reload; the
		// refresh then checks that the platform reports the same count.
		assertEquals("2 likes,3 comments", text(row(list, 2), R.id.tvStatus));
		home.onSideNavigationItemClick(R.id.sgame_menu_refresh, "");
		waitFor(() -> list.getAdapter().getCount() == 5 && text(row(list, 2), R.id.tvStatus).equals("2 likes,3 comments"));
	}

	@Test
	public void friendWallsOpenFromTheFriendsList() throws Exception
	{
		login("alice", "secret1");
		home = startHome(new Intent());
		// Opens the first friend, then the second, then the first again, so each wall must replace
		// the rows of the one before.
		for (int friend : new int[] {0, 1, 0})
		{
			home.onSideNavigationItemClick(R.id.sgame_menu_friends, "");
			waitFor(() -> home.findViewById(R.id.listFriend) != null);
			ListView friends = (ListView) home.findViewById(R.id.listFriend);
			waitFor(() -> friends.getAdapter().getCount() == 2);
			// The clicked row's view, position and id are all passed, as a real tap on the list
			// would pass them.
			friends.performItemClick(row(friends, friend), friend, friend);
			waitFor(() -> home.findViewById(R.id.listActivities) != null);
			ListView wall = (ListView) home.findViewById(R.id.listActivities);
			if (friend == 0)
				assertEquals(Arrays.asList("Bob Tran played game Star Racer", "Welcome, Alice!"), texts(wall, 2, R.id.tvContent));
			else
				assertEquals(Arrays.asList("Carol Le played game Dragon Valley", "Anyone up for Star Racer tonight?"), texts(wall, 2, R.id.tvContent));
		}
		// After the last open, User.mCurUser holds the wall's owner, uid 2, rather than the
		// logged-in user.
		assertEquals(2, User.mCurUser.uid);

		ListView wall = (ListView) home.findViewById(R.id.listActivities);
		((EditText) home.findViewById(R.id.txtPost)).setText("Good game, Bob");
		// The post goes to the open friend's wall, which grows from two rows to three with the new
		// post on top.
		home.findViewById(R.id.btnPost).performClick();
		waitFor(() -> wall.getAdapter().getCount() == 3 && text(row(wall, 0), R.id.tvContent).equals("Good game, Bob"));
	}

	@Test
	public void aReusedRowShowsNoEarlierNameForAPosterMissingFromTheUserCache() throws Exception
	{
		ListView list = openMyWall();
		PopupWindow popup = openComments(list);
		ListView comments = (ListView) popup.getContentView().findViewById(R.id.listComments);
		// Both rows are built while the cache still holds the posters, then reused below as
		// convertViews.
		View row = row(list, 0), comment = comments(popup).getView(0, null, comments);
		// The posters' details are gone, as when a reply lacks them; no reply is handled before the rows are made.
		User.clearCache();
		// Row 0's view is reused for position 1; with the poster unknown, no text or game image
		// may be left over from the earlier row.
		View reused = list.getAdapter().getView(1, row, list);
		assertEquals("", text(reused, R.id.tvContent));
		assertEquals(View.GONE, reused.findViewById(R.id.imgGame).getVisibility());

		reused = comments(popup).getView(1, comment, comments);
		// A comment keeps its own text, but its poster's name is left empty instead of showing the
		// earlier row's name.
		assertEquals("Me too.", text(reused, R.id.tvContent));
		assertEquals("", text(reused, R.id.tvUserName));
	}

	@Test
	public void aCommentRefusedByThePlatformDoesNotBlockTheNext() throws Exception
	{
		PopupWindow popup = openComments(openMyWall());
		View content = popup.getContentView();
		// the platform forgets its sessions, so this comment is refused until the user logs in again
		server.reset();
		((EditText) content.findViewById(R.id.txtComment)).setText("Ten o'clock?");
		content.findViewById(R.id.btnPost).performClick();
		waitFor(() -> "please log in".equals(ShadowToast.getTextOfLatestToast()));
		// The refused comment is not added to the list.
		assertEquals(2, comments(popup).getCount());
		login("alice", "secret1");
		// The field is not set again: the refused comment's text is still there, and posting it
		// after logging in again adds the third comment.
		content.findViewById(R.id.btnPost).performClick();
		waitFor(() -> comments(popup).getCount() == 3);
	}
}
