package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.widget.EditText;

import com.welvinor.network.Credentials;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.SLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A login saves the user name and password to disk; they load back, fill the login screen and
 * survive a Parcel.
 */
public class CredentialsTest extends LauncherTestBase
{
	@Test
	public void credentialsSavedAtLoginLoadBack() throws Exception
	{
		assertFalse(Connection.loadCredentials());
		login("bob", "secret2");
		Credentials held = Connection.getCredentials();
		assertTrue(Connection.loadCredentials());
		Credentials loaded = Connection.getCredentials();
		assertNotSame(held, loaded);
		assertEquals("bob", loaded.getUsername());
		assertEquals("secret2", loaded.getPassword());

		Sgame.logout();
		SLoginActivity login = Robolectric.buildActivity(SLoginActivity.class).setup().get();
		assertEquals("bob", ((EditText) login.findViewById(R.id.UsernameEditText)).getText().toString());
		assertEquals("secret2", ((EditText) login.findViewById(R.id.PasswordEditText)).getText().toString());

		Parcel parcel = Parcel.obtain();
		loaded.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Credentials copy = (Credentials) Credentials.CREATOR.createFromParcel(parcel);
		assertEquals("bob", copy.getUsername());
		assertEquals("secret2", copy.getPassword());
	}
}
