// Stand-in for the game engine's Lua binding (JNLua), not the real one: see README.
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * A stack of LuaJ values over one Lua state (its globals and its registry). Positive indexes count
 * from the bottom of the stack (1 is the first), negative ones from the top (-1 is the top). A
 * Java function called from Lua gets a stack of its own that holds its arguments at 1..n, and its
 * last n values are its results.
 */
public class LuaState {
	private final Globals globals;
	private final LuaTable registry;
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	/** Opens a state over the given globals, with an empty registry. */
	public LuaState(Globals globals) {
		this(globals, new LuaTable());
	}

	private LuaState(Globals globals, LuaTable registry) {
		this.globals = globals;
		this.registry = registry;
	}

	// --- The engine's side: what the engine stand-in uses to reach LuaJ.

	/** A new, empty stack over the same globals and registry. */
	public LuaState newStack() {
		return new LuaState(globals, registry);
	}

	public Globals getGlobals() {
		return globals;
	}

	/** The registry that holds references made with CoronaLua.newRef. */
	public LuaTable getRegistry() {
		return registry;
	}

	/** The value at an index, or nil past the top. */
	public LuaValue get(int index) {
		int i = absIndex(index);
		return i >= 1 && i <= stack.size() ? stack.get(i - 1) : LuaValue.NIL;
	}

	public void push(LuaValue value) {
		stack.add(value);
	}

	/** Removes and returns the top value. */
	public LuaValue popValue() {
		return stack.remove(stack.size() - 1);
	}

	/** Makes a Lua function that calls the Java function with a stack of its own. */
	public LuaValue toLuaFunction(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				LuaState frame = newStack();
				for (int i = 1; i <= args.narg(); i++) {
					frame.push(args.arg(i));
				}
				int count = function.invoke(frame);
				int top = frame.stack.size();
				LuaValue[] results = frame.stack.subList(top - count, top).toArray(new LuaValue[0]);
				return LuaValue.varargsOf(results);
			}
		};
	}

	private int absIndex(int index) {
		return index > 0 ? index : stack.size() + 1 + index;
	}

	// --- The binding's side: what the plugins call.

	/**
	 * Puts the functions into a new module table, stores it as package.loaded[moduleName] and
	 * leaves it on the stack.
	 */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaTable module = new LuaTable();
		for (NamedJavaFunction function : functions) {
			module.set(function.getName(), toLuaFunction(function));
		}
		// This stub always makes a new table and sets no global, unlike JNLua over Lua 5.1's
		// luaL_register, which reuses package.loaded[moduleName] and sets a global moduleName.
		globals.get("package").get("loaded").set(moduleName, module);
		push(module);
	}

	/** The type at an index, or null for an index past the top. */
	public LuaType type(int index) {
		int i = absIndex(index);
		return i >= 1 && i <= stack.size() ? LuaType.values()[stack.get(i - 1).type()] : null;
	}

	public String typeName(int index) {
		return get(index).typename();
	}

	public boolean isTable(int index) {
		return get(index).istable();
	}

	/** True for strings and numbers, as in Lua. */
	public boolean isString(int index) {
		return get(index).isstring();
	}

	/** True for numbers and strings that convert to one, as in Lua. */
	public boolean isNumber(int index) {
		return get(index).isnumber();
	}

	public boolean isBoolean(int index) {
		return get(index).isboolean();
	}

	/** The string or number at an index as a string, else null. */
	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	/** The number at an index, 0 when it is not one. */
	public double toNumber(int index) {
		return get(index).todouble();
	}

	public int toInteger(int index) {
		return get(index).toint();
	}

	public boolean toBoolean(int index) {
		return get(index).toboolean();
	}

	/** The string at an index; raises a Lua error when it is neither string nor number. */
	public String checkString(int index) {
		return get(index).checkjstring();
	}

	/** The number at an index; raises a Lua error when it is not one. */
	public double checkNumber(int index) {
		return get(index).checkdouble();
	}

	/** The raw length of the table or string at an index. */
	public int length(int index) {
		return get(index).rawlen();
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushBoolean(boolean value) {
		push(LuaValue.valueOf(value));
	}

	public void pushInteger(int value) {
		push(LuaValue.valueOf(value));
	}

	public void pushNumber(double value) {
		push(LuaValue.valueOf(value));
	}

	public void pushString(String value) {
		push(value == null ? LuaValue.NIL : LuaValue.valueOf(value));
	}

	public void newTable(int arrayCount, int recordCount) {
		push(new LuaTable(arrayCount, recordCount));
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			popValue();
		}
	}

	/** Pushes t[key], t being the table at an index. */
	public void getField(int index, String key) {
		push(get(index).get(key));
	}

	/** Pops a value and stores it as t[key], t being the table at an index. */
	public void setField(int index, String key) {
		LuaValue table = get(index);
		table.set(key, popValue());
	}

	/** Pops a key and pushes t[key], t being the table at an index. */
	public void getTable(int index) {
		LuaValue table = get(index);
		push(table.get(popValue()));
	}

	/** Pushes t[n] without metamethods, t being the table at an index. */
	public void rawGet(int index, int n) {
		push(get(index).rawget(n));
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}
}
