/*
 * Connection keeps the launcher's login state in static fields shared by every caller: one
 * session, a platform API client and a payment API client wired to each other, cached credentials,
 * and the game, partner and refcode ids. The constructor must run first, because the static
 * methods use the API clients, the context and sInstance that it sets. The login and register
 * methods call the platform API; on success they build a User, update the session (credentials
 * saved to disk, payment API given the session token, user profile refreshed), record the login
 * with CollectData and only then notify the caller. The generic Send*Request methods copy Bundle
 * string values into a ValueMap, add user and app ids where available, and pass the response
 * straight to an IRequestHandler.
 */
package com.welvinor.slauncher.android.social;

import android.content.Context;
import android.os.Bundle;

import com.welvinor.Logger;
import com.welvinor.network.AsyncResponseHandler;
import com.welvinor.network.Credentials;
import com.welvinor.network.DataResult;
import com.welvinor.network.ValueMap;
import com.welvinor.slauncher.android.AppData;
import com.welvinor.slauncher.android.ConfigData;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.SgameSession;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.api.PlatformApi;
import com.welvinor.slauncher.android.api.ServerApi;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.lang.SimpleAPIStatus;
import com.welvinor.slauncher.android.util.CacheDisk;
import com.welvinor.slauncher.data.CollectData;
import com.welvinor.slauncher.data.Friend;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.slauncher.data.PagingResult;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.RsaCrypto;
import com.welvinor.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection extends CommonAPIBase {
	static String TAG = "Connection";

	/**
	 * Set by the constructor; the login and register callbacks call UpdateUserSession through it,
	 * so they fail if no Connection has been built.
	 */
	static Connection sInstance;
	/**
	 * Created at class load and never replaced, so it is shared by every Connection instance; the
	 * constructor only reinitializes it.
	 */
	static final SgameSession mSession = new SgameSession();
	private static ServerApi	mPaymentApi;
	static PlatformApi mPlatformApi;
	
	/**
	 * Non-null only when the config supplies both consumer key and secret and the key store loads;
	 * otherwise the payment API gets no encryptor.
	 */
	private static RsaCrypto mCrypto;
	
	/**
	 * Taken from the config, then overwritten by setAppData; used for login statistics and by
	 * GetGameDetail when no game id is given.
	 */
	static int mGameId;
	private static int mPartnerId;
	private static int mRefcode;
	
	static Context mContext;
	private static String mDeviceId;
	/**
	 * After loadCredentials returns this is never null, because a cache miss or read error falls
	 * back to an empty Credentials object.
	 */
	private static Credentials mCredentials = null;
	static AppData mAppData;

	public Connection(Context context, String deviceId, ConfigData config) {
		sInstance = this;

		// mSession is static and outlives earlier instances, so it is reset here with no user and
		// no session token.
		mSession.Init(null, null);
		mPlatformApi = new PlatformApi();

		mPaymentApi = new ServerApi();
		// The two clients hold references to each other, so both must exist before either link is
		// set.
		mPlatformApi.serverApi = mPaymentApi;

		mPaymentApi.platformApi = mPlatformApi;
		// Both values must be non-empty; if loadKeyStore fails, mCrypto is reset to null so no
		// half-loaded crypto object is kept.
		if ( !StringUtils.isEmpty(config.mConsumerKey) && !StringUtils.isEmpty(config.mConsumerSecret) )
		{
			mCrypto = new RsaCrypto();
			if ( mCrypto.loadKeyStore(context, 
					config.mConsumerKey, config.mConsumerSecret) )
			{
				mPaymentApi.setEncryptor(mCrypto);	
			}
			else
			{
				mCrypto = null;
			}
		}

		mPlatformApi.setBaseUrl(config.getSocialUrl());
		mPaymentApi.setBaseUrl(config.getPaymentUrl());

		mPlatformApi.applyConfig(config);
		mPaymentApi.applyConfig(config);
		
		mContext = context;
		mDeviceId = deviceId;
		
		mGameId = config.mAppId;
		mPartnerId = config.mPartnerId;
		mRefcode = config.mRefcode;
		
		// Loads the cached credentials from disk so mCredentials is non-null; UpdateUserSession
		// dereferences it without a null check.
		getCredentials();
		
		Logger.debug(TAG, "constructor of Connection called");
	}
	
	/**
	 * Exceptions thrown while starting the request are only logged, so the handler is never called
	 * in that case.
	 */
	public final void Connect(final JsonResponseHandler handler) {
		try {
			mPlatformApi.connect( new JsonResponseHandler() {
				
				@Override
				public void onFailure(Error error, String response, String op) {
					handler.onFailure(error, response, op);
				}

				@Override
				public void onSuccess(DataResult result, String op) {
					handler.onSuccess(result, op);
				}

			}, true);
		}
		catch (Exception e)
		{
			Logger.debugWithThrowable(TAG, e.getMessage(), e);
		}
	}

	/**
	 * A null appData clears mAppData but leaves the ids and the platform API's app data as they
	 * were.
	 */
	public static void setAppData(AppData appData) {
		if (appData != null)
		{
			mGameId = appData.mAppId;
			mPartnerId = appData.mPartnerId;
			mRefcode = appData.mRefcode;
			mPlatformApi.applyAppData(appData);
		}
		mAppData = appData;
	}
	
	/**
	 * call ws to login.
	 */
	public static void LoginSgameAccount( final String
			username, final String passw, final IRequestHandler h) {
		// Success here means the transport succeeded; the server's result code is checked again
		// inside onSuccess before the session is updated.
		try {
			mPlatformApi.login( username, passw, new JsonResponseHandler() {

				@Override
				public void onFailure(Error err, String response, String op) {
					Logger.error(TAG, err.getMessage());
					h.onError(err, response);
				}

				@Override
				public void onSuccess(final DataResult res, String op) {
					Logger.debug(TAG, "Succesfully login for user");
					// A response with a non-success code goes to onError with the server's own
					// code and message, and the session is left unchanged.
					if (res.code == ErrorMap.SUCCESS.getCode()) {
						try
						{
							User user = new User();
							// getInt throws if "uid" is missing, which is reported as an EXCEPTION
							// error; the username comes from the caller, not the response.
							user.uid = res.jvalues.getInt("uid");
							user.username = username;
							CollectData.getInstance(mContext).AddUserLogin(user.uid, mGameId);
							// The session is updated before onComplete so the handler can already
							// read the logged-in user.
							sInstance.UpdateUserSession(user, passw, mPlatformApi.getSession());
							h.onComplete(res);
						}
						catch (JSONException e)
						{
							h.onError(new Error(ErrorMap.EXCEPTION, e), null);
						}
					} else {
						h.onError(new Error(res.code, res.message), null);
					}
				}

			}, true);
		} 
		catch ( Exception e ) {
			Logger.debugWithThrowable(TAG, e.getMessage(), e);
			// Errors raised before the request is queued are reported with the EXCEPTION code and
			// no response text.
			h.onError( new Error(ErrorMap.EXCEPTION, e), null);
		}
	}
	
	/**
	 * Stores username and password in the shared credentials, starts the session with the new user
	 * and token, hands the token to the payment API, writes credentials to disk, then asks the
	 * server for the full profile with a null callback, so that result only replaces the session
	 * user. Always returns true.
	 */
	final boolean UpdateUserSession(User user, String passw, String session)
	{
		mCredentials.setUsername(user.username);
		mCredentials.setPassword(passw);

		// Login builds a User without a display name, so for example user "alice" gets display
		// name "alice" until the profile refresh replaces it.
		if (StringUtils.isEmpty(user.displayname))
			user.displayname = user.username;

		mSession.Init(user, session);
		mPaymentApi.setSession(session);
		
		SaveCredentials();
		getCurrentUser(null);
		
		return true;
	}

	public static final void RegisterOpenIdUser(
			final String openId, final String openAccessToken, final String email,
			final IRequestHandler h) {
		try {
			// Unlike the password login, fields are read with optInt and optString, so a missing
			// userId gives 0 and a missing userName gives an empty string instead of an error.
			mPlatformApi.loginOpenId(openId, openAccessToken, 
					 email, mDeviceId, "", new JsonResponseHandler() {

				@Override
				public void onFailure(Error err, String response, String op) {
					Logger.error(TAG, err.getMessage());
					h.onError(err, response);
				}

				@Override
				public void onSuccess(final DataResult res, String op) {
					Logger.debug(TAG, "Succesfully registerOpenIdUser for user");
					if (res.code == ErrorMap.SUCCESS.getCode()) {
						try {
							User user = new User();
							user.uid = res.jvalues.optInt("userId");
							user.username = res.jvalues.optString("userName");
							String passw = res.jvalues.optString("passw");
							sInstance.UpdateUserSession(user, passw, mPlatformApi.getSession());
							
							// The server code is replaced before onComplete: 2 when the response
							// carries no password (optString gives "" for a missing key), 1 when
							// it does, letting the caller tell the two cases apart.
							if (passw == null || passw.length() == 0)
								res.code = 2;
							else
								res.code = 1;
							// Login statistics here use mAppData's id, or 0 when no AppData was
							// set, not mGameId as the other login paths do.
							CollectData.getInstance(mContext).AddUserLogin(user.uid, (mAppData != null) ? mAppData.mAppId : 0);
							h.onComplete(res);
						}
						catch (Exception e)
						{
							h.onError(new Error(ErrorMap.EXCEPTION, e), null);
						}

					} else {
						h.onError( new Error(res.code, res.message), null);
					}

				}

			}, true);
		} 
		catch ( Exception e) {
			Logger.debugWithThrowable(TAG, e.getMessage(), e);
			h.onError( new Error(ErrorMap.EXCEPTION, e), null);
		}
	}
	
	public final static void RegisterSgameAccount( final String
			username, final String passw, final String email, final String phone,
			final IRequestHandler h) {
		try {
			// Follows the same path as LoginSgameAccount, except the display name is read from the
			// response; an empty one falls back to the username inside UpdateUserSession.
			mPlatformApi.register( username, passw, email, phone, "", new JsonResponseHandler() {

				@Override
				public void onFailure(Error err, String response, String op) {
					Logger.error(TAG, err.getMessage());
					h.onError(err, response.toString());
				}

				@Override
				public void onSuccess(final DataResult res, String op) {
					Logger.debug(TAG, "Succesfully RegisterSgameAccount for user");
					if (res.code == ErrorMap.SUCCESS.getCode()) {
						try {
							User user = new User();
							user.uid = res.jvalues.getInt("uid");
							user.username = username;
							user.displayname = res.jvalues.optString("displayname");
							sInstance.UpdateUserSession(user, passw, mPlatformApi.getSession());
							
							CollectData.getInstance(mContext).AddUserLogin(user.uid, mGameId);
							h.onComplete(res);
						}
						catch (JSONException e)
						{
							h.onError(new Error(ErrorMap.EXCEPTION, e), null);
						}
					} else {
						h.onError( new Error(res.code, res.message), null);
					}
				}

			}, true);
		} 
		catch ( Exception e) {
			Logger.debugWithThrowable(TAG, e.getMessage(), e);
			h.onError( new Error(ErrorMap.EXCEPTION, e), null);
		}
	}
	
	public static void SendPaymentRequest(AppData appData, String service, Bundle params, 
			final IRequestHandler h) {
		// Bundle.getString returns null for values that are not Strings, so non-string extras are
		// added as null.
		final ValueMap p = new ValueMap();
		
		Set<String> keys = params.keySet();
		for (String key : keys)
			p.Add(key, params.getString(key));
		
		User user = mSession.getUser();
		// The user id is added only for a session user with a positive uid.
		if (user != null && user.uid > 0)
			p.Add("userId", user.uid);
		
		// App ids are added after the caller's parameters, and the payment client also receives
		// the AppData.
		if (appData != null)
		{
			p.Add("gameId", appData.mAppId);
			p.Add("partnerId", appData.mPartnerId);
			p.Add("refcode", appData.mRefcode);
			mPaymentApi.applyAppData(appData);
		}
		
		mPaymentApi.post(service, p, new AsyncResponseHandler(null) {

			@Override
			public void onFailure(Error err, String response, String tag) {
				h.onError(err, response);
			}

			@Override
			public void onSuccess(final DataResult res, String tag) {
				h.onComplete(res);
			}

		}, true);
	}
	
	public static void SendPlatformRequest(AppData appData, String service, Bundle params, 
			final IRequestHandler h) {
		// Same parameter building as SendPaymentRequest, but sent through the platform client with
		// a JSON response handler.
		final ValueMap p = new ValueMap();
		
		Set<String> keys = params.keySet();
		for (String key : keys)
			p.Add(key, params.getString(key));
		
		User user = mSession.getUser();
		if (user != null && user.uid > 0)
			p.Add("userId", user.uid);
		
		if (appData != null)
		{
			p.Add("gameId", appData.mAppId);
			p.Add("partnerId", appData.mPartnerId);
			p.Add("refcode", appData.mRefcode);
			mPlatformApi.applyAppData(appData);
		}
		
		mPlatformApi.sendRequest(service, p, new JsonResponseHandler(null) {

			@Override
			public void onFailure(Error err, String response, String op) {
				h.onError(err, response);
			}

			@Override
			public void onSuccess(final DataResult res, String op) {
				h.onComplete(res);
			}

		}, true);
	}
	
	public static void SendAuthenRequest(AppData appData, String service, Bundle params, 
			final IRequestHandler h) {
		// Unlike the other two senders, appData is ignored and no user id is added; only the
		// Bundle values are posted.
		final ValueMap p = new ValueMap();
		
		Set<String> keys = params.keySet();
		for (String key : keys)
			p.Add(key, params.getString(key));
		
		mPaymentApi.post(service, p, new AsyncResponseHandler() {

			@Override
			public void onFailure(Error err, String response, String tag) {
				h.onError(err, response);
			}

			@Override
			public void onSuccess(final DataResult res, String tag) {
				h.onComplete(res);
			}

		}, true);
	}
	
	/**
	 * Returns true only when a cached Credentials object was read; on a miss or read error it
	 * keeps any existing credentials or creates an empty one and returns false.
	 */
	public static synchronized boolean loadCredentials() {
		try {
			Object cached = CacheDisk.Load(mContext, "__SG_CREDENTIALS");
			if (cached != null)
			{
				mCredentials = (Credentials) cached;
				return true;
			}
		} catch (Exception e) {
			Logger.debugWithThrowable(TAG, e.getMessage(), e);
		}

		if (mCredentials == null)
			mCredentials = createCredentials();

		return false;
	}

	private static synchronized void deleteCredentials() {
		try {
			// The file is deleted only when CacheDisk.Load finds something to load under that
			// name.
			if (CacheDisk.Load(mContext, "__SG_CREDENTIALS") != null)
				mContext.deleteFile("__SG_CREDENTIALS");
		} catch (Exception e) {
			Logger.debugWithThrowable(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Nothing is written while mCredentials is null; write failures are logged and otherwise
	 * ignored.
	 */
	private static synchronized void SaveCredentials() {
		try {
			if (mCredentials != null)
				CacheDisk.Save(mContext, "__SG_CREDENTIALS", mCredentials);
		} catch (IOException e) {
			Logger.debugWithThrowable(TAG, "Failed to cache data with error - ",
					e);
		}
	}
	
	public static void AddCardTicket(String userName, String pinCode,
			String serial, String cardType, String orderId,
			final IRequestHandler h, boolean background)
	{
		try {
			// Server id 0 is sent when no AppData has been set.
			int server = 0;
			if (mAppData != null)
				server = mAppData.mServerId;
			mPaymentApi.addCardTicket(userName, pinCode, serial, cardType, orderId, server, new AsyncResponseHandler() {
				
				@Override
				public void onSuccess(final DataResult res, String tag) {
					h.onComplete(res);
				}
				
				@Override
				public void onFailure(final Error err, String response, String tag) {
					h.onError( err, response);
				}
			}, background);
		}
		catch (Exception e) {
			Logger.debugWithThrowable(TAG, e.getMessage(), e);
			h.onError( new Error(ErrorMap.EXCEPTION, e) , null);
		}
	}
	
	public static void AddCoinToGame(int amount, int gameId, int serverId, final IRequestHandler h, boolean background)
	{
		try {
			// With no session user, getUser() returns null and the uid access throws; the catch
			// below turns that into an EXCEPTION error.
			mPaymentApi.addCoin(mSession.getUser().uid, amount, Integer.toString(gameId), Integer.toString(serverId), 
				new AsyncResponseHandler() {
				
				@Override
				public void onSuccess(final DataResult res, String tag) {
					h.onComplete(res);
				}
				
				@Override
				public void onFailure(final Error err, String response, String tag) {
					h.onError( err, response);
				}
			}, background);
		}
		catch (Exception e) {
			Logger.debugWithThrowable(TAG, e.getMessage(), e);
			h.onError( new Error(ErrorMap.EXCEPTION, e) , null);
		}
		
	}
	
	public static void GetCurrentUserWallet(final IRequestHandler h, boolean background)
	{
		try {
			// Without a session user the request is not sent and the handler gets a NO_AUTH_TOKEN
			// error instead.
			if (mSession != null && mSession.getUser() != null)
			{
				mPaymentApi.getWallet(mSession.getUser().uid, new AsyncResponseHandler() {
					
					@Override
					public void onSuccess(final DataResult res, String tag) {
						h.onComplete(res);
					}
					
					@Override
					public void onFailure(final Error err, String response, String tag) {
						h.onError( err, response);
					}
				}, background);
			}
			else
				h.onError( new Error(ErrorMap.NO_AUTH_TOKEN.getCode(), "Session is null") , null);
		}
		catch (Exception e) {
			Logger.debugWithThrowable(TAG, e.getMessage(), e);
			h.onError( new Error(ErrorMap.EXCEPTION, e) , null);
		}
		
	}
	
	/*
	 * Basic Social API
	 */
	public interface IGetUserCallback
	{
		public void onComplete(SimpleAPIStatus status, Error err, User user);
	}
	public interface ILoginRequestHandler {
		void onComplete();
		void onComplete(final SgameSession session, final Credentials credentials, final CookieStore cookies);
		void onError(Error err, String response);
	}
	public interface IRequestHandler
	{
		void onComplete(final DataResult res);
		void onError(Error err, String response);
	}
	public interface IReleaseHandler {
		public void Close();
	}
	
	public static Credentials getCredentials() {
		// Reloads from disk when nothing is held or the held credentials have no username; the
		// result may be an empty Credentials object.
		if (mCredentials == null || mCredentials.getUsername() == null)
			loadCredentials();
		return mCredentials;
	}
	
	public interface IGetCurrentUserCallback
	{
		public void onComplete(SimpleAPIStatus status, Error err, User user);
	}
	
	public static User getCurrentUser()
	{
		return mSession.getUser();
	}
	
	public static void getCurrentUser(final IGetCurrentUserCallback callback)
	{
		// The request is sent only when isLogin() holds; otherwise the callback, if any, gets an
		// error status with a null Error.
		if (isLogin()) {
			mPlatformApi.getBasicInfo(0, null, new JsonResponseHandler(null) {

				@Override
				public void onFailure(Error err, String response, String op) {
					if (callback != null)
						callback.onComplete(SimpleAPIStatus.error, err, null);
				}

				@Override
				public void onSuccess(DataResult res, String op) {
					if (res.code == ErrorMap.SUCCESS.getCode()) {
						try
						{
							User user = new User();
							// The session user is replaced by one built from the "basic_info"
							// object, so any fields set locally at login are overwritten.
							user.setFromJson(res.jvalues.getJSONObject("basic_info"));
							mSession.setUser(user);
							if (callback != null)
								callback.onComplete(SimpleAPIStatus.success, null, user);
						}
						catch (JSONException e)
						{
							// A parse failure reports error status with a null Error, unlike
							// getUser, which passes an EXCEPTION error.
							if (callback != null)
								callback.onComplete(SimpleAPIStatus.error, null, null);
						}
					}
					else
					{
						Error err = new Error(res.code, res.message);
						if (callback != null)
							callback.onComplete(SimpleAPIStatus.error, err, null);
					}
				}
			}, true);
		} else {
			Logger.debug("People:", "Not Logged in");
			if (callback != null)
				callback.onComplete(SimpleAPIStatus.error, null, null);
		}
	}
	
	public static void getUser(int userId, final IGetUserCallback callback)
	{
		mPlatformApi.getBasicInfo(userId, null, new JsonResponseHandler(null) {

			@Override
			public void onFailure(Error err, String response, String op) {
				callback.onComplete(SimpleAPIStatus.error, err, null);
			}

			@Override
			public void onSuccess(DataResult res, String op) {
				// The result code is not checked; a response without "basic_info" fails in
				// getJSONObject and is reported as an EXCEPTION error.
				User user = new User();
				try {
					user.setFromJson(res.jvalues.getJSONObject("basic_info"));
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.EXCEPTION, e), null);
					return;
				}
				
				callback.onComplete(SimpleAPIStatus.success, null, user);
			}
		}, false);
	}
	
	public static Connection getInstance() {
		return sInstance;
	}
	
	public static AppData getAppData() { return mAppData; }
	public static ServerApi getPaymentApi() { return mPaymentApi; }
	public static PlatformApi getPlatformApi() { return mPlatformApi; }
	public static SgameSession getSession() { return mSession; }
	public static boolean isLogin() {
		// Requires Sgame to be initialized as well as a logged-in session.
		return Sgame.isInitialized() && mSession != null && mSession.isLogin();
	}
	public boolean isConnected()
	{
		return mPlatformApi.hasSession();
	}
	/**
	 * Clears the session tokens on both clients and the session user, and records the logout; the
	 * stored credentials and their disk file are kept, so IsSavedCredentials can still return
	 * true.
	 */
	public static void logout()
	{
		mPlatformApi.setSession(null);
		mPlatformApi.setLoggedIn(false);
		mPaymentApi.setSession(null);
		mSession.setUser(null);
		
		CollectData.getInstance(mContext).AddUserLogout();
	};
	public static Credentials createCredentials() { return new Credentials(); }
	public static boolean IsSavedCredentials() {
		// True only when both username and password are non-empty.
		if (mCredentials != null && !StringUtils.isEmpty(mCredentials.getUsername()) && !StringUtils.isEmpty(mCredentials.getPassword()))
			return true;
		return false;
	}

	public static void getFriends(ValueMap whereParams, int offset, int limit, final IGetFriendsCallback callback)
	{
		int status = 0;
		String keyword = null;
		// When filters are given, "status" must hold a number; a missing or non-numeric value
		// makes parseInt throw before any request is sent.
		if (whereParams != null)
		{
			status = Integer.parseInt(whereParams.Get("status"));
			keyword = whereParams.Get("keyword");
		}
		
		mPlatformApi.listFriends(status, keyword, 
				new PagingOption(offset, limit), new JsonResponseHandler(null) {

			@Override
			public void onFailure(Error err, String response, String op) {
				callback.onComplete(SimpleAPIStatus.error, err, null, -1, -1);
			}

			@Override
			public void onSuccess(DataResult res, String op) {
				ArrayList<Friend> friends = null;
				try {
					// get throws if "friends" is missing, which is reported as an error with
					// counts -1 and -1.
					friends = Friend.createArrayFromJson(res.jvalues.get("friends"));
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.EXCEPTION, e), null, -1, -1);
					return;
				}
				
				// The callback receives the requested offset as loadedcount and 0 as nextoffset.
				callback.onComplete(SimpleAPIStatus.success, null, friends, offset, 0);
			}
		}, false);
	}

	public static void getFriendsWithGame(final String gameId, int limit, int i, final IGetFriendsCallback callback)
	{
	}
	
	public interface IGetFriendsCallback
	{
		void onComplete(SimpleAPIStatus status, Error err, List<Friend> friends, int loadedcount, int nextoffset);
	}
	
	public interface OnGetUsersComplete {
        void onSuccess(ArrayList<User> user, PagingResult paging);

        void onError(Error err);
    }
	public interface OnGetUserComplete {
        void onSuccess(User user);

        void onError(Error err);
    }
	
	public static void SendFriendInviteToEmail(final String fbEmails, final ISendFriendInvite callback)
	{
	}
	
	public static interface ISendFriendInvite
	{
		void onComplete(SimpleAPIStatus status, Error err);
	}

	/**
	 * With a null gameId the configured mGameId is looked up by id; otherwise the given string is
	 * passed to getGameDetail.
	 */
	public static void GetGameDetail(final String gameId, final IGetGameCallback callback) {
		try {
			JsonResponseHandler h = new JsonResponseHandler(null) {

				@Override
				public void onFailure(com.welvinor.slauncher.android.lang.Error error,
									  String response, String op) {
					callback.onComplete(SimpleAPIStatus.error, error, null);
				}

				@Override
				public void onSuccess(final DataResult res, String op) {
					Game game = null;
					Error err = null;
					// Only the first element of the "games" array is used; an empty array makes
					// get(0) throw, which becomes an EXCEPTION error.
					Object objgames = res.jvalues.opt("games");
					if (objgames != null && objgames instanceof JSONArray)
					{
						JSONArray arrgames = (JSONArray)objgames;
						try {
							game = Game.createFromJson((JSONObject)arrgames.get(0));
						} catch (JSONException e) {
							e.printStackTrace();
							err = new Error(ErrorMap.EXCEPTION, e);
						}
					}
					else
						err = new Error(res.code, res.message);

					// For example, a response whose "games" holds one object yields success with
					// that Game, while a response without a "games" array yields error status with
					// the server's code and message and a null game.
					callback.onComplete(err == null ? SimpleAPIStatus.success : SimpleAPIStatus.error, err, game);
				}
			};
			if (gameId == null)
				mPlatformApi.getGameDetailById(Integer.toString(mGameId), null, h, false);
			else
				mPlatformApi.getGameDetail(gameId, null, h, false);
		} catch (Exception e) {
			Logger.debugWithThrowable(TAG, e.getMessage(), e);
			callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.EXCEPTION, e), null);
		}
	}

	public static interface IGetGameCallback {
		void onComplete(SimpleAPIStatus status,	com.welvinor.slauncher.android.lang.Error err, Game game);
	}
}
