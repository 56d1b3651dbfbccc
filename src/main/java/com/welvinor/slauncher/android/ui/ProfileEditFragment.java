/*
 * Profile editing screen for the signed-in user. onCreateView fills the inputs from the current
 * user. The save button writes the edited fields onto that user and sends them with
 * updateBasicInfo, and the picture button opens the gallery with request code 100.
 * onActivityResult resolves the picked image to a file path, shows it, and starts an
 * AvatarUploadTask thread that reads avatarPath, platformApi, progressDialog and activity from
 * this fragment.
 */
package com.welvinor.slauncher.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinor.network.ValueMap;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.PlatformApi;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.ImageLoader;
import com.welvinor.util.StringUtils;

public class ProfileEditFragment 
	extends Fragment
	implements View.OnClickListener
{
	ImageView avatarView;
	TextView userNameView;
	EditText displayNameInput;
	EditText emailInput;
	EditText statusInput;
	Button pictureButton;
	Button saveButton;
	TextView messageView;
	/**
	 * Created just before an upload starts and dismissed by AvatarUploadTask when it finishes.
	 */
	ProgressDialog progressDialog = null;
	PlatformApi platformApi;
	
	Handler handler;
	ImageLoader imageLoader;
	/**
	 * File path of the picked image; it is set before the upload thread starts, and that thread
	 * reads it.
	 */
	String avatarPath;
	/**
	 * Host activity cached in onCreate; the upload task uses it to run code on the UI thread.
	 */
	FragmentActivity activity;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);		
		// Only the gallery pick started by the picture button, which uses request code 100, is
		// handled.
		if( requestCode != 100 ) return;
		
		if (resultCode == Activity.RESULT_OK) 
		{    		  
    		if (data != null) 
    		{
    			Uri selectedImage = data.getData();
    			String[] filePathColumn = {MediaStore.Images.Media.DATA};

    			try
    			{    				
    				// The image Uri is queried for its DATA column to get a file path, because the
    				// upload reads the image as a file.
    				Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
    			    				
    				if (cursor.moveToFirst()) {
    					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
    					avatarPath = cursor.getString(columnIndex);
    					imageLoader.displayImage(avatarPath, avatarView);
    					User curUser = Connection.getCurrentUser();
    			    			
    					// The user's avatar holds the local path until a successful upload
    					// replaces it with the returned url.
    					if( curUser != null )
    						curUser.avatar = avatarPath;
    			    					    			    			    		
    					progressDialog = ProgressDialog.show(activity, "", "Uploading file...", true);
    					// The upload runs on a new thread so the network call stays off the UI
    					// thread.
    					new Thread(new AvatarUploadTask(this)).start();
    				}
    							
    				cursor.close();
    			}
    			catch(Exception e)
    			{
    				// Any failure while reading the picked image, including the query, is reported
    				// as message -1 with the exception text.
    				handler.sendMessage(handler.obtainMessage(-1, e.toString()));
    			}    			
    		}
    	}		
	}		

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        activity = getActivity();
        imageLoader = new ImageLoader(activity);
        handler = new ProfileEditHandler(this);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.sgame_editprofile, container, false);	
        avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
		userNameView = (TextView) view.findViewById(R.id.tvUserName);
		displayNameInput = (EditText) view.findViewById(R.id.txtDisplayName);
		emailInput = (EditText) view.findViewById(R.id.txtEmail);		
		statusInput = (EditText) view.findViewById(R.id.txtStatus);
		saveButton = (Button) view.findViewById(R.id.btnSaveProfile);		
		pictureButton = (Button) view.findViewById(R.id.btnTakePicture);
		messageView = (TextView) view.findViewById(R.id.tvMessage);
		
		Connection.getInstance();
		platformApi = Connection.getPlatformApi();
		messageView.setText("");
		User curUser = Connection.getCurrentUser();
			
		// Without a current user the inputs stay empty and neither button gets a click listener.
		if( curUser != null )
		{		
			userNameView.setText(curUser.username);
			displayNameInput.setText(curUser.displayname);
			emailInput.setText(curUser.email);			
			statusInput.setText(curUser.slogan);  
			saveButton.setOnClickListener(this);
			pictureButton.setOnClickListener(this);
			
			// The user's avatar wins over a locally picked path; the picked path is shown only
			// when the user has no avatar.
			if (!StringUtils.isEmpty(curUser.avatar))
				imageLoader.displayImage(curUser.avatar, avatarView);
			else if (!StringUtils.isEmpty(avatarPath))		
				imageLoader.displayImage(avatarPath, avatarView);
		} 
		
		return view;
	}

	@Override
	public void onClick(View view) {			
		User curUser = Connection.getCurrentUser();
		
		if( curUser != null ) {
			switch (view.getId()) {
                case R.id.btnSaveProfile:
                	// Fields are copied onto the cached user before the request, so the local
                	// profile changes even if the server rejects the update.
                	curUser.displayname = displayNameInput.getText().toString();
                	curUser.email = emailInput.getText().toString();
                	curUser.slogan = statusInput.getText().toString();
                	               	
                	ValueMap values = new ValueMap();                    
                    values.Add("uid", curUser.uid);                    
                    values.Add("slogan", curUser.slogan);
                    values.Add("display_name", curUser.displayname);
                    values.Add("email", curUser.email);
                    
                    platformApi.updateBasicInfo(values, new ProfileCallback(this), false);                   	
                    
                    break;
                
                case R.id.btnTakePicture:
                	Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                	getActivity().startActivityForResult(intent, 100);                	 
                    break;
			}
		}          
	}	
}
