package com.welvinor.slauncher.android.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;

/**
 * Sends the "message" extra as an app request. Sent gives Sgame.RESULT_OK with the dialog's
 * values ("request", the request id, and "to[0]", ...); a cancelled or failed dialog gives
 * Sgame.RESULT_CANCEL.
 */
public class FBInviteActivity extends FBActivity implements WebDialog.OnCompleteListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openSession();
	}

	@Override
	void onSessionOpened() {
		FacebookSession.ShowRequestsDialog(	this,
											getString(R.string.sgame_fb_invite_caption),
											null,
											getIntent().getStringExtra("message"),
											null,
											this);
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if (error != null || values == null || values.getString("request") == null) {
			finishWith(Sgame.RESULT_CANCEL, null);
		} else {
			finishWith(Sgame.RESULT_OK, new Intent().putExtras(values));
		}
	}
}
