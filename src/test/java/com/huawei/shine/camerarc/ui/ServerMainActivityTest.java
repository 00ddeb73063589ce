package com.huawei.shine.camerarc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.huawei.android.airsharing.api.groupsharing.GroupSharingSource.EServerType;
import com.huawei.android.airsharing.util.APSSID;
import com.huawei.shine.camerarc.R;
import com.huawei.shine.camerarc.service.CameraService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GroupServiceStandIn;
import standin.HostWiring;
import standin.Run;

@RunWith(RobolectricTestRunner.class)
public class ServerMainActivityTest {

    private HostWiring host;

    @Before
    public void setUp() {
        host = HostWiring.install(true);
    }

    /** Opens the server screen as MainActivity's Camera button does and waits for the prompt. */
    private ServerMainActivity openServerScreen() {
        ServerMainActivity activity = Robolectric.buildActivity(ServerMainActivity.class).setup().get();
        Run.until(() -> CameraService.mBGroupInitSuccessed && CameraService.mBScreenShareInitSuccessed);
        Run.after(1000);
        return activity;
    }

    private String text(ServerMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsAnOpenGroupAfterThePromptsCancel() {
        ServerMainActivity activity = openServerScreen();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.pwd_dialog_tittle), shadowOf(prompt).getTitle().toString());

        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Run.until(() -> CameraService.CUR_SERVER_STATUS == EServerType.SERVER_STARTED);
        Run.settle();

        String name = APSSID.getDefaultSsid(null, activity.getContentResolver());
        assertEquals(activity.getString(R.string.server_waiting_client_hint), text(activity, R.id.tv_server_state_hint));
        assertEquals(name.length() < 10 ? name : name.substring(0, 6) + "...", text(activity, R.id.tv_server_ap_name));
        assertEquals(activity.getString(R.string.server_start_rc_note, name), text(activity, R.id.tv_server_start_rc_note));
        assertNull(GroupServiceStandIn.passwordOf(name));
        assertEquals(activity.getPackageName(), host.screen.serverType);
        assertEquals(1, host.screen.clientLimit);
        assertEquals("CameraRC.apk", host.screen.webShare);
        assertTrue(host.screen.uibcStarted);
        assertTrue(activity.mWakeLock.isHeld());
    }
}
