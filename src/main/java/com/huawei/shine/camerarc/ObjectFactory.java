/*
 * Static holder for the application instance that CameraRcApplication.onCreate stores.
 */
package com.huawei.shine.camerarc;

/**
 * 全局对象的存放处
 */
public final class ObjectFactory {
    /**
     * 应用实例，在CameraRcApplication.onCreate中设置
     */
    public static CameraRcApplication mCameraRcApplication;

    private ObjectFactory() {

    }
}
