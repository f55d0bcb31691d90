package com.Nornetia.Android;

/**
 * The gamepad held in ClawActivityCommon.mGamepad.
 */
public class ClawInputDevice {
}
