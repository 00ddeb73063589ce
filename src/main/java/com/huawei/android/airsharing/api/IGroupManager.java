/*
 * Group network contract: read the current network name, or forget a network by SSID.
 */
package com.huawei.android.airsharing.api;

/**
 * 群组网络管理接口
 */
public interface IGroupManager {
    String getNetworkName();

    void forgetNetwork(String ssid);
}
