package com.norlania;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules a local notification: the engine's broadcast, and each repeat that
 * LocalNotificationService hands on, sets an alarm that starts the service with the same extras
 * "repeat" seconds later. When a window of hours is set (min hour below max hour), a time outside
 * [min hour, max hour) moves to the window's next start.
 */
public class LocalNotificationScheduleReciever extends BroadcastReceiver implements LocalNotificationIntentExtras {
	@Override
	public void onReceive(Context context, Intent intent) {
		int minHour = intent.getIntExtra(EXTRA_MIN_HOUR, 0);
		int maxHour = intent.getIntExtra(EXTRA_MAX_HOUR, 0);

		Calendar when = Calendar.getInstance();
		when.add(Calendar.SECOND, intent.getIntExtra(EXTRA_REPEAT, 0));
		if (minHour < maxHour) {
			int hour = when.get(Calendar.HOUR_OF_DAY);
			if (hour >= maxHour) {
				when.add(Calendar.DAY_OF_YEAR, 1);
			}
			if (hour < minHour || hour >= maxHour) {
				when.set(Calendar.HOUR_OF_DAY, minHour);
				when.set(Calendar.MINUTE, 0);
				when.set(Calendar.SECOND, 0);
				when.set(Calendar.MILLISECOND, 0);
			}
		}

		Intent service = new Intent(context, LocalNotificationService.class);
		service.putExtras(intent.getExtras());
		// One alarm per tag: scheduling a tag again replaces its pending notification.
		PendingIntent pending = PendingIntent.getService(context, intent.getIntExtra(EXTRA_TAG, 0), service, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pending);
	}
}
