/*
 * Wraps one Alipay payment. init stores the game activity, and pay builds the signed order string
 * and runs the blocking PayTask.pay call on a new thread. The result returns as a message to
 * mHandler, which parses it with PayResult and shows a toast chosen by resultStatus. The singleton
 * holds the activity that both halves share, so init must run before pay. The handler binds to the
 * Looper of the thread that first builds the singleton.
 */
package com.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 支付宝支付封装
 * 支付示例代码：
 * AlipayUtils.getInstance().init(activity);
 * AlipayUtils.pay(orderInfo, sign);
 */
public class AlipayUtils {

    /**
     * Created lazily by getInstance. Both the payment thread and the handler reach the activity
     * and the handler only through it.
     */
    private static AlipayUtils instance = null;

    public static AlipayUtils getInstance() {
        if (instance == null) {
            instance = new AlipayUtils();
        }
        return instance;
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Null until init. While it is null, pay prints a notice and returns without calling the SDK.
     */
    private Cocos2dxActivity gameContext = null;

    /**
     * Appends the URL-encoded sign and sign type to the order info and
     * starts the payment on a background thread.
     */
    public static void pay(String orderInfo, String signValue) {
        if (getInstance().gameContext == null) {
            System.out.print("未初始化支付宝sdk");
            return;
        }

        // Only the sign value is URL-encoded, and orderInfo is appended as given. If encoding
        // throws, the raw sign is kept.
        try {
            signValue = URLEncoder.encode(signValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With orderInfo a=1 and sign x+y, the message becomes a=1&sign="x%2By"&sign_type="RSA".
        final String payMsg = orderInfo + "&sign=\"" + signValue + "\"&"
                + getInstance().getSignType();

        // PayTask.pay blocks until the payment ends, so it runs off the calling thread, and its
        // result string goes back through the handler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getInstance().gameContext);
                String result = alipay.pay(payMsg);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                getInstance().mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void init(Cocos2dxActivity context) {
        this.gameContext = context;
        System.out.println("支付宝sdk初始化");
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the singleton, so
     * toasts are shown on that thread, such as the UI thread where Glmj.onCreate calls init.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getInstance().gameContext, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        String tips = "支付宝：" + resultStatus + ",";
                        // Codes 8000, 4000, 6002 and 6004 show the code prefix in tips. 6001 and
                        // the fallback show no prefix, and 6004 and the fallback stay on screen
                        // longer.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getInstance().gameContext, tips + "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            Toast.makeText(getInstance().gameContext, tips + "订单支付失败", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(getInstance().gameContext, "支付取消", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            Toast.makeText(getInstance().gameContext, tips + "网络连接出错", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6004")) {
                            // 支付宝系统错误或其他错误
                            Toast.makeText(getInstance().gameContext, tips + "支付结果未知，如已付款但未收到金币，请联系客服查询", Toast.LENGTH_LONG).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(getInstance().gameContext, "支付宝支付出错，错误代码：[" + resultStatus + "]，请联系支付宝查询", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
