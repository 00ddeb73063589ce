/*
 * Polls an abstract condition with fixed sleeps until it holds or the timeout runs out; subclasses
 * supply checkCondition, and each wait returns one final check.
 */
package com.huawei.android.airsharing.util;

import android.os.SystemClock;

public abstract class HwConditionLock {
    private static final int DEFAULT_INTERVAL = 50;

    public abstract boolean checkCondition();

    public boolean waitContidion(int timeout) {
        while (!checkCondition()) {
            SystemClock.sleep(DEFAULT_INTERVAL);

            // Trace: timeout 120 goes to 70, 20, then -30, so the loop breaks after three 50 ms
            // sleeps.
            timeout -= DEFAULT_INTERVAL;

            if (timeout <= 0) {
                break;
            }
        }

        return checkCondition();
    }

    public boolean waitContidionWithInterval(int timeout, int checkInterval) {
        while (!checkCondition()) {
            SystemClock.sleep(checkInterval);

            // A checkInterval of 0 or less never lowers timeout, so only the condition ends the
            // loop.
            timeout -= checkInterval;

            if (timeout <= 0) {
                break;
            }
        }

        return checkCondition();
    }

}
