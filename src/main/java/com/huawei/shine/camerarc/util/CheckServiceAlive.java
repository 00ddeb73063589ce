/*
 * Reports whether CameraService appears among the running services that ActivityManager lists,
 * checking at most 100 entries.
 */
package com.huawei.shine.camerarc.util;

import android.app.ActivityManager;
import android.content.Context;

import com.huawei.shine.camerarc.service.CameraService;

import java.util.List;

/**
 * 检查CameraService是否正在运行
 */
public final class CheckServiceAlive {

    private static final int MAX_SERVICE_NUM = 100;

    private CheckServiceAlive() {

    }

    public static boolean isServerWorked(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(MAX_SERVICE_NUM);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Compares fully qualified class names and returns on the first match. A null
                // list, an empty list, or a service beyond the first 100 entries gives false.
                if (CameraService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
