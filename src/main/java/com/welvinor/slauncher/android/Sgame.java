/*
 * Keeps process-wide static SDK state: context, Platform, Connection and ConfigData. Static
 * initialize builds a sandbox setup, with URLs from system properties or defaults, and calls the
 * instance initialize. That method stores the context, initializes Platform and FacebookSession,
 * then has configure create ConfigData, fill the partner id and refcode from preferences or the
 * gs.ini asset, and build the Connection. The first call in a process also saves the parameters to
 * preferences. Activity lifecycle calls are forwarded to Platform, and logout clears the
 * connection, store and user caches.
 */
package com.welvinor.slauncher.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welvinor.Logger;
import com.welvinor.slauncher.android.facebook.FacebookSession;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.CommonAPIBase;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.social.InvalidConfigurationException;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.StoreManager;
import com.welvinor.slauncher.data.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class Sgame extends CommonAPIBase
{
	/**
	 * The static block creates this when the class loads. getInstance creates a new one only if
	 * this field has been set back to null.
	 */
	static Sgame instance = null;
	static Platform platform = Platform.getInstance();
	private static Context context;
	private static Connection connection = null;
	private static ConfigData config;
	public static Activity currentActivity;
	public static Game mCurGame;
	
	private static Activity mainActivity = null;
	/**
	 * Set to true by the first instance initialize call and never reset, so the init parameters
	 * are written to preferences once per process.
	 */
	private static AtomicBoolean initStarted = new AtomicBoolean(false);
	private static final AtomicBoolean shown = new AtomicBoolean(false);
	
	static
	{
		instance = new Sgame();
	}
	
	public static interface OnLogoutComplete
	{
		public void onSuccess();
		
		public void onCancel();
	}
	
	public static interface PlatformListener
	{
		public void onSplashComplete();
		public void onLoginRequired();
		public void onLoginComplete(String error_msg);
		public void onLoginError(com.welvinor.slauncher.android.lang.Error error);
		public void onLoginCancel();
	}
	
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_OK = 1;
	public static final int RESULT_EXIT = 2;
	public static final int RESULT_FAILED = -1;
	
	public static final int LOGIN_REQUEST = 1000;
	public static final int SHOW_COMMUNITY_REQUEST = 1001;
	public static final int SHOW_USER_PROFILE = 1002;
	public static final int SHOW_FRIENDS_PICKER = 1003;
	
	public static final int REFRESH_REQUEST = 0;
	public static final int FACEBOOK_LOGIN = 1004;
	public static final int FACEBOOK_REQUEST = 1005;
	public static final int FACEBOOK_FRIENDS_PICKER = 1006;
	public static final int FACEBOOK_SHARE = 1007;
	public static final int FACEBOOK_INVITE = 1008;
	
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 2000;
	
	public static Sgame getInstance()
	{
		if (instance == null) {
			instance = new Sgame();
		}
		return instance;
	}
	/**
	 * Does nothing when Platform already reports ready. Otherwise it initializes with app id 0 and
	 * an empty secret. Exceptions are logged and swallowed, so the result is simply whether
	 * Platform is ready afterwards.
	 */
	public static boolean initialize(Context context) {
		
		Sgame instance = getInstance();
		try {
			if (!isInitialized()) {
				ServerMode serverMode = ServerMode.SANDBOX;
				String appVersion = "1";
				String consumerKey = null;
				HashMap additionalParams = new HashMap();
				
				// A run or a test points these at its own servers through system properties.
				String socialUri = System.getProperty("sgame.socialUrl", "http://203.0.113.56");
				String paymentUrl = System.getProperty("sgame.paymentUrl", "https://payment.example/PayClient.ashx");
				instance.initialize(context, serverMode, 0, appVersion, consumerKey, "", additionalParams, socialUri, paymentUrl);
			}
		} catch (Exception e) {
			Log.e("Service", e.getMessage());
		}
		return isInitialized();
	}
	
	public static AtomicBoolean isInitial ()
	{
		return Sgame.initStarted;
	}
	
	public static boolean isInitialized()
	{
		return platform.isReady();
	}
	
	/**
	 * Atomically changes shown from false to show and reports whether that succeeded. Two calls
	 * with true give true then false until onHideSgame resets it, and a call with false returns
	 * true whenever shown is false.
	 */
	public static boolean IsShowed (boolean show)
	{
		return shown.compareAndSet(false, show);
	}
	
	public static boolean onBackPressed()
	{
		return platform.onBackPressed();
	}
	
	public static void onDestroy()
	{
		platform.destroy();
	}
	
	public static void onHideSgame()
	{
		shown.set(false);
	}
	
	public static void onPause()
	{
		platform.pause();
	}
	
	public static void onRestart()
	{
		platform.restart();
	}
	
	public static void onResume()
	{
		platform.resume();
	}
	
	public static void onStart(Activity activity)
	{
		currentActivity = activity;
	}
	
	public static void onStop()
	{
		platform.stop();
	}
	
	public static void hideSplashScreen ()
	{
	}
	
	public static void logout()
	{
		Connection.logout();
		StoreManager.ClearAll();
		User.clearCache();
	}
	
	public static void registerResources(int splashLayoutId, int closeButtonId, int chatIconId, int chatMessageViewId)
	{
		platform.registerResources(splashLayoutId, closeButtonId, chatIconId, chatMessageViewId);
	}
	
	/**
	 * Returns false when no context has been stored, there is no ConnectivityManager, or there is
	 * no active network. Otherwise it returns the active network's connected state.
	 */
	public static boolean isNetworkConnected()
	{
		if (context == null)
		{
			Logger.error("Sgame", "hasNetwork - context is null. Please call Sgame.initialize first");
			return false;
		}
		
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
		{
			return false;
		}
		
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network == null)
		{
			return false;
		}
		
		return network.isConnected();
	}
	
	public static Connection getConnection()
	{
		return connection;
	}
	
	/**
	 * Returns an empty string, after logging, when initialize has not stored a context yet.
	 */
	public static String getResourceString (int resourceId)
	{
		String result = "";
		
		if (context == null)
		{
			Logger.error("Sgame", "getString - context is null. Please call Sgame.initialize first");
		}
		else
		{
			result = context.getString(resourceId);
		}
		
		return result;
	}
	
	/**
	 * Builds a new ConfigData on every call, replacing the previous one, and relies on context
	 * already being set because ErrorMap and LoadConfig read it. If Connection throws
	 * InvalidConfigurationException, it is logged and connection keeps its previous value, which
	 * is null on the first call.
	 */
	protected void configure(
			ServerMode serverMode, int appId, String appVersion, String socialConsumerKey, String socialConsumerSecret, 
			HashMap additionalParams, String socialUri, String paymentUri
		) {
			this.config = new ConfigData();
			
			this.config.serverMode = serverMode;
			this.config.setAppId(appId);
			this.config.setSocialUrl(socialUri);
			this.config.setPaymentUrl(paymentUri);
			this.config.setAppVersion(appVersion);
			this.config.setConsumerKey(socialConsumerKey);
			this.config.setConsumerSecret(socialConsumerSecret);
			this.config.setExParams(additionalParams);
			
			ErrorMap.Init(this.context);

			try {
				LoadConfig(this.config);
				this.connection = new Connection(this.context, this.platform.getDeviceId(), this.config);
			} catch (InvalidConfigurationException exc) {
				Logger.errorWithThrowable("Sgame", "exception", exc);	
			}
		}
	/**
	 * Values from preferences win. Only when loadPartnerId fails is the gs.ini asset read as
	 * key=value lines, with "partnerid" and "refcode" matched case-insensitively, so "RefCode=12"
	 * sets mRefcode to 12. An IOException, such as a missing asset, is printed and gives false.
	 */
	public static boolean LoadConfig(ConfigData config) {
		BufferedReader in = null;
		try {
				if (!loadPartnerId(config)) {
					InputStream inputStream = context.getAssets().open("gs.ini");
					in = new BufferedReader(new InputStreamReader(inputStream));
					String line = in.readLine();
					while (line != null) {
						int equal = line.indexOf('=');
						// equal > 0 skips lines with no '=' or an empty key. The value is
						// everything after the first '=' and is not trimmed, so "refcode= 12"
						// fails parseInt and is ignored.
						if (equal > 0) {
							try {
								String key = line.substring(0, equal);
								String value = line.substring(equal + 1);

								if (key.equalsIgnoreCase("partnerid"))
									config.mPartnerId = Integer.parseInt(value);
								else if (key.equalsIgnoreCase("refcode"))
									config.mRefcode = Integer.parseInt(value);
							} catch (NumberFormatException e) {
							}
						}
						line = in.readLine();
					}
					in.close();
				}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Succeeds only when both strings exist in the "partner" preferences. A stored non-numeric
	 * value makes parseInt throw NumberFormatException to the caller.
	 */
	private static boolean loadPartnerId(ConfigData config)
	{
		if (context == null)
		{
			return false;
		}
		
		SharedPreferences prefs = context.getSharedPreferences("partner", Context.MODE_PRIVATE);
		String refcode = prefs.getString("refcode", null);
		String partnerId = prefs.getString("partnerId", null);
		
		Logger.debug("Sgame", String.format("readPartnerId:partnerId=%s,refcode=%s", 
			partnerId, refcode));
		
		if (refcode == null || partnerId == null)
		{
			return false;
		}
		
		config.mPartnerId = Integer.parseInt(partnerId);
		config.mRefcode = Integer.parseInt(refcode);
		
		return true;
	}
	
	/**
	 * Writes both values synchronously with commit and returns true whenever context is non-null.
	 * The next configure picks them up through loadPartnerId.
	 */
	public static boolean savePartnerId(Context context, String partnerId, String refCode)
	{
		if (context == null)
		{
			return false;
		}
		
		SharedPreferences prefs = context.getSharedPreferences("partner", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("refcode", refCode);
		editor.putString("partnerId", partnerId);
		editor.commit();
		return true;
	}
	
	public static ConfigData getConfig()
	{
		return config;
	}
	
	/**
	 * The order matters. The context is stored first because Platform, FacebookSession, ErrorMap
	 * and configure all read it, and configure needs Platform's device id for the Connection.
	 */
	public final void initialize(Context context, ServerMode serverMode, int appId, String appVersion, String consumerKey, String consumerSecret, HashMap additionalParams, String socialUri, String paymentUri)
	{
		Sgame.context = context;
		
		platform.initialize(this.context, appId, serverMode, consumerKey, consumerSecret);

		FacebookSession.getInstance().Init(context);
		
		configure(serverMode, appId, appVersion, consumerKey, consumerSecret, additionalParams, socialUri, paymentUri);
		
		// Only the first call in the process persists the parameters. Later calls still
		// reconfigure everything but leave the preferences as first written.
		if (initStarted.compareAndSet(false, true)) {
			SharedPreferences prefs = Sgame.context.getApplicationContext().getSharedPreferences("initParams", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit(); 
			editor.putInt("serverMode", serverMode.ordinal()); 
			editor.putString("appId", Integer.toString(appId)); 
			editor.putString("appVersion", appVersion); 
			editor.putString("socialConsumerKey", consumerKey); 
			editor.putString("socialConsumerSecret", consumerSecret); 
			editor.commit();
			
			// Every key and value is cast to String, so an entry of any other type throws
			// ClassCastException, which the static initialize catches.
			if ((additionalParams != null) && (additionalParams.size() > 0)) {
				prefs = Sgame.context.getApplicationContext().getSharedPreferences("exParams", Context.MODE_PRIVATE);
				editor = prefs.edit();
				Iterator<Object> keySet = additionalParams.keySet().iterator();
				
				while (keySet.hasNext()) {
					String key = (String)keySet.next();
					Object value = additionalParams.get(key);
					editor.putString(key, (String)value); 
				}
				editor.commit();
			}
		}
		
		Logger.debug("Sgame", "Initializing Sgame NDK version: " + getSDKVersion());
	}
	
	public final String getAppVersion()
	{
		return this.config.getAppVersion();
	}
	
	public final int getAppId()
	{
		return this.config.getAppId();
	}
	
	public final String getSocialUrl()
	{
		return this.config.getSocialUrl();
	}
	
	public final String getSDKVersion()
	{
		return this.platform.getSdkVersion();
	}
	
	public enum MarketCode
	{
		SGAME,
		GOOGLE_ANDROID_MARKET;
		
		/**
		 * Input is trimmed and lowercased before matching, so " AMKT " gives
		 * GOOGLE_ANDROID_MARKET. Null, blank or "sgame" give SGAME, and any other text also gives
		 * SGAME after a warning.
		 */
		public static MarketCode fromString(String market)
		{
			MarketCode result = SGAME;
			
			if ((market == null) || (market.trim().length() == 0))
			{
				result = SGAME;
			}
			else if (market.trim().toLowerCase().equals("amkt"))
			{
				result = GOOGLE_ANDROID_MARKET;
			}
			else if (market.trim().toLowerCase().equals("sgame"))
			{
				result = SGAME;
			}
			else
			{
				Logger.warn("Sgame", "unknown market code:" + market);
			}
			
			return result;
		}

		
		public String toString()
		{
			// Ordinal 1 gives "amkt" and every other ordinal gives "sgame", matching the strings
			// fromString accepts, so fromString(toString()) returns the same constant.
			switch (ordinal())
			{
			default: return "sgame";
			case 1: return "amkt";
			case 0: return "sgame";
			}
		}
	}
	
	public static void setCurrentActivity(Activity activity) {
		Sgame.currentActivity = activity;
	}
	
	public static Context getContext() {
		return context;
	}
	
	public static Activity getCurrentActivity() {
		return currentActivity;
	}
	
	/**
	 * Also makes the activity the current one and returns the argument unchanged.
	 */
	public static Activity setMainActivity(Activity primaryActivity) 
	{
		Sgame.mainActivity = primaryActivity;
		currentActivity = primaryActivity;
		return primaryActivity;
	}
	
	public static Activity getMainActivity() 
	{
		return Sgame.mainActivity;
	}
	
	public static MarketCode getMarketCode()
	{
		return platform.getMarketCode();
	}
	
	public static String getSdkVersion()
	{
		return platform.getSdkVersion();
	}
}
