/*
 * Drives WeixinUtils login, payment and sharing, then plays back WeChat's answer by launching the
 * entry activity that was started. Requests are read from the "WeChat" log tag. Answers arrive as
 * started-activity intents, which answer() pops and launches. The tests then check the Lua calls,
 * the toasts, and that each entry activity finishes itself. The last test calls onResp directly on
 * freshly built entry activities to cover each error code.
 */
package com.seltedor.glmj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.seltedor.glmj.GlmjTest;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeixinUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The intent WeChat started, launched the way Android would. */
    private static <T extends Activity> T answer(Class<T> entry) {
        // Pops the intent, so each call takes the next start in order, and a second call needs
        // another start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(entry.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(entry, started).setup().get();
        // Each entry activity is expected to finish once it has handled the answer.
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** What the WeChat stand-in was sent. */
    private static String sent() {
        // Reads only the first message under the tag, so a test checks the first request that was
        // logged.
        return ShadowLog.getLogsForTag("WeChat").get(0).msg;
    }

    @Test
    public void loginGivesLuaTheCodeAndReleasesIt() throws Exception {
        GlmjTest.launch();
        WeixinUtils.auth(7);
        // The callback id travels in the login state as JSON and comes back in the answer, which
        // is how the answer reaches callback 7.
        assertEquals("auth app=YOUR_WX_APP_ID scope=snsapi_userinfo state={\"callback\":7}", sent());
        answer(WXEntryActivity.class);
        List<String> lua = GlmjTest.lua();
        // Exactly two calls are expected: the login result for callback 7, then its release.
        assertEquals(2, lua.size());
        assertTrue(lua.get(0).startsWith("call 7 "));
        JSONObject login = new JSONObject(lua.get(0).substring("call 7 ".length()));
        assertEquals(0, login.getInt("ErrCode"));
        assertTrue(login.getString("code").length() > 0);
        assertTrue(login.has("lang") && login.has("country"));
        assertEquals("release 7", lua.get(1));
        assertEquals("微信验证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payIsSentFromJsonAndItsAnswerToasts() {
        GlmjTest.launch();
        String order = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\"";
        // Without "sign" the order is not sent. No activity starts, and the signed order below is
        // the first one logged.
        WeixinUtils.pay(order + "}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WeixinUtils.pay(order + ",\"sign\":\"s\"}");
        // The JSON keys appid, partnerid, prepayid, noncestr, timestamp, package and sign map to
        // PayReq fields, and extData is set to "WeixinPay".
        assertEquals("pay app=wx1 partner=p prepay=pp nonce=n time=1 package=Sign=WXPay sign=s extData=WeixinPay", sent());
        answer(WXPayEntryActivity.class);
        // The payment answer carries errCode -2, which toasts as a cancel.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWebCallsLuaOnce() {
        GlmjTest.launch();
        WeixinUtils.shareWeb("{\"webpageUrl\":\"https://example.org/room\",\"title\":\"t\",\"description\":\"d\","
                + "\"scene\":\"session\"}", 9);
        // Scene "session" maps to 0. The transaction is "webpage" followed by digits, and the
        // thumbnail decodes to 48x48.
        assertTrue(sent(), sent().matches("share scene=0 transaction=webpage\\d+ title=t description=d thumb=48x48/\\d+B "
                + "webpage=https://example.org/room"));
        // Peeked before answer() pops it, so the same answer can be delivered a second time.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        answer(WXEntryActivity.class);
        // Replaying the answer must not reach Lua again, because callback 9 was released after the
        // first answer.
        Robolectric.buildActivity(WXEntryActivity.class, started).setup();
        List<String> lua = GlmjTest.lua();
        assertEquals(2, lua.size());
        assertTrue(lua.get(0).matches("call 9 \\{\"errCode\":0,\"transaction\":\"webpage\\d+\"\\}"));
        assertEquals("release 9", lua.get(1));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareImageIsBoundedCompressedAndThumbnailed() throws Exception {
        GlmjTest.launch();
        File png = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 3000x1500 image written to a temporary file, which the TemporaryFolder rule
            // deletes afterwards.
            Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WeixinUtils.shareImage("{\"filepath\":\"" + png.getPath() + "\",\"scale\":0.1,\"scene\":\"TimeLine\"}", 10);
        // Scene "TimeLine" maps to 1. The shared image is expected at 1500x750 and the thumbnail
        // at 150x75, which is 0.1 of it, both keeping the 2:1 ratio. Title and description stay
        // null.
        assertTrue(sent(), sent().matches("share scene=1 transaction=img\\d+ title=null description=null thumb=150x75/\\d+B "
                + "image=1500x750/\\d+B"));
        answer(WXEntryActivity.class);
        assertTrue(GlmjTest.lua().get(0).startsWith("call 10 {\"errCode\":0"));
    }

    @Test
    public void shareTextGoesToFavorites() {
        GlmjTest.launch();
        WeixinUtils.shareText("{\"text\":\"hi\",\"scene\":\"other\"}");
        // Any other scene, here "other", maps to 2, favourites. The text also serves as the
        // description, and there is no thumbnail.
        assertTrue(sent(), sent().matches("share scene=2 transaction=text\\d+ title=null description=hi thumb=none text=hi"));
    }

    private static String toast(Class<? extends Activity> entry, BaseResp resp) {
        ShadowToast.reset();
        // Built with an intent that has no extras, so nothing is read from the intent and only the
        // onResp call below delivers an answer.
        Activity activity = Robolectric.buildActivity(entry).setup().get();
        ((IWXAPIEventHandler) activity).onResp(resp);
        assertTrue(activity.isFinishing());
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void entryActivitiesAnswerEachErrorCode() {
        GlmjTest.launch();
        List<String> lua = new ArrayList<>();
        String[][] login = {{"-1", "微信：-1,一般错误"}, {"-2", "取消"}, {"-3", "微信：-3,发送失败"},
                {"-4", "微信：-4,认证被否决"}, {"-5", "微信：-5,不支持错误"}, {"-6", "微信错误代码：[-6]"}};
        for (String[] code : login) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = Integer.parseInt(code[0]);
            resp.state = "{\"callback\":7}";
            // Login errors still call Lua, with only the code, and release callback 7. A code of
            // -2 toasts only the cancel word.
            assertEquals(code[1], toast(WXEntryActivity.class, resp));
            lua.add("call 7 {\"ErrCode\":" + code[0] + "}");
            lua.add("release 7");
        }
        // Idles so that any Lua calls posted to the main looper have run before the list is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lua, GlmjTest.lua());
        // For -1 the toast joins errStr into the text, and errStr is null here.
        String[][] pay = {{"0", "支付成功"}, {"-1", "微信：-1,null"}, {"-3", "微信：-3,支付发送失败"},
                {"-4", "微信：-4,认证被否决"}, {"-5", "微信：-5,不支持错误"}, {"-6", "微信支付出错，错误代码：[-6]"}};
        for (String[] code : pay) {
            PayResp resp = new PayResp();
            resp.errCode = Integer.parseInt(code[0]);
            resp.extData = "WeixinPay";
            assertEquals(code[1], toast(WXPayEntryActivity.class, resp));
        }
        PayResp other = new PayResp();
        other.extData = "other";
        // A payment answer whose extData is not "WeixinPay" toasts nothing.
        assertNull(toast(WXPayEntryActivity.class, other));
        // Payment answers never reach Lua, so the list is unchanged since the login answers.
        assertEquals(lua, GlmjTest.lua());
    }
}
