/*
 * Connects to a remote group-sharing service and forwards group operations to it. init registers a
 * broadcast receiver for network events and, if no proxy is held yet, starts binding the service.
 * The binding finishes later in onServiceConnected, which stores the proxy and reports event 1000
 * or 1001. Until then, and after a disconnect or deinit, every operation takes its not-connected
 * branch and returns false, null or nothing. Events from the connection callback and from the
 * receiver both pass through the synchronized onEvent to every registered IEventListener. deinit
 * undoes init by unregistering the receiver and unbinding the service.
 */
package com.huawei.android.airsharing.client;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.airsharing.api.HwGroup;
import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.api.IGroupManager;
import com.huawei.android.airsharing.constant.AllConstant;
import com.huawei.android.airsharing.util.IICLOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Every remote call catches RemoteException and prints it, so callers get a default value and
 * never an exception.
 */
public class GroupClient implements IGroupManager {
    private static final String TAG = GroupClient.class.getSimpleName();

    private static final IICLOG mLog = IICLOG.getInstance();
    private Context mContext;
    /**
     * Proxy to the remote service; it is null until onServiceConnected runs and after a disconnect
     * or an unbind, and every operation checks it first.
     */
    private IAidlHwGroupManager mAidlHwGroupManager;
    /**
     * Listeners that receive the connection and broadcast events; it is guarded by this object's
     * monitor.
     */
    private List<IEventListener> mListNowSharingListener;
    private IHwListenerBR mIHwListenerBR;

    // Binder to the HwGroup Service.
    private ServiceConnection mHwGroupServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null proxy is treated as a failed start: listeners get event 1001 and the binding
            // is dropped so that a later init can bind again.
            mAidlHwGroupManager = IAidlHwGroupManager.Stub.asInterface(service);
            if (mAidlHwGroupManager == null) {
                onEvent(1001, "Group Service init failed. RemoteException");
                unbindHwGroupService();
            } else {
                mLog.e(TAG, "Group Service init SUCCESS.");
                onEvent(1000, "Group Service init SUCCESS.");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLog.d(TAG, "onServiceDisconnected service ");
            // Only the proxy is cleared here; the binding stays registered, so operations fail
            // until the system reconnects the service or the client calls init again.
            mAidlHwGroupManager = null;
        }
    };

    public GroupClient(Context context) {
        mContext = context;
        mAidlHwGroupManager = null;
        mListNowSharingListener = new ArrayList<IEventListener>();
    }

    /**
     * Call this before any operation and wait for event 1000 before relying on the proxy. Binding
     * is asynchronous, so a true result only means the bind request was accepted.
     */
    public boolean init() {
        mLog.d(TAG, "-----------> init");

        registerIHwListenerBroadcastReceiver();

        // If a proxy is already held, this returns true without binding again; otherwise it
        // returns the result of bindService.
        return (mAidlHwGroupManager != null) ? true : bindHwGroupService();
    }

    public void deinit() {
        mLog.d(TAG, "-----------> deinit");

        // The receiver is removed first, so broadcasts stop reaching listeners before the service
        // binding is released.
        unregisterIHwListenerBroadcastReceiver();
        unbindHwGroupService();
    }

    public void inviteInstaller(String apkPath) {
        mLog.d(TAG,"-----------> inviteInstaller : apkPath = "+apkPath);
        if(mAidlHwGroupManager != null)
        {
            try {
            	mAidlHwGroupManager.inviteInstaller(apkPath);
            } catch (RemoteException exp) {
                exp.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the service's answer, or false when no proxy is held or the call throws
     * RemoteException. Only the group type is logged in clear text.
     */
    public boolean buildGroup(String grouptype, String pwd) {
        mLog.d(TAG,"-----------> buildGroup : grouptype = "+grouptype);
        mLog.d(TAG,"-----------> buildGroup : pwd = ******");
        if(mAidlHwGroupManager != null)
        {
            try {
                return mAidlHwGroupManager.buildGroup(grouptype,pwd);
            } catch (RemoteException exp) {
                exp.printStackTrace();
            }
        } else {
            mLog.e(TAG, "buildGroup Failed, because: null == mAidlHwGroupManager ");
        }
        return false;
    }

    public void scanGroups(String grouptype) {
        mLog.d(TAG, "-----------> scanGroups : grouptype = " + grouptype);
        if(mAidlHwGroupManager != null) {
            try {
                mAidlHwGroupManager.scanGroups(grouptype);
            } catch (RemoteException exp) {
                exp.printStackTrace();
            }
        } else {
            mLog.e(TAG, "scanGroups Failed, because: null == mAidlHwGroupManager ");
        }
        mLog.d(TAG, "-----------> scanGroups out : grouptype = " + grouptype);
    }

    public void cancelConnect() {
        mLog.d(TAG, "-----------> cancelConnect");
        if(mAidlHwGroupManager != null)
        {
            try {
                mAidlHwGroupManager.cancelConnect();
            } catch (RemoteException exp) {
                exp.printStackTrace();
            }
        } else {
            mLog.e(TAG, "cancelConnect Failed, because: null == mAidlHwGroupManager ");
        }
    }

    /**
     * Does nothing beyond logging when no proxy is held; a RemoteException is logged and
     * swallowed.
     */
    public void disconnect() {

        mLog.d(TAG, "-----------> disconnect");

        if (mAidlHwGroupManager != null) {
            try {
                mLog.d(TAG, "disconnect");
                mAidlHwGroupManager.disconnect();
            } catch (RemoteException exp) {

                mLog.d(TAG, " mAidlHwGroupManager :" + mAidlHwGroupManager);
                mLog.e(TAG, "disconnect RemoteException :" + exp.getLocalizedMessage());
                mLog.d(TAG, "disconnect RemoteException :" + exp.getMessage());
                exp.printStackTrace();
            }
        } else {
            mLog.e(TAG, "disconnect Failed, because: null == mAidlHwGroupManager ");
        }
        
    }

    /**
     * Returns false both when no proxy is held and when the remote call fails, so false alone does
     * not show which case happened.
     */
    public boolean closeGroup (boolean needRecover) {
        mLog.d(TAG, "-----------> closeGroup");
        if (mAidlHwGroupManager != null) {
            try {
                return mAidlHwGroupManager.closeGroup(needRecover);
            } catch (RemoteException exp) {
                exp.printStackTrace();
            }
        }
        return false;
        
    }

    public void connectToGroup(HwGroup group, String pwd) {
        mLog.d(TAG, "-----------> connectToGroup  group = " + group);
        mLog.d(TAG, "-----------> connectToGroup pwd = ******");
        if(mAidlHwGroupManager != null)
        {
            try {
                mAidlHwGroupManager.connectToGroup(group,pwd);
            } catch (RemoteException exp) {
                exp.printStackTrace();
            }
        } else {
            mLog.e(TAG, "connectToGroup Failed, because: null == mAidlHwGroupManager ");
        }
        mLog.d(TAG, "-----------> connectToGroup out");
    }

    @Override
    public String getNetworkName() {

        // Stays null when no proxy is held or the remote call fails.
        String ret = null;

        if (mAidlHwGroupManager != null) {
            try {
                mLog.d(TAG, "-----------> getNetworkName＝" + mAidlHwGroupManager.getNetworkName());
                ret = mAidlHwGroupManager.getNetworkName();
            } catch (RemoteException exp) {
                exp.printStackTrace();
            }
        } else {
            mLog.e(TAG, "getNetworkName Failed, because: null == mAidlHwGroupManager ");
        }

        return ret;
    }

    @Override
    public void forgetNetwork(String ssidList) {
        if (mAidlHwGroupManager != null) {
            try {
                mLog.d(TAG, "-----------> forgetNetwork ssid = " + ssidList);
                mAidlHwGroupManager.forgetNetwork(ssidList);
            } catch (RemoteException exp) {
                exp.printStackTrace();
            }
        } else {
            mLog.e(TAG, "forgetNetwork ssid = " + ssidList + "Failed, because: null == mAidlHwGroupManager");
        }
    }
    
    public List<HwGroup> getGroupList() {
        mLog.d(TAG, "-----------> getNetworkName");
        // Stays null when no proxy is held or the call throws, so callers must check for null
        // before they iterate.
        List<HwGroup> gl = null;
        if (mAidlHwGroupManager != null)
        {
            try {
                mLog.i(TAG, " mAidlHwGroupManager.getGroupList()");
                gl = mAidlHwGroupManager.getGroupList();
            } catch (RemoteException exp) {
                mLog.e(TAG, "getGroupList null == mAidlHwGroupManager");
                exp.printStackTrace();
            }
        }
        return gl;
    }

    private boolean bindHwGroupService() {
        boolean ret = false;
        mLog.d(TAG, "-----------> bindHwGroupService mContext = " + mContext);
        try {

            // setPackage makes the intent explicit, which bindService requires on recent Android
            // versions. BIND_AUTO_CREATE starts the service if it is not already running.
            Intent intent = new Intent("com.huawei.android.hwsharing.GROUP_SERVICE");
            intent.setPackage(AllConstant.AIRSHARING_PKGNAME);
            ret = mContext.bindService(intent, mHwGroupServiceConnection, Context.BIND_AUTO_CREATE);
            mLog.w(TAG, "mContext.bindService ret = " + ret + "");
        } catch (IllegalArgumentException e) {

            mLog.e(TAG, "IllegalArgumentException");
            e.printStackTrace();
        }
        return ret;
    }

    private void unbindHwGroupService() {
        mLog.d(TAG, "-----------> unbindHwGroupService mHwGroupServiceConnection = " + mHwGroupServiceConnection);
        // unbindService throws IllegalArgumentException for a connection that was never bound.
        // That exception is caught, so deinit is harmless even when init did not bind.
        try {
            if (mHwGroupServiceConnection != null) {
                mContext.unbindService(mHwGroupServiceConnection);
                mAidlHwGroupManager = null;
                mLog.d(TAG, "<-------- unbindHwGroupService");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    private void registerIHwListenerBroadcastReceiver() {
        // The null check stops the same receiver from being registered twice when init is called
        // more than once.
        if (mIHwListenerBR == null) {
            mIHwListenerBR = new IHwListenerBR();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("ACTION_TYPE_NETWORK");
            // Passing the WAKE_LOCK permission means only senders holding that permission can
            // deliver these broadcasts. The null handler makes onReceive run on the main thread.
            mContext.registerReceiver(mIHwListenerBR, mIntentFilter, "android.permission.WAKE_LOCK", null);
        }
    }

    private void unregisterIHwListenerBroadcastReceiver() {
        if (mIHwListenerBR != null) {
            mContext.unregisterReceiver(mIHwListenerBR);
            // The field is reset so that a later init registers a new receiver.
            mIHwListenerBR = null;
        }
    }

    /**
     * Runs while holding the lock shared with setHwSharingListener and clsHwSharingListener, so
     * the list is not changed mid-loop through those methods. Listeners are called in the order
     * they were added.
     */
    synchronized private void onEvent(int event, String eventMsg) {
        for (IEventListener hwl : mListNowSharingListener) {
            hwl.onEvent(event, eventMsg);
        }
    }

    synchronized public void setHwSharingListener(IEventListener listener) {
        // Duplicates, judged by equals, are ignored, so each listener gets each event once.
        if (!mListNowSharingListener.contains(listener)) {
            mListNowSharingListener.add(listener);
        }
    }

    synchronized public void clsHwSharingListener(IEventListener listener) {
        if (mListNowSharingListener.contains(listener)) {
            mListNowSharingListener.remove(listener);
        }
    }

    /**
     * Turns ACTION_TYPE_NETWORK broadcasts into onEvent calls for the registered listeners.
     */
    private class IHwListenerBR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_TYPE_NETWORK")) {
                // A broadcast without an event id yields -1, and a missing message yields null;
                // both are passed on to listeners unchanged.
                int eventKey = intent.getIntExtra("EXTRA_EVENT_ID", -1);
                String eventMsg = intent.getStringExtra("EXTRA_EVENT_TYPE");
                onEvent(eventKey, eventMsg);
            }
        }
    }
}
