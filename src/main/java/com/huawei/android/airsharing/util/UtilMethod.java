/*
 * Static helpers for the app. They compare strings and dotted versions, and convert between IPv4
 * integers, bytes and hex text. They copy dictionary values into lists. They query PackageManager,
 * ActivityManager and the file system. No method keeps state between calls; the only shared values
 * are constants for the app's native library path and a fixed AP address.
 */
package com.huawei.android.airsharing.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 该类主要配置应用用到的工程方法
 * 
 */
public final class UtilMethod {
    /**
     * 无参构造方法
     */
    private UtilMethod() {

    }

    /**
     * 比較兩個對象是否相等
     * 
     * @param str1
     *            字符串1
     * @param str2
     *            字符串2
     * @return true 表示一樣,false 表示否
     */
    public static boolean compareString(String str1, String str2) {
        // Two nulls match and one null never does, e.g. (null, "a") and ("a", null) both give
        // false, because "a".equals(null) is false.
        boolean isequal = false;

        // 兩個值都為null的時候,返回true
        if (str1 == null && str2 == null) {
            isequal = true;
        } else if (str1 != null && str1.equals(str2)) { // 兩個字符串相等
            isequal = true;
        }

        return isequal;
    }

    /**
     * 比較帶點的兩個字符串
     * 
     * @param currentnum
     *            字符串1
     * @param comparenum
     *            字符串2
     * @return true 表示一樣 或者大,false表示否
     */
    public static boolean compareDotString(String currentnum,
            String comparenum) {
        boolean isNewerOrEqual = false;

        // A null current version is never equal or newer; a null comparison version always loses.
        // Otherwise the parts between the dots are compared in turn, a missing part counting as 0:
        // digits by their value, e.g. "1.10" is newer than "1.9", anything else by its text.
        if (null == currentnum) {
            isNewerOrEqual = false;
        } else if (null == comparenum) {
            isNewerOrEqual = true;
        } else {
            // split takes a regex, so the dot is escaped; split also drops trailing empty parts,
            // so "1.2." gives ["1", "2"].
            String[] parts1 = currentnum.split("\\.");
            String[] parts2 = comparenum.split("\\.");
            int diff = 0;
            // The loop stops at the first unequal part, e.g. "1.2" against "1.2.0" pads the third
            // part with "0", ends with diff 0 and so returns true.
            for (int i = 0; diff == 0 && i < Math.max(parts1.length, parts2.length); i++) {
                String part1 = (i < parts1.length) ? parts1[i] : "0";
                String part2 = (i < parts2.length) ? parts2[i] : "0";
                // BigInteger lets numeric parts of any length be compared without overflow; a part
                // such as "10a" falls back to text order and sorts before "9a".
                diff = (part1.matches("\\d+") && part2.matches("\\d+"))
                        ? new BigInteger(part1).compareTo(new BigInteger(part2)) : part1.compareTo(part2);
            }

            if (diff >= 0) {
                isNewerOrEqual = true;
            }
        }

        return isNewerOrEqual;
    }
    
    /**
     * 根据位址的整型创建位址的字符串
     * @param ipAddr 已被转换的整型位址
     * @return 表示位址字符串
     */
    public static String buildIpStr(int ipAddr) {
        return (ipAddr & 0xFF) + "." + (ipAddr >> 8 & 0xFF) + "." + (ipAddr >> 16 & 0xFF)
                + "." + (ipAddr >> 24 & 0xFF);
    }
    
    /**
     * 字節數組轉換爲十六進製制字符串
     */
    public static String bytesToHexStr(byte[] target) {
        StringBuffer sb = null;
        String stmp = null;
        // Null or empty input yields null, not an empty string.
        if (null == target || target.length <= 0) {
            return null;
        } else {
            sb = new StringBuffer();
        }

        for (int i = 0; i < target.length; i++) {
            // Masking turns a negative byte into 0-255, e.g. (byte) -1 gives "ff" rather than a
            // sign-extended int.
            stmp = Integer.toHexString(target[i] & 0xFF);
            // 如果是單個字符,則补0
            if (1 == stmp.length()) {
                stmp = "0" + stmp;
            }

            sb.append(stmp);
        }

        return sb.toString();
    }

    /**
     * 十六进制字符串转十进制byte值
     */
    public static byte[] hexStringToBytes(String str) {
        byte[] ret;
        if (TextUtils.isEmpty(str)) {
            ret = null;
        } else {
            // 转换为大写
            str = str.toUpperCase();
            int iTmp = 0;
            // An odd length drops the last character, e.g. "ABC" gives the single byte 0xAB; the
            // input is upper-cased first because charToByte only matches upper-case digits.
            int iBytesLen = str.length() / 2;
            byte[] bytes = new byte[iBytesLen];

            // 遍历转换为字节数组
            for (int i = 0; i < iBytesLen; i++) {
                // The even character gives the high nibble and the odd character the low nibble,
                // e.g. "7F" gives 0x7F.
                iTmp = charToByte(str.charAt(2 * i)) << 4;
                iTmp |= charToByte(str.charAt(2 * i + 1));
                bytes[i] = (byte) iTmp;
            }

            ret = bytes;
        }

        return ret;
    }

    /**
     * 十六进制字符转十进制数
     */
    private static byte charToByte(char c) {
        // Returns the character's position in the upper-case digit table (0-15), or -1 for any
        // other character.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 将字典中的VALUE转换为Array
     */
    public static <E, K> ArrayList<E> changeDictionaryValueToArrayList(
            Dictionary<K, E> nodes) {
        ArrayList<E> ele = null;

        // Values are copied in the dictionary's enumeration order.
        Enumeration<E> list = nodes.elements();
        if (null == list) {
            ele = null;
        } else {
            ele = new ArrayList<E>();

            while (list.hasMoreElements()) {
                try {
                    ele.add(list.nextElement());
                } catch (NoSuchElementException e) { // 移除节点后可能会抛出此异常，无视之
                }

            }
        }

        return ele;
    }
    
    /**
     * 判断传输过来的字符串是否为空
     * 
     * @param des
     *            判断的字符串
     * @return true表示为空,false表示不为空
     */
    public static boolean isStringEmptyOrNull(String des) {
        // Whitespace-only strings count as empty, e.g. "  " gives true.
        return null == des || "".equals(des.trim());
    }
    
    /**
     * 判斷當前應用是否為系統應用
     * 
     * @param context
     *            上下文
     * @return true為是,false為不是
     */
    public static boolean isSystemApp(Context context) {
        PackageManager pm = null;
        boolean isSystem = false;

        if (null != context) {
            pm = context.getPackageManager();

            try {
                PackageInfo packageInfo = pm.getPackageInfo(
                        context.getPackageName(), 0);
                // Tests the FLAG_SYSTEM bit of this app's own package; a null context or a package
                // that is not found leaves the result false.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    isSystem = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return isSystem;
    }
    
    //所连接AP的IP地址
    public static final String SHARE_AP_IP = "192.168.43.1";
    
    /**
     * 判断WI-FI分享端是使用AP模式
     * @param shareApIp 已连接的AP的IP地址
     * @return true表示为AP模式,false表示非AP模式
     */
    public static boolean isApDevice(String shareApIp) {
        // An exact string match against SHARE_AP_IP, with no trimming.
        return shareApIp.equals(SHARE_AP_IP);
    }
    
    /**
     * 判斷指定的Activity是否在前台
     * 
     * @param context
     *            上下文
     * @param activityName
     *            Activity名稱
     * @return 指定的Activity是否在前台
     */
    public final static boolean isTopActivity(Context context,
            String activityName) {
        // 指定Activity在前台
        boolean result = false;

        if (null == context || TextUtils.isEmpty(activityName)) {
            System.out.println("null == context || TextUtils.isEmpty(activityName)");
        } else {
            // 获取栈顶Activity
            ActivityManager am = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE));
            // Asking for one task returns only the top task, whose top activity's full class name
            // must equal activityName.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);

            if (null != list && list.size() != 0) {
                String className = list.get(0).topActivity.getClassName();
                result = className.equals(activityName);
            }
        }

        return result;
    }
    
    /**
     * 判断指定的程序是否已经安装
     * 
     * @param context
     *            上下文
     * @param uri
     *            uri段
     * @return true表示已经安装,false表示未安装
     */
    public final static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri,
                    PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }
    
    /**
     * 去除AP名称的前后“”符号
     * 
     * @param ssidName
     *            应用名称
     * @return 修正后的应用名称
     */
    public final static String removeSpecficChar(String ssidName) {
        if (null == ssidName || ssidName.length() < 1) {
            ssidName = null;
        } else {
            if (ssidName.indexOf('\"') >= 0) {
                // When the name contains a double quote anywhere, its first and last characters
                // are cut off, e.g. "\"Net\"" becomes Net; an empty name returns null.
                ssidName = ssidName.substring(1, ssidName.length() - 1);
            }
        }

        return ssidName;
    }
    
    public static boolean isFileExists(String des) {
        boolean isExists = false;

        // isNull treats only null and "" as no path and, unlike isStringEmptyOrNull, does not
        // trim.
        if (isNull(des)) {
            isExists = false;
        } else {
            File file = new File(des);
            isExists = file.exists();
        }

        return isExists;
    }
    
    private static boolean isNull(String src) {
        boolean result = false;

        if (null == src || "".equals(src)) {
            result = true;
        }

        return result;
    }
    
    /**
     * 判断指定的应用是否正在运行
     * 
     * @param context
     *            跳转的应用
     * @param pkgName
     *            应用名称
     * @return true 表示正在运行
     */
    public static boolean isAppRunning(Context context,String pkgName) {
        boolean isAppRunning = false;
        ActivityManager am = null;
        List<ActivityManager.RunningTaskInfo> list = null;
        if (!TextUtils.isEmpty(pkgName)) {
            am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Up to MAX_NUM_RUNNING_TASK (100) tasks are scanned, and a match on either the top or
            // the base activity's package ends the scan.
            list = am.getRunningTasks(MAX_NUM_RUNNING_TASK);
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getPackageName().equals(pkgName)
                        || info.baseActivity.getPackageName().equals(pkgName)) {
                    isAppRunning = true;
                    System.out.println("info.topActivity.getPackageName() = "
                            + info.topActivity.getPackageName()
                            + ", info.baseActivity.getPackageName() = "
                            + info.baseActivity.getPackageName());
                    break;
                }
            }
        }
        return isAppRunning;
    }
    
    /**
     * 判断指定包名的程序是否已安装
     */
    public static boolean isAppAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if(!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
       
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }
    
    public static void loadLibrary(String libName) {
        // A copy in the app's private lib directory takes priority over the system library search
        // path; it is found by its file name, e.g. "libfoo.so" for "foo".
        String descLibPath = PATH_ROOT + PACKAGE_NAME + PATH_LIB + System.mapLibraryName(libName);
        File libfile = new File(descLibPath);
        if (libfile.exists()) {
            // System.load needs an absolute path, which descLibPath is; System.loadLibrary
            // searches the system path by the short name.
            System.load(descLibPath);
        }else {
            System.loadLibrary(libName);
        }
    }
    
    public static void killProcesses(Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // System.exit ends the current process right after the kill request, so no code after this
        // call runs.
        manager.killBackgroundProcesses(context.getPackageName());
        System.exit(0);
    }

    //最大的运行任务数
    private static final int MAX_NUM_RUNNING_TASK = 100;

    @SuppressLint("SdCardPath")
    private static final String PATH_ROOT = "/data/data/";
    private static final String PATH_LIB = "/lib/";
    /**
     * loadLibrary joins PATH_ROOT, PACKAGE_NAME and PATH_LIB in that order to build the app's
     * private lib directory.
     */
    private static final String PACKAGE_NAME = "com.huawei.android.airsharing";
}
