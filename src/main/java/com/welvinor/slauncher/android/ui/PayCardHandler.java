/*
 * Toasts every message it receives through MessageToaster, using the fragment's current activity
 * as context; a null activity shows nothing.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

class PayCardHandler extends Handler {

	final PayCardFragment fragment;

	 PayCardHandler(PayCardFragment sgamePayCardFragment) {
		this.fragment = sgamePayCardFragment;
	}

	@Override
	public void handleMessage(Message msg) {
		MessageToaster.showMessage(this.fragment.getActivity(), msg);
	}

}
