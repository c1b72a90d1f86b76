/*
 * Main game activity. It loads the native libraries and, in onCreate, wires the payment, location
 * and other SDK singletons to itself. Battery and network state are kept in static fields that
 * broadcast receivers update and static getters expose. On each resume it reads a custom-scheme
 * launch link and stores its game, roomid and extend parameters in static fields. If a callback
 * was registered through addOpenUrlCallback, it is notified on the GL thread. The receivers
 * registered in onCreate are removed in onDestroy.
 */
package com.seltedor.glmj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.alipay.AlipayUtils;
import com.seltedor.glmj.wxapi.WeixinUtils;
import com.yunva.im.sdk.lib.YvLoginInit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

public class Glmj extends Cocos2dxActivity {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Empty until a matching link arrives. A missing query parameter is stored as an empty string
     * rather than null.
     */
    private static String uriGame = "" ;
    private static String uriRoomId = "";
    private static String uriExtend = "";
    /**
     * Lua function id set by addOpenUrlCallback, where -1 means none is registered.
     */
    private static int uriCallback = -1;

    private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver networkReceiver;

    /**
     * Fraction of full charge, from 0 to 1, written by the battery receiver.
     */
    public static float batteryLevel = 0f;
    /**
     * Raw BatteryManager status, -1 until the first battery broadcast. getBatteryState maps it to
     * text.
     */
    public static int batteryState = -1;
    public static float signalStrength = 0f;
    public static String networkType = "Unknown";

    static {
        // Loaded when the class is initialised, before onCreate, so native calls made during
        // startup can find their libraries.
        System.loadLibrary("YvImSdk");
        System.loadLibrary("game");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // must init first.
        PSNative.init(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        WeixinUtils.getInstance().init(this);
        // These singletons keep this activity as their context, so these calls must come before
        // any pay or location request.
        AlipayUtils.getInstance().init(this);

        // yaya初始化
        YvLoginInit.initApplicationOnCreate(getApplication(), "YOUR_YUNVA_APP_ID");

        AmapManager.getInstance().init(this);

        PSNative.init(this);
        PSNetwork.init(this);

        initBattery();
        initNetwork();

        //一直保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. Any exception thrown while reading the link is printed and
        // the resume continues.
        try {
            getOpenUrlValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.batteryReceiver);
        unregisterReceiver(this.networkReceiver);
        super.onDestroy();
    }

    private void initBattery() {
        // 电量
        this.batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    //电池当前的电量，它介于0和 EXTRA_SCALE之间；
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    //用来表示电池的最大电量，默认是100,；
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    System.out.println("电池电量：" + level );
                    // The cast makes the division floating point: level 57 of scale 100 gives
                    // 0.57, where integer division would give 0.
                    Glmj.batteryLevel = (float)level / scale;
                    Glmj.batteryState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                }
            }
        };

        // Battery changes are a sticky broadcast, so the receiver gets the current state as soon
        // as it is registered.
        registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void initNetwork() {
        this.networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // devices without wifi or mobile radio report no NetworkInfo for that type
                boolean iswifiEnable = wifiInfo != null && wifiInfo.isConnected();
                // Wifi takes precedence, so when both are connected the type is reported as Wifi.
                if (iswifiEnable) {
                    Glmj.networkType = "Wifi";
                    WifiManager wmg = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo winfo = wmg.getConnectionInfo();
                    if (winfo.getBSSID() != null) {
                        int max_level = 4;
                        // calculateSignalLevel with 4 levels yields 0 to 3. If the BSSID is null,
                        // the previous strength is kept.
                        Glmj.signalStrength = WifiManager.calculateSignalLevel(winfo.getRssi(), max_level);
                    }
                } else {
                    boolean mobile = mobileInfo != null && mobileInfo.isConnected();
                    if (mobile) {
                        Glmj.networkType = "WWAN";
                        // Mobile data reports a fixed strength of 4, and no connection reports 0.
                        Glmj.signalStrength = 4;
                    } else {
                        Glmj.networkType = "None";
                        Glmj.signalStrength = 0;
                    }
                }
            }
        };
        registerReceiver(this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }


    private void getOpenUrlValue() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // Only VIEW intents are read, and the scheme comparison ignores case.
        if( Intent.ACTION_VIEW.equals(action) ){
            Uri uri = intent.getData();
            if(uri != null){
                if(uri.getScheme().equalsIgnoreCase("comlkgameglmj")) {
                    uriGame = uri.getQueryParameter("game") == null ? "" : uri.getQueryParameter("game");
                    uriRoomId = uri.getQueryParameter("roomid") == null ? "" : uri.getQueryParameter("roomid");
                    uriExtend = uri.getQueryParameter("extend") == null ? "" : uri.getQueryParameter("extend");

                    // Values are stored even when no callback is registered. The callback gets an
                    // empty string on the GL thread, where Lua runs, and must read the values
                    // through the getters.
                    if (uriCallback != -1) {
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                        uriCallback, "");
                            }
                        });
                    }
                }
            }

            // getIntent returns the same intent on later resumes, so clearing its data stops one
            // link from being handled again.
            intent.setData(null);
        }
    }

    /**
     * Only one callback is held, and a later call replaces it.
     */
    public static void addOpenUrlCallback(int callback) {
        uriCallback = callback;
    }

    public static String getUriName() {
        return uriGame;
    }

    public static String getUriRoomId() {
        return uriRoomId;
    }

    public static String getUriExtend() {
        return uriExtend;
    }

    public static float getBatteryLevel() {
        return Glmj.batteryLevel;
    }

    public static String getBatteryState() {
        // Running on battery (discharging) and not charging give "Unplugged". Any other status
        // gives "UnKnow".
        String result = "UnKnow";

        if (Glmj.batteryState == BatteryManager.BATTERY_STATUS_CHARGING) {
            result = "Charging";
        }
        else if (Glmj.batteryState == BatteryManager.BATTERY_STATUS_FULL) {
            result = "Full";
        }
        else if (Glmj.batteryState == BatteryManager.BATTERY_STATUS_NOT_CHARGING
                || Glmj.batteryState == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            result = "Unplugged";
        }

        return result;
    }

    public static float getSignalStrength() {
        return signalStrength;
    }

    public static String getNetworkType() {
        return networkType;
    }
}
