/*
 * Runs a group-sharing service that lets a remote client drive the local camera. Bound clients get
 * a LocalBinder that passes each call on to the inherited *Business methods. The service registers
 * its own mIEventListener and relays every event to the UI listener after handling it. When the
 * server starts, it registers a receiver for camera start and finish broadcasts, which blocks or
 * restores navigation keys and stops the server when the camera ends. When the last client leaves,
 * it tells the camera to stop. Two flags record which side began a stop, so the opposite stop is
 * not sent back.
 */
package com.huawei.shine.camerarc.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.airsharing.api.HwServer;
import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.api.IScreenSharingManager;
import com.huawei.android.airsharing.api.groupsharing.GroupSharingService;
import com.huawei.android.airsharing.api.groupsharing.GroupSharingSource;
import com.huawei.android.airsharing.constant.AllConstant;
import com.huawei.android.airsharing.util.PackageCopy;
import com.huawei.shine.camerarc.R;
import com.huawei.shine.camerarc.interf.IBusiness;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class CameraService extends GroupSharingService {
    /**
     * Static copy of the server state, readable without a binder. It is refreshed on each
     * SERVER_STATUS_CHANGED event and set back to SERVER_CLOSED in onDestroy.
     */
    public static GroupSharingSource.EServerType CUR_SERVER_STATUS = GroupSharingSource.EServerType.SERVER_CLOSED;
    /**
     * Read when the server stops after the camera finished: if true, the finish broadcast carries
     * TAG_SERVER_FINISH. Nothing in this class sets it.
     */
    public static boolean mStIsServerTop;
    // SM或MW初始化成功与否的标志
    public static boolean mBScreenShareInitSuccessed;
    /**
     * Like mBScreenShareInitSuccessed, this class only clears it, in onDestroy.
     */
    public static boolean mBGroupInitSuccessed;

    private static final String ACTION_NAME_CAMERA = "android.media.action.IMAGE_CAPTURE_REMOTE_CONTROL";
    private static final String ACTION_CAMERA_RESUMED = "com.huawei.remotecontrol.start";
    private static final String CAMERA_ACTIVITY_NAME = "com.android.hwcamera.SecureCameraActivity";
    private static final String ACTION_CAMERA_FINISHED = "com.huawei.remotecontrol.stop";
    private static final String ACTION_STOP_CAMERA = "com.huawei.remotecontrol.disconnected";
    private static final String TAG_SERVER_FINISH = "TAG_SERVER_FINISH";
    private static final String PACKAGE_PATH_FROM = "apk";
    private static final String CLIENT_APK_NAME = "CameraRC.apk";
    /**
     * Target directory on external storage for the copied "apk" assets folder. It ends in a
     * separator so that file names can be appended.
     */
    private static final String PACKAGE_PATH_TO = Environment.getExternalStorageDirectory() + File.separator
            + ".hwsharing" + File.separator + "hwsharing" + File.separator;

    /**
     * Returned from onBind and also passed as the token to the status bar disable call, so the key
     * restriction is tied to this binder.
     */
    private LocalBinder mLocalBinder = new LocalBinder();

    //拍照应用是否停止
    private boolean mBStopCameraByServer;

    //app客户端是否已经加入
    private boolean mBClientJoined;

    /**
     * Set when the camera finished on its own. The later server-stop event then broadcasts
     * finishAllActivity and clears it.
     */
    private boolean mBServerStopByCamera;

    public static String mStPreLanguage;

    /**
     * Implements both interfaces so that one binder serves the screen-sharing and business calls.
     * Methods with empty bodies or constant returns do nothing here.
     */
    private class LocalBinder extends Binder implements IScreenSharingManager, IBusiness {
        @Override
        public boolean init() {
            return initBusiness();
        }

        @Override
        public void deInit() {
            deInitBusiness();
        }

        @Override
        public List<HwServer> getServerList() {
            return null;
        }

        @Override
        public void subscribServers(String action) {

        }

        @Override
        public void unsubscribServers() {

        }

        @Override
        public void disconnect() {

        }

        @Override
        public int connectToServer(HwServer server) {
            return 0;
        }

        @Override
        public void setHwSharingListener(IEventListener l) {
            // The caller's listener is only stored. The internal mIEventListener is what gets
            // registered, so every event passes through this service first.
            mUIListener = l;
            setHwSharingListenerBusiness(mIEventListener);
        }

        @Override
        public void clsHwSharingListener(IEventListener l) {
            // Unregisters the internal listener as well, so after this the service's own event
            // handling stops too.
            mUIListener = null;
            clsHwSharingListenerBusiness(mIEventListener);
        }

        @Override
        public boolean startServer(String ssid, String pwd) {
            // Only the ssid is used, as the group name. The password is ignored and true is
            // returned whatever the outcome.
            buildGroupBusiness(ssid);
            return true;
        }

        @Override
        public boolean stopServer() {
            mLog.d(TAG,"stopServer");
            // Always returns false. The STOP event that follows then drives the cleanup in
            // mIEventListener.
            closeGroupBusiness(null);
            return false;
        }

        @Override
        public GroupSharingSource.EServerType getServerState() {
            return getServerStateBusiness();
        }

        @Override
        public String getNetworkName() {
            return getNetWorkNameBusiness();
        }

        @Override
        public int getClientCount(int id) {
            // The id argument is ignored. The count covers the whole group.
            return getClientNumBusiness();
        }

        @Override
        public int pause() {
            return 0;
        }

        @Override
        public int resume() {
            return 0;
        }

        @Override
        public int startUIBC() {
            startUIBCBusiness();
            return 0;
        }

        @Override
        public int stopUIBC() {
            stopUIBCBusiness();
            return 0;
        }

        @Override
        public void updateVersion(String gdd2FileName) {

        }

        @Override
        public void inviteInstaller(String path) {
            mLog.d(TAG,"inviteInstaller path = " + path);
            inviteInstallerBusiness(path);
        }

        @Override
        public void startCamera() {
            startCameraAPP();
        }

        @Override
        public void setNumLimited(int number) {
            setNumLimitedBusiness(number);
        }

        @Override
        public void configWebShare(String version) {
            configWebShareBusiness(version);
        }

        @Override
        public void deintDialog() {
            deintDialogBusiness();
        }

    }

    private class GalleryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLog.d(TAG,"action = " + action);
            if (action.equals(ACTION_CAMERA_FINISHED)) {
                mLog.d(TAG,"mBStopCamera = " + mBStopCameraByServer);
                // If this service asked the camera to stop, the finish broadcast only clears that
                // flag. Otherwise the camera ended by itself, so that is recorded and the server
                // is stopped. In both cases the navigation keys are restored afterwards.
                if (mBStopCameraByServer) {
                    mBStopCameraByServer = false;
                } else {
                    mBServerStopByCamera = true;
                    mLocalBinder.stopServer();
                }
                disableTaskKey(false);
            }

            if (action.equals(ACTION_CAMERA_RESUMED)) {
                // The camera is in remote-control mode: navigation keys are blocked and the
                // connection is confirmed with a toast.
                disableTaskKey(true);
                Toast.makeText(getBaseContext(), R.string.toast_rc_connect_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Null whenever the receiver is not registered. The register and unregister helpers rely on
     * this to avoid doing the work twice.
     */
    private GalleryBroadcastReceiver mGalleryBroadcastReceiver;

    /**
     * The UI's listener, which gets every event after internal handling. Null when none is set.
     */
    private IEventListener mUIListener;

    private IEventListener mIEventListener = new IEventListener() {
        @Override
        public boolean onEvent(int event, String arg) {

            mLog.d(TAG,"onEvent eventId = " + event);

            // 客户端数量变化
            if (AllConstant.CLIENT_NUM_CHANGED == event) {
                mLog.d(TAG,"getClientNumBusiness() = " + getClientNumBusiness());
                // For example, if the count goes 1 then 0, the joined flag is set and then
                // cleared, and the camera is told to stop. A drop to 0 when the count never
                // reached 1 sends no stop, and a count of 2 leaves the flag as it is.
                if (getClientNumBusiness() == 0 && mBClientJoined) {
                    mBClientJoined = false;
                    stopCameraAPP();
                } else if (getClientNumBusiness() == 1) {
                    mBClientJoined = true;
                }
            }
            else if (33 == event) {
                // For event 33 the argument names the server transition.
                if ("EVENT_TYPE_SERVER_START".equals(arg)) {
                    // Flags are cleared on every start so that nothing from a previous session
                    // decides who stopped first.
                    resetValue();
                    registerGalleryBroadcastReceiver();
                } else if ("EVENT_TYPE_SERVER_STOP".equals(arg)) {
                    // 关闭投屏服务
                    if (mBServerStopByCamera) {
                        mBServerStopByCamera = false;
                        Intent intent = new Intent();
                        intent.setAction("com.huawei.shine.clone.finishAllActivity");
                        mLog.d(TAG,"mIEventListener ServerMainActivity istop = " + mStIsServerTop);
                        if (mStIsServerTop) {
                           intent.putExtra(TAG_SERVER_FINISH, true);
                        }
                        // Only receivers holding the INTERNET permission get this broadcast.
                        sendBroadcast(intent, Manifest.permission.INTERNET);
                    }
                    // This runs on every server stop, not only one begun by the camera: the
                    // receiver goes away and the service ends itself.
                    unregisterGalleryBroadcastReceiver();
                    stopSelf();
                }
            } else if (90 == event) {
                // 重新拷贝客户端安装包
                if (arg.equals(CLIENT_APK_NAME)) {
                    // The copy runs on a new thread, which first waits five seconds.
                    new Thread(new PackageCopyRunnable()).start();
                }
            } else if (AllConstant.SERVER_STATUS_CHANGED == event) {
                CUR_SERVER_STATUS = getServerStateBusiness();
            }

            // Forwarding comes last, so the UI sees values such as CUR_SERVER_STATUS already
            // updated for this event.
            if (null != mUIListener) {
                mUIListener.onEvent(event, arg);
            }
            return true;
        }
    };

    /**
     * The context argument is ignored.
     */
    public CameraService(Context context) {
    }

    public CameraService() {
    }

	@Override
	public void onCreate() {
        mLog.d(TAG,"CameraRCService onCreate");
        // The client package copy starts in the background on every creation.
        new Thread(new PackageCopyRunnable()).start();
        super.onCreate();
    }
    @Override
    protected String getApPrefix() {
        // Both this and getServerType return null here, unlike RcService.
        return null;
    }
    @Override
    protected String getServerType() {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mLocalBinder;
    }

	@Override
	public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }
	@Override
	public void onDestroy() {
        mLog.d(TAG,"CameraRCService onDestroy");
        // The static flags are reset so that a later instance starts from the closed state.
        unregisterGalleryBroadcastReceiver();
        mBGroupInitSuccessed = false;
        mBScreenShareInitSuccessed = false;
        CUR_SERVER_STATUS = GroupSharingSource.EServerType.SERVER_CLOSED;
    }
    private void startCameraAPP() {
        mLog.d(TAG,"---> startCamera");
        Intent intent = new Intent(ACTION_NAME_CAMERA);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        mLog.i(TAG,"<--- startCamera");
    }

    private void stopCameraAPP() {
        mLog.d(TAG,"---> stopCameraAPP");
        Intent intent = new Intent(ACTION_STOP_CAMERA);
        this.sendBroadcast(intent);
        // The flag is set after sending, so the camera's resulting finish broadcast is recognised
        // as one this service caused.
        mBStopCameraByServer = true;
        mLog.i(TAG,"<--- stopCameraAPP");
    }

    private void resetValue() {
        mBStopCameraByServer = false;
        mBClientJoined = false;
        mBServerStopByCamera = false;
    }

    // 注册相机广播接收器
    private synchronized void registerGalleryBroadcastReceiver() {
        mLog.d(TAG,"------> registerGalleryBroadcastReceiver enter");
        // The null check means a second call does nothing. Synchronization keeps register and
        // unregister from interleaving.
        if (null == mGalleryBroadcastReceiver) {
            mGalleryBroadcastReceiver = new GalleryBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CAMERA_RESUMED);
            filter.addAction(ACTION_CAMERA_FINISHED);
            registerReceiver(mGalleryBroadcastReceiver, filter);
        }
        mLog.d(TAG,"<============== registerGalleryBroadcastReceiver exit");
    }

    // 注销相机广播接收器
    private synchronized void unregisterGalleryBroadcastReceiver() {
        mLog.d(TAG,"------> unregisterGalleryBroadcastReceiver enter");
        // Calling this when nothing is registered does nothing, so onDestroy and the server-stop
        // path can both call it.
        if (mGalleryBroadcastReceiver != null) {
            unregisterReceiver(mGalleryBroadcastReceiver);
            mGalleryBroadcastReceiver = null;
        }
        mLog.d(TAG,"<============== unregisterGalleryBroadcastReceiver exit");
    }

    // 通过状态栏服务屏蔽或恢复导航键
    private void disableTaskKey(boolean disable) {
        // These are the flag values passed to the status bar's disable call. DISABLE_NONE lifts
        // the restriction.
        int DISABLE_NAVIGATION = 0x03200000;
        int DISABLE_NONE = 0x00000000;
        try {
            // Reflection reaches the status bar service through ServiceManager and
            // IStatusBarService.Stub. Any failure along the way is logged and ignored, so the
            // camera flow goes on.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Object oRemoteService = getService.invoke(null, "statusbar");

            Class<?> cStub = Class.forName("com.android.internal.statusbar.IStatusBarService$Stub");
            Method asInterface = cStub.getMethod("asInterface", IBinder.class);
            Object oIStatusBarService = asInterface.invoke(null, oRemoteService);

            // mLocalBinder is the token and the package name the caller tag, so both calls act on
            // the same registration.
            Method disableMethod = oIStatusBarService.getClass().getMethod("disable", int.class, IBinder.class, String.class);
            if (disable) {
                disableMethod.invoke(oIStatusBarService, DISABLE_NAVIGATION, mLocalBinder, getPackageName());
            } else {
                disableMethod.invoke(oIStatusBarService, DISABLE_NONE, mLocalBinder, getPackageName());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    private class PackageCopyRunnable implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "PackageCopyRunnable start");
            // The copy waits five seconds, then copies the "apk" asset directory to
            // PACKAGE_PATH_TO.
            SystemClock.sleep(5000);
            PackageCopy.copyAssetsDir(CameraService.this, PACKAGE_PATH_FROM, PACKAGE_PATH_TO);
        }

    }
}
