/*
 * Drives SgameHomeActivity as a whole: its title bar, side navigation menu, switching between
 * screens, the back key and its options menu. shown reads the fragment currently placed in the
 * R.id.content container, and tapMenuRow clicks the side menu row whose MenuItem has a given id.
 * Most tests log in first through the base class; the logged-out start instead checks that the
 * activity opens SLoginActivity for a result and shows no screen. Several checks call waitFor
 * because fragments and list rows appear only after the main looper runs and the platform replies.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.GameDetailFragment;
import com.welvinor.slauncher.android.ui.GamesFragment;
import com.welvinor.slauncher.android.ui.LauncherFragment;
import com.welvinor.slauncher.android.ui.NewsDetailFragment;
import com.welvinor.slauncher.android.ui.NewsFragment;
import com.welvinor.slauncher.android.ui.SLoginActivity;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;
import com.welvinor.slauncher.android.ui.SideNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The home activity: title bar, side menu, switching screens, back, and the options menu.
 */
public class HomeScreenTest extends LauncherTestBase
{
	static Fragment shown(SgameHomeActivity home)
	{
		// The container stays empty until a screen is shown, which is what the logged-out test
		// relies on.
		return home.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static void tapMenuRow(SgameHomeActivity home, int itemId)
	{
		ListView rows = (ListView) home.findViewById(R.id.side_navigation_listview);
		// Rows are matched by menu item id rather than position; with no match nothing is clicked.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((MenuItem) rows.getAdapter().getItem(i)).getItemId() == itemId)
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
	}

	@Test
	public void startShowsTitleAndMenuThatSwitchesScreensAndBackStepsToTheList() throws Exception
	{
		login("alice", "secret1");
		final SgameHomeActivity home = startHome(new Intent());
		assertEquals("Wellcome alice", ((TextView) home.getWindow().findViewById(R.id.txtUserName)).getText().toString());
		View menu = home.findViewById(R.id.side_navigation_view);
		assertTrue(menu instanceof SideNavigationView);
		ListView rows = (ListView) home.findViewById(R.id.side_navigation_listview);
		assertEquals(16, rows.getAdapter().getCount());
		assertEquals(R.id.sgame_menu_home, ((MenuItem) rows.getAdapter().getItem(0)).getItemId());
		// The home page is attached later, so the looper is pumped until it is shown.
		waitFor(() -> shown(home) instanceof LauncherFragment);

		// The home button in the window's title opens and closes the menu.
		View homeButton = home.getWindow().findViewById(R.id.title_btn_home);
		assertEquals(View.GONE, menu.getVisibility());
		homeButton.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		homeButton.performClick();
		assertEquals(View.GONE, menu.getVisibility());

		// A row opens its screen and hides the menu.
		homeButton.performClick();
		tapMenuRow(home, R.id.sgame_menu_news);
		assertEquals(View.GONE, menu.getVisibility());
		waitFor(() -> shown(home) instanceof NewsFragment);
		final ListView news = (ListView) home.findViewById(R.id.lvNews);
		waitFor(() -> news.getAdapter().getCount() == 3);

		// News detail: back hides an open menu first, then steps back to the news list.
		news.performItemClick(null, 0, 0);
		waitFor(() -> shown(home) instanceof NewsDetailFragment);
		assertEquals(View.VISIBLE, home.getWindow().findViewById(R.id.title_btn_back).getVisibility());
		homeButton.performClick();
		// The menu was opened by the click just before, so this first back only closes it.
		home.onBackPressed();
		assertEquals(View.GONE, menu.getVisibility());
		// A condition that is always true pumps the looper once, so any pending fragment change
		// has run before checking that the detail is still shown.
		waitFor(() -> true);
		assertTrue(shown(home) instanceof NewsDetailFragment);
		home.onBackPressed();
		waitFor(() -> shown(home) instanceof NewsFragment);
		// The title bar's back button is visible on a detail screen and hidden again on its list.
		assertEquals(View.GONE, home.getWindow().findViewById(R.id.title_btn_back).getVisibility());

		// Game detail steps back to the games list.
		tapMenuRow(home, R.id.sgame_menu_games);
		waitFor(() -> shown(home) instanceof GamesFragment);
		final ListView games = (ListView) home.findViewById(R.id.lvGames);
		waitFor(() -> games.getAdapter().getCount() == 3);
		games.performItemClick(null, 1, 1);
		waitFor(() -> shown(home) instanceof GameDetailFragment);
		assertEquals("Kingdom Farm", ((TextView) home.findViewById(R.id.txt_game_title)).getText().toString());
		home.onBackPressed();
		waitFor(() -> shown(home) instanceof GamesFragment);
		// Back from a detail returns to its list without finishing the activity.
		assertFalse(home.isFinishing());
	}

	@Test
	public void loggedOutStartOpensLogin() throws Exception
	{
		// No login here, so the activity starts SLoginActivity for a result on its own.
		SgameHomeActivity home = startHome(new Intent());
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(SLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1000, login.requestCode);
		waitFor(() -> true);
		// Even after the looper runs, no screen is placed in the container while logged out.
		assertNull(shown(home));
	}

	@Test
	public void quitAndBackToGameFinish() throws Exception
	{
		login("alice", "secret1");
		SgameHomeActivity home = startHome(new Intent());
		// Goes through the options menu, not the side menu; both items finish the activity, told
		// apart by their result codes.
		shadowOf(home).clickMenuItem(R.id.sgame_menu_quit);
		assertTrue(home.isFinishing());
		assertEquals(2, shadowOf(home).getResultCode());

		// A new activity is started because the first one is already finishing.
		home = startHome(new Intent());
		shadowOf(home).clickMenuItem(R.id.sgame_menu_backtogame);
		assertTrue(home.isFinishing());
		assertEquals(0, shadowOf(home).getResultCode());
	}

	@Test
	public void refreshReloadsTheShownList() throws Exception
	{
		login("alice", "secret1");
		// Each list screen opened first, so its own fragment loads the list; the side menu's refresh reloads it.
		for (final int[] screen : new int[][] {{R.id.sgame_menu_games, R.id.lvGames}, {R.id.sgame_menu_news, R.id.lvNews}})
		{
			// The view extra names the screen to show first instead of the home page.
			final SgameHomeActivity home = startHome(new Intent().putExtra("view", screen[0]));
			waitFor(() -> home.findViewById(screen[1]) != null);
			final ListView list = (ListView) home.findViewById(screen[1]);
			waitFor(() -> list.getAdapter().getCount() == 3);
			tapMenuRow(home, R.id.sgame_menu_refresh);
			// Checked right after the tap, with no looper run: refresh empties the list at once
			// and the reply fills it again.
			assertEquals(0, list.getAdapter().getCount());
			waitFor(() -> list.getAdapter().getCount() == 3);
		}
	}

	@Test
	public void logoutFromTheMenuClearsTheSessionAndOpensLogin() throws Exception
	{
		login("alice", "secret1");
		SgameHomeActivity home = startHome(new Intent());
		tapMenuRow(home, R.id.sgame_menu_logout);
		// Logout clears Connection's session and user, blanks the name in the title bar and starts
		// the login screen again.
		assertFalse(Connection.isLogin());
		assertEquals(null, Connection.getCurrentUser());
		assertEquals("", ((TextView) home.getWindow().findViewById(R.id.txtUserName)).getText().toString());
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(SLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1000, login.requestCode);
	}

	@Test
	public void theMenusLoginRowOpensLoginOnceAndKeepsTheShownScreen() throws Exception
	{
		login("alice", "secret1");
		// Kept as a controller so the same activity can be paused and resumed below.
		ActivityController<SgameHomeActivity> controller = Robolectric.buildActivity(SgameHomeActivity.class, new Intent()).setup();
		final SgameHomeActivity home = controller.get();
		waitFor(() -> shown(home) instanceof LauncherFragment);
		tapMenuRow(home, R.id.sgame_menu_login);
		assertEquals(SLoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// A pause and resume, as on a return from the login screen, must neither start another
		// login nor replace the shown screen.
		controller.pause().resume();
		waitFor(() -> true);
		// The call on the earlier line already consumed the first start, so null means no second
		// login was started.
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		assertTrue(shown(home) instanceof LauncherFragment);
	}
}
