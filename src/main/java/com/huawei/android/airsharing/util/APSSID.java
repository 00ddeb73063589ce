package com.huawei.android.airsharing.util;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

public final class APSSID {

    /**
     * 计算设备ID时的分母
     */
    private static final int CALC_DEVID_DENOMINATOR = 10000;

    private APSSID() {

    }

    /**
     * ssid正确性校验分两部分：前缀，尾缀。见函数如何使用。
     * @param key String 前缀
     * @param ssid String ssid
     * @return boolean 是否正确
     */
    public static boolean isSsidValid(String key, String ssid) {
        // Null or empty key or ssid is always rejected.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(key)) {
            return false;
        }

        // Accepts the key as a bare prefix, or inside a quoted ssid that starts with a quote plus
        // the key and ends with a quote.
        if (ssid.startsWith(key) || (ssid.startsWith("\"" + key) && ssid.endsWith("\""))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取默认的ssid
     * @param groupPre String ssid前缀
     * @param contentResolver ContentResolver 获取Settings
     * @return String 最终的ssid
     */
    public static String getDefaultSsid(String groupPre, ContentResolver contentResolver) {
        String tempPre = groupPre;
        // An empty or null prefix falls back to "HW-".
        if (TextUtils.isEmpty(tempPre)) {
            tempPre = "HW-";
        }
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(tempPre).append(getDevId(contentResolver));
        return String.valueOf(strBuf);
    }

    /**
     * 获取设备ID
     * @param contentResolver ContentResolver 获取Settings信息
     * @return String 设备ID
     */
    public static String getDevId(ContentResolver contentResolver) {
        String devId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        // Folds the hash into a short number: hash 123456789 gives 12345 + 6789 = 19134. Both
        // terms share the hash's sign, so Math.abs makes the result non-negative.
        int hash = devId.hashCode() / CALC_DEVID_DENOMINATOR + devId.hashCode() % CALC_DEVID_DENOMINATOR;
        return Math.abs(hash) + "";
    }
}
