/*
 * Tests the wallet screens of the home activity against the fixture platform, whose per-user cash
 * is read through server.cash. Adding coins needs a current game chosen from the games list first,
 * then moves an amount from the wallet to the selected game server. A pay card adds the card's
 * value to the wallet. Each action's result is awaited through the toast it shows, and input
 * refused on the screen is checked through the field's error.
 */
package com.welvinor.slauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvinor.slauncher.android.ui.SgameHomeActivity;
import com.welvinor.slauncher.data.Game;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Moving cash from the wallet to a game (Add coins) and topping the wallet up with a phone card.
 */
public class WalletTest extends LauncherTestBase
{
	static String text(SgameHomeActivity home, int id)
	{
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	static void toastAfter(final Runnable action, final String expected) throws Exception
	{
		// Resetting first stops a toast from an earlier action with the same text from ending the
		// wait early.
		ShadowToast.reset();
		action.run();
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addCoinsTakesTheAmountFromTheWallet() throws Exception
	{
		login("alice", "secret1");
		final SgameHomeActivity home = startHome(new Intent());
		waitFor(() -> home.findViewById(R.id.listGames) != null);
		final ListView games = (ListView) home.findViewById(R.id.listGames);
		waitFor(() -> games.getAdapter().getCount() == 3);
		// Choosing the first game sets Game.curGame, which the Add coins screen then shows.
		games.performItemClick(null, 0, 0);
		assertEquals("Dragon Valley", Game.curGame.name);

		home.onSideNavigationItemClick(R.id.sgame_menu_addcoins, "");
		// The wallet starts with 500, and the balance loads after the view appears, so both are
		// awaited together.
		waitFor(() -> home.findViewById(R.id.tvYourCash) != null && text(home, R.id.tvYourCash).equals("500"));
		final Spinner servers = (Spinner) home.findViewById(R.id.spCoinGameServer);
		// The server spinner is filled once the game's servers load; the second of its two entries
		// is selected.
		waitFor(() -> servers.getAdapter() != null && servers.getAdapter().getCount() == 2);
		assertEquals("Dragon Valley", text(home, R.id.tvCoinGameName));
		assertEquals("Tiger", servers.getAdapter().getItem(1));
		servers.setSelection(1);

		final EditText amount = (EditText) home.findViewById(R.id.txtAmount);
		amount.setText("120");
		// Moving 120 out of 500 leaves 380, on the screen and on the platform alike.
		toastAfter(() -> home.findViewById(R.id.btn_addcoin).performClick(), "Coins added.");
		waitFor(() -> text(home, R.id.tvYourCash).equals("380"));
		assertEquals(380, server.cash("alice"));

		// More than the wallet holds is refused by the payment service.
		amount.setText("381");
		// 381 is one more than the 380 left, so the payment service refuses it, and neither the
		// platform's balance nor the screen changes.
		toastAfter(() -> home.findViewById(R.id.btn_addcoin).performClick(), "not enough cash");
		assertEquals(380, server.cash("alice"));
		assertEquals("380", text(home, R.id.tvYourCash));

		// A non-number is refused on the screen.
		amount.setText("12a");
		// "12a" is not a number, so the screen sets an error on the field and sends no request.
		home.findViewById(R.id.btn_addcoin).performClick();
		assertNotNull(amount.getError());
	}

	@Test
	public void payCardAddsItsValue() throws Exception
	{
		login("alice", "secret1");
		final SgameHomeActivity home = startHome(new Intent());
		home.onSideNavigationItemClick(R.id.sgame_menu_paycards, "");
		waitFor(() -> home.findViewById(R.id.txtAccount) != null);
		final EditText account = (EditText) home.findViewById(R.id.txtAccount);
		// The account field is filled in with the logged-in user's name.
		assertEquals("alice", account.getText().toString());
		((Spinner) home.findViewById(R.id.spCards)).setSelection(1);
		((EditText) home.findViewById(R.id.txtSerial)).setText("SER0002");
		((EditText) home.findViewById(R.id.txtPincode)).setText("PIN2222");
		// The wallet goes from 500 to 700, so this card adds 200.
		toastAfter(() -> home.findViewById(R.id.btnAddCard).performClick(), "Request sent.");
		assertEquals(700, server.cash("alice"));
	}

	@Test
	public void payCardRefusesUnknownCardAndEmptyAccount() throws Exception
	{
		login("alice", "secret1");
		final SgameHomeActivity home = startHome(new Intent());
		home.onSideNavigationItemClick(R.id.sgame_menu_paycards, "");
		waitFor(() -> home.findViewById(R.id.txtAccount) != null);
		((EditText) home.findViewById(R.id.txtSerial)).setText("SER0001");
		((EditText) home.findViewById(R.id.txtPincode)).setText("PIN9999");
		// A serial with a pin that does not match is refused, and the balance stays at 500.
		toastAfter(() -> home.findViewById(R.id.btnAddCard).performClick(), "invalid card");
		assertEquals(500, server.cash("alice"));

		EditText account = (EditText) home.findViewById(R.id.txtAccount);
		// A single space counts as an empty account, so the field is trimmed before it is checked.
		account.setText(" ");
		home.findViewById(R.id.btnAddCard).performClick();
		assertEquals("Account is empty", account.getError().toString());
	}
}
