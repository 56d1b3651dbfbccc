/*
 * Lets page script in a web view reach the device through the Context given to the constructor;
 * each @JavascriptInterface method is a separate entry point, and that Context is the only state
 * they share.
 */
package com.welvinor.slauncher.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {

	Context context;

	/** Instantiate the interface and set the context */
	public WebAppInterface(Context c) {
		context = c;
	}

	@JavascriptInterface
	public void debugLog(String msg) {
		Log.d("log", msg);
	}

	@JavascriptInterface
	public boolean isAppInstalled(String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/** Launch an installed app from the web page */
	@JavascriptInterface
	public void launchAppInstalled(String packageName) {
		// getLaunchIntentForPackage returns null for a package that is missing or has no launcher
		// activity, and then nothing is started.
		Intent LaunchIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (LaunchIntent == null) {
			return;
		}
		context.startActivity(LaunchIntent);
	}

	/** Open the app's store page from the web page */
	@JavascriptInterface
	public boolean openGooglePlay(String packageName) {
		// Tries the market: URI for the store app first and, if no activity handles it, opens the
		// store's web page instead; true is returned whenever neither start throws.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + packageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
		return true;
	}

	/** Show a toast from the web page */
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}
}
