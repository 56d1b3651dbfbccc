/*
 * onClick checks that both new-password entries match, then sends the username, old password and
 * new password to the payment API. The asynchronous reply is posted to handler, which shows it
 * through MessageToaster on the thread that created the handler.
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

import com.welvinor.network.AsyncResponseHandler;
import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;

/**
 * Changes the current user's password through the payment service and shows the reply.
 */
@SuppressLint("HandlerLeak")
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
	EditText oldPassInput;
	EditText newPassInput;
	EditText newPass2Input;
	/**
	 * Created in onCreate, so it is bound to that thread's looper and the reply is shown there,
	 * whatever thread delivers it.
	 */
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MessageToaster.showMessage(getActivity(), msg);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.sgame_changepass, container, false);
		oldPassInput = (EditText) root.findViewById(R.id.txtOldPass);
		newPassInput = (EditText) root.findViewById(R.id.txtNewPass);
		newPass2Input = (EditText) root.findViewById(R.id.txtNewPass2);
		((Button) root.findViewById(R.id.btnChange)).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		String newPass = newPassInput.getText().toString();
		// On a mismatch the second box gets an error and nothing is sent. Two equal empty entries
		// pass this check.
		if (!newPass.equals(newPass2Input.getText().toString())) {
			newPass2Input.setError(getString(R.string.sgame_register_password_failed));
			return;
		}
		// With no current user the click does nothing and shows no message.
		User user = Connection.getCurrentUser();
		if (user == null)
			return;
		Connection.getPaymentApi().changePassword(user.username, oldPassInput.getText().toString(), newPass, new AsyncResponseHandler() {
			@Override
			public void onSuccess(DataResult res, String op) {
				// Success posts what -2 with a string resource id in arg1. Any other code posts
				// what -1 with the code in arg1 and the server message in obj. A failed request
				// posts what -1 with the error text in obj.
				if (res.code == ErrorMap.SUCCESS.getCode())
					handler.sendMessage(handler.obtainMessage(-2, R.string.sgame_success, 0));
				else
					handler.sendMessage(handler.obtainMessage(-1, res.code, 0, res.message));
			}

			@Override
			public void onFailure(Error err, String response, String op) {
				handler.sendMessage(handler.obtainMessage(-1, err.toString()));
			}
		}, false);
	}
}
