/*
 * Checks how credentials persist through Connection and CacheDisk. A login writes the user name
 * and password, and loadCredentials reads them back as a new Credentials object. After logout the
 * login screen is filled from them, and a Parcel round trip keeps both fields. The second test
 * shows that a save that throws IOException leaves the earlier entry loadable, and that a
 * zero-length file under the same key makes Load return null. Both tests call login first, so
 * there is something on disk.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;
import android.widget.EditText;

import com.welvinor.network.Credentials;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.SLoginActivity;
import com.welvinor.slauncher.android.util.CacheDisk;

import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A login saves the user name and password to disk; they load back, fill the login screen and
 * survive a Parcel.
 */
public class CredentialsTest extends LauncherTestBase
{
	@Test
	public void credentialsSavedAtLoginLoadBack() throws Exception
	{
		// Before any login nothing is stored, so loadCredentials reports false; this needs an
		// empty file store when the test starts.
		assertFalse(Connection.loadCredentials());
		login("bob", "secret2");
		Credentials held = Connection.getCredentials();
		assertTrue(Connection.loadCredentials());
		Credentials loaded = Connection.getCredentials();
		// assertNotSame shows the loaded credentials were read from disk, not handed back as the
		// object held since login.
		assertNotSame(held, loaded);
		assertEquals("bob", loaded.getUsername());
		assertEquals("secret2", loaded.getPassword());

		Sgame.logout();
		SLoginActivity login = Robolectric.buildActivity(SLoginActivity.class).setup().get();
		assertEquals("bob", ((EditText) login.findViewById(R.id.UsernameEditText)).getText().toString());
		assertEquals("secret2", ((EditText) login.findViewById(R.id.PasswordEditText)).getText().toString());

		Parcel parcel = Parcel.obtain();
		loaded.writeToParcel(parcel, 0);
		// The read position must go back to 0 so createFromParcel starts at the first byte
		// writeToParcel wrote.
		parcel.setDataPosition(0);
		Credentials copy = (Credentials) Credentials.CREATOR.createFromParcel(parcel);
		assertEquals("bob", copy.getUsername());
		assertEquals("secret2", copy.getPassword());
	}

	@Test
	public void aFailedSaveKeepsTheSavedCredentialsAndAnEmptyFileLoadsAsNone() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		login("bob", "secret2");
		try
		{
			// A plain Object cannot be serialized, so the save must throw IOException; the next
			// lines check the entry saved at login still loads under the same key.
			CacheDisk.Save(context, "__SG_CREDENTIALS", new Object());
			fail("an object that cannot be serialized is saved");
		}
		catch (IOException e)
		{
		}
		assertTrue(Connection.loadCredentials());
		assertEquals("bob", Connection.getCredentials().getUsername());

		// Opening and closing the file at once leaves it with zero bytes.
		context.openFileOutput("__SG_CREDENTIALS", Context.MODE_PRIVATE).close();
		// Load runs on a daemon thread behind a FutureTask with a five-second limit, so a read
		// that blocks or loops on the empty file fails by timeout instead of hanging the run.
		FutureTask<Object> load = new FutureTask<>(() -> CacheDisk.Load(context, "__SG_CREDENTIALS"));
		Thread loader = new Thread(load);
		loader.setDaemon(true);
		loader.start();
		assertNull(load.get(5, TimeUnit.SECONDS));
	}
}
