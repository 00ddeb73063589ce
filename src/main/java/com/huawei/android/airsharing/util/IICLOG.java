/*
 * Process-wide singleton that forwards debug, info, warning and error messages, with their tag,
 * straight to android.util.Log.
 */
package com.huawei.android.airsharing.util;

import android.util.Log;

/**
 * 统一日志输出类，写入android.util.Log
 */
public final class IICLOG {

    private static final IICLOG INSTANCE = new IICLOG();

    /**
     * The private constructor keeps INSTANCE as the only object; callers reach it through
     * getInstance.
     */
    private IICLOG() {

    }

    public static IICLOG getInstance() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
