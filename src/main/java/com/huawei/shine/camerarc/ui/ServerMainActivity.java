/*
 * Shows the server side of the camera remote: it starts CameraService if it is not running, binds
 * to it, and uses the returned binder both as the business interface and as the screen-sharing
 * manager. Screen-sharing events reach a listener, are posted to mHandler, and drive UI refreshes,
 * one camera start per connected client, and an automatic server start once two readiness flags on
 * CameraService are both set. Server state decides the rest: a partial wake lock is held while the
 * server is started, the back key offers to stop a started server, and the screen finishes itself
 * when it sees the server closed. On destroy the service is stopped only if the server is closed;
 * otherwise it is just unbound and left running.
 */
package com.huawei.shine.camerarc.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.api.IScreenSharingManager;
import com.huawei.android.airsharing.api.groupsharing.GroupSharingSource;
import com.huawei.android.airsharing.constant.AllConstant;
import com.huawei.shine.camerarc.R;
import com.huawei.shine.camerarc.interf.IBusiness;
import com.huawei.shine.camerarc.service.CameraService;
import com.huawei.shine.camerarc.util.CheckServiceAlive;

public class ServerMainActivity extends AbsActivity {
    private static final String CLIENT_APK_NAME = "CameraRC.apk";

    private static final String TAG = ServerMainActivity.class.getSimpleName();

    /**
     * Client limit: passed to setNumLimited on auto start, and also the connecting-client count at
     * which startCamera is called.
     */
    private static final int CLIENT_NUM_LIMITED = 1;

    /**
     * Names shorter than this are shown whole by refreshWifiUI; longer ones are cut to
     * WIFI_NAME_LENGTH_MIN characters plus an ellipsis.
     */
    private static final int WIFI_NAME_LENGTH = 10;

    private static final int WIFI_NAME_LENGTH_MIN = 6;

    private ImageView mIvBack;

    private TextView mTvServerApName;

    private ImageView mIvServerApState;

    private TextView mTvServerState;

    private TextView mTvNote;

    /**
     * Set once startCamera has been called for the current connecting client, and cleared when the
     * connecting count moves off the limit, so each new connection starts the camera once.
     */
    private boolean mBHasStartCamera;

    /**
     * 该变量标识，启动camerarc service时是否绑定成功，如没有绑定成功，解绑定方法不能调用，否则出异常
     */
    private boolean mHwBindServiceSuccessful;

    /**
     * CameraService实例，通过该实例与camera service交互
     */
    private IBusiness mIBusiness;

    /**
     * The same binder object as mIBusiness, cast to the screen-sharing interface; it stays null
     * until onServiceConnected runs.
     */
    private IScreenSharingManager mIScreenSharingManager;

    /**
     * 该锁用于服务运行起来以后保持CPU运转
     */
    PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLog.d(TAG, "---> onCreate");
        super.onCreate(savedInstanceState);

        // 初始化是否唤起过camera
        mBHasStartCamera = false;

        // 首先判断service是否已经启动，未启动则先启动
        if (!CheckServiceAlive.isServerWorked(this)) {
            // A started service keeps running after this activity unbinds, which lets the server
            // outlive the screen; binding alone would tie the service's life to the binding.
            startCameraService();
        }

        // 然后绑定service
        bindCameraService();

        mLog.i(TAG, "<--- onCreate");
    }

    @Override
    protected void onStart() {
        mLog.d(TAG, "---> onStart");
        // Static flag on CameraService; it is set here and cleared in onStop, so it is true only
        // between onStart and onStop.
        CameraService.mStIsServerTop = true;
        // Passing false lets refreshUI finish the screen if the bound service already reports
        // SERVER_CLOSED; while mIBusiness is still null, both refreshes do nothing.
        refreshUI(false);
        refreshWifiUI();
        super.onStart();
        mLog.i(TAG, "<--- onStart");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_server_main);

        mIvBack = (ImageView) findViewById(R.id.iv_top_back);
        mTvServerApName = (TextView) findViewById(R.id.tv_server_ap_name);
        mIvServerApState = (ImageView) findViewById(R.id.iv_server_ap_state);
        mTvServerState = (TextView) findViewById(R.id.tv_server_state_hint);
        mTvNote = (TextView) findViewById(R.id.tv_server_start_rc_note);

        // The on-screen back arrow goes through the same dealBack as the hardware back key.
        mIvBack.setOnClickListener(mIvBackOnClickListener);
    }

    @Override
    protected void onStop() {
        CameraService.mStIsServerTop = false;
        if (mIBusiness != null) {
            mIBusiness.deintDialog();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLog.d(TAG, "---> onDestroy");

        // 服务端已关闭时，注销监听并停止service
        if (mIBusiness != null &&
                GroupSharingSource.EServerType.SERVER_CLOSED == mIBusiness.getServerState()) {
            // The server is closed, so the service is no longer needed: the listener is cleared,
            // sharing is deinitialized, and the service is unbound and then stopped.
            mIScreenSharingManager.clsHwSharingListener(mIEventListener);

            mIScreenSharingManager.deInit();
            unbindCameraService();
            stopCameraService();
        } else {
            // 否则直接解绑服务即可; the running service keeps its own listener, this screen's goes
            if (mIScreenSharingManager != null) {
                mIScreenSharingManager.setHwSharingListener(null);
            }
            unbindCameraService();
        }

        // Runs on both branches, so the wake lock never outlives this screen.
        releaseWake();

        // Cancels any pending delayed auto start, so startServer is not called after the screen is
        // gone.
        mAutoStartHandler.removeMessages(0);

        super.onDestroy();
        mLog.i(TAG, "<--- onDestroy");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly; it acts only while
        // the server is started, by asking to stop it.
        dealBack();
    }

    /**
     * 写这个方法的目的时，如果是服务端，finish本activity时不发广播
     */
    @Override
    protected void dealFinishBroadcast(boolean finish) {
        // Only the non-finishing case is passed to AbsActivity; with finish true, nothing is done.
        if (!finish) {
            super.dealFinishBroadcast(finish);
        }
    }

    /**
     * deal back of activity
     */
    private void dealBack() {
        // Reads the static status on CameraService rather than mIBusiness, so no binding is
        // needed; in any other state the back press is ignored.
        if (CameraService.CUR_SERVER_STATUS.equals(GroupSharingSource.EServerType.SERVER_STARTED)) {
            // 服务端已启动时点击返回，弹提示框，确认则停止服务端
            showInstallDlg();

            // 设置弹框提示文字
            mTvTitle.setText(R.string.dlg_close_server_title);
            mTvHintMsg.setText(R.string.dlg_close_server_msg);
            // The dialog views and showInstallDlg come from AbsActivity and are reused here with
            // close-server texts and fresh listeners.
            mBtnSure.setText(R.string.dialog_version_match_OK);
            mBtnCancel.setText(R.string.dialog_version_match_cancel);

            // 添加服务端返回时候需要弹提示框
            mBtnSure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();

                    // 断开连接
                    stopServer();
                }
            });

            mBtnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });
        }
    }

    /**
     * 服务端已启动时停止服务端
     */
    private void stopServer() {
        // Stops the server only when both interfaces are bound and the bound service still reports
        // SERVER_STARTED.
        if (mIScreenSharingManager != null && mIBusiness != null &&
                GroupSharingSource.EServerType.SERVER_STARTED == mIBusiness.getServerState()) {
            mIScreenSharingManager.stopServer();
        }
    }


    // [S]for cameraService
    /*
     * 与CameraService的连接，绑定成功后取得业务接口和屏幕共享接口
     */
    private ServiceConnection mCameraServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 这里得到实例
            mLog.d(TAG, "onServiceConnected");
            // Records the binding so that unbindCameraService knows unbinding is allowed.
            mHwBindServiceSuccessful = true;
            mIBusiness = (IBusiness) service;

            // 同一binder也提供屏幕共享接口
            mIScreenSharingManager = (IScreenSharingManager) service;
            // 设置事件监听
            mIScreenSharingManager.setHwSharingListener(mIEventListener);

            // Only a closed server is initialized; a server that is already running keeps its
            // state when the screen rebinds.
            if (GroupSharingSource.EServerType.SERVER_CLOSED == mIBusiness.getServerState()) {
                mIScreenSharingManager.init();
            }

            // true stops a closed server from finishing the screen at bind time, because init has
            // just been requested.
            refreshUI(true);
            refreshWifiUI();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLog.d(TAG, "onServiceDisconnected");
            mHwBindServiceSuccessful = false;
        }
    };

    /**
     * 绑定camera service
     */
    private boolean bindCameraService() {
        mLog.d(TAG, "bindCameraService");
        boolean ret = true;
        try {
            // 使用传统intent绑定方式, 第一个参数是context，第二个参数是Class类
            Intent intent = new Intent(this, CameraService.class);
            ret = bindService(intent, mCameraServiceConnection, Context.BIND_AUTO_CREATE);
            mLog.d(TAG, "bindCameraService ret = " + ret);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 解绑定camera service
     */
    private void unbindCameraService() {
        try {
            // Unbinding a connection that is not bound throws, so the flag set in
            // onServiceConnected gates the call; clearing it afterwards makes a second call do
            // nothing.
            if (null != mCameraServiceConnection && mHwBindServiceSuccessful) {
                unbindService(mCameraServiceConnection);
                mHwBindServiceSuccessful = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动camera service
     */
    private boolean startCameraService() {
        Intent intent = new Intent(this, CameraService.class);
        startService(intent);
        return true;
    }

    /**
     * 关闭camera service
     */
    private boolean stopCameraService() {
        Intent intent = new Intent(this, CameraService.class);
        stopService(intent);
        return true;
    }



    private View.OnClickListener mIvBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLog.d(TAG, "---> mIvBackOnClickListener");
            dealBack();
            mLog.i(TAG, "<--- mIvBackOnClickListener");
        }
    };

    /**
     * 根据服务端状态刷新ui
     */
    private void refreshUI(boolean isBindService) {
        if (mIBusiness != null) {
            String state = null;
            //打印当前服务器的状态
            Log.d(TAG, "mIBusiness.getServerState() = " + mIBusiness.getServerState());
            if (GroupSharingSource.EServerType.SERVER_STARTED == mIBusiness.getServerState()) {
                state = getString(R.string.server_waiting_client_hint);
                //服务启动，拿锁
                acquireWake();
            } else if (GroupSharingSource.EServerType.SERVER_STARTING == mIBusiness.getServerState()) {
                state = getString(R.string.activity_main_server_starting_hint);
            } else if (GroupSharingSource.EServerType.SERVER_CLOSED == mIBusiness.getServerState()) {
                state = getString(R.string.app_name);
                //服务关闭，收锁
                releaseWake();
                // With isBindService false, a closed server finishes the screen; this path is
                // taken from onStart and from SERVER_STATUS_CHANGED, for example after stopServer.
                if (!isBindService) {
                    this.finish();
                }
            } else if (GroupSharingSource.EServerType.SERVER_CLOSING == mIBusiness.getServerState()) {
                state = getString(R.string.activity_main_server_stoping_hint);
            }

            mTvServerState.setText(state);

            String networkName;
            if (mIBusiness.getNetworkName() == null) {
                // A literal placeholder is used in the note when no network name is known.
                networkName = "XXX";
            } else {
                networkName = mIBusiness.getNetworkName();
            }

            String noteFormat = getResources().getString(R.string.server_start_rc_note);
            String note = String.format(noteFormat,  networkName);
            mTvNote.setText(note);
        }
    }

    /**
     * 服务端拿锁
     */
    private void acquireWake() {
        // A lock is created and acquired only when none exists; releaseWake nulls the field, so
        // the next start builds a new lock.
        if (null == mWakeLock) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            /**
             * power锁参数，具体意义如下
             * PARTIAL_WAKE_LOCK  保持CPU 运转，屏幕和键盘灯有可能是关闭的。
             * SCREEN_DIM_WAKE_LOCK 保持CPU 运转，允许保持屏幕显示但有可能是灰的，允许关闭键盘灯
             * SCREEN_BRIGHT_WAKE_LOCK 保持CPU 运转，允许保持屏幕高亮显示，允许关闭键盘灯
             * FULL_WAKE_LOCK 保持CPU 运转，保持屏幕高亮显示，键盘灯也保持亮度
             */
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
                    .getClass().getName());
            if (mWakeLock != null && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * 服务端收锁
     */
    private void releaseWake() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    /**
     * 用于刷新无线名称
     */
    private void refreshWifiUI() {
        Log.d(TAG, "refreshWifiUI()");
        // 显示无线名称
        if (mIBusiness != null) {
            Log.d(TAG, "refreshWifiUI() null != mIBusiness");
            //打印refreshWifiUI()无线名称
            Log.d(TAG, "refreshWifiUI() mIBusiness.getNetworkName() = " + mIBusiness.getNetworkName());
            if (mIBusiness.getNetworkName() != null) {
                String wifi;
                String wifibac = mIBusiness.getNetworkName();
                if (wifibac == null) {
                    mTvServerApName.setText(R.string.activity_main_server_wifi_disconnect);
                    mIvServerApState.setSelected(false);
                } else {
                    // Example: "HomeNetwork5G" (13 characters) is not below 10, so it shows as
                    // "HomeNe..."; a 9-character name is shown unchanged.
                    if (wifibac.length() < WIFI_NAME_LENGTH) {
                        wifi = wifibac;
                    } else {
                        wifi = wifibac.substring(0, WIFI_NAME_LENGTH_MIN) + "...";
                    }
                    mTvServerApName.setText(wifi);
                    mIvServerApState.setSelected(true);
                }
            } else {
                mTvServerApName.setText(R.string.activity_main_server_wifi_disconnect);
                mIvServerApState.setSelected(false);
            }
        }
    }

    // [E] for CameraService

    /**
     * 用于监听华为屏幕分享连接信息
     */
    private IEventListener mIEventListener = new IEventListener() {
        @Override
        public boolean onEvent(int eventId, String type) {
            mLog.d(TAG, "onEvent arg0 = " + eventId);
            // Listener callbacks are forwarded to mHandler, which runs UI updates on the thread
            // that created the handler. type is ignored.
            mHandler.sendEmptyMessage(eventId);
            // Returns true for every event id, including ids that mHandler ignores.
            return true;
        }
    };

    /**
     * 处理屏幕分享事件
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case AllConstant.NETWORK_STATUS_CHANGED:
                /**显示wifi名称和状态*/
                refreshUI(true);
                refreshWifiUI();
                break;
            case AllConstant.SERVER_STATUS_CHANGED:
                /**刷新状态*/
                refreshUI(false);
                refreshWifiUI();
                break;
            case AllConstant.CLIENT_NUM_CHANGED:
                if (mIScreenSharingManager != null) {
                    mLog.d(TAG, "mIScreenSharingManager.getClientCount(0) = "
                            + mIScreenSharingManager.getClientCount(AllConstant.CLIENT_CONNECTING));
                    // The camera starts when exactly one client is connecting and it has not yet
                    // been started for that client; any other count resets the guard, so a later
                    // connection starts it again.
                    if (mIScreenSharingManager.getClientCount(AllConstant.CLIENT_CONNECTING) == CLIENT_NUM_LIMITED) {
                        if (null != mIBusiness && !mBHasStartCamera) {
                            mIBusiness.startCamera();
                            mBHasStartCamera = true;
                        }
                    } else {
                        mBHasStartCamera = false;
                    }
                }
                break;
            case 1000:
                // Each of the two cases sets one of two static readiness flags on CameraService,
                // and whichever arrives second schedules the auto start. Removing before sending
                // keeps at most one pending start, which runs one second later.
                CameraService.mBGroupInitSuccessed = true;
                if (CameraService.mBScreenShareInitSuccessed) {
                    // 发现两个条件都满足才启动服务器
                    mAutoStartHandler.removeMessages(0);
                    mAutoStartHandler.sendEmptyMessageDelayed(0, 1000);
                }
                break;
            case 1030:
                CameraService.mBScreenShareInitSuccessed = true;
                if (CameraService.mBGroupInitSuccessed) {
                    // 发现两个条件都满足才启动服务器
                    mAutoStartHandler.removeMessages(0);
                    mAutoStartHandler.sendEmptyMessageDelayed(0, 1000);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 延时自动启动服务端的handler
     */
    private Handler mAutoStartHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // The auto start runs only on a closed server; a started or starting server is
                // left alone, and an unbound screen does nothing.
                if (mIBusiness != null &&
                        GroupSharingSource.EServerType.SERVER_CLOSED == mIBusiness
                        .getServerState()) {
                    mLog.d(TAG, "auto Start");

                    // Starts the server with null arguments, then UIBC, the web share of the
                    // client APK, and the limit of one client.
                    mIScreenSharingManager.startServer(null, null);
                    mIScreenSharingManager.startUIBC();

                    // 设置用于自动下载的客户端软件
                    mIScreenSharingManager.configWebShare(CLIENT_APK_NAME);

                    // 限制为1个客户端
                    mIScreenSharingManager.setNumLimited(CLIENT_NUM_LIMITED);
                } else if (mIBusiness != null &&
                            GroupSharingSource.EServerType.SERVER_CLOSING == mIBusiness
                            .getServerState()) {
                    // 服务端正在关闭，稍后重试
                    mAutoStartHandler.removeMessages(0);
                    // While the server is closing, the start is retried every second until the
                    // state reaches closed or another state.
                    mAutoStartHandler.sendEmptyMessageDelayed(0, 1000);
                }
                break;
            default:
                break;
            }
        }
    };
}
