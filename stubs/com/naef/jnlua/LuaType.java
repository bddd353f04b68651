// Stand-in for the game engine's Lua binding (JNLua), not the real one: see README.
package com.naef.jnlua;

/**
 * The Lua type of a stack value.
 */
public enum LuaType {
	NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
