/*
 * Sends one text command over a TCP connection on a background thread and waits for the peer to
 * finish its reply. The constructor stores the host, port and command, and starting the thread
 * runs run(). run() resolves the host, connects with a 5000 ms timeout, writes the command bytes,
 * closes its own output and reads the reply until end of stream or timeout, throwing the reply
 * away. Every failure is logged and ends the thread, and each exit path after the socket is
 * created passes it to safeClose.
 */
package com.huawei.android.airsharing.util;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * used to send data on Tcp socket
 * 
 */
public class SockStreamSend extends Thread {

    public SockStreamSend(String remoteIp, int remotePort, String command) {
        mRemoteIp = remoteIp;
        mRemotePort = remotePort;
        mCommand = command;
    }

    @Override
    public void run() {
        Log.d("agent", "SockStreamSend enter");
        int timeout = TIMEOUT_TIME;
        Socket m_socket = null;
        // The bytes sent depend on the platform default charset.
        byte[] buf = mCommand.getBytes();
        InetAddress remoteaddr = null;
        // With a null host, remoteaddr stays null and the connect below falls back to
        // InetSocketAddress(port), which is the wildcard address.
        if (mRemoteIp != null) {
            try {
                remoteaddr = InetAddress.getByName(mRemoteIp);
            } catch (UnknownHostException e) {
                Log.d("agent", "SockStreamSend cannot findhost");
                return;
            }
        }

        try {
            InetSocketAddress remote;
            if (remoteaddr != null) {
                remote = new InetSocketAddress(remoteaddr, mRemotePort);
            } else {
                // A port outside 0-65535 throws IllegalArgumentException, which the catch below
                // turns into a logged exit.
                remote = new InetSocketAddress(mRemotePort);
            }
            m_socket = new Socket();
            // Set before connect, because connect binds the socket implicitly and the option must
            // be set before binding.
            m_socket.setReuseAddress(true);
            // Blocks for at most timeout (5000 ms); a refused or timed-out connection surfaces as
            // IOException.
            m_socket.connect(remote, timeout);
        } catch (IllegalArgumentException e) {
            Log.d("agent", "SockStreamSend cannot connect");
            safeClose(m_socket);
            return;
        } catch (IOException e) {
            Log.d("agent", "SockStreamSend cannot connect");
            safeClose(m_socket);
            return;
        }

        try {
            Log.d("agent", "socket.isConnected =" + m_socket.isConnected());
            if (m_socket.isConnected()) {
                // Disabling Nagle's algorithm sends the short command at once instead of holding
                // it back for more data.
                m_socket.setTcpNoDelay(true);
                m_socket.getOutputStream().write(buf);
            }
        } catch (SocketException e) {
            Log.d("agent", "cannot setTcpNoDelay");
            safeClose(m_socket);
            return;
        } catch (IOException e) {
            Log.d("agent", "cannot write");
            safeClose(m_socket);
            return;
        }

        try {
            byte[] readbuf = new byte[BYTE_SIZE];
            Log.d("agent", "SockStreamSend shutdownOutput");
            // Sends FIN so the peer sees the end of the command while this side can still read its
            // reply; read then returns -1 once the peer closes.
            m_socket.shutdownOutput();
            // Each read blocks at most 5000 ms, and a silent peer ends the loop with a
            // SocketTimeoutException caught below.
            m_socket.setSoTimeout(timeout);
            Log.d("agent", "SockStreamSend read");
            // drain the response until the peer closes the connection
            while (m_socket.getInputStream().read(readbuf) > 0) {
            }
        } catch (IOException e) {
            Log.d("agent", "SockStreamSend cannot read socket");
            // The finally block still runs after this return and closes the socket, but the exit
            // log below is skipped.
            return;
        } finally {
            Log.d("agent", "SockStreamSend close");
            safeClose(m_socket);
        }
        Log.d("agent", "SockStreamSend(" + mRemotePort + ") exit");
    }

    private static final int TIMEOUT_TIME = 5000;
    private static final int BYTE_SIZE = 100;
    private String mRemoteIp;
    private int mRemotePort;
    private String mCommand;

    /**
     * close socket
     * 
     * @param socket
     *            socket object
     */
    public static void safeClose(Socket socket) {
        // Null and already closed sockets are skipped, so every exit path can call this even when
        // connect failed; a close error is only logged.
        if (null != socket && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("agent", "fail to close");
            }
        }
    }
}
