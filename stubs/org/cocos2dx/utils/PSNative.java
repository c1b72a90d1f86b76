// Stand-in for the engine's native helper: it only keeps the activity it is given.
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNative {

    static Activity activity;

    public static void init(Activity context) {
        activity = context;
    }
}
