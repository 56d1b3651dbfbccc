/*
 * Collects a card top-up request: account, serial, PIN and a card provider from a spinner, with
 * the account prefilled from the current user. On click the account is checked, the card name is
 * mapped to a type code and Connection.AddCardTicket is called. Its reply reaches
 * PayCardRequestHandler, which posts messages to the static messageHandler for toasting.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;

public class PayCardFragment extends Fragment implements View.OnClickListener {
	Spinner cardSpinner;
	String cardType;
	EditText accountInput;
	EditText pincodeInput;
	EditText serialInput;
	Button addCardButton;
	
	/**
	 * Static so PayCardRequestHandler can reach it; each onCreate replaces it with a handler for
	 * the newest fragment.
	 */
	static Handler messageHandler;
	Connection.IRequestHandler requestHandler;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    messageHandler = new PayCardHandler(this);
	    requestHandler = new PayCardRequestHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.sgame_paycard, container, false);
		
		accountInput = (EditText) root.findViewById(R.id.txtAccount);
		serialInput = (EditText) root.findViewById(R.id.txtSerial);
		pincodeInput = (EditText) root.findViewById(R.id.txtPincode);
		addCardButton = (Button) root.findViewById(R.id.btnAddCard);
		cardSpinner = (Spinner) root.findViewById(R.id.spCards);
		cardSpinner.setAdapter(new StringSpinnerAdapter(this.getActivity(), R.layout.sgame_spinner_item, cardNames, null));
		

		User user = Connection.getCurrentUser();
		
		if(user != null){
			accountInput.setText(user.username);
		}
		
		addCardButton.setOnClickListener(this);
			
		return root;
	}
	/**
	 * Assigned at construction, so it is ready when onCreateView builds the spinner even though it
	 * is declared below that method.
	 */
	private String[] cardNames = {"VIETTEL", "VINAPHONE", "MOBIPHONE", "ONCASH", "FPTGATE"};

	@Override
	public void onClick(View v) {
		String account = this.accountInput.getText().toString().trim();
		// Only the account is required; an empty PIN or serial is still sent.
		if(account.length() == 0){
			this.accountInput.setError("Account is empty");
			
			return;
		}
		
		String pincode = this.pincodeInput.getText().toString().trim();
		String serial = this.serialInput.getText().toString().trim();
		Object selectedCard = this.cardSpinner.getSelectedItem();
		if(selectedCard != null){
			String cardname = selectedCard.toString();
			
			// VINAPHONE maps to vnp; names reaching the last branch are lowercased, so ONCASH
			// becomes oncash.
			if(cardname.equals("VINAPHONE")){
				cardType = "vnp";
			}else if(selectedCard.equals("MOBIPHONE")){
				cardType = "vms";
			}else{
				cardType = cardname.toLowerCase();
			}
			
			Connection.AddCardTicket(account, pincode, serial, cardType, null, requestHandler, false);
		}
		
	}
	
}
