/*
 * Wraps a remote sensor service, reached through a bound service, behind ISenserManager. init
 * binds the service and then registers a receiver for ACTION_TYPE_SENSOR; deinit unbinds and then
 * unregisters it. The connection callback stores the proxy and reports 1060 on success or 1061 on
 * failure to listeners. open and close forward to the proxy only while it is non-null, and return
 * false when it is missing or the call throws RemoteException. Broadcast ids 20 and 21 become
 * pause and resume notifications for the same listener list, which is a plain ArrayList locked on
 * itself.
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

import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.api.ISenserManager;
import com.huawei.android.airsharing.constant.AllConstant;
import com.huawei.android.airsharing.util.IICLOG;

import java.util.ArrayList;

/**
 * Description: 外部使用接口类，主要实现ServiceConnection，BroadcastReceiver接口的使用
 */
public class SenserClient implements ISenserManager
{
    private static final String TAG = SenserClient.class.getSimpleName();

    private static final IICLOG mLog = IICLOG.getInstance();

    private Context mContext;

    /**
     * Proxy to the remote service; it is null before the connection callback runs, after a
     * disconnect and after unbinding.
     */
    private IAidlHwSenserManager mAidlHwSenserManager;

    /**
     * Set while a bind is believed active; unbindHwSenserService calls unbindService only when it
     * is true and clears it afterwards.
     */
    private boolean mHwSenserBindServiceSuccessful;

    /**
     * A plain ArrayList, so the methods that change or walk it lock on the list itself.
     */
    private ArrayList<IEventListener> mAlIHwListener;

    private SenSerBroadcastReceiver mSenSerBroadcastReceiver;

    /**
     * Only ids 20 and 21 are forwarded, each paired with a fixed type string; any other id,
     * including -1 when EXTRA_EVENT_ID is missing, is dropped.
     */
    private class SenSerBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            int eventId = intent.getIntExtra("EXTRA_EVENT_ID", -1);
            if (action.equals("ACTION_TYPE_SENSOR"))
            {
                // 20: sensor paused, 21: sensor resumed
                synchronized (mAlIHwListener)
                {
                    if (20 == eventId)
                    {
                        for (IEventListener listener : mAlIHwListener)
                        {
                            listener.onEvent(20,
                                    "EVENT_TYPE_SENSOR_PAUSE");
                        }
                    }
                    else if (21 == eventId)
                    {
                        for (IEventListener listener : mAlIHwListener)
                        {
                            listener.onEvent(21,
                                    "EVENT_TYPE_SENSOR_RESUME");
                        }
                    }
                }
            }
        }

    }

    /**
     * Stores the context and creates the empty listener list; binding waits for init.
     */
    public SenserClient(Context context)
    {
        mLog.d(TAG, "HwSenserServiceManager enter");
        mContext = context;
        mAlIHwListener = new ArrayList<IEventListener>();
        mLog.d(TAG, "HwSenserServiceManager exit");
    }

    @Override
    public boolean open(int type)
    {
        // result starts false, so a missing proxy and a RemoteException both give false.
        boolean result = false;
        mLog.d(TAG, "HwSenserServiceManager open enter");
        if (mAidlHwSenserManager != null)
        {
            try
            {
                mLog.d(TAG,
                        "HwSenserServiceManager mAidlHwSenserManager open type = "
                                + type);
                result = mAidlHwSenserManager.open(type);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean close()
    {
        mLog.d(TAG, "HwSenserServiceManager close enter");
        if (mAidlHwSenserManager != null)
        {
            try
            {
                mLog.d(TAG,
                        "HwSenserServiceManager mAidlHwSenserManager close");
                return mAidlHwSenserManager.close();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        // False when there is no proxy or the remote call threw.
        return false;
    }

    @Override
    public void setHwSharingListener(IEventListener mHwSharingListener)
    {
        mLog.d(TAG, "HwSenserServiceManager setHwSharingListener");
        if (null != mHwSharingListener)
        {
            // The lock makes the contains check and the add one step with respect to other code
            // locking this list.
            synchronized (mAlIHwListener)
            {
                if (!mAlIHwListener.contains(mHwSharingListener))
                {
                    mAlIHwListener.add(mHwSharingListener);
                }
            }
        }
    }

    @Override
    public void clsHwSharingListener(IEventListener mHwSharingListener)
    {
        mLog.d(TAG, "HwSenserServiceManager clsHwSharingListener");
        if ((null != mHwSharingListener) && (null != mAlIHwListener))
        {
            synchronized (mAlIHwListener)
            {
                if (mAlIHwListener.contains(mHwSharingListener))
                {
                    mAlIHwListener.remove(mHwSharingListener);
                }
            }
        }
    }

    /**
     * bindService is called on every init, whether or not a proxy is already held; the receiver
     * registration after it is guarded against duplicates.
     */
    public void init()
    {
        bindHwSenserService();
        registerFinishBroadcastReceiver();
    }

    public void deinit()
    {
        unbindHwSenserService();
        unregisterFinishBroadcastReceiver();
    }

    /**
     * The same instance goes to bindService and unbindService so the platform can match the two
     * calls.
     */
    private ServiceConnection mHwSensorServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mLog.i(TAG,
                    "HwSenserServiceManager ServiceConnection onServiceConnected");
            mHwSenserBindServiceSuccessful = true;

            // A null proxy is reported as 1061 and the bind is released; otherwise 1060 tells
            // listeners that open and close can now reach the service.
            mAidlHwSenserManager = IAidlHwSenserManager.Stub
                    .asInterface(service);

            if (null == mAidlHwSenserManager)
            {
                onEvent(1061,
                        "Sensor Service init failed. RemoteException");
                unbindHwSenserService();
            }
            else
            {
                mLog.e(TAG, "Sensor Service init SUCCESS.");
                onEvent(1060,
                        "Sensor Service init SUCCESS.");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            mLog.i(TAG,
                    "HwSenserServiceManager ServiceConnection onServiceDisconnected");
            // Only the proxy is cleared and the bind flag stays set, so deinit still releases the
            // binding.
            mAidlHwSenserManager = null;
        }
    };

    public boolean bindHwSenserService()
    {
        mLog.i(TAG, "HwSenserServiceManager bindHwSenserService");
        boolean result = false;
        try
        {
            // The package setting makes the intent explicit; if IllegalArgumentException is
            // thrown, the trace is printed and false is returned.
            Intent intent = new Intent("com.huawei.android.hwsharing.SENSOR_SERVICE");
            intent.setPackage(AllConstant.AIRSHARING_PKGNAME);
            result = mContext.bindService(intent, mHwSensorServiceConnection,
                    Context.BIND_AUTO_CREATE);
            mHwSenserBindServiceSuccessful = result;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public void unbindHwSenserService()
    {
        mLog.i(TAG, "HwSenserServiceManager unbindHwSenserService");
        // The proxy is cleared before unbinding, so open and close return false from here on even
        // if unbindService is skipped or throws.
        mAidlHwSenserManager = null;
        try
        {
            if ((mHwSensorServiceConnection != null)
                    && mHwSenserBindServiceSuccessful)
            {
                mContext.unbindService(mHwSensorServiceConnection);
                mHwSenserBindServiceSuccessful = false;
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    private void registerFinishBroadcastReceiver()
    {
        mLog.i(TAG,
                "HwSenserServiceManager registerFinishBroadcastReceiver");
        if (mSenSerBroadcastReceiver == null)
        {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("ACTION_TYPE_SENSOR");
            mSenSerBroadcastReceiver = new SenSerBroadcastReceiver();
            // The WAKE_LOCK permission argument limits accepted broadcasts to senders holding it;
            // the null handler delivers onReceive on the main thread.
            mContext.registerReceiver(mSenSerBroadcastReceiver, mIntentFilter,
                    "android.permission.WAKE_LOCK", null);
        }
    }

    private void unregisterFinishBroadcastReceiver()
    {
        mLog.i(TAG,
                "HwSenserServiceManager unregisterFinishBroadcastReceiver");
        // Skips unregisterReceiver when nothing is registered, so deinit without init, or a second
        // deinit, does not reach it.
        if (mSenSerBroadcastReceiver != null)
        {
            mContext.unregisterReceiver(mSenSerBroadcastReceiver);
            mSenSerBroadcastReceiver = null;
        }
    }

    private void onEvent(int eventId, String eventExtraInfo)
    {
        // Delivers the event to each listener in registration order while holding the list lock,
        // on the calling thread.
        synchronized (mAlIHwListener)
        {
            for (IEventListener listener : mAlIHwListener)
            {
                listener.onEvent(eventId, eventExtraInfo);
            }
        }
    }
}
