/*
 * Provides the generic group-sharing service for this app. On creation it removes any pending
 * kill-process message and creates the parent's binder, which onBind returns. On destruction, when
 * the app is not a system app, it has the application send a kill-process message, which a later
 * onCreate removes. It supplies the "HW-" access-point prefix and a fixed server type.
 */
package com.huawei.shine.camerarc.service;

import android.content.Intent;
import android.os.IBinder;

import com.huawei.android.airsharing.api.groupsharing.GroupSharingService;
import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.shine.camerarc.CameraRcApplication;

public class RcService extends GroupSharingService {
    public RcService() {

    }

    @Override
    public void onCreate() {
        mLog.d(TAG,"-------> onCreate");
        super.onCreate();

        // 移除之前发的销毁消息
        CameraRcApplication.removeKillProcessMsg();
        // Created after super.onCreate, so onBind returns this instance.
        mGroupSharingServiceBinder = new GroupSharingServiceBinder();
    }

    @Override
    public void onDestroy() {
        if (!UtilMethod.isSystemApp(this)) {
            mLog.d(TAG,"CameraRCService killProcesses");
            CameraRcApplication.sendKillProcessMsg();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        mLog.d(TAG,"---------> onBind");
        super.onBind(intent);
        return mGroupSharingServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mLog.d(TAG,"---------> onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    protected String getApPrefix() {
        return  "HW-";
    }

    @Override
    protected String getServerType() {
        mLog.d(TAG,"getPackageName() = " + getPackageName());
        // Returns a fixed string. The runtime package name is only logged.
        return "com.huawei.shine.camerarc";
    }
}
