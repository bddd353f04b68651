// Stand-in for the game engine's Lua binding (JNLua), not the real one: see README.
package com.naef.jnlua;

/**
 * A Java function that LuaState.register puts into a module table under its name.
 */
public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
