/*
 * Handlers built here all post to one shared looper thread, which the first constructor call
 * creates through ThreadLooperCreator. handlerlist counts the live instances. When destroy leaves
 * the list empty, the looper is quit and cleared, so the next constructor starts a fresh thread.
 */
package com.huawei.android.airsharing.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 线程统一处理类，主要为外界提供一个统一发送消息的接口
 */
public class ThreadCommonHandler extends Handler {

    private static List<Handler> handlerlist = Collections.synchronizedList(new ArrayList<Handler>());

    /**
     * constructor
     */
    public ThreadCommonHandler() {
        // initLooper must run inside the super call, so it is static; it reuses the current looper
        // if one exists.
        super(ThreadCommonHandler.initLooper());

        handlerlist.add(this);
    }

    /**
     * destroy the object
     */
    public void destroy() {
        // 如果已存在列表中，则进行移除
        if (handlerlist.contains(this)) {
            handlerlist.remove(this);
        }

        // 如果列表中已经没有了Handle，则退出Looper对象
        if (handlerlist.size() == 0) {
            // Quitting drops any messages still queued on the shared looper.
            ThreadCommonHandler.deInitLooper();
        }
    }

    private static synchronized Looper initLooper() {
        // 创建一个线程号唯一的线程的Looper
        if (null == looper) {
            looper = ThreadLooperCreator.buildLooper();
        }

        return looper;
    }

    private static synchronized void deInitLooper() {
        if (null != looper) {
            looper.quit();
            looper = null;
        }
    }

    // 创建一个线程号唯一的全局Looper
    private static Looper looper;
}
