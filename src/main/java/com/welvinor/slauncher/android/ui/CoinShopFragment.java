/*
 * onCreateView shows the current game and fills the server spinner, fetching the list first when
 * game.servers is null. It also requests the wallet. onClick parses the amount and the selected
 * server and calls AddCoinToGame. Replies arrive on the static handler: what equal to tvYourCash
 * sets the cash text, spCoinGameServer refills the spinner, and anything else goes to
 * MessageToaster.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvinor.network.AsyncResponseHandler;
import com.welvinor.network.DataResult;
import com.welvinor.network.Pair;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;

import java.util.ArrayList;

/**
 * Moves cash from the user's wallet to a server of the current game. AddCoinRequestHandler and
 * CashRequestHandler post to its static handler.
 */
@SuppressLint("HandlerLeak")
public class CoinShopFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static, so it points at the fragment created last; each onCreate replaces it.
	 */
	static Handler handler;

	Game game;
	Spinner serverSpinner;
	TextView cashView;
	EditText amountInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.tvYourCash)
					cashView.setText(Integer.toString(msg.arg1));
				else if (msg.what == R.id.spCoinGameServer)
					showServers();
				else
					MessageToaster.showMessage(getActivity(), msg);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.sgame_coins, container, false);
		serverSpinner = (Spinner) root.findViewById(R.id.spCoinGameServer);
		cashView = (TextView) root.findViewById(R.id.tvYourCash);
		amountInput = (EditText) root.findViewById(R.id.txtAmount);
		((Button) root.findViewById(R.id.btn_addcoin)).setOnClickListener(this);

		game = Game.curGame;
		if (game != null) {
			((TextView) root.findViewById(R.id.tvCoinGameName)).setText(game.name);
			if (game.servers == null)
				Connection.getPaymentApi().getServerList(game.gameid, new AsyncResponseHandler() {
					// Fills game.servers from count, nameN and idN, as ServersCallback does.
					@Override
					public void onSuccess(DataResult d, String op) {
						// A non-success code or a missing count leaves game.servers null. The
						// spinner then stays empty, and the next view fetches the list again.
						String count = d.values.Get("count");
						if (d.code != ErrorMap.SUCCESS.getCode() || count == null)
							return;
						ArrayList<Pair> servers = new ArrayList<Pair>();
						// For example, count "2" reads name0/id0 and name1/id1 into two Pairs. A
						// non-numeric count throws NumberFormatException.
						for (int i = 0; i < Integer.parseInt(count); i++)
							servers.add(new Pair(d.values.Get("name" + i), d.values.Get("id" + i)));
						// The spinner is refreshed by posting to handler rather than being touched
						// here.
						game.servers = servers;
						handler.sendEmptyMessage(R.id.spCoinGameServer);
					}
				}, false);
			else
				showServers();
		}
		// Runs even when there is no current game, so the cash request is made either way.
		Connection.GetCurrentUserWallet(new CashRequestHandler(this), false);
		return root;
	}

	void showServers() {
		// Needs game.servers to be non-null. Names go in list order, so spinner position i matches
		// servers index i, which onClick relies on.
		String[] names = new String[game.servers.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((Pair) game.servers.get(i)).name;
		serverSpinner.setAdapter(new StringSpinnerAdapter(getActivity(), R.layout.sgame_spinner_item, names, null));
	}

	@Override
	public void onClick(View v) {
		int amount;
		try {
			// trim lets " 50 " parse as 50. Empty or non-numeric text sets an error on the box and
			// sends nothing.
			amount = Integer.parseInt(amountInput.getText().toString().trim());
		} catch (NumberFormatException e) {
			amountInput.setError("Amount is not a number");
			return;
		}
		int position = serverSpinner.getSelectedItemPosition();
		// Also stops when the server list has not loaded or nothing is selected, in which case
		// position is -1.
		if (game == null || game.servers == null || position < 0)
			return;
		// The Pair's value holds the server id as text, so "3" becomes 3.
		int serverId = Integer.parseInt((String) ((Pair) game.servers.get(position)).value);
		Connection.AddCoinToGame(amount, game.gameid, serverId, new AddCoinRequestHandler(this), false);
	}
}
