// Stand-in for the Alipay SDK's payment task; Alipay is a billing service and is not rebuilt here.
// It logs the order it is handed under the tag "PayTask" and always answers unpaid, in Alipay's
// answer format: status 6001, the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        Log.i("PayTask", "pay " + orderInfo);
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
