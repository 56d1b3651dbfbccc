/*
 * Tests SGameLauncherClient, the game's side of a Messenger link to the launcher's service,
 * against the service instance the base class provides. bound() binds and lets the main looper
 * run, so the connection exists before requests are sent. Each request takes an IRequestComplete,
 * here a Reply, which records the result code and a copy of the reply's data. The tests cover
 * registration and unbinding, login, logout and registration results, payments, the 30-second
 * timeout that answers -1, requests sent before the connection, messages without a reply
 * messenger, the show methods' intents, and how LoadConfig picks the partner and refcode.
 */
package com.welvinor.slauncher.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.welvinor.slauncher.LauncherTestBase;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.InviteFragment;
import com.welvinor.slauncher.android.ui.LauncherFragment;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A game's SGameLauncherClient bound to the launcher's SGameLauncherService, and the launcher screens
 * it opens.
 */
public class LauncherClientTest extends LauncherTestBase
{
	/** Keeps the last reply of one request; the handler's message is recycled after the call. */
	static class Reply implements SGameLauncherClient.IRequestComplete
	{
		/**
		 * result starts at Integer.MIN_VALUE, a value no reply gives; calls counts replies, so a
		 * test can check that a request was answered exactly once.
		 */
		int result = Integer.MIN_VALUE, calls;
		Bundle data;

		public void onComplete(int result, Message message)
		{
			this.result = result;
			data = new Bundle(message.getData());
			calls++;
		}
	}

	SGameLauncherClient client;

	SGameLauncherClient bound()
	{
		// doBindService only asks for the binding; idling the main looper runs the connection
		// callback, so the client is bound when this returns.
		client = new SGameLauncherClient(RuntimeEnvironment.getApplication());
		client.doBindService();
		shadowOf(Looper.getMainLooper()).idle();
		return client;
	}

	static Reply await(Reply reply) throws Exception
	{
		waitFor(() -> reply.calls > 0);
		return reply;
	}

	@After
	public void defaultPartner()
	{
		// mPartnerId and mRefcode are static and LoadConfig changes them, so they go back to 1 and
		// 0 after each test.
		SGameLauncherClient.mPartnerId = 1;
		SGameLauncherClient.mRefcode = 0;
	}

	@Test
	public void firstRequestBindsAndRegistersTheClient() throws Exception
	{
		client = new SGameLauncherClient(RuntimeEnvironment.getApplication());
		// The first request on an unbound client returns false, yet starts the binding; idling the
		// looper then connects the client and registers it.
		assertFalse(client.GetCurrentUser(null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, service.clients.size());
		assertTrue(service.clients.contains(client.replyMessenger));
		// The service keys each client's app data by its reply messenger's hashCode; this app has
		// id 33.
		AppData app = (AppData) service.clientAppData.get(client.replyMessenger.hashCode());
		assertEquals(33, app.mAppId);
		assertEquals("com.welvinor.slauncher", app.mPackageName);

		Reply user = new Reply();
		// Once bound, the request is sent; result 0 means no user is logged in.
		assertTrue(client.GetCurrentUser(user));
		assertEquals(0, await(user).result);

		client.doUnbindService();
		shadowOf(Looper.getMainLooper()).idle();
		// Unbinding removes the client from the service's list once the looper has run.
		assertTrue(service.clients.isEmpty());
	}

	@Test
	public void loginCurrentUserAndLogout() throws Exception
	{
		bound();
		Reply login = new Reply();
		assertTrue(client.Login("alice", "secret1", login));
		await(login);
		// A successful login answers 1 with uid, username and displayname keys. GetCurrentUser
		// uses userId, userName and displayName instead.
		assertEquals(1, login.result);
		assertEquals("1", login.data.getString("uid"));
		assertEquals("alice", login.data.getString("username"));
		assertEquals("Alice Nguyen", login.data.getString("displayname"));

		// The user's details arrive after the login reply, so GetCurrentUser is asked only once
		// they are present.
		waitFor(() -> "Alice Nguyen".equals(Connection.getCurrentUser().displayname));
		Reply user = new Reply();
		client.GetCurrentUser(user);
		assertEquals(1, await(user).result);
		assertEquals("1", user.data.getString("userId"));
		assertEquals("alice", user.data.getString("userName"));
		assertEquals("Alice Nguyen", user.data.getString("displayName"));
		// A user with no avatar gets an empty string, not a missing key.
		assertEquals("", user.data.getString("avatar"));
		assertTrue(user.data.containsKey("cash"));

		Reply logout = new Reply();
		client.Logout(logout);
		// Logout answers 1; afterwards GetCurrentUser answers 0 with no user fields.
		assertEquals(1, await(logout).result);
		assertFalse(Connection.isLogin());
		user = new Reply();
		client.GetCurrentUser(user);
		assertEquals(0, await(user).result);
		assertFalse(user.data.containsKey("userId"));
	}

	@Test
	public void wrongPasswordRepliesWithItsError() throws Exception
	{
		bound();
		Reply login = new Reply();
		client.Login("alice", "secret2", login);
		// A wrong password answers 2, and the data carries the platform's error code and message.
		assertEquals(2, await(login).result);
		assertEquals(2, login.data.getInt("code"));
		assertEquals("wrong user name or password", login.data.getString("message"));
		assertFalse(Connection.isLogin());
	}

	@Test
	public void registerAndOpenIdRegisterReplyWithTheNewAccount() throws Exception
	{
		bound();
		Reply register = new Reply();
		client.Register("newbie", "pass1", "New Bie", "newbie@example.com", "0900000099", register);
		// Registration answers 1 with the new uid and logs the new account in.
		assertEquals(1, await(register).result);
		assertEquals("8", register.data.getString("uid"));
		assertEquals("newbie", Connection.getCurrentUser().username);

		Reply taken = new Reply();
		client.Register("bob", "pass1", "", "", "", taken);
		// A user name that is already taken answers 3.
		assertEquals(3, await(taken).result);

		// A new open id account comes with a password (1); the same open id again logs in (2).
		for (int expected = 1; expected <= 2; expected++)
		{
			// The same open id twice gives the same user, uid 9, named provider, underscore,
			// token; the first call answers 1 for a new account, the second 2 for a login.
			Reply openId = new Reply();
			client.RegisterOpenIdUser("tok42", "facebook", openId);
			assertEquals(expected, await(openId).result);
			assertEquals("9", openId.data.getString("userId"));
			assertEquals("facebook_tok42", openId.data.getString("userName"));
		}
	}

	@Test
	public void cardAndCoinGoThroughThePaymentService() throws Exception
	{
		login("alice", "secret1");
		bound();
		Reply card = new Reply();
		// The card adds 100 to the 500 in the wallet, and the reply carries the new balance as a
		// string.
		client.AddCardTicket(1, "player1", "1", "SER0001", "PIN1111", "viettel", card);
		assertEquals(1, await(card).result);
		assertEquals("600", card.data.getString("cash"));
		assertEquals(600, server.cash("alice"));

		Reply coin = new Reply();
		// Moving 250 out of 600 leaves 350; 351 is then too much and answers 0 with the service's
		// message, leaving 350.
		client.AddCoin(1, "player1", "1", 250, coin);
		assertEquals(1, await(coin).result);
		assertEquals(350, server.cash("alice"));

		coin = new Reply();
		client.AddCoin(1, "player1", "1", 351, coin);
		assertEquals(0, await(coin).result);
		assertEquals("not enough cash", coin.data.getString("message"));
		assertEquals(350, server.cash("alice"));
	}

	@Test
	public void requestWithoutReplyCallsBackWithMinusOneAfter30Seconds() throws Exception
	{
		bound();
		Reply answered = new Reply(), unanswered = new Reply();
		client.GetCurrentUser(answered);
		// One request is answered first, so the timeout below can be checked not to fire again for
		// an answered request.
		await(answered);
		// The service does not answer MSG_SAY_HELLO.
		assertTrue(client.sendRequest(SGameLauncherClient.MSG_SAY_HELLO, null, unanswered));
		// After 29 seconds nothing has been called; one more second reaches 30 and brings the
		// single -1 callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(0, unanswered.calls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, unanswered.calls);
		assertEquals(-1, unanswered.result);
		// The answered request still has only its own reply; its timer did not call it a second
		// time.
		assertEquals(1, answered.calls);
	}

	@Test
	public void anAnsweredRequestsTimeoutLeavesTheNextOfItsKind() throws Exception
	{
		bound();
		Reply first = new Reply(), second = new Reply();
		client.Login("alice", "secret2", first);
		assertEquals(2, await(first).result);
		// 29 seconds pass, so the first login's 30-second timer is 1 second from firing when the
		// second login is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		// The platform holds the second login's reply past the first login's 30 seconds.
		synchronized (server)
		{
			// While the server's lock is held, the platform cannot answer. The 2 seconds below
			// take time past the first login's timeout, which must not complete the second login
			// of the same kind.
			client.Login("alice", "secret1", second);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(0, second.calls);
		}
		// Releasing the lock lets the platform answer, and the second login then succeeds.
		assertEquals(1, await(second).result);
		waitFor(() -> "Alice Nguyen".equals(Connection.getCurrentUser().displayname));
	}

	@Test
	public void aRequestMadeBeforeTheConnectionGoesToTheService() throws Exception
	{
		client = new SGameLauncherClient(RuntimeEnvironment.getApplication());
		Reply login = new Reply();
		// Sent before any connection exists, the request returns false but is kept and delivered
		// once the binding completes within the 5 idled seconds.
		assertFalse(client.Login("alice", "secret1", login));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, await(login).result);
		waitFor(() -> "Alice Nguyen".equals(Connection.getCurrentUser().displayname));
	}

	@Test
	public void aMessageWithoutAReplyMessengerIsStillCarriedOut() throws Exception
	{
		// Sends straight to the service's binder with no replyTo set; the login is still carried
		// out even though nobody gets a reply.
		Messenger launcher = new Messenger(service.onBind(null));
		Message login = Message.obtain(null, SGameLauncherClient.MSG_LOGIN);
		Bundle data = new Bundle();
		data.putString("userName", "alice");
		data.putString("password", "secret1");
		login.setData(data);
		launcher.send(login);
		// The user's details come after the login; wait for them, so that no request of the login is under way.
		waitFor(() -> Connection.isLogin() && "Alice Nguyen".equals(Connection.getCurrentUser().displayname));
		// Logging out is sent only after the login's details request has finished.
		launcher.send(Message.obtain(null, SGameLauncherClient.MSG_LOGOUT));
		waitFor(() -> !Connection.isLogin());
	}

	static ShadowActivity.IntentForResult started(Activity game, String screen, int requestCode)
	{
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// Every launched screen belongs to the launcher's package, and the intent names the
		// calling package in its "package" extra.
		assertEquals("com.welvinor.slauncher", started.intent.getComponent().getPackageName());
		assertEquals(screen, started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		assertEquals("com.welvinor.slauncher", started.intent.getStringExtra("package"));
		return started;
	}

	@Test
	public void showMethodsOpenTheLauncherScreens() throws Exception
	{
		// LoadConfig is run first so that partner 2 and refcode 5 are passed to the login screen
		// as string extras, together with the game id 33.
		SGameLauncherClient.LoadConfig(RuntimeEnvironment.getApplication());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		client = new SGameLauncherClient(game);
		String home = SgameHomeActivity.class.getName();

		client.ShowLogin(game, 21);
		Intent login = started(game, "com.welvinor.slauncher.android.ui.SLoginActivity", 21).intent;
		assertEquals("33", login.getStringExtra("gameId"));
		assertEquals("2", login.getStringExtra("partnerId"));
		assertEquals("5", login.getStringExtra("refcode"));
		client.ShowSgameLauncher(game, 22);
		final Intent launcher = started(game, home, 22).intent;
		// The client uses view code 10 for the launcher and 105 for inviting contacts; the home
		// activity maps these codes to its screens below.
		assertEquals(10, launcher.getIntExtra("view", 0));
		client.ShowInviteContactDialog(game, "join me", 23);
		final Intent contacts = started(game, home, 23).intent;
		assertEquals(105, contacts.getIntExtra("view", 0));
		client.ShowInviteDialog(game, "join me", 24);
		assertEquals("join me", started(game, "com.welvinor.slauncher.android.facebook.FBInviteActivity", 24).intent.getStringExtra("message"));
		// The bitmap is written to a file, and that file's path is sent in EXTRA_STREAM.
		client.ShowShareDialog(game, "look", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 25);
		String image = started(game, "com.welvinor.slauncher.android.facebook.FBShareActivity", 25).intent.getStringExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(image).isFile());

		// The home activity maps the client's view codes to its screens.
		login("alice", "secret1");
		// The intents captured above are replayed into the home activity, which must show a
		// LauncherFragment for code 10 and an InviteFragment for code 105.
		final SgameHomeActivity fromLauncher = startHome(launcher);
		waitFor(() -> fromLauncher.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LauncherFragment);
		final SgameHomeActivity fromContacts = startHome(contacts);
		waitFor(() -> fromContacts.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InviteFragment);
	}

	@Test
	public void loadConfigReadsGsIniUnlessAPartnerIsSaved()
	{
		// With no partner saved, the config file gives partner 2 and refcode 5; once savePartnerId
		// stores 7 and 9, those take precedence.
		assertTrue(SGameLauncherClient.LoadConfig(RuntimeEnvironment.getApplication()));
		assertEquals(2, SGameLauncherClient.mPartnerId);
		assertEquals(5, SGameLauncherClient.mRefcode);
		SGameLauncherClient.savePartnerId(RuntimeEnvironment.getApplication(), "7", "9");
		assertTrue(SGameLauncherClient.LoadConfig(RuntimeEnvironment.getApplication()));
		assertEquals(7, SGameLauncherClient.mPartnerId);
		assertEquals(9, SGameLauncherClient.mRefcode);
	}
}
