/*
 * Starts the game on Android. The native "claw" library is loaded once, when the class is first
 * used. On creation the activity records the real screen size and fills ClawActivityCommon's
 * static fields with the files directory, the external directory, the asset manager and a root
 * layout, all before OnStartup runs. Each lifecycle callback calls super first, updates the shared
 * pause flag where it applies, then forwards to the matching Dispatch method.
 */
package com.Nornetia.Android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import java.io.File;

/**
 * The game's main activity. It fills the static state in ClawActivityCommon, runs OnStartup and
 * passes every lifecycle event and activity result on to the registered listeners.
 */
public class ClawActivity extends Activity {
	// Real display size in pixels, decorations included.
	public static int physicalWidth;
	public static int physicalHeight;

	static {
		// Runs in the static initializer, so native methods are linked before any callback of this
		// class runs; if the library is missing, UnsatisfiedLinkError stops the class from
		// loading.
		System.loadLibrary("claw");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes the status and navigation bars, so these values can exceed the
		// size the app window gets.
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		physicalWidth = dm.widthPixels;
		physicalHeight = dm.heightPixels;

		ClawActivityCommon.mFilesDir = getFilesDir();
		File external = getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so mExternalDir is
		// null exactly when mExternalAvailable is false.
		ClawActivityCommon.mExternalAvailable = external != null;
		ClawActivityCommon.mExternalDir = external != null ? external.getAbsolutePath() : null;
		ClawActivityCommon.mAssetManager = getAssets();
		ClawActivityCommon.mLayout = new RelativeLayout(this);
		// The layout is made the content view before OnStartup, so it is already on screen when
		// OnStartup and the create listeners run.
		setContentView(ClawActivityCommon.mLayout);

		ClawActivityCommon.OnStartup(this);
		ClawActivityCommon.DispatchActivityCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ClawActivityCommon.DispatchActivityStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ClawActivityCommon.DispatchActivityRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before dispatch, so resume listeners already see the game as
		// running.
		ClawActivityCommon.mPause = false;
		ClawActivityCommon.DispatchActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set before dispatch, so pause listeners already see the paused state.
		ClawActivityCommon.mPause = true;
		ClawActivityCommon.DispatchActivityPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ClawActivityCommon.DispatchActivityStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClawActivityCommon.DispatchActivityDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ClawVideoView has finished, so another movie may play.
		if (requestCode == ClawActivityCommon.ChildActivity.VIDEO_VIEW.ordinal()) {
			ClawActivityCommon.mMoviePlaying = false;
			ClawActivityCommon.UpdateStatusBarVisibility();
		}
		// Every result, including the video's, still reaches the listeners after the movie state
		// is reset.
		ClawActivityCommon.DispatchActivityResult(requestCode, resultCode, data);
	}
}
