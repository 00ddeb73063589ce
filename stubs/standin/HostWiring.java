package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import com.huawei.android.airsharing.api.groupsharing.GroupSharingSource;
import com.huawei.android.airsharing.constant.AllConstant;
import com.huawei.android.airsharing.util.WifiLockUtil;
import com.huawei.shine.camerarc.service.CameraService;
import com.huawei.shine.camerarc.service.RcService;
import com.huawei.shine.camerarc.ui.MainActivity;
import com.huawei.shine.camerarc.ui.RcMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * STAND-IN host wiring, not part of the app: what the phone does for the app under Robolectric.
 * It answers the binds of the three sharing services with this phone's stand-ins, the binds of
 * CameraService and RcService with real instances of the app's own services, and gives the device
 * an ANDROID_ID. A system install sets FLAG_SYSTEM on the app's package, as a system image does.
 * Frames are drawn only as the clock is moved on, as a screen draws them in time: the main
 * screen's intro animation loops for ever, and a host that drew its frames at once never idles.
 */
public final class HostWiring {

    public static final String ANDROID_ID = "7f3a2b9c4d5e6f01";

    public final Application app;

    public final GroupServiceStandIn group;

    public final ScreenServiceStandIn screen;

    public final SensorServiceStandIn sensor = new SensorServiceStandIn();

    public final CameraService cameraService;

    public final RcService rcService;

    private HostWiring(boolean systemInstall) {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        freshProcess();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        if (systemInstall) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        Air.clear();
        group = new GroupServiceStandIn(app);
        screen = new ScreenServiceStandIn(app);

        ShadowApplication shadow = shadowOf(app);
        answer(shadow, new Intent(AllConstant.ACTION_HWSHARING_GROUP_SERVICE), group);
        answer(shadow, new Intent(AllConstant.ACTION_HWSHARING_SCREEN_SERVICE), screen);
        answer(shadow, new Intent(AllConstant.ACTION_HWSHARING_SENSOR_SERVICE), sensor);

        Intent cameraIntent = new Intent(app, CameraService.class);
        cameraService = Robolectric.buildService(CameraService.class, cameraIntent).create().get();
        shadow.setComponentNameAndServiceForBindServiceForIntent(cameraIntent, cameraIntent.getComponent(),
                cameraService.onBind(cameraIntent));

        Intent rcIntent = new Intent(new RcMainActivityAction().get()).setPackage(app.getPackageName());
        rcService = Robolectric.buildService(RcService.class, rcIntent).create().get();
        shadow.setComponentNameAndServiceForBindServiceForIntent(rcIntent,
                new ComponentName(app, RcService.class), rcService.onBind(rcIntent));
    }

    /**
     * Each run is a new process of the app: its static fields start again from their first
     * values, as Robolectric keeps one class loader for every test.
     */
    private static void freshProcess() {
        CameraService.CUR_SERVER_STATUS = GroupSharingSource.EServerType.SERVER_CLOSED;
        CameraService.mStIsServerTop = false;
        CameraService.mBGroupInitSuccessed = false;
        CameraService.mBScreenShareInitSuccessed = false;
        ReflectionHelpers.setStaticField(MainActivity.class, "mBAgreed", false);
        ReflectionHelpers.setStaticField(WifiLockUtil.class, "mStWifiLock", null);
        ReflectionHelpers.setStaticField(WifiLockUtil.class, "mStWakeLock", null);
    }

    private static void answer(ShadowApplication shadow, Intent intent, Binder service) {
        intent.setPackage(AllConstant.AIRSHARING_PKGNAME);
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(AllConstant.AIRSHARING_PKGNAME, service.getClass().getName()),
                new OtherProcess(service));
    }

    /**
     * The sharing services live in another package's process: the app reaches them only through
     * transactions, never as local objects, so every call goes through its Proxy and Parcels.
     */
    private static final class OtherProcess extends Binder {
        private final Binder mService;

        OtherProcess(Binder service) {
            mService = service;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return mService.transact(code, data, reply, flags);
        }
    }

    /** An event of the sharing services, broadcast as they send it. */
    public void event(String action, int eventId, String eventType) {
        Air.broadcast(app, action, eventId, eventType);
    }

    public static HostWiring install(boolean systemInstall) {
        return new HostWiring(systemInstall);
    }

    /** The action RcMainActivity names for its service, as ClientActivity binds it. */
    private static final class RcMainActivityAction extends RcMainActivity {
        String get() {
            return setClientServiceAction();
        }
    }
}
