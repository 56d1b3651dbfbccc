/*
 * Reports the result of each sent SMS part to InviteFragment. A success raises sentCount, and
 * every broadcast rewrites statusView with a short text coloured green for success or red
 * otherwise.
 */
package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.SmsManager;

class SmsSentReceiver extends BroadcastReceiver {
	final InviteFragment owner;

	SmsSentReceiver(final InviteFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = null;
		boolean failed = true;
		// A result code not listed here leaves msg null and failed true, so the status is cleared
		// and turns red.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			msg = "Message sent!";
			failed = false;
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			msg = "Error.";
			failed = true;
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			msg = "Error: No service.";
			failed = true;
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			msg = "Error: Null PDU.";
			failed = true;
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			msg = "Error: Radio off.";
			failed = true;
			break;
		}
		if (!failed) {
			owner.sentCount++;
		}
		owner.statusView.setText(msg);
		owner.statusView.setTextColor(failed ? Color.RED : Color.GREEN);
	}
}
