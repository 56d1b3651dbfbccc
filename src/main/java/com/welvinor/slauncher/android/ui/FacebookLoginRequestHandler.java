/*
 * Handles the reply to a Facebook-backed Sgame login. A completed request starts from a string
 * resource message. When the result code is 1, it appends the account name and the returned
 * password and emails them to the user's Facebook address. The outcome then goes to
 * LoginResultRunnable on the activity's UI thread. A failed request stores the error text and
 * posts LoginFailedToast.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.Logger;
import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.StringUtils;

import java.util.ArrayList;

class FacebookLoginRequestHandler implements Connection.IRequestHandler {

	final SLoginActivity activity;

	 FacebookLoginRequestHandler(SLoginActivity loginActivity) {
		this.activity = loginActivity;
	}

	@Override
	public void onComplete(DataResult result) {
		// Set for every completed reply, even when result.code is not 1.
		this.activity.loginState = SLoginActivity.LoginState.loginSucces;
		
		boolean success = true;
		
		// Get login name
		User user = Connection.getCurrentUser();

	    final String username = user.username;
 	    Logger.debug("userName: ", username);
 	    
        String informMessage = this.activity.context.getString(R.string.sgame_RegisterFacebookUser);
        
        if(result.code == 1){
 	        final String password = result.jvalues.optString("passw");
 
 	        informMessage += String.format("T\u00c3\u00a0i kho\u00e1\u00ba\u00a3n Sgame c\u00e1\u00bb\u00a7a b\u00e1\u00ba\u00a1n:\r\n%s, m\u00e1\u00ba\u00adt kh\u00e1\u00ba\u00a9u:%s", username, password);
 	        
 	       final String fbUsername = this.activity.facebookUser.getUsername();
 	       if(fbUsername != null){
 	    	  final String toEmail = fbUsername + "@facebook.com";
 	    	  ArrayList<String> receivers = new ArrayList<String>();

 	    	  receivers.add(toEmail);
 	    	  
 	    	  StringUtils.sendEmail(this.activity.context, receivers, "T\u00c3\u00a0i kho\u00e1\u00ba\u00a3n Sgame", informMessage);
 	       }
        }else{
        	success = false;
        }
 
        // Code 1 gives status 1, which is shown as an alert; any other code gives 0, which shows a
        // toast and finishes at once.
        final int status = success ? 1 : 0;
 
        // Display message to user
        this.activity.runOnUiThread(new LoginResultRunnable(this, status, informMessage));
	}

	@Override
	public void onError(final Error err, String response) {
		this.activity.loginState = SLoginActivity.LoginState.loginFailed;
		if(err != null)
		    this.activity.errorMessage = err.toString();
		
		this.activity.runOnUiThread(new LoginFailedToast(this));
	}

}
