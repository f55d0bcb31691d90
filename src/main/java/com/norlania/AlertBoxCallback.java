package com.norlania;

/**
 * Made by the engine for each AlertBox.show call and handed back to it with the pressed button in
 * AlertBox.onButton, so the engine knows which of its alerts was answered.
 */
public class AlertBoxCallback
{
}
