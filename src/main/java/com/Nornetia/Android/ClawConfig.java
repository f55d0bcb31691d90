package com.Nornetia.Android;

/**
 * Build-time switches of the game.
 */
public class ClawConfig {
	// OnStartup reads the Google accounts only when this is set.
	public static boolean mGetAccounts = true;
}
