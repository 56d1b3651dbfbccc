package com.welvinor.slauncher.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, in the "collect" preferences, which user is logged in to which game and since when
 * (milliseconds since the epoch), when that user logged out, and when the record was last updated.
 * A new login clears the logout time.
 */
public class CollectData {
	private static CollectData sInstance;
	private final SharedPreferences prefs;

	private CollectData(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("collect", Context.MODE_PRIVATE);
	}

	public static synchronized CollectData getInstance(Context context) {
		if (sInstance == null)
			sInstance = new CollectData(context);
		return sInstance;
	}

	public void AddUserLogin(int uid, int gameId) {
		prefs.edit()
			.putInt("uid", uid)
			.putInt("gameId", gameId)
			.putLong("loginTime", System.currentTimeMillis())
			.remove("logoutTime")
			.apply();
	}

	public void AddUserLogout() {
		prefs.edit().putLong("logoutTime", System.currentTimeMillis()).apply();
	}

	/**
	 * Called when the daily alarm is set: stamps the record; a user still logged in stays recorded.
	 */
	public void UpdateData() {
		prefs.edit().putLong("updateTime", System.currentTimeMillis()).apply();
	}
}
