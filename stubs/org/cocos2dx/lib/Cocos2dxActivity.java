// Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: no GL view, no renderer.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    /** True while work queued by runOnGLThread runs: the only time Lua may be called. */
    static boolean onGLThread = false;

    /**
     * There is no GL thread without the engine, so the work is queued on the UI thread, as the
     * engine queues it for its GL thread, and runs marked as GL work.
     */
    public void runOnGLThread(final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onGLThread = true;
                try {
                    runnable.run();
                } finally {
                    onGLThread = false;
                }
            }
        });
    }
}
