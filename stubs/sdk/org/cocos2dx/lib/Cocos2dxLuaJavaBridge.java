/*
 * Stand-in for Cocos2d-x's Lua bridge (the Lua VM and the game's script are not here): prints each
 * call, function and argument, and returns 0.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println("[lua] " + luaFunctionName + "(" + value + ")");
        // Always 0 here; Cocos2d-x returns the Lua function's result.
        return 0;
    }
}
