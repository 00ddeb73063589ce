/*
 * Runs a command on a worker thread. It starts a process from the first command, writes each
 * further command and then an exit line to that process's standard input, and keeps the process
 * alive until stopCommand sets the volatile stop flag. The loop checks the flag once a second,
 * then destroys the process and closes both streams.
 */
package com.huawei.android.airsharing.util;

import android.os.SystemClock;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ExcuteCommand extends Thread {
    private static final int SLEEP_TIME = 1000;
    private volatile boolean mbStopped = false;
    private String mStrFirstCmd;
    private String[] mAStrCmd;

    public ExcuteCommand(String firstCmd, String[] aStrCmd) {
        mStrFirstCmd = firstCmd;
        mAStrCmd = aStrCmd;
    }

    public void stopCommand() {
        mbStopped = true;
    }

    @Override
    public void run() {
        Process process = null;
        DataOutputStream os = null;
        DataInputStream input = null;
        try {
            Log.i("agent", "excuteCommand start");
            process = Runtime.getRuntime().exec(mStrFirstCmd);
            os = new DataOutputStream(process.getOutputStream());
            input = new DataInputStream(process.getInputStream());
            // A null array writes only the exit line.
            if (mAStrCmd != null) {
                for (int i = 0; i < mAStrCmd.length; i++) {
                    // Each command ends with a newline, so a shell reading stdin runs it as its
                    // own line.
                    os.writeBytes(mAStrCmd[i] + " \n");
                }
            }
            os.writeBytes(" exit \n");
            os.flush();

            Log.i("agent", "excuteCommand waitFor");
            // The process is kept even if it has already exited; stopping takes up to SLEEP_TIME,
            // 1 s.
            while (!mbStopped) {
                SystemClock.sleep(SLEEP_TIME);
            }
            Log.i("agent", "excuteCommand destroy");
            process.destroy();

            // Cleared so the finally block does not destroy the process a second time.
            process = null;
            Log.i("agent", "excuteCommand stop");
        } catch (IOException e) {
            Log.i("agent", "excuteCommand IOException");
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (input != null) {
                    input.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                Log.d("agent", "fail to close");
            }
        }
        Log.i("agent", "excuteCommand stop: ");
    }

}
