/*
 * Exercises ServerMainActivity, the camera server screen, after HostWiring.install(true), using
 * CameraService's static init flags and CUR_SERVER_STATUS to tell when the server is ready,
 * started or closed. openServerScreen waits for both flags plus one second for the password
 * prompt, and startServer presses its Cancel and waits for SERVER_STARTED. Client phones are
 * ScreenServiceStandIn objects that subscribe to the started server and connect to it. Events go
 * through host.event, time moves with Run.after, and untilClosed waits for SERVER_CLOSED before
 * toasts and this phone's screen, group and sensor are checked.
 */
package com.huawei.shine.camerarc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.android.airsharing.api.IScreenSharingManager;
import com.huawei.android.airsharing.api.groupsharing.GroupSharingSource.EServerType;
import com.huawei.android.airsharing.api.groupsharing.PwdResettingActivity;
import com.huawei.android.airsharing.constant.AllConstant;
import com.huawei.android.airsharing.util.APSSID;
import com.huawei.shine.camerarc.R;
import com.huawei.shine.camerarc.service.CameraService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.GroupServiceStandIn;
import standin.HostWiring;
import standin.Run;
import standin.ScreenServiceStandIn;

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
        // The extra second after both init flags lets the prompt appear, and callers then read it
        // as the latest alert dialog.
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

        // The expected group name comes from APSSID with no prefix.
        String name = APSSID.getDefaultSsid(null, activity.getContentResolver());
        assertEquals(activity.getString(R.string.server_waiting_client_hint), text(activity, R.id.tv_server_state_hint));
        // Names of 10 or more characters are cut to their first 6 plus "...": a 12-character name
        // shows 6 characters and the dots, while a 9-character name shows whole.
        assertEquals(name.length() < 10 ? name : name.substring(0, 6) + "...", text(activity, R.id.tv_server_ap_name));
        assertEquals(activity.getString(R.string.server_start_rc_note, name), text(activity, R.id.tv_server_start_rc_note));
        assertNull(GroupServiceStandIn.passwordOf(name));
        assertEquals(activity.getPackageName(), host.screen.serverType);
        // The server is configured for one client and shares CameraRC.apk, the file
        // CameraServiceTest checks.
        assertEquals(1, host.screen.clientLimit);
        assertEquals("CameraRC.apk", host.screen.webShare);
        assertTrue(host.screen.uibcStarted);
        // Both sensor types are opened together, as the bitwise OR of the two flags.
        assertEquals(Integer.valueOf(AllConstant.SENSER_TYPE_MOTION | AllConstant.SENSER_TYPE_TELEPHONE),
                host.sensor.openType);
        // The wake lock must be held while the server is started.
        assertTrue(activity.mWakeLock.isHeld());
    }
    /** Starts the server with an open group, as the prompt's Cancel does. */
    private ServerMainActivity startServer() {
        ServerMainActivity activity = openServerScreen();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Run.until(() -> CameraService.CUR_SERVER_STATUS == EServerType.SERVER_STARTED);
        Run.settle();
        return activity;
    }

    private void untilClosed() {
        Run.until(() -> CameraService.CUR_SERVER_STATUS == EServerType.SERVER_CLOSED);
        Run.settle();
    }

    private void event(String action, int eventId, String type) {
        host.event(action, eventId, type);
        Run.settle();
    }

    @Test
    public void passwordFromPwdResettingActivityBuildsTheGroupWithIt() {
        openServerScreen();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.settle();
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(PwdResettingActivity.class.getName(), next.getComponent().getClassName());
        // The password screen is built from the intent the prompt started, so it carries whatever
        // the server screen passed.
        PwdResettingActivity pwd = Robolectric.buildActivity(PwdResettingActivity.class, next).setup().get();
        EditText input = pwd.findViewById(R.id.pwd_enter_dialog_et);
        Button ok = pwd.findViewById(R.id.pwd_btn_ok);

        // Seven characters leave OK unclickable.
        input.setText("secret1");
        assertFalse(ok.isClickable());
        // An appended "!" is refused, leaving the text unchanged with a toast; appending "2" gives
        // eight characters and makes OK clickable.
        input.getText().append("!");
        assertEquals("secret1", input.getText().toString());
        assertNotNull(ShadowToast.getLatestToast());
        input.getText().append("2");
        assertTrue(ok.isClickable());
        ok.performClick();
        assertTrue(pwd.isFinishing());

        Run.until(() -> CameraService.CUR_SERVER_STATUS == EServerType.SERVER_STARTED);
        // The group is built with exactly the entered password.
        assertEquals("secret12", GroupServiceStandIn.passwordOf(host.group.getNetworkName()));
    }

    @Test
    public void cancelInPwdResettingActivityOrBackOnThePromptClosesTheServer() {
        ServerMainActivity activity = openServerScreen();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.settle();
        PwdResettingActivity pwd = Robolectric.buildActivity(PwdResettingActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup().get();
        pwd.findViewById(R.id.pwd_btn_cancel).performClick();
        untilClosed();
        assertTrue(activity.isFinishing());
        assertNull(host.group.getNetworkName());

        // A fresh install gives a closed server again before the second path is tried.
        host = HostWiring.install(true);
        activity = openServerScreen();
        // Cancelling the prompt, as Back does, must also close the server and finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        untilClosed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateFinishBroadcastClosesPwdResettingActivity() {
        PwdResettingActivity pwd = Robolectric.buildActivity(PwdResettingActivity.class).setup().get();
        // The broadcast is sent with the WAKE_LOCK receiver permission, and the password screen
        // must finish on it.
        host.app.sendBroadcast(new Intent("ACTION_UPDATE_FINISH"), "android.permission.WAKE_LOCK");
        Run.settle();
        assertTrue(pwd.isFinishing());
    }

    @Test
    public void airplaneModeRefusesTheStart() {
        // Airplane mode is switched on before the screen opens, so the start is refused with a
        // toast and the server never serves.
        Settings.System.putInt(host.app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        ServerMainActivity activity = openServerScreen();
        Run.settle();
        assertEquals(host.app.getString(R.string.toast_server_air_mode), ShadowToast.getTextOfLatestToast());
        assertEquals(EServerType.SERVER_CLOSED, CameraService.CUR_SERVER_STATUS);
        assertFalse(host.screen.isServing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileStartedAsksAndOkStopsTheServer() {
        ServerMainActivity activity = startServer();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.dlg_close_server_title), activity.mTvTitle.getText().toString());
        assertEquals(activity.getString(R.string.dlg_close_server_msg), activity.mTvHintMsg.getText().toString());
        activity.mBtnCancel.performClick();
        Run.settle();
        // Cancel in the close question keeps the server started.
        assertEquals(EServerType.SERVER_STARTED, CameraService.CUR_SERVER_STATUS);

        activity.findViewById(R.id.iv_top_back).performClick();
        // The top back icon asks the same question, and its sure button stops everything.
        activity.mBtnSure.performClick();
        untilClosed();
        assertNull(host.sensor.openType);
        assertFalse(host.screen.isServing());
        assertNull(host.group.getNetworkName());
        assertTrue(shadowOf(host.cameraService).isStoppedBySelf());
        assertTrue(activity.isFinishing());
        // The wake lock must be released or never created.
        assertFalse(activity.mWakeLock != null && activity.mWakeLock.isHeld());
    }

    @Test
    public void backWhileClosedDoesNothing() {
        ServerMainActivity activity = Robolectric.buildActivity(ServerMainActivity.class).setup().get();
        Run.settle();
        activity.onBackPressed();
        // With the server closed, Back neither opens a dialog nor finishes the screen.
        assertNull(activity.mAlertDialog);
        assertFalse(activity.isFinishing());
    }

    /** A client phone that has found the started server through the stand-in. */
    private ScreenServiceStandIn clientPhone() {
        ScreenServiceStandIn client = new ScreenServiceStandIn(host.app);
        // The subscription uses the app's package name, the server type the started server
        // announces.
        client.subscribServers(host.app.getPackageName());
        Run.settle();
        return client;
    }

    private ScreenServiceStandIn connectClient() {
        ScreenServiceStandIn client = clientPhone();
        // A return value of 0 is expected from a successful connect.
        assertEquals(0, client.connectToServer(client.getServerList().get(0)));
        Run.settle();
        return client;
    }

    @Test
    public void clientStartsTheCameraAndTheCamerasStopStopsTheServer() {
        startServer();
        ScreenServiceStandIn client = connectClient();
        Intent camera = shadowOf(host.app).getNextStartedActivity();
        // The first client connecting must start the camera with the remote-control capture
        // action.
        assertEquals("android.media.action.IMAGE_CAPTURE_REMOTE_CONTROL", camera.getAction());

        host.app.sendBroadcast(new Intent("com.huawei.remotecontrol.start"));
        Run.settle();
        assertEquals(host.app.getString(R.string.toast_rc_connect_success), ShadowToast.getTextOfLatestToast());

        // After the client disconnects, the disconnected broadcast must be sent, and a camera stop
        // with no client keeps the server started.
        client.disconnect();
        Run.settle();
        assertNotNull(sent("com.huawei.remotecontrol.disconnected"));
        host.app.sendBroadcast(new Intent("com.huawei.remotecontrol.stop"));
        Run.settle();
        assertEquals(EServerType.SERVER_STARTED, CameraService.CUR_SERVER_STATUS);

        connectClient();
        // With a client connected, a camera stop closes the server and sends finish-all with
        // TAG_SERVER_FINISH true, which MainActivityTest shows keeps the main and server screens
        // open.
        host.app.sendBroadcast(new Intent("com.huawei.remotecontrol.stop"));
        untilClosed();
        Intent finishAll = sent(AbsActivity.ACTION_FINISH_ALL_ACTIVITY);
        assertTrue(finishAll.getBooleanExtra("TAG_SERVER_FINISH", false));
    }

    /**
     * Returns the first recorded broadcast with the given action, or null if none was sent.
     */
    private Intent sent(String action) {
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void noClientForTenMinutesStopsTheServer() {
        startServer();
        // Ten minutes without a client must close the server with the client timeout toast.
        Run.after(10 * 60 * 1000);
        untilClosed();
        assertEquals(host.app.getString(R.string.toast_client_connect_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseTimesOutAndResumeCancelsIt() {
        startServer();
        connectClient();
        // Sensor event 20 pauses the screen share and 21 resumes it; a pause left for ten minutes
        // closes the server with the pause timeout toast.
        event("ACTION_TYPE_SENSOR", 20, null);
        assertTrue(host.screen.paused);
        event("ACTION_TYPE_SENSOR", 21, null);
        assertFalse(host.screen.paused);
        event("ACTION_TYPE_SENSOR", 20, null);
        Run.after(10 * 60 * 1000);
        untilClosed();
        assertEquals(host.app.getString(R.string.toast_pause_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaErrorStopsTheServer() {
        startServer();
        // A screen event with id 203 closes the server with the media error toast.
        event("ACTION_TYPE_SCREEN", 203, null);
        untilClosed();
        assertEquals(host.app.getString(R.string.toast_media_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apDisabledStopsTheServer() {
        startServer();
        // An AP-disabled network event closes the server with the network error toast.
        event("ACTION_TYPE_NETWORK", 33, "EVENT_TYPE_AP_DISABLED");
        untilClosed();
        assertEquals(host.app.getString(R.string.toast_net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherPackageTakingOverStopsTheServer() {
        startServer();
        // Event 90 naming an apk other than CameraRC.apk closes the server, while naming
        // CameraRC.apk only copies the file again in CameraServiceTest.
        event("ACTION_TYPE_SCREEN", 90, "Other.apk");
        untilClosed();
        assertFalse(host.screen.isServing());
    }

    @Test
    public void clientEventsAreReportedAndRecounted() {
        startServer();
        ScreenServiceStandIn client = clientPhone();
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        ((IScreenSharingManager) host.cameraService.onBind(null)).setHwSharingListener((id, type) -> events.add(id + " " + type));
        client.connectToServer(client.getServerList().get(0));
        Run.settle();
        // One connect must report a join and then a cancel under id 33, and exactly two id-32
        // events with no type.
        assertEquals(List.of("33 EVENT_TYPE_CLIENT_JOIN", "33 EVENT_TYPE_CLIENT_CANCEL"),
                events.stream().filter(event -> event.startsWith("33")).collect(Collectors.toList()));
        assertEquals(2, Collections.frequency(events, "32 null"));
    }

    @Test
    public void aJoinAloneRecountsAndStopsTheNoClientTimeout() {
        startServer();
        // The client count is set directly, so event 100 alone must count one client, start the
        // camera and stop the ten-minute no-client timeout.
        host.screen.clientCount = 1;
        event("ACTION_TYPE_SCREEN", 100, null);
        Run.after(10 * 60 * 1000);
        assertEquals(EServerType.SERVER_STARTED, CameraService.CUR_SERVER_STATUS);
        assertEquals("android.media.action.IMAGE_CAPTURE_REMOTE_CONTROL", shadowOf(host.app).getNextStartedActivity().getAction());
    }
}
