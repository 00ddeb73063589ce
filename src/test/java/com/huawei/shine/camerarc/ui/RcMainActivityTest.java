/*
 * Exercises RcMainActivity, the remote-control client, against another phone whose group and
 * screen services share this app. A test sets that phone up with server, opens the client with
 * start, taps the single group row and checks joining, passwords, refusals, timeouts and exit. The
 * helpers text, title, click and password act on status, the dialog captured by start. answer
 * swaps this phone's own service for one action before start, so a scan, connection or server can
 * be made to hang or fail.
 */
package com.huawei.shine.camerarc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.airsharing.api.HwGroup;
import com.huawei.android.airsharing.api.HwServer;
import com.huawei.android.airsharing.constant.AllConstant;
import com.huawei.android.airsharing.util.APSSID;
import com.huawei.shine.camerarc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GroupServiceStandIn;
import standin.HostWiring;
import standin.Run;
import standin.ScreenServiceStandIn;

/** The remote-control client screen against the other phone, a camera server. */
@RunWith(RobolectricTestRunner.class)
public class RcMainActivityTest {

    /**
     * The app's own package: the server type the other phone announces, and the key of the
     * PackageInfo altered in the version test.
     */
    private static final String PKG = "com.huawei.shine.camerarc";

    private HostWiring host;

    /**
     * The other phone's services; host.group and host.screen stand for this phone's own, which the
     * client binds to.
     */
    private GroupServiceStandIn otherGroup;

    private ScreenServiceStandIn otherScreen;

    private ActivityController<RcMainActivity> controller;

    private RcMainActivity activity;

    /** The sink's status dialog (scanning, list, password, connecting...). */
    private AlertDialog status;

    /**
     * The group name the list row and this phone's joined network are compared with, computed by
     * the same APSSID call and prefix as the other phone's group.
     */
    private String name;

    @Before
    public void setUp() {
        host = HostWiring.install(false);
        otherGroup = new GroupServiceStandIn(host.app);
        otherScreen = new ScreenServiceStandIn(host.app);
        name = APSSID.getDefaultSsid("HW-", host.app.getContentResolver());
    }

    /** The other phone: a camera server on a group with this password (null: open). */
    private void server(String password) {
        // The group is built before the server starts, with the same prefix that name is computed
        // from.
        otherGroup.buildGroup("HW-", password);
        otherScreen.startServer("name", PKG);
    }

    /** Opens the client screen as the app does; waits for its dialog, and then for its scan to end. */
    private void start(boolean scanEnds) {
        // With scanEnds, waiting continues until the title leaves the scanning title, meaning a
        // scan result is shown; without it, any dialog being up is enough, which the never-ending
        // scan test needs.
        controller = Robolectric.buildActivity(RcMainActivity.class).setup();
        activity = controller.get();
        Run.until(() -> dialog() != null && (!scanEnds || !title().equals(str(R.string.dlg_scanning_wifi_title))));
        // status stays fixed to this dialog; later dialogs such as the config or version dialog
        // are reached through dialog().
        status = dialog();
    }

    /** This phone's sharing service of that action is this one instead of the plain stand-in. */
    private void answer(String action, IBinder service) {
        // Maps the bind intent for this action, addressed to the airsharing package, to the given
        // binder, so the activity's bindService receives this object.
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(AllConstant.AIRSHARING_PKGNAME),
                new ComponentName(AllConstant.AIRSHARING_PKGNAME, action), service);
    }

    /** This phone's group service, with a scan (or else a connection) that does not end. */
    private void busyGroupService(final boolean scanning) {
        // connectToGroup is always a no-op here, so joining a group never completes; with
        // scanning, scanGroups is also a no-op and the scan never ends.
        answer(AllConstant.ACTION_HWSHARING_GROUP_SERVICE, new GroupServiceStandIn(host.app) {
            @Override
            public void scanGroups(String type) {
                if (!scanning) {
                    super.scanGroups(type);
                }
            }

            @Override
            public void connectToGroup(HwGroup group, String pwd) {
            }
        });
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String text(int id) {
        // Falls back to the latest dialog only while status is still unset, which happens during
        // the waits inside start.
        return ((TextView) (status != null ? status : dialog()).findViewById(id)).getText().toString();
    }

    private String title() {
        return text(R.id.tv_dlg_title);
    }

    private String str(int id) {
        return host.app.getString(id);
    }

    private void click(View view) {
        view.performClick();
        Run.settle();
    }

    private void click(int id) {
        click(status.findViewById(id));
    }

    private void click(AlertDialog dialog, int which) {
        click(dialog.getButton(which));
    }

    private void tapGroup() {
        // Clicks the first row; each test builds at most one group, and assertShowsList checks
        // there is exactly one row.
        click(((LinearLayout) status.findViewById(R.id.ll_sv_list_content)).getChildAt(0));
    }

    private EditText password() {
        return (EditText) status.findViewById(R.id.switch_wifi_et_password);
    }

    private void event(String action, int id, String type) {
        host.event(action, id, type);
        Run.settle();
    }

    private void assertToast(int id) {
        assertEquals(str(id), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private void assertShowsList() {
        assertTrue(status.isShowing());
        assertEquals(str(R.string.dlg_select_wifi_title), title());
        LinearLayout rows = (LinearLayout) status.findViewById(R.id.ll_sv_list_content);
        assertEquals(1, rows.getChildCount());
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.switch_wifi_tv_name)).getText().toString());
    }

    private void assertConnected() {
        // The status dialog closing marks the end of connecting; by then this phone must be on the
        // other group and be that server's only client.
        Run.until(() -> !status.isShowing());
        assertEquals(name, host.group.getNetworkName());
        assertEquals(1, otherScreen.clientCount);
        assertFalse(activity.isFinishing());
    }

    // Client connection

    @Test
    public void joinsAPasswordGroupAndConnectsToItsServer() {
        server("password1");
        start(true);
        assertShowsList();

        tapGroup();
        assertEquals(name, title());
        assertEquals(View.VISIBLE, password().getVisibility());
        click(R.id.switch_wifi_cb_show_password);
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the show-password box
        // must switch to the visible-password variation.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password().getInputType() & InputType.TYPE_MASK_VARIATION);
        password().setText("passwor");
        // Seven characters keep the sure button disabled, and eight enable it, so the minimum
        // length is 8.
        assertFalse(status.findViewById(R.id.btn_sure).isEnabled());
        password().setText("password");
        assertTrue(status.findViewById(R.id.btn_sure).isEnabled());

        password().setText("password1");
        click(R.id.btn_sure);
        assertConnected();
    }

    @Test
    public void noGroupOffersScanAgainAndAGroupWithoutServerSaysSo() {
        start(true);
        // With no group built, the scan finds nothing, and the sure button turns into scan again.
        assertEquals(str(R.string.dlg_none_wifi_msg), text(R.id.tv_hint_msg));
        assertEquals(str(R.string.dlg_btn_scanning_agin), text(R.id.btn_sure));

        // An open group built now must be found by the repeated scan.
        otherGroup.buildGroup("HW-", null);
        click(R.id.btn_sure);
        assertShowsList();

        tapGroup();
        // The group has no server, so after joining it the hint turns to the server list note
        // while this phone stays on the group.
        Run.until(() -> str(R.string.dlg_serverlist_note).equals(text(R.id.tv_hint_msg)));
        assertEquals(name, host.group.getNetworkName());
    }

    @Test
    public void aServerThatNeverAnswersIsReportedMissingAfter9s() {
        otherGroup.buildGroup("HW-", null);
        // This phone's screen service ignores subscriptions, so no server is ever reported after
        // joining the open group.
        answer(AllConstant.ACTION_HWSHARING_SCREEN_SERVICE, new ScreenServiceStandIn(host.app) {
            @Override
            public void subscribServers(String type) {
            }
        });
        start(true);
        tapGroup();
        // At 8.5 s the connecting message still shows, and by 9 s the note has replaced it, so the
        // wait for a server ends between 8.5 and 9 s after the tap.
        Run.after(8500);
        assertEquals(str(R.string.dlg_connecting_server_msg), text(R.id.tv_hint_msg));
        Run.after(500);
        assertEquals(str(R.string.dlg_serverlist_note), text(R.id.tv_hint_msg));
    }

    // Client Wi-Fi branches

    @Test
    public void wrongPasswordShowsTheListAgainAndTheRightOneThenConnects() {
        server("password1");
        start(true);
        tapGroup();
        password().setText("password2");
        click(R.id.btn_sure);
        assertShowsList();
        // A wrong password brings back the list without joining any network.
        assertNull(host.group.getNetworkName());

        tapGroup();
        password().setText("password1");
        click(R.id.btn_sure);
        assertConnected();
    }

    @Test
    public void savedNetworkConnectsFromItsConfigDialog() {
        server("password1");
        // Joining once beforehand leaves a saved password in host.group, so the row opens a config
        // dialog instead of the password field.
        host.group.connectToGroup(new HwGroup(name, true, true), "password1");
        start(true);
        tapGroup();
        AlertDialog config = dialog();
        assertEquals(name, shadowOf(config).getTitle().toString());
        assertEquals(str(R.string.dialog_wifi_config_connect), config.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(str(R.string.dialog_wifi_config_cancel), config.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals(str(R.string.dialog_wifi_config_forget), config.getButton(DialogInterface.BUTTON_NEUTRAL).getText());

        click(config, DialogInterface.BUTTON_POSITIVE);
        assertFalse(config.isShowing());
        assertConnected();
    }

    @Test
    public void forgetInTheConfigDialogDropsTheSavedPassword() {
        server("password1");
        host.group.connectToGroup(new HwGroup(name, true, true), "password1");
        start(true);
        tapGroup();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancel in the config dialog keeps the saved password.
        assertTrue(host.group.hasSavedPassword(name));

        tapGroup();
        AlertDialog config = dialog();
        click(config, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(config.isShowing());
        assertFalse(host.group.hasSavedPassword(name));

        // The title icon brings the list back, and with the password forgotten the row asks for
        // one again.
        click(R.id.iv_dlg_title);
        assertShowsList();
        tapGroup();
        assertEquals(View.VISIBLE, password().getVisibility());
    }

    @Test
    public void anotherNetworkOrNoneIn30sShowsTheListAgainAndAWeakSignalIsToasted() {
        otherGroup.buildGroup("HW-", null);
        // Scanning works but connecting never completes, so only the injected events and the
        // timeout decide what follows.
        busyGroupService(false);
        start(true);
        tapGroup();
        // A Wi-Fi connected event while the tapped group was never joined is treated like a
        // timeout: toast and the list again.
        event("ACTION_TYPE_NETWORK", 30, "EVENT_TYPE_WIFI_CONNECTED");
        assertToast(R.string.toast_rc_connect_timeout);
        assertShowsList();

        tapGroup();
        // At 29 s the dialog still says connecting and no toast is up; at 30 s the timeout toast
        // and the list appear.
        Run.after(29000);
        assertEquals(str(R.string.dlg_connecting_wifi_title), title());
        assertNull(ShadowToast.getTextOfLatestToast());
        Run.after(1000);
        assertToast(R.string.toast_rc_connect_timeout);
        assertShowsList();

        // A low-signal event only toasts and leaves the list as it is.
        event("ACTION_TYPE_NETWORK", 32, "EVENT_TYPE_WIFI_RSSI_LOW");
        assertToast(R.string.toast_wifi_rssi_low);
    }

    // Client refusals

    @Test
    public void fullServerRefusesAndOkEndsTheScreen() {
        server(null);
        // A limit of 0 makes the other server refuse every client, so the refusal title and
        // message show and OK finishes the screen.
        otherScreen.setNumLimited(0);
        start(true);
        tapGroup();
        Run.until(() -> str(R.string.connect_be_refused_hint).equals(title()));
        assertEquals(str(R.string.connect_be_refused_msg), text(R.id.tv_hint_msg));
        click(R.id.btn_sure);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverOfAnotherVersionOffersTheUpdateFromIt() {
        PackageInfo info = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(PKG);
        String versionName = info.versionName;
        int versionCode = info.versionCode;
        // The package info is raised only while the other phone starts, so it announces
        // versionName plus ".1" and versionCode plus 1 while this phone keeps the originals; for
        // example 2.0 and 7 are announced as 2.0.1 and 8.
        info.versionName = versionName + ".1";
        info.versionCode = versionCode + 1;
        server(null);
        info.versionName = versionName;
        info.versionCode = versionCode;

        start(true);
        tapGroup();
        // The version dialog replaces the status dialog, and its positive button leads to the
        // update dialog.
        Run.until(() -> str(R.string.dialog_version_match_title).equals(String.valueOf(shadowOf(dialog()).getTitle())));
        assertFalse(status.isShowing());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(str(R.string.dialog_update_content), shadowOf(dialog()).getMessage().toString());
        Run.until(() -> host.screen.updateUrl != null);
        // The update address points at localhost on WEB_SHARE_PORT and the apk the server shares.
        assertEquals("http://127.0.0.1:" + ScreenServiceStandIn.WEB_SHARE_PORT + "/apk/CameraRC.apk", host.screen.updateUrl);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverGoneAtConnectIsToastedAndEndsTheScreen() {
        server(null);
        answer(AllConstant.ACTION_HWSHARING_SCREEN_SERVICE, new ScreenServiceStandIn(host.app) {
            @Override
            public int connectToServer(HwServer server) {
                // The other server stops just as this phone connects, so the connection meets a
                // server that is gone.
                otherScreen.stopServer();
                return super.connectToServer(server);
            }
        });
        start(true);
        tapGroup();
        Run.until(() -> activity.isFinishing());
        assertToast(R.string.toast_connect_fail);
    }

    // Client exit

    @Test
    public void cancelWhileScanningAsksAndOkEndsTheScreen() {
        busyGroupService(true);
        // The scan never ends, so the test must not wait for its result.
        start(false);
        assertEquals(str(R.string.dlg_scanning_wifi_title), title());

        click(R.id.btn_cancel);
        assertEquals(str(R.string.dlg_exit_title), title());
        assertEquals(str(R.string.dlg_exit_msg), text(R.id.tv_hint_msg));
        // Cancel in the exit question goes back to scanning; only the sure button finishes the
        // screen.
        click(R.id.btn_cancel);
        assertEquals(str(R.string.dlg_scanning_wifi_title), title());
        assertFalse(activity.isFinishing());

        click(R.id.btn_cancel);
        click(R.id.btn_sure);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceErrorIsToastedAndEndsTheScreen() {
        start(true);
        // A network event with id 1001 and no type must toast the network error and finish the
        // screen.
        event("ACTION_TYPE_NETWORK", 1001, null);
        assertToast(R.string.toast_net_error);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serversExitAfterConnectingIsToastedAndEndsTheScreen() {
        server(null);
        start(true);
        tapGroup();
        assertConnected();
        // A screen event with id 80 after connecting must toast rc_exit_msg and finish the screen.
        event("ACTION_TYPE_SCREEN", 80, null);
        assertToast(R.string.rc_exit_msg);
        assertTrue(activity.isFinishing());
    }

    // Leaving the client screen

    @Test
    public void leavingTheScreenUnbindsRcServiceAndDeinitsTheSink() {
        server(null);
        start(true);
        tapGroup();
        assertConnected();
        // Three service connections are live once connected; destroying the screen must unbind all
        // three, leave this phone's group and dismiss the status dialog.
        assertEquals(3, shadowOf(host.app).getBoundServiceConnections().size());

        controller.pause().stop().destroy();
        Run.settle();
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
        assertEquals(3, shadowOf(host.app).getUnboundServiceConnections().size());
        assertNull(host.group.getNetworkName());
        assertFalse(status.isShowing());
    }
}
