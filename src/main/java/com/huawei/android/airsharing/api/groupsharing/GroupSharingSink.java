/*
 * Drives a sink device through joining a Wi-Fi group and then connecting to a screen-sharing
 * server. It scans for groups using mGroupName and connects to one, asking for a password when
 * needed. It then subscribes to servers of mServerType and connects on a worker thread to the
 * single server found. Client callbacks arrive in mIHwListener, which updates the shared mode
 * mICurMode and posts dialog steps to DlgHandler, which re-skins one alert dialog per step, while
 * DealTimeOutHandler posts the timeout steps. The handlers use the no-argument Handler
 * constructor, so the object must be built on a thread with a Looper, and init must follow
 * construction and deinit ends its use.
 */
package com.huawei.android.airsharing.api.groupsharing;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.airsharing.api.HwGroup;
import com.huawei.android.airsharing.api.HwServer;
import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.client.GroupClient;
import com.huawei.android.airsharing.client.ScreenSharingClient;
import com.huawei.android.airsharing.util.DialogBean;
import com.huawei.android.airsharing.util.IICLOG;
import com.huawei.android.airsharing.util.NowSharingEditText;
import com.huawei.android.airsharing.util.SourceId;
import com.huawei.android.airsharing.util.WifiLockUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Marks Honeycomb as the target level for lint only; initDlgView still checks SDK_INT at run time
 * for older devices.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GroupSharingSink {

    /**
     * Timeout message codes for DealTimeOutHandler; SUBSCRIBE_TIMEOUT is scheduled with
     * MAX_NO_SERVER_DISCOVERY_TIMEOUT, the other two with the 30000 ms limits below.
     */
    private static final int SUBSCRIBE_TIMEOUT = 1;

    private static final int CONNECT_TO_SERVER_TIMEOUT = 2;

    private static final int CONNECT_TO_WIFI_TIMEOUT = 3;

    /**
     * The update download URL ends in APK_PATH followed by this file name; see buildDownloadUrl.
     */
    private static final String CLIENT_APK_NAME = "CameraRC.apk";

    private static final String APK_PATH = "apk/";

    /**
     * Dialog step codes; each is both a DlgHandler message what and the value kept in
     * DlgHandler.mCurState, which the button and cancel listeners switch on.
     */
    private static final int DLG_TYPE_SCANNING_WIFI = 1;

    private static final int DLG_TYPE_SHOW_WIFILIST = 2;

    private static final int DLG_TYPE_SHOW_NONEWIFI = 3;

    private static final int DLG_TYPE_INPUT_WIFIPWD = 4;

    private static final int DLG_TYPE_CONTING_WIFI = 5;

    private static final int DLG_TYPE_SHOW_SERVERLIST = 6;

    private static final int DLG_TYPE_SHOW_NONESERVER = 7;

    private static final int DLG_TYPE_CONTING_SERVER = 8;

    private static final int DLG_TYPE_VERSION_UNMATCH = 9;

    private static final int DLG_TYPE_CONNECT_BEREFUSED = 10;

    private static final int DLG_TYPE_EXIT_CLIENTACT = 11;

    /**
     * Message code for mConnectServerHandler; its value only has to be distinct within that
     * handler's queue.
     */
    private static final int CONNECT_SERVER_AUTO = 0;

    /**
     * URL pieces joined in buildDownloadUrl in the order URL_TITLE, ip, URL_COLON, port,
     * URL_BREAK, APK_PATH, file name.
     */
    private static final String URL_TITLE = "http://";

    private static final String URL_COLON = ":";

    private static final String URL_BREAK = "/";

    private static final String TAG = GroupSharingSink.class.getSimpleName();

    private static final IICLOG mLog = IICLOG.getInstance();

    /**
     * Delays in milliseconds: 9 s for a server to show up after subscribing, 30 s to connect to
     * the server, 30 s to join the Wi-Fi group.
     */
    private static final int MAX_NO_SERVER_DISCOVERY_TIMEOUT = 9000;

    private static final int MAX_CONNECT_SERVER_TIMEOUT = 30000;

    private static final int MAX_CONNECT_WIFI_TIMEOUT = 30000;

    /**
     * Used for resources, toasts, dialogs and system services; its getPackageName supplies the
     * package for every SourceId lookup.
     */
    private Context mContext;

    /**
     * Group client for scanning, connecting, forgetting and disconnecting Wi-Fi groups; set to
     * null by mDeinitHandler after release.
     */
    private GroupClient mHwGroupSM;

    /**
     * Screen-sharing client for subscribing to servers, connecting and version update; nulled on
     * release, which dealWithExitCancelListener checks before acting.
     */
    private ScreenSharingClient mHwScreenSharingSM;

    /**
     * Shared progress state written by event handling, timeouts and connect results, and read to
     * decide whether to rescan, resubscribe or leave.
     */
    private ModeType mICurMode = ModeType.NONE; // 当前的mode状态

    /**
     * One dialog reused for every DlgHandler step; dissmissAlertDialog nulls it so the next step
     * builds a new one.
     */
    private AlertDialog mAlertDialog; // 状态弹框

    private AlertDialog mConfigDialog; // 配置弹框

    private AlertDialog mUpdatQueryDialog; // 升级弹框

    private AlertDialog mUpdatingDialog; // 升级提示弹框

    /**
     * Last result of getGroupList after a scan; null or empty leads to the no-Wi-Fi step.
     */
    private List<HwGroup> mHwGroupList;// 获取的热点列表

    /**
     * Last result of getServerList; its size chooses between the no-server step, automatic connect
     * and a return to the Wi-Fi list.
     */
    private List<HwServer> mServerList; // 获取的服务器列表

    /**
     * Group chosen by a row click, or picked automatically when a scan or password error leaves
     * exactly one group; its name is compared with the connected network name.
     */
    private HwGroup mSelectedWifi = null; // 已选择的群组

    /**
     * Server used by ConnectServerRunnable, and whose IP and description build the update download
     * URL.
     */
    private HwServer mSelectIHwServer; // 已选择的Server

    /**
     * App-service listeners told about exit; created on first add and accessed only in the
     * synchronized add, remove and notify methods.
     */
    private List<IEventListener> mListIHwListener; // Listener集合

    /**
     * Raised by each ConnectServerRunnable run and reset to 0 on a successful connect.
     */
    private int mILoginTimes; // 当前连接Server次数

    /**
     * Passed to subscribServers to choose which servers are discovered.
     */
    private String mServerType;

    /**
     * Passed to scanGroups each time the scanning step starts a scan.
     */
    private String mGroupName;

    // 释放互传模块资源
    private Handler mDeinitHandler = new Handler() {

        // Runs from the looper after deinit has returned; msg.what is not checked. The screen
        // client is unsubscribed and detached before deInit, and the group client is disconnected
        // before deinit. Nulling both fields makes later dealWithExitCancelListener calls return
        // early.
        @Override
        public void handleMessage(Message msg) {
            mLog.d(TAG, "----------> handleMessage() start" + SystemClock.elapsedRealtime() + " ms");
            if (null != mHwScreenSharingSM) {
                mHwScreenSharingSM.unsubscribServers();
                mHwScreenSharingSM.clsHwSharingListener(mIHwListener);
                mHwScreenSharingSM.deInit();
                mHwScreenSharingSM = null;
            }

            if (null != mHwGroupSM) {
                mHwGroupSM.disconnect();
                mHwGroupSM.deinit();
                mHwGroupSM.clsHwSharingListener(mIHwListener);
                mHwGroupSM = null;
            }

            mLog.d(TAG, "<============ handleMessage()  end" + SystemClock.elapsedRealtime() + " ms");
        }
    };

    /**
     * 超时消息处理
     */
    private DealTimeOutHandler mDealTimeOutHandler = new DealTimeOutHandler();

    /**
     * 处理子线程检验后的启动
     */
    private Handler mDealCMDResultHandler = new Handler() {

        // Result codes returned by connectToServer; any other value takes the default branch,
        // which shows a toast and exits.
        private static final int E_HMP_ERR_NOERROR = 0;

        private static final int E_HMP_ERR_VERSION_NOTMATCH = 3;

        private static final int E_HMP_ERR_CLIENT_TOO_MANY = 11;

        // Runs on this handler's looper with the code ConnectServerRunnable got from
        // connectToServer carried in msg.what.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mLog.d(TAG, "mDealCMDResultHandler  msg.what = " + msg.what + ", at ：" + SystemClock.elapsedRealtime()
                    + " ms");
            switch (msg.what) {
                // On success both handlers are recycled, which sets their mFinished flags, so
                // every later timeout and dialog message is dropped for the rest of this object's
                // life; the status dialog is then closed.
                case E_HMP_ERR_NOERROR:
                    mICurMode = ModeType.CONNECT_SERVER_SUCC;
                    mDealTimeOutHandler.recycle();
                    mDlgHandler.recycle();
                    dissmissAlertDialog();
                    mILoginTimes = 0;
                    break;
                // The version update path continues in DlgHandler, which opens the update query
                // dialog.
                case E_HMP_ERR_VERSION_NOTMATCH:
                    mICurMode = ModeType.CONNECT_SERVER_VERSION_UNMATCH;
                    mDlgHandler.mySendMessage(DLG_TYPE_VERSION_UNMATCH);
                    break;
                // The refused step offers only OK, and OK exits the flow.
                case E_HMP_ERR_CLIENT_TOO_MANY:
                    mICurMode = ModeType.CONNECT_SERVER_FAIL;
                    mDlgHandler.mySendMessage(DLG_TYPE_CONNECT_BEREFUSED);
                    break;
                default:
                    showTextToast(mContext.getResources().getString(
                            SourceId.getSourceId("string", mContext.getPackageName(), "toast_connect_fail")));
                    dealWithExitApp();
                    break;
            }
            mLog.d(TAG,
                    "mDealCMDResultHandler  End ：" + SystemClock.elapsedRealtime() + " ms");

        }
    };

    private Toast mToast = null;

    /**
     * 连接Server消息处理
     */
    protected Handler mConnectServerHandler = new Handler() {

        // Handles CONNECT_SERVER_AUTO, posted from server event 60 once the single server is
        // selected; other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mLog.d(TAG, "-------------> mConnectServerHandler msg.what = " + msg.what);
            switch (msg.what) {
                case CONNECT_SERVER_AUTO:
                    // 如果已经选择了Server，就直接连接
                    if (null != mSelectIHwServer) {
                        // connectToServer runs on a new thread so it does not block this looper;
                        // its result comes back through mDealCMDResultHandler.
                        mICurMode = ModeType.CONNECTING_SERVER;
                        new Thread(new ConnectServerRunnable()).start();
                    } else {
                        // With no server chosen the server-list step is posted; DlgHandler shows
                        // the common dialog but changes none of its views for that step.
                        mDlgHandler.mySendMessage(DLG_TYPE_SHOW_SERVERLIST);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 事件机制监听处理
     */
    private IEventListener mIHwListener = new IEventListener() {

        // Receives the events of both clients. Numeric ids are used as they stand, and for some
        // ids the type string narrows the action. The method returns false in every case.
        @Override
        public boolean onEvent(int eventId, String type) {
            mLog.d(TAG, "------>onEvent: type = " + type + ",  eventId = " + eventId);
            switch (eventId) {
                // Id 30 carries Wi-Fi connection progress, told apart by the type string.
                case 30:
                    if ("EVENT_TYPE_SINK_WIFI_PWDERROR".equals(type)) {
                        // A password error is handled only when the last scan found exactly one
                        // group; that group is reselected, the Wi-Fi timeout cancelled and the
                        // Wi-Fi list shown again.
                        if (null == mHwGroupList || mHwGroupList.size() != 1) {
                            mLog.e(TAG,
                                    "EVENTID_SINK_WIFI_PWDERROR:null != mHwGroupList || mHwGroupList.size() != 1");
                            break;
                        }

                        mLog.d(TAG, "showWifiPwdDialog  ==========>");
                        mSelectedWifi = mHwGroupList.get(0);
                        mDealTimeOutHandler.removeMessages(CONNECT_TO_WIFI_TIMEOUT);
                        mICurMode = ModeType.CONNECT_WIFI_OVER_FAIL;
                        mDlgHandler.mySendMessage(DLG_TYPE_SHOW_WIFILIST);
                    } else if ("EVENT_TYPE_WIFI_CONNECTING".equals(type)) {
                        mICurMode = ModeType.CONNECTING_WIFI;
                        mDlgHandler.mySendMessage(DLG_TYPE_CONTING_WIFI);
                        // This 30 s timeout replaces any other pending timeout, because
                        // mySendEmptyMessageDelayed clears all three codes first.
                        mDealTimeOutHandler.mySendEmptyMessageDelayed(CONNECT_TO_WIFI_TIMEOUT,
                                MAX_CONNECT_WIFI_TIMEOUT);
                    } else if ("EVENT_TYPE_WIFI_CONNECTED".equals(type)) {
                        mDealTimeOutHandler.removeMessages(CONNECT_TO_WIFI_TIMEOUT);
                        // The target name defaults to empty, so with no selection the comparison
                        // below fails for any connected name, null included.
                        String targetName = "";
                        String connectedName = null;
                        if (null != mSelectedWifi) {
                            targetName = mSelectedWifi.getName();
                        }

                        if (null != mHwGroupSM) {
                            connectedName = mHwGroupSM.getNetworkName();
                        }

                        mLog.d(TAG, "目标的网络名称  = " + targetName);
                        mLog.d(TAG, " 当前连接成功的网络名称  = " + connectedName);
                        // A connection to any other network counts as a failure: a toast, then
                        // back to the Wi-Fi list.
                        if (!targetName.equals(connectedName)) {
                            showTextToast(mContext.getResources().getString(
                                    SourceId.getSourceId("string", mContext.getPackageName(),
                                            "toast_rc_connect_timeout")));
                            mICurMode = ModeType.CONNECT_WIFI_OVER_FAIL;
                            mDlgHandler.mySendMessage(DLG_TYPE_SHOW_WIFILIST);
                            break;
                        }

                        // Subscribing starts only outside the subscribe, connect, connected and
                        // version-mismatch phases, so repeated connected events do not restart
                        // discovery.
                        if (null != mHwScreenSharingSM
                                && (ModeType.SUBSCRIBING_SERVER != mICurMode
                                && ModeType.SUBSCRIB_SERVER_SUCC != mICurMode
                                && ModeType.CONNECTING_SERVER != mICurMode
                                && ModeType.CONNECT_SERVER_SUCC != mICurMode && ModeType.CONNECT_SERVER_VERSION_UNMATCH != mICurMode)) {
                            mICurMode = ModeType.SUBSCRIBING_SERVER;
                            mDlgHandler.mySendMessage(DLG_TYPE_CONTING_SERVER);
                            // Arms the 9 s discovery timeout and the 30 s connect timeout before
                            // the subscribe call.
                            startNoServerDiscoveryTimeOutHandler();
                            mHwScreenSharingSM.subscribServers(mServerType);
                        }
                    } else if ("EVENT_TYPE_WIFI_DISCONNECT".equals(type)) {
                        // A disconnect runs the Wi-Fi timeout handling at once, unless that
                        // timeout is already pending, in which case it is left to expire on
                        // schedule.
                        if (!mDealTimeOutHandler.hasMessages(CONNECT_TO_WIFI_TIMEOUT)) {
                            mDealTimeOutHandler.sendEmptyMessage(CONNECT_TO_WIFI_TIMEOUT);
                        }
                    }
                    break;
                case 32:
                    // Low signal only shows a toast; the mode does not change.
                    if ("EVENT_TYPE_WIFI_RSSI_LOW".equals(type)) {
                        mLog.e(TAG, " ==========> showWifi EVENT_TYPE_WIFI_RSSI_LOW");
                        showTextToast(mContext.getResources().getString(
                                SourceId.getSourceId("string", mContext.getPackageName(),
                                        "toast_wifi_rssi_low")));
                    }
                    break;
                case 31:
                    // On scan completion the list is read from the group client; a single group is
                    // preselected, while two or more wait for a row click.
                    if ("EVENT_TYPE_SCAN_WIFI_OVER".equals(type)) {
                        mLog.d(TAG, " mHwGroupSM = " + String.valueOf(mHwGroupSM));
                        mHwGroupList = mHwGroupSM.getGroupList();
                        if (null == mHwGroupList || mHwGroupList.size() < 1) {
                            mICurMode = ModeType.SCAN_WIFI_OVER_FAIL;
                            mSelectedWifi = null;
                            mDlgHandler.mySendMessage(DLG_TYPE_SHOW_NONEWIFI);
                        } else if (null != mHwGroupList) {
                            mICurMode = ModeType.SCAN_WIFI_OVER_SUCC;
                            if (mHwGroupList.size() == 1) {
                                mSelectedWifi = mHwGroupList.get(0);
                            }
                            mDlgHandler.mySendMessage(DLG_TYPE_SHOW_WIFILIST);
                        }
                    }
                    break;
                case 60:
                    // Id 60 reports discovered servers; a null list changes nothing.
                    mServerList = mHwScreenSharingSM.getServerList();
                    if (null != mServerList) {
                        switch (mServerList.size()) {
                            case 0:
                                mLog.d(TAG, "mServerList.size() == 0 ");
                                // With no server both timeouts are cancelled and the no-server
                                // step shown.
                                mDealTimeOutHandler.removeMessages(SUBSCRIBE_TIMEOUT);
                                mDealTimeOutHandler.removeMessages(CONNECT_TO_SERVER_TIMEOUT);
                                mICurMode = ModeType.SUBSCRIB_SERVER_FAIL;
                                mDlgHandler.mySendMessage(DLG_TYPE_SHOW_NONESERVER);
                                break;
                            case 1:
                                mLog.d(TAG, "mServerList.size() == 1 ");
                                // Only the discovery timeout is cancelled; the 30 s connect
                                // timeout stays armed during the connection attempt.
                                mDealTimeOutHandler.removeMessages(SUBSCRIBE_TIMEOUT);
                                mICurMode = ModeType.SUBSCRIB_SERVER_SUCC;
                                if (null != mServerList && 1 == mServerList.size()) {
                                    mSelectIHwServer = mServerList.get(0);
                                }
                                // Removing first keeps at most one auto-connect message queued.
                                mConnectServerHandler.removeMessages(CONNECT_SERVER_AUTO);
                                mConnectServerHandler.sendEmptyMessage(CONNECT_SERVER_AUTO);
                                break;
                            default:
                                // With two or more servers the timeouts are cancelled and the
                                // Wi-Fi list posted; mICurMode is left as it was.
                                mDealTimeOutHandler.removeMessages(SUBSCRIBE_TIMEOUT);
                                mDealTimeOutHandler.removeMessages(CONNECT_TO_SERVER_TIMEOUT);
                                mDlgHandler.mySendMessage(DLG_TYPE_SHOW_WIFILIST);
                                break;
                        }
                    }
                    break;
                // Each of these ids shows its own toast text and then leaves through
                // dealWithExitApp.
                case 1001:
                    showTextToast(mContext.getResources().getString(
                            SourceId.getSourceId("string", mContext.getPackageName(),
                                    "toast_net_error")));
                    dealWithExitApp();
                    break;
                case 70:
                    showTextToast(mContext.getResources().getString(
                            SourceId.getSourceId("string", mContext.getPackageName(),
                                    "toast_callback_error")));
                    dealWithExitApp();
                    break;
                case 305:
                    showTextToast(mContext.getResources().getString(
                            SourceId.getSourceId("string", mContext.getPackageName(),
                                    "toast_callback_error")));
                    dealWithExitApp();
                    break;
                case 1031:
                    showTextToast(mContext.getResources().getString(
                            SourceId.getSourceId("string", mContext.getPackageName(),
                                    "toast_start_app_error")));
                    dealWithExitApp();
                    break;
                case 1000:
                    // 当前处于扫描wifi的状态
                    mICurMode = ModeType.NONE;
                    // Setting NONE first matters: DlgHandler calls scanGroups only when the mode
                    // is not already SCANNING_WIFI.
                    mDlgHandler.mySendMessage(DLG_TYPE_SCANNING_WIFI);
                    break;
                case 80:
                    showTextToast(mContext.getResources().getString(
                            SourceId.getSourceId("string", mContext.getPackageName(),
                                    "rc_exit_msg")));
                    dealWithExitApp();
                    break;
                default:
                    break;
            }
            mLog.i(TAG, "<========== onEvent: End");
            return false;
        }
    };

    /**
     * Declared after the anonymous handlers that use it, which works because they read it only
     * when their messages run, after construction.
     */
    private DlgHandler mDlgHandler = new DlgHandler();

    /**
     * Builds both clients but neither registers the listener nor starts them; init must be called
     * before events or dialogs flow.
     */
    public GroupSharingSink(Context context, String wifiName, String serverType) {
        this.mContext = context;
        mGroupName = wifiName;
        mServerType = serverType;
        mHwGroupSM = new GroupClient(mContext);
        mHwScreenSharingSM = new ScreenSharingClient(mContext);
    }

    /**
     * 初始化功能
     */
    public void init() {
        mLog.d(TAG, "----------> init() start" + SystemClock.elapsedRealtime() + " ms");
        // 初始化互传模块
        mHwScreenSharingSM.setHwSharingListener(mIHwListener);
        // The listener is attached to each client before that client's init call.
        mHwScreenSharingSM.init();
        mHwGroupSM.setHwSharingListener(mIHwListener);
        mHwGroupSM.init();
        // The Wi-Fi lock taken here is released at the end of deinit.
        WifiLockUtil.acquireWifiLock(mContext);
        mLog.d(TAG, "<============ init()  end" + SystemClock.elapsedRealtime() + " ms");
    }

    /**
     * 去初始化功能
     */
    public void deinit() {
        // Dialogs close first. Client release is queued on mDeinitHandler after any earlier queued
        // release is removed, so it runs once and only after this method returns.
        mLog.d(TAG, "----------> deinit() start" + SystemClock.elapsedRealtime() + " ms");
        dissmissAlertDialog();
        disMissUpdatQueryDialog();
        disMissUpdatingDialog();
        disMissConfigDialog();
        // 将去初始化加入消息队列，返回后才执行
        mDeinitHandler.removeMessages(0);
        mDeinitHandler.sendEmptyMessage(0);
        // Recycling sets mFinished on both handlers, so any later timeout or dialog message is
        // ignored instead of reopening a dialog.
        if (null != mDealTimeOutHandler) {
            mDealTimeOutHandler.recycle();
        }
        if (null != mDlgHandler) {
            mDlgHandler.recycle();
        }

        WifiLockUtil.releaseWifiLock();
        mLog.i(TAG, "<============ deinit()  end" + SystemClock.elapsedRealtime() + " ms");
    }

    /**
     * mySendEmptyMessageDelayed clears all timeouts and arms the 9 s discovery timeout; the
     * connect timeout uses plain sendEmptyMessageDelayed so it does not cancel that one. Both stay
     * pending: if discovery times out at 9 s, the connect timeout still fires 21 s later unless an
     * event or result removes it.
     */
    private void startNoServerDiscoveryTimeOutHandler() {
        mDealTimeOutHandler.mySendEmptyMessageDelayed(SUBSCRIBE_TIMEOUT, MAX_NO_SERVER_DISCOVERY_TIMEOUT);
        mDealTimeOutHandler.sendEmptyMessageDelayed(CONNECT_TO_SERVER_TIMEOUT, MAX_CONNECT_SERVER_TIMEOUT);
    }

    /**
     * Starts a group connection unless one is already in progress. pwd is null for open networks
     * and saved configurations, and the trimmed field text otherwise.
     */
    private void connectWifiAsncy(HwGroup aidlHwGroup, String pwd) {
        if (mICurMode != ModeType.CONNECTING_WIFI) {
            mSelectedWifi = aidlHwGroup;
            mICurMode = ModeType.CONNECTING_WIFI;
            // Queued dialog steps are dropped and the connecting step shown after 600 ms; it is
            // sent without mySendMessage, so any mySendMessage within that window removes it.
            mDlgHandler.removeAllMessages();
            mDlgHandler.sendEmptyMessageDelayed(DLG_TYPE_CONTING_WIFI, 600);
            // 设置超时
            mDealTimeOutHandler.mySendEmptyMessageDelayed(CONNECT_TO_WIFI_TIMEOUT, MAX_CONNECT_WIFI_TIMEOUT);
            mHwGroupSM.connectToGroup(mSelectedWifi, pwd);
            mLog.d(TAG, "connectWifiAsncy out");
        } else {
            mLog.e(TAG, "正在连接网络中，请稍后...........");
        }
    }

    /**
     * Common exit path: closes every dialog, resets the mode to NONE and tells the app-service
     * listeners to finish. The clients are not released here; that is left to deinit.
     */
    private void dealWithExitApp() {
        dissmissAlertDialog();
        disMissUpdatQueryDialog();
        disMissUpdatingDialog();
        disMissConfigDialog();
        mICurMode = ModeType.NONE;
        notifyfinish();

    }

    /**
     * Sends event 80 with a fixed text to each registered listener, and does nothing if none was
     * ever added; it shares a monitor with the add and remove methods.
     */
    private synchronized void notifyfinish() {
        if (null == mListIHwListener) {
            return;
        }
        for (IEventListener listener : mListIHwListener) {
            listener.onEvent(80, "Notify client activity to finished without makeSure");
        }
    }

    /**
     * Reuses one Toast so a new message replaces the current text rather than queuing another; it
     * shows at the bottom, offset 50 px upward.
     */
    private void showTextToast(String str) {
        if (null == mToast) {
            mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
        }
        mToast.setGravity(Gravity.BOTTOM, 0, 50);
        mToast.show();
    }

    /**
     * Message-only dialog shown while the update runs; it is built only when none exists, so
     * repeated calls do not stack, and cancelling it exits the flow.
     */
    private void showUpdatingDialog() {
        if (null == mUpdatingDialog) {
            mUpdatingDialog = DialogBean
                    .getBuilderByModel(mContext)
                    .setMessage(
                            mContext.getString(SourceId.getSourceId("string",
                                    mContext.getPackageName(), "dialog_update_content"))).create();

            mUpdatingDialog.setCanceledOnTouchOutside(false);
            // TYPE_SYSTEM_ALERT lets the dialog show from a context that is not an activity; this
            // window type needs the system alert window permission.
            mUpdatingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            mUpdatingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dealWithExitApp();
                }
            });
            mUpdatingDialog.show();
        }
    }

    /**
     * Dismisses and nulls, so the next show builds a new dialog.
     */
    private void disMissUpdatingDialog() {
        if (null != mUpdatingDialog) {
            mUpdatingDialog.dismiss();
            mUpdatingDialog = null;
        }
    }

    /**
     * Asks whether to update after a version mismatch, one instance at a time; confirm starts the
     * download, while cancel or back exits.
     */
    private void showUpdatQueryDialog() {
        if (null == mUpdatQueryDialog) {
            mUpdatQueryDialog = DialogBean.getBuilderByModel(mContext)
                    .setTitle(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dialog_version_match_title")).create();
            mUpdatQueryDialog.setMessage(mContext.getString(SourceId.getSourceId("string",
                    mContext.getPackageName(), "dialog_version_match_content")));
            mUpdatQueryDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getText(SourceId.getSourceId(
                    "string", mContext.getPackageName(), "dialog_version_match_OK")), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The updating dialog opens first; the URL is then built from the selected
                    // server's IP, with its description string used as the port, and the download
                    // runs on a separate thread.
                    showUpdatingDialog();
                    String ip = mSelectIHwServer.getIpAddr();
                    String port = mSelectIHwServer.getDescription();
                    String url = buildDownloadUrl(ip, port);
                    startshareThread(url);
                    disMissUpdatQueryDialog();

                }
            });
            mUpdatQueryDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getText(SourceId.getSourceId(
                    "string", mContext.getPackageName(), "dialog_version_match_cancel")), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    disMissUpdatQueryDialog();
                    dealWithExitApp();
                }
            });

            mUpdatQueryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dealWithExitApp();
                }
            });

            mUpdatQueryDialog.setCanceledOnTouchOutside(false);
            mUpdatQueryDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            mUpdatQueryDialog.show();
        }
    }

    private void disMissUpdatQueryDialog() {
        if (null != mUpdatQueryDialog) {
            mUpdatQueryDialog.dismiss();
            mUpdatQueryDialog = null;
        }

    }

    /**
     * Dialog for a password network that already has a saved configuration. Connect uses that
     * configuration by passing a null password, Forget removes it by name and Cancel just closes.
     * While one is open, a call for another group does nothing.
     */
    private void showConfigDialog(HwGroup hwGroup) {
        if (null == mConfigDialog) {
            mConfigDialog = DialogBean.getBuilderByModel(mContext).setTitle(hwGroup.getName()).create();

            mConfigDialog.setCanceledOnTouchOutside(false);
            mConfigDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            mConfigDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(
                    SourceId.getSourceId("string", mContext.getPackageName(), "dialog_wifi_config_connect")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            connectWifiAsncy(hwGroup, null);
                            disMissConfigDialog();
                        }
                    });

            mConfigDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(
                    SourceId.getSourceId("string", mContext.getPackageName(), "dialog_wifi_config_cancel")),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disMissConfigDialog();
                        }
                    });
            mConfigDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getResources().getString(
                    SourceId.getSourceId("string", mContext.getPackageName(), "dialog_wifi_config_forget")),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs forgetNetwork on the click's thread, whereas the list row's
                            // forget label uses a new thread.
                            mHwGroupSM.forgetNetwork(hwGroup.getName());
                            disMissConfigDialog();
                        }
                    });

            mConfigDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    disMissConfigDialog();
                }
            });
            mConfigDialog.show();
        }
    }

    private void disMissConfigDialog() {
        if (null != mConfigDialog) {
            mConfigDialog.dismiss();
            mConfigDialog = null;
        }

    }

    /**
     * 实现拼接地址功能
     */
    private String buildDownloadUrl(String serverIp, String serverPort) {
        // Joins the parts without any checks: for port "8080" the result is the scheme, the IP,
        // ":8080/", then "apk/" and the APK file name. The URL is also printed to standard output.
        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append(URL_TITLE).append(serverIp).append(URL_COLON).append(serverPort).append(URL_BREAK)
                .append(APK_PATH).append(CLIENT_APK_NAME);
        System.out.println("HwSharing ShareScreen urlBuf = " + urlBuf);
        return String.valueOf(urlBuf);

    }

    /**
     * Each call starts a new thread for updateVersion, so the dialog click that triggers it
     * returns at once.
     */
    private void startshareThread(final String url) {
        mLog.d(TAG, "HwSharingManagerS buildGroup startshareThread");
        new Thread() {

            @Override
            public void run() {
                mHwScreenSharingSM.updateVersion(url);
                super.run();
            }
        }.start();

    }

    /**
     * Registers a listener for exit notices; the list is created on first use, and a listener
     * equal to one already present is not added again.
     */
    public synchronized void setIHwListenerForAppService(IEventListener iHwListener) {
        if (null == mListIHwListener) {
            mListIHwListener = new ArrayList<IEventListener>();
        }
        if (!mListIHwListener.contains(iHwListener)) {
            mListIHwListener.add(iHwListener);
        }

    }

    /**
     * Removes the listener if present; a listener that was never added is ignored.
     */
    public synchronized void clsIHwListenerForAppService(IEventListener iHwListener) {
        if (null != mListIHwListener && mListIHwListener.contains(iHwListener)) {
            mListIHwListener.remove(iHwListener);
        }

    }

    /**
     * Progress states stored in mICurMode; onEvent, the timeout and result handlers and
     * dealWithExitCancelListener switch on them.
     */
    private enum ModeType {

        NONE, SCANNING_WIFI, SCAN_WIFI_OVER_SUCC, SCAN_WIFI_OVER_FAIL, INPUTPWD_WAITING, INPUTPWD_OVER_OK, INPUTPWD_OVER_CACEL, CONNECTING_WIFI, CONNECT_WIFI_OVER_SUCC, CONNECT_WIFI_OVER_FAIL, SUBSCRIBING_SERVER, SUBSCRIB_SERVER_SUCC, SUBSCRIB_SERVER_FAIL, CONNECTING_SERVER, CONNECT_SERVER_SUCC, CONNECT_SERVER_FAIL, CONNECT_SERVER_VERSION_UNMATCH,
    }

    /**
     * Nulling the field makes initDlgView build and bind a fresh dialog on the next step.
     */
    private void dissmissAlertDialog() {
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Delivers the three timeouts on the constructing thread's looper; after recycle, mFinished
     * stays true and every message is ignored.
     */
    private class DealTimeOutHandler extends Handler {

        private boolean mFinished;

        private void recycle() {
            removeAllMessages();
            mFinished = true;
        }

        private void removeAllMessages() {
            removeMessages(CONNECT_TO_WIFI_TIMEOUT);
            removeMessages(CONNECT_TO_SERVER_TIMEOUT);
            removeMessages(SUBSCRIBE_TIMEOUT);
        }

        /**
         * Clears all three timeout codes before scheduling, so right after this call only the
         * given timeout is pending.
         */
        private void mySendEmptyMessageDelayed(int what, long delayMillis) {
            removeAllMessages();
            sendEmptyMessageDelayed(what, delayMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mFinished) {
                mLog.e(TAG, "mFinished = true");
                return;
            }
            mLog.d(TAG, "mDealTimeOutHandler  msg.what = " + msg.what + ", at ：" + SystemClock.elapsedRealtime()
                    + " ms");
            switch (msg.what) {
                // Discovery timed out: the no-server step, whose only visible button is cancel,
                // which opens the exit prompt.
                case SUBSCRIBE_TIMEOUT:
                    mICurMode = ModeType.SUBSCRIB_SERVER_FAIL;
                    mDlgHandler.mySendMessage(DLG_TYPE_SHOW_NONESERVER);
                    break;
                // Connect timed out: a toast and back to scanning; since the mode is now
                // CONNECT_SERVER_FAIL, the scanning step starts a new scan.
                case CONNECT_TO_SERVER_TIMEOUT:
                    showTextToast(mContext.getResources().getString(
                            SourceId.getSourceId("string", mContext.getPackageName(),
                                    "toast_rc_connect_timeout")));
                    mICurMode = ModeType.CONNECT_SERVER_FAIL;
                    mDlgHandler.mySendMessage(DLG_TYPE_SCANNING_WIFI);
                    break;
                // Wi-Fi join timed out: a toast and the Wi-Fi list again.
                case CONNECT_TO_WIFI_TIMEOUT:
                    showTextToast(mContext.getResources().getString(
                            SourceId.getSourceId("string", mContext.getPackageName(),
                                    "toast_rc_connect_timeout")));
                    mICurMode = ModeType.CONNECT_WIFI_OVER_FAIL;
                    mDlgHandler.mySendMessage(DLG_TYPE_SHOW_WIFILIST);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on its own thread, where connectToServer blocks; its int result becomes msg.what on
     * mDealCMDResultHandler, so the outcome is handled on that handler's looper.
     */
    private class ConnectServerRunnable implements Runnable {

        public void run() {
            mILoginTimes++;
            int result = mHwScreenSharingSM.connectToServer(mSelectIHwServer);
            mLog.d(TAG, "connectToServer result = " + result);
            mDealCMDResultHandler.sendEmptyMessage(result);
        }
    }

    /**
     * Shows each step in the one shared alert dialog by toggling views and texts per step type.
     * mCurState records the step on screen so the button and back-key listeners know what to do.
     */
    private class DlgHandler extends Handler {

        private ImageView mIvTitle;

        private TextView mTvTitle;

        private TextView mTvHintMsg;

        private ScrollView mSvList;

        private LinearLayout mLlSvList;

        private LinearLayout mLlBtnArea;

        private Button mBtnCancel;

        private Button mBtnSure;

        private NowSharingEditText mEtPwd;

        private CheckBox mCbShowPwd;

        /**
         * Set by recycle; once true, every message is dropped.
         */
        private boolean mFinished;

        /**
         * -1 means no step has been shown yet or the handler was recycled.
         */
        private int mCurState = -1;

        /**
         * Synchronized on the handler like handleMessage, so recycling cannot interleave with a
         * dialog update.
         */
        private synchronized void recycle() {
            removeAllMessages();
            mCurState = -1;
            mFinished = true;
        }

        private void removeAllMessages() {
            removeMessages(DLG_TYPE_CONNECT_BEREFUSED);
            removeMessages(DLG_TYPE_CONTING_SERVER);
            removeMessages(DLG_TYPE_CONTING_WIFI);
            removeMessages(DLG_TYPE_EXIT_CLIENTACT);
            removeMessages(DLG_TYPE_INPUT_WIFIPWD);
            removeMessages(DLG_TYPE_SCANNING_WIFI);
            removeMessages(DLG_TYPE_SHOW_NONESERVER);
            removeMessages(DLG_TYPE_SHOW_NONEWIFI);
            removeMessages(DLG_TYPE_SHOW_SERVERLIST);
            removeMessages(DLG_TYPE_SHOW_WIFILIST);
            removeMessages(DLG_TYPE_VERSION_UNMATCH);
        }

        /**
         * Builds the dialog and looks up its views once per dialog instance; if mAlertDialog was
         * dismissed and nulled, a new one is inflated and every view field rebound. Returns early
         * if there is no context.
         */
        private void initDlgView() {
            if (null == mContext) {
                mLog.e(TAG, "null == mContext || null == mViewGroup");
                return;
            }

            if (null == mAlertDialog) {
                View viewlayout = View.inflate(mContext, SourceId.getSourceId("layout", mContext.getPackageName(),
                        "dlg_common_layout"), null);

                mAlertDialog = DialogBean.getBuilderByModel(mContext).setView(viewlayout).create();

                // Before Honeycomb the layout background is replaced with a bright popup drawable.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    RelativeLayout rlBg = (RelativeLayout) viewlayout.findViewById(SourceId.getSourceId("id",
                            mContext.getPackageName(), "rl_dlg_parent"));
                    rlBg.setBackgroundResource(SourceId.getSourceId("drawable", mContext.getPackageName(),
                            "popup_full_bright"));
                }

                mTvTitle = (TextView) viewlayout.findViewById(SourceId.getSourceId("id", mContext.getPackageName(),
                        "tv_dlg_title"));
                mIvTitle = (ImageView) viewlayout.findViewById(SourceId.getSourceId("id", mContext.getPackageName(),
                        "iv_dlg_title"));
                mSvList = (ScrollView) viewlayout.findViewById(SourceId.getSourceId("id", mContext.getPackageName(),
                        "sv_list_area"));
                mLlSvList = (LinearLayout) viewlayout.findViewById(SourceId.getSourceId("id",
                        mContext.getPackageName(), "ll_sv_list_content"));
                mTvHintMsg = (TextView) viewlayout.findViewById(SourceId.getSourceId("id", mContext.getPackageName(),
                        "tv_hint_msg"));
                mEtPwd = (NowSharingEditText) viewlayout.findViewById(SourceId.getSourceId("id",
                        mContext.getPackageName(), "switch_wifi_et_password"));
                mCbShowPwd = (CheckBox) viewlayout.findViewById(SourceId.getSourceId("id", mContext.getPackageName(),
                        "switch_wifi_cb_show_password"));
                mLlBtnArea = (LinearLayout) viewlayout.findViewById(SourceId.getSourceId("id",
                        mContext.getPackageName(), "rl_dlg_btn_area"));
                mBtnCancel = (Button) viewlayout.findViewById(SourceId
                        .getSourceId("id", mContext.getPackageName(), "btn_cancel"));
                mBtnSure = (Button) viewlayout.findViewById(SourceId.getSourceId("id",
                        mContext.getPackageName(), "btn_sure"));

                mBtnCancel.setOnClickListener(mBtnCancelOnClickListener);
                mBtnSure.setOnClickListener(mBtnSureOnClickListener);

                mAlertDialog.setOnCancelListener(mAlertDialogOnCancelListener);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        }

        /**
         * Rebuilds one row per group in list order. A null list redirects to the no-Wi-Fi step,
         * while an empty one leaves the area empty. Each row and its forget label carry the
         * HwGroup as tag and the position as id.
         */
        private void refreshListViews() {
            if (null == mHwGroupList) {
                mySendMessage(DLG_TYPE_SHOW_NONEWIFI);
                return;
            }

            mLlSvList.removeAllViews();
            mLog.d(TAG, "mHwGroupList.size() = " + mHwGroupList.size());

            for (int pos = 0; pos < mHwGroupList.size(); pos++) {
                View convertView = View.inflate(mContext, SourceId.getSourceId("layout", mContext.getPackageName(),
                        "switch_wifisetting_item"), null);

                ImageView imageView = (ImageView) convertView.findViewById(SourceId.getSourceId("id",
                        mContext.getPackageName(), "switch_wifi_iv_signal"));
                TextView tvName = (TextView) convertView.findViewById(SourceId.getSourceId("id",
                        mContext.getPackageName(), "switch_wifi_tv_name"));
                TextView tvForget = (TextView) convertView.findViewById(SourceId.getSourceId("id",
                        mContext.getPackageName(), "switch_wifi_tv_forget"));

                HwGroup hwGroup = mHwGroupList.get(pos);
                tvName.setText(hwGroup.getName());
                // Locked icon for groups that need a password.
                if (hwGroup.isNeedPassword()) {
                    imageView.setImageResource(SourceId.getSourceId("drawable", mContext.getPackageName(),
                            "switch_wifi_signal_poor_locked"));
                } else {
                    imageView.setImageResource(SourceId.getSourceId("drawable", mContext.getPackageName(),
                            "switch_wifi_signal_poor"));
                }

                // The forget label is wired to its listener but kept hidden.
                tvForget.setVisibility(View.GONE);
                tvForget.setTag(mHwGroupList.get(pos));
                tvForget.setId(pos);
                tvForget.setOnClickListener(mOnWifiItemTNotSavedClickListener);

                convertView.setTag(mHwGroupList.get(pos));
                convertView.setId(pos);
                convertView.setOnClickListener(mOnWifiItemClickListener);
                mLlSvList.addView(convertView, pos);
            }

        }

        /**
         * Switches the password between visible and masked while keeping the text.
         */
        private CompoundButton.OnCheckedChangeListener mShowPwdCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditText etPwd = mEtPwd;
                if (null != etPwd) {
                    if (isChecked) {
                        etPwd.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        etPwd.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    String str = etPwd.getText().toString().trim();
                    int length = 0;
                    if (!TextUtils.isEmpty(str)) {
                        length = str.length();
                    }
                    // Places the cursor at the length of the trimmed text: "abc  " puts it at 3,
                    // and empty text at 0.
                    etPwd.setSelection(length);
                }
            }
        };

        /**
         * Prepares the password step: checkbox unchecked with the show listener, masked field
         * limited to 64 characters, the pattern ^[ a-zA-Z0-9]+$ passed to setRegExp, text cleared
         * and focus requested. The watcher keeps OK disabled until 8 characters.
         */
        private void showInputPwd() {

            mCbShowPwd.setOnCheckedChangeListener(mShowPwdCheckedChangeListener);
            mCbShowPwd.setVisibility(View.VISIBLE);
            mCbShowPwd.setChecked(false);
            mCbShowPwd.setText(mContext.getResources().getString(
                    SourceId.getSourceId("string", mContext.getPackageName(), "dlg_show_password")));

            mEtPwd.setVisibility(View.VISIBLE);
            mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEtPwd.setCursorVisible(true);
            mEtPwd.setMaxLength(64);
            mEtPwd.setRegExp("^[ a-zA-Z0-9]+$");
            mEtPwd.addTextChangedListener(mInputPwdWatcher);
            mEtPwd.requestFocus();
            mEtPwd.setText("");
            // A one-shot Timer opens the soft keyboard 300 ms later; the task cancels its timer so
            // the timer thread ends after the single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The one task done, the timer's thread ends.
                    timer.cancel();
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 弹出软键盘
                    imm.showSoftInput(mEtPwd, InputMethodManager.SHOW_FORCED);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 300);
        }

        private TextWatcher mInputPwdWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            synchronized public void afterTextChanged(Editable s) {
                // OK is enabled from 8 characters on: 7 gives a gray disabled button, 8 the white
                // selector.
                boolean enable = (s.length() >= 8);
                mBtnSure.setEnabled(enable);
                if (enable) {
                    mBtnSure.setBackgroundResource(SourceId.getSourceId("drawable", mContext.getPackageName(),
                            "btn_bg_white_selector"));
                } else {
                    mBtnSure.setBackgroundResource(SourceId.getSourceId("color", mContext.getPackageName(),
                            "gray"));
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        /**
         * Clears and hides the password field and checkbox and closes the keyboard; does nothing
         * before the views exist.
         */
        private void hideInputPwd() {
            if (null != mEtPwd) {
                mEtPwd.setInputType(InputType.TYPE_NULL);
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtPwd.getWindowToken(), 0);

                mEtPwd.setText("");
                mEtPwd.setVisibility(View.GONE);
                mCbShowPwd.setVisibility(View.GONE);
            }
        }

        /**
         * Click on a row's forget label: clears the selection and forgets the network by name on a
         * new thread.
         */
        private View.OnClickListener mOnWifiItemTNotSavedClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectedWifi = null;
                final HwGroup curWifi = (HwGroup) v.getTag();
                if (null != curWifi) {
                    final String name = curWifi.getName();
                    mLog.d(TAG, "curWifi.getName =  " + name);

                    new Thread() {
                        @Override
                        public void run() {
                            mHwGroupSM.forgetNetwork(name);
                        }
                    }.start();

                }
                mLog.e(TAG, "mSelectedWifi onClick out ");
            }

        };

        /**
         * Row click: a password network without a saved configuration asks for the password, one
         * with a saved configuration opens the config dialog, and an open network connects
         * directly with no password.
         */
        private View.OnClickListener mOnWifiItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag is the HwGroup set on the row in refreshListViews.
                mSelectedWifi = (HwGroup) v.getTag();
                if (null != mSelectedWifi) {
                    mLog.d(TAG, "mSelectedWifi =  " + mSelectedWifi.getName());
                    mLog.d(TAG, "mSelectedWifi.isNeedPassword() = " + mSelectedWifi.isNeedPassword());

                    if (mSelectedWifi.isNeedPassword() && mSelectedWifi.IsConfigNull()) {
                        mySendMessage(DLG_TYPE_INPUT_WIFIPWD);

                    } else if (mSelectedWifi.isNeedPassword() && !mSelectedWifi.IsConfigNull()) {
                        showConfigDialog(mSelectedWifi);
                    } else {
                        connectWifiAsncy(mSelectedWifi, null);
                    }
                }
                mLog.e(TAG, "mSelectedWifi onClick out ");
            }

        };

        /**
         * Cancel button by current step. Scanning, no Wi-Fi and no server open the exit prompt,
         * and password entry cancels and returns to the list. Connecting Wi-Fi cancels the attempt
         * and restores the step for the mode, and connecting to a server exits. The exit prompt's
         * cancel restores the step for the mode; other steps ignore it.
         */
        private View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (mCurState) {
                    case DLG_TYPE_SCANNING_WIFI:
                        mySendMessage(DLG_TYPE_EXIT_CLIENTACT);
                        break;
                    case DLG_TYPE_SHOW_WIFILIST:
                        break;
                    case DLG_TYPE_SHOW_NONEWIFI:
                        mySendMessage(DLG_TYPE_EXIT_CLIENTACT);
                        break;
                    case DLG_TYPE_INPUT_WIFIPWD:
                        hideInputPwd();
                        mHwGroupSM.cancelConnect();
                        mSelectedWifi = null;
                        mySendMessage(DLG_TYPE_SHOW_WIFILIST);
                        break;
                    case DLG_TYPE_CONTING_WIFI:
                        if (null != mSelectedWifi) {
                            mHwGroupSM.cancelConnect();
                            mSelectedWifi = null;
                        }
                        // With the mode still CONNECTING_WIFI, dealWithExitCancelListener takes
                        // this back to the scanning step.
                        dealWithExitCancelListener();
                        break;
                    case DLG_TYPE_SHOW_SERVERLIST:
                        break;
                    case DLG_TYPE_SHOW_NONESERVER:
                        mySendMessage(DLG_TYPE_EXIT_CLIENTACT);
                        break;
                    case DLG_TYPE_CONTING_SERVER:
                        dealWithExitApp();
                        break;
                    case DLG_TYPE_VERSION_UNMATCH:
                        break;
                    case DLG_TYPE_CONNECT_BEREFUSED:
                        break;
                    case DLG_TYPE_EXIT_CLIENTACT:
                        dealWithExitCancelListener();
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * OK button: no Wi-Fi and no server rescan, password entry connects with the trimmed text,
         * and refused and the exit prompt leave the flow; other steps ignore it.
         */
        private View.OnClickListener mBtnSureOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (mCurState) {
                    case DLG_TYPE_SCANNING_WIFI:
                        break;
                    case DLG_TYPE_SHOW_WIFILIST:
                        break;
                    case DLG_TYPE_SHOW_NONEWIFI:
                        mySendMessage(DLG_TYPE_SCANNING_WIFI);
                        break;
                    case DLG_TYPE_INPUT_WIFIPWD:
                        // Uses the selection set by the row click; without one nothing happens.
                        HwGroup hwGroup = mSelectedWifi;
                        if (null == hwGroup) {
                            mLog.e(TAG, "还没有选择一个wifi连接");
                            return;
                        }
                        mLog.e(TAG, String.valueOf(hwGroup.getName()));

                        // The connect call reads the field before hideInputPwd clears it, so this
                        // order keeps the entered password.
                        connectWifiAsncy(hwGroup, String.valueOf(mEtPwd.getText()).trim());
                        hideInputPwd();
                        break;
                    case DLG_TYPE_CONTING_WIFI:
                        break;
                    case DLG_TYPE_SHOW_SERVERLIST:
                        break;
                    case DLG_TYPE_SHOW_NONESERVER:
                        mySendMessage(DLG_TYPE_SCANNING_WIFI);
                        break;
                    case DLG_TYPE_CONTING_SERVER:
                        break;
                    case DLG_TYPE_VERSION_UNMATCH:
                        break;
                    case DLG_TYPE_CONNECT_BEREFUSED:
                        dealWithExitApp();
                        break;
                    case DLG_TYPE_EXIT_CLIENTACT:
                        dealWithExitApp();
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Back key or outside cancel of the shared dialog. It differs from the cancel button: on
         * the Wi-Fi list it opens the exit prompt, connecting Wi-Fi returns straight to the list,
         * and no server goes through dealWithExitCancelListener.
         */
        private DialogInterface.OnCancelListener mAlertDialogOnCancelListener = new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                switch (mCurState) {
                    case DLG_TYPE_SCANNING_WIFI:
                        mySendMessage(DLG_TYPE_EXIT_CLIENTACT);
                        break;
                    case DLG_TYPE_SHOW_WIFILIST:
                        mySendMessage(DLG_TYPE_EXIT_CLIENTACT);
                        break;
                    case DLG_TYPE_SHOW_NONEWIFI:
                        mySendMessage(DLG_TYPE_EXIT_CLIENTACT);
                        break;
                    case DLG_TYPE_INPUT_WIFIPWD:
                        // Leaving password entry cancels any group connection and clears the
                        // selection before the list returns.
                        mHwGroupSM.cancelConnect();
                        mSelectedWifi = null;
                        mySendMessage(DLG_TYPE_SHOW_WIFILIST);
                        break;
                    case DLG_TYPE_CONTING_WIFI:
                        if (null != mSelectedWifi) {
                            mHwGroupSM.cancelConnect();
                            mSelectedWifi = null;
                        }
                        mySendMessage(DLG_TYPE_SHOW_WIFILIST);
                        break;
                    case DLG_TYPE_SHOW_SERVERLIST:
                        break;
                    case DLG_TYPE_SHOW_NONESERVER:
                        dealWithExitCancelListener();
                        break;
                    case DLG_TYPE_CONTING_SERVER:
                        dealWithExitApp();
                        break;
                    case DLG_TYPE_VERSION_UNMATCH:
                        break;
                    case DLG_TYPE_CONNECT_BEREFUSED:
                        dealWithExitApp();
                        break;
                    case DLG_TYPE_EXIT_CLIENTACT:
                        dealWithExitCancelListener();
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Re-shows the step for the current mode after the exit prompt is dismissed. mCurState is
         * set before posting because handleMessage drops every message while mCurState is
         * DLG_TYPE_EXIT_CLIENTACT. Server-connect modes exit instead, and other modes post
         * nothing. Returns early once the clients have been released.
         */
        private void dealWithExitCancelListener() {
            if (null == mHwScreenSharingSM) {
                mLog.e(TAG, "null == mHwScreenSharingSM");
                return;
            }

            mLog.d(TAG, "DLG_TYPE_EXIT_CLIENTACT mICurMode == = " + String.valueOf(mICurMode));

            if (mICurMode == ModeType.SCANNING_WIFI) {
                mCurState = DLG_TYPE_SCANNING_WIFI;
                mySendMessage(DLG_TYPE_SCANNING_WIFI);
            } else if (mICurMode == ModeType.SCAN_WIFI_OVER_FAIL) {
                mCurState = DLG_TYPE_SHOW_NONEWIFI;
                mySendMessage(DLG_TYPE_SHOW_NONEWIFI);
            } else if (mICurMode == ModeType.SCAN_WIFI_OVER_SUCC || mICurMode == ModeType.CONNECT_WIFI_OVER_FAIL) {
                mCurState = DLG_TYPE_SHOW_WIFILIST;
                mySendMessage(DLG_TYPE_SHOW_WIFILIST);
            } else if (mICurMode == ModeType.CONNECTING_WIFI || mICurMode == ModeType.SUBSCRIB_SERVER_FAIL) {
                mCurState = DLG_TYPE_SCANNING_WIFI;
                mySendMessage(DLG_TYPE_SCANNING_WIFI);
            } else if (mICurMode == ModeType.CONNECTING_SERVER
                    || mICurMode == ModeType.CONNECT_SERVER_FAIL
                    || mICurMode == ModeType.CONNECT_SERVER_SUCC) {
                dealWithExitApp();
            }
        }

        /**
         * Only the latest step stays queued: posting the list and then scanning before the looper
         * runs leaves just scanning.
         */
        private void mySendMessage(int what) {
            removeAllMessages();
            sendEmptyMessage(what);
        }

        /**
         * Applies one step. It ignores the step after recycle or while the exit prompt is up, then
         * makes sure the dialog exists and is showing, records the step, and sets visibility and
         * text for it.
         */
        @Override
        synchronized public void handleMessage(Message msg) {
            if (mFinished || DLG_TYPE_EXIT_CLIENTACT == mCurState) {
                mLog.e(TAG, "true == mFinished");
                return;
            }

            initDlgView();
            mLog.i(TAG, "msg.what = " + msg.what);
            mCurState = msg.what;
            switch (msg.what) {
                case DLG_TYPE_SCANNING_WIFI:
                    mLog.i(TAG, "DLG_TYPE_SCANNING_WIFI = " + SystemClock.elapsedRealtime() + " ms");
                    mIvTitle.setVisibility(View.INVISIBLE);
                    mTvHintMsg.setVisibility(View.VISIBLE);
                    mSvList.setVisibility(View.GONE);
                    mEtPwd.setVisibility(View.GONE);
                    mCbShowPwd.setVisibility(View.GONE);

                    mLlBtnArea.setVisibility(View.VISIBLE);
                    mBtnSure.setVisibility(View.GONE);

                    mTvTitle.setText(mContext.getResources().getString(
                            SourceId.getSourceId("string", mContext.getPackageName(),
                                    "dlg_scanning_wifi_title")));
                    mTvHintMsg.setText(mContext.getResources().getString(
                            SourceId.getSourceId("string", mContext.getPackageName(), "dlg_scanning_wifi_msg")));

                    // The scan runs only on entry to SCANNING_WIFI, so posting the scanning step
                    // again during a scan only redraws.
                    if (mICurMode != ModeType.SCANNING_WIFI) {
                        mICurMode = ModeType.SCANNING_WIFI;
                        mHwGroupSM.scanGroups(mGroupName);
                    }
                    mLog.d(TAG, "DLG_TYPE_SCANNING_WIFI = " + SystemClock.elapsedRealtime() + " ms");
                    break;
                case DLG_TYPE_SHOW_WIFILIST:
                    mIvTitle.setVisibility(View.VISIBLE);
                    mTvHintMsg.setVisibility(View.GONE);
                    mSvList.setVisibility(View.VISIBLE);
                    mLlBtnArea.setVisibility(View.GONE);
                    mEtPwd.setVisibility(View.GONE);
                    mCbShowPwd.setVisibility(View.GONE);

                    // The title icon rescans; plain sendEmptyMessage leaves any other queued steps
                    // in place.
                    mIvTitle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDlgHandler.sendEmptyMessage(DLG_TYPE_SCANNING_WIFI);
                        }
                    });
                    mTvTitle.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_select_wifi_title")));

                    refreshListViews();
                    break;
                case DLG_TYPE_SHOW_NONEWIFI:
                    mIvTitle.setVisibility(View.INVISIBLE);
                    mTvHintMsg.setVisibility(View.VISIBLE);
                    mSvList.setVisibility(View.GONE);
                    mEtPwd.setVisibility(View.GONE);
                    mCbShowPwd.setVisibility(View.GONE);

                    mLlBtnArea.setVisibility(View.VISIBLE);
                    mBtnSure.setVisibility(View.VISIBLE);
                    mBtnSure.setEnabled(true);
                    mBtnSure.setBackgroundResource(SourceId.getSourceId("drawable",
                            mContext.getPackageName(), "btn_bg_white_selector"));
                    mBtnSure.setText(mContext.getString(SourceId.getSourceId("string",
                            mContext.getPackageName(), "dlg_btn_scanning_agin")));
                    mTvTitle.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_common_title")));
                    mTvHintMsg.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_none_wifi_msg")));
                    break;
                case DLG_TYPE_INPUT_WIFIPWD:
                    mIvTitle.setVisibility(View.INVISIBLE);
                    mTvHintMsg.setVisibility(View.GONE);
                    mSvList.setVisibility(View.GONE);
                    mLlBtnArea.setVisibility(View.VISIBLE);
                    mBtnSure.setVisibility(View.VISIBLE);
                    mBtnSure.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "ok")));
                    // OK starts disabled and gray; mInputPwdWatcher enables it.
                    mBtnSure.setEnabled(false);
                    mBtnSure.setBackgroundResource(SourceId.getSourceId("color",
                            mContext.getPackageName(), "gray"));

                    showInputPwd();

                    // Expects mSelectedWifi to have been set by the row click that posted this
                    // step.
                    mTvTitle.setText(mSelectedWifi.getName());
                    break;
                case DLG_TYPE_CONTING_WIFI:
                    mIvTitle.setVisibility(View.INVISIBLE);
                    mTvHintMsg.setVisibility(View.VISIBLE);
                    mSvList.setVisibility(View.GONE);
                    mEtPwd.setVisibility(View.GONE);
                    mCbShowPwd.setVisibility(View.GONE);

                    mLlBtnArea.setVisibility(View.VISIBLE);
                    mBtnSure.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.VISIBLE);

                    mTvTitle.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_connecting_wifi_title")));
                    mTvHintMsg.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_connecting_wifi_msg")));
                    break;
                // No view changes for this step, so the dialog keeps the previous step's content,
                // and both buttons ignore this step.
                case DLG_TYPE_SHOW_SERVERLIST:
                    break;
                case DLG_TYPE_SHOW_NONESERVER:
                    mIvTitle.setVisibility(View.INVISIBLE);
                    mTvHintMsg.setVisibility(View.VISIBLE);
                    mSvList.setVisibility(View.GONE);
                    mEtPwd.setVisibility(View.GONE);
                    mCbShowPwd.setVisibility(View.GONE);

                    mLlBtnArea.setVisibility(View.VISIBLE);
                    mBtnSure.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.VISIBLE);
                    mTvTitle.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_common_title")));
                    mTvHintMsg.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_serverlist_note")));
                    break;
                case DLG_TYPE_CONTING_SERVER:
                    mIvTitle.setVisibility(View.INVISIBLE);
                    mTvHintMsg.setVisibility(View.VISIBLE);
                    mSvList.setVisibility(View.GONE);
                    mEtPwd.setVisibility(View.GONE);
                    mCbShowPwd.setVisibility(View.GONE);

                    mLlBtnArea.setVisibility(View.VISIBLE);
                    mBtnSure.setVisibility(View.GONE);
                    mTvTitle.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_common_title")));
                    mTvHintMsg.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_connecting_server_msg")));
                    break;
                case DLG_TYPE_VERSION_UNMATCH:
                    // The shared dialog that initDlgView just ensured is dismissed and nulled, and
                    // the update query dialog takes over. The server connect timeout is cancelled
                    // so it cannot interrupt the question.
                    dissmissAlertDialog();

                    showUpdatQueryDialog();
                    mDealTimeOutHandler.removeMessages(CONNECT_TO_SERVER_TIMEOUT);
                    break;
                case DLG_TYPE_CONNECT_BEREFUSED:
                    mIvTitle.setVisibility(View.INVISIBLE);
                    mTvHintMsg.setVisibility(View.VISIBLE);
                    mSvList.setVisibility(View.GONE);
                    mEtPwd.setVisibility(View.GONE);
                    mCbShowPwd.setVisibility(View.GONE);

                    mLlBtnArea.setVisibility(View.VISIBLE);
                    mBtnSure.setVisibility(View.VISIBLE);
                    // Only OK remains, and OK exits the flow.
                    mBtnCancel.setVisibility(View.GONE);
                    mBtnSure.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "ok")));
                    mBtnSure.setEnabled(true);
                    mBtnSure.setBackgroundResource(SourceId.getSourceId("drawable",
                            mContext.getPackageName(), "btn_bg_white_selector"));

                    mTvTitle.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "connect_be_refused_hint")));
                    mTvHintMsg.setText(mContext.getString(SourceId.getSourceId("string",
                            mContext.getPackageName(), "connect_be_refused_msg")));

                    break;
                // Once this step shows, handleMessage drops new steps until
                // dealWithExitCancelListener resets mCurState; OK leaves the flow.
                case DLG_TYPE_EXIT_CLIENTACT:
                    mIvTitle.setVisibility(View.INVISIBLE);
                    mTvHintMsg.setVisibility(View.VISIBLE);
                    mSvList.setVisibility(View.GONE);
                    mEtPwd.setVisibility(View.GONE);
                    mCbShowPwd.setVisibility(View.GONE);

                    mLlBtnArea.setVisibility(View.VISIBLE);
                    mBtnSure.setVisibility(View.VISIBLE);
                    mBtnSure.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "ok")));
                    mBtnSure.setEnabled(true);
                    mBtnSure.setBackgroundResource(SourceId.getSourceId("drawable",
                            mContext.getPackageName(), "btn_bg_white_selector"));

                    mTvTitle.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_exit_title")));
                    mTvHintMsg.setText(mContext.getString(SourceId.getSourceId("string", mContext.getPackageName(),
                            "dlg_exit_msg")));
                    break;
                default:
                    break;
            }
        }

    }

}
