package com.norlania.backup;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBackupManager;

/**
 * SDK 35 no longer lets an app ask for its restore (the call returns -1); this shadow answers as the
 * older devices the game targets do: the request is accepted and the observer hears it finish
 * with the error a test sets.
 */
@Implements(BackupManager.class)
public class RestoringBackupManager extends ShadowBackupManager {
	public static int error;

	@Implementation
	protected int requestRestore(RestoreObserver observer) {
		observer.restoreStarting(1);
		observer.restoreFinished(error);
		return 0;
	}
}
