package com.seltedor.glmj;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a JVM of its own: after this answer the AMap SDK answers no later request there. */
@RunWith(RobolectricTestRunner.class)
public class AmapManagerDeniedTest {

    @Test
    public void devicePositionWithoutPermissionFails() throws Exception {
        GlmjTest.launch();
        AmapManager.getDevicePos(4);
        assertTrue(AmapManagerTest.awaitLua(1, false).startsWith(
                "call 4 {\"result\":\"failed\", \"err\":\"location Error, ErrCode:12, errInfo:"));
        AmapManager.destoryManager();
    }
}
