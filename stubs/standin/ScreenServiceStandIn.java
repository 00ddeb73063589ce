/*
 * A started server joins Air.SERVERS under a lock on Air.class, and connectToServer looks for it
 * by address and description. It returns -1 when nothing matches, 11 when the target's clientCount
 * has reached clientLimit, and 3 when the two package versions differ in either direction.
 * Otherwise it counts the client, broadcasts events 100 and 102, and returns 0.
 */
package standin;

import android.content.Context;

import com.huawei.android.airsharing.api.HwServer;
import com.huawei.android.airsharing.client.IAidlHwScreenSharingManager;
import com.huawei.android.airsharing.util.PackageInfoProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN, not the real screen sharing service: one phone's screen service. A started server is
 * put on the shared air, where other phones find it by type and connect to it; it counts its
 * clients against its limit and refuses a client of another version. It streams nothing: what it
 * is given (web share, UIBC, pause, update URL) is only kept.
 */
public class ScreenServiceStandIn extends IAidlHwScreenSharingManager.Stub {

    private static final String ACTION = "ACTION_TYPE_SCREEN";

    private static final String SERVER_ADDRESS = "127.0.0.1";

    /** The port the web share is said to listen on; nothing listens in the stand-in. */
    public static final int WEB_SHARE_PORT = 8090;

    private final Context mContext;

    private HwServer mServer;

    private PackageInfoProperty mVersion;

    private String mSubscribedType;

    private ScreenServiceStandIn mConnectedTo;

    public String serverName;

    public String serverType;

    public int clientCount;

    public int clientLimit = Integer.MAX_VALUE;

    public String webShare;

    public boolean uibcStarted;

    public boolean paused;

    public String updateUrl;

    public ScreenServiceStandIn(Context context) {
        mContext = context;
    }

    private PackageInfoProperty packageVersion() {
        return new PackageInfoProperty().getPackageInfoByUri(mContext, mContext.getPackageName());
    }

    @Override
    public boolean startServer(String name, String type) {
        serverName = name;
        serverType = type;
        mServer = new HwServer(SERVER_ADDRESS, String.valueOf(WEB_SHARE_PORT));
        mVersion = packageVersion();
        clientCount = 0;
        synchronized (Air.class) {
            Air.SERVERS.add(this);
        }
        return true;
    }

    @Override
    public boolean stopServer() {
        synchronized (Air.class) {
            Air.SERVERS.remove(this);
        }
        mServer = null;
        return true;
    }

    public boolean isServing() {
        return mServer != null;
    }

    @Override
    public void subscribServers(String type) {
        mSubscribedType = type;
        Air.broadcast(mContext, ACTION, 60, null);
    }

    @Override
    public void unsubscribServers() {
        mSubscribedType = null;
    }

    @Override
    public List<HwServer> getServerList() {
        List<HwServer> servers = new ArrayList<HwServer>();
        synchronized (Air.class) {
            for (ScreenServiceStandIn phone : Air.SERVERS) {
                if (phone.serverType.equals(mSubscribedType)) {
                    servers.add(phone.mServer);
                }
            }
        }
        return servers;
    }

    @Override
    public int connectToServer(HwServer server) {
        ScreenServiceStandIn target = null;
        synchronized (Air.class) {
            for (ScreenServiceStandIn phone : Air.SERVERS) {
                if (server != null && phone.mServer.getIpAddr().equals(server.getIpAddr())
                        && phone.mServer.getDescription().equals(server.getDescription())) {
                    target = phone;
                }
            }
        }
        if (target == null) {
            return -1;
        }
        if (target.clientCount >= target.clientLimit) {
            return 11;
        }
        PackageInfoProperty mine = packageVersion();
        if (!(target.mVersion.comparePackageInfoProperty(mine) && mine.comparePackageInfoProperty(target.mVersion))) {
            return 3;
        }
        target.clientCount++;
        mConnectedTo = target;
        Air.broadcast(mContext, ACTION, 100, null);
        Air.broadcast(mContext, ACTION, 102, null);
        return 0;
    }

    @Override
    public void disconnect() {
        if (mConnectedTo != null) {
            mConnectedTo.clientCount--;
            mConnectedTo = null;
            Air.broadcast(mContext, ACTION, 101, null);
            Air.broadcast(mContext, ACTION, 102, null);
        }
    }

    @Override
    public int getClientCount(int type) {
        return clientCount;
    }

    @Override
    public void setNumLimited(int num) {
        clientLimit = num;
    }

    @Override
    public void configWebShare(String apkName) {
        webShare = apkName;
    }

    @Override
    public int startUIBC() {
        uibcStarted = true;
        return 0;
    }

    @Override
    public int stopUIBC() {
        uibcStarted = false;
        return 0;
    }

    @Override
    public int pause() {
        paused = true;
        return 0;
    }

    @Override
    public int resume() {
        paused = false;
        return 0;
    }

    @Override
    public void updateVersion(String url) {
        updateUrl = url;
    }
}
