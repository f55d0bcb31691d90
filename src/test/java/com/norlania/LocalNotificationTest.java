/*
 * Tests local notifications through Robolectric shadows. extras builds the intent that carries
 * every notification field; schedule broadcasts it and reads the alarm it produced, and post
 * starts LocalNotificationService with it and returns what the NotificationManager holds. The
 * tests cover when alarms fire for a repeat delay and an hour window, how the notification is
 * built, what happens when background data is off, rescheduling right away or on dismissal, and
 * how launch ids are recorded. The @Before step runs tasks on the calling thread and turns
 * background data on, and every test depends on both.
 */
package com.norlania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;

import com.Nornetia.Android.ClawActivity;
import com.Nornetia.Android.GameTest;
import com.Nornetia.Android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;
import java.util.List;

public class LocalNotificationTest extends GameTest implements LocalNotificationIntentExtras {
	/**
	 * Targets the receiver or the service given as to, with a fixed title, message, tag 3 and id
	 * "energy". repeat is a delay in seconds (60 yields an alarm 60000 ms ahead). A 0/0 hour pair
	 * leaves the time as it is, and onDismissal holds the next alarm until the notification is
	 * dismissed.
	 */
	private Intent extras(Class<?> to, int repeat, int minHour, int maxHour, boolean onDismissal, String sound) {
		return new Intent(activity, to).putExtra(EXTRA_TITLE, "Energy full").putExtra(EXTRA_MESSAGE, "Come back")
			.putExtra(EXTRA_SOUND, sound).putExtra(EXTRA_TAG, 3).putExtra(EXTRA_REPEAT, repeat)
			.putExtra(EXTRA_MIN_HOUR, minHour).putExtra(EXTRA_MAX_HOUR, maxHour)
			.putExtra(EXTRA_SCHEDULE_ON_DISMISSAL, onDismissal).putExtra(EXTRA_ID_STR, "energy");
	}

	/**
	 * Looked up on each call so it always reflects the activity's current AlarmManager.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * getNextScheduledAlarm removes the alarm it returns, so each call reads only the alarm this
	 * broadcast produced.
	 */
	private ShadowAlarmManager.ScheduledAlarm schedule(Intent broadcast) {
		activity.sendBroadcast(broadcast);
		engine("");
		return alarms().getNextScheduledAlarm();
	}

	private List<Notification> post(Intent start) {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notifications so the returned list holds only what this start posted.
		manager.cancelAll();
		// Flags 0 and start id 1, as for a first start.
		ServiceController<LocalNotificationService> service = Robolectric.buildService(LocalNotificationService.class, start).create().startCommand(0, 1);
		engine("");
		// The service must stop itself once its work is done, whether or not it posted anything.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// The wake lock taken for the work must be released by the time the service is destroyed.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		return shadowOf(manager).getAllNotifications();
	}

	@Before
	public void runTasksInline() {
		// AsyncTasks run synchronously inside execute, so results exist as soon as the call
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With background data off the service posts nothing, as the second half of post shows.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
	}

	@Test
	public void schedule() {
		// Repeat lands at 12:30 today or tomorrow, so the windows below are known.
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 30);
		if (noon.getTimeInMillis() < System.currentTimeMillis())
			noon.add(Calendar.DAY_OF_YEAR, 1);
		// Seconds until the next 12:30. At 10:00 this gives 9000, so the alarm lands at 12:30 the
		// same day.
		int repeat = (int) ((noon.getTimeInMillis() - System.currentTimeMillis()) / 1000);

		ShadowAlarmManager.ScheduledAlarm alarm = schedule(extras(LocalNotificationScheduleReciever.class, repeat, 0, 0, false, ""));
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The 2000 ms slack absorbs clock movement between here and scheduling, plus the dropped
		// milliseconds from the integer division.
		assertEquals(noon.getTimeInMillis(), alarm.triggerAtTime, 2000);
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		// The alarm's PendingIntent starts a service, and its saved intent carries the extras
		// through.
		assertTrue(shadowOf(alarm.operation).isService());
		// The alarm starts the service from the background, which Android 8+ refuses to apps that target 26 or higher.
		assertTrue(activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
		assertEquals(LocalNotificationService.class.getName(), start.getComponent().getClassName());
		assertEquals("Energy full", start.getStringExtra(EXTRA_TITLE));
		assertEquals("energy", start.getStringExtra(EXTRA_ID_STR));

		// Before the window: its start that day. After it: its start the next day.
		Calendar expected = (Calendar) noon.clone();
		expected.set(Calendar.HOUR_OF_DAY, 13);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		assertEquals(expected.getTimeInMillis(), schedule(extras(LocalNotificationScheduleReciever.class, repeat, 13, 15, false, "")).triggerAtTime);
		// The 8–12 window has ended by 12:30, so the alarm moves to 08:00 the next day. Minutes
		// and seconds are already zero.
		expected.add(Calendar.DAY_OF_YEAR, 1);
		expected.set(Calendar.HOUR_OF_DAY, 8);
		assertEquals(expected.getTimeInMillis(), schedule(extras(LocalNotificationScheduleReciever.class, repeat, 8, 12, false, "")).triggerAtTime);
		// 12:30 lies inside the 12–13 window, so the time stays as the repeat set it.
		assertEquals(noon.getTimeInMillis(), schedule(extras(LocalNotificationScheduleReciever.class, repeat, 12, 13, false, "")).triggerAtTime, 2000);
	}

	@Test
	public void post() {
		// Repeat 0 and the sound "chime".
		List<Notification> posted = post(extras(LocalNotificationService.class, 0, 0, 0, false, "chime"));
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
		// The ticker text reuses the title.
		assertEquals("Energy full", notification.tickerText);
		assertEquals(LocalNotificationService.CHANNEL_ID, notification.getChannelId());
		assertEquals(R.drawable.notif_icon, notification.getSmallIcon().getResId());
		// Tapping the notification opens ClawActivity with the notification's id string as the
		// launch id.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ClawActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("energy", open.getStringExtra(EXTRA_LAUNCH_ID));
		// Repeat 0 schedules nothing.
		assertNull(alarms().peekNextScheduledAlarm());

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(false);
		// No notification is posted, but post's own checks still hold: the service stops itself
		// and releases its wake lock.
		assertEquals(0, post(extras(LocalNotificationService.class, 0, 0, 0, false, "")).size());

		// A second start while the first is still posting: no wake lock is left held after destroy.
		ServiceController<LocalNotificationService> twice = Robolectric.buildService(LocalNotificationService.class,
			extras(LocalNotificationService.class, 0, 0, 0, false, "")).create().startCommand(0, 1);
		// This is the lock taken by the first start, read before the second start can take
		// another.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		twice.startCommand(0, 2).destroy();
		assertFalse(first.isHeld());
	}

	@Test
	public void repeat() throws Exception {
		// Without dismissal scheduling, posting sets the next alarm 60 s ahead at once.
		post(extras(LocalNotificationService.class, 60, 0, 0, false, ""));
		// This read also removes the alarm, so the peek below sees only what the next post sets.
		assertEquals(System.currentTimeMillis() + 60000, alarms().getNextScheduledAlarm().triggerAtTime, 2000);

		Notification notification = post(extras(LocalNotificationService.class, 120, 0, 0, true, "")).get(0);
		// With onDismissal true, posting sets no alarm.
		assertNull(alarms().peekNextScheduledAlarm());
		// Sending the delete intent acts as the user dismissing the notification, which sets the
		// alarm 120 s ahead.
		notification.deleteIntent.send();
		engine("");
		assertEquals(System.currentTimeMillis() + 120000, alarms().getNextScheduledAlarm().triggerAtTime, 2000);
	}

	@Test
	public void launchFromNotification() {
		LocalNotificationListener.init();
		LocalNotificationListener first = LocalNotificationListener.getInstance();
		// A second init keeps the existing instance.
		LocalNotificationListener.init();
		assertSame(first, LocalNotificationListener.getInstance());
		assertFalse(LocalNotificationListener.isLaunchFromNotification());

		Intent launch = new Intent(activity, ClawActivity.class);
		// An empty launch id still marks a launch from a notification, but it is reported as null.
		Robolectric.buildActivity(ClawActivity.class, launch.putExtra(EXTRA_LAUNCH_ID, "")).setup();
		assertTrue(LocalNotificationListener.isLaunchFromNotification());
		assertNull(LocalNotificationListener.getLaunchNotificationId());
		// putExtra overwrites the id on the same launch intent.
		Robolectric.buildActivity(ClawActivity.class, launch.putExtra(EXTRA_LAUNCH_ID, "energy")).setup();
		assertEquals("energy", LocalNotificationListener.getLaunchNotificationId());

		// Once released, later launches no longer update the stored id, so "energy" remains.
		LocalNotificationListener.release();
		Robolectric.buildActivity(ClawActivity.class, launch.putExtra(EXTRA_LAUNCH_ID, "other")).setup();
		assertEquals("energy", LocalNotificationListener.getLaunchNotificationId());
	}
}
