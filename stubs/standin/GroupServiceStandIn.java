/*
 * Each phone's instance keeps its own current network, own group and saved passwords. The groups
 * themselves sit in the shared Air.GROUPS map, which is read and written under a lock on
 * Air.class. connectToGroup reports success or a wrong password only through broadcasts with event
 * id 30, and scanGroups reports the end of a scan with event 31.
 */
package standin;

import android.content.Context;

import com.huawei.android.airsharing.api.HwGroup;
import com.huawei.android.airsharing.client.IAidlHwGroupManager;
import com.huawei.android.airsharing.util.APSSID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN, not the real group service: one phone's Wi-Fi group service, answering from what it
 * was given. It builds and closes groups on the shared air, scans them, joins them when the
 * password is right and keeps the passwords of the networks it joined.
 */
public class GroupServiceStandIn extends IAidlHwGroupManager.Stub {

    private static final String ACTION = "ACTION_TYPE_NETWORK";

    private final Context mContext;

    private final Map<String, String> mSavedPasswords = new HashMap<String, String>();

    private String mNetworkName;

    private String mOwnGroup;

    private String mScanType;

    public String invitedPath;

    public GroupServiceStandIn(Context context) {
        mContext = context;
    }

    @Override
    public void inviteInstaller(String apkPath) {
        invitedPath = apkPath;
    }

    @Override
    public boolean buildGroup(String groupType, String pwd) {
        String name = APSSID.getDefaultSsid(groupType, mContext.getContentResolver());
        synchronized (Air.class) {
            Air.GROUPS.put(name, pwd);
        }
        mOwnGroup = name;
        mNetworkName = name;
        networkChanged();
        return true;
    }

    /** The password of a group on the air; null for an open group or none. */
    public static String passwordOf(String name) {
        synchronized (Air.class) {
            return Air.GROUPS.get(name);
        }
    }

    @Override
    public boolean closeGroup(boolean needRecover) {
        synchronized (Air.class) {
            Air.GROUPS.remove(mOwnGroup);
        }
        if (mOwnGroup != null && mOwnGroup.equals(mNetworkName)) {
            mNetworkName = null;
        }
        mOwnGroup = null;
        networkChanged();
        return true;
    }

    /** The network this phone is on came up or went down (NETWORK_STATUS_CHANGED). */
    private void networkChanged() {
        Air.broadcast(mContext, ACTION, 30, null);
    }

    @Override
    public void scanGroups(String groupType) {
        mScanType = groupType;
        Air.broadcast(mContext, ACTION, 31, "EVENT_TYPE_SCAN_WIFI_OVER");
    }

    @Override
    public List<HwGroup> getGroupList() {
        List<HwGroup> groups = new ArrayList<HwGroup>();
        synchronized (Air.class) {
            for (Map.Entry<String, String> group : Air.GROUPS.entrySet()) {
                if (APSSID.isSsidValid(mScanType, group.getKey())) {
                    groups.add(new HwGroup(group.getKey(), group.getValue() != null,
                            !mSavedPasswords.containsKey(group.getKey())));
                }
            }
        }
        return groups;
    }

    @Override
    public void connectToGroup(HwGroup group, String pwd) {
        Air.broadcast(mContext, ACTION, 30, "EVENT_TYPE_WIFI_CONNECTING");
        String name = group.getName();
        String given = (pwd != null) ? pwd : mSavedPasswords.get(name);
        boolean onAir;
        String real;
        synchronized (Air.class) {
            onAir = Air.GROUPS.containsKey(name);
            real = Air.GROUPS.get(name);
        }
        if (onAir && (real == null || real.equals(given))) {
            mNetworkName = name;
            if (real != null) {
                mSavedPasswords.put(name, real);
            }
            Air.broadcast(mContext, ACTION, 30, "EVENT_TYPE_WIFI_CONNECTED");
        } else {
            Air.broadcast(mContext, ACTION, 30, "EVENT_TYPE_SINK_WIFI_PWDERROR");
        }
    }

    @Override
    public String getNetworkName() {
        return mNetworkName;
    }

    @Override
    public void forgetNetwork(String ssid) {
        mSavedPasswords.remove(ssid);
    }

    public boolean hasSavedPassword(String ssid) {
        return mSavedPasswords.containsKey(ssid);
    }

    @Override
    public void cancelConnect() {
        mNetworkName = null;
    }

    @Override
    public void disconnect() {
        mNetworkName = null;
    }
}
