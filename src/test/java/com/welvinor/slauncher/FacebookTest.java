/*
 * Drives the Facebook screens through Robolectric. Each test builds activities, clicks their
 * views, then waits for background work with waitFor before it checks result codes, result
 * intents, toasts and dialogs. The helpers at the end build the login screen, log in as alice and
 * open the home screen, build the notify screen from a launch URI, and read or tick views. The
 * active session and the facebook.account system property are global, so resetFacebook clears both
 * around every test; one test sets the property to another account file.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.facebook.FBInviteActivity;
import com.welvinor.slauncher.android.facebook.FBNotifyActivity;
import com.welvinor.slauncher.android.facebook.FBPickFriendsActivity;
import com.welvinor.slauncher.android.facebook.FBShareActivity;
import com.welvinor.slauncher.android.facebook.FacebookSession;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.SLoginActivity;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook jobs against the Facebook SDK stand-in (account "Lan Tester"): logging in, sharing and
 * inviting from the home menu, showing an app request from an "fbrpc:" launch and picking friends.
 */
public class FacebookTest extends LauncherTestBase
{
	@Before
	@After
	public void resetFacebook()
	{
		// The stand-in keeps the active session in a static field.
		Session.setActiveSession(null);
		System.clearProperty("facebook.account");
	}

	@Test
	public void facebookLoginRegistersANewAccountAndFinishesForAKnownOne() throws Exception
	{
		SLoginActivity first = facebookLogin();
		// The first login finishes the screen and shows a dialog for the newly registered account;
		// waitFor covers the asynchronous login task.
		waitFor(() -> first.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(alert).getMessage().toString();
		// The name is the text between the last newline and the last comma-space, and the password
		// is everything after the last colon. For example, a last line "facebook_lan.tester,
		// password:abc" gives the name "facebook_lan.tester" and the password "abc".
		String name = message.substring(message.lastIndexOf('\n') + 1, message.lastIndexOf(", "));
		String password = message.substring(message.lastIndexOf(':') + 1);
		assertEquals("facebook_lan.tester", name);
		assertEquals(name, Connection.getCurrentUser().username);
		// The name and password shown log in to the platform.
		Sgame.logout();
		login(name, password);

		Sgame.logout();
		// Clearing the session again makes the second button press run a fresh Facebook login for
		// the same account, which now maps to the existing platform user.
		Session.setActiveSession(null);
		String linked = RuntimeEnvironment.getApplication().getString(R.string.sgame_RegisterFacebookUser);
		SLoginActivity second = facebookLogin();
		// The form is back once the login task has ended.
		waitFor(() -> linked.equals(ShadowToast.getTextOfLatestToast())
			&& second.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
		assertTrue(second.isFinishing());
		// assertSame shows no new dialog appeared: for a known account the screen only toasts the
		// linked-account string.
		assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(name, Connection.getCurrentUser().username);
	}

	@Test
	public void shareAndInviteFromTheHomeMenuReturnTheirResults() throws Exception
	{
		SgameHomeActivity home = homeShown();
		shadowOf(home).clickMenuItem(R.id.sgame_menu_facebook_share);
		// getNextStartedActivityForResult takes the intent the menu item started; the test then
		// builds FBShareActivity from that intent itself, since Robolectric does not launch it.
		ShadowActivity.IntentForResult share = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(FBShareActivity.class.getName(), share.intent.getComponent().getClassName());
		Activity post = Robolectric.buildActivity(FBShareActivity.class, share.intent).setup().get();
		assertEquals("message", ((TextView) post.findViewById(R.id.post_message)).getText().toString());
		post.findViewById(R.id.btnFacebookPost).performClick();
		waitFor(() -> post.isFinishing());
		assertEquals(Sgame.RESULT_OK, shadowOf(post).getResultCode());
		// Only the prefix of the returned post id is fixed, so only the prefix is checked.
		assertTrue(shadowOf(post).getResultIntent().getStringExtra("id").startsWith("100001000000001_"));
		// receiveResult delivers the result to the home screen as onActivityResult would.
		shadowOf(home).receiveResult(share.intent, Sgame.RESULT_OK, shadowOf(post).getResultIntent());

		shadowOf(home).clickMenuItem(R.id.sgame_menu_facebook_invite);
		ShadowActivity.IntentForResult invite = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(FBInviteActivity.class.getName(), invite.intent.getComponent().getClassName());
		assertEquals(1008, invite.requestCode);
		Activity request = Robolectric.buildActivity(FBInviteActivity.class, invite.intent).setup().get();
		waitFor(() -> request.isFinishing());
		assertEquals(Sgame.RESULT_OK, shadowOf(request).getResultCode());
		// The dialog screen finishes on its own; a non-empty "request" extra means the app request
		// went through.
		assertFalse(shadowOf(request).getResultIntent().getStringExtra("request").isEmpty());
		shadowOf(home).receiveResult(invite.intent, Sgame.RESULT_OK, shadowOf(request).getResultIntent());

		// Closing the share screen cancels.
		Activity closed = Robolectric.buildActivity(FBShareActivity.class, share.intent).setup().get();
		closed.findViewById(R.id.btnFacebookClose).performClick();
		assertEquals(Sgame.RESULT_CANCEL, shadowOf(closed).getResultCode());
		// The cancelled result carries no data intent, so null is passed; the next line checks the
		// home screen keeps running after it.
		shadowOf(home).receiveResult(share.intent, Sgame.RESULT_CANCEL, null);
		assertFalse(home.isFinishing());
	}

	@Test
	public void aFacebookSessionThatCannotOpenFailsTheScreen() throws Exception
	{
		// With facebook.account pointing at this other account file the session cannot open, and
		// the invite screen fails during setup, so no waitFor is needed.
		System.setProperty("facebook.account", "stubs/facebook/missing.json");
		Activity invite = Robolectric.buildActivity(FBInviteActivity.class, new Intent().putExtra("message", "hi")).setup().get();
		assertTrue(invite.isFinishing());
		assertEquals(Sgame.RESULT_FAILED, shadowOf(invite).getResultCode());
	}

	@Test
	public void withoutAnOpenSessionRequestsReportAnError() throws Exception
	{
		// Slot 0 receives the requests-dialog error and slot 1 whatever fetchUserInfo reports; an
		// array lets the lambda and the anonymous class store results the test reads afterwards.
		final Object[] got = new Object[2];
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookSession.ShowRequestsDialog(activity, "Invite", null, "hi", null, (values, error) -> got[0] = error);
		// With no active session the error reaches the callback before ShowRequestsDialog returns,
		// so it is checked at once.
		assertTrue(got[0] instanceof FacebookException);

		// The stand-in refuses the "me" request of a session that is not open.
		Session.setActiveSession(new Session(activity));
		FacebookSession.fetchUserInfo(new FacebookSession.FBRequestCallback() {
			public void onComplete(JSONObject result) { got[1] = result; }
			public void onError(Error error) { got[1] = error; }
			public void onCancel() { got[1] = "cancel"; }
		});
		waitFor(() -> got[1] != null);
		// The result must arrive through onError as the launcher's Error type, not as a JSONObject
		// or the "cancel" marker.
		assertTrue(got[1] instanceof Error);
	}

	@Test
	public void anFbrpcLaunchShowsTheAppRequestsMessage() throws Exception
	{
		login("alice", "secret1");
		// The extra_launch_uri extra carries the fbrpc link, and the home screen reacts by
		// starting FBNotifyActivity for result.
		SgameHomeActivity home = startHome(new Intent().putExtra("extra_launch_uri", launchUri("4000000000001")));
		ShadowActivity.IntentForResult notify = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(FBNotifyActivity.class.getName(), notify.intent.getComponent().getClassName());
		assertEquals(1004, notify.requestCode);
		Activity shown = Robolectric.buildActivity(FBNotifyActivity.class, notify.intent).setup().get();
		// The message loads in the background, so the test polls the TextView until the request's
		// text appears.
		waitFor(() -> "Minh sent you 50 coins. Come and play!".equals(text(shown, R.id.notify_message)));
	}

	@Test
	public void theNotifyScreenShowsTheLastRequestIdAndFailsWithoutOne() throws Exception
	{
		// With two ids in request_ids the screen shows the last one, 4000000000001, so the text
		// matches the single-id launch test.
		Activity last = notifyScreen(launchUri("4000000000002,4000000000001"));
		waitFor(() -> "Minh sent you 50 coins. Come and play!".equals(text(last, R.id.notify_message)));

		// This target_url has no request_ids parameter, so the screen fails during setup without
		// any lookup.
		Activity none = notifyScreen("fbrpc://facebook/nativethirdparty?app_id=1&target_url=http%3A%2F%2Fx%2F");
		assertTrue(none.isFinishing());
		assertEquals(Sgame.RESULT_FAILED, shadowOf(none).getResultCode());

		// An unknown id fails only after the lookup returns, so the test waits before checking the
		// result code.
		Activity unknown = notifyScreen(launchUri("4000000000999"));
		waitFor(() -> unknown.isFinishing());
		assertEquals(Sgame.RESULT_FAILED, shadowOf(unknown).getResultCode());
	}

	@Test
	public void pickedFriendsAreReturned() throws Exception
	{
		SgameHomeActivity home = homeShown();
		// GetFriends starts FBPickFriendsActivity for result from home; the test takes the started
		// intent and runs the picker itself.
		FacebookSession.GetFriends(home, 7);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(FBPickFriendsActivity.class.getName(), started.intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(FBPickFriendsActivity.class, started.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lvFriends);
		// Friends load asynchronously; a count of three means the load has completed.
		waitFor(() -> list.getAdapter().getCount() == 3);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.friend_picker_list_item_name)).getText().toString());
		assertEquals("[Minh Player, An Gamer, Bao Friend]", names.toString());
		// Ticking rows 2, 1 and 0 and then unticking row 1 leaves rows 0 and 2 chosen. The result
		// lists them in row order, Minh Player first and then the row-2 friend with id
		// 100001000000004, even though row 2 was ticked first.
		tick(list, 2, true);
		tick(list, 1, true);
		tick(list, 0, true);
		tick(list, 1, false);
		picker.findViewById(R.id.friendPickerConfirmButton).performClick();

		assertEquals(Sgame.RESULT_OK, shadowOf(picker).getResultCode());
		List<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("friends");
		assertEquals(2, picked.size());
		assertEquals("Minh Player", new JSONObject(picked.get(0)).getString("name"));
		assertEquals("100001000000004", new JSONObject(picked.get(1)).getString("id"));
	}

	static SLoginActivity facebookLogin()
	{
		SLoginActivity login = Robolectric.buildActivity(SLoginActivity.class).setup().get();
		login.findViewById(R.id.LoginFacebookButton).performClick();
		return login;
	}

	static SgameHomeActivity homeShown() throws Exception
	{
		login("alice", "secret1");
		SgameHomeActivity home = startHome(new Intent());
		// listGames exists only once the home screen has loaded its content, so callers get a
		// screen ready for menu clicks.
		waitFor(() -> home.findViewById(R.id.listGames) != null);
		return home;
	}

	static Activity notifyScreen(String uri)
	{
		return Robolectric.buildActivity(FBNotifyActivity.class, new Intent().putExtra("extra_launch_uri", uri)).setup().get();
	}

	static String launchUri(String requestIds) throws Exception
	{
		// target_url is URL-encoded so its own query string stays inside one parameter; for
		// example, ids "1,2" give target_url=http%3A%2F%2Fx%2F%3Frequest_ids%3D1%2C2.
		return "fbrpc://facebook/nativethirdparty?app_id=1&target_url="
			+ URLEncoder.encode("http://x/?request_ids=" + requestIds, "UTF-8");
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each call gets a new row view from the adapter with no convertView, so the tick has to reach
	 * the adapter's state through the checkbox for the later confirm to see it.
	 */
	static void tick(ListView list, int position, boolean checked)
	{
		((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.friend_picker_list_item_checkbox)).setChecked(checked);
	}
}
