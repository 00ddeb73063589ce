package standin;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.airsharing.constant.AllConstant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN, not the real sharing services: the in-process "air" that the stand-in services of
 * every phone in this process share, so that a group built or a server started by one phone is
 * seen by the next. Events go out as the real services send them: a broadcast carrying
 * EXTRA_EVENT_ID and EXTRA_EVENT_TYPE, sent with the permission the clients register with.
 */
final class Air {

    /** Group networks on the air: name to password (null: open). */
    static final Map<String, String> GROUPS = new LinkedHashMap<String, String>();

    /** Phones whose screen server is started. */
    static final List<ScreenServiceStandIn> SERVERS = new ArrayList<ScreenServiceStandIn>();

    private Air() {
    }

    static synchronized void clear() {
        GROUPS.clear();
        SERVERS.clear();
    }

    static void broadcast(Context context, String action, int eventId, String eventType) {
        Intent intent = new Intent(action);
        intent.putExtra("EXTRA_EVENT_ID", eventId);
        intent.putExtra("EXTRA_EVENT_TYPE", eventType);
        context.sendBroadcast(intent, AllConstant.BROADCAST_PERMISSION);
    }
}
