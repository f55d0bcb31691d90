package com.Nornetia.Android;

import static org.junit.Assert.assertEquals;

import engine.Engine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts ClawActivity as Android does and reads what reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<ClawActivity> controller;
	protected ClawActivity activity;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(ClawActivity.class).setup();
		activity = controller.get();
		Engine.calls.clear();
	}

	/** Runs what is posted to the UI thread, then gives the engine's lines starting with prefix. */
	protected static List<String> engine(String prefix) {
		ShadowLooper.idleMainLooper();
		List<String> lines = new ArrayList<String>();
		for (String line : Engine.lines())
			if (line.startsWith(prefix))
				lines.add(line);
		return lines;
	}

	/** Runs the UI thread until done, for work other threads hand to it; five seconds at most. */
	protected static void waitFor(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	protected static void assertEngine(String prefix, String... expected) {
		assertEquals(java.util.Arrays.asList(expected), engine(prefix));
	}
}
