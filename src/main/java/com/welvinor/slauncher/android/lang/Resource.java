/*
 * Resolves resource ids by name and type through Resources.getIdentifier, caching the Resources
 * and package name taken from the first context passed in. Each public getter fixes the type, so
 * getString(context, "error_1010") looks up the string named error_1010 and yields 0 if it does
 * not exist.
 */
package com.welvinor.slauncher.android.lang;

import android.content.Context;
import android.content.res.Resources;

public final class Resource {

	private static Resources mResource = null;
	private static String mPackageName = null;
	
	public static final int getDrawable(Context context, String name) {
		return read(context, name, "drawable");
	}
		
	public static final int getId(Context context, String name) {
		return read(context, name, "id");
	}

	public static final int getLayout(Context context, String name) {
		return read(context, name, "layout");
	}
	
	public static final int getMenu(Context context, String name) {
		return read(context, name, "menu");
	}
	
	public static final int getStyle(Context context, String name) {
		return read(context, name, "style");
	}
	
	public static final int getBool(Context context, String name) {
		return read(context, name, "bool");
	}
	
	public static final int getString(Context context, String name) {
		return  read(context, name, "string");
	}
	
	/**
	 * Later calls reuse the cached values from the first context, even when a different context is
	 * passed.
	 */
	private static final int read(Context context, String name, String type) {
		if(mResource==null) {
			mResource = context.getResources();
		}
		if(mPackageName==null) {
			mPackageName = context.getPackageName();
		}
		return mResource.getIdentifier(name, type, mPackageName);
	}
}
