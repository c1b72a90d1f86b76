/*
 * Checks that AmapManager.getDevicePos answers through the Lua bridge with a GPS position, by
 * driving Robolectric's location service and main looper by hand. awaitLua feeds fixes and
 * advances the fake clock until the expected number of Lua calls has been logged. The test grants
 * location permission and enables GPS before any request is made.
 */
package com.seltedor.glmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** One test a class, as the AMap SDK keeps state between tests in one JVM (surefire forks a JVM a class). */
@RunWith(RobolectricTestRunner.class)
public class AmapManagerTest {

    /**
     * Lets time pass on the main looper, feeding GPS fixes in Paris (a real fix: satellites and
     * altitude set) when asked, until Lua has received n calls or 40 s of the fake clock have passed.
     */
    static String awaitLua(int n, boolean fix) throws InterruptedException {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        List<String> lua = GlmjTest.lua();
        // Each of at most 1600 rounds advances the looper 25 ms, 40 s in all, and also sleeps 20
        // ms of real time. lua() is read again each round because it returns a new list.
        for (int i = 0; i < 1600 && lua.size() < n; i++, lua = GlmjTest.lua()) {
            if (fix) {
                Location paris = new Location(LocationManager.GPS_PROVIDER);
                paris.setLatitude(48.8584);
                paris.setLongitude(2.2945);
                paris.setAccuracy(5);
                paris.setAltitude(35);
                // Time stamps are taken afresh each round, so every fix is current rather than an
                // old one repeated.
                paris.setTime(System.currentTimeMillis());
                paris.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                Bundle extras = new Bundle();
                extras.putInt("satellites", 8);
                paris.setExtras(extras);
                shadowOf(manager).simulateLocation(paris);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // When the calls did not all arrive in time, this fails and reports the count reached.
        assertEquals(n, lua.size());
        return lua.get(n - 1);
    }

    @Test
    public void devicePositionReachesLua() throws Exception {
        GlmjTest.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Two requests are made before any fix. The second Lua call asserted below is for 7, so
        // request 6 is expected to produce no call of its own ahead of it.
        AmapManager.getDevicePos(5);
        AmapManager.getDevicePos(6);
        String call = awaitLua(1, true);
        assertTrue(call.startsWith("call 5 {"));
        JSONObject answer = new JSONObject(call.substring("call 5 ".length()));
        assertEquals("success", answer.getString("result"));
        assertEquals("gps", answer.getString("provider"));
        assertEquals(48.8584, answer.getDouble("latitude"), 1e-4);
        assertEquals(2.2945, answer.getDouble("longitude"), 1e-4);

        // After stopManager, and again after destoryManager, a new request still gets a success
        // answer, so neither call leaves the manager unusable.
        AmapManager.stopManager();
        AmapManager.getDevicePos(7);
        assertTrue(awaitLua(2, true).startsWith("call 7 {\"result\":\"success\""));
        AmapManager.destoryManager();
        AmapManager.getDevicePos(8);
        assertTrue(awaitLua(3, true).startsWith("call 8 {\"result\":\"success\""));
        AmapManager.destoryManager();
    }
}
