package com.welvinor.slauncher;

public final class BuildConfig
{
	public static final boolean DEBUG = false;
}
