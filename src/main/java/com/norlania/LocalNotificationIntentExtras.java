package com.norlania;

/**
 * Names of the intent extras a local notification travels with, from the engine's first broadcast
 * through LocalNotificationScheduleReciever's alarm to LocalNotificationService, and back to the
 * game when it is opened from the notification.
 */
public interface LocalNotificationIntentExtras {
	String EXTRA_TITLE = "local-notification-title";
	String EXTRA_MESSAGE = "local-notification-message";
	String EXTRA_SOUND = "local-notification-sound";
	String EXTRA_TAG = "local-notification-tag";
	String EXTRA_REPEAT = "local-notification-repeat";
	String EXTRA_MIN_HOUR = "local-notification-min-hour";
	String EXTRA_MAX_HOUR = "local-notification-max-hour";
	String EXTRA_SCHEDULE_ON_DISMISSAL = "local-notification-schedule-on-dismissal";
	String EXTRA_BG = "local-notification-bg";
	String EXTRA_ID_STR = "local-notification-id-str";
	String EXTRA_LAUNCH_ID = "local-notification-uhn";
}
