// Stand-in for the Cocos2d-x script engine: it records each script under the log tag "Cocos2dx"
// instead of running it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    /** Like the engine's, it must be called on the engine thread. */
    public static void evalString(String script) {
        if (!Cocos2dxHelper.GL_THREAD.equals(Thread.currentThread().getName())) {
            throw new IllegalStateException("evalString off the GL thread");
        }
        Log.i("Cocos2dx", script);
    }
}
