/*
 * Keeps the CPU awake and Wi-Fi active by holding one partial wake lock and one Wi-Fi lock in
 * static fields. acquireWifiLock takes the wake lock first, then creates and acquires the Wi-Fi
 * lock only if none is held, so repeated calls reuse it. releaseWifiLock drops both locks and
 * clears the fields, so the next acquire creates fresh ones. Each public and private lock method
 * is synchronized on the class.
 */
package com.huawei.android.airsharing.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * wifi lock helper
 * 
 */
public final class WifiLockUtil {
    private WifiLockUtil() {
        
    }
    
    public static synchronized boolean acquireWifiLock(Context context) {
        boolean isAcquire = true;
        
        //首先获取WakeLook，否则WIFI将休眠
        acquireWakeLock(context);
        
        if (mStWifiLock == null) {
            WifiManager wifiman = (WifiManager)context.getSystemService(
                    Context.WIFI_SERVICE);
            //如果WifiMnager返回null，则为严重异常
            WifiManager.WifiLock wifiLock = wifiman.createWifiLock(getSelfPackageName(context));
            
            if (wifiLock != null) {
                // Without reference counting, one release frees the lock however many times
                // acquire ran.
                wifiLock.setReferenceCounted(false);
                wifiLock.acquire();
                mStWifiLock = wifiLock;
            } else {
                isAcquire = false;
            }
        }
        
        return isAcquire;
    }
    
    public static synchronized void releaseWifiLock() {
        releaseWakeLock();
        
        try {
            // Any RuntimeException here, including the one thrown when no lock was acquired and
            // the field is null, is ignored, and the finally block clears the field either way.
            mStWifiLock.release();
        } catch (RuntimeException e) {
            
        } finally {
            mStWifiLock = null;
        }
    }
    
    private static synchronized void acquireWakeLock(Context context) {
        if (mStWakeLock == null) {
            PowerManager pman = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            
            mStWakeLock = pman.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getSelfPackageName(context));
            
            if (mStWakeLock != null) {
                // The wake lock keeps the default reference counting, so it is acquired once here
                // and released once in releaseWakeLock.
                if (!mStWakeLock.isHeld()) {
                    mStWakeLock.acquire();
                }
            }
        }
    }
    
    private static synchronized void releaseWakeLock() {
        if (mStWakeLock != null) {
            if (mStWakeLock.isHeld()) {
                mStWakeLock.release();
            }
        }
        
        // Cleared even when the lock was not held, so the next acquire builds a new wake lock.
        mStWakeLock = null;
    }
    
    private static String getSelfPackageName(Context context) {
        return context.getPackageName();
    }
    
    private static WifiManager.WifiLock mStWifiLock = null;
    private static PowerManager.WakeLock mStWakeLock = null;
}
