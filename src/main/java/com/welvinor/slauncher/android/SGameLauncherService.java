/*
 * Runs a bound service that other apps reach through a Messenger. IncomingHandler dispatches each
 * message by its what code to login, registration, open-id registration, session query, logout or
 * payment handling. Network work goes through Connection with a RequestHandler that keeps a copy
 * of the request, so the later callback can answer the original replyTo with the same what code, a
 * status in arg1 and a Bundle. Client AppData is keyed by the reply Messenger's hashCode, and
 * package data also lands in the static sMapAppData used by GetAppData and RegisterPackage.
 */
package com.welvinor.slauncher.android;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;
import android.widget.Toast;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SGameLauncherService extends Service
{	
	/**
	 * Package name to AppData. It is static, so it is shared by the static lookups and by client
	 * registration across service instances, and a later entry for the same package replaces the
	 * earlier one.
	 */
	public static HashMap				sMapAppData     = new HashMap();
	NotificationManager	        		notificationManager;
	ArrayList							clients         = new ArrayList();
	SparseArray							unusedAppData   = new SparseArray();
	/**
	 * AppData per client, keyed by the reply Messenger's hashCode. It is filled on
	 * MSG_REGISTER_CLIENT and consulted for every incoming message.
	 */
	SparseArray							clientAppData   = new SparseArray();
	
	final Handler handler = new IncomingHandler();
	/**
	 * onBind hands out this Messenger's binder, so every client message is delivered to handler on
	 * the thread whose looper it was created with.
	 */
	final Messenger messenger = new Messenger(handler); 

	/**
	 * Returns the stored AppData for the bundle's "package" string, or null for a null bundle.
	 * When nothing is stored, it builds an entry from the "gameId", "partnerId" and "refcode"
	 * strings. A missing or non-numeric value, e.g. "gameId" of "abc", makes parseInt throw; that
	 * exception is swallowed and nothing is stored.
	 */
	public static AppData GetAppData(Bundle bundle)
	{
		if (bundle == null)
			return null;
		
		String packageName = bundle.getString("package");
		AppData appData = null;
		if (packageName != null)
		{
			appData = (AppData) sMapAppData.get(packageName);
		}
		
		if (appData == null)
		{
			// Registers the package for later lookups; this call still returns null
			try
			{
				if (!StringUtils.isEmpty(packageName))
				{
					AppData data = new AppData();
					data.mPackageName = packageName;
					data.mAppId = Integer.parseInt(bundle.getString("gameId"));
					data.mPartnerId = Integer.parseInt(bundle.getString("partnerId"));
					data.mRefcode = Integer.parseInt(bundle.getString("refcode"));
					sMapAppData.put(packageName, data);
				}
			}
			catch (Exception e) {}
		}
		
		return appData;
	}
	
	public static void RegisterPackage(AppData data)
	{
		if (!StringUtils.isEmpty(data.mPackageName))
		{
			sMapAppData.put(data.mPackageName, data);
		}
	}
	
	/**
	 * Sends messageId as what, status as arg1 with arg2 0, plus data. Returns false when sendTo is
	 * null or the send raises RemoteException, and true otherwise.
	 */
	boolean sendReply(int messageId, final Messenger sendTo, int status, Bundle data)
	{
		Message reply = Message.obtain(null, messageId, status, 0);
		reply.setData(data);
		if (sendTo == null)
			return false;
		
		try
		{
			sendTo.send(reply);
		}
		catch (RemoteException e) { return false; }
		return true;
	}
	
	/**
	 * Answers MSG_GET_CURRUSER with status 1 and the user's id, cash, names and avatar as strings
	 * when logged in. Otherwise it sends status 0 with an empty Bundle.
	 */
	boolean sendSessionStatus(Messenger replyTo)
	{
		SgameSession session = Connection.getSession();
		int status = 0;
		Bundle data = new Bundle();
		
		if (session.isLogin())
		{
			User user = session.getUser();
			status = 1;
			
			data.putString("userId", Integer.toString(user.uid));
			data.putString("cash", Integer.toString(user.cash));
			data.putString("displayName", user.displayname);
			data.putString("userName", user.username);
			data.putString("avatar", user.avatar);
		}
		
		return sendReply(SGameLauncherClient.MSG_GET_CURRUSER, replyTo, status, data);
	}
	
	/**
	 * Base for the callbacks handed to Connection. It copies the request because a Handler
	 * recycles the dispatched Message after handleMessage returns, while the answer arrives later.
	 */
	class RequestHandler implements Connection.IRequestHandler
	{
		Message	requestMessage = new Message();
		
		RequestHandler(Message requestMessage)
		{
			this.requestMessage.copyFrom(requestMessage);
		}
		
		@Override
		public void onComplete(DataResult result) {}
		
		@Override
		public void onError(Error error, String errorMessage) {}
	}
	
	/**
	 * On success, replies with the server's result code and its JSON values turned into a Bundle.
	 * On error, replies with the error's code and a Bundle holding "code" and "message". A null
	 * error gives -1 and an empty Bundle. No reply is sent without replyTo.
	 */
	void handleLogin(AppData appData, Message message)
	{
		Bundle data = message.getData();
		String userName = data.getString("userName");
		String password = data.getString("password");
		
		Connection.LoginSgameAccount(userName, password, new RequestHandler(message) {
			
			@Override
			public void onComplete(DataResult result)
			{
				if (requestMessage.replyTo != null)
					sendReply(requestMessage.what, requestMessage.replyTo, result.code, StringUtils.toBundle(result.jvalues));
			}
			
			@Override
			public void onError(Error error, String errorMessage)
			{
				if (requestMessage.replyTo != null)
				{
					Bundle bundle = new Bundle();
					int code = -1;
					
					if (error != null)
					{
						code = error.getCode();
						bundle.putInt("code", error.getCode());
						bundle.putString("message", error.getMessage());
					}
					sendReply(requestMessage.what, requestMessage.replyTo, code, bundle);
				}
			}
		});
	}
	
	/**
	 * Replies follow the same success and error pattern as handleLogin.
	 */
	void handleRegister(AppData appData, Message message)
	{
		Bundle data = message.getData();
		String userName = data.getString("userName");
		String password = data.getString("password");
		String fullname = data.getString("fullname");
		String email = data.getString("email");
		String mobile = data.getString("mobile");
		
		Connection.RegisterSgameAccount(userName, password, email, mobile, new RequestHandler(message) {
			
			@Override
			public void onComplete(DataResult result)
			{
				if (requestMessage.replyTo != null)
					sendReply(requestMessage.what, requestMessage.replyTo, result.code, StringUtils.toBundle(result.jvalues));
			}
			
			@Override
			public void onError(Error error, String errorMessage)
			{
				if (requestMessage.replyTo != null)
				{
					Bundle bundle = new Bundle();
					int code = -1;
					
					if (error != null)
					{
						code = error.getCode();
						bundle.putInt("code", error.getCode());
						bundle.putString("message", error.getMessage());
					}
					sendReply(requestMessage.what, requestMessage.replyTo, code, bundle);
				}
			}
		});
	}
	
	/**
	 * The token travels under "userName" and the provider under "accountType". The account name is
	 * passed as an empty string; replies follow the handleLogin pattern.
	 */
	void handleOpenIdRegister(AppData appData, Message message)
	{
		Bundle data = message.getData();
		String token = data.getString("userName");
		String idProvider = data.getString("accountType");
		String accountName = "";
		
		Connection.RegisterOpenIdUser(token, idProvider, accountName, new RequestHandler(message) {
			public void onComplete(DataResult result)
			{
				if (requestMessage.replyTo != null)
					sendReply(requestMessage.what, requestMessage.replyTo, result.code, StringUtils.toBundle(result.jvalues));
			}
			
			public void onError(Error error, String errorMessage)
			{
				if (requestMessage.replyTo != null)
				{
					Bundle bundle = new Bundle();
					int code = -1;
					
					if (error != null)
					{
						code = error.getCode();
						bundle.putInt("code", error.getCode());
						bundle.putString("message", error.getMessage());
					}
					sendReply(requestMessage.what, requestMessage.replyTo, code, bundle);
				}
			}
		});
	}
	
	/**
	 * type names the payment operation, "AddCardTiket" or "AddCoin" as chosen by IncomingHandler.
	 * The whole request Bundle is passed on together with appData. On success, result.values is
	 * serialized to JSON before it becomes the reply Bundle.
	 */
	void handlePaymentRequest(String type, AppData appData, Message message)
	{
		Connection.SendPaymentRequest(appData, type, message.getData(), new RequestHandler(message) {
			public void onComplete(DataResult result)
			{
				if (requestMessage.replyTo != null)
				{
					sendReply(requestMessage.what, requestMessage.replyTo, result.code, StringUtils.toBundle(result.values.toJson()));
				}
			}
			
			public void onError(Error error, String errorMessage)
			{
				if (requestMessage.replyTo != null)
				{
					Bundle bundle = new Bundle();
					int code = -1;
					
					if (error != null)
					{
						code = error.getCode();
						bundle.putInt("code", error.getCode());
						bundle.putString("message", error.getMessage());
					}
					sendReply(requestMessage.what, requestMessage.replyTo, code, bundle);
				}
			}
		});
	}

	class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Messenger replyTo = msg.replyTo;
			Bundle data = msg.getData();
			// appData is null when there is no replyTo or the client has not sent
			// MSG_REGISTER_CLIENT yet, and handlers receive it as is.
			AppData appData = replyTo == null ? null : (AppData) clientAppData.get(replyTo.hashCode());
			
			switch (msg.what)
			{
			case SGameLauncherClient.MSG_SAY_HELLO:
				break;
			case SGameLauncherClient.MSG_REGISTER_CLIENT:
				if (data != null && replyTo != null)
				{
					// Registration reads ints under "appid", "refcode" and "partner", while
					// GetAppData parses strings under "gameId", "partnerId" and "refcode". A
					// bundle shaped for one path therefore does not fill the other.
					AppData clientData = new AppData();
					clientData.mAppId = data.getInt("appid");
					clientData.mRefcode = data.getInt("refcode");
					clientData.mPartnerId = data.getInt("partner");
					clientData.mPackageName = data.getString("package");
					SGameLauncherService.this.clientAppData.put(replyTo.hashCode(), clientData);
					
					if (!StringUtils.isEmpty(clientData.mPackageName))
					{
						SGameLauncherService.sMapAppData.put(clientData.mPackageName, clientData);
					}
				}
				clients.add(replyTo);
				break;
			case SGameLauncherClient.MSG_UNREGISTER_CLIENT:
				clients.remove(replyTo);
				break;
			case SGameLauncherClient.MSG_LOGIN:
				handleLogin(appData, msg);
				break; 
			case SGameLauncherClient.MSG_LOGOUT:
				// Sgame.logout returns before the reply is built, so status 1 is sent right after
				// the local caches are cleared.
				Sgame.logout();
				sendReply(SGameLauncherClient.MSG_LOGOUT, replyTo, 1, new Bundle());
				break;
			case SGameLauncherClient.MSG_REGISTER:
				handleRegister(appData, msg);
				break;
			case SGameLauncherClient.MSG_REGISTER_OPENID:
				handleOpenIdRegister(appData, msg);
				break;
			case SGameLauncherClient.MSG_GET_CURRUSER:
				sendSessionStatus(replyTo);
				break;
			case SGameLauncherClient.MSG_SEND_PAYCARD:
				handlePaymentRequest("AddCardTiket", appData, msg);
				break;
			case SGameLauncherClient.MSG_SEND_ADDCOIN:
				handlePaymentRequest("AddCoin", appData, msg);
				break;
			default:
				// The base Handler does nothing with unrecognized codes.
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	@Override
	public void onCreate()
	{
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The application context lives as long as the process rather than this service, and Sgame
		// keeps it in static state.
		Sgame.initialize(this.getApplicationContext());
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	@Override
	public void onDestroy()
	{
		Toast.makeText(this, R.string.sgame_close, Toast.LENGTH_SHORT).show();
	}
}
