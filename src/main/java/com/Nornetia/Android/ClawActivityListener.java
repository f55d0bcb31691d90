package com.Nornetia.Android;

import android.content.Intent;

/**
 * Receives the activity results that ClawActivity hands to ClawActivityCommon.DispatchActivityResult.
 */
public interface ClawActivityListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
