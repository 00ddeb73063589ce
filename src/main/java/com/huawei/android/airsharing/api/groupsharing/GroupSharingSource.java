/*
 * Runs a device-side sharing server that ties together a group client, a screen-sharing client and
 * a sensor client. startShare checks airplane mode and a saved preference. It then either asks
 * about a password or builds the group, starts the server and opens sensors on a worker thread;
 * stopShare undoes these steps in reverse order. Events from all three clients enter through one
 * listener, pass into a Handler, and are either acted on (errors, client changes, pause, resume,
 * takeover) or forwarded to the single registered IEventListener. A second Handler runs the
 * no-client and pause timeouts. Each change of mEServerType is announced with
 * SERVER_STATUS_CHANGED.
 */
package com.huawei.android.airsharing.api.groupsharing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.client.GroupClient;
import com.huawei.android.airsharing.client.ScreenSharingClient;
import com.huawei.android.airsharing.client.SenserClient;
import com.huawei.android.airsharing.constant.AllConstant;
import com.huawei.android.airsharing.util.APSSID;
import com.huawei.android.airsharing.util.DialogBean;
import com.huawei.android.airsharing.util.IICLOG;
import com.huawei.android.airsharing.util.SourceId;
import com.huawei.android.airsharing.util.WifiLockUtil;

/**
 * Suppresses Lint's HandlerLeak warning. The two anonymous Handler fields below would otherwise
 * raise it, since each holds an implicit reference to this instance.
 */
@SuppressLint("HandlerLeak")
public class GroupSharingSource
{
    /**
     * TAG
     */
    private static final String TAG = GroupSharingSource.class.getSimpleName();
    
    /**
     * log
     */
    private static final IICLOG mLog = IICLOG.getInstance();
    
    /**
     * NetError
     */
    private static final int TYPE_NET_ERROR = 1;
    
    /**
     * MediaError
     */
    private static final int TYPE_MEDIA_ERROR = 0;
    
    /**
     * No client Timeout
     */
    private static final int NO_CLIENT_CONNECT_TIMEOUT = 0;
    
    /**
     * max MAX_NO_CLIENT_CONNECT_TIMEOUT
     */
    private static final int MAX_NO_CLIENT_CONNECT_TIMEOUT = 10 * 60 * 1000;
    
    /**
     * Pause Timeout
     */
    private static final int SERVER_PAUSE_TIMEOUT = 1;
    
    /**
     * toast y offset
     */
    private static final int TOAST_Y_OFFSET = 50;
    
    /**
     * context
     */
    private Context mContext;
    
    /**
     * mSharedPreferences
     */
    private SharedPreferences mSharedPreferences;
    
    /**
     * GroupSM
     */
    private GroupClient mHwGroupSM;
    
    /**
     * SenserSM
     */
    private SenserClient mHwSenserSM;
    
    /**
     * ScreenSharingSM
     */
    private ScreenSharingClient mHwScreenSharingSM;
    
    /**
     * mPwdSettingAlertDialog
     */
    private AlertDialog mPwdSettingAlertDialog;
    
    /**
     * PwdSetBroadcastReceiver
     */
    private PwdSetBroadcastReceiver mPwdSetBroadcastReceiver;
    
    /**
     * mStrNetName
     */
    private String mStrNetName;
    
    /**
     * mIConnectinNum
     */
    private int mIConnectinNum;
    
    /**
     * mIHwListener
     */
    private IEventListener mIHwListener;
    
    /**
     * mStrAPKName
     */
    private String mStrAPKName;
    
    /**
     * mToast
     */
    private Toast mToast;
    
    /**
     * mBNeedDealEvent
     */
    private boolean mBNeedDealEvent = true;
    
    /**
     * mEServerType
     */
    private EServerType mEServerType = EServerType.SERVER_CLOSED;
    
    /**
     * ServerType
     * 
     */
    public enum EServerType
    {
        /**
         * SERVER_STARTING
         */
        SERVER_STARTING,
        
        /**
         * SERVER_STARTED
         */
        SERVER_STARTED,
        
        /**
         * SERVER_CLOSING
         */
        SERVER_CLOSING,
        
        /**
         * SERVER_CLOSED
         */
        SERVER_CLOSED,
    }
    
    /**
     * construct
     * 
     * @param context context
     */
    public GroupSharingSource(Context context)
    {
        // The constructor only stores the context and creates the three clients. None of them is
        // initialised or given a listener until init() runs, so init must come before startShare.
        mContext = context;
        
        // The flags read from this file, TAG_PWD_NOTE and TAG_CONTROL_ENABLE, default to false
        // when absent. With nothing stored, startShare shows the password dialog and a successful
        // start leaves UIBC off.
        mSharedPreferences =
                mContext.getSharedPreferences("NowSharingFile", Context.MODE_PRIVATE);
        
        mHwGroupSM = new GroupClient(mContext);
        mHwSenserSM = new SenserClient(mContext);
        mHwScreenSharingSM = new ScreenSharingClient(mContext);
    }
    
    /**
     * component init method
     * 
     */
    public void init()
    {
        mLog.d(TAG, "HwSharingManagerS init enter");
        
        // Each client is initialised before the shared listener is attached. All three report to
        // the same mIHwSharingListener, so group, screen-sharing and sensor events end up in one
        // handler.
        mHwGroupSM.init();
        mHwGroupSM.setHwSharingListener(mIHwSharingListener);
        mHwScreenSharingSM.init();
        mHwScreenSharingSM.setHwSharingListener(mIHwSharingListener);
        mHwSenserSM.init();
        mHwSenserSM.setHwSharingListener(mIHwSharingListener);
        
        // The password branch of startShare only continues when an ACTION_PWD_SET broadcast
        // reaches this receiver, so it is registered here at setup. The network-name lookup that
        // follows fills mStrNetName asynchronously.
        registerPwdSetBroadcastReceiver();
        
        // Get net name
        getCurWifiNameThread();
        
        mLog.d(TAG, "HwSharingManagerS init exit");
    }
    
    /**
     * component deinit method
     * 
     */
    public void deinit()
    {
        mLog.d(TAG, "HwSharingManagerS deinit enter");
        // Pending timeout messages are removed first, so neither can call stopShare after the
        // clients below have been torn down.
        mDealTimeOutHandler.removeMessages(NO_CLIENT_CONNECT_TIMEOUT);
        mDealTimeOutHandler.removeMessages(SERVER_PAUSE_TIMEOUT);
        
        // Each listener is cleared before its client is deinitialised, so events the client raises
        // while shutting down are not posted into the handler.
        mHwGroupSM.clsHwSharingListener(mIHwSharingListener);
        mHwGroupSM.deinit();
        mHwScreenSharingSM.clsHwSharingListener(mIHwSharingListener);
        mHwScreenSharingSM.deInit();
        mHwSenserSM.clsHwSharingListener(mIHwSharingListener);
        mHwSenserSM.deinit();
        
        // The Wi-Fi lock is released here too. This covers a deinit that happens while the server
        // is still started and stopShare never ran.
        WifiLockUtil.releaseWifiLock();
        
        unregisterPwdSetBroadcastReceiver();
        
        mLog.d(TAG, "HwSharingManagerS deinit exit");
    }
    
    /**
     * startShare
     * 
     */
    public void startShare()
    {
        mLog.d(TAG, "HwSharingManagerS startShare sysc");
        
        // State becomes STARTING and listeners are told before any check. The branches below later
        // move it to STARTED or CLOSED once the outcome is known.
        mEServerType = EServerType.SERVER_STARTING;
        sendEventMsg(AllConstant.SERVER_STATUS_CHANGED, null);
        // Turns event handling back on, since a takeover by another package (event 90) switches it
        // off.
        mBNeedDealEvent = true;

        // In airplane mode nothing is started. A toast is shown and the state drops straight back
        // to CLOSED, so listeners see STARTING followed at once by CLOSED.
        if (getAirplaneMode(mContext))
        {
            Log.d(TAG, "startShare AirplaneMode");
            showTextToast(mContext.getString(SourceId.getSourceId("string",
                    mContext.getPackageName(),
                    "toast_server_air_mode")));
            mEServerType = EServerType.SERVER_CLOSED;
            sendEventMsg(AllConstant.SERVER_STATUS_CHANGED, null);
        }
        else
        {
            // When TAG_PWD_NOTE is true the prompt is skipped and the group is built with a null
            // password. When it is false the dialog decides: open the password screen, start with
            // no password, or cancel.
            if (mSharedPreferences.getBoolean("TAG_PWD_NOTE", false))
            {
                startshareThread(null);
            }
            else
            {
                showPwdSettingDialog();
            }
        }
     
    }
    
    /**
     * stopShare
     * @param needRecover needRecover
     */
    public void stopShare(boolean needRecover)
    {
        mLog.d(TAG, "HwSharingManagerS stopShare sysc");
        
        // Called from the UI, from the timeout handler, from dealError and from the takeover case.
        // CLOSING is announced at once, and the worker thread always ends by reporting CLOSED
        // whatever its steps return.
        mEServerType = EServerType.SERVER_CLOSING;
        sendEventMsg(AllConstant.SERVER_STATUS_CHANGED, null);
       
        stopShareThread(needRecover);
    }
    
    /**
     * enableUIBC
     * 
     * @param enable enable
     */
    public void enableUIBC(boolean enable)
    {
        mLog.d(TAG, "HwSharingManagerS enableUIBC sysc enable = " + enable);
    
        // UIBC is switched on a new thread and this returns immediately. No result or event is
        // reported back to the listener.
        enableUIBCThread(enable);
    }
    
    /**
     * setNumLimited
     * 
     * @param num num
     */
    public void setNumLimited(int num)
    {
        mLog.d(TAG, "HwSharingManagerS setNumLimited sysc num = " + num);
        if (mHwScreenSharingSM != null)
        {
            // Unlike enableUIBC, this forwards on the caller's thread and waits for the client.
            mHwScreenSharingSM.setNumLimited(num);
        }
    }
    
    /**
     * configWebShare
     * 
     * @param apkName apkName
     */
    public void configWebShare(String apkName)
    {
        mLog.d(TAG, "HwSharingManagerS startCopy sysc apkName = " + apkName);
        
        if (mHwScreenSharingSM != null)
        {
            // The package name is kept so the takeover event (90) can compare it with the
            // announcing package. It is stored only when the screen-sharing client exists.
            mStrAPKName = apkName;
            mHwScreenSharingSM.configWebShare(apkName);
        }
    }
    
    /**
     * openSenser
     * 
     * @param type type
     * @return is openSenser 
     */
    public boolean openSenser(int type)
    {
        mLog.d(TAG, "HwSharingManagerS openSenser sysc type = " + type);
        
        boolean ret = false;
        
        if (mHwSenserSM != null)
        {
            // Returns false without a sensor client, otherwise the client's own result. Types are
            // bit flags combined with |, as startshareThread does with motion and telephone.
            ret = mHwSenserSM.open(type);
        }
        
        return ret;
    }
    
    /**
     * closeSenser
     * 
     */
    public void closeSenser()
    {
        mLog.d(TAG, "HwSharingManagerS closeSenser sysc");
        
        if (mHwSenserSM != null)
        {
            // The close result is discarded here, unlike in stopShareThread where a failed close
            // stops the teardown chain.
            mHwSenserSM.close();
        }
    }
    
    /**
     * setIHwListener
     * 
     * @param hwListener hwListener
     */
    public synchronized void setIHwListener(IEventListener hwListener)
    {
        mLog.d(TAG, "HwSharingManagerS setIHwListener");
        // Only one listener is held; a second call replaces the first.
        mIHwListener = hwListener;
    }
    
    /**
     * clsIHwListener
     * 
     * @param hwListener hwListener
     */
    public synchronized void clsIHwListener(IEventListener hwListener) 
    {
        mLog.d(TAG, "HwSharingManagerS clsIHwListener");
        // The argument is ignored. Any call clears the registered listener, even one made with a
        // different listener than the one set.
        mIHwListener = null;
    }
    
    /**
     * Synchronized on this instance like the setter and clearer, so the listener cannot be cleared
     * between the null check and the call. Events reach the listener on the calling thread, which
     * is often one of the worker threads below.
     */
    private synchronized void sendEventMsg(int eventId, String type)
    {
        if (mIHwListener != null)
        {
            mIHwListener.onEvent(eventId, type);
        }
    }
    
    
    /**
     * IHwSharingListener
     */
    private IEventListener mIHwSharingListener = new IEventListener()
    {
        // The clients may call this from their own threads. It only copies the id and type into a
        // Message so the real handling runs on mDealJniCallbackHandler's thread. While
        // mBNeedDealEvent is false, after a takeover, every event is dropped, yet true is still
        // returned.
        @Override
        public boolean onEvent(int eventId, String type)
        {
            mLog.d(TAG, "HwSharingManagerS onEvent eventId = " + eventId);
            
            if (mBNeedDealEvent)
            {
                Message msg = new Message();
                // The id is stored in arg1 rather than what, so the handler switches on arg1, and
                // what stays 0 for every posted event.
                msg.arg1 = eventId;
                msg.obj = type;
                mDealJniCallbackHandler.sendMessage(msg);
            }
            return true;
        }
    };
    
    /**
     * inviteInstaller
     * 
     * @param apkPath apkPath
     */
    public void inviteInstaller(String apkPath)
    {
        mLog.d(TAG, "HwSharingManagerS inviteInstaller enter");
        
        if (mHwGroupSM != null)
        {
            mLog.d(TAG, "HwSharingManagerS inviteInstaller apkPath = " + apkPath);
            // Passes the path straight to the group client on the caller's thread; no event is
            // sent back from here.
            mHwGroupSM.inviteInstaller(apkPath);
        }
        
        mLog.d(TAG, "HwSharingManagerS inviteInstaller exit");
    }
    
    /**
     * getNetWorkName
     * 
     * @return net name
     */
    public String getNetWorkName()
    {
        mLog.d(TAG, "HwSharingManagerS getNetWorkName mStrNetName = " + mStrNetName);
        // Returns the cached value only. It is filled by getCurWifiNameThread, so it may be null
        // until the first NETWORK_STATUS_CHANGED after init.
        return mStrNetName;
    }
    
    /**
     * getConnectingNum
     * 
     * @return int num
     */
    public int getConnectingNum()
    {
        mLog.d(TAG,
                "HwSharingManagerS getConnectingNum mIConnectinNum = "
                        + mIConnectinNum);
        // Updated only by getConnectingNumThread after a client event, and reset to 0 when a stop
        // finishes.
        return mIConnectinNum;
    }
    
    /**
     * getServerState
     * 
     * @return mEServerType
     */
    public EServerType getServerState()
    {
        mLog.d(TAG,
                "HwSharingManagerS getServerState mEServerType = "
                        + mEServerType);
        
        // Reads the field without locking. Worker threads write it, so a caller may see the value
        // from just before a change that is about to be announced.
        return mEServerType;
    }

    private void showPwdSettingDialog()
    {
        mLog.d(TAG, "HwSharingManagerS showPwdSettingDialog");
        
        mPwdSettingAlertDialog =
                DialogBean.getBuilderByModel(mContext)
                        .setTitle(SourceId.getSourceId("string",
                                mContext.getPackageName(),
                                "pwd_dialog_tittle"))
                        .create();
        // The system-alert window type lets the dialog appear from a non-activity context. Android
        // requires the system alert window permission for this type.
        mPwdSettingAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mPwdSettingAlertDialog.setCanceledOnTouchOutside(false);
        // Touching outside does nothing, but the back key cancels, which runs the cancel listener
        // below and reports CLOSED.
        mPwdSettingAlertDialog.setCancelable(true);

        mPwdSettingAlertDialog.setMessage(mContext.getText(SourceId.getSourceId("string",
                mContext.getPackageName(),
                "pwd_dialog_content")));

        mPwdSettingAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                mContext.getText(SourceId.getSourceId("string",
                        mContext.getPackageName(),
                        "pwd_dialog_OK")),
                new DialogInterface.OnClickListener()
                {  
                    public void onClick(DialogInterface dialog, int which)
                    {     
                        // Starting an activity from a non-activity context needs
                        // FLAG_ACTIVITY_NEW_TASK. The state stays STARTING here and moves on only
                        // when PwdSetBroadcastReceiver receives ACTION_PWD_SET.
                        Intent intent = new Intent();
                        intent.setClass(mContext, PwdResettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        
                        dismissPwdSettingAlertDialog();
                    }
                });

        mPwdSettingAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                mContext.getText(SourceId.getSourceId("string",
                        mContext.getPackageName(),
                        "pwd_dialog_cancel")),
                new DialogInterface.OnClickListener()
                {  
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Declining to set a password starts sharing with a null password, the
                        // same path taken when TAG_PWD_NOTE is true.
                        startshareThread(null);
                        dismissPwdSettingAlertDialog();
                    }
                });
        
        mPwdSettingAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Only a cancel reports CLOSED. dismiss() from either button does not run this
                // listener, so those paths keep STARTING until the start thread or the broadcast
                // settles it.
                mEServerType = EServerType.SERVER_CLOSED;
                sendEventMsg(AllConstant.SERVER_STATUS_CHANGED, null);
            }  
        });
        
        mPwdSettingAlertDialog.show();
    }
    
    private void dismissPwdSettingAlertDialog()
    {
        mLog.d(TAG, "HwSharingManagerS dismissPwdSettingAlertDialog");

        // Guards against a call before any dialog has been built.
        if (null != mPwdSettingAlertDialog)
        {
            mPwdSettingAlertDialog.dismiss();
        }
    }

    public void deintDialog()
    {
        // Closes a dialog that is still showing and reports CLOSED itself, because dismiss() does
        // not run the cancel listener. If no dialog is showing, nothing changes.
        if (mPwdSettingAlertDialog != null && mPwdSettingAlertDialog.isShowing())
        {
            mPwdSettingAlertDialog.dismiss();
            mEServerType = EServerType.SERVER_CLOSED;
            sendEventMsg(AllConstant.SERVER_STATUS_CHANGED, null);
        }
    }
    
    private void startshareThread(final String pwd)
    {
        mLog.d(TAG, "HwSharingManagerS buildGroup startshareThread");
  
        // Runs three steps in order, each only if the previous one succeeded. It builds the group
        // with the "HW-" prefix and pwd (null means no password), starts the server with the
        // default SSID and this package's name, then opens the motion and telephone sensors. For
        // example, if the group builds but startServer fails, ret is false, no sensors are opened
        // and the state becomes CLOSED.
        new Thread()
        {
            public void run()
            {
                boolean ret;
   
                mLog.d(TAG, "buildGroup start");
                ret = mHwGroupSM.buildGroup("HW-", pwd);
                mLog.d(TAG, "buildGroup ret = " + ret);
                
                if (!ret)
                {
                    mLog.i(TAG, "buildGroup fail");
                }
                else
                {
                    ret = mHwScreenSharingSM.startServer(APSSID.getDefaultSsid(null, mContext.getContentResolver()), mContext.getPackageName());
                    mLog.d(TAG, "startServer ret = " + ret);
                    
                    if (!ret)
                    {
                        mLog.i(TAG, "startServer fail");
                    }
                    else
                    {
                        ret = mHwSenserSM.open(AllConstant.SENSER_TYPE_MOTION | AllConstant.SENSER_TYPE_TELEPHONE);
                        mLog.d(TAG, "open Sensor ret = " + ret);

                        if (!ret)
                        {
                            mLog.i(TAG, "Sensor open fail");
                        }
                    }
                }
                
                // ret holds the last step that ran, so it is true only when all three steps
                // succeeded.
                mEServerType =
                        ret ? EServerType.SERVER_STARTED
                                : EServerType.SERVER_CLOSED;
                // On success a no-client timer of 10*60*1000 = 600000 ms is armed.
                // getConnectingNumThread re-arms or clears it as clients come and go, and if it
                // fires the share is stopped with needRecover true.
                if (mEServerType.equals(EServerType.SERVER_STARTED))
                {
                    // Start group no client timeout
                    mDealTimeOutHandler.sendEmptyMessageDelayed(NO_CLIENT_CONNECT_TIMEOUT,
                            MAX_NO_CLIENT_CONNECT_TIMEOUT);

                    sendEventMsg(33, "EVENT_TYPE_SERVER_START");
                    
                    // UIBC starts automatically only when TAG_CONTROL_ENABLE was saved as true.
                    if ((mSharedPreferences.getBoolean("TAG_CONTROL_ENABLE", false))
                            && (mHwScreenSharingSM != null))
                    {
                        mHwScreenSharingSM.startUIBC();
                    }
                    // The Wi-Fi lock is held only while started. stopShareThread and deinit
                    // release it.
                    WifiLockUtil.acquireWifiLock(mContext);
                }
                
                mLog.i(TAG,
                        "HwSharingManagerS startshareThread finish mEServerType = "
                                + mEServerType);
                // SERVER_STATUS_CHANGED goes out for both outcomes, after the server-start event
                // on success. Listeners calling getServerState then see the final value.
                sendEventMsg(AllConstant.SERVER_STATUS_CHANGED, null);
                mLog.i(TAG,
                        "HwSharingManagerS mIHwListener startshareThread finish onEvent");

                // The thread was created without a Runnable, so Thread.run here does nothing
                // further. The same holds for the other worker threads.
                super.run();
            }
        }.start();
    }
    
    private void stopShareThread(final boolean needRecover)
    {
        mLog.d(TAG, "HwSharingManagerS stopShareThread");
       
        // Tears down in reverse start order: sensors, then the server, then the group. Each step
        // runs only if the previous one succeeded. The server is resumed before stopServer,
        // undoing any pause from event 20. needRecover is handed to closeGroup: true for timeouts
        // and media errors, false for network errors and takeover.
        new Thread()
        {
            public void run()
            {
                boolean ret;
               
                ret = mHwSenserSM.close();
                mLog.d(TAG, "HwSharingManagerS sensor close ret = " + ret);
                
                if (!ret)
                {
                    mLog.i(TAG, "HwSharingManagerS sensor close fail");
                }
                else
                {
                    mHwScreenSharingSM.resume();
                    ret = mHwScreenSharingSM.stopServer();
                    
                    mLog.d(TAG, "HwSharingManagerS stopServer ret = " + ret);
                    
                    if (!ret)
                    {
                        mLog.i(TAG, "HwSharingManagerS stopServer fail");
                    }
                    else
                    {   
                        ret = mHwGroupSM.closeGroup(needRecover);
                        mLog.d(TAG, "HwSharingManagerS Group close ret = " + ret);
                        
                        if (!ret)
                        {
                            mLog.i(TAG, "HwSharingManagerS closeGroup fail");
                        }
                    }
                }
                
                // Whatever the steps returned, the state ends CLOSED, the Wi-Fi lock is released
                // and the connecting count goes back to 0. A failed close is only logged.
                mEServerType = EServerType.SERVER_CLOSED;
                WifiLockUtil.releaseWifiLock();

                mIConnectinNum = 0;
                
                mLog.i(TAG,
                        "HwSharingManagerS stopShareThread finish mEServerType = "
                                + mEServerType);
                
                mLog.i(TAG,
                        "HwSharingManagerS stopShareThread finish onEvent");
                // The status change is sent before the server-stop event, the reverse of the order
                // startshareThread uses.
                sendEventMsg(AllConstant.SERVER_STATUS_CHANGED, null);
                
                sendEventMsg(33, "EVENT_TYPE_SERVER_STOP");
                
                // Clears the no-client timer so it cannot later call stopShare(true) on a server
                // that is already closed.
                mDealTimeOutHandler.removeMessages(NO_CLIENT_CONNECT_TIMEOUT);
                
                super.run();
            };
        }.start();
    }
    
    private void getCurWifiNameThread()
    {
        mLog.d(TAG, "HwSharingManagerS getCurWifiNameThread");
        
        // Runs at init and after events 1000, 33 and 30. NETWORK_STATUS_CHANGED is sent even when
        // the group client is absent and the name stays unchanged.
        new Thread()
        {
            public void run()
            {
                if (mHwGroupSM != null)
                {
                    mLog.d(TAG, "HwSharingManagerS getNetworkName");
                    mStrNetName = mHwGroupSM.getNetworkName();
                    
                    mLog.d(TAG,
                            "HwSharingManagerS getNetworkName mStrNetName = "
                                    + mStrNetName);
                }

                mLog.d(TAG, "HwSharingManagerS getNetworkName onEvent");
                sendEventMsg(AllConstant.NETWORK_STATUS_CHANGED, null);

                super.run();
            }
        }.start();
    }
    
    private void getConnectingNumThread()
    {
        mLog.d(TAG, "HwSharingManagerS getConnectingNumThread");
        
        // Started after every client join, exit or cancel event. It stores the count of connecting
        // clients, then uses the count of all clients to manage the no-client timer.
        new Thread()
        {
            public void run()
            {
                int devCount = 0;
                
                if (mHwScreenSharingSM != null)
                {
                    // mIConnectinNum holds only the CLIENT_CONNECTING count, not the total used
                    // just below.
                    mIConnectinNum = mHwScreenSharingSM.getClientCount(AllConstant.CLIENT_CONNECTING);
                    mLog.d(TAG,
                            "HwSharingManagerS getConnectingNumThread mIConnectinNum = "
                                    + mIConnectinNum);
                    
                    devCount = mHwScreenSharingSM.getClientCount(AllConstant.CLIENT_ALL);
                    // With no clients left, the timer is removed and re-armed for a full 600000
                    // ms. The server therefore stops ten minutes after the last client leaves
                    // unless one joins. Any client present, for example devCount 1, just removes
                    // the timer.
                    if (devCount == 0)
                    {
                        mDealTimeOutHandler.removeMessages(NO_CLIENT_CONNECT_TIMEOUT);
                        mDealTimeOutHandler.sendEmptyMessageDelayed(NO_CLIENT_CONNECT_TIMEOUT,
                                MAX_NO_CLIENT_CONNECT_TIMEOUT);
                    }
                    else
                    {
                        mDealTimeOutHandler.removeMessages(NO_CLIENT_CONNECT_TIMEOUT);
                    }
                }

                mLog.d(TAG, "HwSharingManagerS getConnectingNumThread onEvent");
                sendEventMsg(AllConstant.CLIENT_NUM_CHANGED, null);

                super.run();
            }
        }.start();
    }
    
    private void enableUIBCThread(final boolean enable)
    {
        mLog.d(TAG, "HwSharingManagerS enableUIBCThread enable = " + enable);
        
        new Thread()
        {
            public void run()
            {
                // Both branches only log and call the client; nothing is reported to the listener.
                if (enable)
                {
                    if (mHwScreenSharingSM != null)
                    {
                        mLog.d(TAG, "HwSharingManagerS startUIBC");
                        mHwScreenSharingSM.startUIBC();
                    }
                }
                else
                {
                    if (mHwScreenSharingSM != null)
                    {
                        mLog.d(TAG, "HwSharingManagerS stopUIBC");
                        mHwScreenSharingSM.stopUIBC();
                    }
                }
                
                super.run();
            }
        }.start();
    }
    
    /**
     * Created with the no-argument Handler constructor during field initialisation, so it binds to
     * the Looper of the thread that constructs this object. That thread must have a Looper, and
     * every case below runs on it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mDealJniCallbackHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            // Switches on arg1 as set by mIHwSharingListener. Ids without a case are forwarded
            // unchanged by the default branch.
            switch (msg.arg1)
            {
                // media errors
                case 201:
                // Every id from 201 to 205 is handled the same way. dealError stops the share only
                // if the server is STARTED.
                case 202:
                case 203:
                case 204:
                case 205:
                {
                    dealError(TYPE_MEDIA_ERROR);
                }
                    break;
                // client up
                case 100:
                {
                    // Joins, exits and cancels each send event 33 with their own subtype and then
                    // recount on a worker thread. The incoming id itself is not forwarded.
                    mLog.d(TAG, "HwSharingManagerS mDealJniCallbackHandler device up");
                    
                    sendEventMsg(33, "EVENT_TYPE_CLIENT_JOIN");
                    
                    getConnectingNumThread();
                }
                    break;
                // client down
                case 101:
                {
                    mLog.d(TAG, "HwSharingManagerS mDealJniCallbackHandler device down");
                    
                    sendEventMsg(33, "EVENT_TYPE_CLIENT_EXIT");
                    
                    getConnectingNumThread();
                }
                    break;
                // client connect failed
                case 102:
                {
                    mLog.d(TAG, "HwSharingManagerS mDealJniCallbackHandler device updown");
                    
                    sendEventMsg(33, "EVENT_TYPE_CLIENT_CANCEL");
                    
                    getConnectingNumThread();
                }
                    break;
                // server paused
                case 20:
                {
                    mLog.d(TAG, "HwSharingManagerS mDealJniCallbackHandler pause");
                    
                    if (mHwScreenSharingSM != null)
                    {
                        // Pausing arms the pause timer with the same 600000 ms delay. If no resume
                        // (21) arrives in time, the timeout handler stops the share with
                        // needRecover true.
                        mHwScreenSharingSM.pause();
                    }
                    
                    mDealTimeOutHandler.sendEmptyMessageDelayed(SERVER_PAUSE_TIMEOUT,
                            MAX_NO_CLIENT_CONNECT_TIMEOUT);
                    
                    sendEventMsg(33, "EVENT_TYPE_SERVER_PAUSE");
                }
                    break;
                // server resumed
                case 21:
                {
                    mLog.d(TAG, "HwSharingManagerS mDealJniCallbackHandler resume");
                    
                    if (mHwScreenSharingSM != null)
                    {
                        mHwScreenSharingSM.resume();
                    }
                    
                    // removeMessages drops every pending pause timer, so several pauses in a row
                    // are all cancelled by one resume.
                    mDealTimeOutHandler.removeMessages(SERVER_PAUSE_TIMEOUT);
                    
                    sendEventMsg(33, "EVENT_TYPE_SERVER_RESUME");
                    
                    
                }
                    break;

                case 1000:
                {
                    // Refreshes the network name on a worker thread and also forwards this event
                    // unchanged.
                    getCurWifiNameThread();
                    sendEventMsg(msg.arg1, (String) msg.obj);
                }
                    break;
                    
                // another package took over the sharing
                case 90:
                {
                    // When the package in obj differs from the one saved by configWebShare, all
                    // later events are ignored until the next startShare, and the share stops with
                    // needRecover false. If configWebShare was never called, mStrAPKName is null
                    // and any package counts as different. The event is forwarded either way.
                    String strCmd = (String)msg.obj;
                    if (!strCmd.equals(mStrAPKName))
                    {
                        mBNeedDealEvent = false;
                        stopShare(false);
                    }
                    
                    sendEventMsg(msg.arg1, (String) msg.obj);
                }
                    break;
                case 33:
                {
                    // An access point disabled subtype counts as a network error. Every id-33
                    // event also refreshes the network name, but this incoming event is not
                    // forwarded.
                    if (((String) msg.obj).equals("EVENT_TYPE_AP_DISABLED"))
                    {
                        dealError(TYPE_NET_ERROR);
                    }
                    
                    getCurWifiNameThread();
                }
                    break;
                case 30:
                {
                    // Only refreshes the network name; the worker thread then sends
                    // NETWORK_STATUS_CHANGED in place of forwarding this id.
                    getCurWifiNameThread();
                }
                    break;
                default:
                    sendEventMsg(msg.arg1, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Bound like the handler above to the constructing thread's Looper. It is driven by what
     * values, not by arg1.
     */
    private Handler mDealTimeOutHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            // NO_CLIENT_CONNECT_TIMEOUT and SERVER_PAUSE_TIMEOUT are message ids (0 and 1), not
            // delays; both use MAX_NO_CLIENT_CONNECT_TIMEOUT as their delay. Each case shows its
            // own toast and stops the share with needRecover true.
            switch (msg.what)
            {
                case NO_CLIENT_CONNECT_TIMEOUT:
                {
                    mLog.d(TAG, "HwSharingManagerS mDealTimeOutHandler timeout");
                    showTextToast(mContext.getString(SourceId.getSourceId("string",
                            mContext.getPackageName(),
                            "toast_client_connect_timeout")));
                    
                    stopShare(true);
                }
                    break;
                case SERVER_PAUSE_TIMEOUT:
                {
                    showTextToast(mContext.getString(SourceId.getSourceId("string",
                            mContext.getPackageName(),
                            "toast_pause_timeout")));
                    
                    stopShare(true);
                    
                }
                    break;
                default:
                    break;
            }
        }
    };
    
    /*
     * DealError
     */
    private void dealError(int type)
    {
        mLog.d(TAG, "HwSharingManagerS dealError type = " + type);
        
        // Errors are ignored unless the server is STARTED, so those arriving while starting,
        // closing or closed do nothing. A media error stops with needRecover true and a network
        // error with false. For example, an access point disabled event while started shows
        // toast_net_error and calls stopShare(false).
        if (mEServerType == EServerType.SERVER_STARTED)
        {
            String content;
            if (type == TYPE_MEDIA_ERROR)
            {
                content = "toast_media_error";
            }
            else
            {
                content = "toast_net_error";
            }

            showTextToast(mContext.getString(SourceId.getSourceId("string",
                    mContext.getPackageName(),
                    content)));
              
            boolean needRecover = false;
            if (type == TYPE_MEDIA_ERROR) 
            {
                needRecover = true;
            }
                            
            mLog.d(TAG, "dealError type = " + type);
            stopShare(needRecover);
        }
    }
    
    /*
     * ToastInServer
     */
    private void showTextToast(String msg)
    {
        // One Toast is reused, so a new message replaces the text of the current toast instead of
        // queueing a second one.
        if (mToast == null)
        {
            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        }
        else
        {
            mToast.setText(msg);
        }
        
        // Placed at the bottom with a 50-pixel vertical offset each time, since a reused toast
        // keeps no guaranteed position.
        mToast.setGravity(Gravity.BOTTOM, 0, TOAST_Y_OFFSET);
        mToast.show();
    }
    
    private boolean getAirplaneMode(Context context)
    {
        // Reads AIRPLANE_MODE_ON with a default of 0. Only a value of exactly 1 counts as airplane
        // mode; any other value is treated as off.
        int isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,0);
            return (isAirplaneMode == 1) ? true : false;
    }
    
    private void registerPwdSetBroadcastReceiver()
    {
        mLog.d(TAG, "HwSharingManagerS registerPwdSetBroadcastReceiver enter");
        // The null check keeps a second init from registering a second receiver for the same
        // action.
        if (null == mPwdSetBroadcastReceiver)
        {
            mPwdSetBroadcastReceiver = new PwdSetBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // The action is the bare string ACTION_PWD_SET, so the sender must use the same
            // string.
            intentFilter.addAction("ACTION_PWD_SET");

            // Only senders holding this app's own signature permission reach the receiver.
            mContext.registerReceiver(mPwdSetBroadcastReceiver, intentFilter,
                    mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        mLog.d(TAG, "HwSharingManagerS registerPwdSetBroadcastReceiver exit");
    }
    
    private void unregisterPwdSetBroadcastReceiver()
    {
        mLog.d(TAG, "HwSharingManagerS unregisterPwdSetBroadcastReceiver enter");
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // null check, and resetting the field to null, let deinit run more than once.
        if (null != mPwdSetBroadcastReceiver)
        {
            mContext.unregisterReceiver(mPwdSetBroadcastReceiver);
            mPwdSetBroadcastReceiver = null;
        }
        mLog.d(TAG, "HwSharingManagerS unregisterPwdSetBroadcastReceiver exit");
    }
    
    private class PwdSetBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Runs on the main thread because no Handler was passed at registration. A missing
            // TAG_PWD_CONTENT extra ends the pending start as CLOSED; any password string, even an
            // empty one, starts the share with it.
            String action = intent.getAction();
            mLog.d(TAG, "HwSharingManagerS PwdSetBroadcastReceiver action = " + action);
            if (action.equals("ACTION_PWD_SET"))
            {
                String pwd = intent.getStringExtra("TAG_PWD_CONTENT");
                if (pwd == null)
                {
                    mEServerType = EServerType.SERVER_CLOSED;
                    sendEventMsg(AllConstant.SERVER_STATUS_CHANGED, null);
                }
                else
                {
                    startshareThread(pwd);
                }
            }
        }
    }
}
