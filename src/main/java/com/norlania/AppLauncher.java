/*
 * Checks through the package manager whether another app is installed. If it is, launchApp posts a
 * start of that app's launch intent to the UI thread of ClawActivityCommon.mActivity.
 */
package com.norlania;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.Nornetia.Android.ClawActivityCommon;

public class AppLauncher {

	private final static boolean DEBUG = false;
	private static final String TAG = "AppLauncher";

	public static boolean isAppInstalled(final String pkgName) {

		PackageManager pm = ClawActivityCommon.mActivity.getPackageManager();
		try {
			// Only whether this throws matters; the returned info is discarded.
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return true;
	}

	public static boolean launchApp(final String pkgName) {
		if (!isAppInstalled(pkgName)) {
			return false;
		}

		final PackageManager pm = ClawActivityCommon.mActivity.getPackageManager();

		final Runnable launchTask = new Runnable() {
			@Override
			public void run() {
				Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
				// null for a package with no launcher activity: nothing is started.
				if (launchIntent != null)
					ClawActivityCommon.mActivity.startActivity(launchIntent);
			}
		};

		ClawActivityCommon.mActivity.runOnUiThread(launchTask);

		// True means the launch was posted, not that an activity started, since the launch intent
		// may turn out to be null.
		return true;
	}
}
