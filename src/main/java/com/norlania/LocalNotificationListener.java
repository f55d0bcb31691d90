/*
 * Records, when the activity is created, whether its intent carried the launch-id extra that
 * LocalNotificationService puts on the notification's launch intent. It also keeps that id. init
 * registers one shared listener with ClawActivityCommon and release removes it. The results are
 * read through the static getters and are only ever set here, not cleared.
 */
package com.norlania;

import android.content.Intent;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityCycleListener;

public class LocalNotificationListener implements ClawActivityCycleListener, LocalNotificationIntentExtras {

	private static LocalNotificationListener s_instance = null;
	private static boolean sLaunchFromNotification = false;
	private static String sLaunchNotificationId = null;

	public static void init() {
		// Repeated init calls register nothing twice.
		if (s_instance == null) {
			s_instance = new LocalNotificationListener();
			ClawActivityCommon.AddCycleListener(s_instance);
		}
	}

	public static void release() {
		if (s_instance != null) {
			ClawActivityCommon.RemoveCycleListener(s_instance);
			s_instance = null;
		}
	}

	public static LocalNotificationListener getInstance() {
		return s_instance;
	}

	public static boolean isLaunchFromNotification() {
		return sLaunchFromNotification;
	}

	public static String getLaunchNotificationId() {
		return sLaunchNotificationId;
	}

	@Override
	public void onActivityCreate() {
		Intent intent = ClawActivityCommon.mActivity.getIntent();
		if (intent != null) {
			String uniqueNotificationId = intent.getStringExtra(EXTRA_LAUNCH_ID);
			// A missing extra leaves both values unchanged. An empty id marks a notification
			// launch but keeps the previous id, which is null if none was stored.
			if (uniqueNotificationId != null) {
				sLaunchFromNotification = true;
				if (!uniqueNotificationId.isEmpty()) {
					sLaunchNotificationId = uniqueNotificationId;
				}
			}
		}
	}

	/**
	 * Only creation matters; the other lifecycle callbacks do nothing.
	 */
	@Override
	public void onActivityStart() {}

	@Override
	public void onActivityRestart() {}

	@Override
	public void onActivityResume() {}

	@Override
	public void onActivityPause() {}

	@Override
	public void onActivityStop() {}

	@Override
	public void onActivityDestroy() {}

}
