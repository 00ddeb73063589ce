/*
 * Callback that receives an integer event id plus a type string and answers with a boolean.
 */
package com.huawei.android.airsharing.api;

/**
 * 事件回调接口
 */
public interface IEventListener {
    boolean onEvent(int eventId, String type);
}
