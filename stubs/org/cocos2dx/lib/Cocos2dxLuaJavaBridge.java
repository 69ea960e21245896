/*
 * Stand-in for the cocos2d-x engine's Lua bridge: there is no Lua VM, so each call logs its target and
 * the string that Lua would receive, as "TARGET VALUE" under the tag Cocos2dxLuaJavaBridge, and returns 0.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge
{
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value)
    {
        Log.d(TAG, luaFunctionId + " " + value);
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value)
    {
        Log.d(TAG, luaFunctionName + " " + value);
        return 0;
    }
}
