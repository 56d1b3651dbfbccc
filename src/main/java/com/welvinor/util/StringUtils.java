package com.welvinor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Each key of the object becomes a string entry of the bundle. A null object gives an empty
	 * bundle.
	 */
	public static Bundle toBundle(JSONObject json) {
		Bundle bundle = new Bundle();
		if (json != null) {
			for (Iterator i = json.keys(); i.hasNext();) {
				String key = (String) i.next();
				bundle.putString(key, json.optString(key));
			}
		}
		return bundle;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (isEmpty(packageName))
			return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The package a store link names in its "id" query parameter, e.g.
	 * "market://details?id=com.example.game" gives "com.example.game"; null when there is none.
	 */
	public static String getPackageName(String url) {
		return Uri.parse(url).getQueryParameter("id");
	}

	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			context.startActivity(intent);
	}

	/**
	 * Opens the package's store page, in the web store when no market app is there. Returns false
	 * when there is no package to show.
	 */
	public static boolean openMarket(Context context, String packageName) {
		if (isEmpty(packageName))
			return false;
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
		return true;
	}

	public static boolean canHideZoomControls() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * The contacts columns DISPLAY_NAME_PRIMARY, PHOTO_THUMBNAIL_URI and SORT_KEY_PRIMARY came
	 * with Honeycomb.
	 */
	public static boolean hasContactsApi() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static String formatDate(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
	}

	public static boolean isPhoneNumber(String s) {
		return Patterns.PHONE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	public static void sendEmail(Context context, List<String> to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[to.size()]));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
