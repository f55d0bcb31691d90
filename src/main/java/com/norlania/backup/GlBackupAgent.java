/*
 * Backup agent called by the Android backup service; it moves one keyed entity between the service
 * and GlBackup's cache files. onBackup compares the backup file with the bytes saved in oldState
 * and sends it under BACKUP_TAG only when they differ. onRestore writes any BACKUP_TAG entity to
 * the restore file, where GlBackup's restore observer reads it. Both methods copy the current
 * bytes into newState, giving the next onBackup something to compare against.
 */
package com.norlania.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class GlBackupAgent extends BackupAgent {
	static final String BACKUP_TAG = "GameBackup";
	private static boolean mLog = false;
	private static String mLogTag = "GLBackupAgent";
	
	private static void Log(String str) {
		if(mLog) {
			Log.d(mLogTag, str);
		}
	}
	/**
	 * Restores game state from the backup entry stored under BACKUP_TAG.
	 */
  @Override
  public void onRestore(BackupDataInput input, int appVersionCode,
      ParcelFileDescriptor newState) throws IOException {
    Log("onRestore");
    byte []dataBuf = null;
    // Entities under other keys are skipped without reading their data.
    while (input.readNextHeader()) {
      String key = input.getKey();
      int dataSize = input.getDataSize();
      Log("got header: "+key);
      if(key.equals(BACKUP_TAG)) {
    	Log("got backup");
        // okay, let's restore this
        dataBuf = new byte[dataSize];
        input.readEntityData(dataBuf, 0, dataSize);
        // Each matching entity overwrites the restore file, so the last one read is what remains.
        GlBackup.getInstance().setRestoreData(this,dataBuf);
      }
    }
    // When no BACKUP_TAG entity arrives, newState is left empty, and the next onBackup finds no
    // old data.
    if(null != dataBuf) {
	    FileOutputStream outputStream = new FileOutputStream(newState.getFileDescriptor());
	    outputStream.write(dataBuf,0,dataBuf.length);
    }
  }
  /*
   * Writes backup data to 'dataOutput' when it differs from 'oldState', and records it in 'newState'.
   */
  @Override
  public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput dataOutput,
      ParcelFileDescriptor newState) throws IOException {
    Log("onBackup");
    byte []serData = GlBackup.getInstance().getBackupData(this);
    Log("onBackup2");
    byte []newData = null;
    byte []oldData = null;
    long fsize = 0;
    
    // A null or empty oldState leaves oldData null.
    if(null != oldState) {
		FileInputStream inputStream = new FileInputStream(oldState.getFileDescriptor());
		fsize = (int)oldState.getStatSize();
		if(fsize > 0) {
			oldData = new byte[(int)fsize];
			inputStream.read(oldData,0,oldData.length);
		}
    }
    if(null != serData) {
    	// Arrays.equals counts null oldData as different from non-null serData, so the first
    	// backup always sends the entity.
    	if(!Arrays.equals(oldData, serData)) {
	    	dataOutput.writeEntityHeader(BACKUP_TAG, serData.length);
	    	dataOutput.writeEntityData(serData, serData.length);
		    Log("write backup "+serData.length+" "+BACKUP_TAG);
    	}
    	newData = serData;
    }

    // A missing or empty backup file writes nothing to newState.
    if(null != newData) {
	    FileOutputStream outputStream = new FileOutputStream(newState.getFileDescriptor());
	    outputStream.write(newData,0,newData.length);
    }
  }
}
