// Stand-in for the WeChat app behind the WeChat SDK; sign-in and payment are not rebuilt here.
// sendReq logs the request under the tag "WeChat" and answers it at once by starting the calling
// app's wxapi.WXEntryActivity (login, share) or wxapi.WXPayEntryActivity (pay) with the answer in
// the intent's extras: login succeeds with a new code, a share succeeds, a payment is cancelled
// (unpaid). handleIntent reads such an intent back into its Resp and hands it to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.Locale;
import java.util.UUID;

class WXAppStandIn implements IWXAPI {

    private static final String TAG = "WeChat";

    private final Context context;
    private String appId;

    WXAppStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    /** This stand-in plays the app itself. */
    @Override
    public boolean isWXAppInstalled() {
        // The SDK's isWXAppInstalled reports whether the WeChat app is installed; this stub
        // answers true on any device.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Bundle answer = new Bundle();
        answer.putString("transaction", req.transaction);
        String entry = "WXEntryActivity";
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            Log.i(TAG, "auth app=" + appId + " scope=" + auth.scope + " state=" + auth.state);
            answer.putInt("type", 1);
            answer.putString("state", auth.state);
            // In the SDK the login code is issued by WeChat for the app's server to exchange; this
            // stub makes it a random UUID without dashes.
            answer.putString("code", UUID.randomUUID().toString().replace("-", ""));
            answer.putString("lang", Locale.getDefault().getLanguage());
            answer.putString("country", Locale.getDefault().getCountry());
        } else if (req instanceof SendMessageToWX.Req) {
            Log.i(TAG, "share " + describe((SendMessageToWX.Req) req));
            answer.putInt("type", 2);
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            Log.i(TAG, "pay app=" + pay.appId + " partner=" + pay.partnerId + " prepay=" + pay.prepayId
                    + " nonce=" + pay.nonceStr + " time=" + pay.timeStamp + " package=" + pay.packageValue
                    + " sign=" + pay.sign + " extData=" + pay.extData);
            answer.putInt("type", 5);
            answer.putInt("errCode", -2);
            answer.putString("extData", pay.extData);
            entry = "WXPayEntryActivity";
        } else {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi." + entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(answer);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle answer = intent.getExtras();
        if (answer == null) {
            return false;
        }
        BaseResp resp;
        switch (answer.getInt("type")) {
            case 1:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.state = answer.getString("state");
                auth.code = answer.getString("code");
                auth.lang = answer.getString("lang");
                auth.country = answer.getString("country");
                resp = auth;
                break;
            case 2:
                resp = new SendMessageToWX.Resp();
                break;
            case 5:
                PayResp pay = new PayResp();
                pay.extData = answer.getString("extData");
                resp = pay;
                break;
            default:
                return false;
        }
        resp.errCode = answer.getInt("errCode");
        resp.errStr = answer.getString("errStr");
        resp.transaction = answer.getString("transaction");
        resp.openId = answer.getString("openId");
        handler.onResp(resp);
        return true;
    }

    /** What WeChat would show: scene, texts, the thumbnail's size and the shared object. */
    private static String describe(SendMessageToWX.Req req) {
        WXMediaMessage msg = req.message;
        String text = "scene=" + req.scene + " transaction=" + req.transaction + " title=" + msg.title
                + " description=" + msg.description + " thumb=" + size(msg.thumbData);
        if (msg.mediaObject instanceof WXWebpageObject) {
            return text + " webpage=" + ((WXWebpageObject) msg.mediaObject).webpageUrl;
        } else if (msg.mediaObject instanceof WXImageObject) {
            return text + " image=" + size(((WXImageObject) msg.mediaObject).imageData);
        } else if (msg.mediaObject instanceof WXTextObject) {
            return text + " text=" + ((WXTextObject) msg.mediaObject).text;
        }
        return text;
    }

    private static String size(byte[] image) {
        if (image == null) {
            return "none";
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        return bounds.outWidth + "x" + bounds.outHeight + "/" + image.length + "B";
    }
}
