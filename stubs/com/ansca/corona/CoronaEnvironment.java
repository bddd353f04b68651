// Stand-in for the game engine (Corona), not the real one: see README.
package com.ansca.corona;

import android.content.Context;

import com.naef.jnlua.JavaFunction;

/**
 * The engine's globals: the activity, the running runtime, its listeners and its Lua error
 * handler.
 */
public final class CoronaEnvironment {
	static CoronaActivity activity;
	static CoronaRuntime runtime;

	private CoronaEnvironment() {
	}

	public static CoronaActivity getCoronaActivity() {
		return activity;
	}

	public static Context getApplicationContext() {
		return activity == null ? null : activity.getApplicationContext();
	}

	/** The listener hears of the running runtime's life from now until it exits. */
	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		// Throws without a runtime; Corona keeps listeners added earlier.
		runtime.listeners.add(listener);
	}

	/**
	 * The handler gets each Lua error that escapes the game's code: the message at index 1, and
	 * the message followed by its stack traceback at index 2.
	 */
	public static void setLuaErrorHandler(JavaFunction handler) {
		runtime.errorHandler = handler;
	}
}
