/*
 * Mutable holder for an app's id, version, consumer key and secret, social and payment URLs, extra
 * parameters, server mode, device id, partner id and refcode. The two URLs and the extra map are
 * private and reachable only through the final accessors. serverMode, deviceId, mPartnerId and
 * mRefcode have no setters and are assigned directly.
 */
package com.welvinor.slauncher.android;

import java.util.HashMap;

public final class ConfigData
{
	public int mAppId;
	public String mAppVersion;
	public String mConsumerKey;
	public String mConsumerSecret;
	private String socialUrl;
	private String paymentUrl;
	/**
	 * setExParams stores the caller's map reference, and getExParams hands back that same
	 * reference.
	 */
	private HashMap exParams;
	public ServerMode serverMode;

	
	/**
	 * Public field with no accessor, so it is read and written directly.
	 */
	public String deviceId;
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

	public final String getPaymentUrl()
	{
		return paymentUrl;
	}

	public final ServerMode getServerMode()
	{
		return serverMode;
	}

	public final String getSocialUrl()
	{
		return socialUrl;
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

	public final void setPaymentUrl(String paymentUrl)
	{
		this.paymentUrl = paymentUrl;
	}

	public final void setSocialUrl(String socialUrl)
	{
		this.socialUrl = socialUrl;
	}
}
