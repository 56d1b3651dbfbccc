/*
 * Runs the start from a logged-out launch to a filled home page. SgameHomeActivity is built
 * without a login, the login intent it starts is taken from its shadow, and SLoginActivity is run
 * from that intent with typed credentials. The login's result code and intent are handed back with
 * receiveResult, followed by a pause and resume of the home activity. The test then waits for both
 * home lists, prints the title bar, side menu titles and list rows to standard output, and asserts
 * only the greeting and that Connection is logged in.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.SLoginActivity;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: SgameHomeActivity opens the login screen, an account of the stand-in logs in there,
 * and the home screen then shows the user, the side menu and the home page's lists.
 */
public class LauncherStart extends LauncherTestBase
{
	@Test
	public void startLogInAndShowHome() throws Exception
	{
		// Nobody is logged in, so the activity starts the login screen itself.
		ActivityController<SgameHomeActivity> controller = Robolectric.buildActivity(SgameHomeActivity.class).setup();
		SgameHomeActivity home = controller.get();
		ShadowActivity.IntentForResult loginIntent = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(SLoginActivity.class.getName(), loginIntent.intent.getComponent().getClassName());

		// Built from the very intent the home activity started, so it gets whatever extras the
		// activity put on it.
		final SLoginActivity login = Robolectric.buildActivity(SLoginActivity.class, loginIntent.intent).setup().get();
		((EditText) login.findViewById(R.id.UsernameEditText)).setText("alice");
		((EditText) login.findViewById(R.id.PasswordEditText)).setText("secret1");
		((Button) login.findViewById(R.id.LoginButton)).performClick();
		waitFor(() -> login.isFinishing());
		// Robolectric does not pass results between activities, so the login's result is delivered
		// to the home activity by hand.
		shadowOf(home).receiveResult(loginIntent.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Pause and resume act as the home activity coming back to the front once the login
		// closes.
		controller.pause().resume();

		waitFor(() -> home.findViewById(R.id.listGames) != null);
		final ListView games = (ListView) home.findViewById(R.id.listGames);
		final ListView news = (ListView) home.findViewById(R.id.listNews);
		// Any number of rows is enough, since this test reports what the lists hold rather than
		// checking counts.
		waitFor(() -> games.getAdapter().getCount() > 0 && news.getAdapter().getCount() > 0);

		String user = ((TextView) home.getWindow().findViewById(R.id.txtUserName)).getText().toString();
		// The printed lines are only for reading; the two asserts at the end decide the outcome.
		System.out.println("Title bar: " + user);
		ListView menu = (ListView) home.findViewById(R.id.side_navigation_listview);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			items.append(i == 0 ? "" : ", ").append(((MenuItem) menu.getAdapter().getItem(i)).getTitle());
		System.out.println("Side menu: " + items);
		System.out.println("Games: " + games.getAdapter().getCount());
		for (int i = 0; i < games.getAdapter().getCount(); i++)
			System.out.println("  " + ((TextView) games.getAdapter().getView(i, null, games).findViewById(R.id.tvName)).getText());
		System.out.println("News: " + news.getAdapter().getCount());
		for (int i = 0; i < news.getAdapter().getCount(); i++)
			System.out.println("  " + ((TextView) news.getAdapter().getView(i, null, news).findViewById(R.id.tvName)).getText());

		assertEquals("Wellcome alice", user);
		assertTrue(Connection.isLogin());
	}
}
