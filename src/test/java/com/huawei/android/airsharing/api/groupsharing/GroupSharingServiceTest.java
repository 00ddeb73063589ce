/*
 * Robolectric tests for the group sharing service layer. Each test starts from a newly installed
 * host wiring and drives CameraService or RcService through their business methods or through
 * GroupSharingServiceBinder. The tests check the effects recorded by the host's screen, group and
 * sensor objects. Event ids delivered to the shared listener are collected in arrival order in
 * events. Run.until and Run.settle come before assertions that depend on asynchronous work.
 */
package com.huawei.android.airsharing.api.groupsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.api.groupsharing.GroupSharingSource.EServerType;
import com.huawei.android.airsharing.util.APSSID;
import com.huawei.shine.camerarc.service.CameraService;
import com.huawei.shine.camerarc.service.RcService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.GroupServiceStandIn;
import standin.HostWiring;
import standin.Run;

@RunWith(RobolectricTestRunner.class)
public class GroupSharingServiceTest {

    private HostWiring host;

    private final List<Integer> events = new ArrayList<>();

    /**
     * Records every event id in arrival order and ignores the type string.
     */
    private final IEventListener listener = (id, type) -> events.add(id);

    @Before
    public void setUp() {
        // Runs before each test, so each test starts with a freshly installed host.
        host = HostWiring.install(true);
    }

    @Test
    public void businessCallsReachTheSharingServices() {
        CameraService service = host.cameraService;
        service.setHwSharingListenerBusiness(listener);
        assertTrue(service.initBusiness());
        // initBusiness must deliver both event 1000 and event 1030 to the listener before the
        // configuration calls below.
        Run.until(() -> events.contains(1000) && events.contains(1030));

        service.setNumLimitedBusiness(2);
        service.configWebShareBusiness("CameraRC.apk");
        service.inviteInstallerBusiness("/sdcard/CameraRC.apk");
        assertEquals(2, host.screen.clientLimit);
        assertEquals("CameraRC.apk", host.screen.webShare);
        assertEquals("/sdcard/CameraRC.apk", host.group.invitedPath);
        assertTrue(service.openSenserBusiness(1));
        assertEquals(Integer.valueOf(1), host.sensor.openType);
        service.closeSenserBusiness();
        assertNull(host.sensor.openType);
        service.startUIBCBusiness();
        Run.until(() -> host.screen.uibcStarted);
        service.stopUIBCBusiness();
        Run.until(() -> !host.screen.uibcStarted);

        // This first build runs without the password-note preference, so it shows a prompt dialog.
        // Dismissing that dialog through deintDialogBusiness leaves the server closed.
        service.buildGroupBusiness("HW-");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        service.deintDialogBusiness();
        assertFalse(prompt.isShowing());
        assertEquals(EServerType.SERVER_CLOSED, service.getServerStateBusiness());

        // Setting TAG_PWD_NOTE in NowSharingFile lets the next build go past the prompt and start
        // the group, whose network name must equal the default SSID.
        service.getSharedPreferences("NowSharingFile", Context.MODE_PRIVATE).edit().putBoolean("TAG_PWD_NOTE", true).commit();
        service.buildGroupBusiness("HW-");
        String name = APSSID.getDefaultSsid(null, service.getContentResolver());
        Run.until(() -> name.equals(service.getNetWorkNameBusiness()));
        Run.until(() -> service.getServerStateBusiness() == EServerType.SERVER_STARTED);
        assertTrue(host.screen.isServing());
        assertEquals(0, service.getClientNumBusiness());

        service.closeGroupBusiness("HW-");
        Run.until(() -> service.getServerStateBusiness() == EServerType.SERVER_CLOSED);
        assertFalse(host.screen.isServing());
        // Closing the group also removes the saved password for its network name.
        assertNull(GroupServiceStandIn.passwordOf(name));
        service.clsHwSharingListenerBusiness(listener);
        events.clear();
        // With the listener removed, a further build must deliver no events to it.
        service.buildGroupBusiness("HW-");
        assertTrue(events.isEmpty());
    }

    @Test
    public void serviceWithoutItsComponentsAnswersItsDefaults() {
        // A service built directly with new, never attached or created, answers -1, null, null and
        // false.
        RcService service = new RcService();
        assertEquals(-1, service.getClientNumBusiness());
        assertNull(service.getServerStateBusiness());
        assertNull(service.getNetWorkNameBusiness());
        assertFalse(service.openSenserBusiness(1));
    }

    @Test
    public void binderStartsAndStopsTheClientSide() {
        GroupSharingService.GroupSharingServiceBinder binder =
                (GroupSharingService.GroupSharingServiceBinder) host.rcService.onBind(new Intent());
        binder.setIHwListenerForAppService(listener);
        binder.initGroupSinkBinder();
        Run.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Network event 1001 must reach the listener as event 80 and dismiss the dialog.
        host.event("ACTION_TYPE_NETWORK", 1001, null);
        Run.settle();
        assertEquals(List.of(80), events);
        assertFalse(dialog.isShowing());

        binder.clsIHwListenerForAppService(listener);
        binder.deinitGroupSinkBinder();
        Run.settle();
        // After the listener is cleared and the sink deinitialised, the same event adds nothing to
        // events.
        host.event("ACTION_TYPE_NETWORK", 1001, null);
        Run.settle();
        assertEquals(List.of(80), events);
    }
}
