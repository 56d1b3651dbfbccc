/*
 * Client side of a Messenger link to the launcher app's bound service, plus helpers that open the
 * launcher's activities by explicit component. Each request goes through sendRequest, which stamps
 * the Bundle with the static app id, partner id, refcode and package name. It also stores the
 * callback in pendingCallbacks under the message id and arms a 30 s timeout on the same Handler.
 * The Handler then delivers either the service reply or the timeout to that callback. Binding
 * starts lazily on the first request, and onServiceConnected registers this client. LoadConfig
 * fills the partner id and refcode from saved preferences or the gs.ini asset; until it runs, the
 * defaults 1 and 0 are sent.
 */
package com.welvinor.slauncher.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * sgamelauncher's client class: this class is used for other application to call sgamelaucnher's
 * features.
 */
public class SGameLauncherClient
{
	
	// request messages sent by client 
	public static final int MSG_SHOW_NEWS = 100;
	public static final int MSG_SHOW_GAMES = 101;
	public static final int MSG_SEND_PAYCARD = 102;
	public static final int MSG_SEND_ADDCOIN = 103;
	public static final int MSG_SHOW_SHARE = 104;
	public static final int MSG_SHOW_INVITE = 105;

	public static final int MSG_SAY_HELLO = 0;

	
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;

	public static final int MSG_LOGIN = 3;
	public static final int MSG_LOGOUT = 4;
	public static final int MSG_REGISTER = 5;
	public static final int MSG_REGISTER_OPENID = 6;
	public static final int MSG_GET_CURRUSER = 7;
	
	/**
	 * Offset that turns a request id into its timeout message. For example, MSG_LOGIN (3) times
	 * out as 1003, and the Handler subtracts 1000 to find the callback again. Request ids must
	 * therefore stay below this value.
	 */
	public static final int MSG_MAX_ID = 1000; // handle when timeout 

	// use this view if you want to show sgame home
	public static final int MSG_SHOW_SLAUNCHER = 10;

	
	/**
	 * Action name, launcher package and home activity used both for binding and for the explicit
	 * intents.
	 */
	static String serviceClassName = "com.welvinor.slauncher.android.SGameLauncherService";
	static String launcherPackage = "com.welvinor.slauncher";
	static String homeActivityClass = "com.welvinor.slauncher.android.ui.SgameHomeActivity";
	/**
	 * This app's own package name; the constructor fills it, and it is sent with every request and
	 * intent.
	 */
	static String packageName;
	
	/**
	 * True only between a successful bindService call and doUnbindService.
	 */
	private boolean bound;
	// context 
	Context context;

	// messenger to send messeng to slauncher
	Messenger serviceMessenger = null;
	Messenger replyMessenger ;
	/**
	 * Maps a request message id to its IRequestComplete. There is one slot per id, so a second
	 * request of the same kind sent before the first reply replaces the earlier callback.
	 */
	SparseArray pendingCallbacks = new SparseArray();
	
	/**
	 * Points to the most recently constructed client.
	 */
	public static SGameLauncherClient sInstance = null;
	/**
	 * Captured once in the constructor. doBindService does not check again, so an install made
	 * after construction is not seen by this client.
	 */
	static boolean sgameLauncherInstalled;
	/**
	 * Defaults used until LoadConfig or readSavedPartnerId overwrite them. These are static, so
	 * every client instance shares them.
	 */
	public static int mPartnerId = 1;
	public static int mRefcode = 0;
	public static int mAppId  = 33;

	
	/**
	 * Uses a LazyList folder on external storage when it is mounted, and the app cache dir
	 * otherwise. It creates the folder if absent; the result of mkdirs is not checked.
	 */
	public File GetFileStoreDir(Context context)
	{
		File storeFolder;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			storeFolder = new File(Environment.getExternalStorageDirectory(), "LazyList");
		} else
		{
			storeFolder = context.getCacheDir();
		}
		if (!storeFolder.exists())
			storeFolder.mkdirs();
		return storeFolder;
	}
	/**
	 * Saved preferences win: if both partnerId and refcode were saved, the asset is never read.
	 * Otherwise each key=value line of gs.ini is parsed, with keys compared case-insensitively, so
	 * PartnerId=7 sets mPartnerId to 7. A value that is not an integer is skipped. A missing asset
	 * returns false and keeps the defaults.
	 */
	public static boolean LoadConfig(Context context)
	{
		try {
			// read saved partnerID 
			if (readSavedPartnerId(context) == true)
				return true;
			
			InputStream is = context.getAssets().open("gs.ini");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			int i;
			 String nextLine = reader.readLine();
			while (nextLine != null) {
				i = nextLine.indexOf('=');
				 // Requiring i > 0 skips lines without '=' and lines that start with it, since
				 // those have an empty key.
				 if (i > 0)
				{
					try {
						String key = nextLine.substring(0, i);
						String value = nextLine.substring(i+1);
						if (key.equalsIgnoreCase("partnerid"))
						{
							mPartnerId = Integer.parseInt(value);
						}
						else 
						if (key.equalsIgnoreCase("refcode"))
						{
							mRefcode = Integer.parseInt(value);
						}
					}
					catch (NumberFormatException ne)
					{
						ne.printStackTrace();
					}
				}
				 nextLine = reader.readLine();
			}
			reader.close();
		} catch (IOException oe) {
			oe.printStackTrace();
			// do nothing , we only use default partner ID  
			return false;
		}
		
		return true;
	}
	/**
	 * Must exist before any request is sent. handler is a field initializer, so it already exists
	 * when replyMessenger wraps it here. The connection callback sends the register message as
	 * soon as the service binds.
	 */
	public SGameLauncherClient(Context context)
	{
		this.context = context;
		replyMessenger = new Messenger(handler);
		sInstance = this;
		packageName = this.context.getApplicationContext().getPackageName();
		sgameLauncherInstalled = isSgameLauncherInstalled();
		
		
		connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				serviceMessenger = new Messenger(service);
				registerClient(); // send register client message
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// With the messenger cleared, the next sendRequest binds again instead of sending.
				serviceMessenger = null;				
			}												
		};
	}
	/**
	 * result is msg.arg1 from the service reply, or -1 when the 30 s timeout fired first.
	 */
	public interface IRequestComplete {
		public void onComplete(int result, Message message);
	}
	
	/**
	 * Every value, including userId, travels as a string. The callback is keyed under
	 * MSG_SEND_PAYCARD.
	 */
	public boolean AddCardTicket(int userId, String playerId, String gameServerId, 
			String serial, String pinCode, String cardType, IRequestComplete requestCallback) {
		Bundle data = new Bundle();
		data.putString("userId", Integer.toString(userId));
		data.putString("playerId", playerId);
		data.putString("gameServerId", gameServerId);
		data.putString("serial", serial);
		data.putString("pincode", pinCode);
		data.putString("typeCard", cardType);
		return sendRequest(MSG_SEND_PAYCARD, data, requestCallback);
		
	}
	
	public boolean AddCoin(int userId, String playerId, String gameServerId, int amount,
			IRequestComplete requestCallback) {
		Bundle data = new Bundle();
		data.putString("userId", Integer.toString(userId));
		data.putString("playerId", playerId);
		data.putString("gameServerId", gameServerId);
		data.putString("amount", Integer.toString(amount));
		return sendRequest(MSG_SEND_ADDCOIN, data, requestCallback);	
	}
	
	public boolean GetCurrentUser(IRequestComplete requestCallback) {
		return sendRequest(MSG_GET_CURRUSER, null, requestCallback);
	}
	
	public boolean Login(String username, String password, IRequestComplete requestCallback)
	{
		Bundle data = new Bundle();
		data.putString("userName", username);
		data.putString("password", password);
		return sendRequest(MSG_LOGIN, data, requestCallback);
	}
	
	public boolean Logout( IRequestComplete requestCallback)
	{
		return sendRequest(MSG_LOGOUT, null, requestCallback);
	}
	
	public boolean Register(String username, String password, String fullname,
			String email, String mobile, IRequestComplete requestCallback) {
		Bundle data = new Bundle();
		data.putString("userName", username);
		data.putString("password", password);
		data.putString("fullname", fullname);
		data.putString("email", email);
		data.putString("mobile", mobile);
		
		return sendRequest(MSG_REGISTER, data, requestCallback);
	}
	
	public boolean RegisterOpenIdUser(String token, String accountId, IRequestComplete requestCallback)
	{
		Bundle data = new Bundle();
		// The token travels under the userName key and accountId travels under accountType.
		data.putString("userName", token);
		data.putString("accountType", accountId);
		
		return sendRequest(MSG_REGISTER_OPENID, data, requestCallback);	}
	
	/**
	 * Writes the bitmap as PNG at full quality into GetFileStoreDir, overwriting any file of the
	 * same name. Returns the absolute path, or null on any exception.
	 */
	public String SaveImage(String fileName, Bitmap image)
	{
		try
		{
			File file = GetFileStoreDir(context);
			File imageFile = new File(file, fileName);
			
			FileOutputStream out = new FileOutputStream(imageFile);
			try {
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return imageFile.getAbsolutePath();
		}catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * Opens the launcher's home activity in the invite view; the result comes back through
	 * onActivityResult with requestCode. Always returns true: if the launcher is missing,
	 * startActivityForResult throws instead.
	 */
	public boolean ShowInviteContactDialog(Activity activity, String message, int requestCode)
	{
		Intent intent = new Intent();
		intent.putExtra("view", MSG_SHOW_INVITE);
		intent.putExtra("message", message);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("gameId", Integer.toString(mAppId));
		intent.putExtra("partnerId", Integer.toString(mPartnerId));
		intent.putExtra("refcode", Integer.toString(mRefcode));
		intent.putExtra("package", packageName);
		intent.setComponent(new ComponentName(launcherPackage, homeActivityClass));
		activity.startActivityForResult(intent, requestCode);
		return true;
	}
	
	public boolean ShowInviteDialog(Activity activity, String message, int requestCode)
	{	
		Intent intent = new Intent();
		intent.putExtra("message", message);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("gameId", Integer.toString(mAppId));
		intent.putExtra("partnerId", Integer.toString(mPartnerId));
		intent.putExtra("refcode", Integer.toString(mRefcode));
		intent.putExtra("package", packageName);
		intent.setComponent(new ComponentName(launcherPackage, "com.welvinor.slauncher.android.facebook.FBInviteActivity"));
		activity.startActivityForResult(intent, requestCode);
		return true;
	}
	
	public boolean ShowLogin(Activity activity, int requestCode)
	{
		Intent intent = new Intent();
		intent.putExtra("gameId", Integer.toString(mAppId));
		intent.putExtra("partnerId", Integer.toString(mPartnerId));
		intent.putExtra("refcode", Integer.toString(mRefcode));
		intent.putExtra("package", packageName);
		intent.putExtra("requestCode", requestCode);
		intent.setComponent(new ComponentName(launcherPackage, "com.welvinor.slauncher.android.ui.SLoginActivity"));
		activity.startActivityForResult(intent, requestCode);
		return true;
	}
	
	public boolean ShowSgameLauncher(Activity activity, int requestCode)
	{	
		Intent intent = new Intent();
		intent.putExtra("view", MSG_SHOW_SLAUNCHER);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("gameId", Integer.toString(mAppId));
		intent.putExtra("partnerId", Integer.toString(mPartnerId));
		intent.putExtra("refcode", Integer.toString(mRefcode));
		intent.putExtra("package", packageName);
		intent.setComponent(new ComponentName(launcherPackage, homeActivityClass));
		activity.startActivityForResult(intent, requestCode);
		return true;
	}
	
	public boolean ShowShareDialog(Activity activity, String message, Bitmap bitmap, int requestCode)
	{
		// show share dialog
		Intent intent = new Intent();
		intent.putExtra("message", message);
		if (bitmap != null)
		{
			
			// The extra holds the path string from SaveImage, which is null if the write failed.
			intent.putExtra(Intent.EXTRA_STREAM, SaveImage("shareImage.png", bitmap));
		}
		intent.putExtra("package", packageName);
		intent.putExtra("requestCode", requestCode);
		intent.setComponent(new ComponentName(launcherPackage, "com.welvinor.slauncher.android.facebook.FBShareActivity"));
		activity.startActivityForResult(intent, requestCode);
		return true;
	}
	
	/** handle callback **/
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			String msgInfo =
					String.format("Client Message id=%d, result=%d", msg.what, msg.arg1);
			Context context = SGameLauncherClient.this.context;
			// Every message, reply or timeout, shows a toast with its id and result.
			Toast.makeText(context, msgInfo, Toast.LENGTH_SHORT).show();
			
			switch (msg.what) {
			// The register acknowledgement has no callback and returns before the lookup.
			case MSG_REGISTER_CLIENT:
				return;
				
				default:
					// A timeout shifts back to the request id and reports -1 as the result. A real
					// reply instead cancels its queued timeout; for example, reply 3 removes the
					// pending 1003.
					if (msg.what >= MSG_MAX_ID)   {
						msg.what -= MSG_MAX_ID;
						msg.arg1 = -1;
				} else
					removeMessages(msg.what + MSG_MAX_ID);
			}
			// Looked up after the id shift, so both replies and timeouts find the callback under
			// the request id.
			SGameLauncherClient.IRequestComplete cb = (IRequestComplete) pendingCallbacks.get(msg.what);
			if (cb != null) {
				cb.onComplete(msg.arg1, msg);
				// Removed after the call so each callback fires at most once. A reply has cancelled
				// its timeout; a reply after the timeout finds nothing.
				pendingCallbacks.remove(msg.what);
			}
			super.handleMessage(msg);
		};
		
		
	};
	
	/**
	 * Called from onServiceConnected, where serviceMessenger has just been set. The ids go as ints
	 * here, while sendRequest sends them as strings.
	 */
	final boolean registerClient() {
		try {
			Message msg = Message.obtain(null,  MSG_REGISTER_CLIENT, 0, 0);
			msg.replyTo = replyMessenger;
			Bundle data = new Bundle();
			data.putInt("refcode", SGameLauncherClient.mRefcode);
			data.putInt("partner", SGameLauncherClient.mPartnerId);
			data.putInt("appid", SGameLauncherClient.mAppId);
			data.putString("package", packageName);
			msg.setData(data);
			serviceMessenger.send(msg); 
			
		} catch (RemoteException e) {
			return false; //connect failed
		}
		return true; // connect success
	}

	private ServiceConnection connection;
	
	/**
	 * Returns false unless both values were saved, so a half-saved pair is ignored. A non-numeric
	 * saved value throws NumberFormatException out of this method and LoadConfig.
	 */
	private static boolean readSavedPartnerId(Context context)
	{
		if (context == null)
			return false;
		
		String refcode = null;
		String partnerId = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences("partner", Context.MODE_PRIVATE);
		refcode = sharedPreferences.getString("refcode", null);
		partnerId = sharedPreferences.getString("partnerId", null);
		 
	    Log.d("ReadPartnerId", String.format("readPartnerId:partnerId=%s,refcode=%s", partnerId, refcode));
	    
	    if (refcode == null || partnerId == null)
	    	return false;
	    
	    mPartnerId = Integer.parseInt(partnerId);
	    mRefcode = Integer.parseInt(refcode);
		return true;
	}
   
	/**
	 * Uses the same source order as Platform.calcDeviceId, but returns an empty string instead of
	 * null when all three sources give null, and caches nothing.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;

		deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if(deviceId != null && deviceId.length() > 0)
			return deviceId;

		// if there is no ANDROID_ID, use imei instead
		TelephonyManager telephonyManager =
			(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();

		if (deviceId != null)
			return deviceId;

		// if no imei, use mac instead
		WifiManager wifiMgr =
			(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		deviceId = wifiMgr.getConnectionInfo().getMacAddress();
		if (deviceId != null)
			return deviceId;

		return "";
	}
	/**
	 * Stores both values as strings with commit, which writes synchronously. readSavedPartnerId
	 * later parses them as ints.
	 */
	public static boolean savePartnerId(Context context, String partnerId, String refcode)
	{
		if (context == null)
			return false;
			
		SharedPreferences sharedPreferences = context.getSharedPreferences("partner", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("refcode", refcode);
		editor.putString("partnerId", partnerId);
		editor.commit();
		return true;
	}
	
	
	/**
	 * Returns true only when the message was sent right away, and any extra Bundle passed in is
	 * changed in place. When not connected, it starts binding, tries to send once after 5 s and
	 * returns false, yet the callback can still fire with the reply or the -1 timeout. On
	 * RemoteException the callback is dropped and the service unbound, so the queued timeout later
	 * finds no callback.
	 */
	boolean sendRequest(int nMessage, Bundle extra, IRequestComplete cb)
	{
		Bundle data;
		final Message msg = Message.obtain(null, nMessage);
		if (extra == null)
			data = new Bundle();
		else
			data = extra;
		data.putString("gameId", Integer.toString(mAppId));
		data.putString("partnerId", Integer.toString(mPartnerId));
		data.putString("refcode", Integer.toString(mRefcode));
		data.putString("package", packageName);
		msg.setData(data);
		msg.replyTo = replyMessenger;
		try {
			if (cb != null) {
				pendingCallbacks.put(nMessage, cb);
			}
			// The 30 s timeout is armed on every path; a reply cancels it.
			handler.sendEmptyMessageDelayed(nMessage + MSG_MAX_ID, 30000);
			
			// Not connected yet: start binding and return false. The message goes to the service
			// after 5 s if it is connected by then; else the timeout answers.
			if (this.serviceMessenger == null) {
				doBindService();
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							if (serviceMessenger != null)
								serviceMessenger.send(msg);
						} catch (RemoteException e) {
						}
					}
				}, 5000);
				return false;
			} else
				this.serviceMessenger.send(msg);
		} catch (RemoteException e) {
			pendingCallbacks.remove(nMessage);
			doUnbindService();
			return false;
		}
		return true;	
	}

	/**
	 * If the launcher was not installed at construction, opens its store page and returns false
	 * without binding. Otherwise it binds by action name, limited to the launcher package.
	 */
	public boolean doBindService() {

		if (!sgameLauncherInstalled) {
			openGooglePlay(launcherPackage);
			return sgameLauncherInstalled;
		}
		Intent serviceIntent = new Intent(serviceClassName);
		serviceIntent.setPackage(launcherPackage);
		bound = context.bindService(serviceIntent,
				connection,
				Context.BIND_AUTO_CREATE);
		return bound;
	}

	/**
	 * Does nothing unless bound. When connected it first sends an unregister message and ignores a
	 * send failure, then unbinds and clears the messenger so the next request binds again.
	 */
	public void doUnbindService() {
		if (bound) {
			if (serviceMessenger != null) {
				try {
					Message msg =
							Message.obtain(null,
									MSG_UNREGISTER_CLIENT);
					msg.replyTo = replyMessenger;
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
				}
			}
			// Detach our existing connection.
			context.unbindService(connection);
			bound = false;
			serviceMessenger = null;
		}
	}
    /**
     * @return true if the sgame launcher is installed. 
     */
    public boolean isSgameLauncherInstalled() {
    	// A NameNotFoundException from the package manager is the only signal that the launcher is
    	// absent.
    	PackageManager pm = this.context.getPackageManager();
    	try {
			pm.getPackageInfo(launcherPackage, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
    /**
     * Tries the market: scheme first and falls back to the web store URL when no app handles it.
     * An exception from the fallback propagates; otherwise the method returns true.
     */
    public boolean openGooglePlay(String packName)
    {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(
			    new Intent(
			    	Intent.ACTION_VIEW, 
			        Uri.parse("http://play.google.com/store/apps/details?id=" + packName))); 
		}
		return true;
    }
	
}
