/*
 * Runs DatagramSend and SockStreamSend as real threads against loopback sockets, then checks what
 * was sent, when it was sent and that each thread ends. Every thread is started through start(),
 * which records any uncaught exception, and the @After check fails the test if any were recorded.
 * ends() fails the test if the thread is still running after 2 s.
 */
package com.huawei.android.airsharing.util;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DatagramSend and SockStreamSend. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSendTest {

    /**
     * A copy-on-write list, because sender threads add to it while the test thread reads it.
     */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    private <T extends Thread> T start(T thread) {
        thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        thread.start();
        return thread;
    }

    private static void ends(Thread thread) throws InterruptedException {
        // The join is bounded, so a thread that never ends fails the test instead of hanging it.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @After
    public void noUncaughtErrors() {
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    private static String receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        socket.receive(packet);
        // Only getLength bytes are decoded, so the unused rest of the 64-byte buffer is left out.
        return new String(packet.getData(), 0, packet.getLength());
    }

    @Test
    public void datagramSentAtOnceThenResentUntilStopped() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0)) {
            // A 5 s timeout makes a datagram that never arrives fail receive instead of blocking
            // the test.
            peer.setSoTimeout(5000);
            long start = System.currentTimeMillis();
            DatagramSend send = start(new DatagramSend("127.0.0.1", peer.getLocalPort(), "CMD"));
            assertEquals("CMD", receive(peer));
            long first = System.currentTimeMillis();
            // The first datagram must arrive within 1 s, so it is sent at once rather than after a
            // delay.
            assertTrue(first - start < 1000);
            assertEquals("CMD", receive(peer));
            long gap = System.currentTimeMillis() - first;
            // The resend is expected about 3 s after the first send, inside a window from 2900 ms
            // to 3600 ms.
            assertTrue("resent after " + gap + " ms", gap >= 2900 && gap < 3600);
            // stopSend ends the resend loop, and the thread then has to finish within the 2 s
            // join.
            send.stopSend();
            ends(send);

            // no address: the local host
            send = start(new DatagramSend(null, peer.getLocalPort(), "LOCAL"));
            assertEquals("LOCAL", receive(peer));
            send.stopSend();
            ends(send);
        }
    }

    @Test
    public void datagramSendFailureEndsTheThread() throws Exception {
        // Sending to port 0 fails, and the thread must end on its own without leaving an uncaught
        // exception for the @After check.
        ends(start(new DatagramSend("127.0.0.1", 0, "CMD")));
    }

    @Test
    public void streamSendsHalfClosesAndDrainsTheReply() throws Exception {
        // Listens only on loopback with a backlog of 1, so the sender's single connection is the
        // one accepted.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            SockStreamSend send = start(new SockStreamSend("127.0.0.1", server.getLocalPort(), "hello"));
            try (Socket peer = server.accept()) {
                // reading to the end returns only once the sender half-closes
                assertEquals("hello", new String(peer.getInputStream().readAllBytes()));
                // The sender is still alive 200 ms after a 250-byte reply, so it keeps reading
                // until the peer closes. Closing the peer then lets it end.
                peer.getOutputStream().write(new byte[250]);
                Thread.sleep(200);
                assertTrue(send.isAlive());
            }
            ends(send);
        }
    }

    @Test
    public void streamGivesUpWhenNobodyListens() throws Exception {
        int port;
        // The port is taken and then released, so nothing listens on it. The connection is refused
        // and the thread has to end.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ends(start(new SockStreamSend("127.0.0.1", port, "hello")));
    }
}
