/*
 * Hosts the main screen: a custom title bar, a side navigation menu and a content area whose
 * fragment is picked by a menu id. currentViewId holds the shown id. It is saved across recreation
 * and may be replaced by a "view" extra at start. Each fragment is tagged with its id as a decimal
 * string, so refreshes and results can find it again. On every resume a logged-out user is sent to
 * the login dialog, and a logged-in user gets the current view shown. The activity also starts and
 * binds the launcher service, sets an alarm, and forwards its lifecycle to Sgame once Sgame is
 * initialized.
 */
package com.welvinor.slauncher.android.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvinor.Logger;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.AppData;
import com.welvinor.slauncher.android.SGameLauncherClient;
import com.welvinor.slauncher.android.SGameLauncherService;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.SgameAlarmReceiver;
import com.welvinor.slauncher.android.facebook.FacebookSession;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.social.SgameService;
import com.welvinor.slauncher.data.User;

public class SgameHomeActivity extends FragmentActivity implements View.OnClickListener, SideNavigationListener {

	/**
	 * Built in onCreate and put in place of the layout's placeholder view, taking over its id.
	 */
	private SideNavigationView sideNavigation;
	SGameLauncherClient launcherClient;
	SgameAlarmReceiver alarmReceiver;
	
	/**
	 * Menu id of the shown screen, and also the fragment tag as Integer.toString(id).
	 */
	private int currentViewId ;
	
	private ViewButtonHelper titleBar;
	
	private String viewIdKey = "currViewId";
	
	 protected String tag = "SgameActivity";	
	
	/**
	 * Switching updates the title bar selection and back button, reuses a fragment already tagged
	 * with the id or creates one from the chain below, replaces the content, and pushes a back
	 * stack entry named by the tag. An id that matches nothing still changes currentViewId and the
	 * title bar, but no fragment is shown. Any exception is logged and shown as a Toast.
	 */
	private void showFragment(int id, String data){
		FragmentManager fm = getSupportFragmentManager();
		try{
			// Refresh does not change the view. It calls the current fragment's
			// onActivityResult(Sgame.REFRESH_REQUEST, 0, null) as a reload signal.
			if(id == R.id.sgame_menu_refresh){
				
				Fragment curFrag =	fm.findFragmentByTag(Integer.toString(currentViewId));
					
				if(curFrag!=null){
					curFrag.onActivityResult(Sgame.REFRESH_REQUEST, 0, null);
				}							
				
			}else{
				String tag = Integer.toString(id);
				Fragment targetFragment = fm.findFragmentByTag(tag);
				FragmentTransaction ft = fm.beginTransaction();
				
				// The old id is deselected before currentViewId is overwritten; done in the other
				// order, the new id would lose its selection.
				titleBar.setViewSelected(currentViewId, false);
				titleBar.setViewSelected(id, true);
				currentViewId = id;
				
				// Only the two detail screens show the back button.
				int backButtonVisibility = View.GONE;
				if(id==R.id.sgame_menu_game_detail || id==R.id.sgame_menu_news_detail)
					backButtonVisibility= View.VISIBLE;
				titleBar.setViewVisibility(R.id.title_btn_back, backButtonVisibility);
				
				if(targetFragment!=null){				
					ft.replace(R.id.content, targetFragment, tag);	    	
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(tag);
					ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					ft.show(targetFragment);
					ft.commit();
					return;
				}
								
				if(id == R.id.sgame_menu_games){
					targetFragment = new GamesFragment();
				}else if(id == R.id.sgame_menu_game_detail){
					targetFragment = new GameDetailFragment();
				}
				else if(id == R.id.sgame_menu_news){
	    			targetFragment = new NewsFragment();
	    		}else if(id == R.id.sgame_menu_news_detail){
					targetFragment = new NewsDetailFragment();
				}
				else if(id == R.id.sgame_menu_friends){
					targetFragment = new FriendListFragment();
				}
				else if(id == R.id.sgame_menu_addcoins){
					targetFragment = new CoinShopFragment();
				}
				else if(id == R.id.sgame_menu_paycards){
					targetFragment = new PayCardFragment();
				}
				else if(id == R.id.sgame_menu_mywall){
					targetFragment = new WallFragment();              		
				}
				else if(id == R.id.sgame_menu_home){
					targetFragment = new LauncherFragment();              		
				}
				else if(id == R.id.sgame_menu_friend_wall){
					// The friend wall reuses WallFragment and passes the menu id under "id" in its
					// arguments; the plain wall gets no arguments.
					Bundle bundle = new Bundle();
					targetFragment = new WallFragment();
					bundle.putInt("id",id);
					targetFragment.setArguments(bundle);
					
				}
				else if(id == R.id.sgame_menu_account){
					targetFragment = new ProfileEditFragment();              		
				}
				else if(id == R.id.sgame_menu_change_password){
					targetFragment = new ChangePasswordFragment();              		
				}
				else if(id == R.id.sgame_menu_contacts_invite){
					targetFragment = new InviteFragment();              		
				}
				else if(id == R.id.sgame_menu_friend_search){
					targetFragment = new FriendSearchFragment();              		
				}
				
				else if(id == R.id.sgame_menu_friend_requests){
					targetFragment = new FriendRequestsFragment();              		
				}else if(id == R.id.sgame_menu_friend_suggested){
					targetFragment = new SuggestedFriendsFragment();              		
				}
				if(targetFragment!=null){
					
					ft.replace(R.id.content, targetFragment, tag);	    	
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(tag);
					ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					ft.show(targetFragment);
	    	    	ft.commit();
				}
			}		
		}catch(Exception e){
			
			Logger.error(tag, e.getMessage());			
			
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
    
      
    /**
     * Pops every back stack entry and sets currentViewId to home; it does not add a home fragment,
     * so onResume creates one later when none is found.
     */
    protected void popToHome(){
    	getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    	currentViewId = R.id.sgame_menu_home;    	
    }
	/*
	 * Handles a launch URI passed in by the launcher
	 */
	
	void handleLaunchUri(String launch_data)
	{
		// Only launch data that begins with fbrpc: is acted on; it goes to a notify dialog whose
		// result returns with request code 1004.
		if (launch_data!=null && launch_data.startsWith("fbrpc:"))
        	FacebookSession.ShowNotifyDialog(this, launch_data, 1004);
	}
	/**
	 * Greets the current user by name, or clears the label when there is no user.
	 */
	void refreshUserTitle(){		
		User user = Connection.getCurrentUser();
		if(user!=null){			
			titleBar.setViewText(R.id.txtUserName, "Wellcome "+user.username);
		}else{			
			titleBar.setViewText(R.id.txtUserName, "");
		}
	}
	
	public ViewButtonHelper getTitleBar(){
		return titleBar;
	}
	
	/**
	 * Any result other than login goes to the fragment named by the top back stack entry, since
	 * each entry is named after its fragment's tag. With an empty stack or an unnamed entry the
	 * result is dropped.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    
	    FragmentManager fm = getSupportFragmentManager();
	    
		// The login screen's quit item gives RESULT_EXIT, which closes this activity too.
		if (requestCode == Sgame.LOGIN_REQUEST){				
			//login completed
			refreshUserTitle();
			if(resultCode==Sgame.RESULT_EXIT)
			{	
				finish();
			}																								
	    }else{			
			if(fm.getBackStackEntryCount()>0){
				FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount()-1);
				String sTag = entry.getName();
				if(sTag!=null){
					
					Fragment f =	fm.findFragmentByTag(sTag);
					
					f.onActivityResult(requestCode, resultCode, data);				
					
				}
								
			}
		}   
    }
    
	   /**
	    * Never calls the default handler. Back closes the side menu if it is shown, or steps from
	    * a detail screen to its list; on any other screen it does nothing.
	    */
	   @Override
	    public void onBackPressed() {
	        
	       
	        if(sideNavigation.isShown())
	        {
	            sideNavigation.hideMenu();
	            
	        }else{
	        		
	        	if(currentViewId == R.id.sgame_menu_game_detail)				
	        		this.onSideNavigationItemClick(R.id.sgame_menu_games, "");
	        	else if(currentViewId == R.id.sgame_menu_news_detail)				
	        		this.onSideNavigationItemClick(R.id.sgame_menu_news, "");
	        		
	        }	               
	    }
	
	/**
	 * Title bar clicks: home toggles the side menu, back steps from a detail screen to its list,
	 * login opens the login screen only when logged out, and any other id is handled as a menu
	 * item.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.title_btn_home){
			sideNavigation.toggleMenu();
		}else if(id == R.id.title_btn_back){
			
			if(currentViewId == R.id.sgame_menu_game_detail)				
        		this.onSideNavigationItemClick(R.id.sgame_menu_games, "");
			else if(currentViewId == R.id.sgame_menu_news_detail)				
        		this.onSideNavigationItemClick(R.id.sgame_menu_news, "");
    		
		}else if(id == R.id.sgame_menu_login){
			if(!Connection.isLogin()){
				startActivityForResult(new Intent(this, SLoginActivity.class), Sgame.LOGIN_REQUEST);
			}			
		}else{
			this.onSideNavigationItemClick(id, "");			
		}
		
	}	
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {		
        
		super.onCreate(savedInstanceState);
		
		// The custom title feature must be requested before setContentView, and its layout set
		// with setFeatureInt after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.sgame_home);		
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sgame_title);		
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		titleBar = new ViewButtonHelper(this, (ViewGroup) findViewById(R.id.nav_title)); 		
		titleBar.bindButtons(this);		
		
		// A restored id sets the back button here; a "view" extra below can still replace the id.
		if(savedInstanceState!=null)
		{
			currentViewId = savedInstanceState.getInt(viewIdKey);
			
		}
		if(currentViewId == R.id.sgame_menu_game_detail || currentViewId == R.id.sgame_menu_news_detail){
			titleBar.setViewVisibility(R.id.title_btn_back, View.VISIBLE);
		}else{
			titleBar.setViewVisibility(R.id.title_btn_back, View.GONE);
		}		

		// The placeholder is removed and a full-size SideNavigationView with the same id is added
		// to the same RelativeLayout.
		View view = findViewById(R.id.side_navigation_view);
        sideNavigation = new SideNavigationView(this); 
        sideNavigation.setId(R.id.side_navigation_view);
        sideNavigation.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        RelativeLayout rl =(RelativeLayout) findViewById(R.id.frame_content); 
        rl.removeView(view);
        rl.addView(sideNavigation);
        
        sideNavigation.setMenuClickCallback(this);
        
        Intent intent = getIntent();
        Bundle bData = intent.getExtras();
        
        AppData data = SGameLauncherService.GetAppData(bData);
		if(data!=null)
			Connection.setAppData(data);
		
		Object view_id = null;
        String launch_data = null;
        if(bData!=null){
        	view_id = bData.get("view");
        	launch_data = bData.getString("extra_launch_uri");        	
        }
        
        if (launch_data!=null)
        {
        	handleLaunchUri(launch_data);
        }

		// A "view" extra replaces currentViewId; without one, a restored currentViewId is kept and
		// a new start shows home. Launcher codes 10 and 105 map to home and contacts invite; other
		// values are taken as menu ids.
		if(view_id!=null){			
			// Integer.decode accepts decimal, 0x hex or leading-0 octal text, so "0x1A" gives 26
			// and "12" gives 12.
			Integer id = Integer.decode(view_id.toString());
			if(id!=null){
				currentViewId = id;
				if(currentViewId == SGameLauncherClient.MSG_SHOW_SLAUNCHER)
					currentViewId = R.id.sgame_menu_home;
				else if(currentViewId == SGameLauncherClient.MSG_SHOW_INVITE){
					currentViewId = R.id.sgame_menu_contacts_invite;
				}
			}			
		}else if(savedInstanceState==null){
			
			currentViewId = R.id.sgame_menu_home;
		}	
        
       sideNavigation.setMenuItems(R.menu.sgame_menuleft);
        
      
        Sgame.initialize(getApplicationContext());
        Sgame.setMainActivity(this);
        
        // The service is started before it is bound, so it keeps running after doUnbindService in
        // onDestroy.
        startService(new Intent(SgameHomeActivity.this, SGameLauncherService.class));
        launcherClient = new SGameLauncherClient(this);
        launcherClient.doBindService();
        
        alarmReceiver = new SgameAlarmReceiver();
       
        alarmReceiver.setAlarm(this);                
        
        refreshUserTitle();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
        // Inflate the menu; this adds items to the action bar if it is present.
		
        getMenuInflater().inflate(R.menu.sgame_main, menu);
        
        return true;
    }
    
  
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if(Sgame.isInitialized()){
    		Sgame.onHideSgame();
    	}
    	
    	// Releases the binding made by doBindService in onCreate.
    	launcherClient.doUnbindService();
    }	 
    
    @Override
  	public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean ret = true;
  		
  		
  		int id = item.getItemId();			
  		// Quit sets RESULT_EXIT for the caller; backtogame clears the back stack and finishes
  		// without setting a result. Share and invite still fall through to the superclass call for
  		// the return value.
  		if(id == R.id.sgame_menu_quit){
  			this.setResult(Sgame.RESULT_EXIT);//Close all
  			finish();
  		}else if(id == R.id.sgame_menu_backtogame){
  			popToHome();
  			finish();
  		}
  		else{
  			if(id == R.id.sgame_menu_facebook_share)
  			{
  				// Sharing uses a fixed message, with the main background drawable, decoded to a
  				// Bitmap, as its image.
  				String msg = "message";
  				Bitmap shareImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mm_main_bg);  			
  				// The share and invite results reach onActivityResult and go on to
  				// the top fragment.
  				this.launcherClient.ShowShareDialog(this, msg, shareImageBitmap, Sgame.FACEBOOK_SHARE);
  			}
  			else if (id == R.id.sgame_menu_facebook_invite)
  			{
  				String msg = "message";
  				this.launcherClient.ShowInviteDialog(this, msg, Sgame.FACEBOOK_INVITE);
  			}
  			ret = super.onOptionsItemSelected(item);
  		}
  		
  	return ret;
  }

    @Override
    public void onPause() {
     		super.onPause();
     		if(Sgame.isInitialized()){
        		Sgame.onPause();
        	}
    }
	@Override
	public void onResume() {
	 	super.onResume();
	 	if(Sgame.isInitialized()){
    		Sgame.onResume();
    	}	 
	 	
	 	// While logged out, each resume opens the login dialog with LOGIN_REQUEST. Its result lands
	 	// in the login branch of onActivityResult.
	 	if(!Connection.isLogin()){
	    	SgameService.openLoginDialog(this, Sgame.LOGIN_REQUEST);
	    }else{
	    	// With a user logged in, a missing fragment goes through onSideNavigationItemClick, so
	    	// the login and backtogame ids keep their special handling; an existing fragment is
	    	// shown again through showFragment.
	    	Fragment curFrag =	getSupportFragmentManager().findFragmentByTag(Integer.toString(currentViewId));
	    	if(curFrag==null){
				onSideNavigationItemClick(currentViewId, null);
			}else
			{
				showFragment(currentViewId, null);
			}
	    }								 		 	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState!=null)
		{
			// Read back under viewIdKey in onCreate after the activity is recreated.
			outState.putInt(viewIdKey, currentViewId);
		}
	 	super.onSaveInstanceState(outState); 	
	}


	@Override
	public void onSideNavigationItemClick(int id, String param) {
		
		// After the logout dialog call returns, the back stack and the user label are cleared at
		// once, without waiting for any answer from the dialog.
		if(id == R.id.sgame_menu_logout){
			SgameService.showLogoutDialog(this);
		
			this.popToHome();
			this.titleBar.setViewText(R.id.txtUserName, "");
		}
		else{				
			// Login and backtogame return early, so the shown screen stays as it was.
			if(id == R.id.sgame_menu_login){
				startActivityForResult(new Intent(this, SLoginActivity.class), Sgame.LOGIN_REQUEST);
				return;
			}
			else if(id == R.id.sgame_menu_backtogame){
	  			popToHome();
	  			finish();
	  			return;
	  		}
			showFragment(id, param);	
		}		
	}	
	
	@Override
	public void onStart() {
	    super.onStart();
	  
	    // Lifecycle calls reach Sgame only after it is initialized, which onCreate does; onStop,
	    // onPause, onResume and onDestroy apply the same check.
	    if(Sgame.isInitialized()){
    		Sgame.onStart(this);
    	}	 	    
	}

	/**
	 * Called when you are no longer visible to the user.  You will next
	 * receive either {@link #onStart}, {@link #onDestroy}, or nothing,
	 * depending on whether the activity is finishing or being killed.
	 */
	@Override
	public void onStop() {
	    super.onStop();
	  
	    if(Sgame.isInitialized()){
    		Sgame.onStop();
    	}	 	    
	}
	
}
