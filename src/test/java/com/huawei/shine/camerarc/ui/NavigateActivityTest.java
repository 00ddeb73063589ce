/*
 * Checks that NavigateActivity finishes right away and forwards to RcMainActivity when the
 * system-install flag is false, and to MainActivity when it is true.
 */
package com.huawei.shine.camerarc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HostWiring;

@RunWith(RobolectricTestRunner.class)
public class NavigateActivityTest {

    /**
     * Installs the host with the given flag, launches NavigateActivity and returns the class of
     * the activity it started; the call fails with a NullPointerException if none was started.
     */
    private String route(boolean systemInstall) {
        HostWiring.install(systemInstall);
        Activity navigate = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        assertTrue(navigate.isFinishing());
        return shadowOf(navigate).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void systemInstallOpensMainActivityOthersTheClientScreen() {
        assertEquals(RcMainActivity.class.getName(), route(false));
        assertEquals(MainActivity.class.getName(), route(true));
    }
}
