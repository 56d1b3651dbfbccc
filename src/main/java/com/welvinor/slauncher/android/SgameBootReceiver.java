package com.welvinor.slauncher.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the daily alarm again after a reboot. SgameAlarmReceiver enables this receiver when it sets
 * the alarm and disables it when the alarm is cancelled.
 */
public class SgameBootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			new SgameAlarmReceiver().setAlarm(context);
	}
}
