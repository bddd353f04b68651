// Stand-in for the game engine (Corona), not the real one: see README.
package com.ansca.corona;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * One run of a game: a Lua state (LuaJ, with its debug library so that errors carry a traceback)
 * and the thread that alone uses it. Lua's require finds a plugin's Java LuaLoader by the module
 * name. A Lua error that escapes the game's code goes to the Lua error handler, or is printed.
 */
public class CoronaRuntime {
	final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();
	JavaFunction errorHandler;

	private final LuaState luaState;
	private final HandlerThread thread = new HandlerThread("CoronaRuntime");
	private final Handler handler;
	private volatile boolean exited;

	CoronaRuntime(double contentWidth, double contentHeight) {
		Globals globals = JsePlatform.debugGlobals();
		luaState = new LuaState(globals);

		LuaTable display = new LuaTable();
		display.set("actualContentWidth", contentWidth);
		display.set("actualContentHeight", contentHeight);
		globals.set("display", display);

		LuaTable searchers = (LuaTable) globals.get("package").get("searchers");
		searchers.set(searchers.rawlen() + 1, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				try {
					Class<?> loader = Class.forName(name.checkjstring() + ".LuaLoader");
					return luaState.toLuaFunction((JavaFunction) loader.getDeclaredConstructor().newInstance());
				} catch (ClassNotFoundException e) {
					return LuaValue.valueOf("\n\tno plugin '" + name + "'");
				} catch (ReflectiveOperationException e) {
					throw new LuaError(e);
				}
			}
		});

		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public LuaState getLuaState() {
		return luaState;
	}

	/** The looper of the runtime's thread. */
	public Looper getLooper() {
		return thread.getLooper();
	}

	/**
	 * Runs the job later on the runtime's thread, unless the runtime has exited by then. A Java
	 * exception that escapes it crashes the game: it is thrown again on the main thread.
	 */
	void post(final Runnable job) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (exited) {
					return;
				}
				try {
					job.run();
				} catch (final RuntimeException crash) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							throw crash;
						}
					});
				}
			}
		});
	}

	/** Loads and runs a Lua script; its file name names its chunk, as in "main.lua:4:". */
	void run(File script) {
		try (Reader reader = new FileReader(script)) {
			luaState.getGlobals().load(reader, script.getName()).call();
		} catch (LuaError e) {
			reportError(e);
		} catch (IOException e) {
			System.out.println("ERROR: could not read " + script + ": " + e);
		}
	}

	/**
	 * Hands a Lua error to the error handler in the engine's form: "main.lua:4: message" at index
	 * 1, and that followed by "\nstack traceback:..." at index 2. Without a handler it is printed.
	 */
	void reportError(LuaError error) {
		String text = String.valueOf(error.getMessage());
		int cut = text.indexOf("\nstack traceback:");
		String message = (cut < 0 ? text : text.substring(0, cut)).replaceFirst("^([^\\s:]+:\\d+) ", "$1: ");
		String traceback = cut < 0 ? "" : text.substring(cut);
		if (errorHandler == null) {
			System.out.println("Lua error: " + message + traceback);
			return;
		}
		LuaState L = luaState.newStack();
		L.pushString(message);
		L.pushString(message + traceback);
		errorHandler.invoke(L);
	}

	/** Tells each listener, on the runtime's thread. */
	void notifyListeners(final String event) {
		post(new Runnable() {
			@Override
			public void run() {
				for (CoronaRuntimeListener listener : new ArrayList<CoronaRuntimeListener>(listeners)) {
					switch (event) {
						case "loaded": listener.onLoaded(CoronaRuntime.this); break;
						case "started": listener.onStarted(CoronaRuntime.this); break;
						case "suspended": listener.onSuspended(CoronaRuntime.this); break;
						case "resumed": listener.onResumed(CoronaRuntime.this); break;
						default: listener.onExiting(CoronaRuntime.this); break;
					}
				}
			}
		});
	}

	/** Tells the listeners that the runtime exits, then ends its thread. */
	void exit() {
		notifyListeners("exiting");
		post(new Runnable() {
			@Override
			public void run() {
				exited = true;
				thread.quitSafely();
			}
		});
	}
}
