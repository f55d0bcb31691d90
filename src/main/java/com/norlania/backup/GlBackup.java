/*
 * Moves game save bytes between native code and the Android backup service through two files in
 * the app's cache directory. RequestBackup writes the bytes to the backup file and signals
 * BackupManager; the backup agent reads that file later. RequestRestore asks the service to
 * restore; the agent writes the restored bytes to the restore file, and the observer reads them
 * back and passes them, or null, to nativeOnRestore. Initialize must run before either request,
 * because mBackupManager stays null until then. A single static lock guards every read, write and
 * delete of the two files.
 */
package com.norlania.backup;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GlBackup {
  
	private boolean mInitialized;
	private BackupManager mBackupManager;
	private static GlBackup mInstance;
	private static boolean mLog = true;
	private static String mLogTag = "GLBackup";
	private static String BACKUP_FILE = "bkp";
	private static String RESTORE_FILE = "rst";
	/**
	 * This one lock is shared by every caller in the process, including the backup agent, for both
	 * files.
	 */
	private static Object sFileLock = new Object();
	
	private static void Log(String str) {
		if(mLog) {
			Log.d(mLogTag, str);
		}
	}
	
	public GlBackup() {
        mInitialized = false;
        mBackupManager = null;
	}
	
	/**
	 * Builds the BackupManager from mActivity; a repeat call replaces the manager.
	 */
	public static void Initialize() {
		getInstance().mInitialized = true;
		getInstance().mBackupManager = new BackupManager(ClawActivityCommon.mActivity);
		Log("Initialize");
	}
	
	public static void Release() {
		getInstance().mInitialized = false;
		Log("Release");
	}
	
	public static void RequestBackup(byte []serData) {
		getInstance().setBackupData(ClawActivityCommon.mActivity, serData);
		// dataChanged only schedules a backup, and the agent's onBackup reads the file written
		// just above, so the write has to come first.
		getInstance().mBackupManager.dataChanged();
	}
	
	public static boolean RequestRestore() {
		int result = getInstance().mBackupManager.requestRestore(new RestoreObserver() {
			
			@Override
			public void restoreFinished(int error) {
				Log("restoreFinished "+error);
				byte []output = null;
				// Only error 0 reads the restore file. Any other code leaves output null, and
				// native code receives null.
				if(0 == error) {
					output = getInstance().getRestoreData(ClawActivityCommon.mActivity);
					if(null != output) {
						Log("restore has data ");
					}
					else {
						Log("restore has no data ");
					}
				}
				nativeOnRestore(output);
			}
			
			@Override
			public void onUpdate(int nowBeingRestored, String currentPackage) {
				Log("restoreUpdate: "+currentPackage);
				
			}
			
			@Override
			public void restoreStarting(int numPackages) {
				Log("restoreStarting: "+numPackages);
			}
		});
		// Returns true only when requestRestore returns 0; the restored data arrives later through
		// restoreFinished.
		return 0 == result;
	}
    
    /**
     * After this, getBackupData and getRestoreData return null until new bytes are written.
     */
    public static void Clear() {
    	synchronized (sFileLock) {
    		File inputFile = new File(prepFileName(RESTORE_FILE, ClawActivityCommon.mActivity));
    		File outputFile = new File(prepFileName(BACKUP_FILE, ClawActivityCommon.mActivity));
    		inputFile.delete();
    		outputFile.delete();
    	}
    }
    
	public static GlBackup getInstance() {
		if(mInstance == null) {
			mInstance = new GlBackup();
		}
		return mInstance;
	}
	
	private static String prepFileName(String fname, Context mycontext) {
		// For example, bkp becomes the absolute cache directory path followed by /bkp.
		return mycontext.getCacheDir().getAbsolutePath()+"/"+fname;
	}
	
	private static byte []getFileData(String name, Context mycontext) {
		Log("getFileData");
		synchronized (sFileLock) {
			byte[] dataBytes = null;
		    FileInputStream fis = null;
			long fsize = 0;
		    String fullName = prepFileName(name,mycontext);
		    try {
		    	File f = new File(fullName);
		    	fis = new FileInputStream(f);
		    	// A zero-length file gives null, the same result as a missing file.
		    	fsize = (int)f.length();
		    	if(fsize > 0) {
		    		dataBytes = new byte[(int)fsize];
		    		fis.read(dataBytes,0,(int)fsize);
		    		fis.close();
		    	}
		    	else {
		    		fis.close();
		    		fis = null;
		    		dataBytes = null;
		    	}
		    }
		    catch (FileNotFoundException e) {
		    	// A missing file is only logged, and the method returns null.
		    	Log("file not found "+e.toString());
		    	fis = null;
		    	if(null != dataBytes) {
		    		dataBytes = null;
		    	}
		    }
		    catch (IOException e) {
		    	Log("ioexception "+e.toString());
		    	fis = null;
		    	if(null != dataBytes) {
		    		dataBytes = null;
		    	}
		    }
		    return dataBytes;
		}
	}
	
	private static void setFileData(String name, Context mycontext, byte[] data) {
		Log("setFileData");
		synchronized (sFileLock) {
		    FileOutputStream fos = null;
		    String fullName = prepFileName(name,mycontext);
		    try {
		      // Each write replaces the whole previous file. Failures are only logged, so the
		      // caller gets no error.
		      fos = new FileOutputStream(fullName);
		      fos.write(data, 0, data.length);
		      fos.close();
		    }
		    catch (FileNotFoundException e) {
		      Log("file not found "+e.toString());
		    }
		    catch (IOException e) {
		      Log("ioexception "+e.toString());
		      try { fos.close(); } catch (IOException closeError) { }
		    }
		}
	}
	
	public byte []getBackupData(Context context) {
		Log("getBackupData");
		return getFileData(BACKUP_FILE, context);
	}
	
	public void setBackupData(Context context,byte []serData) {
		Log("setBackupData");
		setFileData(BACKUP_FILE, context, serData);
	}
	
	public byte []getRestoreData(Context context) {
		Log("getRestoreData");
		return getFileData(RESTORE_FILE, context);
	}
	
	public void setRestoreData(Context context,byte []serData) {
		Log("setRestoreData");
		setFileData(RESTORE_FILE, context, serData);
	}
    private static native void nativeOnRestore(byte []data);
}
