/*
 * Screen sharing contract covering init and deInit, starting and stopping a server, finding and
 * connecting to servers, pause and resume, UIBC control, client limits and updates.
 * setHwSharingListener and clsHwSharingListener take the same IEventListener to add it and remove
 * it.
 */
package com.huawei.android.airsharing.api;

import java.util.List;

/**
 * 屏幕共享管理接口
 */
public interface IScreenSharingManager {
    boolean init();

    void deInit();

    boolean startServer(String serverName, String serverType);

    boolean stopServer();

    List<HwServer> getServerList();

    void subscribServers(String serverType);

    void unsubscribServers();

    int connectToServer(HwServer server);

    void disconnect();

    void setHwSharingListener(IEventListener listener);

    void clsHwSharingListener(IEventListener listener);

    int pause();

    int resume();

    int getClientCount(int type);

    int startUIBC();

    int stopUIBC();

    void setNumLimited(int num);

    void configWebShare(String apkName);

    void updateVersion(String url);
}
