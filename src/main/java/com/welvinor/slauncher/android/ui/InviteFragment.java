/*
 * Sends a game invitation to a comma-separated list of recipients. Phone numbers get a multipart
 * SMS, and e-mail addresses are gathered into one e-mail. The message field is prefilled from the
 * host intent's "message" extra, or else from the current game's name and link. A contacts picker
 * can fill the recipients field. Each SMS part reports back through an ACTION_SMS_SENT broadcast:
 * SmsSentReceiver, registered in onCreate and unregistered in onDestroy, counts successful parts
 * in sentCount and shows their status in statusView.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.AppData;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.util.StringUtils;

import java.util.ArrayList;

/**
 * Fragment for inviting friends to the current game by SMS or e-mail.
 */
@SuppressLint("HandlerLeak")
public class InviteFragment extends Fragment implements View.OnClickListener {

	/**
	 * Action of the broadcast that each sent SMS part fires; the receiver registered in onCreate
	 * filters on it.
	 */
	public static final String ACTION_SMS_SENT = "com.welvinor.slauncher.SMS_SENT_ACTION";

	private Button btnInvite;
	private Button btnSelect;
	private EditText recipientsField;
		

	Activity activity;
	EditText messageField;
	TextView statusView;
	/**
	 * Reset to 0 by sendSms and raised by SmsSentReceiver once for each part reported sent.
	 */
	int sentCount;
	private SmsSentReceiver smsReceiver;
	
	/**
	 * Static, so all instances share it, and each onCreate replaces it with a handler for the
	 * newest fragment.
	 */
	static Handler handler;

	/**
	 * Each recipient is cut to the text after the first '/' and then before the first ']'; for
	 * example, "Ann [Home/0123456789]" becomes "0123456789", which is then checked as a phone
	 * number and, failing that, as an e-mail address.
	 */
	boolean sendSms(String[] recipients, String msg) {
		sentCount = 0;
		// With null recipients or an empty message nothing is sent.
		if (recipients != null && !StringUtils.isEmpty(msg)) {
			
			int i = 0;
			ArrayList<String> emailAddresses = new ArrayList<String>();
			final int N = recipients.length;
			SmsManager sms = SmsManager.getDefault();
			// divideMessage splits long text into SMS-sized parts, and one PendingIntent is built
			// per part so that every part fires its own sent broadcast.
			ArrayList<String> messages = sms.divideMessage(msg);
			Intent sentIntent = new Intent(ACTION_SMS_SENT);
			ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
			
			for (i = 0; i < messages.size(); i++) {
				sentPIs.add(PendingIntent.getBroadcast(activity, 0, sentIntent, 0));
			}

			for (i = 0; i < N; i++) {
				String number = recipients[i];
				int idx = number.indexOf('/');
				if (idx >= 0) {
					number = number.substring(idx + 1);
				}
				idx = number.indexOf(']');
				if (idx >= 0) {
					number = number.substring(0, idx);
				}
				
				// The phone check comes first; entries that pass neither check are skipped.
				if (StringUtils.isPhoneNumber(number)) {
					sms.sendMultipartTextMessage(number, null, messages, sentPIs, null);
				}
				else if (StringUtils.isEmail(number)) {
					emailAddresses.add(number);
				}
			}
			
			// All e-mail recipients go into a single e-mail, sent after the loop.
			if (emailAddresses.size() > 0) {
				StringUtils.sendEmail(activity, emailAddresses, "M\u00e1\u00bb\ufffdi b\u00e1\u00ba\u00a1n", msg);
			}
			
			return false;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SHOW_FRIENDS_PICKER is the request code onClick uses when it starts ContactsListActivity.
		if (requestCode == Sgame.SHOW_FRIENDS_PICKER && data != null) {
			ArrayList<String> result = data.getStringArrayListExtra("contacts");
			if (result != null) {
				// ArrayList.toString gives "[a, b]"; stripping every bracket leaves "a, b", the
				// comma-separated form that onClick splits.
				String text = result.toString();
				text = text.replace("[", "");
				text = text.replace("]", "");
				this.recipientsField.setText(text);
			}
		}
	 }
	
	@Override
	public void onClick(View v) {
		if (v.getId()== R.id.btnFriendSelect) {
			Intent myintent = new Intent(getActivity(), ContactsListActivity.class);
			getActivity().startActivityForResult(myintent, Sgame.SHOW_FRIENDS_PICKER);
			return;
		}
		// Recipients are checked before the message, so only one toast appears even when both
		// fields are empty.
		if (TextUtils.isEmpty(recipientsField.getText())) {
			Toast.makeText(activity, "Please enter a message recipient.", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(messageField.getText())) {
			Toast.makeText(activity, "Please enter a message body.", Toast.LENGTH_SHORT).show();
		} else {
			// Both fields are locked while sending so the input cannot change during the send, and
			// unlocked after it for the next invitation.
			recipientsField.setEnabled(false);
			messageField.setEnabled(false);
			// Splitting on commas keeps surrounding spaces; for example, "a, b" yields "a" and "
			// b".
			sendSms(recipientsField.getText().toString().split(","), messageField.getText().toString());
			recipientsField.setEnabled(true);
			messageField.setEnabled(true);
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
		handler = new InviteHandler(this);
				
		// Each onCreate registers a receiver that reports every sent SMS part in statusView;
		// onDestroy unregisters it.
		smsReceiver = new SmsSentReceiver(this);
		this.activity.registerReceiver(smsReceiver, new IntentFilter(ACTION_SMS_SENT));		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters through the activity saved in onCreate, the same one the receiver was
		// registered with.
		activity.unregisterReceiver(smsReceiver);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rlOut = (ViewGroup) inflater.inflate(R.layout.sgame_friend_invite, container, false);
		messageField = (EditText)rlOut.findViewById(R.id.sgame_invite_message);		
		recipientsField = (EditText)rlOut.findViewById(R.id.sgame_invite_friends);
		btnInvite = (Button) rlOut.findViewById(R.id.btnFriendInvite);
		btnInvite.setOnClickListener(this);
		btnSelect= (Button) rlOut.findViewById(R.id.btnFriendSelect);
		btnSelect.setOnClickListener(this);
		statusView = (TextView)rlOut.findViewById(R.id.sgame_sms_status);
		
		String invitation = null;

		// A "message" extra in the host activity's intent takes precedence over the default
		// invitation.
		Bundle extras = activity.getIntent().getExtras();
		if (extras != null) {
			invitation = extras.getString("message");
		}
		
		if (!StringUtils.isEmpty(invitation)) {
			//The messager is forced by some one else
			messageField.setText(invitation);
		}
		else {
			AppData appData = Connection.getAppData();
			
			if (appData != null) {
				// The game is looked up in the cache by the app id, falling back to
				// Sgame.mCurGame; with no app data or no game the field keeps its layout text.
				Game game = Game.getCache(appData.mAppId);
				if (game == null) {
					game  =Sgame.mCurGame;
				}
				if (game != null) {
					// The invite template is formatted with the game name as its first argument
					// and the game's link as its second.
					invitation = String.format(getText(R.string.sgame_invite_message).toString(), game.name, game.getLink(null));
					messageField.setText(invitation);
				}
			}
		}
		return rlOut;
	}

	
	
}
