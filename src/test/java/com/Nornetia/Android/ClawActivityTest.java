/*
 * Robolectric tests that drive ClawActivity and the static helpers in ClawActivityCommon, then
 * check Android state through shadows and the calls recorded by engine.Engine. Each test starts
 * from the activity GameTest builds, but ClawActivityCommon keeps its state in static fields, so
 * tests that change it put it back. The helper engine(prefix) first runs work posted to the main
 * looper, so many calls are followed by engine("") just to let posted UI changes happen before
 * assertions.
 */
package com.Nornetia.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClawActivityTest extends GameTest {
	/**
	 * Records each callback as a word in arrival order, so a whole sequence can be compared as one
	 * string.
	 */
	static class Events implements ClawActivityCycleListener, ClawActivityListener {
		final List<String> seen = new ArrayList<String>();
		public void onActivityCreate() { seen.add("create"); }
		public void onActivityStart() { seen.add("start"); }
		public void onActivityRestart() { seen.add("restart"); }
		public void onActivityResume() { seen.add("resume"); }
		public void onActivityPause() { seen.add("pause"); }
		public void onActivityStop() { seen.add("stop"); }
		public void onActivityDestroy() { seen.add("destroy"); }
		public void onActivityResult(int request, int result, Intent data) { seen.add("result " + request + " " + result); }
	}

	@Test
	public void start() {
		Events events = new Events();
		ClawActivityCommon.AddCycleListener(events);
		ClawActivityCommon.AddListener(events);
		// A second activity, built after the listeners were added, so its setup delivers create,
		// start and resume to them and becomes ClawActivityCommon.mActivity.
		ClawActivity game = Robolectric.buildActivity(ClawActivity.class).setup().get();
		// Request code 7 has no meaning here; Activity.RESULT_OK is -1, which is why the expected
		// entry reads "result 7 -1".
		shadowOf(game).callOnActivityResult(7, Activity.RESULT_OK, null);
		// Diagnostic output only; nothing here is asserted.
		System.out.println("ClawActivity started: display " + ClawActivityCommon.getPhysicalWidth() + "x" + ClawActivityCommon.getPhysicalHeight()
			+ ", files " + ClawActivityCommon.mFilesDir + ", wake lock held " + ClawActivityCommon.mWakeLock.isHeld()
			+ ", listeners heard " + events.seen);

		assertSame(game, ClawActivityCommon.mActivity);
		assertSame(game.getAssets(), ClawActivityCommon.mAssetManager);
		assertTrue(ClawActivityCommon.mLayout.isAttachedToWindow());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(ClawActivityCommon.getPhysicalWidth() > 0 && ClawActivityCommon.getPhysicalHeight() > 0);
		assertFalse(ClawActivityCommon.IsOXKeysSwapped());
		assertEquals("[create, start, resume, result 7 -1]", events.seen.toString());

		// A removed listener hears nothing more.
		ClawActivityCommon.RemoveCycleListener(events);
		ClawActivityCommon.RemoveListener(events);
		// After removal, neither this result nor a third activity's full lifecycle adds entries,
		// so the count stays at the four from before.
		shadowOf(game).callOnActivityResult(7, Activity.RESULT_OK, null);
		Robolectric.buildActivity(ClawActivity.class).setup().pause().stop().destroy();
		assertEquals(4, events.seen.size());
	}

	@Test
	public void lifecycleReachesCycleListeners() {
		Events events = new Events();
		ClawActivityCommon.AddCycleListener(events);
		// controller's activity is already resumed, so pause comes first; restart is followed by
		// an implicit start, which is why start appears in the expected list.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		ClawActivityCommon.RemoveCycleListener(events);
		assertEquals("[pause, stop, restart, start, resume, pause, stop, destroy]", events.seen.toString());
	}

	@Test
	public void startupReadsAccountsAndSimulatesOrientation() {
		// The account and the auto-rotate setting are put in place before the activity is built,
		// because startup reads both.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		// A simulated user portrait with auto-rotate on gives SCREEN_ORIENTATION_SENSOR_PORTRAIT,
		// checked just below.
		ClawActivityCommon.SetSimulateUserOrientation(ClawActivityCommon.Orientation.USER_PORTRAIT);
		try {
			ClawActivity game = Robolectric.buildActivity(ClawActivity.class).setup().get();
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());
			assertEquals(1, ClawActivityCommon.GetUserAccountsCount());
			assertEquals("player@example.com", ClawActivityCommon.GetUserAccount(0));
			assertNull(ClawActivityCommon.GetUserAccount(1));

			// Auto-rotate turned off: the observer locks to the current rotation.
			Settings.System.putInt(game.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			game.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
			// The content observer's change is delivered through the main looper, and engine("")
			// runs it before the orientation is read.
			engine("");
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		} finally {
			// Static state is restored even on failure; with mAccounts null, the count reads 0 and
			// index 0 reads null afterwards.
			ClawActivityCommon.SetSimulateUserOrientation(ClawActivityCommon.Orientation.DEFAULT);
			ClawActivityCommon.mAccounts = null;
		}
		assertEquals(0, ClawActivityCommon.GetUserAccountsCount());
		assertNull(ClawActivityCommon.GetUserAccount(0));
	}

	@Test
	public void openWebBrowser() {
		// checkActivities(true) makes starting an activity with no resolver fail, so
		// OpenWebBrowser is expected to return false.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(ClawActivityCommon.OpenWebBrowser("https://game.example/news"));

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/news"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Once a browser resolves the same ACTION_VIEW intent, the call succeeds and the started
		// intent carries the URL unchanged.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
		assertTrue(ClawActivityCommon.OpenWebBrowser("https://game.example/news"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://game.example/news", started.getDataString());
	}

	@Test
	public void keyboardTextEntry() {
		// With a maximum length of 4, "abcdef" is cut to "abcd"; the last argument becomes the
		// hint.
		ClawActivityCommon.OpenKb("abcdef", 4, 0, "name");
		EditText edit = (EditText) ClawActivityCommon.mLayout.getChildAt(0);
		assertEquals("abcd", edit.getText().toString());
		assertEquals("name", edit.getHint().toString());

		// Deleting characters 2 and 3 leaves "ab" and appending "c\r" gives "abc"; the expected
		// list below shows the carriage return as nativeOnTextNewLine rather than text.
		edit.getText().delete(2, 4);
		edit.append("c\r");
		edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		ClawActivityCommon.SetKbText("xy".getBytes());
		// A global layout makes the activity report the keyboard's rectangle; the pattern only
		// checks for four integers with the first being 0.
		ClawActivityCommon.mLayout.getViewTreeObserver().dispatchOnGlobalLayout();
		List<String> rect = engine("ClawActivityCommon.nativeSetVkbRect");
		assertTrue(rect.get(rect.size() - 1).matches("ClawActivityCommon.nativeSetVkbRect 0 \\d+ \\d+ \\d+"));
		assertEquals("[ClawActivityCommon.nativeOnText , ClawActivityCommon.nativeOnText abcd, ClawActivityCommon.nativeOnText ab, ClawActivityCommon.nativeOnText abc, "
			+ "ClawActivityCommon.nativeOnTextNewLine, ClawActivityCommon.nativeOnText xy]", engine("ClawActivityCommon.nativeOnText").toString());

		// The test checks the first two arguments as the left and top margins and the sixth as the
		// text size.
		ClawActivityCommon.SetKbEditLayout(10, 20, 300, 40, 0xff000000, 18, 0xffffffff, "sans-serif");
		android.widget.RelativeLayout.LayoutParams at = (android.widget.RelativeLayout.LayoutParams) edit.getLayoutParams();
		assertEquals(10, at.leftMargin);
		assertEquals(20, at.topMargin);
		assertEquals(18f, edit.getTextSize(), 0f);
		// Closing reports an all-zero rectangle, removes the edit field from mLayout and clears
		// mKbOpen.
		ClawActivityCommon.CloseKb();
		rect = engine("ClawActivityCommon.nativeSetVkbRect");
		assertEquals("ClawActivityCommon.nativeSetVkbRect 0 0 0 0", rect.get(rect.size() - 1));
		assertEquals(0, ClawActivityCommon.mLayout.getChildCount());
		assertFalse(ClawActivityCommon.mKbOpen);

		// The UTF-8 form, no length limit, the other input type.
		ClawActivityCommon.OpenKb("héé".getBytes(java.nio.charset.StandardCharsets.UTF_8), 0, 2, "");
		edit = (EditText) ClawActivityCommon.mLayout.getChildAt(0);
		assertEquals("héé", edit.getText().toString());
		// The third OpenKb argument changes the input type; 0x3 is compared as it stands.
		assertEquals(0x3, edit.getInputType());
		ClawActivityCommon.CloseKb();
		// Drains posted work so nothing from this test reaches the next one.
		engine("");
	}

	@Test
	public void clipboard() {
		assertNull(ClawActivityCommon.GetClipboard());
		ClawActivityCommon.SetClipboard("code 1234");
		assertEquals("code 1234", ClawActivityCommon.GetClipboard());
	}

	@Test
	public void vibration() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		ClawActivityCommon.StartVibra(250);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
		ClawActivityCommon.StopVibra();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void dimmingAndWakeLock() {
		// Once dimming is allowed, the lock is released, and EnableWakeLock(true) does not take it
		// again until PreventDimming(true).
		ClawActivityCommon.PreventDimming(false);
		assertFalse(ClawActivityCommon.mWakeLock.isHeld());
		// While dimming is allowed the lock is not taken again.
		ClawActivityCommon.EnableWakeLock(true);
		assertFalse(ClawActivityCommon.mWakeLock.isHeld());
		ClawActivityCommon.PreventDimming(true);
		assertTrue(ClawActivityCommon.mWakeLock.isHeld());
		// EnableWakeLock(false) releases the lock even while dimming is prevented, and enabling it
		// again takes it back.
		ClawActivityCommon.EnableWakeLock(false);
		assertFalse(ClawActivityCommon.mWakeLock.isHeld());
		ClawActivityCommon.EnableWakeLock(true);
		assertTrue(ClawActivityCommon.mWakeLock.isHeld());
	}

	@Test
	public void statusBar() {
		View decor = activity.getWindow().getDecorView();
		// The change is posted to the UI thread, so engine("") runs it first; the mask compares
		// only the three hiding flags.
		ClawActivityCommon.SetStatusBarVisible(false);
		engine("");
		int hidden = decor.getSystemUiVisibility();
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
			hidden & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
		ClawActivityCommon.SetStatusBarVisible(true);
		engine("");
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
	}

	@Test
	public void orientation() {
		ClawActivityCommon.SetOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Both 1 and 3 give portrait, and 2 gives landscape.
		ClawActivityCommon.SetOrientation(3);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		ClawActivityCommon.SetOrientation(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void fillAndroidFD() {
		// A file that opens reports exactly one nativeFillAndroidFD call whose text must match the
		// pattern; a file that is missing returns false.
		assertTrue(ClawActivityCommon.FillAndroidFD("/any/dir/data.dat"));
		List<String> fd = engine("ClawActivityCommon.nativeFillAndroidFD");
		assertEquals(1, fd.size());
		assertTrue(fd.get(0), fd.get(0).matches("ClawActivityCommon.nativeFillAndroidFD fd=\\d+ \\d+ 86"));
		assertFalse(ClawActivityCommon.FillAndroidFD("/any/dir/missing.dat"));
	}

	@Test
	public void playMovie() {
		ShadowActivity game = shadowOf(activity);
		assertTrue(ClawActivityCommon.PlayMovie("intro.mp4", 1));
		assertTrue(ClawActivityCommon.IsMoviePlaying());
		// A second movie is refused while the first counts as playing.
		assertFalse(ClawActivityCommon.PlayMovie("other.mp4", 2));
		ShadowActivity.IntentForResult movie = game.getNextStartedActivityForResult();
		assertEquals(ClawActivityCommon.ChildActivity.VIDEO_VIEW.ordinal(), movie.requestCode);
		assertEquals(Intent.ACTION_RUN, movie.intent.getAction());
		assertEquals(ClawVideoView.class.getName(), movie.intent.getComponent().getClassName());
		assertEquals("file:///" + activity.getFilesDir() + "/intro.mp4", movie.intent.getDataString());

		// ClawVideoView plays it and finishes on completion; its result frees the player.
		ClawVideoView view = Robolectric.buildActivity(ClawVideoView.class, movie.intent).setup().get();
		ViewGroup content = view.findViewById(android.R.id.content);
		VideoView video = (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(movie.intent.getDataString(), shadowOf(video).getVideoURIString());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(view.isFinishing());
		// Only the result reaching the game clears the playing flag; the player finishing alone
		// does not.
		game.receiveResult(movie.intent, Activity.RESULT_CANCELED, null);
		assertFalse(ClawActivityCommon.IsMoviePlaying());

		// With 0 the movie becomes an android.resource URI, and with 2 it is read from
		// mExternalDir; each result is delivered so the next PlayMovie is allowed.
		assertTrue(ClawActivityCommon.PlayMovie("intro", 0));
		movie = game.getNextStartedActivityForResult();
		assertEquals("android.resource://com.Nornetia.Android/0", movie.intent.getDataString());
		game.receiveResult(movie.intent, Activity.RESULT_CANCELED, null);
		assertTrue(ClawActivityCommon.PlayMovie("intro.mp4", 2));
		movie = game.getNextStartedActivityForResult();
		assertEquals("file:///" + ClawActivityCommon.mExternalDir + "/intro.mp4", movie.intent.getDataString());
		game.receiveResult(movie.intent, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void deviceInfo() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// With no subscriber id set, GetIMSI gives an empty string rather than null.
		assertEquals("", ClawActivityCommon.GetIMSI());
		shadowOf(phone).setNetworkCountryIso("fr");
		shadowOf(phone).setSubscriberId("208011234567890");
		assertEquals("fr", ClawActivityCommon.GetNetworkCountryCode());
		assertEquals("208011234567890", ClawActivityCommon.GetIMSI());
		assertEquals(Locale.getDefault().getLanguage(), ClawActivityCommon.GetLanguageCode());
		assertEquals(Locale.getDefault().getCountry(), ClawActivityCommon.GetCountryCode());
		assertEquals("com.Nornetia.Android", ClawActivityCommon.GetPackageName());
		// The device name is Build.MODEL in lower case.
		assertEquals(android.os.Build.MODEL.toLowerCase(), ClawActivityCommon.GetDeviceName());
		assertTrue(ClawActivityCommon.GetTotalMemory() > 0);
	}
}
