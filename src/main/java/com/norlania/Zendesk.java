/*
 * Collects support-ticket settings (tags, checksum, app version, user id and labels) in static
 * fields. show pushes them into ZendeskDialog with the given uid, then creates and shows the
 * dialog on the UI thread of ClawActivityCommon.mActivity. The setters can be called in any order
 * before show. Tags are cleared after each show, while the other values persist. Send results and
 * closing are exchanged with native code through the declared native methods.
 */
package com.norlania;

import android.app.Activity;
import android.app.AlertDialog;

import com.Nornetia.Android.ClawActivityCommon;
import com.zendesk.ZendeskDialog;

public class Zendesk {


	/**
	 * Space-separated list built by addTag. From "", addTag("x") gives " x"; setTags("a") followed
	 * by addTag("b") gives "a b".
	 */
	private static String tags = "";
	private static String packChecksum = "";
	private static String appVersion = "";			
	private static String userId = "";
	
    private static String titleLabel = "";
    private static String emailLabel = "";
    private static String subjectLabel = "";
    private static String descLabel = "";
    private static String cancelLabel = "";
    private static String sendLabel = "";
    private static String fillLabel = "";
    private static String failLabel = "";
    private static String successLabel = "";
    
    /**
     * Holds the most recently created dialog, assigned on the UI thread.
     */
    private static AlertDialog dialog;
    

	public static void show(String uid){


		final Activity activity = ClawActivityCommon.mActivity;	
		ZendeskDialog.setTags(tags);
		ZendeskDialog.setPackChecksum(packChecksum);
		ZendeskDialog.setAppVersion(appVersion);			
		ZendeskDialog.setUserId(userId);
		ZendeskDialog.setLocalizationData(titleLabel, emailLabel, subjectLabel, descLabel, cancelLabel, sendLabel, fillLabel, failLabel,successLabel);
		ZendeskDialog.setCredentials(uid);
	

		
	    activity.runOnUiThread(new Runnable() {

			public void run() {		

				dialog = ZendeskDialog.Builder(activity).create();
				dialog.show();
		
			}        	
	    });		
	    
	    // ZendeskDialog already received the tags above, so clearing them here, before the
	    // Runnable may run, affects only later shows.
	    tags = "";
	}
	
	public static void addTag(String tag)
	{
		tags = tags + " " + tag;
	}
	public static void setTags(String newTags) {		
		tags = newTags;		
	}
	
	public static void addPackChecksum(String checksum) {
		packChecksum = checksum;		
	}
	

	public static void addAppVersion(String version) {
		appVersion = version;		
	}
	
	public static void addUserId(String id) {
		userId = id;		
	}
	
	public static void addLocalizationData(String title,String email, String subject, String desc, String cancel, 
			String send, String fill, String fail, String success) {
		
		titleLabel = title;
		emailLabel = email;
		subjectLabel = subject;
		descLabel = desc;
		cancelLabel = cancel;
		sendLabel = send;
		fillLabel = fill;
		failLabel = fail;
		successLabel = success;
		
		// Labels are also pushed at once, so a dialog built before the next show already uses
		// them.
		ZendeskDialog.setLocalizationData(titleLabel, emailLabel, subjectLabel, descLabel, cancelLabel, sendLabel, fillLabel, failLabel,successLabel);
		
	}


	public static void SetInitialSubject(String subject) {
		ZendeskDialog.SetInitialSubject(subject);
	}


	public static void SetInitialDescription(String description) {		
		ZendeskDialog.SetInitialDescription(description);
	}
	

	public static native void notifyMessageSendFailed();

	public static native void notifyMessageSent();

	public static native void notifyZendeskClosed();

	public static native String getHardwareKey();
	
}
