/*
 * Robolectric tests for the daily alarm. Starting the home activity schedules one repeating
 * wake-up alarm aimed at SgameAlarmReceiver and enables SgameBootReceiver. Cancelling the alarm
 * removes it and disables that receiver, and a boot broadcast schedules the alarm again. When the
 * alarm fires, the receiver starts SgameMessageService while holding a wake lock. The service
 * fetches the news, posts one notification, releases the lock and stops itself. If the news fetch
 * fails, it stops without posting anything.
 */
package com.welvinor.slauncher.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welvinor.slauncher.LauncherTestBase;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.SgameAlarmReceiver;
import com.welvinor.slauncher.android.SgameBootReceiver;
import com.welvinor.slauncher.android.SgameMessageService;
import com.welvinor.slauncher.android.social.Connection;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The alarm the launcher sets on start, the boot receiver that sets it again, and the news
 * notification its service posts.
 */
public class DailyAlarmTest extends LauncherTestBase
{
	final Application app = RuntimeEnvironment.getApplication();

	ShadowAlarmManager alarms()
	{
		// The shadow only records the alarms that are set, so a test can inspect them without
		// waiting for them to fire.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	int bootReceiverState()
	{
		// Reports DEFAULT until the app code calls setComponentEnabledSetting. The first test
		// relies on that starting value.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SgameBootReceiver.class));
	}

	void assertAlarmSet()
	{
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Daily at 6:00.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// A repeat interval of one day, with the trigger time read back through Calendar in the
		// default time zone, means the alarm fires every day at 6:00 local time.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// The alarm's operation is a PendingIntent. Its saved intent names the receiver that the
		// alarm wakes.
		assertEquals(SgameAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Android drops alarms on reboot. The boot receiver is switched on together with the alarm
		// so that it can set the alarm again.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
	}

	@Test
	public void startSetsTheAlarmCancelTakesItBackAndBootSetsItAgain()
	{
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, bootReceiverState());
		SgameHomeActivity home = startHome(new Intent());
		assertAlarmSet();

		home.alarmReceiver.cancelAlarm(home);
		assertEquals(0, alarms().getScheduledAlarms().size());
		// Turned off with the alarm, so a reboot does not bring back an alarm that was cancelled.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());

		// Calling onReceive directly bypasses the disabled state. This tests only which actions
		// make the receiver set the alarm: a package replacement does not, but a finished boot
		// does.
		new SgameBootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		assertEquals(0, alarms().getScheduledAlarms().size());
		new SgameBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertAlarmSet();
	}

	@Test
	public void alarmStartsTheServiceThatNotifiesTheNewestNews() throws Exception
	{
		SgameAlarmReceiver receiver = new SgameAlarmReceiver();
		receiver.setAlarm(app);
		// Passes in the intent the alarm would deliver, taken from its PendingIntent.
		receiver.onReceive(app, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SgameMessageService.class.getName(), started.getComponent().getClassName());
		// The receiver keeps a wake lock held after it returns, until the service ends.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Runs onCreate and then onStartCommand with flags 0 and startId 1. The fetch continues
		// after that, so the test polls until the service calls stopSelf.
		final SgameMessageService service = Robolectric.buildService(SgameMessageService.class, started).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification news = shadowOf(notifications).getNotification(SgameMessageService.NOTIFICATION_ID);
		assertEquals("Star Racer galaxy cup", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("SGame Launcher", news.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(news.contentIntent).getSavedIntent();
		assertEquals(SgameHomeActivity.class.getName(), open.getComponent().getClassName());
		// The tap opens the home activity with "view" set to the news menu id, so it shows the
		// news.
		assertEquals(R.id.sgame_menu_news, open.getIntExtra("view", 0));
	}

	@Test
	public void noNotificationWhenTheNewsCannotBeHad() throws Exception
	{
		// The request is expected to be refused on loopback port 1, so the news fetch fails
		// quickly.
		Connection.getPlatformApi().setBaseUrl("http://127.0.0.1:1/social");
		final SgameMessageService service = Robolectric.buildService(SgameMessageService.class, new Intent()).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification is posted, but the service still stops itself, as the wait above
		// requires.
		assertEquals(0, shadowOf(notifications).size());
	}
}
