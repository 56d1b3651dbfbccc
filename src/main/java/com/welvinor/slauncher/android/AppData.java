/*
 * Mutable holder for an app's id, version, consumer key and secret, extra parameters, server mode,
 * package name, server id, partner id and refcode. serverMode, mPackageName, mPartnerId and
 * mRefcode have no setters and are written directly as public fields.
 */
package com.welvinor.slauncher.android;

import java.util.HashMap;

public final class AppData
{
	public int mAppId;
	public String mAppVersion;
	public String mConsumerKey;
	public String mConsumerSecret;
	/**
	 * Only setExParams writes this, and getExParams returns the same map reference, so the caller
	 * and this object share one map.
	 */
	private HashMap exParams;
	public ServerMode serverMode;
	public String mPackageName;	
	/**
	 * Stays 0 until setServerId is called.
	 */
	public int mServerId = 0;
	public int mPartnerId;
	public int mRefcode;

	public final int getAppId()
	{
		return mAppId;
	}

	public final String getAppVersion() {
		return mAppVersion;
	}

	public final String getConsumerKey()
	{
		return mConsumerKey;
	}

	public final String getConsumerSecret()
	{
		return mConsumerSecret;
	}

	public final HashMap getExParams()
	{
		return exParams;
	}

	public final ServerMode getServerMode()
	{
		return serverMode;
	}

	public final void setAppId(int mAppId)
	{
		this.mAppId = mAppId;
	}

	public final void setAppVersion(String mAppVersion) {
		this.mAppVersion = mAppVersion;
	}

	public final void setConsumerKey(String mConsumerKey)
	{
		this.mConsumerKey = mConsumerKey;
	}

	public final void setConsumerSecret(String mConsumerSecret)
	{
		this.mConsumerSecret = mConsumerSecret;
	}

	public final void setExParams(HashMap exParams)
	{
		this.exParams = exParams;
	}

	public final void setServerId(int serverId) {
		this.mServerId = serverId;
	}
}
