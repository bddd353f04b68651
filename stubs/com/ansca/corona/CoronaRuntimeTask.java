// Stand-in for the game engine (Corona), not the real one: see README.
package com.ansca.corona;

/**
 * Work that a dispatcher runs on the runtime's thread, where the Lua state may be used.
 */
public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
