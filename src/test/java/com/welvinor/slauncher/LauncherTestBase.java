package com.welvinor.slauncher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.android.Platform;
import com.welvinor.slauncher.android.SGameLauncherService;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.PagingAdaptor;
import com.welvinor.slauncher.data.StoreManager;
import com.welvinor.slauncher.data.User;
import com.welvinor.stubs.platform.PlatformServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against the platform stand-in on 127.0.0.1, with the launcher initialised anew for
 * the test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase
{
	protected static PlatformServer server;
	protected SGameLauncherService service;

	@Before
	public void startPlatform() throws Exception
	{
		if (server == null)
		{
			server = PlatformServer.start();
			System.setProperty("sgame.socialUrl", server.socialUrl());
			System.setProperty("sgame.paymentUrl", server.paymentUrl());
		}
		server.reset();
		StoreManager.ClearAll();
		User.clearCache();
		User.mCurUser = null;
		Game.curGame = null;
		Game.curGameId = null;
		// Sgame keeps its state in statics: make it initialise again for this test's application.
		Platform.getInstance().setReady(false);
		Sgame.initialize(RuntimeEnvironment.getApplication());
		Sgame.logout();
		// The host binds SGameLauncherClient's requests to the real service's binder.
		Intent bind = new Intent("com.welvinor.slauncher.android.SGameLauncherService").setPackage("com.welvinor.slauncher");
		service = Robolectric.buildService(SGameLauncherService.class, bind).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
			new ComponentName(RuntimeEnvironment.getApplication(), SGameLauncherService.class), service.onBind(bind));
	}

	/** Runs the main looper until the condition holds, while replies arrive on other threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out waiting", false);
	}

	/** Logs in through Connection, as the login screen does. */
	public static void login(String user, String password) throws Exception
	{
		final Object[] reply = new Object[2];
		Connection.LoginSgameAccount(user, password, new Connection.IRequestHandler() {
			public void onComplete(DataResult res)
			{
				// The login has just asked for the user's details; the session holds the user until they come.
				reply[1] = Connection.getCurrentUser();
				reply[0] = res;
			}
			public void onError(Error err, String response) { throw new AssertionError(err.toString()); }
		});
		// Wait for the details too, so that no request of the login is still under way.
		waitFor(() -> reply[0] != null && Connection.getCurrentUser() != reply[1]);
	}

	public static SgameHomeActivity startHome(Intent intent)
	{
		return Robolectric.buildActivity(SgameHomeActivity.class, intent).setup().get();
	}

	public static Intent nextStarted(Activity activity)
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	public static View row(ListView list, int i)
	{
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The text of view textId in each row of a paged list, once there are n and no page is on its
	 * way. A list laid out while its page arrives can ask for the page again; the next call waits
	 * for that one.
	 */
	public static List<String> texts(ListView list, int n, int textId) throws Exception
	{
		waitFor(() -> list.getAdapter().getCount() == n && !((PagingAdaptor) list.getAdapter()).getLoading());
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		return texts;
	}
}
