/*
 * Robolectric tests for several small bridges to the engine: AlertBox dialogs, AppLauncher, Play
 * Games activity results, GlBackup with its backup agent, and deep links. Each test calls static
 * entry points, then checks Robolectric shadows and the engine call lines read through
 * assertEngine. The backup test sets RestoringBackupManager's static error to pick the outcome of
 * each restore. The deep link test sets and clears ClawActivityCommon.mActivity to switch between
 * delivering links to the running game and launching it.
 */
package com.norlania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.GameTest;
import com.norlania.backup.GlBackup;
import com.norlania.backup.GlBackupAgent;
import com.norlania.backup.RestoringBackupManager;
import com.norlania.deeplink.DeepLinkActivity;
import com.norlania.deeplink.DeepLinkReceiver;
import com.norlania.gpgs.GpgsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class NorlaniaJobsTest extends GameTest {
	/**
	 * Shows a dialog with a fixed title, message and "Yes" button, plus the given second label,
	 * then returns the newest dialog.
	 */
	private AlertDialog alert(String second, AlertBoxCallback callback) {
		AlertBox.show("Quit?", "Progress is saved.", "Yes", second, callback);
		engine("");
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void alertBox() {
		AlertBoxCallback callback = new AlertBoxCallback();
		AlertDialog dialog = alert("No", callback);
		assertEquals("Quit?", shadowOf(dialog).getTitle());
		assertEquals("Progress is saved.", shadowOf(dialog).getMessage());
		// Without cancel, the dialog can only close through a button, so the callback is always
		// called.
		assertFalse(shadowOf(dialog).isCancelable());
		// Negative first, then positive on a new dialog. The engine lines follow click order, as
		// onButton 1 then onButton 0, each tagged with the same callback.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		alert("No", callback).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEngine("AlertBox", "AlertBox.onButton 1 " + callback, "AlertBox.onButton 0 " + callback);

		// With an empty second label, only the positive button is shown.
		dialog = alert("", callback);
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertNotEquals(android.view.View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void appLauncher() {
		ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
		// A MAIN/LAUNCHER filter gives the package an activity it can be launched through.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

		assertTrue(AppLauncher.isAppInstalled("com.other.game"));
		assertFalse(AppLauncher.isAppInstalled("com.missing.game"));
		// A package that is not installed is refused before anything starts.
		assertFalse(AppLauncher.launchApp("com.missing.game"));
		assertTrue(AppLauncher.launchApp("com.other.game"));
		engine("");
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		// Installed with no launcher activity: nothing starts, and the UI thread goes on.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.other.tool", "com.other.tool.Worker"));
		// Installed but with no launcher activity: the call still returns true, yet no activity is
		// started.
		assertTrue(AppLauncher.launchApp("com.other.tool"));
		engine("");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void playGamesActivityResults() {
		GpgsActivity.initialize();
		// Request code 9001 with RESULT_OK (-1) and null data reaches the native side unchanged.
		shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
		assertEngine("GpgsActivity", "GpgsActivity.nativeOnActivityResult null 9001 -1 null");
	}

	private static ParcelFileDescriptor state(File file, int mode) throws Exception {
		// MODE_CREATE is added so a missing state file is created rather than failing to open.
		return ParcelFileDescriptor.open(file, mode | ParcelFileDescriptor.MODE_CREATE);
	}

	@Test
	public void backupAndRestore() throws Exception {
		GlBackup.Initialize();
		GlBackup.RequestBackup(new byte[] {1, 2, 3});
		// Requesting a backup marks the app's data as changed, so Android will run the agent.
		assertTrue(shadowOf(new BackupManager(activity)).isDataChanged());

		// Android runs the agent: the first backup writes the entity and records the state.
		GlBackupAgent agent = Robolectric.setupBackupAgent(GlBackupAgent.class);
		File old = new File(activity.getCacheDir(), "old"), now = new File(activity.getCacheDir(), "new");
		android.app.backup.BackupDataOutput out = BackupDataOutputFactory.newInstance();
		// Null old state counts as a first backup: the bytes are written as one entity.
		agent.onBackup(null, out, state(now, ParcelFileDescriptor.MODE_WRITE_ONLY));
		assertEquals(1, shadowOf(out).getEntities().size());
		assertArrayEquals(new byte[] {1, 2, 3}, shadowOf(out).getEntities().get(0).data());
		// Unchanged bytes are not written again, but the state is.
		Files.write(old.toPath(), new byte[] {1, 2, 3});
		out = BackupDataOutputFactory.newInstance();
		// The new state file is deleted first, since opening without truncation would keep the old
		// contents; the readback then shows only this call's write.
		now.delete();
		// Old state equal to the current bytes means no entity is written, yet the state is
		// recorded again.
		agent.onBackup(state(old, ParcelFileDescriptor.MODE_READ_ONLY), out, state(now, ParcelFileDescriptor.MODE_WRITE_ONLY));
		assertEquals(0, shadowOf(out).getEntities().size());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(now.toPath()));

		// Restores one "GameBackup" entity holding {4, 5}, with app version 1.
		agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(BackupDataEntity.create("GameBackup", new byte[] {4, 5})).build(),
			1, state(new File(activity.getCacheDir(), "restored"), ParcelFileDescriptor.MODE_WRITE_ONLY));
		RestoringBackupManager.error = 0;
		// With error 0, the request is accepted and the restored bytes reach the engine.
		assertTrue(GlBackup.RequestRestore());
		RestoringBackupManager.error = 1;
		// With error 1, the engine is told null.
		GlBackup.RequestRestore();
		// After Clear, even a successful restore has nothing to report, and no "bkp" file remains
		// in the cache.
		GlBackup.Clear();
		RestoringBackupManager.error = 0;
		GlBackup.RequestRestore();
		assertEngine("GlBackup", "GlBackup.nativeOnRestore 2 [4, 5]", "GlBackup.nativeOnRestore null", "GlBackup.nativeOnRestore null");
		assertFalse(new File(activity.getCacheDir(), "bkp").exists());
	}

	private static void openLink(String link) {
		Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
	}

	@Test
	public void deepLinks() {
		// Before initialize, the link is held: the engine hears nothing yet.
		openLink("clawgame://reward/1");
		assertEngine("DeepLinkReceiver");
		DeepLinkActivity.initialize("clawgame");
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("clawgame://reward/2")).addCategory(Intent.CATEGORY_BROWSABLE);
		Robolectric.buildActivity(DeepLinkActivity.class, browser).create();
		// Once initialized, the held link goes out first and the browsable one second.
		assertEngine("DeepLinkReceiver", "DeepLinkReceiver.nativeOnDeepLink clawgame://reward/1", "DeepLinkReceiver.nativeOnDeepLink clawgame://reward/2");
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		IntentFilter registered = shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
			.filter(receiver -> receiver.getBroadcastReceiver() instanceof DeepLinkReceiver).findFirst().get().getIntentFilter();
		// Links reach the game as a broadcast: the last one sent matches a registered
		// DeepLinkReceiver filter. match returns a negative code on mismatch.
		assertTrue(registered.match(activity.getContentResolver(), sent.get(sent.size() - 1), false, "") >= 0);

		DeepLinkActivity.release();
		// Calls are cleared so the check below sees only lines from this part.
		engine.Engine.calls.clear();
		ClawActivityCommon.mActivity = null;
		openLink("clawgame://reward/3");
		// With no running game activity, the link launches ClawActivity instead of reaching the
		// engine.
		Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.Nornetia.Android.ClawActivity", launch.getComponent().getClassName());
		assertEngine("DeepLinkReceiver");

		ClawActivityCommon.mActivity = activity;
		DeepLinkActivity.initialize("clawgame");
		// Initializing with the activity present delivers the link held since launch.
		assertEngine("DeepLinkReceiver", "DeepLinkReceiver.nativeOnDeepLink clawgame://reward/3");
		DeepLinkActivity.release();
	}

}
