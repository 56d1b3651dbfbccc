/*
 * Tests the profile screen of the home activity for a logged-in user. Before each test,
 * openProfile logs in, waits for the current user's details, starts the home activity and switches
 * it to the account view. saveChangesTheUser edits the text fields, saves, and reads the user back
 * through Connection.getUser to see what the platform stored. The avatar tests register Pictures
 * as the media provider, so a gallery pick resolves to a file written to the app's cache, and then
 * hand the activity a pick result. One avatar test checks the uploaded bytes behind the stored
 * URL; the other points the social URL at a local server that refuses the upload.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;
import com.welvinor.slauncher.data.User;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile (ProfileEditFragment): saving the fields and uploading an avatar. */
public class ProfileEditTest extends LauncherTestBase
{
	/** The media provider a gallery pick answers from: each picture's file is at path. */
	public static class Pictures extends ContentProvider
	{
		/**
		 * Static because Robolectric creates the provider instance itself; pickPicture sets it
		 * before registering the provider, and every query reads it.
		 */
		static String path;

		public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, selection and order, so any image id asked for resolves to the same
		 * file.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order)
		{
			// The cursor takes the caller's own projection, so the single value lands in whatever
			// column was asked for, such as the image's data path.
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] {path});
			return c;
		}
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Written to the picked file and expected back byte for byte from the avatar URL after the
	 * upload.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
		"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	/**
	 * Set by openProfile before each test; every test drives this activity.
	 */
	SgameHomeActivity home;

	@Before
	public void openProfile() throws Exception
	{
		login("alice", "secret1");
		// The profile fields are filled from the current user, whose details arrive after the
		// login, so the screen is opened only once the display name is known.
		waitFor(() -> "Alice Nguyen".equals(Connection.getCurrentUser().displayname));
		home = startHome(new Intent());
		home.onSideNavigationItemClick(R.id.sgame_menu_account, "");
		// The account view's fields exist only after its fragment is attached, so the tests wait
		// for one of them.
		waitFor(() -> home.findViewById(R.id.txtDisplayName) != null);
	}

	/** The user as the platform now has it. */
	static User fetchUser(int uid) throws Exception
	{
		// A one-element array, because the lambda can only capture an effectively final local but
		// must hand the user back.
		final User[] user = new User[1];
		Connection.getUser(uid, (status, err, u) -> user[0] = u);
		// Returns only once the callback has delivered a non-null user.
		waitFor(() -> user[0] != null);
		return user[0];
	}

	@Test
	public void saveChangesTheUser() throws Exception
	{
		// The field starts with the current user's display name, which shows the form was filled
		// from the logged-in user.
		assertEquals("Alice Nguyen", ((EditText) home.findViewById(R.id.txtDisplayName)).getText().toString());
		((EditText) home.findViewById(R.id.txtDisplayName)).setText("Alice N.");
		((EditText) home.findViewById(R.id.txtEmail)).setText("alice.n@example.com");
		((EditText) home.findViewById(R.id.txtStatus)).setText("Ready");
		home.findViewById(R.id.btnSaveProfile).performClick();
		// The success toast marks the end of the save's round trip, so the fetch below sees the
		// stored values and not the old ones.
		waitFor(() -> ShadowToast.showedToast(home.getString(R.string.sgame_success)));

		// Uid 1 is the user openProfile logged in.
		User alice = fetchUser(1);
		assertEquals("Alice N.", alice.displayname);
		assertEquals("alice.n@example.com", alice.email);
		// The status field is stored as the user's slogan.
		assertEquals("Ready", alice.slogan);
	}

	/** Picks a picture from the gallery, which starts its upload; returns its file's path. */
	String pickPicture() throws Exception
	{
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		Files.write(png.toPath(), PNG);
		// Set before the provider is registered and before the click, because the provider answers
		// the pick's query with this path.
		Pictures.path = png.getPath();
		// Registering under MediaStore.AUTHORITY makes content URIs such as EXTERNAL_CONTENT_URI
		// resolve to Pictures.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);

		home.findViewById(R.id.btnTakePicture).performClick();
		// getNextStartedActivityForResult takes the launch off the shadow's queue, so the pick
		// must be the next activity started after the click.
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Delivers the pick as if the gallery had answered; the image id is arbitrary because
		// Pictures answers every uri with the same file.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
			new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		return png.getPath();
	}

	@Test
	public void pickedPictureBecomesTheAvatar() throws Exception
	{
		pickPicture();
		waitFor(() -> ShadowToast.showedToast(home.getString(R.string.sgame_success)));

		String avatar = fetchUser(1).avatar;
		assertTrue(avatar, avatar.startsWith(server.socialUrl().replace("/social", "/files/")));
		// The current user's avatar is updated too, not only the copy on the platform.
		assertEquals(avatar, Connection.getCurrentUser().avatar);
		try (InputStream in = new URL(avatar).openStream())
		{
			assertArrayEquals(PNG, in.readAllBytes());
		}
	}

	@Test
	public void anUploadRefusedWithoutAUrlKeepsThePickedAvatar() throws Exception
	{
		// An upload server that answers HTTP 200 with an error code and no url.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Binds to port 0 so the system picks a free port, which is read back below to build the
		// social URL.
		refusing.createContext("/", exchange -> {
			// The upload body is consumed before the reply is written.
			exchange.getRequestBody().readAllBytes();
			byte[] body = "{\"err_code\": 3, \"msg\": \"file too large\"}".getBytes(StandardCharsets.UTF_8);
			// The length passed is the body's exact byte count, so the client reads the whole JSON
			// and no more.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		refusing.start();
		String socialUrl = Sgame.getConfig().getSocialUrl();
		// The old URL is saved first and restored in finally, so later tests use the usual fixture
		// server even if this one fails.
		Sgame.getConfig().setSocialUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + "/social");
		try
		{
			String path = pickPicture();
			// The reply's msg text is what the user sees as the toast.
			waitFor(() -> ShadowToast.showedToast("file too large"));
			// The avatar stays the local path of the picked file, as pickPicture returned it,
			// because the refused reply carries no URL.
			assertEquals(path, Connection.getCurrentUser().avatar);
		}
		finally
		{
			Sgame.getConfig().setSocialUrl(socialUrl);
			refusing.stop(0);
		}
	}
}
