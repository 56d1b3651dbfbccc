/*
 * Logs in and opens the change-password screen from the side menu. It tries a mismatch, a wrong
 * old password and the right one, then logs in with the new password.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The Change password screen, against the payment stand-in.
 */
public class ChangePasswordTest extends LauncherTestBase
{
	SgameHomeActivity home;

	void change(String oldPass, String newPass, String newPass2)
	{
		((EditText) home.findViewById(R.id.txtOldPass)).setText(oldPass);
		((EditText) home.findViewById(R.id.txtNewPass)).setText(newPass);
		((EditText) home.findViewById(R.id.txtNewPass2)).setText(newPass2);
		// Cleared so the waits below see only the toast from this click.
		ShadowToast.reset();
		home.findViewById(R.id.btnChange).performClick();
	}

	@Test
	public void changePassword() throws Exception
	{
		login("alice", "secret1");
		home = startHome(new Intent());
		home.onSideNavigationItemClick(R.id.sgame_menu_change_password, "");
		// The screen appears after the menu item is handled, so the test waits for its button.
		waitFor(() -> home.findViewById(R.id.btnChange) != null);

		// A mismatch sends nothing: the right old password still works below.
		change("secret1", "newpass", "newpas");
		assertEquals("The passwords do not match.", ((EditText) home.findViewById(R.id.txtNewPass2)).getError().toString());

		change("secret9", "newpass", "newpass");
		// A wrong old password is refused after sending and shown as a toast.
		waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));

		change("secret1", "newpass", "newpass");
		waitFor(() -> "Done.".equals(ShadowToast.getTextOfLatestToast()));
		Sgame.logout();
		login("alice", "newpass");
	}
}
