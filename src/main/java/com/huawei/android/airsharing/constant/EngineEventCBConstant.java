/*
 * Message type codes for service callbacks: connect request is 10, connect reply is 11.
 */
package com.huawei.android.airsharing.constant;

public final class EngineEventCBConstant {

    //服务回调传送过来的消息类型
    public static final int MSG_TYPE_CONNECT_REQUEST = 10;
    public static final int MSG_TYPE_CONNECT_REPLY = 11;

    private EngineEventCBConstant() {

    }

}
