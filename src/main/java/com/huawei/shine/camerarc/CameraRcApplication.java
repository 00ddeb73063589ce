/*
 * Application that publishes itself through ObjectFactory and keeps boolean settings in a private
 * SharedPreferences file. sendKillProcessMsg schedules process termination on the main thread 3000
 * ms later, unless removeKillProcessMsg cancels it first.
 */
package com.huawei.shine.camerarc;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.airsharing.constant.AllConstant;
import com.huawei.android.airsharing.util.UtilMethod;

/**
 * 应用类：保存配置项，并在客户端服务销毁后延时结束进程
 */
public class CameraRcApplication extends Application {

    private static final int MSG_KILL_PROCESS = 0;

    /**
     * 客户端服务销毁后，延时结束进程的时间
     */
    private static final int KILL_PROCESS_DELAY = 3000;

    /**
     * Static, but only created in onCreate, so the two static message methods rely on onCreate
     * having run first.
     */
    private static Handler mKillProcessHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        ObjectFactory.mCameraRcApplication = this;
        mKillProcessHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                UtilMethod.killProcesses(ObjectFactory.mCameraRcApplication);
            }
        };
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getSharedPreferences(AllConstant.TAG_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        getSharedPreferences(AllConstant.TAG_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    // 发送延时结束进程的消息
    public static void sendKillProcessMsg() {
        // Removing any pending message first means repeated calls restart the 3000 ms delay rather
        // than queueing several kills.
        removeKillProcessMsg();
        mKillProcessHandler.sendEmptyMessageDelayed(MSG_KILL_PROCESS, KILL_PROCESS_DELAY);
    }

    // 移除结束进程的消息
    public static void removeKillProcessMsg() {
        mKillProcessHandler.removeMessages(MSG_KILL_PROCESS);
    }
}
