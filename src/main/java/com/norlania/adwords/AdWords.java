/*
 * Forwards a conversion ping, with its id, label, value and repeat flag, to Google's conversion
 * tracking library, using the shared activity as context.
 */
package com.norlania.adwords;

import com.Nornetia.Android.ClawActivityCommon;
import com.google.ads.conversiontracking.GoogleConversionPing;

public class AdWords {

    private static final String TAG="AdWords";
    private static final boolean DEBUG = false;
    
	public static void recordConversionPing(String id, String label, String value, boolean repeatable) {
		GoogleConversionPing.recordConversionPing(ClawActivityCommon.mActivity, id, label, value, repeatable);
	}
}
