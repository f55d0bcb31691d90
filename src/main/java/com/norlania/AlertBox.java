/*
 * Shows a non-cancelable alert with one or two buttons on the UI thread of
 * ClawActivityCommon.mActivity. It reports the pressed button's index (0 or 1) to native code
 * through onButton, together with the caller's callback. show only posts a Runnable, so it returns
 * before the dialog appears and may be called from any thread.
 */
package com.norlania;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.Nornetia.Android.ClawActivityCommon;

public class AlertBox
{
	public static void show(final String title, final String message, final String buttonStr0, final String buttonStr1, final AlertBoxCallback callback)
	{
		final Runnable showDialog = new Runnable()
		{
		          public void run()
		          {
		        	  AlertDialog.Builder dialog;
		        	  // THEME_DEVICE_DEFAULT_DARK exists from API 14 (Ice Cream Sandwich) on, so
		        	  // older devices use the builder without a theme.
		        	  if (Integer.parseInt (Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		        	  {
		        		  dialog = new AlertDialog.Builder(ClawActivityCommon.mActivity);		        		  
	        		  }
		        	  else
		        	  {
			        	  dialog = new AlertDialog.Builder(ClawActivityCommon.mActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		        	  }
		              	  
		        	  dialog.setTitle(title);
		        	  dialog.setMessage(message);
		        	  // Back presses and outside touches cannot dismiss the dialog, so it closes
		        	  // only through a button that calls onButton.
		        	  dialog.setCancelable(false);
		        	  
				      dialog.setPositiveButton (buttonStr0, new DialogInterface.OnClickListener()
				      {
				          public void onClick(DialogInterface dialog, int id)
				          {
			        		  onButton (0, callback);
				          }
				      });
				      
				      // An empty second label gives a one-button dialog. A null label throws here
				      // on the UI thread.
				      if (buttonStr1.length() > 0)
				      {
					      dialog.setNegativeButton (buttonStr1, new DialogInterface.OnClickListener()
					      {
					          public void onClick(DialogInterface dialog, int id)
					          {
				        		  onButton (1, callback);
					          }
					      });					      
				      }
				      
				      AlertDialog alert = dialog.create();
				      alert.show();				      
		          }
		};
		
		ClawActivityCommon.mActivity.runOnUiThread(showDialog);		
	}

	private static native void onButton (int buttonIndex, AlertBoxCallback callback);
}
