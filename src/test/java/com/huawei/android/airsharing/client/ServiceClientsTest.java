/*
 * Tests the group, screen-sharing and sensor clients against the service side that HostWiring
 * installs, checking each call's answer and the events that reach the shared listener. Each test
 * gets fresh wiring and fresh clients from setUp, so clients start unbound. bindAll must run
 * before any call that expects an answer from the service, and it clears the bind events so that
 * later assertions start from an empty list. The host's group, screen and sensor fields show what
 * the service side received. Run.until and Run.settle wait until pending deliveries have reached
 * the listener before the test compares events.
 */
package com.huawei.android.airsharing.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.huawei.android.airsharing.api.HwGroup;
import com.huawei.android.airsharing.api.HwServer;
import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.util.APSSID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.GroupServiceStandIn;
import standin.HostWiring;
import standin.Run;
import standin.ScreenServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientsTest {

    /**
     * Made by HostWiring.install(false); its app is the context every client is built on.
     */
    private HostWiring host;

    private GroupClient group;

    private ScreenSharingClient screen;

    private SenserClient sensor;

    /**
     * The listener fills this in arrival order, so assertions compare it with an ordered list of
     * "id type" strings.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * A null type shows up as the text "null", as in "30 null".
     */
    private final IEventListener listener = (id, type) -> events.add(id + " " + type);

    @Before
    public void setUp() {
        host = HostWiring.install(false);
        group = new GroupClient(host.app);
        screen = new ScreenSharingClient(host.app);
        sensor = new SenserClient(host.app);
    }

    /**
     * Listeners are set before init so that events caused by binding are also seen.
     */
    private void bindAll() {
        group.setHwSharingListener(listener);
        screen.setHwSharingListener(listener);
        sensor.setHwSharingListener(listener);
        assertTrue(group.init());
        assertTrue(screen.init());
        // The sensor client's init result is not checked, but the wait below still counts events
        // after all three inits.
        sensor.init();
        // Waits until three events have arrived, then drops them so that each test sees only the
        // events its own calls cause.
        Run.until(() -> events.size() == 3);
        events.clear();
    }

    @Test
    public void unboundClientsGiveTheirDefaultAnswers() {
        // Without bindAll every client gives its fallback answer: false, null or -1. stopServer is
        // the one call that still returns true.
        assertFalse(group.buildGroup("HW-", null));
        assertFalse(group.closeGroup(true));
        assertNull(group.getNetworkName());
        assertNull(group.getGroupList());
        assertFalse(screen.startServer("name", "type"));
        assertTrue(screen.stopServer());
        assertNull(screen.getServerList());
        assertEquals(-1, screen.connectToServer(new HwServer("127.0.0.1", "1")));
        assertEquals(-1, screen.getClientCount(0));
        assertEquals(-1, screen.startUIBC());
        assertEquals(-1, screen.pause());
        assertFalse(sensor.open(1));
        assertFalse(sensor.close());
    }

    @Test
    public void groupCallsGoOverTheBinder() {
        bindAll();
        assertTrue(group.buildGroup("HW-", "password1"));
        // The expected name is built the same way the default SSID is built, from the "HW-" prefix
        // and the device's Android ID.
        String name = APSSID.getDefaultSsid("HW-", host.app.getContentResolver());
        assertEquals(name, group.getNetworkName());
        // The password is kept on the service side, keyed by the network name.
        assertEquals("password1", GroupServiceStandIn.passwordOf(name));
        group.inviteInstaller("/sdcard/CameraRC.apk");
        assertEquals("/sdcard/CameraRC.apk", host.group.invitedPath);

        group.scanGroups("HW-");
        // The scan result and its event arrive asynchronously, so the test settles before it reads
        // the list.
        Run.settle();
        HwGroup found = group.getGroupList().get(0);
        assertEquals(name, found.getName());
        // A group that was just scanned needs a password and has no saved config. connectToGroup
        // adds a config and forgetNetwork removes it again.
        assertTrue(found.isNeedPassword() && found.IsConfigNull());
        group.connectToGroup(found, "password1");
        assertFalse(group.getGroupList().get(0).IsConfigNull());
        group.forgetNetwork(name);
        assertTrue(group.getGroupList().get(0).IsConfigNull());
        group.disconnect();
        assertNull(group.getNetworkName());
        assertTrue(group.closeGroup(true));
        // After closeGroup the scanned list is empty, not null.
        assertTrue(group.getGroupList().isEmpty());
        Run.settle();
        // This list fixes both the count and the order of the events for the whole sequence. IDs
        // 30 and 31 arrive with null types as well as named ones, so the type is compared too.
        assertEquals(List.of("30 null", "31 EVENT_TYPE_SCAN_WIFI_OVER", "30 EVENT_TYPE_WIFI_CONNECTING",
                "30 EVENT_TYPE_WIFI_CONNECTED", "30 null"), events);
    }

    @Test
    public void screenAndSensorCallsGoOverTheBinder() {
        bindAll();
        assertTrue(screen.startServer("HW-1", "com.huawei.shine.camerarc"));
        screen.subscribServers("com.huawei.shine.camerarc");
        // No settle is needed because subscribServers fills the server list before it returns.
        HwServer server = screen.getServerList().get(0);
        assertEquals("127.0.0.1", server.getIpAddr());
        // The server's description carries the web-share port as decimal text.
        assertEquals(String.valueOf(ScreenServiceStandIn.WEB_SHARE_PORT), server.getDescription());
        // With a limit of 1, the first connect returns 0 and raises the count to 1. A second
        // connect returns 11 and the count does not change.
        screen.setNumLimited(1);
        assertEquals(0, screen.connectToServer(server));
        assertEquals(1, screen.getClientCount(0));
        assertEquals(11, screen.connectToServer(server));
        screen.disconnect();
        // After disconnect the count is back to 0.
        assertEquals(0, screen.getClientCount(1));
        screen.configWebShare("CameraRC.apk");
        assertEquals("CameraRC.apk", host.screen.webShare);
        assertEquals(0, screen.startUIBC());
        assertEquals(0, screen.pause());
        // Pausing does not clear the UIBC flag, so both flags are true together.
        assertTrue(host.screen.uibcStarted && host.screen.paused);
        assertEquals(0, screen.resume());
        assertEquals(0, screen.stopUIBC());
        screen.updateVersion("http://127.0.0.1:1/apk/CameraRC.apk");
        assertEquals("http://127.0.0.1:1/apk/CameraRC.apk", host.screen.updateUrl);
        assertTrue(screen.stopServer());
        assertFalse(host.screen.isServing());
        Run.settle();
        assertEquals(List.of("60 null", "100 null", "102 null", "101 null", "102 null"), events);

        assertTrue(sensor.open(1));
        // The argument passed to open reaches the service unchanged, and close resets it to null.
        assertEquals(Integer.valueOf(1), host.sensor.openType);
        assertTrue(sensor.close());
        assertNull(host.sensor.openType);
    }

    @Test
    public void deinitDropsTheBindersAndInitBindsAgain() {
        bindAll();
        group.deinit();
        // The screen client names this method deInit, unlike the other two clients.
        screen.deInit();
        sensor.deinit();
        // After deinit the clients answer as unbound, the same as in the first test.
        assertFalse(group.buildGroup("HW-", null));
        assertEquals(-1, screen.getClientCount(0));
        assertFalse(sensor.open(1));

        // Binding again works and produces three more bind events, which shows deinit fully
        // released the earlier binding.
        bindAll();
        assertTrue(group.buildGroup("HW-", null));
        assertEquals(0, screen.getClientCount(0));
    }

    /**
     * Sends a broadcast through the host with the given action, event ID and type, as the service
     * would.
     */
    private void send(String action, int eventId, String type) {
        host.event(action, eventId, type);
    }

    @Test
    public void broadcastsReachTheListenersUntilDeinit() {
        bindAll();
        send("ACTION_TYPE_SENSOR", 20, null);
        send("ACTION_TYPE_SENSOR", 21, null);
        // Sensor IDs 20 and 21 arrive with type names filled in, while 22 produces no event
        // because it is absent from the list below.
        send("ACTION_TYPE_SENSOR", 22, null);
        // A network event keeps the type it was sent with, and a screen event keeps its null type.
        send("ACTION_TYPE_NETWORK", 33, "EVENT_TYPE_AP_DISABLED");
        send("ACTION_TYPE_SCREEN", 201, null);
        Run.settle();
        assertEquals(List.of("20 EVENT_TYPE_SENSOR_PAUSE", "21 EVENT_TYPE_SENSOR_RESUME",
                "33 EVENT_TYPE_AP_DISABLED", "201 null"), events);

        // For the group client, clearing its listener is enough to stop delivery, without calling
        // deinit.
        group.clsHwSharingListener(listener);
        screen.deInit();
        sensor.deinit();
        events.clear();
        send("ACTION_TYPE_SENSOR", 20, null);
        send("ACTION_TYPE_NETWORK", 33, null);
        send("ACTION_TYPE_SCREEN", 201, null);
        Run.settle();
        assertTrue(events.isEmpty());
    }
}
