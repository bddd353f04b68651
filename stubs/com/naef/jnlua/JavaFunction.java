// Stand-in for the game engine's Lua binding (JNLua), not the real one: see README.
package com.naef.jnlua;

/**
 * A Java function that Lua can call. It sees its arguments at stack indexes 1..n and returns how
 * many values at the top of the stack are its results.
 */
public interface JavaFunction {
	int invoke(LuaState L);
}
