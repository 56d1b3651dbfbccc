/*
 * Reports the platform as "Android/" plus the release, and reads the isTablet boolean resource,
 * which is found by name through Resource.
 */
package com.welvinor.slauncher.android.lang;

import android.content.Context;
import android.os.Build;

/**
 * Provides the platform version string and tablet detection.
 */
public final class AppVersion {

	public static boolean isTablet(Context context) {
        return (context.getResources().getBoolean(
        		Resource.getBool(context, "isTablet")));
    }
	
	public static String version() {
		return "Android/" + Build.VERSION.RELEASE;
	}	
}
