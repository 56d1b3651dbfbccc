/*
 * Drives the home activity's games and news screens and checks what their lists and detail pages
 * show. The @Before logs in and waits until the home page's game and news lists each hold three
 * rows, so every test starts from a loaded home page. open switches screens through
 * onSideNavigationItemClick and waits for the new list's row count, tap clicks a row through the
 * adapter's own view, and page reads the HTML last loaded into the detail WebView. The last test
 * calls Game.createArrayFromJson directly, without the UI.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvinor.slauncher.android.ui.SgameHomeActivity;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.News;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

/** The games list with a game's detail page, and the news list with its search and detail page. */
public class GamesNewsTest extends LauncherTestBase
{
	SgameHomeActivity home;

	@Before
	public void openHome() throws Exception
	{
		login("alice", "secret1");
		home = startHome(new Intent());
		// The lists exist only once the home page is attached, so the lookup on the next line
		// would give null views without this wait.
		waitFor(() -> home.findViewById(R.id.listGames) != null);
		ListView games = (ListView) home.findViewById(R.id.listGames), news = (ListView) home.findViewById(R.id.listNews);
		waitFor(() -> games.getAdapter().getCount() == 3 && news.getAdapter().getCount() == 3);
	}

	/** Opens a menu's screen and returns its list once it holds count rows. */
	ListView open(int menu, int list, int count) throws Exception
	{
		// Calls the activity's navigation handler directly instead of tapping a menu row, so the
		// side menu's visibility plays no part.
		home.onSideNavigationItemClick(menu, "");
		// Both checks are needed: the list view appears only after the screen switch, and its rows
		// arrive later in the platform's reply.
		waitFor(() -> home.findViewById(list) != null && ((ListView) home.findViewById(list)).getAdapter().getCount() == count);
		return (ListView) home.findViewById(list);
	}

	static void tap(ListView list, int position)
	{
		// A null convertView makes the adapter build a fresh row; the position doubles as the row
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The page the detail screen's WebView shows last. */
	String page() throws Exception
	{
		waitFor(() -> home.findViewById(R.id.webDetail) != null);
		// The shadow records the WebView's latest loadDataWithBaseURL call. page is re-read inside
		// waitFor loops, so callers keep polling until fetched content reaches the page.
		return shadowOf((WebView) home.findViewById(R.id.webDetail)).getLastLoadDataWithBaseURL().data;
	}

	String title(ListView list, int position)
	{
		// The cast to News holds only for the news list.
		return ((News) list.getAdapter().getItem(position)).title;
	}

	@Test
	public void gameFromTheListOpensItsDetail() throws Exception
	{
		ListView games = open(R.id.sgame_menu_games, R.id.lvGames, 3);
		// Position 2 is the third game, which the assertions below expect to be Star Racer.
		tap(games, 2);
		waitFor(() -> home.findViewById(R.id.txt_game_title) != null);
		assertEquals("Star Racer", ((TextView) home.findViewById(R.id.txt_game_title)).getText().toString());
		assertEquals("Install", ((TextView) home.findViewById(R.id.btn_game_install)).getText().toString());
		String page = page();
		assertTrue(page, page.contains("Publisher:Sample Studio") && page.contains("<p>The fastest pilot wins the galaxy cup.</p>"));
	}

	@Test
	public void gameDetailFetchesAStoryTheListLacks() throws Exception
	{
		ListView games = open(R.id.sgame_menu_games, R.id.lvGames, 3);
		// As a games list without stories would deliver it.
		((Game) games.getAdapter().getItem(0)).story = "";
		tap(games, 0);
		// The wait keeps re-reading the page until the fetched story shows up in it.
		waitFor(() -> page().contains("<p>Dragons have come back to the valley.</p>"));
		assertTrue(page().contains("Publisher:Example Games"));
	}

	@Test
	public void newsSearchReloadsWithEachKeyword() throws Exception
	{
		ListView news = open(R.id.sgame_menu_news, R.id.lvNews, 3);
		assertEquals("Star Racer galaxy cup", title(news, 0));
		EditText search = (EditText) home.findViewById(R.id.txtSearch);
		// Each new text starts a search; the count dropping from 3 to 1 shows the list was
		// reloaded.
		search.setText("harvest");
		waitFor(() -> news.getAdapter().getCount() == 1);
		assertEquals("Kingdom Farm harvest event", title(news, 0));
		search.setText("server");
		// Count and title are checked together because the count is already 1 from the previous
		// keyword before this search's reply comes.
		waitFor(() -> news.getAdapter().getCount() == 1 && title(news, 0).equals("Dragon Valley opens a new server"));
	}

	@Test
	public void newsDetailShowsItsContent() throws Exception
	{
		ListView news = open(R.id.sgame_menu_news, R.id.lvNews, 3);
		tap(news, 1);
		waitFor(() -> page().contains("<p>All crops grow twice as fast this week.</p>"));
		assertTrue(page().contains("Kingdom Farm harvest event"));
	}

	@Test
	public void aGameWithANullOrNumericLinkDoesNotBreakTheList() throws Exception
	{
		// A null link_web and a numeric link_download; reaching the second game's id shows neither
		// value stopped the parse.
		List games = Game.createArrayFromJson(new JSONArray("[{\"id\": \"a\", \"link_web\": null}, {\"id\": \"b\", \"link_download\": 7}]"));
		assertEquals("b", ((Game) games.get(1)).id);
	}
}
