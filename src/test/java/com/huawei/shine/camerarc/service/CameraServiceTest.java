/*
 * Checks that CameraService writes CameraRC.apk into the apk subfolder of its PACKAGE_PATH_TO
 * folder when it is created. It also checks that the file is written again after deletion, both
 * when a bound client calls configWebShare with that name and when a screen event with id 90 names
 * it.
 */
package com.huawei.shine.camerarc.service;

import static org.junit.Assert.assertTrue;

import com.huawei.android.airsharing.api.IScreenSharingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.HostWiring;
import standin.Run;

@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {

    @Test
    public void copiesTheClientPackageOutOnStartAndWhenItIsNamedAgain() {
        HostWiring host = HostWiring.install(true);
        // The folder is read through ReflectionHelpers, so the expected path follows whatever the
        // service's static field holds.
        File apk = new File(ReflectionHelpers.getStaticField(CameraService.class, "PACKAGE_PATH_TO")
                + "apk" + File.separator + "CameraRC.apk");
        // HostWiring.install(true) already leads to a copy, so the test waits for it and deletes
        // the file; after that, the file can only reappear through the fresh create below.
        Run.until(apk::exists);
        assertTrue(apk.delete());
        Robolectric.buildService(CameraService.class).create();
        Run.until(apk::exists);

        IScreenSharingManager binder = (IScreenSharingManager) host.cameraService.onBind(null);
        binder.setHwSharingListener(null);
        binder.init();
        binder.configWebShare("CameraRC.apk");
        // Settling lets the copy started by configWebShare finish, and a successful delete proves
        // the file had come back.
        Run.settle();
        assertTrue(apk.delete());
        host.event("ACTION_TYPE_SCREEN", 90, "CameraRC.apk");
        Run.until(apk::exists);
    }
}
