package com.welvinor.slauncher.android.facebook;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;

/**
 * Shows the message of the app request named in the "extra_launch_uri" extra (an "fbrpc:" uri).
 * A uri without a request id, or a request that can't be read, finishes with
 * Sgame.RESULT_FAILED. Close just finishes.
 */
public class FBNotifyActivity extends FBActivity implements Request.Callback, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sgame_facebook_notify);
		findViewById(R.id.btnFacebookClose).setOnClickListener(this);
		openSession();
	}

	@Override
	void onSessionOpened() {
		String requestId = FacebookSession.GetRequestId(getIntent().getStringExtra("extra_launch_uri"));
		if (!FacebookSession.GetRequestData(requestId, this)) {
			finishWith(Sgame.RESULT_FAILED, null);
		}
	}

	@Override
	public void onCompleted(Response response) {
		GraphObject request = response.getGraphObject();
		if (response.getError() != null || request == null) {
			finishWith(Sgame.RESULT_FAILED, null);
		} else {
			((TextView) findViewById(R.id.notify_message)).setText(request.getInnerJSONObject().optString("message"));
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
