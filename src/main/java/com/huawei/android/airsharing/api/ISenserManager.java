/*
 * Sensor contract: open by an int type, close, and add or remove an IEventListener.
 */
package com.huawei.android.airsharing.api;

/**
 * 传感器管理接口
 */
public interface ISenserManager {
    boolean open(int type);

    boolean close();

    void setHwSharingListener(IEventListener listener);

    void clsHwSharingListener(IEventListener listener);
}
