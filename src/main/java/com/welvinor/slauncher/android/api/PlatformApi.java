/*
 * Builds and sends the platform's REST calls as form-encoded POSTs, and acts as the response
 * filter for its own requests so it can track session state. Every public call goes through
 * sendRequest: with no session id yet it first posts connect with a RetryHandler that replays the
 * call, otherwise it posts directly. As filter it stores the sess_id from a successful connect,
 * marks a successful login, and on a session-expired result starts a relogin whose
 * ReconnectHandler hands the new session to the linked ServerApi. Until applyConfig or
 * applyAppData runs, requests carry gameId 0, version "1" and serverMode UNKNOWN.
 */
package com.welvinor.slauncher.android.api;

import com.welvinor.Logger;
import com.welvinor.network.AsyncHttpRequest;
import com.welvinor.network.CommandQueue;
import com.welvinor.network.Credentials;
import com.welvinor.network.DataResult;
import com.welvinor.network.RequestParams;
import com.welvinor.network.ResponseFilter;
import com.welvinor.network.ValueMap;
import com.welvinor.slauncher.android.AppData;
import com.welvinor.slauncher.android.ConfigData;
import com.welvinor.slauncher.android.ServerMode;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.PagingOption;
import com.welvinor.util.StringUtils;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class PlatformApi extends ResponseFilter {
	private static String apiName = "PlatformApi";
	protected Map extraParams = null;
	protected ServerMode serverMode = ServerMode.UNKNOWN;
	private String baseUrl = null;
	/**
	 * Session id sent as sess_id; package-visible so ReconnectHandler can copy it to the
	 * ServerApi.
	 */
	String session = null;
	private int gameId;
	private String version = "1";
	protected int partnerId;
	protected int refCode;
	/**
	 * Set by a successful login result or by setLoggedIn; reLogin does nothing while it is false.
	 */
	private boolean loggedIn;
	/**
	 * Receives the session after a relogin succeeds; when null, ReconnectHandler skips the copy.
	 */
	public ServerApi serverApi;

	public AsyncHttpRequest confirmFriend(int friendId,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("uid", Integer.toString(friendId));
		return sendRequest("friend/confirm", params, callback, waitInQueue);
	}

	public AsyncHttpRequest connect(JsonResponseHandler callback, boolean waitInQueue) {
		return sendRequest("connect", null, callback, waitInQueue);
	}

	/**
	 * A userId of 0 omits uid, and null fields omits fields, from the request.
	 */
	public AsyncHttpRequest getBasicInfo(int userId, String fields,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		if (userId != 0)
			params.Add("uid", userId);
		if (fields != null)
			params.Add("fields", fields);
		return sendRequest("user/basic_info", params, callback, waitInQueue);
	}

	public AsyncHttpRequest getGameDetail(String key, String fields,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("id", key);
		if (fields != null)
			params.Add("fields", fields);
		return sendRequest("game/detail", params, callback, waitInQueue);
	}

	/**
	 * Same endpoint as getGameDetail, but the key is sent as gameid instead of id.
	 */
	public AsyncHttpRequest getGameDetailById(String key, String fields,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("gameid", key);
		if (fields != null)
			params.Add("fields", fields);
		return sendRequest("game/detail", params, callback, waitInQueue);
	}

	public String getSession() {
		return session;
	}

	public AsyncHttpRequest getNewsDetail(String key,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("id", key);
		return sendRequest("news/detail", params, callback, waitInQueue);
	}

	@Override
	public void filterResult(DataResult result, String op) {
		try {
			if (result.code == ErrorMap.SUCCESS.getCode()) {
				if ("connect".equals(op)) {
					setSession(result.jvalues.getString("sess_id"));
				} else if ("login".equals(op)) {
					loggedIn = true;
				}
			} else if (result.code == ErrorMap.SESSION_EXPIRED.getCode()) {
				reLogin(result.jvalues.getString("sess_id"));
			}
		} catch (JSONException e) {
		}
	}

	public AsyncHttpRequest inviteToGame(int friendId,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("uid", Integer.toString(friendId));
		// gameId comes from applyConfig or applyAppData and is 0 before either runs.
		params.Add("game_id", gameId);
		return sendRequest("invite_game/invite", params, callback, waitInQueue);
	}

	/**
	 * paging must not be null; its start and count are sent as offset and count.
	 */
	public AsyncHttpRequest listActivities(String uId, PagingOption paging,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		if (uId != null)
			params.Add("uid", uId);
		params.Add("offset", paging.start);
		params.Add("count", paging.count);
		return sendRequest("activity", params, callback, waitInQueue);
	}

	public AsyncHttpRequest postActivity(String content, String to,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("type", "1");
		params.Add("content", content);
		if (to != null)
			params.Add("to", to);
		return sendRequest("activity/post", params, callback, waitInQueue);
	}

	public AsyncHttpRequest likeActivity(String id,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("target", id);
		return sendRequest("activity/like", params, callback, waitInQueue);
	}

	public AsyncHttpRequest listComments(String target, PagingOption paging,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("target", target);
		params.Add("offset", paging.start);
		params.Add("count", paging.count);
		return sendRequest("comment", params, callback, waitInQueue);
	}

	public AsyncHttpRequest listFriends(int status, String keyWord,
			PagingOption paging, JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		if (keyWord != null)
			params.Add("key_word", keyWord);
		params.Add("status", status);
		params.Add("offset", paging.start);
		params.Add("count", paging.count);
		return sendRequest("friend", params, callback, waitInQueue);
	}

	/**
	 * type is sent as orderby, with orderdir fixed at 0; type "played" alone switches to the
	 * game/played endpoint, and a null type omits orderby and uses game.
	 */
	public AsyncHttpRequest listGames(String type, String keyWord,
			PagingOption paging, JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		if (keyWord != null)
			params.Add("keyword", keyWord);
		if (type != null)
			params.Add("orderby", type);
		params.Add("orderdir", 0);
		params.Add("offset", paging.start);
		params.Add("count", paging.count);
		return "played".equals(type) ? sendRequest("game/played", params, callback,
				waitInQueue) : sendRequest("game", params, callback, waitInQueue);
	}

	public AsyncHttpRequest listNews(String keyWord, PagingOption paging,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		if (keyWord != null)
			params.Add("keyword", keyWord);
		params.Add("orderdir", 0);
		params.Add("offset", paging.start);
		params.Add("count", paging.count);
		return sendRequest("news", params, callback, waitInQueue);
	}

	public AsyncHttpRequest login(String userName, String password,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("u", userName);
		params.Add("p", password);
		params.Add("partnerId", partnerId);
		params.Add("refcode", refCode);
		return sendRequest("login", params, callback, waitInQueue);
	}

	public AsyncHttpRequest loginOpenId(String userName, String loginType,
			String displayName, String deviceId, String email,
			JsonResponseHandler callback, boolean waitInQueue) {
		// A null userName returns null with no request sent; an empty or null email is left out,
		// while the other values are added as given.
		ValueMap params = new ValueMap();
		if (userName == null)
			return null;
		params.Add("userName", userName);
		params.Add("accountType", loginType);
		if (!StringUtils.isEmpty(email))
			params.Add("email", email);
		params.Add("deviceId", deviceId);
		params.Add("fullName", displayName);
		params.Add("gameId", gameId);
		params.Add("partnerId", partnerId);
		params.Add("refcode", refCode);
		return sendRequest("login/openid", params, callback, waitInQueue);
	}

	/**
	 * Adds version, gameId and the serverMode name to the caller's map, or to a new one when it is
	 * null, plus sess_id when a session exists, then sends the URL-encoded map as the body. The
	 * request is built even with a null callback but only submitted when a callback exists, and
	 * that callback gets this API as its filter. Exceptions while building go to
	 * callback.onFailure with a null response and the path as op, and the returned request is null
	 * if construction had not been reached.
	 */
	protected AsyncHttpRequest post(String path, ValueMap params,
			JsonResponseHandler callback, boolean waitInQueue) {
		RequestParams reqParams = new RequestParams();
		AsyncHttpRequest request = null;
		try {
			reqParams.setPath(path);
			reqParams.addHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			reqParams.addHeader("Accept", "*/*");
			reqParams.setMethod("POST");
			if (params == null) {
				params = new ValueMap();
			}
			params.Add("version", version);
			params.Add("gameId", gameId);
			params.Add("serverMode", serverMode.name());
			if (session != null) {
				params.Add("sess_id", session);
			}
			String bodyParams = params.getURLEncodeString();
			reqParams.setEntity(new StringEntity(bodyParams));
			Logger.debug(path, reqParams.toString());
			request = new AsyncHttpRequest(baseUrl, path, reqParams, callback);
			if (callback != null) {
				callback.AddFilter(this);
				CommandQueue.submit(request, waitInQueue);
			}
		} catch (Exception e) {
			if (callback != null)
				callback.onFailure(
					new Error(ErrorMap.EXCEPTION, e), null, path);
		}
		return request;
	}

	public AsyncHttpRequest register(String userName, String password,
			String email, String phoneNumber, String fullname,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("username", userName);
		params.Add("password", password);
		params.Add("fullname", fullname);
		params.Add("email", email);
		params.Add("mobile", phoneNumber);
		// Packs both ids into one int: refCode shifted left 17 bits, ORed with partnerId, so
		// partnerId 5 and refCode 3 give 393216 | 5 = 393221; partnerId stays clear of refCode's
		// bits only below 131072.
		params.Add("pid", Integer.toString(partnerId | refCode << 17));
		return sendRequest("register", params, callback, waitInQueue);
	}

	public AsyncHttpRequest requestFriend(int friendId,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("uid", Integer.toString(friendId));
		return sendRequest("friend/request", params, callback, waitInQueue);
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Keywords are sent only when both strings are non-empty; type "all" sends them as typed, any
	 * other type is prefixed, so type "name" with "abc" sends "name:abc".
	 */
	public AsyncHttpRequest searchUsers(String searchType, String keyWords,
			PagingOption paging, JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		if (!StringUtils.isEmpty(searchType) && !StringUtils.isEmpty(keyWords)) {
			if (!searchType.equals("all")) {
				keyWords = searchType + ':' + keyWords;
			}
			params.Add("key_word", keyWords);
		}
		params.Add("offset", paging.start);
		params.Add("count", paging.count);
		return sendRequest("user/search", params, callback, waitInQueue);
	}

	/**
	 * With no session the returned request is null, because the connect request is not handed
	 * back; the RetryHandler later replays the call with waitInQueue true, so this call's
	 * waitInQueue is not used.
	 */
	public AsyncHttpRequest sendRequest(String op, ValueMap params,
			JsonResponseHandler callback, boolean waitInQueue) {
		AsyncHttpRequest request = null;
		// without a session, connect first and send the request once connected
		if (session == null) {
			post("connect", null, new RetryHandler(this, op, params, callback),
					false);
		} else {
			request = post(op, params, callback, waitInQueue);
		}

		return request;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean hasSession() {
		return !StringUtils.isEmpty(session);
	}

	public AsyncHttpRequest suggestFriends(PagingOption paging,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("offset", paging.start);
		params.Add("count", paging.count);
		return sendRequest("friend/suggest", params, callback, waitInQueue);
	}

	public AsyncHttpRequest unfriend(int friendId,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("uid", Integer.toString(friendId));
		return sendRequest("friend/unfriend", params, callback, waitInQueue);
	}

	public AsyncHttpRequest updateBasicInfo(ValueMap params,
			JsonResponseHandler callback, boolean waitInQueue) {
		return sendRequest("user/up_basic_info", params, callback, waitInQueue);
	}

	public AsyncHttpRequest addComment(String comment, String target,
			JsonResponseHandler callback, boolean waitInQueue) {
		ValueMap params = new ValueMap();
		params.Add("target", target);
		params.Add("content", comment);
		return sendRequest("comment/add", params, callback, waitInQueue);
	}

	/**
	 * Acts only when loggedIn is true: adopts the given session id, which ServerApi passes as
	 * null, and logs in again with Connection's credentials. A null id clears the session, so the
	 * login first goes through connect and a RetryHandler before ReconnectHandler sees the result.
	 * Returns whether a relogin was started.
	 */
	public boolean reLogin(String sessionId) {
		boolean retVal = false;
		if (loggedIn) {
			setSession(sessionId);
			Credentials credentials = Connection.getCredentials();
			login(credentials.getUsername(), credentials.getPassword(), new ReconnectHandler(this), false);
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Sets only the ids; version, extraParams and serverMode keep their current values, unlike
	 * applyConfig.
	 */
	public void applyAppData(AppData appData) {
		gameId = appData.getAppId();
		partnerId = appData.mPartnerId;
		refCode = appData.mRefcode;
	}

	public void applyConfig(ConfigData config) {
		version = config.getAppVersion();
		gameId = config.getAppId();
		partnerId = config.mPartnerId;
		refCode = config.mRefcode;
		extraParams = config.getExParams();
		serverMode = config.serverMode;
	}
}
