/*
 * Tests SgameService's static entry points, with a bare Robolectric activity as the calling game.
 * Each call returns null on success or an error whose code is compared with ErrorMap. A success is
 * checked through the intent the caller started for result: its target class, its request code and
 * its "view" extra. The tests cover refusals when the platform is not ready, when no session
 * exists, when the network is down and when the activity is null. Called from the home activity
 * itself, an entry point switches the screen in place instead of starting an activity.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvinor.slauncher.android.Platform;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.social.SgameService;
import com.welvinor.slauncher.android.ui.PayCardFragment;
import com.welvinor.slauncher.android.ui.SLoginActivity;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * SgameService's entry points, called from a game's activity or from the launcher's home activity.
 */
public class SgameServiceTest extends LauncherTestBase
{
	static Activity caller()
	{
		// setup() takes the activity through create, start and resume, so it can start activities
		// for result the way a game would.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void goOffline()
	{
		// Reports a disconnected Wi-Fi network as the active one; after this, calls that need the
		// network return NETWORK_UNAVAILABLE.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	static void assertStarted(Activity activity, Class<?> screen, int requestCode, int view)
	{
		// Taking the next launch off the queue lets consecutive calls check consecutive launches,
		// and a null here means nothing was started.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// getIntExtra returns 0 when the extra is missing, so an expected view of 0 also accepts
		// an intent that carries no view.
		assertEquals(view, started.intent.getIntExtra("view", 0));
	}

	@Test
	public void openLoginDialogNeedsSgameInitialised()
	{
		Activity game = caller();
		// Readiness is turned off only for the first call and restored before the second, which
		// leaves the platform ready for later tests.
		Platform.getInstance().setReady(false);
		assertEquals(ErrorMap.SGAME_NOT_INITIALIZED.getCode(), SgameService.openLoginDialog(game, 7).getCode());
		// A refused call must start nothing, not only return an error.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		Platform.getInstance().setReady(true);
		assertNull(SgameService.openLoginDialog(game, 7));
		assertStarted(game, SLoginActivity.class, 7, 0);
	}

	@Test
	public void openFriendPickerNeedsLoginThenNetwork() throws Exception
	{
		Activity game = caller();
		// Before any login the session check fails first; the network is checked only once a user
		// is logged in.
		assertEquals(ErrorMap.COMMON_APIINVALID_SESSION.getCode(), SgameService.openFriendPicker(game, 5, 3).getCode());
		login("alice", "secret1");
		assertNull(SgameService.openFriendPicker(game, 5, 3));
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(SgameHomeActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(R.id.sgame_menu_friends, started.intent.getIntExtra("view", 0));
		// maxFriends comes from the second argument, 5; the third argument, 3, is not checked
		// here.
		assertEquals(5, started.intent.getIntExtra("maxFriends", 0));
		goOffline();
		// Going offline after login makes the same call fail on the network.
		assertEquals(ErrorMap.NETWORK_UNAVAILABLE.getCode(), SgameService.openFriendPicker(game, 5, 3).getCode());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void screensOpenTheHomeActivityOnTheirView()
	{
		Activity game = caller();
		// Each show method opens the home activity with the caller's request code and the matching
		// menu id as its view, starting with pay cards for request 11.
		assertNull(SgameService.showAddCard(game, 11));
		assertStarted(game, SgameHomeActivity.class, 11, R.id.sgame_menu_paycards);
		assertNull(SgameService.showAddCoin(game, 12));
		assertStarted(game, SgameHomeActivity.class, 12, R.id.sgame_menu_addcoins);
		assertNull(SgameService.showCommunityUI(game, 13));
		assertStarted(game, SgameHomeActivity.class, 13, R.id.sgame_menu_mywall);
		assertNull(SgameService.showLauncher(game, 14));
		assertStarted(game, SgameHomeActivity.class, 14, R.id.sgame_menu_home);

		// A null activity is refused with INVALID_DATA; this is checked while still online.
		assertEquals(ErrorMap.INVALID_DATA.getCode(), SgameService.showLauncher(null, 14).getCode());
		goOffline();
		// Offline, showAddCoin is refused and, as the next line checks, launches nothing.
		assertEquals(ErrorMap.NETWORK_UNAVAILABLE.getCode(), SgameService.showAddCoin(game, 12).getCode());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void fromTheHomeActivityTheScreenSwitchesInPlace() throws Exception
	{
		login("alice", "secret1");
		final SgameHomeActivity home = startHome(new Intent());
		// With the home activity as the caller, no activity is started; the fragment in
		// R.id.content is replaced with a PayCardFragment instead.
		assertNull(SgameService.showAddCard(home, 11));
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PayCardFragment);
	}

	@Test
	public void showLogoutDialogLogsOutAndOpensLogin() throws Exception
	{
		login("alice", "secret1");
		Activity game = caller();
		// Logging out is immediate: isLogin is false right after the call, with no wait.
		SgameService.showLogoutDialog(game);
		assertFalse(Connection.isLogin());
		// The login screen is opened with request code 1000, fixed by the service rather than
		// given by the caller.
		assertStarted(game, SLoginActivity.class, 1000, 0);
	}
}
