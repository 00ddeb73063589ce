/*
 * Background thread that sends a command string as one UDP datagram to a remote host and port,
 * then resends the same packet about every three seconds until stopSend is called. The constructor
 * stores target and payload, and start runs the loop on its own thread. stopSend sets a volatile
 * flag that the loop reads between 300 ms sleeps, so the thread ends within about one sleep step.
 * The socket is closed through safeClose after an open, resolve or send failure and on normal
 * exit.
 */
package com.huawei.android.airsharing.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DatagramSend extends Thread {
    /**
     * 超时间隔
     */
    private static final int SLEEP_TIMEOUT_TIME = 300;

    /**
     * 超时时间
     */
    private static final int SLEEP_TIMEOUT_TIME_ALL = 3000;

    /**
     * 线程是否停止的标志
     */
    private volatile boolean mbStopped = false;

    /**
     * 远端IP
     */
    private String mRemoteIp;

    /**
     * 远端端口
     */
    private int mRemotePort;

    /**
     * 发送的命令数据
     */
    private String mCommand;

    /**
     * 构造函数
     */
    public DatagramSend(String remoteIp, int remotePort, String command) {
        mRemoteIp = remoteIp;
        mRemotePort = remotePort;
        mCommand = command;
    }

    /**
     * 停止命令发送线程
     */
    public void stopSend() {
        mbStopped = true;
    }

    @Override
    public void run() {
        Log.d("agent", "DatagramSocket enter");

        DatagramSocket ds = null;
        InetAddress host = null;
        DatagramPacket dp = null;
        // The command is encoded with the platform default charset, which is UTF-8 on Android.
        byte[] buf = mCommand.getBytes();
        int sleepCount = 0;

        try {
            ds = new DatagramSocket();
        } catch (SocketException e) {
            Log.d("agent", "Cannot open port!");
            safeClose(ds);
            return;
        }

        try {
            // A null remote address sends to the local host instead.
            if (mRemoteIp != null) {
                host = InetAddress.getByName(mRemoteIp);
            } else {
                host = InetAddress.getLocalHost();
            }
        } catch (UnknownHostException e) {
            Log.d("agent", "Cannot open findhost!");
            safeClose(ds);
            return;
        }

        // Resend period in sleep steps: 3000 / 300 = 10.
        int timecount = SLEEP_TIMEOUT_TIME_ALL / SLEEP_TIMEOUT_TIME;
        try {
            dp = new DatagramPacket(buf, buf.length, host, mRemotePort);
            Log.d("agent", "ds.send(dp) before");
            ds.send(dp);
            while (!mbStopped) {
                // Trace: after the first send, the count climbs from 1 to 10 over ten 300 ms
                // sleeps, and the next pass resends and resets it, so the packet repeats about
                // every 3 s.
                if (sleepCount >= timecount) {
                    ds.send(dp);
                    sleepCount = 0;
                }
                try {
                    // An interrupted sleep is logged and still counted, so the loop continues
                    // until the flag is set.
                    sleep(SLEEP_TIMEOUT_TIME);
                } catch (InterruptedException e) {
                    Log.e("agent", "fail to sleep");
                }
                sleepCount++;
            }
            Log.d("agent", "ds.send(dp) after");
        } catch (IOException e) {
            Log.e("agent", "fail to send data");
        }
        safeClose(ds);
        Log.d("agent", "DatagramSocket exit");
    }

    /**
     * 释放资源
     * @param datagramSocket DatagramSocket
     */
    public static void safeClose(DatagramSocket datagramSocket) {
        if ((datagramSocket != null) && !datagramSocket.isClosed()) {
            datagramSocket.close();
        }
    }
}
