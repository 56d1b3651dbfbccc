/*
 * Wraps the Facebook Android SDK's active Session for the rest of the app. Its static methods
 * issue Graph API requests, open dialogs and picker activities, and pass results back through
 * FBRequestCallback as JSON objects or as Error values built from ErrorMap.FACEBOOK_ERROR.
 * UpdateSession records a signed-in GraphUser: it fills the static SessionData that
 * GetFacebookUserDetails and getSession read later, and pushes the user into Connection's
 * SgameSession. A static MemoryCache holds bitmaps for the share activity, and only the
 * constructor creates it, so getInstance or new FacebookSession() must run before any bitmap
 * method. Each request reads Session.getActiveSession() at call time instead of keeping its own
 * session.
 */
package com.welvinor.slauncher.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.welvinor.Logger;
import com.welvinor.network.AsyncResponseHandler;
import com.welvinor.slauncher.android.SgameSession;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.FacebookUser;
import com.welvinor.slauncher.data.SessionData;
import com.welvinor.util.MemoryCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSession {

	public final static String TAG = FacebookSession.class.getSimpleName();
	
	/**
	 * Receives the outcome of the asynchronous helpers. onComplete gets a JSON object, which is
	 * empty when a response has no graph object and null after Logout; onError gets a mapped
	 * Error; in this class onCancel is called only by fetchUserInfo when there is no active
	 * session.
	 */
	public interface FBRequestCallback {
		public void onComplete(JSONObject result);
		public void onError(Error error);
		public void onCancel();
	}

	private static FacebookSession mInstance;
	private static Context mContext = null;

	/**
	 * Stays null until UpdateSession receives a non-null user, and while it is null
	 * GetFacebookUserDetails goes to the network.
	 */
	private static SessionData mSessionData;

	// The user actived
	private static GraphUser mUser;

	/**
	 * Package-visible bitmap store keyed by a string; clearBitmap, putBitmap and getBitmap all
	 * need an instance to have been constructed first.
	 */
	static MemoryCache mImageCache;

	/**
	 * Registers itself as the singleton and replaces the bitmap cache, so constructing a second
	 * instance drops any bitmaps already cached.
	 */
	public FacebookSession() {
		mInstance = this;
		mImageCache = new MemoryCache();
	}

	/**
	 * Answers synchronously with the cached user JSON once UpdateSession has run; otherwise it
	 * fetches "me" with an explicit field list through the four-argument executeRequest, whose
	 * failures arrive only as the generic FACEBOOK_ERROR.
	 */
	public static void GetFacebookUserDetails(final FBRequestCallback callback) {
		if (mSessionData != null) {
			callback.onComplete(mSessionData.orgUser);
		} else {
			Bundle params = new Bundle();
			params.putString(	"fields", 
								"picture,id,name,first_name,last_name,email,username," +
								"link,locale,timezone,gender,updated_time");
			
			executeRequest(	"me",
							params,
							HttpMethod.GET,
							callback);
		} 
	}

	/**
	 * The picked friends come back in the caller's onActivityResult under requestCode; nothing is
	 * returned here.
	 */
	public static void GetFriends(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, FBPickFriendsActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns false only for a null query; otherwise it queues the request, returns true at once
	 * and sends the response to cb. When the query holds commas, only the text after the last one
	 * becomes the Graph path, so "111,222,333" requests "333"; a single leading comma is kept,
	 * because pos must be above zero.
	 */
	public static boolean GetRequestData(String query, final Request.Callback cb) {		
		boolean ret = true;
		if(query==null) {
			ret = false;
		} 
		else {
			int pos = query.lastIndexOf(',');
			if(pos>0) {
				query = query.substring(pos + 1);
			} 
			Request request = new Request(	Session.getActiveSession(),
											query,
											null,
											HttpMethod.GET,
											cb );
	 
			Request.executeBatchAsync(request);
		}
		return ret;
	}

	public static String GetRequestId(String query) {
		String requestId = null;
		try {
			int pos = query.indexOf('?');
			if (pos >= 0) {
				String params = query.substring(pos + 1);
				query = AsyncResponseHandler.splitQuery(params).Get("target_url");
				if (query != null) {
					pos = query.indexOf('?');
					if (pos >= 0) {
						params = query.substring(pos + 1);
						requestId = AsyncResponseHandler.splitQuery(params)
								.Get("request_ids");
					}
				}
			}
		} catch (UnsupportedEncodingException ex) {
		}
		return requestId;
	}

	/**
	 * False both when no session exists and when one exists but is not opened.
	 */
	public static boolean IsSessionValid() {
		Session session = Session.getActiveSession();
		return session == null ? false : session.isOpened();
	}

	public static void LinkCurrentUserToFacebookAccount(final String accessToken, final String appId,
			final FBRequestCallback callback) {
	}

	/**
	 * The callback gets onComplete(null) whether or not a session existed; only the SDK session is
	 * closed, and mSessionData and mUser are not changed here.
	 */
	public static void Logout(FBRequestCallback callback) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		callback.onComplete(null);
	}

	/**
	 * Clears the bitmap cache before launching, so no bitmap from an earlier share is left in it
	 * when the invite activity starts.
	 */
	public static void ShowInviteDialog(Activity activity, String message, int requestCode) {
		Intent intent = new Intent(activity, FBInviteActivity.class);
		intent.putExtra("message", message);
		
		clearBitmap();
		
		activity.startActivityForResult(intent, requestCode);
	}

	public static void ShowNotifyDialog(Activity activity, String launchUri, int requestCode) {
		Intent intent = new Intent(activity, FBNotifyActivity.class);
		intent.putExtra("extra_launch_uri", launchUri);
        
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Unlike the activity-based dialogs, this shows a WebDialog directly over the caller's
	 * activity. property is handed to the builder as its initial parameters, and message, userId
	 * and title are then applied through the builder's setters.
	 */
	public static void ShowRequestsDialog(	Activity activity, 
											String title, 
											String userId,
											String message, 
											Bundle property,
											WebDialog.OnCompleteListener onCompleteListener) {
		Session session = Session.getActiveSession();
		// A missing or closed session is reported to the listener as a FacebookException, and no
		// dialog is built.
		if (session == null || !session.isOpened()) {
			onCompleteListener.onComplete(
					null, 
					new FacebookException("Session is not opened"));
			return;
		} 

		WebDialog.RequestsDialogBuilder builder = 
				new WebDialog.RequestsDialogBuilder(activity, session, property)
					.setOnCompleteListener(onCompleteListener);

		builder.setMessage(message);
		builder.setTo(userId);
		builder.setTitle(title);
		WebDialog requestDialog = builder.build();
		requestDialog.show();
	}

	/**
	 * Clears the cache, then stores bitmap under the fixed key "shareBitmap", the key a reader
	 * must pass to getBitmap; with a null bitmap the cache stays empty.
	 */
	public static void ShowShareDialog(Activity activity,
									   Bundle data, 
									   Bitmap bitmap, 
									   int requestCode) {
		Intent intent = new Intent(activity, FBShareActivity.class);
		intent.putExtras(data);
		
		clearBitmap();
		if(bitmap != null) {
			putBitmap("shareBitmap", bitmap);
		}

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Stores the user even when it is null, but only a non-null user rebuilds SessionData, so
	 * session must then be non-null. The raw user JSON, access token, app id and permissions are
	 * copied from session, and the new FacebookUser and SessionData go to Connection's
	 * SgameSession. A null user leaves the previous SessionData in place.
	 */
	public static void UpdateSession(Session session, GraphUser user) {
		mUser = user;
		if(user != null) {
			SessionData sessionData = new SessionData();
			FacebookUser fbUser = new FacebookUser();
			
			fbUser.update(user);
			
			sessionData.orgUser = user.getInnerJSONObject();
			sessionData.token = session.getAccessToken();
			sessionData.appId = session.getApplicationId();
			sessionData.permissions = session.getPermissions().toArray(new String[0]);			
			mSessionData = sessionData;

			// Update the connection's session
			SgameSession sgameSession = Connection.getSession();
			sgameSession.setUser(fbUser);
			sgameSession.setSessionData(mSessionData);
		}
	}

	public static void clearBitmap() {
		mImageCache.clear();
	}

	// Convenience method for making a call to a GraphPath like "me/friends"
	// with a session
	public static void executeRequest(final String pathId, final Bundle params, 
									   final HttpMethod method, 
									   final FBRequestCallback callback) {
		Request request = new Request(	Session.getActiveSession(), 
									    pathId, 
									    params,
									    method,
									    new Request.Callback() {
											@Override
											public void onCompleted(Response response) {
												// Any SDK error is logged with its code and message
												// but reaches the callback only as the generic
												// FACEBOOK_ERROR. A success without a graph object
												// yields an empty JSONObject rather than null.
												com.facebook.FacebookRequestError err = response.getError();
												if (err != null) {
													Logger.debug(TAG, 
															"Facebook error " + err.getErrorCode()
															+ ": "
															+ err.getErrorMessage());
													callback.onError(new Error( 	
															ErrorMap.FACEBOOK_ERROR));
												} 
												else {
													GraphObject graph = response.getGraphObject();
													if (graph != null) {
														JSONObject result = graph.getInnerJSONObject();
														callback.onComplete(result);
													} 
													else {
														callback.onComplete(new JSONObject());
													}
												}
											}
										});
	
		request.executeAsync();
	}
	
	// Convenience method for making a call to a GraphPath like "me/friends"
	// with a session
	public static void executeRequest(final String pathId,
									   final FBRequestCallback callback) {
		// newGraphPathRequest issues a GET with no extra parameters.
		Request request = Request
				.newGraphPathRequest(	Session.getActiveSession(),
										pathId,
										new Request.Callback() {
											@Override
											public void onCompleted(Response response) {
												com.facebook.FacebookRequestError err = response.getError();
												if (err != null) {
													Logger.debug(TAG, "Facebook error "
															+ err.getErrorCode() + ": "
															+ err.getErrorMessage());
													// Unlike the overload with params, this one makes
													// the SDK's error message the Error's description,
													// so callers see the Facebook text instead of the
													// mapped one.
													callback.onError(new Error( 	
																			ErrorMap.FACEBOOK_ERROR.getCode(),
																			err.getErrorMessage()));
												} else {
													GraphObject graph = response.getGraphObject();
													if (graph != null) {
														JSONObject result = graph
																.getInnerJSONObject();
														callback.onComplete(result);
													} else {
														callback.onComplete(new JSONObject());
													}
												}
											}
										});
		request.executeAsync();
	}

	/**
	 * Sends a single "me" request through executeBatchAsync. A missing session leads to onCancel
	 * rather than onError, and a null callback is tolerated on both paths.
	 */
	public static void fetchUserInfo(final FBRequestCallback callback) {
		final Session session = Session.getActiveSession();
		if (session != null) {
			Request request = Request.newMeRequest(	session, 
													new Request.GraphUserCallback() {
														@Override
														public void onCompleted(
																GraphUser user,
																Response response) {
															if(callback!=null) {
																// A failed request gives no user.
																if (user == null)
																	callback.onError(new Error(ErrorMap.FACEBOOK_ERROR));
																else
																	callback.onComplete(
																			user.getInnerJSONObject());
															}
														}
													});
			Request.executeBatchAsync(request);
		} 
		else if(callback!=null){
			callback.onCancel();
		}
	}

	public static GraphUser getActivedUser() {
		return mUser;
	}
	
	public static Bitmap getBitmap(String url) {
		return mImageCache.get(url);
	}

	/**
	 * Creates the instance on first use, which is also how the bitmap cache gets created if no
	 * caller has constructed the class yet.
	 */
	public static FacebookSession getInstance() {
		if (mInstance == null) {
			mInstance = new FacebookSession();
		}
		return mInstance;
	}

	public static SessionData getSession() {
		return mSessionData;
	}

	/**
	 * Copies every entry of the session's authorization bundle into a JSON object. With no session
	 * or no bundle the result is an empty object. A JSONException stops the copy partway and keeps
	 * the keys added so far.
	 */
	public static JSONObject getSessionData() {
		Session session = Session.getActiveSession();
		JSONObject ret = new JSONObject();
		if (session != null) {
			Bundle bundle = session.getAuthorizationBundle();
			if(bundle != null) {						
				try {
					for (String key : bundle.keySet()) {
		                ret.put(key, bundle.get(key));
		            }
		        } catch (JSONException je) {
		        	Logger.debugWithThrowable(TAG,
		                    "Unable to create JSON for bundle values", je);
		        }
			}
		}
		return ret;
	}

	public static void putBitmap(String url, Bitmap bitmap) {
		mImageCache.put(url, bitmap);
	}

	/**
	 * Turns each user into its JSON text in iteration order; an empty collection gives an empty
	 * list.
	 */
	public static ArrayList toArrayString(Collection<GraphUser> users) {
		ArrayList<String> userJsons = new ArrayList<String>();
		Iterator<GraphUser> it = users.iterator();
		while(it.hasNext()) {
			GraphUser item = it.next();
			userJsons.add(item.getInnerJSONObject().toString());
		}
		return userJsons;
	}

	public void Init(Context context) {
		mContext = context;
	}
}
