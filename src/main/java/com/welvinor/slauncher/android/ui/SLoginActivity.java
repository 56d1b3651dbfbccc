/*
 * Runs the sign-in screen. The user logs in or registers with a name and password, or signs in
 * through a Facebook session. On success the activity returns the current user's name, id and cash
 * as string extras with Sgame.RESULT_OK and finishes. Each attempt sets loginState to
 * sendingRequest, starts a LoginTask that polls that field from a background thread, and hands the
 * request to Connection with a handler that receives this activity. While loginTask is non-null,
 * new attempts are refused. Facebook sign-in goes ahead only once the session is open and the
 * Facebook user is known.
 */
package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.welvinor.Logger;
import com.welvinor.network.Credentials;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.AppData;
import com.welvinor.slauncher.android.SGameLauncherService;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.SgameSession;
import com.welvinor.slauncher.android.facebook.FacebookSession;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;

public class SLoginActivity extends Activity implements View.OnClickListener
{
	/**
	 * Points at this instance; LoginTask.onPostExecute uses it as the context for its failure
	 * Toast.
	 */
	SLoginActivity activity;	
	Context context;
	private EditText usernameField;
	private EditText passwordField;
	/**
	 * Read only by gotoRegister, which requires its text to equal the password field's text.
	 */
	private EditText confirmPasswordField;	
    /**
     * Starts out as the layout sets it; the first sign-up click while it is GONE only makes it
     * visible, and a later click validates and sends the registration.
     */
    ViewGroup registerLayout;
    
		
	private LoginButton facebookLoginButton;
	
	/**
	 * Set to null in onCreate; onFacebookSessionChanged does nothing while it is still null, so a
	 * Facebook attempt waits until it is assigned.
	 */
	GraphUser facebookUser;
	
	public static final String EXTRA_EMAIL = "com.welvinor.android.slauncher.extra.EMAIL";
	/**
     * Track whether a login task is running
     */
    private LoginTask loginTask = null;
    
    private View loginForm;
    private View loginStatusView;
    private TextView loginStatusMessage;
    
    /**
     * Shared between the UI thread and LoginTask's background thread: sendingRequest keeps the
     * task polling, any other value ends the poll, and only loginSucces counts as success.
     */
    enum LoginState{
    	none,
    	startingFacebook,
    	sendingRequest,
    	loginFailed,
    	loginSucces
    }
    
    /**
     * volatile so the polling loop in doInBackground sees writes made on other threads; without it
     * the loop could keep reading a stale sendingRequest.
     */
    volatile LoginState loginState = LoginState.none;
    
    private Session.StatusCallback sessionCallback = new SessionCallback();
    
    /**
     * Every session state change, whatever its state or exception, goes to
     * onFacebookSessionChanged, which decides on its own whether to act.
     */
    private class SessionCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	onFacebookSessionChanged();
        }
    }
    	
	
    /**
     * Sets startingFacebook before opening, so the session callback finds the state
     * onFacebookSessionChanged waits for. A session that is neither opened nor closed is opened
     * for read on the existing object; any other session goes through Session.openActiveSession
     * with the login UI allowed.
     */
    private void startFacebookLogin(){
    	Session session = Session.getActiveSession();
    	loginState = LoginState.startingFacebook;
    	if (!session.isOpened() && !session.isClosed()) {
    		session.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback));
        } else {
            Session.openActiveSession(this, true, sessionCallback);
        }
    }    
   

	final void showAlert(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton("OK", listener)
            .show();
    }
	
	/**
	 * true hides the form and shows the status view; false restores the form.
	 */
	private void showProgress(final boolean show) {
       loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
       loginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
       
       ViewGroup rootView = (ViewGroup) findViewById(R.id.LoginLinearLayout1);
       rootView.refreshDrawableState();
    }
	/**
	 * Shown as the Toast text when LoginTask reports failure; gotoLogin and gotoRegister reset it
	 * to an empty string before sending.
	 */
	String errorMessage = null;
	
	/**
	 * Returns at once if an attempt is running. loginState becomes sendingRequest before the task
	 * starts, so its loop waits instead of returning false straight away. The account name is the
	 * Facebook user name, or the Facebook id when the name is null, and the display name is sent
	 * separately.
	 */
	private void registerFacebookUser(){
		if(loginTask != null)
    	{
    		return;
    	}
		
		loginState = LoginState.sendingRequest;
		Logger.debug("RegisterFacebookUser","loginStatus");

		loginStatusMessage.setText(R.string.sgame_registering);
    	showProgress(true);
    	loginTask = new LoginTask();
    	loginTask.execute((Void) null);
    	
    	String username = facebookUser.getUsername(); 
    	if(username == null)
    		username = facebookUser.getId();
    	
    	Connection.RegisterOpenIdUser(username, "facebook", facebookUser.getName(), new FacebookLoginRequestHandler(this));
	}
	
	/**
	 * Called once the Facebook user is known; goes on as a session change would.
	 */
	final void updateFacebookUser() {
		onFacebookSessionChanged();
	}

	/**
	 * Acts only when the session is open, the user is known and a Facebook attempt started here.
	 * registerFacebookUser moves loginState to sendingRequest, so later callbacks for the same
	 * session find a different state and do not register twice.
	 */
	final void onFacebookSessionChanged() {
		Session session = Session.getActiveSession();
        if(session.isOpened() && facebookUser!=null && loginState == LoginState.startingFacebook)
        {
        	Toast.makeText(this, "Facebook login is success", Toast.LENGTH_SHORT).show();
    		FacebookSession.getInstance().UpdateSession(session, facebookUser);       	
    		registerFacebookUser();    			
        }
    }
	
	public void gotoForgetPassword()
	{
		Uri community = Uri.parse("https://id.launcher.example/forgotpass");
		startActivity(new Intent(Intent.ACTION_VIEW, community));  
	}
	/**
	 * Errors are checked password first and username last, so when both fields are empty the
	 * username field is the one that takes focus.
	 */
	public void gotoLogin()
	{
		if(loginTask != null)    		
    	{
    		return;
    	}
    	errorMessage = "";
        usernameField.setError(null);
        passwordField.setError(null);
        
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();            
        
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
        	passwordField.setError(getString(R.string.sgame_password_invalid_2));
            focusView = passwordField;
            cancel = true;
        } else if (password.length() < 1) {
        	passwordField.setError(getString(R.string.sgame_password_invalid_1));
            focusView = passwordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(username)) {
        	usernameField.setError(getString(R.string.sgame_user_name_invalid_1));
            focusView = usernameField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the login attempt.
        	
        	loginStatusMessage.setText(R.string.sgame_logging_in);
        	showProgress(true);
        	// loginState is set before the task starts, so the task's first check already sees
        	// sendingRequest and waits for the handler.
        	loginState = LoginState.sendingRequest;
        	loginTask = new LoginTask();
        	loginTask.execute((Void) null);
        	
        	Connection.LoginSgameAccount(username, password, new SgameLoginRequestHandler(this));
        }
	}
	/**
	 * When the passwords differ, the error text goes on the password field but focus moves to the
	 * confirmation field, unless the username is also empty, since that check runs last and takes
	 * focus.
	 */
	public void gotoRegister()
	{		
		if(loginTask != null)
    	{
    		return;
    	}
		if(registerLayout.getVisibility() == View.GONE){
			registerLayout.setVisibility(View.VISIBLE);
			return;
		}		
		
		errorMessage = "";
        usernameField.setError(null);
        passwordField.setError(null);
        
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
        	passwordField.setError(getString(R.string.sgame_password_invalid_2));
            focusView = passwordField;
            cancel = true;
        } else if (password.length() < 1) {
        	passwordField.setError(getString(R.string.sgame_password_invalid_1));
            focusView = passwordField;
            cancel = true;
        }

        if(!password.equals(confirmPassword)){
        	passwordField.setError(getString(R.string.sgame_register_password_failed));
            focusView = confirmPasswordField;
            cancel = true;
        }
        
        if (TextUtils.isEmpty(username)) {
        	usernameField.setError(getString(R.string.sgame_user_name_invalid_1));
            focusView = usernameField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the registration attempt.
        	
        	loginStatusMessage.setText(R.string.sgame_registering);
        	showProgress(true);
        	loginState = LoginState.sendingRequest;
        	loginTask = new LoginTask();
        	loginTask.execute((Void) null);
        	
        	Connection.RegisterSgameAccount(username, password, "","", new SgameLoginRequestHandler(this));
        
        }
	}
	
	/**
	 * Every result first goes to the active Facebook session so the SDK can complete its own login
	 * flow. After that, request code 1004 with result code 1 returns the current user exactly as a
	 * successful login does.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        
        if(requestCode == 1004 && resultCode == 1)
        {
        	Intent ret_data = new Intent();
            User user = Connection.getCurrentUser();
            ret_data.putExtra("userName", user.username);
            ret_data.putExtra("userId", Integer.toString(user.uid));
            ret_data.putExtra("cash", Integer.toString(user.cash));
            setResult(Sgame.RESULT_OK, ret_data);
        	finish();
        }
    }
	@Override
	public void onClick(View v) {
		// Routes the four views registered in onCreate; clicks from any other view are ignored.
		if(v.getId() == R.id.LoginButton){
        	gotoLogin();
        }else if(v.getId() == R.id.SignMeUpButton){
        	gotoRegister();
        }else if(v.getId() == R.id.ForgetPasswordLink){
        	gotoForgetPassword();
        }else if(v.getId() == R.id.LoginFacebookButton){        	        	
        	startFacebookLogin();        	        	
        }
		
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);  
		this.activity = this;
		this.context = this;
		// Opened by a game through the launcher service, nothing may have set up Sgame yet.
		Sgame.initialize(getApplicationContext());
		AppData data = SGameLauncherService.GetAppData(getIntent().getExtras());		
		// Launcher app data from the intent extras is handed to Connection only when present;
		// otherwise Connection keeps what it had.
		if(data!=null)
			Connection.setAppData(data);
		setContentView(R.layout.sgame_login);
		
		Intent ret_data = new Intent();
        SgameSession session = Connection.getSession();
        // finish does not stop this method, so an already logged-in user still gets the rest of
        // the setup below before the activity closes.
        if(session.isLogin())
        {
        	User user = session.getUser();
        	ret_data.putExtra("userName", user.username);
            ret_data.putExtra("userId", Integer.toString(user.uid));
            ret_data.putExtra("cash", Integer.toString(user.cash));
            setResult(Sgame.RESULT_OK, ret_data);
        	//Already logged in
        	finish();        	
        }
		// Set up the login form.
		String username = getIntent().getStringExtra(EXTRA_EMAIL);		
		usernameField = (EditText) findViewById(R.id.UsernameEditText);
		usernameField.setText(username);

		passwordField = (EditText) findViewById(R.id.PasswordEditText);		
		confirmPasswordField =(EditText) findViewById(R.id.PasswordEditText2);
		registerLayout = (ViewGroup) findViewById(R.id.registerLayout);
		
		// Stored credentials fill both fields and replace any name set from EXTRA_EMAIL above.
		Credentials credential = Connection.getCredentials();
		usernameField.setText(credential.getUsername());
		passwordField.setText(credential.getPassword());

		facebookLoginButton = (LoginButton) findViewById(R.id.LoginFacebookButton);
		
		passwordField
            .setOnEditorActionListener(new LoginEditorActionListener(this));         
        
        this.loginForm = findViewById(R.id.login_form);
        this.loginStatusView = findViewById(R.id.login_status);        
        this.loginStatusMessage = (TextView) findViewById(R.id.login_status_message);
        
        View loginButton = findViewById(R.id.LoginButton);
        loginButton.setOnClickListener(this);
        
        View SignMeUpButton = findViewById(R.id.SignMeUpButton);
        SignMeUpButton.setOnClickListener(this);
        
        View ForgetPasswordLink = findViewById(R.id.ForgetPasswordLink);
        ForgetPasswordLink.setOnClickListener(this);
        
        facebookLoginButton.setOnClickListener(this);       
        
        facebookUser = null;
        this.facebookLoginButton.setUserInfoChangedCallback(new FacebookUserInfoCallback(this));
               
        // Start an active session for the current FB app id
        Session currentSession = Session.getActiveSession();
        // Only when no session is active: one is restored from saved state if possible, otherwise
        // a new one is created; it is made active. If it already holds a cached token
        // (CREATED_TOKEN_LOADED), it is opened for read at once, so no login UI is needed.
        if (currentSession == null) {
        	// Check to see if we have saved session and try to use it
        	if (savedInstanceState != null) {
        		currentSession = Session.restoreSession(this, null, sessionCallback, savedInstanceState);
        	}
        	if (currentSession== null) {
        		currentSession = new Session(this);
        	}
        	Session.setActiveSession(currentSession);
        	
        	if (currentSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
        		currentSession.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback));
        	}
        	
        
        }
	}	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(R.menu.sgame_login, menu);
		 return super.onCreateOptionsMenu(menu);
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
			boolean ret = true;
			
			
			int id = item.getItemId();			
			if(id == R.id.sgame_menu_quit){
				// RESULT_EXIT tells the caller to close as well; SgameHomeActivity finishes on it.
				setResult(Sgame.RESULT_EXIT);
				finish();
			}else{
				ret = super.onOptionsItemSelected(item);
			}
		return ret;
	}
	 
    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saves the active session so onCreate can restore it after the activity is recreated.
        Session.saveSession(Session.getActiveSession(), out);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is attached only while the activity is started; onStop removes it, so
        // session changes while stopped never reach onFacebookSessionChanged.
        Session.getActiveSession().addCallback(sessionCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(sessionCallback);
    }
    
    /**
     * Waits out one attempt. The background thread sleeps in one-second steps until loginState
     * leaves sendingRequest; then onPostExecute, on the UI thread, returns the user or shows
     * errorMessage. For example, a reply that arrives 2.5 s after the start is seen at the fourth
     * check, about 3 s in.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {
    	
        /*
         * Waits until the pending login request has finished and
         * reports whether it succeeded.
         */        
        @Override
        protected Boolean doInBackground(Void... param) 
        {
        	         	
        	while(loginState == LoginState.sendingRequest){
        		// Poll until the request handler updates the login state.
                try {
                    // An interrupt is ignored and the loop simply checks the state again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }        	 
        	}
        	if(loginState == LoginState.loginSucces)
        		return true;        	
            
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        	// Clearing the field first lets a new attempt start once this one has ended.
        	loginTask = null;
            showProgress(false);
            
            if (success) {                
                              
                User user = Connection.getCurrentUser();
                Intent ret_data = new Intent();                    
                ret_data.putExtra("userName", user.username);
                ret_data.putExtra("userId", Integer.toString(user.uid));
                ret_data.putExtra("cash", Integer.toString(user.cash));
                setResult(Sgame.RESULT_OK, ret_data);
                //Already logged in
                finish();           	                	
            } else {                	
                  	// On failure the form is back, the password field gets focus, and errorMessage
                  	// is shown for a long Toast.
                  	Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                	passwordField.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
        	// Also clears the field and restores the form, so a cancelled attempt does not block
        	// later ones.
        	loginTask = null;
            showProgress(false);
        }
    }
}
