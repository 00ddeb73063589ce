/*
 * Android service that fronts a group-sharing feature with two components built in onCreate: a
 * GroupSharingSource driven by the public *Business methods, and a GroupSharingSink driven through
 * the nested binder. Each *Business method logs, forwards to the source and returns the source's
 * answer, or a fixed fallback when the source is null. Subclasses supply the access-point prefix
 * and server type that are handed to the sink. onCreate has to run before any other call, because
 * both components are only assigned there. On destroy the service passes itself to
 * UtilMethod.killProcesses.
 */
package com.huawei.android.airsharing.api.groupsharing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.util.IICLOG;
import com.huawei.android.airsharing.util.UtilMethod;

/**
 * Abstract: a subclass must implement getApPrefix and getServerType, which onCreate reads to build
 * the sink.
 */
public abstract class GroupSharingService extends Service {

    protected static final String TAG = GroupSharingService.class.getSimpleName();

    protected static final IICLOG mLog = IICLOG.getInstance();

    /**
     * Holds the service itself; it is assigned in onCreate and passed to both components as their
     * Context.
     */
    private Context mContext;

    /**
     * Source component, created in onCreate; every *Business method except initBusiness and
     * deInitBusiness checks it for null before use.
     */
    private GroupSharingSource mHwSharingManagerS; // 服务器组件

    /**
     * Sink component, built in onCreate from the subclass's AP prefix and server type; it is
     * reached only through GroupSharingServiceBinder, which calls it without a null check.
     */
    private GroupSharingSink mHwSharingManagerC; // 客户端组件

    protected GroupSharingServiceBinder mGroupSharingServiceBinder;

    /**
     * Binder whose methods forward to the sink; as an inner class it reads the outer service's
     * mHwSharingManagerC at call time, so a call made before onCreate would hit a null sink and
     * throw.
     */
    public class GroupSharingServiceBinder extends Binder {

        public void initGroupSinkBinder() {

            mLog.d(TAG, "------> initGroupSinkBinder start");

            mHwSharingManagerC.init();

            mLog.d(TAG, "<======= initGroupSinkBinder End");

        }

        public void deinitGroupSinkBinder() {

            mLog.d(TAG, "------> deinitGroupSinkBinder start");

            mHwSharingManagerC.deinit();

            mLog.d(TAG, "<======= deinitGroupSinkBinder End");

        }

        /**
         * synchronized locks this binder instance, so set and clear calls made through the same
         * binder run one at a time; init and deinit take no lock.
         */
        public synchronized void setIHwListenerForAppService(IEventListener listener) {

            mHwSharingManagerC.setIHwListenerForAppService(listener);

        }

        public synchronized void clsIHwListenerForAppService(IEventListener listener) {

            mHwSharingManagerC.clsIHwListenerForAppService(listener);

        }

    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Assigned first because both component constructors below receive it.
        mContext = this;

        mHwSharingManagerS = new GroupSharingSource(mContext);

        // getApPrefix and getServerType are called here, during onCreate, so subclass
        // implementations must not depend on state the subclass sets later.
        mHwSharingManagerC = new GroupSharingSink(mContext, getApPrefix(), getServerType());

    }

    // 初始化组成员
    public boolean initBusiness() {

        mLog.d(TAG, "GroupSharingService initBusiness enter");
        // Runs without the null check the other source methods use, and the true result does not
        // depend on the init call, so callers cannot detect a failure through the return value.
        mHwSharingManagerS.init();
        mLog.d(TAG, "GroupSharingService initBusiness exit");
        return true;
    }

    // 去初始化组成员
    public void deInitBusiness() {
        mLog.d(TAG, "GroupSharingService deInitBusiness enter");
        // Also unguarded: calling this before onCreate throws a NullPointerException.
        mHwSharingManagerS.deinit();
        mLog.d(TAG, "GroupSharingService deInitBusiness exit");
    }

    // 安装应用响应
    public void inviteInstallerBusiness(String apkpath) {
        mLog.d(TAG, "GroupSharingService inviteInstallerBusiness enter");
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService inviteInstaller apkPath = " + apkpath);
            mHwSharingManagerS.inviteInstaller(apkpath);

        }

        mLog.d(TAG, "GroupSharingService inviteInstallerBusiness exit");
    }

    // 创建组成员网络
    public void buildGroupBusiness(String grouptype) {
        mLog.d(TAG, "GroupSharingService buildGroupBusiness enter");
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService startShare grouptype = " + grouptype);
            // grouptype is only logged; startShare takes no arguments, so every group type starts
            // the same share.
            mHwSharingManagerS.startShare();
        }
        mLog.d(TAG, "GroupSharingService buildGroupBusiness exit");
    }

    // 关闭组成员网络
    public void closeGroupBusiness(String grouptype) {

        mLog.d(TAG, "GroupSharingService closeGroupBusiness enter");

        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService stopShare grouptype = " + grouptype);
            // As with buildGroupBusiness, grouptype only reaches the log, and the close is always
            // stopShare(true).
            mHwSharingManagerS.stopShare(true);
        }
        mLog.d(TAG, "GroupSharingService closeGroupBusiness exit");
    }

    // UIBC打开
    public boolean startUIBCBusiness() {

        mLog.d(TAG, "GroupSharingService startUIBCBusiness enter");

        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService enableUIBC(true)");
            mHwSharingManagerS.enableUIBC(true);
        }
        mLog.d(TAG, "GroupSharingService startUIBCBusiness exit");
        // Returns true even when the source is null and nothing was enabled.
        return true;
    }

    // UIBC关闭
    public void stopUIBCBusiness() {
        mLog.d(TAG, "GroupSharingService stopUIBCBusiness enter");
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService enableUIBC(false)");
            mHwSharingManagerS.enableUIBC(false);
        }
        mLog.d(TAG, "GroupSharingService stopUIBCBusiness exit");
    }

    public void setNumLimitedBusiness(int num) {

        mLog.d(TAG, "GroupSharingService setNumLimitedBusiness enter");
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService setNumLimitedBusiness num = " + num);
            mHwSharingManagerS.setNumLimited(num);
        }
        mLog.d(TAG, "GroupSharingService setNumLimitedBusiness exit");
    }

    public void configWebShareBusiness(String apkName) {
        mLog.d(TAG, "GroupSharingService configWebShareBusiness enter");
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService configWebShareBusiness apkName = " + apkName);
            mHwSharingManagerS.configWebShare(apkName);
        }
        mLog.d(TAG, "GroupSharingService configWebShareBusiness exit");
    }

    // 传感器打开
    public boolean openSenserBusiness(int type) {
        mLog.d(TAG, "GroupSharingService openSenser enter");
        boolean rtn = false;
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService openSenser type = " + type);
            // Forwards the source's result; with no source the method reports false.
            rtn = mHwSharingManagerS.openSenser(type);
        } else {
            mLog.d(TAG, "GroupSharingService openSenser exit");
            rtn = false;
        }
        return rtn;
    }

    // 传感器关闭
    public void closeSenserBusiness() {

        mLog.d(TAG, "GroupSharingService closeSenser enter");
        if (mHwSharingManagerS != null) {
            mHwSharingManagerS.closeSenser();
        }
        mLog.d(TAG, "GroupSharingService closeSenser exit");
    }

    public void setHwSharingListenerBusiness(IEventListener mHwSharingListener) {
        mLog.d(TAG, "GroupSharingService setHwSharingListenerBusiness enter");
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService setIHwListener mHwSharingListener = " + mHwSharingListener);
            mHwSharingManagerS.setIHwListener(mHwSharingListener);
        }
        mLog.d(TAG, "GroupSharingService setHwSharingListenerBusiness exit");
    }

    public void clsHwSharingListenerBusiness(IEventListener mHwSharingListener) {
        mLog.d(TAG, "GroupSharingService clsHwSharingListenerBusiness enter");
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService clsIHwListener mHwSharingListener = " + mHwSharingListener);
            mHwSharingManagerS.clsIHwListener(mHwSharingListener);
        }
        mLog.d(TAG, "GroupSharingService clsHwSharingListenerBusiness exit");
    }

    public GroupSharingSource.EServerType getServerStateBusiness() {
        mLog.d(TAG, "GroupSharingService getServerStateBusiness enter");
        // Stays null when there is no source, so callers must handle a null state.
        GroupSharingSource.EServerType rtn = null;
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService getServerState");
            rtn = mHwSharingManagerS.getServerState();
        } else {
            mLog.d(TAG, "GroupSharingService getServerStateBusiness exit");
        }

        return rtn;
    }

    public String getNetWorkNameBusiness() {
        mLog.d(TAG, "GroupSharingService getNetWorkNameBusiness enter");
        String name = null;
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService getNetWorkName");
            name = mHwSharingManagerS.getNetWorkName();
        } else {
            mLog.d(TAG, "GroupSharingService getNetWorkNameBusiness exit");
        }
        return name;
    }

    public int getClientNumBusiness() {

        mLog.d(TAG, "GroupSharingService getNetWorkNameBusiness enter");
        // -1 marks the case with no source; any count from getConnectingNum is passed through
        // unchanged.
        int number = -1;
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService getConnectingNum");
            number = mHwSharingManagerS.getConnectingNum();
        } else {
            mLog.d(TAG, "GroupSharingService getNetWorkNameBusiness exit");
        }
        return number;
    }

    public void deintDialogBusiness() {
        mLog.d(TAG, "GroupSharingService deintDialog enter");
        if (mHwSharingManagerS != null) {
            mLog.d(TAG, "GroupSharingService deintDialog");
            mHwSharingManagerS.deintDialog();
        }
        mLog.d(TAG, "GroupSharingService deintDialog exit");
    }

    /**
     * Supplied by the subclass and passed to the GroupSharingSink constructor in onCreate.
     */
    protected abstract String getApPrefix();

    protected abstract String getServerType();

    @Override
    public IBinder onBind(Intent intent) {
        mLog.d(TAG, "------> onBind start");

        mLog.i(TAG, "<======= onBind End");
        // Returns no binder; GroupSharingServiceBinder is not handed out from this method.
        return null;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        mLog.d(TAG, "-----------> onDestroy");

        super.onDestroy();

        // Runs after super.onDestroy, so the framework's teardown completes before the service
        // passes itself to UtilMethod.killProcesses.
        UtilMethod.killProcesses(GroupSharingService.this);

    }
}
