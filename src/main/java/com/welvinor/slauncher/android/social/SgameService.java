/*
 * Static entry points that open Sgame screens from a calling Activity and report failures through
 * the returned Error instead of throwing; a null return means the screen was requested. Each
 * opener checks its preconditions first, such as login, network or initialization, then starts
 * SgameHomeActivity or SLoginActivity for a result under the caller's request code. The menu item
 * to show travels in the "view" extra. When the caller is already the main home activity,
 * showFragmentView switches its side navigation in place instead of starting another activity.
 */
package com.welvinor.slauncher.android.social;

import android.app.Activity;
import android.content.Intent;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.lang.DismissableAPIStatus;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.ui.SLoginActivity;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;

import org.json.JSONObject;

public final class SgameService extends CommonAPIBase
{
	private static final String TAG = "Service";
	
	public interface IRequestComplete
	{
		void onComplete(DismissableAPIStatus status, Error error, JSONObject response);
	}
	
	public static void executeLogout ()
	{
		Sgame.logout();
	}

	public static Error openFriendPicker(Activity activity, int maxFriends, int requestCode)
	{
		Error error = null;

		// Login is checked before the network, so a logged-out user who is also offline gets the
		// login error.
		if (!Connection.isLogin())
		{
			error = getErrorLogin();
		}
		else if (!Sgame.isNetworkConnected())
		{
			error = new Error(ErrorMap.NETWORK_UNAVAILABLE);
		}
		else
		{
			Intent intent = new Intent(activity, SgameHomeActivity.class);
			intent.putExtra("maxFriends",maxFriends);
			intent.putExtra("view", R.id.sgame_menu_friends);
			activity.startActivityForResult(intent, requestCode);
		}

		return error;
	}
	
	/**
	 * Only initialization is checked here; login and network state are not, so the login screen
	 * can open while offline.
	 */
	public static Error openLoginDialog (Activity activity, int requestCode)
	{
		Error error = null;
		
		if (!(Sgame.isInitialized()))
		{
			error = new Error(ErrorMap.SGAME_NOT_INITIALIZED);
		}
		else
		{
			Intent intent = new Intent(activity, SLoginActivity.class);
			activity.startActivityForResult(intent,requestCode);
		}
		
		return error;
	}
	
	public static Error showAddCard(Activity activity, int requestCode)
	{
		return showFragmentView(R.id.sgame_menu_paycards, activity, requestCode);
	}

	public static Error showAddCoin(Activity activity, int requestCode)
	{
		return showFragmentView(R.id.sgame_menu_addcoins, activity, requestCode);
	}
	
	public static Error showCommunityUI(Activity activity, int requestCode)
	{
		return showFragmentView(R.id.sgame_menu_mywall, activity, requestCode);
	}
	
	/**
	 * Shared by the show* methods. A null activity gives INVALID_DATA and no network gives
	 * NETWORK_UNAVAILABLE; unlike openFriendPicker, login is not checked.
	 */
	static Error showFragmentView(int view,Activity activity, int requestCode)
	{
		Error error = null;
		if(null == activity)
		{
			error = new Error(ErrorMap.INVALID_DATA);
		}
		else if(!Sgame.isNetworkConnected())
		{
			error = new Error(ErrorMap.NETWORK_UNAVAILABLE);
		}
		else
		{
			SgameHomeActivity homeActivity = (SgameHomeActivity) Sgame.getMainActivity();
			// Reference comparison: when the caller is the main activity itself, requestCode is
			// unused and the fragment switches in place.
			if(homeActivity==activity)
			{
				homeActivity.onSideNavigationItemClick(view,"");
			}
			else
			{
				Intent intent = new Intent(activity,SgameHomeActivity.class);
				intent.putExtra("view", view);
				activity.startActivityForResult(intent,requestCode);
			}
		}

		return error;
	}
	
	public static Error showLauncher (Activity activity, int requestCode)
	{
		return showFragmentView(R.id.sgame_menu_home, activity, requestCode);
	}
	
	/**
	 * Logout runs first, so the login screen opens with the session already cleared.
	 */
	public static void showLogoutDialog(Activity activity)
	{
		Sgame.logout();
		// The request code is always LOGIN_REQUEST, and the returned Error is dropped, so an
		// uninitialized Sgame shows nothing after logout.
		openLoginDialog(activity,Sgame.LOGIN_REQUEST);
	}
}
