/*
 * Exercises the Glmj activity under Robolectric. It covers the start-up effects, launch links that
 * fill static values and call back into Lua, and the battery and network state that static getters
 * report after system broadcasts. Helpers build intents or system state, send them, and idle the
 * main looper so receivers run before the getters are read. lua() gives the record of bridge
 * calls, which other test classes read too.
 */
package com.seltedor.glmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GlmjTest {

    /** Starts Glmj with the intent the launcher uses. */
    public static Glmj launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so all start-up work has
        // run when this returns.
        return Robolectric.buildActivity(Glmj.class, launcher).setup().get();
    }

    /** What the Lua side received, as the bridge stand-in logs it. */
    public static List<String> lua() {
        // Builds a new list from the log on each call, so callers must call it again to see later
        // messages.
        return ShadowLog.getLogsForTag("LuaBridge").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startKeepsScreenOnAndRegistersReceivers() {
        Glmj glmj = launch();
        assertEquals(Glmj.class.getName(), glmj.getComponentName().getClassName());
        assertTrue((glmj.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("init YOUR_YUNVA_APP_ID", ShadowLog.getLogsForTag("YvLoginInit").get(0).msg);
        Application app = RuntimeEnvironment.getApplication();
        // Both receivers must be registered at start-up, because the battery and network tests
        // depend on them to update the getters.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    private static ActivityController<Glmj> open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(Glmj.class, view).setup();
    }

    @Test
    public void launchLinkFillsValuesAndCallsLuaOnce() {
        // Registered before the link is opened, so that opening the link can call back 3.
        Glmj.addOpenUrlCallback(3);
        ActivityController<Glmj> controller = open("comlkgameglmj://open?game=gl&roomid=123456&extend=x");
        assertEquals("gl", Glmj.getUriName());
        assertEquals("123456", Glmj.getUriRoomId());
        assertEquals("x", Glmj.getUriExtend());
        // The link is removed from the intent once read, so the pause and resume below do not
        // handle it again. Lua sees exactly one "call 3 ", with an empty argument.
        assertNull(controller.get().getIntent().getData());
        controller.pause().resume();
        assertEquals(List.of("call 3 "), lua());
    }

    @Test
    public void launchLinkRules() {
        Glmj.addOpenUrlCallback(4);
        // The scheme matches regardless of case. An absent game or extend reads as "" rather than
        // null.
        open("COMLKGAMEGLMJ://open?roomid=77");
        assertEquals("", Glmj.getUriName());
        assertEquals("77", Glmj.getUriRoomId());
        assertEquals("", Glmj.getUriExtend());
        // A link with another scheme changes nothing: the room id stays 77 from the previous link,
        // and callback 4 is not called again.
        open("https://example.org/?game=web&roomid=1");
        assertEquals("77", Glmj.getUriRoomId());
        assertEquals(List.of("call 4 "), lua());
    }

    private static void battery(Integer status) {
        // Only a level of 45 is put, with no scale extra, and Glmj is expected to report 0.45.
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45);
        if (status != null) {
            changed.putExtra(BatteryManager.EXTRA_STATUS, status);
        }
        // Sticky, so a receiver registered later, as at the launch below, still receives the last
        // state when it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(changed);
        // Runs the delivery on the main looper before the getters are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryLevelAndState() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        // Launches after the first broadcast, so Glmj must pick up a state that existed before it
        // started.
        launch();
        assertEquals(0.45f, Glmj.getBatteryLevel(), 1e-6);
        assertEquals("Charging", Glmj.getBatteryState());
        battery(BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("Full", Glmj.getBatteryState());
        // NOT_CHARGING and DISCHARGING both map to "Unplugged". An intent without a status gives
        // "UnKnow", spelled as the code returns it.
        battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        assertEquals("Unplugged", Glmj.getBatteryState());
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("Unplugged", Glmj.getBatteryState());
        battery(null);
        assertEquals("UnKnow", Glmj.getBatteryState());
    }

    private static void network(boolean wifi, boolean mobile, String bssid) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager conn = app.getSystemService(ConnectivityManager.class);
        // Each network is marked available but connected only when asked, matching its detailed
        // state.
        shadowOf(conn).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(conn).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(-40);
        // The Wi-Fi info always has an rssi of -40; only the BSSID varies, and null means none.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkTypeAndSignal() {
        launch();
        // Wi-Fi wins when both networks are up, and with a BSSID the strength is 3.
        network(true, true, "00:11:22:33:44:55");
        assertEquals("Wifi", Glmj.getNetworkType());
        assertEquals(3f, Glmj.getSignalStrength(), 0);
        network(false, true, null);
        assertEquals("WWAN", Glmj.getNetworkType());
        assertEquals(4f, Glmj.getSignalStrength(), 0);
        // Wi-Fi without a BSSID is expected to report 4, as mobile does, instead of the 3 seen
        // with a BSSID.
        network(true, false, null);
        assertEquals("Wifi", Glmj.getNetworkType());
        assertEquals(4f, Glmj.getSignalStrength(), 0);
        network(false, false, null);
        assertEquals("None", Glmj.getNetworkType());
        assertEquals(0f, Glmj.getSignalStrength(), 0);
    }
}
