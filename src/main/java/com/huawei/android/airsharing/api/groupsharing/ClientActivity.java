/*
 * Base activity for client screens. onCreate binds, inside this app's package, to the service
 * whose action the subclass returns. Once connected, it registers an event listener and starts the
 * group sink through the binder, and event 80 finishes the activity. onDestroy undoes these steps
 * in reverse: it clears the listener, deinits the sink, then unbinds.
 */
package com.huawei.android.airsharing.api.groupsharing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.util.IICLOG;

/**
 * 客户端界面基类：绑定子类指定的服务，启动客户端组件，组件通知结束时关闭界面
 */
public abstract class ClientActivity extends Activity {

    protected static final String TAG = ClientActivity.class.getSimpleName();

    protected static final IICLOG mLog = IICLOG.getInstance();

    private GroupSharingService.GroupSharingServiceBinder mGroupSharingServiceBinder;

    /**
     * Holds the result of bindService; unbindService is called only while this is true, and it is
     * reset afterwards so a second call cannot happen.
     */
    private boolean mBBind;

    /**
     * 客户端组件的事件监听，80表示结束客户端界面
     */
    private IEventListener mIEventListener = new IEventListener() {
        @Override
        public boolean onEvent(int eventId, String type) {
            mLog.d(TAG, "onEvent eventId = " + eventId);
            if (80 == eventId) {
                // finish() is posted through runOnUiThread so that it runs on the UI thread,
                // whichever thread delivered the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
            return true;
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLog.d(TAG, "onServiceConnected");
            // The cast depends on the bound service handing back its own GroupSharingServiceBinder
            // object rather than a remote proxy.
            mGroupSharingServiceBinder = (GroupSharingService.GroupSharingServiceBinder) service;
            // The listener is registered before initGroupSinkBinder, so events raised while the
            // sink starts already have a receiver.
            mGroupSharingServiceBinder.setIHwListenerForAppService(mIEventListener);
            mGroupSharingServiceBinder.initGroupSinkBinder();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLog.d(TAG, "onServiceDisconnected");
            mGroupSharingServiceBinder = null;
        }
    };

    /**
     * @return 客户端服务的action
     */
    protected abstract String setClientServiceAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(setClientServiceAction());
        intent.setPackage(getPackageName());
        mBBind = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        mLog.d(TAG, "bindService ret = " + mBBind);
    }

    @Override
    protected void onDestroy() {
        // Skipped when the service never connected or has already disconnected, because
        // onServiceDisconnected sets the binder to null.
        if (null != mGroupSharingServiceBinder) {
            mGroupSharingServiceBinder.clsIHwListenerForAppService(mIEventListener);
            mGroupSharingServiceBinder.deinitGroupSinkBinder();
            mGroupSharingServiceBinder = null;
        }
        if (mBBind) {
            unbindService(mServiceConnection);
            mBBind = false;
        }
        super.onDestroy();
    }
}
