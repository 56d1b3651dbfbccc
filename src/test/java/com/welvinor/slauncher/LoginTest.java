/*
 * Exercises SLoginActivity's login, register and forgot-password paths against the platform server
 * the base class starts. Helpers open a fresh activity, fill the username and password fields,
 * press a view by id and read a field's error text. Successful flows end with the activity
 * finishing and a result intent. Input refused on the device marks fields and sends nothing, which
 * the tests confirm through login_status staying gone and server.cash being unchanged, while
 * refusals from the platform are toasted and leave the screen open.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.welvinor.network.Credentials;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.SLoginActivity;
import com.welvinor.slauncher.android.util.CacheDisk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in and registering on SLoginActivity, and its forgot-password link. */
public class LoginTest extends LauncherTestBase
{
	static SLoginActivity open()
	{
		return Robolectric.buildActivity(SLoginActivity.class).setup().get();
	}

	static EditText field(SLoginActivity login, int id)
	{
		return (EditText) login.findViewById(id);
	}

	static void fill(SLoginActivity login, String user, String password)
	{
		field(login, R.id.UsernameEditText).setText(user);
		field(login, R.id.PasswordEditText).setText(password);
	}

	static void press(SLoginActivity login, int id)
	{
		login.findViewById(id).performClick();
	}

	/** Waits until the request the screen sent has been answered and its progress view is gone. */
	static void waitAnswered(SLoginActivity login) throws Exception
	{
		// Either outcome counts: success finishes the screen, a refusal hides the progress view
		// and leaves the form.
		waitFor(() -> login.isFinishing() || login.findViewById(R.id.login_status).getVisibility() != View.VISIBLE);
	}

	static String error(SLoginActivity login, int id)
	{
		CharSequence e = field(login, id).getError();
		// getError is null when the field carries no mark, and null is returned as is for the
		// asserts.
		return e == null ? null : e.toString();
	}

	@Test
	public void logInReturnsTheUserAndKeepsTheCredentials() throws Exception
	{
		SLoginActivity login = open();
		fill(login, "bob", "secret2");
		press(login, R.id.LoginButton);
		waitFor(() -> login.isFinishing());

		// The result code and the userName, userId and cash extras are what the caller receives on
		// success.
		assertEquals(1, shadowOf(login).getResultCode());
		Intent result = shadowOf(login).getResultIntent();
		assertEquals("bob", result.getStringExtra("userName"));
		assertEquals("2", result.getStringExtra("userId"));
		assertNotNull(result.getStringExtra("cash"));
		assertTrue(Connection.isLogin());

		// The credentials are stored on disk under this key, so they outlive Sgame.logout and
		// prefill a freshly opened login screen.
		Credentials saved = (Credentials) CacheDisk.Load(RuntimeEnvironment.getApplication(), "__SG_CREDENTIALS");
		assertEquals("bob", saved.getUsername());
		assertEquals("secret2", saved.getPassword());
		Sgame.logout();
		SLoginActivity again = open();
		assertEquals("bob", field(again, R.id.UsernameEditText).getText().toString());
		assertEquals("secret2", field(again, R.id.PasswordEditText).getText().toString());
	}

	@Test
	public void wrongPasswordIsToastedAndTheScreenStays() throws Exception
	{
		SLoginActivity login = open();
		fill(login, "alice", "wrong");
		press(login, R.id.LoginButton);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		// The platform's error text reaches the toast, and the form stays visible for another try.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("wrong user name or password"));
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		assertFalse(Connection.isLogin());
	}

	@Test
	public void emptyFieldsAreMarkedAndNothingIsSent() throws Exception
	{
		SLoginActivity login = open();
		fill(login, "", "");
		press(login, R.id.LoginButton);

		// Empty fields are checked on the device, each with its own error string, so the progress
		// view never appears.
		assertEquals(login.getString(R.string.sgame_user_name_invalid_1), error(login, R.id.UsernameEditText));
		assertEquals(login.getString(R.string.sgame_password_invalid_2), error(login, R.id.PasswordEditText));
		assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());
		assertFalse(login.isFinishing());
	}

	@Test
	public void signUpFirstShowsTheFormThenRegisters() throws Exception
	{
		SLoginActivity login = open();
		View registerLayout = login.findViewById(R.id.registerLayout);
		assertEquals(View.GONE, registerLayout.getVisibility());
		fill(login, "newbie", "pass1");
		// The first press only reveals the confirm-password layout; server.cash stays at -1 for
		// the name until registering, after which it is 0.
		press(login, R.id.SignMeUpButton);
		assertEquals(View.VISIBLE, registerLayout.getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());
		assertEquals(-1, server.cash("newbie"));

		field(login, R.id.PasswordEditText2).setText("pass1");
		press(login, R.id.SignMeUpButton);
		waitFor(() -> login.isFinishing());

		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals("newbie", shadowOf(login).getResultIntent().getStringExtra("userName"));
		assertEquals(0, server.cash("newbie"));
		assertEquals("8", shadowOf(login).getResultIntent().getStringExtra("userId"));
	}

	@Test
	public void registerErrors() throws Exception
	{
		SLoginActivity login = open();
		// Opens the register form first, so the next press goes on to register.
		press(login, R.id.SignMeUpButton);
		fill(login, "newbie", "pass1");
		field(login, R.id.PasswordEditText2).setText("pass2");
		press(login, R.id.SignMeUpButton);
		// Mismatched passwords are refused on the device, with the error on the first password
		// field.
		assertEquals(login.getString(R.string.sgame_register_password_failed), error(login, R.id.PasswordEditText));
		assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());
		assertEquals(-1, server.cash("newbie"));

		// A taken name is refused by the platform and toasted.
		fill(login, "bob", "pass1");
		field(login, R.id.PasswordEditText2).setText("pass1");
		press(login, R.id.SignMeUpButton);
		// A refusal from the platform does not finish the screen, so the wait is for the progress
		// view to go instead.
		waitAnswered(login);
		assertFalse(login.isFinishing());
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().contains("user name is taken"));
	}

	@Test
	public void forgotPasswordOpensItsPage()
	{
		SLoginActivity login = open();
		press(login, R.id.ForgetPasswordLink);
		// The link starts an ACTION_VIEW intent for a fixed web page rather than an activity of
		// the launcher.
		Intent page = nextStarted(login);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://id.launcher.example/forgotpass", page.getDataString());
	}
}
