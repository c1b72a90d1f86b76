// Stand-in for the Cocos2d-x Lua bridge: the Lua VM is not here, so each call is logged under the
// tag "LuaBridge" with the function id and the string Lua would receive. Lua belongs to the GL
// thread, so a call from anywhere else is refused.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static final String TAG = "LuaBridge";

    private static void checkGLThread() {
        if (!Cocos2dxActivity.onGLThread) {
            throw new IllegalStateException("Lua called off the GL thread");
        }
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        checkGLThread();
        Log.i(TAG, "call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        checkGLThread();
        Log.i(TAG, "release " + luaFunctionId);
        return 0;
    }
}
