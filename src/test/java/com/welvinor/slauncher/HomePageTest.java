/*
 * Checks the home page of SgameHomeActivity: picking a game in its list fills the title, content
 * and start button, and the game's servers load later into the static Game.curGame. The @Before
 * logs in and waits for both home lists to hold three rows; pick clicks a row through the
 * adapter's view and text reads a TextView by id. install registers a package with Robolectric's
 * package manager, after which the same game shows Play instead of Install once it is picked
 * again.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.welvinor.network.Pair;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;
import com.welvinor.slauncher.data.Game;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home page (LauncherFragment): its game and news lists and the picked game's details. */
public class HomePageTest extends LauncherTestBase
{
	SgameHomeActivity home;
	ListView games;

	@Before
	public void openHome() throws Exception
	{
		login("alice", "secret1");
		home = startHome(new Intent());
		waitFor(() -> home.findViewById(R.id.listGames) != null);
		games = (ListView) home.findViewById(R.id.listGames);
		ListView news = (ListView) home.findViewById(R.id.listNews);
		waitFor(() -> games.getAdapter().getCount() == 3 && news.getAdapter().getCount() == 3);
	}

	void pick(int position)
	{
		// Same click path as a user's tap: a fresh row view, with the position as id.
		games.performItemClick(games.getAdapter().getView(position, null, games), position, position);
	}

	String text(int id)
	{
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	static void install(String packageName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Registered with Robolectric's package manager, so the launcher's check for an installed
		// package finds this name.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void pickingAGameShowsItWithItsServersAndButton() throws Exception
	{
		pick(0);
		assertEquals("Dragon Valley", text(R.id.txtGameTitle));
		// The content joins the game's description and story with a newline.
		assertEquals("A fantasy role-playing game.\nDragons have come back to the valley.", text(R.id.txtGameContent));
		assertEquals("Install", text(R.id.btnStart));
		// The servers come in a later reply, so they stay null for a while after the pick.
		waitFor(() -> Game.curGame.servers != null);
		assertEquals(Arrays.asList(new Pair("Phoenix", "1"), new Pair("Tiger", "2")), Game.curGame.servers);

		install("com.example.dragonvalley");
		// The game is picked again so the button is worked out anew after the install.
		pick(0);
		assertEquals("Play", text(R.id.btnStart));
		pick(1);
		assertEquals("Kingdom Farm", text(R.id.txtGameTitle));
		assertEquals("Install", text(R.id.btnStart));
	}

	@Test
	public void aStoryTheListLacksIsFetched() throws Exception
	{
		// Games as a list without stories would deliver them. The platform does not know the first one:
		// its error is toasted and the text stays without a story.
		Game unknown = (Game) games.getAdapter().getItem(2);
		unknown.id = "g999";
		unknown.story = "";
		pick(2);
		waitFor(() -> ShadowToast.showedToast("no such game"));
		// With no story, only the description and its trailing newline remain.
		assertEquals("Race through the stars.\n", text(R.id.txtGameContent));

		Game farm = (Game) games.getAdapter().getItem(1);
		farm.story = "";
		// Links cleared as well, so the farm's web link read below can only come from the fetched
		// game.
		farm.links = null;
		pick(1);
		waitFor(() -> text(R.id.txtGameContent).endsWith("A small farm becomes a kingdom."));
		assertEquals("https://example.com/kingdomfarm", farm.getLink("web"));
		assertEquals("Install", text(R.id.btnStart));
	}
}
