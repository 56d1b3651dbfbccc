package com.welvinor.slauncher.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welvinor.slauncher.data.CollectData;

import java.util.Calendar;

/**
 * When the alarm fires, this WakefulBroadcastReceiver receives the broadcast Intent 
 * and then starts the service {@code SgameMessageService} to do some work.
 */
public class SgameAlarmReceiver extends WakefulBroadcastReceiver
{
	// The app's AlarmManager, which provides access to the system alarm services.
	private AlarmManager	alarmManager;
	// The pending intent that is triggered when the alarm fires.
	private PendingIntent	alarmIntent;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Start the service, keeping the device awake while the service is launching.
		Intent Msgintent = new Intent(context, SgameMessageService.class);
		startWakefulService(context, Msgintent);
	}
	
	/**
	 * Sets the repeating alarm.
	 * 
	 * @param context
	 */
	public void setAlarm(Context context)
	{
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SgameAlarmReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		
		calendar.set(Calendar.HOUR_OF_DAY, 6);
		
		calendar.set(Calendar.MINUTE, 0);
		
		// Update collect game data and schedule sgame message
		CollectData.getInstance(context).UpdateData();
		
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
			calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
		
		// Enable {@code SgameBootReceiver} to automatically restart the alarm when the
		// device is rebooted.
		ComponentName receiver = new ComponentName(context, SgameBootReceiver.class);
		PackageManager pm = context.getPackageManager();
		
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Cancels the alarm.
	 * 
	 * @param context
	 */
	public void cancelAlarm(Context context)
	{
		// If the alarm has been set, cancel it.
		if (alarmManager != null)
		{
			alarmManager.cancel(alarmIntent);
		}
		
		// Disable {@code SgameBootReceiver} so that it doesn't automatically restart the
		// alarm when the device is rebooted.
		ComponentName receiver = new ComponentName(context, SgameBootReceiver.class);
		PackageManager pm = context.getPackageManager();
		
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
