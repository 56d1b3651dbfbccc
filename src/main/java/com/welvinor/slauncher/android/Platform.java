/*
 * Lazily created singleton that collects device and app facts from a Context and forwards store,
 * profile and portal requests to a Regional strategy object. initialize must run first: it fills
 * the device id, carrier and app version in that order and only then marks the instance ready. The
 * purchase, profile and portal calls pass straight through to the regional object, with
 * purchaseItem adding the current market code. pause and resume only toggle a flag.
 */
package com.welvinor.slauncher.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.welvinor.Logger;
import com.welvinor.slauncher.android.social.SgameService;

public class Platform {

	/**
	 * a regional will override some methods in platform, use it like the strategy pattern.
	 */
	public interface Regional {

		public void launchPortalApp(SgameService.IRequestComplete completeCallback);

		public void onBillingSupported(boolean supported);

		public void openUserProfile(String url, SgameService.IRequestComplete completeCallback);
		
		/**
		 * sub-classes for regional implement the payment.
		 * @param marketCode
		 * @param itemId
		 * @param itemName
		 * @param itemCurrency
		 * @param socialInfo
		 * @param completeCallback
		 */
		public void purchaseItem(Sgame.MarketCode marketCode, String itemId, String itemName, 
				String itemCurrency, String socialInfo,  SgameService.IRequestComplete completeCallback);

		public abstract void restart();

		public abstract void stop();
	};

	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static Platform instance = null;

	private boolean ready;
	private int splashLayoutId;
	private int closeButtonId;
	private String appVersionName;
	private int appVersion;
	private String deviceId;
	private String carrier;
	private Regional regional;
	/**
	 * Defaults to SGAME. calcMarketCode here only logs this value and leaves it unchanged.
	 */
	private Sgame.MarketCode marketCode = Sgame.MarketCode.SGAME;

	/**
	 * Starts true, so the platform counts as paused until resume is called.
	 */
	boolean paused = true;


	/**
	 * You can use this method to handle some of brand or device based exception in your game or application.
	 * For example, you can suppress a key event.
	 * Here the MENU key event that has a FLAG_LONG_PRESS flag is suppressed for the SC-03D model.
	 * 
	 * @param event
	 * @return true if the event is suppressed
	 */
	public static boolean dispatchKeyEventDeviceDependPatch(KeyEvent event)
	{
		// Only a MENU key event that carries the long-press flag on this one model is suppressed.
		// Every other event returns false, so normal dispatch goes on.
		if (Build.MODEL.equals("SC-03D") && 
				event.getKeyCode() == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0){
			Logger.debug("Platform", Build.MODEL + ":Suppressing LONG PRESS MENU key event.");
			return true;
		}

		return false;
	}

	public static Platform getInstance() {
		if (instance == null) {
			instance = new Platform();
		}
		return instance;
	}

	public void calcAppVersion(Context context) {
		String packagename = context.getPackageName();
		Logger.debug("Platform", "calcAppVersion:Application's package name=" + packagename);
		try {
			// If the package is not found, the catch only logs, and appVersion and appVersionName
			// keep their previous values, which are 0 and null if never set.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
			this.appVersion = packageInfo.versionCode;
			appVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.errorWithThrowable("Platform", "AppVersion error:" + packagename, e);
		}
		Logger.debug("Platform", "calcAppVersion:Application version=" + appVersion);
	}

	public void calcCarrier(Context context) {
		TelephonyManager telephonyManager =
			(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = telephonyManager.getNetworkOperatorName();
		// A null or empty operator name is stored as "unknown", so getCarrier does not return an
		// empty string once this has run.
		if (name != null && name.length() > 0) {
			carrier = name;
		} else {
			carrier = "unknown";
		}
	}

	/**
	 * Tries three sources in order and stores each result in deviceId. It uses ANDROID_ID if it is
	 * non-empty, then the telephony device id if it is non-null, even when that id is empty, and
	 * then the Wi-Fi MAC address. The result can still be null.
	 */
	public String calcDeviceId(Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if(deviceId != null && deviceId.length() > 0)
			return deviceId;

		//if there is no ANDROID_ID, use imei instead
		TelephonyManager telephonyManager =
			(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();

		if (deviceId != null) {
			return deviceId;
		}

		//if no imei, use mac instead
		WifiManager wifiMgr =
			(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		deviceId = wifiMgr.getConnectionInfo().getMacAddress();
		if(deviceId != null)
			return deviceId;

		return deviceId;
	}

	/**
	 * override with certain MarketCode
	 * @param playServiceActivity
	 */
	public void calcMarketCode(Activity playServiceActivity){
		Logger.debug("Platform", "calcMarketCode:Application's market code=" + marketCode);
	}


	public void destroy() {
	}

	public int getAppVersion() {
		return appVersion;
	}
	
	public String getAppVersionName()
	{
		return appVersionName;
	}

	public String getCarrier() {
		return carrier;
	}

	public int getCloseButtonId() {
		return closeButtonId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public Sgame.MarketCode getMarketCode() {
		return marketCode;
	}

	/**
	 * Fixed string; it is not read from the package.
	 */
	public String getSdkVersion() {
		return "1.0";
	}

	public int getSplashLayoutId() {
		return splashLayoutId;
	}

	/**
	 * Only the Context is used; appId, serverMode and both keys are ignored. ready is set only
	 * after the three calc calls return.
	 */
	public void initialize(Context context, int appId, ServerMode serverMode, String consumerKey,
			String consumerSecret){
		calcDeviceId(context);
		calcCarrier(context);
		calcAppVersion(context);
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Calls regional without a null check, so regional must be set before this, openUserProfile or
	 * purchaseItem is called. Only onBillingSupported tolerates a null regional.
	 */
	public void launchPortalApp(SgameService.IRequestComplete completeCallback) {
		regional.launchPortalApp(completeCallback);
	}
	
	public boolean onBackPressed()
	{
		return false;
	}
	
	public void onBillingSupported(boolean supported) {
		if(regional != null){
			regional.onBillingSupported(supported);
		}
	}

	public void openUserProfile(String url, SgameService.IRequestComplete completeCallback) {
		regional.openUserProfile(url, completeCallback);
	}

	public void pause() {
		paused = true;
	}

	public void purchaseItem(String itemId, String itemName, String itemCurrency,
			String socialInfo, SgameService.IRequestComplete completeCallback) {
		// Puts the current market code, SGAME unless it has been changed, ahead of the caller's
		// arguments.
		regional.purchaseItem(getMarketCode(), itemId, itemName, itemCurrency, socialInfo, completeCallback);
	}

	/**
	 * Only the splash layout and close button ids are stored. chatIconId and chatMessageViewId are
	 * not kept.
	 */
	public void registerResources(int splashLayoutId,
			int closeButtonId, int chatIconId, int chatMessageViewId) {
		this.splashLayoutId = splashLayoutId;
		this.closeButtonId = closeButtonId;
	}

	public void registerTick() {
	}

	public void restart() {
	}

	public void resume(){
		paused = false;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void stop() {
	}
}
