/*
 * Starts a new thread that prepares and runs a Looper, then hands that Looper to the caller.
 * buildLooper starts the thread and blocks on a semaphore with no permits until the thread has
 * stored its Looper and released a permit. Both methods are synchronized on the class, so one
 * build finishes before the next starts. The thread lives until its Looper is quit.
 */
package com.huawei.android.airsharing.util;

import android.os.Looper;

import java.util.concurrent.Semaphore;

/**
 * 用于创建Looper对象
 * 
 */
public class ThreadLooperCreator {
    
    /**
     * 创建并启动一个Looper
     * 
     * @return Looper对象
     */
    public synchronized static Looper buildLooper() {
        Thread t = new Thread(new HwRunnable());
        t.start();

        // 主线程等待子线程初始化Looper后返回
        try {
            // If the wait is interrupted, the stack trace is printed and the field is returned as
            // it stands: null at first, or the looper of an earlier build.
            initSemap.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return looper;
    }

    /**
     * 销毁Looper
     * 
     * @param mLooper
     *            Looper对象
     */
    public synchronized static void destroyLooper(Looper mLooper) {
        // 退出消息循环
        mLooper.quit();
    }

    /**
     * Inter Class
     */
    private static class HwRunnable implements Runnable {
        public void run() {
            // 初始化本线程Looper，否则消息传递将出现异常
            // 由于该线程被阻塞在Looper中，因此整个线程不能退出
            // 调用Looper.quit()后，线程既自行退出
            Looper.prepare();
            // The looper is stored before the release, so the waiting caller reads the new value.
            ThreadLooperCreator.looper = Looper.myLooper();

            // 唤醒主线程
            ThreadLooperCreator.initSemap.release();
            Looper.loop();
        }
    }

    private static Looper looper;
    private static Semaphore initSemap = new Semaphore(0);
}
