// Stand-in for the game engine (Corona), not the real one: see README.
package com.ansca.corona;

/**
 * Told of the runtime's life. Each method runs on the runtime's thread.
 */
public interface CoronaRuntimeListener {
	void onLoaded(CoronaRuntime runtime);

	void onStarted(CoronaRuntime runtime);

	void onSuspended(CoronaRuntime runtime);

	void onResumed(CoronaRuntime runtime);

	void onExiting(CoronaRuntime runtime);
}
