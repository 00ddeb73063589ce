/*
 * Checks that destroying RcService posts message 0 on CameraRcApplication's mKillProcessHandler
 * when the app is installed with the system flag false. It then checks that creating a new
 * RcService withdraws that message, and that with the system flag true onDestroy posts nothing.
 */
package com.huawei.shine.camerarc.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.huawei.shine.camerarc.CameraRcApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.HostWiring;

@RunWith(RobolectricTestRunner.class)
public class RcServiceTest {

    /** The pending process end is checked, never run: it ends the JVM. */
    @Test
    public void destroyedRcServiceSchedulesTheProcessEndOnAPlainInstallOnly() {
        HostWiring host = HostWiring.install(false);
        Handler kill = ReflectionHelpers.getStaticField(CameraRcApplication.class, "mKillProcessHandler");
        try {
            host.rcService.onDestroy();
            assertTrue(kill.hasMessages(0));
            // A fresh RcService must remove the pending message that the destroy above posted.
            Robolectric.buildService(RcService.class).create();
            assertFalse(kill.hasMessages(0));

            host = HostWiring.install(true);
            // The field is read again so that the check below sees the handler belonging to this
            // second install.
            kill = ReflectionHelpers.getStaticField(CameraRcApplication.class, "mKillProcessHandler");
            host.rcService.onDestroy();
            assertFalse(kill.hasMessages(0));
        } finally {
            // Runs whatever assertion fails, so no queued end message outlives the test.
            kill.removeMessages(0);
        }
    }
}
