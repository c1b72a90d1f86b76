/*
 * Tests AlipayUtils.pay end to end under Robolectric, and the field parsing in PayResult. pay
 * answers asynchronously, so each check polls for the toast that carries Alipay's answer. The
 * shadowed PayTask lets one test choose the status, and the "PayTask" log tag shows which order
 * string was handed over.
 */
package com.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.seltedor.glmj.GlmjTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlipayUtilsTest {

    /** Makes the stand-in answer a chosen status; only these tests use it. */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Static, because Robolectric creates the shadow instance itself. Set it before each pay,
         * since every later pay reads the latest value.
         */
        static String status;

        @Implementation
        protected String pay(String orderInfo) {
            return "resultStatus={" + status + "};memo={};result={}";
        }
    }

    /** Pays and waits for the answer's toast on the main looper; null when none comes in 5 s. */
    private static String payAndAwaitToast(String orderInfo, String sign) throws InterruptedException {
        // Clears earlier toasts, so a toast left by a previous pay is not taken for this answer.
        ShadowToast.reset();
        AlipayUtils.pay(orderInfo, sign);
        // At most 250 rounds of 20 ms, about 5 s. The sleep gives work off the main thread time to
        // post its toast, and idle then runs what was posted.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void payHandsSignedOrderToAlipayAndToastsItsAnswer() throws Exception {
        GlmjTest.launch();
        // The sign "x y+/=" is expected URL-encoded as "x+y%2B%2F%3D", quoted, and placed after
        // the order, followed by sign_type "RSA".
        assertEquals("支付取消", payAndAwaitToast("a=1", "x y+/="));
        assertEquals("pay a=1&sign=\"x+y%2B%2F%3D\"&sign_type=\"RSA\"", ShadowLog.getLogsForTag("PayTask").get(0).msg);
    }

    /**
     * instrumentedPackages is needed because Robolectric applies shadows only to classes it
     * instruments, and com.alipay.sdk is not an Android package.
     */
    @Test
    @Config(shadows = ShadowPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void payBeforeInitStartsNothingAndEachStatusHasItsToast() throws Exception {
        // a sandbox of its own, so Glmj has not run yet
        ShadowPayTask.status = "9000";
        // This check waits the full 5 s before concluding that no toast came.
        assertNull(payAndAwaitToast("a=1", "s"));

        GlmjTest.launch();
        String[][] toasts = {
                {"9000", "支付成功"},
                {"8000", "支付宝：8000,支付结果确认中"},
                {"4000", "支付宝：4000,订单支付失败"},
                {"6001", "支付取消"},
                {"6002", "支付宝：6002,网络连接出错"},
                {"6004", "支付宝：6004,支付结果未知，如已付款但未收到金币，请联系客服查询"},
                {"1234", "支付宝支付出错，错误代码：[1234]，请联系支付宝查询"},
        };
        for (String[] toast : toasts) {
            ShadowPayTask.status = toast[0];
            assertEquals(toast[1], payAndAwaitToast("a=1", "s"));
        }
    }

    @Test
    public void payResultReadsAlipayAnswer() {
        // result is the last field, so no "};" follows it. The end falls back to the last "}",
        // which keeps the inner {x} in the value.
        PayResult full = new PayResult("resultStatus={9000};memo={};result={partner=\"1\"&sign={x}}");
        assertEquals("9000", full.getResultStatus());
        assertEquals("partner=\"1\"&sign={x}", full.getResult());
        // A ";" is prefixed to the raw text, so ";result={" matches at 0 and is not confused with
        // ";resultStatus={". For result={} the start equals the end, which gives "".
        PayResult reordered = new PayResult("result={};resultStatus={4000}");
        assertEquals("4000", reordered.getResultStatus());
        assertEquals("", reordered.getResult());
        PayResult missing = new PayResult("memo={canceled}");
        assertEquals("", missing.getResultStatus());
        assertEquals("", missing.getResult());
        // Concatenation turns null into ";null", which holds no field, so the status is "".
        assertEquals("", new PayResult(null).getResultStatus());
    }
}
