/*
 * Handles one start at a time. onStartCommand initializes Sgame and asks the platform API for
 * news. Both the failure and the success callback end in finish, which releases the wakeful intent
 * and stops this start id. Only a successful reply with at least one item posts a notification.
 */
package com.welvinor.slauncher.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.api.JsonResponseHandler;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.android.ui.SgameHomeActivity;
import com.welvinor.slauncher.data.News;
import com.welvinor.slauncher.data.PagingOption;

import java.util.ArrayList;

/**
 * The work the daily alarm wakes the device for: it asks the platform for the newest news and
 * posts a notification with its title that opens the news screen. When done, with or without
 * news, it hands the wake lock back through SgameAlarmReceiver.completeWakefulIntent.
 */
public class SgameMessageService extends Service
{
	public static final int NOTIFICATION_ID = 1;

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		Sgame.initialize(getApplicationContext());
		// The reply comes back in this handler after onStartCommand has returned, so the service
		// stays started until finish runs.
		Connection.getPlatformApi().listNews(null, new PagingOption(0, 1), new JsonResponseHandler() {

			@Override
			public void onFailure(Error error, String response, String op) {
				finish(intent, startId);
			}

			@Override
			public void onSuccess(DataResult result, String op) {
				// A non-success code gives null here, so no notification is posted. Only the first
				// element is ever shown.
				ArrayList<News> news = result.code == ErrorMap.SUCCESS.getCode() ? News.createArrayFromJson(result.jvalues.opt("news")) : null;
				if (news != null && news.size() > 0)
					notifyNews(news.get(0));
				finish(intent, startId);
			}
		}, false);
		// If the process is killed, the system does not restart the service with this intent.
		return START_NOT_STICKY;
	}

	/**
	 * A tap on the notification opens SgameHomeActivity with the "view" extra set to the news menu
	 * id. NOTIFICATION_ID is fixed, so a newer notification replaces the one already shown.
	 */
	void notifyNews(News news)
	{
		Intent view = new Intent(this, SgameHomeActivity.class);
		view.putExtra("view", R.id.sgame_menu_news);
		// Starting an activity from a non-activity context such as a service needs NEW_TASK.
		view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and replaces its
		// extras.
		Notification notification = new Notification.Builder(this)
			.setSmallIcon(android.R.drawable.ic_dialog_info)
			.setContentTitle(getString(R.string.app_name))
			.setContentText(news.title)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(this, 0, view, PendingIntent.FLAG_UPDATE_CURRENT))
			.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Releases the wake lock first, then calls stopSelf(startId), which only stops the service if
	 * no later start has arrived since.
	 */
	void finish(Intent intent, int startId)
	{
		SgameAlarmReceiver.completeWakefulIntent(intent);
		stopSelf(startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is only started, never bound.
		return null;
	}
}
