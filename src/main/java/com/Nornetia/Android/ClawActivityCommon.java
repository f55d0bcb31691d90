/*
 * Static bridge between one ClawActivity and a native layer, holding the activity, layout, asset
 * manager and device state in static fields that every call shares. OnStartup must run first,
 * since nearly every method dereferences mActivity. mLayout must be set before the keyboard
 * methods run, and mAssetManager before FillAndroidFD. Lifecycle and activity-result events fan
 * out to weakly held listeners. The soft keyboard is a hidden EditText whose text and size go to
 * native callbacks, and several calls block until their UI-thread work finishes.
 */
package com.Nornetia.Android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ClawActivityCommon {
	/**
	 * Only USER_LANDSCAPE and USER_PORTRAIT trigger orientation simulation; DEFAULT leaves the
	 * requested orientation alone.
	 */
	public enum Orientation {
		DEFAULT,
		USER_LANDSCAPE,
		USER_PORTRAIT
	};
	
	/**
	 * OnStartup compares this circle against each input device's DPAD_CENTER label to set
	 * mIsOXKeysSwapped.
	 */
	private static final char DEFAULT_O_BUTTON_LABEL = '\u25CB';
	
	public static ClawActivity mActivity;
	public static boolean mPause;
	public static boolean mKbOpen;
	public static File mFilesDir;
	public static String mExternalDir;
	public static boolean mExternalAvailable;
	public static RelativeLayout mLayout;
	public static boolean mGamepadEnabled;
	public static boolean mAccelerometerEnabled;
	public static boolean mSensorFusionEnabled;
	public static InputManager mInputManager;
	public static SensorManager mSensorManager;
	public static ClawInputDevice mGamepad;
	public static boolean mFixedOrientation; // Fixed orientation in Manifest file
	public static AssetManager mAssetManager;
	public static boolean mMoviePlaying;
	public static Account[] mAccounts;
	public static PowerManager.WakeLock mWakeLock;
	/**
	 * Starts true to match the wake lock that OnStartup acquires unconditionally.
	 */
	public static boolean mPreventDimming = true;
	public static boolean mHideStatusBar;
	public static boolean mIsOXKeysSwapped;

	/**
	 * Read by OnStartup and by contentObserver, so set it before OnStartup for it to take effect
	 * at launch.
	 */
	private static Orientation mOrientation = Orientation.DEFAULT;
	public static void SetSimulateUserOrientation(Orientation o) {
		mOrientation = o;
	}

	/**
	 * Listeners are held weakly, so registering does not keep them alive. Adding the same listener
	 * twice adds two entries and dispatches to it twice.
	 */
	public static void AddListener(ClawActivityListener listener) {
		mListeners.add(new WeakReference<ClawActivityListener>(listener));
	}

	/**
	 * Removes every entry whose referent equals the argument, so duplicates all go. Passing null
	 * purges entries whose listener has been collected.
	 */
	public static void RemoveListener(ClawActivityListener listener) {
		Iterator<WeakReference<ClawActivityListener>> it = mListeners.iterator();
		while (it.hasNext()) {
			WeakReference<ClawActivityListener> ref = it.next();
			if (ref.get() == listener) {
				it.remove();
			}
		}
	}

	/**
	 * Cleared references are skipped, not removed. A callback must not add or remove listeners
	 * here, as the for-each iterator would then throw ConcurrentModificationException.
	 */
	public static void DispatchActivityResult(int requestCode, int resultCode, Intent data) {
		for (WeakReference<ClawActivityListener> listenerRef : mListeners) {
			ClawActivityListener listener = listenerRef.get();
			if (listener != null)
				listener.onActivityResult(requestCode, resultCode, data);
		}
	}
	private static ArrayList<WeakReference<ClawActivityListener>> mListeners = new ArrayList<WeakReference<ClawActivityListener>>();
		
	public static void AddCycleListener(ClawActivityCycleListener listener) {
		mCycleListeners.add(new WeakReference<ClawActivityCycleListener>(listener));
	}

	public static void RemoveCycleListener(ClawActivityCycleListener listener) {
		Iterator<WeakReference<ClawActivityCycleListener>> it = mCycleListeners.iterator();
		while (it.hasNext()) {
			WeakReference<ClawActivityCycleListener> ref = it.next();
			if (ref.get() == listener) {
				it.remove();
			}
		}
	}

	/**
	 * Every Dispatch method below walks mCycleListeners in registration order and skips collected
	 * entries. A callback must not add or remove cycle listeners during the walk.
	 */
	public static void DispatchActivityCreate() {
		for (WeakReference<ClawActivityCycleListener> listenerRef : mCycleListeners) {
			ClawActivityCycleListener listener = listenerRef.get();
			if (listener != null)
				listener.onActivityCreate();
		}
	}

	public static void DispatchActivityStart() {
		for (WeakReference<ClawActivityCycleListener> listenerRef : mCycleListeners) {
			ClawActivityCycleListener listener = listenerRef.get();
			if (listener != null)
				listener.onActivityStart();
		}
	}

	public static void DispatchActivityResume() {
		for (WeakReference<ClawActivityCycleListener> listenerRef : mCycleListeners) {
			ClawActivityCycleListener listener = listenerRef.get();
			if (listener != null)
				listener.onActivityResume();
		}
	}
	
	public static void DispatchActivityPause() {
		for (WeakReference<ClawActivityCycleListener> listenerRef : mCycleListeners) {
			ClawActivityCycleListener listener = listenerRef.get();
			if (listener != null)
				listener.onActivityPause();
		}
	}

	public static void DispatchActivityStop() {
		for (WeakReference<ClawActivityCycleListener> listenerRef : mCycleListeners) {
			ClawActivityCycleListener listener = listenerRef.get();
			if (listener != null)
				listener.onActivityStop();
		}
	}

	public static void DispatchActivityRestart() {
		for (WeakReference<ClawActivityCycleListener> listenerRef : mCycleListeners) {
			ClawActivityCycleListener listener = listenerRef.get();
			if (listener != null)
				listener.onActivityRestart();
		}
	}

	public static void DispatchActivityDestroy() {
		for (WeakReference<ClawActivityCycleListener> listenerRef : mCycleListeners) {
			ClawActivityCycleListener listener = listenerRef.get();
			if (listener != null)
				listener.onActivityDestroy();
		}
	}
	
	private static ArrayList<WeakReference<ClawActivityCycleListener>> mCycleListeners = new ArrayList<WeakReference<ClawActivityCycleListener>>();
	
	public static int getPhysicalWidth() {
		return ClawActivity.physicalWidth;
	}
	
	public static int getPhysicalHeight() {
		return ClawActivity.physicalHeight;
	}
	
	/**
	 * Maps the current display rotation to a fixed orientation. In both branches, rotation 180 or
	 * 270 gives the reverse variant, and 0, 90 or anything else gives the plain one. For example,
	 * USER_PORTRAIT at ROTATION_180 yields SCREEN_ORIENTATION_REVERSE_PORTRAIT.
	 */
	private static int getUserScreenOrientation() {
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
		    (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
			switch (rotation) {
				case Surface.ROTATION_0: {
					return mOrientation == Orientation.USER_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				case Surface.ROTATION_90: {
					return mOrientation == Orientation.USER_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				case Surface.ROTATION_180: {
					return mOrientation == Orientation.USER_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				case Surface.ROTATION_270: {
					return mOrientation == Orientation.USER_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				default: {
					return mOrientation == Orientation.USER_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			}
		} else {
			switch (rotation) {
				case Surface.ROTATION_0: {
					return mOrientation == Orientation.USER_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				case Surface.ROTATION_90: {
					return mOrientation == Orientation.USER_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				case Surface.ROTATION_180: {
					return mOrientation == Orientation.USER_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				case Surface.ROTATION_270: {
					return mOrientation == Orientation.USER_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				default: {
					return mOrientation == Orientation.USER_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			}
		}
	}
	
	/**
	 * With auto-rotate on (setting value 1), the sensor variant lets the device flip 180 degrees
	 * within the chosen orientation. Otherwise the activity is locked to whatever
	 * getUserScreenOrientation computes.
	 */
	private static void SimulateUserOrientation() {
		if (Settings.System.getInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			mActivity.setRequestedOrientation(mOrientation == Orientation.USER_PORTRAIT ? 
							  ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			mActivity.setRequestedOrientation(getUserScreenOrientation());
		}
	}
	
	/**
	 * Stores the activity for every other static method and watches the auto-rotate setting so the
	 * simulation is reapplied when it changes. It also reads the accounts when
	 * ClawConfig.mGetAccounts is set, and takes the wake lock.
	 */
	public static void OnStartup(Activity A) {
		mActivity = (ClawActivity)A;
		
		ContentResolver resolver = mActivity.getContentResolver();
		resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, contentObserver);

		// Checked before SimulateUserOrientation, which would otherwise make the requested
		// orientation look fixed.
		mFixedOrientation = mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		
		if (mOrientation != Orientation.DEFAULT) {
			SimulateUserOrientation();
		}
		
		
		// Detect whether the O and X buttons are swapped
		// The keys count as swapped when any device labels DPAD_CENTER with the circle character.
		// The loop stops at the first match, and a null id list means not swapped.
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int i = 0; deviceIds != null && i < deviceIds.length; i++) {
			KeyCharacterMap map = KeyCharacterMap.load(deviceIds[i]);
			if (map != null && DEFAULT_O_BUTTON_LABEL == map.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER)) {
				mIsOXKeysSwapped = true;
				break;
			}
		}

		if (ClawConfig.mGetAccounts) {
			AccountManager accountManager = AccountManager.get(mActivity);
			// Leaves mAccounts null when the config flag is off; the account getters treat null as
			// zero accounts.
			mAccounts = accountManager.getAccountsByType("com.google");
		}
		
		mWakeLock = ((PowerManager)mActivity.getSystemService(Context.POWER_SERVICE)).newWakeLock(
			PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Claw");
		// Without reference counting, one release undoes any number of acquires. This lets
		// EnableWakeLock call acquire repeatedly without stacking holds.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();
		
	}
	
	/**
	 * Returns false only when no activity can handle the VIEW intent; the URL is passed to
	 * Uri.parse unchecked.
	 */
	public static boolean OpenWebBrowser(String url) {
		Log.d("ClawActivityCommon", "OpenWebBrowser " + url);
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(browserIntent);
			return true;
		}
		catch (ActivityNotFoundException e) {
			Log.e("ClawActivityCommon", e.getMessage());
			return false;
		}
	}
	
	/**
	 * Non-null exactly while a keyboard edit box is attached to mLayout; SetKbText and
	 * SetKbEditLayout test it before posting work.
	 */
	private static EditText mEdit;
	private static ViewTreeObserver.OnGlobalLayoutListener mEditListener;
	
	/**
	 * Runs the setup on the UI thread and blocks until it is done. An earlier CloseKb is posted
	 * first, so the UI thread removes the old box before adding the new one.
	 */
	public static void OpenKb(final String text, final int hiddenTextLength, final int inputType, final String hint) {		
		if (mEdit != null) {
			CloseKb();
		}
		
		SynchronizedRunnable r = new SynchronizedRunnable() {
			public void run() {
				// Computes the keyboard height as every root-view pixel outside the visible frame.
				// For example, a root of 1920 with a visible frame from 0 to 1200 gives h = 720,
				// so native code gets (0, 1200, width, 720).
				mEditListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						Rect r = new Rect();
						mActivity.findViewById(android.R.id.content).getWindowVisibleDisplayFrame(r);
						int h = mActivity.findViewById(android.R.id.content).getRootView().getHeight() - (r.bottom - r.top);
						nativeSetVkbRect(0, r.bottom - r.top, r.right - r.left, h);
						mKbOpen = h != 0;
					}
				};
				mLayout.getViewTreeObserver().addOnGlobalLayoutListener(mEditListener);
				// Show native Android edit box to the user
				mEdit = new EditText(mActivity) {
					@Override
					public boolean onKeyPreIme (int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Log.d("ClawActivity", "Back key");
							CloseKb();
							return true;
						}
						return false;
					}
				};
				mLayout.addView(mEdit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The negative top margin keeps the box off-screen until SetKbEditLayout moves it.
				params.setMargins(0, -1000, 0, 0);
				mEdit.setLayoutParams(params);
				mEdit.setLines(1);
				mEdit.setHint(hint);
				mEdit.requestFocus();
				mEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
				// Replaces the default key listener so hardware keys type without
				// auto-capitalisation.
				mEdit.setKeyListener(QwertyKeyListener.getInstance(false, TextKeyListener.Capitalize.NONE));
				mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE || 
							actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
							nativeOnTextNewLine();
							return true;
						}
						return false;
					}
				});
				// Each change sends the whole text to native code with CR and LF removed. If the
				// text ends in LF, only the newline callback fires. For example, "ab\n" triggers
				// nativeOnTextNewLine, and "a\rb" sends "ab".
				mEdit.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						String edit = s.toString();
						String rmLine = edit.replaceAll("\n", "");
						rmLine = rmLine.replaceAll("\r", "");
						
						if (edit.endsWith("\n")) {
							nativeOnTextNewLine();
						}
						else {
							nativeOnText(rmLine);
						}
					}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
				});

				String initialText = text;
				
				// A positive hiddenTextLength caps input and trims the initial text to fit. For
				// example, "abcdef" with 4 becomes "abcd", with the caret placed at 4.
				if (hiddenTextLength > 0) {
					mEdit.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(hiddenTextLength)
					});
					
					if (text.length() > hiddenTextLength) {
						initialText = text.substring(0, hiddenTextLength);
					}
				}
				
				int type = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PHONETIC;
				// Only inputType 2 is recognised, and it switches to a phone keypad; any other
				// value keeps the text type.
				if (inputType == 2) {
					type = InputType.TYPE_CLASS_PHONE;
				}
				mEdit.setInputType(type);
				mEdit.setText(initialText, TextView.BufferType.EDITABLE);
				mEdit.setSelection(initialText.length());
				
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdit, 0);
				
				// Clearing working under this runnable's monitor completes the handshake with the
				// waiting caller. The caller loops on the flag, so a notify that comes before its
				// wait is not lost.
				synchronized(this) {
					working = false;
					notify();
				}
			}
		};
		mActivity.runOnUiThread(r);
		
		// Interrupts are swallowed and the loop keeps waiting, so this returns only once the UI
		// work has finished. When called on the UI thread, runOnUiThread runs r inline and the
		// flag is already false.
		synchronized(r) {
			while (r.working) {
				try {
					r.wait();
				} catch (InterruptedException e) {}
			}
		}
	}
	
	/**
	 * Handshake flag for blocking a caller until a runnable posted to the UI thread completes. It
	 * starts true and is cleared by run while it holds the runnable's monitor.
	 */
	private static abstract class SynchronizedRunnable implements Runnable {
		public boolean working = true;
	}
	
	/**
	 * Decodes the bytes as UTF-8, which every Java runtime supports, so the catch is not expected
	 * to run.
	 */
	public static void OpenKb(byte[] text, int hiddenTextLength, int inputType, String hint) {
		try {
			OpenKb(new String(text, "UTF-8"), hiddenTextLength, inputType, hint);
		} catch (UnsupportedEncodingException e1) {
			Log.d("ClawActivityCommon", "UnsupportedEncodingException" );
			e1.printStackTrace();
		}
	}
	
	/**
	 * Does not block. The runnable is a no-op if no box is open, so repeated calls are harmless.
	 * The vkb rect is reset to zeros so native code sees no keyboard.
	 */
	public static void CloseKb() {
		Runnable r = new Runnable() {
			public void run() {
				if (mEdit != null) {
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
					mLayout.removeView(mEdit);
					// The listener is detached here so a later layout pass cannot report a
					// keyboard rect after the box is gone.
					mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mEditListener);
					mEditListener = null;
					mEdit = null;
					nativeSetVkbRect(0, 0, 0, 0);
					mKbOpen = false;
					UpdateStatusBarVisibility();
				}
			}
		};
		mActivity.runOnUiThread(r);
	}
	
	public static void SetKbText(byte[] text) {
		try {
			SetKbText(new String(text, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			Log.d("ClawActivityCommon", "UnsupportedEncodingException" );
			e1.printStackTrace();
		}
	}
	
	/**
	 * mEdit is checked again on the UI thread because a posted CloseKb may clear it first. The
	 * caret is moved to the end of the new text.
	 */
	public static void SetKbText(final String text) {
		if (mEdit == null) {
			return;
		}
		
		SynchronizedRunnable r = new SynchronizedRunnable() {
			public void run() {
				synchronized(this) {
					if (mEdit != null) {
						mEdit.setText(text, TextView.BufferType.EDITABLE);
						mEdit.setSelection(text.length());
					}
					
					working = false;
					notify();
				}
			}
		};
		
		// Posting while holding r's lock is allowed: the UI thread's run blocks on the monitor
		// until wait releases it. An inline run on the UI thread re-enters the lock.
		synchronized(r) {
			mActivity.runOnUiThread(r);
			
			while (r.working) {
				try {
					r.wait();
				} catch (InterruptedException e) {}
			}
		}
	}
	
	/**
	 * Moves the box from its off-screen spot to margins (x, y) with size w by h. fontSize is in
	 * pixels, and typeFaceName is passed to Typeface.create as a family name.
	 */
	public static void SetKbEditLayout(final int x, final int y, final int w, final int h, final int bgColor, final int fontSize, final int fontColor, final String typeFaceName) {
		if (mEdit == null) {
			return;
		}
		
		SynchronizedRunnable r = new SynchronizedRunnable() {
			public void run() {
				synchronized(this) {
					if (mEdit != null) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(x, y, 0, 0);
						mEdit.setPadding(0, 0, 0, 0);
						mEdit.setWidth(w);
						mEdit.setHeight(h);
						mEdit.setLayoutParams(params);
						mEdit.setBackgroundColor(bgColor);
						mEdit.setTypeface(Typeface.create(typeFaceName, Typeface.NORMAL));
						mEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
						mEdit.setTextColor(fontColor);
					}
					
					working = false;
					notify();
				}
			}
		};
		
		synchronized(r) {
			mActivity.runOnUiThread(r);
			
			while (r.working) {
				try {
					r.wait();
				} catch (InterruptedException e) {}
			}
		}
	}
	
	public static void SetClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	/**
	 * Returns null, not an empty string, when the clipboard holds no text.
	 */
	public static String GetClipboard() {
		ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard.hasText()) {
			return clipboard.getText().toString();
		}
		
		return null;
	}
	
	/**
	 * Vibrates for TimeMs milliseconds; there is no intensity parameter.
	 */
	public static void StartVibra(int TimeMs) {
		Log.d("ClawActivityCommon", "StartVibra time: " + TimeMs + " ms, power: ignored");
		Vibrator v = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(TimeMs);
	}
	
	public static void StopVibra() {
		Log.d("ClawActivityCommon", "StopVibra");
		Vibrator v = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
	}
	
	
	/**
	 * Acts only on a change. Since the flag starts true, PreventDimming(true) at startup does
	 * nothing and PreventDimming(false) releases the lock.
	 */
	public static void PreventDimming(boolean preventDimming) {
		if (preventDimming != mPreventDimming) {
			mPreventDimming = preventDimming;
			EnableWakeLock(preventDimming);
		}
	}
	
	/**
	 * Acquiring requires mPreventDimming, so EnableWakeLock(true) is ignored while dimming is
	 * allowed. Releasing happens whenever b is false.
	 */
	public static void EnableWakeLock(boolean b) {
		if (b && mPreventDimming) {
			mWakeLock.acquire();
		}
		else if (!b) {
			mWakeLock.release();
		}
	}
	
	public static void SetStatusBarVisible(boolean visible) {
		mHideStatusBar = !visible;
		// Both model checks lowercase Build.MODEL and match a substring.
		if (Build.MODEL.toLowerCase().indexOf("kfjwi") != -1 || Build.MODEL.toLowerCase().indexOf("kfjwa") != -1) { // Kindle Fire
			mHideStatusBar = false;
		}
		UpdateStatusBarVisibility();
	}
	
	/**
	 * 1 requests portrait and 2 landscape; any other value leaves the requested orientation
	 * unchanged.
	 */
	public static void SetOrientation(int orientation)
	{
		Log.d("ClawActivityCommon", "SetOrientation " + orientation);
		if (orientation == 1) // PORTRAIT 
		{
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		else if (orientation == 2) // LANDSCAPE
		{	
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * Implemented in the loaded native library. The keyboard callbacks run on the UI thread from
	 * the edit box listeners.
	 */
	private static native void nativeOnText(String text);
	private static native void nativeOnTextNewLine();
	private static native void nativeSetVkbRect(int x, int y, int w, int h);
	private static native void nativeFillAndroidFD(FileDescriptor fd, int offset, int length);

	@SuppressLint("NewApi")
	public static void UpdateStatusBarVisibility() {
		UpdateStatusBarVisibility(mActivity.getWindow().getDecorView());
	}
	
	/**
	 * Treats the LOW_PROFILE flag as the marker for "hidden" and changes the flags only when they
	 * differ from mHideStatusBar. From KitKat on, hiding also sets fullscreen, hides navigation
	 * and uses immersive sticky mode, while older versions only dim.
	 */
	public static void UpdateStatusBarVisibility(final View decorView) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				boolean statusBarHidden = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) == View.SYSTEM_UI_FLAG_LOW_PROFILE;
				if ((!mHideStatusBar) && statusBarHidden) {
					decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
				else if (mHideStatusBar && !statusBarHidden) {
					int newUiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
						newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // Hide status bar
						newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
						newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE; // Hide navigation bar
						newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
						newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
						decorView.setSystemUiVisibility(newUiOptions);
					} else {
						decorView.setSystemUiVisibility(newUiOptions);
					}
				}
			} 
		} );
	}
	
	/**
	 * Looks up only the last path component in the assets, so "/sdcard/data/music.ogg" opens asset
	 * "music.ogg". Offset and length are cast to int before the native call, and the descriptor is
	 * closed only after native code has received it.
	 */
	public static boolean FillAndroidFD(String filename)
	{
		try {
			File f = new File(filename);
			String name = f.getName();
			
			Log.d("ClawActivityCommon", "Checking for: " + filename);
			AssetFileDescriptor	afd = mAssetManager.openFd(name);
			FileDescriptor fd = afd.getFileDescriptor();
				
			if (!fd.valid()) {
				Log.d("ClawActivityCommon", "Invalid descriptor");
				afd.close();
				return false;
			}
			Log.d("ClawActivityCommon", "Descriptor found offset=" + afd.getStartOffset() + " length=" + afd.getLength());
			
			nativeFillAndroidFD(fd, (int)afd.getStartOffset(), (int)afd.getLength());
			afd.close();
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return true;
	}
	
	/**
	 * Launches ClawVideoView for the movie and returns false while a movie is already marked
	 * playing. MovieLocation 0 is a raw resource, 1 the files directory and 2 external storage.
	 */
	public static boolean PlayMovie(String filename, int MovieLocation) {
		Log.d("ClawActivityCommon", "PlayMovie: " + filename);
		
		if (mMoviePlaying) {
			return false;
		}
		
		// Set before launching so a second call made during startup is rejected.
		mMoviePlaying = true;
		String packageName = mActivity.getPackageName();
		switch (MovieLocation) {
			case 0: {
				// Embedded as Android resource
				String res = packageName + ":raw/" + filename;
				// getIdentifier is given the full "package:raw/name" form, so the null type and
				// package arguments are allowed.
				Uri uri = Uri.parse("android.resource://" + packageName + "/" + mActivity.getResources().getIdentifier(res, null, null));
				mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());
				break;
			}
			case 1: {
				// Installed in 'files' folder
				Uri uri = Uri.parse("file:///" + mFilesDir + "/" + filename);
				mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());
				break;
			}
			case 2: {
				// Installed on external storage
				Uri uri = Uri.parse("file:///" + mExternalDir + "/" + filename);
				mActivity.startActivityForResult(new Intent(Intent.ACTION_RUN, uri, mActivity, ClawVideoView.class), ChildActivity.VIDEO_VIEW.ordinal());
				break;
			}
		}
		
		UpdateStatusBarVisibility();
		return true;
	}
	
	/**
	 * The request code is the ordinal, so VIDEO_VIEW is 0; reordering constants changes it for any
	 * activity-result listener that checks it.
	 */
	public enum ChildActivity {
		VIDEO_VIEW
	}
	
	public static boolean IsMoviePlaying() {
		return mMoviePlaying;
	}
	
	public static int GetUserAccountsCount() {
		if (mAccounts != null) {
			return mAccounts.length;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Returns null when accounts were not loaded or accountNum is not below the count.
	 */
	public static String GetUserAccount(int accountNum) {
		if (mAccounts != null && mAccounts.length > accountNum) {
			return mAccounts[accountNum].name;
		}
		return null;
	}
	
	public static boolean IsOXKeysSwapped() {
		return mIsOXKeysSwapped;
	}
	
	public static String GetLanguageCode() {
		return Locale.getDefault().getLanguage();
	}
	
	public static String GetCountryCode() {
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * Returns an empty string when no telephony service is available.
	 */
	public static String GetNetworkCountryCode() {
		TelephonyManager m = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (m != null) {
			return m.getNetworkCountryIso();
		}
		return "";
	}
	
	public static String GetPackageName() {
		return mActivity.getPackageName();
	}
	
	/**
	 * Returns an empty string when there is no telephony service, no subscriber id, or the query
	 * throws.
	 */
	public static String GetIMSI() {
		String ret = "";
		TelephonyManager telManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			// if SIM card is present
			try {
				String imsi = telManager.getSubscriberId();
				if (imsi != null) {
					return imsi;
				}
			}
			catch (Exception e) {
			}
		}
		return ret;
	}
	
	public static String GetDeviceName() {
		return Build.MODEL.toLowerCase();
	}
	
	/**
	 * Takes the second whitespace field of the first /proc/meminfo line and converts kB to bytes.
	 * For example, "MemTotal:  2048000 kB" gives 2048000 * 1024 = 2097152000. On IOException it
	 * falls back to the runtime's heap total.
	 */
	public static long GetTotalMemory() {
		long ret;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String str = reader.readLine().split("\\s+")[1];
			reader.close();
			ret = Long.valueOf(str) * 1024;
		} catch (IOException e) {
			ret = Runtime.getRuntime().totalMemory();
		}
		return ret;
	}
	
	/**
	 * The Handler binds to the looper of the thread that initialises this class. The observer is
	 * registered in OnStartup, and on each auto-rotate setting change it reapplies the simulated
	 * orientation.
	 */
	private static ContentObserver contentObserver =	new ContentObserver(new Handler()) {
														public void onChange(boolean selfChange) {
														if (mOrientation != Orientation.DEFAULT) {
														SimulateUserOrientation();
														}
														}
														};

	
}
