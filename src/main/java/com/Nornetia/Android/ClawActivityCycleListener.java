package com.Nornetia.Android;

/**
 * Receives ClawActivity's lifecycle events through ClawActivityCommon's Dispatch methods.
 */
public interface ClawActivityCycleListener {
	public void onActivityCreate();
	public void onActivityStart();
	public void onActivityRestart();
	public void onActivityResume();
	public void onActivityPause();
	public void onActivityStop();
	public void onActivityDestroy();
}
