/*
 * Sends game-server calls as POSTs whose op travels as a request parameter, optionally encrypting
 * the body with a CryptoBase and, as the filter, decrypting long responses. It shares session
 * recovery with a linked PlatformApi: a result code of -17 or a RESULT_EMPTY error calls
 * platformApi.reLogin(null), and on success that relogin's ReconnectHandler writes the fresh
 * session back through setSession.
 */
package com.welvinor.slauncher.android.api;

import com.welvinor.network.AsyncHttpRequest;
import com.welvinor.network.AsyncResponseHandler;
import com.welvinor.network.CommandQueue;
import com.welvinor.network.DataResult;
import com.welvinor.network.RequestParams;
import com.welvinor.network.ResponseFilter;
import com.welvinor.network.ValueMap;
import com.welvinor.slauncher.android.AppData;
import com.welvinor.slauncher.android.ConfigData;
import com.welvinor.slauncher.android.ServerMode;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.util.CryptoBase;

import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ServerApi extends ResponseFilter {
	protected String baseUrl = null;
	protected String session = null;
	/**
	 * When null, params are sent as plain request parameters instead of an encrypted body.
	 */
	protected CryptoBase encryptor = null;
	protected int partnerId;
	protected int refCode;
	protected int appId;
	protected Map extraParams = null;
	protected ServerMode serverMode = ServerMode.UNKNOWN;
	/**
	 * Must be set before a -17 result or RESULT_EMPTY error arrives; filterError calls it outside
	 * any try.
	 */
	public PlatformApi platformApi;

	public AsyncHttpRequest addCoin(int userId, int coin, String gameId,
			String serverId, AsyncResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("userId", userId);
		params.Add("amount", coin);
		params.Add("gameId", gameId);
		params.Add("serverId", serverId);
		return post("AddCoin", params, callback, waitInQueue);
	}

	public AsyncHttpRequest addCardTicket(String userName, String pinCode,
			String serial, String cardType, String orderId,
			int serverId, AsyncResponseHandler callback,
			boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("userName", userName);
		params.Add("pincode", pinCode);
		params.Add("serial", serial);
		params.Add("typeCard", cardType);
		params.Add("orderId", orderId);
		params.Add("partnerId", partnerId);
		params.Add("refcode", refCode);
		params.Add("serverId", serverId);
		return post("AddCardTiket", params, callback, waitInQueue);
	}

	public AsyncHttpRequest changePassword(String userName, String oldpass,
			String newpass, AsyncResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("userName", userName);
		params.Add("oldPassword", oldpass);
		params.Add("newPassword", newpass);
		return post("ChangePassUser", params, callback, waitInQueue);
	}

	@Override
	public String filterResponse(String res, String op) {
		String str = res;
		if (str != null && str.length() > 64 && encryptor != null) {
			str = encryptor.decrypt(str);
		}
		return str;
	}

	public AsyncHttpRequest getServerList(int gameId,
			AsyncResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("gameId", gameId);
		return post("GetServerList", params, callback, waitInQueue);
	}

	public AsyncHttpRequest getWallet(int userId,
			AsyncResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("userId", userId);
		return post("GetWallet", params, callback, waitInQueue);
	}

	/**
	 * Adds the session, when set, and serverMode to the params, then either encrypts their
	 * URL-encoded form into the body or adds them as plain parameters. extraParams, when set, and
	 * op are added as plain parameters either way, so they are not encrypted. Unlike
	 * PlatformApi.post, a null callback means no request is built and null is returned.
	 */
	public AsyncHttpRequest post(String op, ValueMap params,
			AsyncResponseHandler callback, boolean waitInQueue) {
		RequestParams reqParams = new RequestParams();
		AsyncHttpRequest request = null;
		try {
			if (params == null) {
				params = new ValueMap();
			}
			if (session != null) {
				params.Add("session", session);
			}
			params.Add("serverMode", serverMode.name());
			reqParams.setMethod("POST");
			if (extraParams != null) {
				reqParams.addParams(extraParams);
			}
			if (encryptor != null) {
				String bodyParams = params.getURLEncodeString();
				String encoded = encryptor.encrypt(bodyParams);
				reqParams.setEntity(new StringEntity(encoded));
			} else {
				reqParams.addParams(params.getMap());
			}
			reqParams.addHeader("Content-Type", "text/html");
			reqParams.addParam("op", op);

			if (callback != null) {
				callback.AddFilter(this);
				request = new AsyncHttpRequest(baseUrl, op, reqParams, callback);
				CommandQueue.submit(request, waitInQueue);
			}
		} catch (Exception e) {
			if (callback != null)
				callback.onFailure(
					new Error(ErrorMap.EXCEPTION, e), null, op);
		}

		return request;
	}

	public void setEncryptor(CryptoBase encryptor) {
		this.encryptor = encryptor;
	}

	@Override
	public void filterResult(DataResult result, String op) {
		try {
			if (result.code == ErrorMap.SUCCESS.getCode()) {
				if ("connect".equals(op)) {
					setSession(result.values.Get("session"));
				}
			} else if (result.code == -17) {
				platformApi.reLogin(null);
			}
		} catch (Exception e) {
		}
	}

	public void applyAppData(AppData appData) {
		appId = appData.getAppId();
		partnerId = appData.mPartnerId;
		refCode = appData.mRefcode;
	}

	/**
	 * Unlike applyAppData, also sets extraParams and serverMode; the session and encryptor are
	 * left alone.
	 */
	public void applyConfig(ConfigData config) {
		appId = config.getAppId();
		partnerId = config.mPartnerId;
		refCode = config.mRefcode;
		extraParams = config.getExParams();
		serverMode = config.serverMode;
	}

	@Override
	public void filterError(Error error, String jsonString, String tag) {
		if (error != null
				&& error.getCode() == ErrorMap.RESULT_EMPTY.getCode()) {
			platformApi.reLogin(null);
		}
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setSession(String session) {
		this.session = session;
	}
}
