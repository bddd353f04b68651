// Stand-in for the game engine (Corona), not the real one: see README.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

/**
 * Sends tasks to the runtime that was running when the dispatcher was made. A task runs later, on
 * that runtime's thread, and not at all once the runtime has exited.
 */
public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;

	public CoronaRuntimeTaskDispatcher(LuaState L) {
		// L is ignored; Corona uses the runtime owning it.
		this(CoronaEnvironment.runtime);
	}

	CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
		this.runtime = runtime;
	}

	public void send(final CoronaRuntimeTask task) {
		runtime.post(new Runnable() {
			@Override
			public void run() {
				task.executeUsing(runtime);
			}
		});
	}
}
