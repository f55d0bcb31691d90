package com.norlania;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The channel local notifications are posted on, from Android 8.0 (API 26) where channels exist.
 */
public class LocalNotificationChannel {
	public static final boolean sIsChannelFeatureAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	private static String sChannelId;

	/**
	 * Creating a channel that already exists only updates its name and description.
	 */
	public static void create(Context context, String id, String name, String description) {
		NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription(description);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(channel);
		sChannelId = id;
	}

	public static String getChannelId() {
		return sChannelId;
	}
}
