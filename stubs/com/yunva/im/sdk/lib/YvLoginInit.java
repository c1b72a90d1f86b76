// Stand-in for the Yunva voice chat SDK, which no registry serves: it keeps the application and the
// app id and logs the call under the tag "YvLoginInit".
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {

    static Application application;
    static String appId;

    public static void initApplicationOnCreate(Application app, String id) {
        application = app;
        appId = id;
        Log.i("YvLoginInit", "init " + id);
    }
}
