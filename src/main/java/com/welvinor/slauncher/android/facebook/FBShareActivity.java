package com.welvinor.slauncher.android.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.lang.Error;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Shows the message and picture to share and posts them to the user's feed. Posted gives
 * Sgame.RESULT_OK with the post id in "id", Close gives Sgame.RESULT_CANCEL and a failed post
 * gives Sgame.RESULT_FAILED.
 */
public class FBShareActivity extends FBActivity implements View.OnClickListener {

	private Bitmap picture;
	private TextView postMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sgame_facebook_share);

		// A game passes a saved picture's path; FacebookSession.ShowShareDialog caches the bitmap.
		String path = getIntent().getStringExtra(Intent.EXTRA_STREAM);
		if (path != null) {
			picture = BitmapFactory.decodeFile(path);
		} else {
			// getInstance makes the bitmap cache when no FacebookSession exists yet.
			FacebookSession.getInstance();
			picture = FacebookSession.getBitmap("shareBitmap");
		}
		((ImageView) findViewById(R.id.picture)).setImageBitmap(picture);
		postMessage = (TextView) findViewById(R.id.post_message);
		postMessage.setText(getIntent().getStringExtra("message"));

		findViewById(R.id.btnFacebookPost).setOnClickListener(this);
		findViewById(R.id.btnFacebookClose).setOnClickListener(this);
		openSession();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnFacebookClose) {
			finishWith(Sgame.RESULT_CANCEL, null);
			return;
		}
		Bundle post = new Bundle();
		post.putString("message", postMessage.getText().toString());
		if (picture != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			post.putByteArray("picture", png.toByteArray());
		}
		v.setEnabled(false);
		FacebookSession.executeRequest("me/feed", post, HttpMethod.POST, new FacebookSession.FBRequestCallback() {
			@Override
			public void onComplete(JSONObject result) {
				finishWith(Sgame.RESULT_OK, new Intent().putExtra("id", result.optString("id")));
			}

			@Override
			public void onError(Error error) {
				finishWith(Sgame.RESULT_FAILED, null);
			}

			@Override
			public void onCancel() {
				finishWith(Sgame.RESULT_CANCEL, null);
			}
		});
	}
}
