package com.norlania;

import android.app.Activity;
import android.app.AlertDialog;

import com.Nornetia.Android.ClawActivityCommon;
import com.zendesk.ZendeskDialog;

/**
 * Holds settings in static fields and pushes them to ZendeskDialog every time show runs.
 */
public class Zendesk {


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
    
    private static AlertDialog dialog;
    

	/**
	 * Every stored value is applied before the dialog is posted to the UI thread. uid goes to
	 * setCredentials rather than setUserId.
	 */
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
	    
	    // Tags are cleared once they have been handed to setTags, so each show starts with none.
	    // All other fields persist between calls.
	    tags = "";
	}
	
	public static void addTag(String tag)
	{
		// A space goes in front of each tag, so calling addTag("a") then addTag("b") on empty tags
		// gives " a b".
		tags = tags + " " + tag;
	}
	/**
	 * Replaces all tags gathered so far, including any from addTag.
	 */
	public static void setTags(String stringParam) {		
		tags = stringParam;		
	}
	
	public static void addPackChecksum(String stringParam) {
		packChecksum = stringParam;		
	}
	

	public static void addAppVersion(String stringParam) {
		appVersion = stringParam;		
	}
	
	public static void addUserId(String stringParam) {
		userId = stringParam;		
	}
	
	public static void addLocalizationData(String stringParam1,String stringParam2, String stringParam3, String stringParam4, String stringParam5, 
			String stringParam6, String stringParam7, String stringParam8, String stringParam9) {
		
		titleLabel = stringParam1;
		emailLabel = stringParam2;
		subjectLabel = stringParam3;
		descLabel = stringParam4;
		cancelLabel = stringParam5;
		sendLabel = stringParam6;
		fillLabel = stringParam7;
		failLabel = stringParam8;
		successLabel = stringParam9;
		
		// Applied at once as well as again on every show.
		ZendeskDialog.setLocalizationData(titleLabel, emailLabel, subjectLabel, descLabel, cancelLabel, sendLabel, fillLabel, failLabel,successLabel);
		
	}


	public static void SetInitialSubject(String stringParam) {
		ZendeskDialog.SetInitialSubject(stringParam);
	}


	public static void SetInitialDescription(String stringParam) {		
		ZendeskDialog.SetInitialDescription(stringParam);
	}
	

	public static native void notifyMessageSendFailed();

	public static native void notifyMessageSent();

	public static native void notifyZendeskClosed();

	public static native String getHardwareKey();
	
}
