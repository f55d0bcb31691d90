/*
 * Runs as a started service. On each start it reads notification settings from the intent extras
 * and holds a partial wake lock. It then builds and posts the notification on an AsyncTask and
 * stops itself once the task ends. When repeat is above zero, the same settings go to
 * LocalNotificationScheduleReciever, either broadcast at once or attached as the notification's
 * delete intent, so they fire on dismissal. With background data disabled, the service stops
 * without posting.
 */
package com.norlania;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.Calendar;

public class LocalNotificationService extends Service implements LocalNotificationIntentExtras
{
	public static final String CHANNEL_ID = "com.midara.notifications.default";
	public static final String CHANNEL_NAME = "Default Notifications";
	public static final String CHANNEL_DESCRIPTION = "Default activities and events notifications";

	/**
	 * args holds, in order, title, message, sound, tag, repeat, min hour, max hour,
	 * schedule-on-dismissal, background drawable name and id string, matching the order
	 * handleIntent passes them in.
	 */
	private class PollTask extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground (String... args)
		{
			String title            		= args[0];
			String message          		= args[1];
			String sound            		= args[2];
			// The numbers and the flag arrive as strings because execute takes a single parameter
			// type, so they are parsed back here.
			int    repeat           		= Integer.parseInt   (args[4]);
			boolean schedule_on_dismissal	= Boolean.parseBoolean(args[7]);
			String bg_drawable_name			= args[8];
			String local_notification_id_string = args[9];

			// LocalNotificationListener reads this id extra when the app is opened from the
			// notification.
			Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
			launchIntent.putExtra(EXTRA_LAUNCH_ID, local_notification_id_string);

			// Incrementing sNextPendingIntendId gives each notification its own request code, so
			// FLAG_UPDATE_CURRENT does not overwrite an earlier notification's launch extras. A
			// null or empty sound leaves out DEFAULT_SOUND: sound "" yields DEFAULT_LIGHTS |
			// DEFAULT_VIBRATE only.
			NotificationCompat.Builder builder = new NotificationCompat.Builder (mContext)
			.setWhen(Calendar.getInstance().getTimeInMillis())
			.setContentTitle(title)
			.setContentText(message)
			.setContentIntent(PendingIntent.getActivity(mContext, sNextPendingIntendId++, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))
			.setAutoCancel(true)
			.setTicker(title)
			.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | ((sound == null || sound.isEmpty()) ? 0 : Notification.DEFAULT_SOUND));

			// The channel is created before the builder is given its id.
			if (LocalNotificationChannel.sIsChannelFeatureAvailable) {
				LocalNotificationChannel.create(mContext, CHANNEL_ID, CHANNEL_NAME, CHANNEL_DESCRIPTION);
				builder.setChannelId(LocalNotificationChannel.getChannelId());
			}

			if (repeat > 0)
			{
				Intent i = new Intent (mContext, LocalNotificationScheduleReciever.class);
				i.putExtra(EXTRA_TITLE, title);
				i.putExtra(EXTRA_MESSAGE, message);
				// The tag was turned into a string by handleIntent and is restored to an int for
				// the receiver.
				i.putExtra(EXTRA_SOUND, args[2]);
				i.putExtra(EXTRA_TAG, Integer.parseInt(args[3]));
				i.putExtra(EXTRA_REPEAT, repeat);
				i.putExtra(EXTRA_MIN_HOUR, Integer.parseInt(args[5]));
				i.putExtra(EXTRA_MAX_HOUR, Integer.parseInt(args[6]));
				i.putExtra(EXTRA_SCHEDULE_ON_DISMISSAL, schedule_on_dismissal);
				i.putExtra(EXTRA_BG, bg_drawable_name);
				i.putExtra(EXTRA_ID_STR, local_notification_id_string);

				// With request code 0 and FLAG_CANCEL_CURRENT, a new delete intent replaces any
				// earlier pending broadcast that matches it. The receiver then runs only when the
				// user dismisses the notification.
				if (schedule_on_dismissal)
				{
					builder.setDeleteIntent(PendingIntent.getBroadcast (mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT));
				}
				else
				{
					// Without dismissal scheduling, the receiver gets the settings right away.
					mContext.sendBroadcast (i);
				}
			}

			// getIdentifier returns 0 when no resource of that name and type exists.
			int smallIconId = mContext.getResources().getIdentifier("notif_icon", "drawable", mContext.getPackageName());
			builder.setSmallIcon(smallIconId);
			// The app icon is used only for the image in the custom layout below.
			int iconId = mContext.getResources().getIdentifier("icon", "drawable", mContext.getPackageName());

			Notification notification = builder.build();

			int localNotificationLayoutId = mContext.getResources().getIdentifier("local_notification", "layout", mContext.getPackageName());

			// The custom layout is applied only when a "local_notification" layout exists;
			// otherwise the builder's standard look is kept.
			if (localNotificationLayoutId != 0) {
				int localNotificationIconId = mContext.getResources().getIdentifier("local_notification_icon", "id", mContext.getPackageName());
				int localNotificationTitleId = mContext.getResources().getIdentifier("local_notification_title", "id", mContext.getPackageName());
				int localNotificationMessageId = mContext.getResources().getIdentifier("local_notification_message", "id", mContext.getPackageName());

				RemoteViews smallContentView = new RemoteViews (getPackageName(), localNotificationLayoutId);
				smallContentView.setImageViewResource(localNotificationIconId, iconId);
				smallContentView.setTextViewText(localNotificationTitleId, title);
				smallContentView.setTextViewText(localNotificationMessageId, message);

				int bg_drawable_id = 0;

				// A null name falls back to the "local_notification_bg" drawable. If the chosen
				// name resolves to 0, no background image is set.
				if (bg_drawable_name == null) {
					bg_drawable_id = mContext.getResources().getIdentifier("local_notification_bg", "drawable", mContext.getPackageName());
				} else {
					bg_drawable_id = mContext.getResources().getIdentifier(bg_drawable_name, "drawable", mContext.getPackageName());
				}

				if (bg_drawable_id != 0) {
					int localNotificationBgId = mContext.getResources().getIdentifier("local_notification_bg", "id", mContext.getPackageName());

					smallContentView.setImageViewResource(localNotificationBgId, bg_drawable_id);
				}

				notification.contentView = smallContentView;

				// The big view repeats the small view's content, built as a second RemoteViews
				// instance.
				RemoteViews bigContentView = new RemoteViews (getPackageName(), localNotificationLayoutId);
				bigContentView.setImageViewResource(localNotificationIconId, iconId);
				bigContentView.setTextViewText(localNotificationTitleId, title);
				bigContentView.setTextViewText(localNotificationMessageId, message);

				if (bg_drawable_id != 0) {
					int localNotificationBgId = mContext.getResources().getIdentifier("local_notification_bg", "id", mContext.getPackageName());

					bigContentView.setImageViewResource(localNotificationBgId, bg_drawable_id);
				}

				notification.bigContentView = bigContentView;
			}

			NotificationManager manager = (NotificationManager)mContext.getSystemService (Context.NOTIFICATION_SERVICE);
			// Using the current time in milliseconds, cut to its low 32 bits, as the id keeps
			// notifications posted in different milliseconds from replacing one another.
			manager.notify ((int)Calendar.getInstance().getTimeInMillis(), notification);

			return null;
		}

		@Override
		protected void onPostExecute (Void v)
		{
			// This runs on the main thread after the notification is posted, and stopping leads to
			// onDestroy, which releases the wake lock.
			stopSelf();
		}
	}

	/**
	 * Set in handleIntent before the task starts, so PollTask always sees the application context.
	 */
	public static Context mContext;

	@Override
	public IBinder onBind (Intent i)
	{
		return null;
	}

	private void handleIntent (Intent intent)
	{
		Bundle extras = intent.getExtras();

		mContext = getApplicationContext();

		PowerManager powerManager = (PowerManager)getSystemService (POWER_SERVICE);
		// The partial wake lock keeps the CPU running while the notification is built. A later
		// start while it is held takes no second one, so onDestroy releases it.
		if (mWakeLock == null) {
			mWakeLock = powerManager.newWakeLock (PowerManager.PARTIAL_WAKE_LOCK, "LocalNotification");
			mWakeLock.acquire();
		}

		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService (CONNECTIVITY_SERVICE);
		// When background data is off, nothing is posted and no repeat is scheduled.
		if (connectivityManager.getBackgroundDataSetting() == false)
		{
			stopSelf();
		}
		else
		{
			PollTask poll = new PollTask();
			// Absent int extras read as 0 and an absent boolean reads as false, so a missing
			// repeat means no rescheduling.
			poll.execute (extras.getString (EXTRA_TITLE),
						  extras.getString (EXTRA_MESSAGE),
						  extras.getString (EXTRA_SOUND),
						  Integer.toString (extras.getInt (EXTRA_TAG)),
						  Integer.toString (extras.getInt (EXTRA_REPEAT)),
						  Integer.toString (extras.getInt (EXTRA_MIN_HOUR)),
						  Integer.toString (extras.getInt (EXTRA_MAX_HOUR)),
						  Boolean.toString(extras.getBoolean(EXTRA_SCHEDULE_ON_DISMISSAL)),
						  extras.getString (EXTRA_BG),
						  extras.getString (EXTRA_ID_STR));

		}
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		handleIntent (intent);

		// The system does not restart the service if it is killed, so an unfinished notification
		// is lost.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// This releases the lock acquired in handleIntent.
		mWakeLock.release();
	}

	private PowerManager.WakeLock mWakeLock;

	/**
	 * Starts at 0 in each process and grows by one per posted notification.
	 */
	public static int sNextPendingIntendId;
}
