/*
 * Declares the app-specific calls a bound service offers besides screen sharing: reading server
 * state and network name, inviting an install, starting the camera and releasing dialogs.
 */
package com.huawei.shine.camerarc.interf;

import com.huawei.android.airsharing.api.groupsharing.GroupSharingSource;

public interface IBusiness {
    // 获取服务状态
    GroupSharingSource.EServerType getServerState();

    // 获取网络名称
    String getNetworkName();

    // 邀请安装
    public void inviteInstaller(String path);

    public void startCamera();

    // 反注册对话框
    public void deintDialog();
}
