// Stand-in for the Yunva voice chat SDK, which no registry serves: it logs the call and its app id
// under the tag "YvLoginInit".
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {

    public static void initApplicationOnCreate(Application app, String id) {
        Log.i("YvLoginInit", "init " + id);
    }
}
