/*
 * Shared constants for the sharing feature: service action strings, an installed package path,
 * preference and broadcast keys, two sensor type flags, numeric status-change message codes and
 * event type strings. The class only holds values and cannot be instantiated.
 */
package com.huawei.android.airsharing.constant;

public final class AllConstant {

    public static final String AIRSHARING_PKGNAME = "com.huawei.android.airsharing";
    //hwSharing 服务
    public static final String ACTION_HWSHARING_GROUP_SERVICE = "com.huawei.android.hwsharing.GROUP_SERVICE";
    public static final String ACTION_HWSHARING_SCREEN_SERVICE = "com.huawei.android.hwsharing.SCREEN_SERVICE";
    public static final String ACTION_HWSHARING_SENSOR_SERVICE = "com.huawei.android.hwsharing.SENSOR_SERVICE";
    
    public static final String BIND_HSS_SERVICE = "com.huawei.android.hwsharing.HSSSERVICE";
    public static final String AIRSHARING_APKNAME = "AirSharing.apk";
    /**
     * The path ends in the same file name as AIRSHARING_APKNAME.
     */
    public static final String AIRSHARING_SYSTEM_PATH = "/system/app/AirSharing.apk"; //airsharing已安装安装包路径
    
    public static final String TAG_PWD_NOTE = "TAG_PWD_NOTE"; //获取首次密码复选框状态tag
    public static final String TAG_PWD_CONTENT = "TAG_PWD_CONTENT"; //获取首次密码密码框内容tag
    public static final String ACTION_PWD_SET = "ACTION_PWD_SET"; //首次显示密码输入框广播名
    public static final String ACTION_UPDATE_FINISH = "ACTION_UPDATE_FINISH";// 升级成功
    public static final String TAG_CONTROL_ENABLE = "TAG_CONTROL_ENABLE";
    public static final String TAG_FILE_NAME = "NowSharingFile"; //sp文件名
    
    /** * 请求权限名 */
    public static final String BROADCAST_PERMISSION = "android.permission.WAKE_LOCK";

    /**
     * Sensor types are single bits (1, and 1 << 4 = 16), so they can be combined with OR: both
     * together give 17, and each can be tested with AND.
     */
    public static final int SENSER_TYPE_MOTION = 1;
    public static final int SENSER_TYPE_TELEPHONE = 1 << 4;

    //===========================NETWORK_STATUS_CHANGED==================

    public static final int NETWORK_STATUS_CHANGED = 30;
    /**
     * These two values sit under the NETWORK_STATUS_CHANGED heading and are 0 and 1, while the
     * message codes 30 to 33 are kept distinct from each other.
     */
    public static final int CLIENT_CONNECTING = 0;
    public static final int CLIENT_ALL = 1;

    
    //==========================SERVER_STATUS_CHANGED===================
    public static final int SERVER_STATUS_CHANGED = 31;
    /**
     * Each event type string equals its own constant name, so the constants can be matched by
     * string equality.
     */
    public static final String EVENT_TYPE_SERVER_START = "EVENT_TYPE_SERVER_START";
    public static final String EVENT_TYPE_SERVER_PAUSE = "EVENT_TYPE_SERVER_PAUSE";
    public static final String EVENT_TYPE_SERVER_RESUME = "EVENT_TYPE_SERVER_RESUME";

    //==========================CLIENT_NUM_CHANGED===================
    public static final int CLIENT_NUM_CHANGED = 32;
    //==========================TITTLE_STATUS_CHANGED=================
    public static final int TITTLE_STATUS_CHANGED = 33;
    //==============================================================
    public static final String EVENT_TYPE_SERVER_STOP = "EVENT_TYPE_SERVER_STOP";
    public static final String EVENT_TYPE_CLIENT_EXIT = "EVENT_TYPE_CLIENT_EXIT";
    public static final String EVENT_TYPE_CLIENT_JOIN = "EVENT_TYPE_CLIENT_JOIN";
    public static final String EVENT_TYPE_CLIENT_CANCEL = "EVENT_TYPE_CLIENT_CANCEL";

    private AllConstant() {

    }

}
