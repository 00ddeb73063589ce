/*
 * Wraps a remote screen-sharing service, reached through a bound service, behind
 * IScreenSharingManager so callers make plain method calls. init registers a receiver for
 * ACTION_TYPE_SCREEN and binds the service unless a proxy is already held. The connection callback
 * stores the proxy and reports success (1030) or failure (1031) to listeners. Each forwarding
 * method calls the proxy only while it is non-null, and turns a missing proxy or a RemoteException
 * into a fallback value. Broadcast events and connection events both reach the shared listener
 * list through onEvent. deInit unregisters the receiver and unbinds.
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

import com.huawei.android.airsharing.api.HwServer;
import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.api.IScreenSharingManager;
import com.huawei.android.airsharing.constant.AllConstant;
import com.huawei.android.airsharing.util.IICLOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 外部使用接口类，主要实现ServiceConnection，BroadcastReceiver接口的使用
 */
public class ScreenSharingClient implements IScreenSharingManager
{
    private static final String TAG = ScreenSharingClient.class.getSimpleName();

    private final static IICLOG mLog = IICLOG.getInstance();

    /**
     * Proxy to the remote service. It is null before the connection callback runs, after a
     * disconnect and after unbinding, and every forwarding method checks it before use.
     */
    private IAidlHwScreenSharingManager mAidlHwScreenSharingManager;

    /**
     * Set while a bind is believed active; unbindHwScreenSharingService calls unbindService only
     * when this is true and clears it afterwards, so a second unbind does nothing.
     */
    private boolean mHwScreenSharingBindServiceSuccessful;

    private Context mContext;

    /**
     * Wrapped with Collections.synchronizedList, so single add, remove and contains calls are
     * locked; iteration in onEvent takes the list's lock explicitly, as that wrapper requires.
     */
    private List<IEventListener> mAlIHwListener;

    /**
     * Null whenever no receiver is registered; the register and unregister helpers test it so
     * repeated calls do nothing extra.
     */
    private ScreenSharingBroadcastReceiver mScreenSharingBroadcastReceiver;

    /**
     * Turns ACTION_TYPE_SCREEN broadcasts into listener events, passing the EXTRA_EVENT_ID extra
     * (-1 when absent) and the EXTRA_EVENT_TYPE string unchanged; other actions are ignored.
     */
    private class ScreenSharingBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            int eventId = intent.getIntExtra("EXTRA_EVENT_ID", -1);
            String eventType = intent.getStringExtra("EXTRA_EVENT_TYPE");
            if (action.equals("ACTION_TYPE_SCREEN"))
            {
                onEvent(eventId, eventType);
            }
        }
    }

    /**
     * Only stores the context and creates the empty listener list; nothing is bound or registered
     * until init.
     */
    public ScreenSharingClient(Context context)
    {
        mLog.d(TAG, "HwScreenSharingServiceManager enter");
        mContext = context;
        mAlIHwListener = Collections
                .synchronizedList(new ArrayList<IEventListener>());
        mLog.d(TAG, "HwScreenSharingServiceManager exit");
    }

    /**
     * Created once per client so that the same instance is passed to bindService and
     * unbindService, which the platform needs in order to match the two calls.
     */
    private ServiceConnection mHwScreenSharingServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mLog.d(TAG, "HwScreenSharingServiceManager mHwScreenSharingServiceConnection onServiceConnected");
            mHwScreenSharingBindServiceSuccessful = true;
            // asInterface turns the binder into the proxy. A null result is reported to listeners
            // as 1031 and the bind is released; otherwise 1030 tells listeners the proxy is ready
            // for calls.
            mAidlHwScreenSharingManager = IAidlHwScreenSharingManager.Stub
                    .asInterface(service);

            if (null == mAidlHwScreenSharingManager)
            {
                onEvent(1031,
                        "Screen Service init failed. RemoteException");
                unbindHwScreenSharingService();
            }
            else
            {
                mLog.e(TAG, "Group Service init SUCCESS.");
                onEvent(1030,
                        "Screen Service init SUCCESS.");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            mLog.d(TAG, "HwScreenSharingServiceManager mHwScreenSharingServiceConnection onServiceDisconnected");
            // Only the proxy is dropped and the bind flag stays set, so a later unbind still
            // releases the binding; with BIND_AUTO_CREATE the platform can reconnect and call
            // onServiceConnected again.
            mAidlHwScreenSharingManager = null;
        }
    };

    @Override
    public boolean init()
    {
        mLog.d(TAG, "HwScreenSharingServiceManager init enter");
        registerScreenSharingBroadcastReceiver();
        // A true result from bindService only means the bind was accepted, not that the proxy
        // exists. Forwarding calls made before event 1030 therefore return their fallbacks. When a
        // proxy is already held, the method returns true without binding again.
        return (mAidlHwScreenSharingManager != null) ? true
                : bindHwScreenSharingService();
    }

    @Override
    public void deInit()
    {
        mLog.d(TAG, "HwScreenSharingServiceManager deInit enter");
        unregisterScreenSharingBroadcastReceiver();
        // Unbinding also nulls the proxy, so forwarding calls made after deInit return their
        // fallbacks instead of reaching the service.
        unbindHwScreenSharingService();
        mLog.d(TAG, "HwScreenSharingServiceManager deInit exit");
    }

    @Override
    public boolean startServer(String serverName, String serverType)
    {
        mLog
                .d(TAG, "HwScreenSharingServiceManager startServer serverName = "
                        + serverName + ",serverType = " + serverType);
        // Pattern shared by the forwarding methods below: with no proxy, or when the remote call
        // throws RemoteException (its stack trace is printed), the method returns its fallback
        // value, which is false here.
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.startServer");
                return mAidlHwScreenSharingManager
                        .startServer(serverName, serverType);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean stopServer()
    {
        mLog.d(TAG, "HwScreenSharingServiceManager stopServer");
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.stopServer");
                // Any value from the remote call is not read.
                mAidlHwScreenSharingManager.stopServer();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        // True is returned in every case, including when there is no proxy and when the remote
        // call threw.
        return true;
    }

    @Override
    public List<HwServer> getServerList()
    {
        mLog.d(TAG, "HwScreenSharingServiceManager getServerList");
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.getServerList");
                return mAidlHwScreenSharingManager.getServerList();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        // Null, not an empty list, when there is no proxy or the remote call fails, so callers
        // must test for null before iterating.
        return null;
    }

    @Override
    public void subscribServers(String serverType)
    {
        mLog
                .d(TAG, "HwScreenSharingServiceManager subscribServers serverType = "
                        + serverType);
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.subscribServers");
                // Void forwarder: without a proxy nothing is sent and the caller gets no signal.
                mAidlHwScreenSharingManager.subscribServers(serverType);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void unsubscribServers()
    {
        mLog.d(TAG, "HwScreenSharingServiceManager unsubscribServers");
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.unsubscribServers");
                mAidlHwScreenSharingManager.unsubscribServers();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int connectToServer(HwServer server)
    {
        mLog.d(TAG, "HwScreenSharingServiceManager unsubscribServers fg = "
                + server);
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.connectToServer");
                return mAidlHwScreenSharingManager.connectToServer(server);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        // -1 is the fallback when there is no proxy or the remote call fails; other values come
        // from the service.
        return -1;
    }

    @Override
    public void disconnect()
    {
        mLog.d(TAG, "HwScreenSharingServiceManager disconnect");
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.disconnect");
                mAidlHwScreenSharingManager.disconnect();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setHwSharingListener(IEventListener mHwSharingListener)
    {
        mLog.d(TAG, "HwScreenSharingServiceManager setHwSharingListener");
        // A null listener is ignored, and a listener already in the list is not added again, so
        // each listener gets each event once.
        if (null != mHwSharingListener)
        {
            if (!mAlIHwListener.contains(mHwSharingListener))
            {
                mAlIHwListener.add(mHwSharingListener);
            }
        }
    }

    @Override
    public void clsHwSharingListener(IEventListener mHwSharingListener)
    {
        mLog.d(TAG, "HwScreenSharingServiceManager clsHwSharingListener");
        // A null listener or one that was never added leaves the list unchanged.
        if ((null != mHwSharingListener) && (null != mAlIHwListener))
        {
            if (mAlIHwListener.contains(mHwSharingListener))
            {
                mAlIHwListener.remove(mHwSharingListener);
            }
        }
    }

    @Override
    public int pause()
    {
        mLog.d(TAG, "HwScreenSharingServiceManager pause");
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.pause");
                // Returns -1 when there is no proxy or on RemoteException, as do resume,
                // getClientCount, startUIBC and stopUIBC below.
                return mAidlHwScreenSharingManager.pause();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public int resume()
    {
        mLog.d(TAG, "HwScreenSharingServiceManager resume");
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.resume");
                return mAidlHwScreenSharingManager.resume();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public int getClientCount(int type)
    {
        mLog.d(TAG, "HwScreenSharingServiceManager getClientCount type = "
                + type);
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.getClientCount");
                return mAidlHwScreenSharingManager.getClientCount(type);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public int startUIBC()
    {
        mLog.d(TAG, "HwScreenSharingServiceManager startUIBC");
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.startUIBC");
                return mAidlHwScreenSharingManager.startUIBC();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public int stopUIBC()
    {
        mLog.d(TAG, "HwScreenSharingServiceManager stopUIBC");
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager mAidlHwScreenSharingManager.startUIBC");
                return mAidlHwScreenSharingManager.stopUIBC();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public void setNumLimited(int num)
    {
        mLog.d(TAG, "HwScreenSharingServiceManager setNumLimited num = " + num);
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager setNumLimited");
                // num is forwarded as given, with no range check on this side.
                mAidlHwScreenSharingManager.setNumLimited(num);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void configWebShare(String apkName)
    {
        mLog.d(TAG, "HwScreenSharingServiceManager startCopy apkName = "
                + apkName);
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager startCopy");
                // apkName is passed through unchanged; without a proxy the call is dropped
                // silently.
                mAidlHwScreenSharingManager.configWebShare(apkName);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting the package on the action intent makes it explicit, aimed only at the package named
     * by AllConstant.AIRSHARING_PKGNAME. BIND_AUTO_CREATE starts the service if it is not running.
     * If bindService throws IllegalArgumentException, the trace is printed, the result stays false
     * and the bind flag keeps its previous value.
     */
    public boolean bindHwScreenSharingService()
    {
        mLog.i(TAG,
                "HwScreenSharingServiceManager bindHwScreenSharingService");
        boolean result = false;
        try
        {
            Intent intent = new Intent("com.huawei.android.hwsharing.SCREEN_SERVICE");
            intent.setPackage(AllConstant.AIRSHARING_PKGNAME);
            result = mContext.bindService(intent, mHwScreenSharingServiceConnection,
                    Context.BIND_AUTO_CREATE);
            mHwScreenSharingBindServiceSuccessful = result;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public void unbindHwScreenSharingService()
    {
        mLog.i(TAG,
                "HwScreenSharingServiceManager unbindHwScreenSharingService");
        // The proxy is cleared first, so forwarding methods stop using the service even when
        // unbindService is skipped or throws.
        mAidlHwScreenSharingManager = null;
        try
        {
            if ((mHwScreenSharingServiceConnection != null)
                    && mHwScreenSharingBindServiceSuccessful)
            {
                mContext.unbindService(mHwScreenSharingServiceConnection);
                mHwScreenSharingBindServiceSuccessful = false;
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    private void registerScreenSharingBroadcastReceiver()
    {
        mLog.i(TAG,
                "HwScreenSharingServiceManager registerScreenSharingBroadcastReceiver");
        // Registers only once. The WAKE_LOCK permission argument accepts broadcasts only from
        // senders holding that permission, and the null handler makes onReceive run on the main
        // thread.
        if (mScreenSharingBroadcastReceiver == null)
        {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("ACTION_TYPE_SCREEN");
            mScreenSharingBroadcastReceiver = new ScreenSharingBroadcastReceiver();
            mContext.registerReceiver(mScreenSharingBroadcastReceiver, mIntentFilter,
                    "android.permission.WAKE_LOCK", null);
        }
    }

    private void unregisterScreenSharingBroadcastReceiver()
    {
        mLog.i(TAG,
                "HwScreenSharingServiceManager unregisterScreenSharingBroadcastReceiver");
        // The null check keeps unregisterReceiver from being reached for a receiver that was never
        // registered or was already removed, which the platform would reject with
        // IllegalArgumentException.
        if (mScreenSharingBroadcastReceiver != null)
        {
            mContext.unregisterReceiver(mScreenSharingBroadcastReceiver);
            mScreenSharingBroadcastReceiver = null;
        }
    }

    private void onEvent(int eventId, String eventJsonContent)
    {
        // Iterating a synchronizedList requires holding its lock. Listeners run on the calling
        // thread, which is the main thread for both broadcasts and connection callbacks, and in
        // registration order.
        synchronized (mAlIHwListener)
        {
            for (IEventListener listener : mAlIHwListener)
            {
                listener.onEvent(eventId, eventJsonContent);
            }
        }
    }

    @Override
    public void updateVersion(String url)
    {
        mLog.d(TAG, "HwScreenSharingServiceManager updateVersion apkName = "
                + url);
        if (mAidlHwScreenSharingManager != null)
        {
            try
            {
                mLog
                        .d(TAG,
                                "HwScreenSharingServiceManager startCopy");
                // url is forwarded unchanged; without a proxy the call is dropped silently.
                mAidlHwScreenSharingManager.updateVersion(url);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }
}
