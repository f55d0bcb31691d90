/*
 * Stand-in for the game's native engine (the C++ library is not here): the natives in
 * stubs/engine/engine.c record every call that reaches the engine as one line here, class, method
 * and arguments, e.g. "AlertBox.onButton 1 ...". The natives that return a value answer from the
 * fields below, plain defaults that a test may set.
 */
package engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Engine {
	public static final List<String> calls = new ArrayList<String>();
	public static boolean shouldDisplayCBAd = true;
	public static final Set<String> nonConsumable = new HashSet<String>();
	public static String hardwareKey = "engine-hardware-key";

	static synchronized void record(String line) {
		calls.add(line);
	}

	/** The lines recorded so far, in order. */
	public static synchronized List<String> lines() {
		return new ArrayList<String>(calls);
	}
}
