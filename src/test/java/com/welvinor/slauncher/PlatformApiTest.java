/*
 * Checks PlatformApi's session handling against the platform server started by the base class. One
 * test loads a news page through NewsAdapter with no login and expects the first request to
 * connect and keep a session. Another resets the server after a login so friend requests answer
 * session expired, then polls until PlatformApi has logged in again and the session is unchanged.
 * The rest test reLogin without a stored login and that a request method or list order built at
 * run time is matched by its value. friends sends one listFriends request and waits for its reply.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvinor.network.DataResult;
import com.welvinor.network.RequestParams;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.api.PlatformApi;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.NewsAdapter;
import com.welvinor.slauncher.data.News;
import com.welvinor.slauncher.data.PagingOption;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * PlatformApi's session rules: a first request connects and keeps the session the "connect" reply
 * gives, and a "session expired" reply logs the user in again on the session it names.
 */
public class PlatformApiTest extends LauncherTestBase
{
	@Test
	public void aNewsPageLoadsAfterConnectingAndTheSessionIsKept() throws Exception
	{
		assertFalse(Connection.getPlatformApi().hasSession());
		// No login: the adapter's first load must open the platform session itself.
		final NewsAdapter news = new NewsAdapter(RuntimeEnvironment.getApplication(), Connection.getInstance(), null);
		// Adds each page as the launcher's screens do.
		news.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message message)
			{
				if (message.what == 1)
				{
					news.addAll((List) message.obj);
					news.finishLoading();
				}
			}
		});
		// The first load starts a request; a second one while it is pending returns false.
		assertTrue(news.load(0));
		assertFalse(news.load(0));
		waitFor(() -> news.getCount() == 3);
		assertEquals("Star Racer galaxy cup", ((News) news.getItem(0)).title);
		assertTrue(Connection.getPlatformApi().hasSession());
	}

	@Test
	public void anExpiredSessionLogsInAgainOnTheSessionGiven() throws Exception
	{
		login("alice", "secret1");
		// Kept to show the later login again reuses this same session id.
		String session = Connection.getPlatformApi().getSession();
		// The platform forgets its sessions: ops that need a login answer "session expired".
		server.reset();
		// The expired reply comes through onSuccess with its error code, because failures in
		// friends throw.
		assertEquals(ErrorMap.SESSION_EXPIRED.getCode(), friends().code);
		// PlatformApi logs in again in the background; polling until a request succeeds waits for
		// that.
		waitFor(() -> friends().code == ErrorMap.SUCCESS.getCode());
		assertEquals(2, friends().jvalues.getJSONArray("friends").length());
		assertEquals(session, Connection.getPlatformApi().getSession());
	}

	@Test
	public void withoutALoginAnExpiredSessionIsNotRenewed() throws Exception
	{
		PlatformApi api = new PlatformApi();
		api.setSession("s1");
		// A PlatformApi that never logged in refuses to renew, and its session stays as set.
		assertFalse(api.reLogin("s2"));
		assertEquals("s1", api.getSession());
	}

	@Test
	public void aMethodOrAnOrderBuiltAtRunTimeIsMatchedByItsValue() throws Exception
	{
		RequestParams params = new RequestParams();
		// toUpperCase builds a new String, so the method must be compared by value, not identity.
		params.setMethod("post".toUpperCase());
		assertEquals("POST", params.buildRequest(server.socialUrl()).getMethod());

		login("alice", "secret1");
		final DataResult[] reply = new DataResult[1];
		// The order name is also built at run time; the platform answers it with one game for this
		// user.
		Connection.getPlatformApi().listGames("Played".toLowerCase(), null, new PagingOption(0, 10), new JsonResponseHandler() {
			public void onSuccess(DataResult result, String op) { reply[0] = result; }
		}, false);
		waitFor(() -> reply[0] != null);
		assertEquals(1, reply[0].jvalues.getJSONArray("games").length());
	}

	static DataResult friends() throws Exception
	{
		final DataResult[] reply = new DataResult[1];
		Connection.getPlatformApi().listFriends(1, null, new PagingOption(0, 10), new JsonResponseHandler() {
			public void onSuccess(DataResult result, String op) { reply[0] = result; }
			// Any failure fails the test, so every platform answer, including session expired,
			// must come through onSuccess.
			public void onFailure(Error error, String response, String op) { throw new AssertionError(error.toString()); }
		}, false);
		waitFor(() -> reply[0] != null);
		return reply[0];
	}
}
