// Stand-in for the game engine (Corona), not the real one: see README.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * Listener references and events, as the engine gives them to plugins.
 */
public final class CoronaLua {
	/** The reference that stands for no value. */
	public static final int REFNIL = -1;

	private CoronaLua() {
	}

	/** Keeps the value at an index in the registry, without popping it; REFNIL for nil. */
	public static int newRef(LuaState L, int index) {
		LuaValue value = L.get(index);
		if (value.isnil()) {
			return REFNIL;
		}
		LuaTable registry = L.getRegistry();
		int ref = registry.rawlen() + 1;
		while (!registry.rawget(ref).isnil()) {
			ref++;
		}
		registry.rawset(ref, value);
		return ref;
	}

	public static void deleteRef(LuaState L, int ref) {
		if (ref != REFNIL) {
			L.getRegistry().rawset(ref, LuaValue.NIL);
		}
	}

	/** A function, or a table with a field named after the event, is a listener. */
	public static boolean isListener(LuaState L, int index, String eventName) {
		LuaValue value = L.get(index);
		return value.isfunction() || (value.istable() && !value.get(eventName).isnil());
	}

	/** Pushes a new event table, {name = eventName}. */
	public static void newEvent(LuaState L, String eventName) {
		LuaTable event = new LuaTable();
		event.set("name", eventName);
		L.push(event);
	}

	/**
	 * Pops the event at the top and hands it to the referenced listener: a function is called with
	 * it, a table has its method of the event's name called. The first nresults results are pushed.
	 * A Lua error in the listener goes to the runtime's error handler.
	 */
	public static void dispatchEvent(LuaState L, int ref, int nresults) {
		LuaValue event = L.popValue();
		LuaValue listener = ref == REFNIL ? LuaValue.NIL : L.getRegistry().rawget(ref);
		Varargs results = LuaValue.NONE;
		try {
			if (listener.isfunction()) {
				results = listener.invoke(event);
			} else if (listener.istable()) {
				results = listener.get(event.get("name")).invoke(listener, event);
			}
		} catch (LuaError e) {
			CoronaEnvironment.runtime.reportError(e);
		}
		for (int i = 1; i <= nresults; i++) {
			L.push(results.arg(i));
		}
	}
}
